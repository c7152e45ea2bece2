/*
 * Turns track file names of the form <14-digit timestamp>_<number>.<ext> into a TrackFile with a
 * start time and a duration, and returns null for any other name. The type comes from
 * ResFile.resolveType, and only the five track types are accepted. getEndTime adds the duration to
 * the start.
 */
package com.rendara.sdk.cambase.model;

import java.text.SimpleDateFormat;

/**
 * 轨迹文件
 */
public class TrackFile extends ResFile {

    // gps多文件打包匹配
    public static final String PATTERN_GPS_TAR = "([0-9]{14})_([0-9]{1,8}).git";
    // gps单文件匹配
    public static final String PATTERN_GPS_FILE = "([0-9]{14})_([0-9]{1,3}).gpx";
    
    // G-Sensor多文件打包匹配
    public static final String PATTERN_SENSOR_TAR = "([0-9]{14})_([0-9]{1,8}).gst";
    // G-Sensor单文件匹配
    public static final String PATTERN_SENSOR_FILE = "([0-9]{14})_([0-9]{1,3}).gsx";
    
    // 轨迹事件匹配
    public static final String PATTERN_TRACK_EVENT = "([0-9]{14})_([0-9]{1,3}).TXT";

    public long getEndTime() {
        return this.start + this.duration;
    }

    public static TrackFile build(String mac, String name) {
        // Passing null makes build create its own formatter. The three-argument form lets a caller
        // reuse one formatter across many names on a single thread.
        return build(mac, name, null);
    }

    public static TrackFile build(String mac, String name, SimpleDateFormat format) {

        TrackFile trackFile = null;

        try {
            // Names with this prefix are rejected before any parsing.
            if (name.startsWith("1970")) {
                return null;
            }

            if (format == null) {
                format = new SimpleDateFormat(DATE_FILE_NAME);
            }

            trackFile = new TrackFile();
            trackFile.name = name;
            trackFile.cameraMAC = mac;
            trackFile.type = resolveType(name);

            switch (trackFile.type) {
            case TRACK_EVENT:
            case GPS_SINGLE:
            case GPS_TAR:
            case SENSOR_SINGLE:
            case SENSOR_TAR:
                // The part before the last dot is split on underscores; the first piece is the
                // start time and the second is the number. For example, "<14 digits>_60.gpx" gives
                // a duration of 60, later scaled to 60000.
                String datas[] = name.substring(0, name.lastIndexOf(".")).split("_");
                trackFile.start = format.parse(datas[0]).getTime();
                trackFile.duration = Long.parseLong(datas[1]);
                
                // Track events keep the raw number, while the other four types treat it as seconds
                // and convert it to milliseconds.
                if (trackFile.type != RES_TYPE.TRACK_EVENT) {
                    trackFile.duration = trackFile.duration * 1000;
                }
                
                break;

            case EVENT_IMAGE:
            case EVENT_VIDEO:
            case PLAY_VIDEO:
            case UNKNOWN:
            default:
                trackFile = null;
                break;
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing underscore or a non-numeric piece, prints a
            // stack trace and returns null instead of throwing.
            e.printStackTrace();
            trackFile = null;
        }

        return trackFile;
    }
}
