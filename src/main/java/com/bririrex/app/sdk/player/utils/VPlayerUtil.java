/*
 * Static helpers for the players: screen metrics and dp-to-pixel conversion from the context's
 * display metrics, and saving a Bitmap to a file.
 */
package com.bririrex.app.sdk.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 播放器工具
 */
public class VPlayerUtil {
    private static final String TAG = "VPlayerUtil";

    /**
     * 屏幕尺寸
     */
    public static DisplayMetrics getDisplaySize(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 保存图片到文件: PNG for a ".png" path, else JPEG; the folder is made when missing.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // A failed mkdirs shows up as an IOException from the stream opened below, which returns
        // false.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is ignored for PNG and is the highest JPEG quality; the result is
            // compress's own success flag.
            return bitmap.compress(format, 100, fos);
        } catch (IOException e) {
            VLog.e(TAG, e);
            return false;
        } finally {
            IoUtils.closeSilently(fos);
        }
    }
}
