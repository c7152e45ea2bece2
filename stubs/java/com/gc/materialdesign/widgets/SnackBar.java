/*
 * show builds the bar from the stored fields each time it runs, so setDismissTimer and
 * setColorButton only take effect if called before it. The button dismisses before it runs the
 * listener, and the timer dismisses only a dialog that is still showing.
 */
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for navasmdc MaterialDesign's SnackBar (not served): a dialog at the bottom of the
 * screen with a message and, when a button text is given, a button that runs the listener; it
 * goes away by itself after the dismiss timer (milliseconds).
 */
public class SnackBar extends Dialog {
    private final String text;
    private final String buttonText;
    private final View.OnClickListener onClickListener;
    private int dismissTimer = 3500;
    private int colorButton = Color.WHITE;

    public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClickListener) {
        super(activity);
        this.text = text;
        this.buttonText = buttonText;
        this.onClickListener = onClickListener;
    }

    public void setDismissTimer(int time) {
        dismissTimer = time;
    }

    public void setColorButton(int color) {
        colorButton = color;
    }

    @Override
    public void show() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(Color.parseColor("#333333"));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView message = new TextView(getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (buttonText != null) {
            Button button = new Button(getContext());
            button.setText(buttonText);
            button.setTextColor(colorButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                }
            });
            bar.addView(button);
        }
        setContentView(bar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, dismissTimer);
    }
}
