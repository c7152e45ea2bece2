package com.solrotro.trafficviolationrecord.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Picture helpers.
 */
public class ImageTools {

    /**
     * A copy of src with text written across its bottom edge, white on a dark band, sized to the
     * picture's width.
     */
    public static Bitmap createBitmapForWatermark(Bitmap src, String text) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int width = result.getWidth();
        int height = result.getHeight();
        float textSize = Math.max(12, width / 20f);
        Paint band = new Paint();
        band.setColor(Color.argb(128, 0, 0, 0));
        canvas.drawRect(0, height - textSize * 1.6f, width, height, band);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        canvas.drawText(text, textSize / 2, height - textSize / 2, paint);
        return result;
    }
}
