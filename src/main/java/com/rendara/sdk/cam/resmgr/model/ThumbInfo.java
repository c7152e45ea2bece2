package com.rendara.sdk.cam.resmgr.model;

/**
 * One playback thumbnail: its file and the time it shows.
 */
public class ThumbInfo {
    public String path;
    public long time;

    public ThumbInfo(String path, long time) {
        this.path = path;
        this.time = time;
    }
}
