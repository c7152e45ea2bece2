/*
 * Tracks whether a recording is running and how long it has run, in milliseconds.
 */
package com.rendara.sdk.cambase.model;

/**
 * 车机录像相关，常用以记录正在录制的视频
 */
public class CamRecordInfo implements Cloneable {
    public static final int REC_OFF = 0;
    public static final int REC_ON = 1;
    /** 毫秒. */
    public long times = 0l;
    /** The start time. */
    public long startTime = 0;
    /** The is record. */
    public boolean isStarted = false;
    
    public void stoped() {
        isStarted = false;
        times = System.currentTimeMillis() - startTime;
    }
    
    public void started() {
        isStarted = true;
        times = 0l;
        startTime = System.currentTimeMillis();
    }
    
    public void started(long timesSec) {
        isStarted = true;
        this.times = timesSec * 1000;
        // Back-dating startTime lets an already running recording resume. For example, started(90)
        // sets times to 90000 and startTime to now minus 90 seconds, so a later stoped yields
        // about 90000 plus the extra time.
        startTime = System.currentTimeMillis() - this.times;
    }
}
