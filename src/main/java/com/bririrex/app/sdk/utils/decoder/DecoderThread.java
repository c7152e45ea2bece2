package com.bririrex.app.sdk.utils.decoder;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 解码线程: runs decoder.decode() over and over until stopDecode(), resting a few ms between
 * rounds. One last round on exit takes what is buffered, so a receiver waiting for room in the
 * decoder's buffer is let go. Ending the thread does not end the decoder; the player does that.
 */
public class DecoderThread extends Thread {
    private static final String TAG = "DecoderThread";
    private static final long IDLE_WAIT = 5;
    private static final long STOP_WAIT = 1000;

    private final IDecoder decoder;
    private volatile boolean running = true;

    public DecoderThread(String name, IDecoder decoder) {
        super(name);
        this.decoder = decoder;
    }

    @Override
    public void run() {
        VLog.v(TAG, "decode thread started");
        while (running) {
            try {
                decoder.decode();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
            try {
                Thread.sleep(IDLE_WAIT);
            } catch (InterruptedException e) {
                break;
            }
        }
        try {
            decoder.decode();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        VLog.v(TAG, "decode thread exit");
    }

    /**
     * Stops the loop and waits (at most 1 s) until the thread has ended.
     */
    public void stopDecode() {
        running = false;
        if (Thread.currentThread() != this) {
            try {
                join(STOP_WAIT);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
