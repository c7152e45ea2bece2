/*
 * Tag strings for Android Log calls, which lets output be filtered by area; CameraMg logs
 * downloads under DOWNLOAD_LOG.
 */
package com.solrotro.trafficviolationrecord.util;

/**
 * @描述: 日志标签
 */
public class LogUtil {
    public static final String CAMERALOG = "camera_log";
    public static final String DOWNLOAD_LOG = "download_log";
    public static final String WATERMARK_LOG = "watermark_log";
    public static final String USERLOG = "user_log";
    public static final String MAP_LOG = "map_log";
    public static final String RETROFITLOG = "retrofit_log";
    public static final String BASICLOG = "basic_log";
    public static final String VIDEOLOG = "video_log";
    public static final String TIMELOG = "time_log";
}
