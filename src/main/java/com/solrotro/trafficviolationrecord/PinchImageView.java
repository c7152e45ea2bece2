package com.solrotro.trafficviolationrecord;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the picture preview.
 */
public class PinchImageView extends ImageView {
    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
