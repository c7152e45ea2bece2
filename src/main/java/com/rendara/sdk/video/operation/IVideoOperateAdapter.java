package com.rendara.sdk.video.operation;

/**
 * Video editing of local files: size and length, re-encode, audio, frames, cut, task state.
 * Task states: 0 init, 1 started, 2 finished, 3 failed. Times are in milliseconds unless named
 * otherwise.
 */
public interface IVideoOperateAdapter {

    /**
     * "WxH", or "" if unknown.
     */
    String getVideoResolution(String videoFile);

    /**
     * ms, -1 if unknown.
     */
    long getVideoDuration(String videoPath);

    int getOperateResult(String taskId);

    void zipVideo(String inputVideoFile, String outPutFile, boolean keepQuality, boolean isReplaceAudio, String audioFile,
                  long audioOffsetMs, String resolution, VideoOperateListener listener, String taskId);

    void mixAudio(String inputVideoFile, String outPutFile, String audioFile, long audioOffsetMs,
                  VideoOperateListener listener, String task);

    void stop(VideoOperateListener listener);

    void stopAsync();

    /**
     * Ten 96x54 frames, one every step seconds, into saveDirPath; their paths, or null.
     */
    String[] extractImgsFromVideo(float step, String videoFile, String saveDirPath, VideoOperateListener listener,
                                  String taskId) throws Exception;

    int extractImgFromVideo(String videoPath, String output, int width, int height, long timeMs, String taskId);

    int splitVideo(long startTime, long endTime, long duration, String inputFile, String outPutFile, boolean isInclude,
                   String task);
}
