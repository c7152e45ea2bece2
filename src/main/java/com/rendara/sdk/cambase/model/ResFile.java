/*
 * Base type for a listed file: its type, name, owning camera MAC, path, start time in milliseconds
 * and duration, ordered by start time. Static helpers convert between epoch milliseconds and the
 * fourteen-digit yyyyMMddHHmmss text used in file names. resolveType sorts a file name into
 * RES_TYPE by its extension and, for some extensions, by a name pattern. isSignedInteger checks
 * that a string is an optionally signed run of digits. TrackFile reuses resolveType and
 * DATE_FILE_NAME to parse track file names.
 */
package com.rendara.sdk.cambase.model;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 资源文件
 * 
 */
public class ResFile implements Comparable<ResFile> {

    /** 时间精度到秒，排序. */
    public static final String DATE_FILE_NAME = "yyyyMMddHHmmss";
    /** 时区. */
    public static final long TIME_ZONE = TimeZone.getDefault().getRawOffset();
    /** 文件类型. */
    public RES_TYPE type = RES_TYPE.UNKNOWN;
    /** 文件名. */
    public String name;
    /** 摄像机mac. */
    public String cameraMAC;
    /** 本地或者区域网络的路径. */
    public String locaPath;
    /** 持有媒体的详情. */
    public Object dataObj;
    /** 开始时间. */
    public long start;
    /** 长度. */
    public long duration;
    
    /**
     * Uses explicit comparisons instead of subtracting the two longs, which would overflow on
     * far-apart values. Equal starts compare as 0.
     */
    @Override
    public int compareTo(ResFile another) {
        if (this.start > another.start)
            return 1;
        if (this.start < another.start)
            return -1;
        return 0;
    }

    /**
     * 排序.
     *
     * @param resList the res list
     */
    public static void sort(List<? extends ResFile> resList) {
        // Collections.sort is stable, so files with the same start keep their list order. The list
        // must be modifiable.
        Collections.sort(resList);
    }
    
    /**
     * 格式化时间.
     *
     * @param time the time
     * @return the string
     */
    public static String formatTime(long time) {
        // A new SimpleDateFormat is created on each call because its instances are not
        // thread-safe. The time is formatted in the default time zone.
        return new SimpleDateFormat(DATE_FILE_NAME).format(time);
    }

    /**
     * 字符串转时间.
     *
     * @param time the time
     * @return the long
     */
    public static long parseTime(String time) {
        long date = 0;
        try {
            // The default parser is lenient, so out-of-range fields roll over instead of failing,
            // and parse(String) ignores any text after the matched digits.
            date = new SimpleDateFormat(DATE_FILE_NAME).parse(time).getTime();
        } catch (Exception e) {
            // Any failure, including null input or text that does not parse, is turned into an
            // IllegalArgumentException that names the expected format.
            throw new IllegalArgumentException(time + " not matches format: " + DATE_FILE_NAME);
        }
        return date;
    }
    

    /**
     * 根据文件后缀名判断是什么类型
     *
     * @param fileName the file name
     * @return RES_TYPE
     * @see RES_TYPE
     */
    static RES_TYPE resolveType(String fileName) {
        if (fileName == null)
            return RES_TYPE.UNKNOWN;

        // Upper-casing makes the extension checks and the name patterns below case-insensitive
        // with respect to the input.
        fileName = fileName.toUpperCase();

        if (fileName.endsWith(".JPG") 
                || fileName.endsWith(".JPEG") 
                || fileName.endsWith(".PNG") 
                || fileName.endsWith(".GIF")) {
            return RES_TYPE.EVENT_IMAGE;

        } else if (fileName.endsWith(".MP4") 
                || fileName.endsWith(".FLV") 
                || fileName.endsWith(".3GP") 
                || fileName.endsWith(".AVI") 
                || fileName.endsWith(".WMV") 
                || fileName.endsWith(".RMVB") 
                || fileName.endsWith(".F4V")) {
            RES_TYPE currentType = null;
            // Only a .MP4 name shaped as S_, then 14 digits, then two underscore-separated groups
            // of up to 5 digits, with an optional trailing _S, is a playback video. Any other
            // video name, including every .AVI or .FLV, is an event video.
            if (Pattern.compile("(S)_([0-9]{14})_([0-9]{0,5})_([0-9]{0,5})((_S)?).MP4").matcher(fileName).matches()) {
                currentType = RES_TYPE.PLAY_VIDEO;
            } else {
                currentType = RES_TYPE.EVENT_VIDEO;
            }
            return currentType;

        } else if (fileName.endsWith(".GIT")) {
            return RES_TYPE.GPS_TAR;

        } else if (fileName.endsWith(".GPX")) {
            return RES_TYPE.GPS_SINGLE;
            
        } else if (fileName.endsWith(".GST")) {
            return RES_TYPE.SENSOR_TAR;
            
        } else if (fileName.endsWith(".GSX")) {
            return RES_TYPE.SENSOR_SINGLE;

        } else if (fileName.endsWith(".TXT")) {
            // A .TXT file is a track event only when the whole upper-cased name is 14 digits, an
            // underscore and 1 to 3 digits; any other text file is UNKNOWN.
            if (Pattern.compile(TrackFile.PATTERN_TRACK_EVENT).matcher(fileName).matches()) {
                return RES_TYPE.TRACK_EVENT;
            }
            return RES_TYPE.UNKNOWN;
        }
        
        return RES_TYPE.UNKNOWN;
    }

    /**
     * 文件类型.
     */
    public enum RES_TYPE {

        /** 未识别. */
        UNKNOWN,

        /** 事件图片. */
        EVENT_IMAGE,

        /** 事件视频. */
        EVENT_VIDEO,

        /** 回放视频. */
        PLAY_VIDEO,

        /** 轨迹事件. */
        TRACK_EVENT,

        /** GPS轨迹文件. */
        GPS_SINGLE,

        /** GPS打包轨迹. */
        GPS_TAR,

        /** G-Sensor轨迹文件. */
        SENSOR_SINGLE,

        /** G-Sensor打包轨迹. */
        SENSOR_TAR;
    }
    
    /**
     * Accepts one or more digits with at most one leading + or -. For example, "-12" and "+7"
     * pass, while "-", "5-", "--5", "+-5" and "1.5" fail. There is no length limit, so a passing
     * string may still be too large for a long.
     */
    static boolean isSignedInteger(String str) {
        if (str == null || str.length() == 0) {
            return false;
        } else if (str.contains("-") && (str.length() == 1 || str.lastIndexOf("-") != 0)) {
            return false;
        } else if (str.contains("+") && (str.length() == 1 || str.lastIndexOf("+") != 0)) {
            return false;
        }
        
        int length = str.length();
        for (int i = 0; i < length; i++) {
            // Sign positions were already checked above, so this loop only has to reject
            // characters that are neither digits nor signs.
            if ("+-1234567890".contains(String.valueOf(str.charAt(i)))) {
            
            } else {
                return false;
            }
        }
        
        return true;
    }

}
