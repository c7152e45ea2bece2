package com.solrotro.trafficviolationrecord.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * @描述: 倒计时按钮
 */
public class CountDownButton extends AppCompatButton {
    /**
     * isRunning guards updateRunning; startTime is the length in seconds and changeTime counts
     * down from it.
     */
    private boolean isRunning = false;
    private int startTime = 60, changeTime;
    private int TASK_RUNNING = 1;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The first tick comes one second later, and the button stays clickable until then.
     */
    public void start() {
        isRunning = true;
        changeTime = startTime;
        setText(changeTime + "秒");
        updateRunning();
    }

    /**
     * Cancels the pending tick but leaves the current text and clickable state as they are.
     */
    public void stop() {
        isRunning = false;
        updateRunning();
    }

    /**
     * 设置倒计时的持续时间
     *
     * @param startTime
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    private void updateRunning() {
        if (isRunning) {
            mHandler.sendMessageDelayed(Message.obtain(mHandler, TASK_RUNNING), 1000);
        } else {
            mHandler.removeMessages(TASK_RUNNING);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isRunning = false;
        updateRunning();
    }

    /**
     * Created without a Looper, so it uses the thread that builds the view. Each tick schedules
     * the next one while changeTime is still at least 0.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            changeTime--;
            setText(changeTime + "秒");
            setClickable(false);
            // With startTime 3, the button shows 3, 2, 1 and 0; the fourth tick reaches -1 and
            // shows the retry text instead, about 4 s after start.
            if (changeTime >= 0) {
                mHandler.sendMessageDelayed(Message.obtain(mHandler,
                        TASK_RUNNING), 1000);
            } else {
                changeTime = startTime;
                mHandler.removeMessages(TASK_RUNNING);
                setText("重新获取");
                setClickable(true);

            }
        }
    };
}
