package com.rendara.sdk.video.operation;

/**
 * Progress of one video job of VideoOperateServer. The paths are the job's output (the input video
 * for frame extraction); a stop request reports with null paths.
 */
public interface VideoOperateListener {

    /**
     * Polled before a job starts (and before each extracted frame): true cancels it.
     */
    boolean interrupt();

    void onStart(String outPath);

    /**
     * progress 0..100; imgPath is the frame just written by frame extraction, else null.
     */
    void onProgressChanged(String path, int progress, String imgPath);

    void onFinish(String outPath);

    void onError(String outPath);
}
