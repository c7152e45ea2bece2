/*
 * Holds process-wide player settings in static fields: log switches, decoding flags, temp paths,
 * and capability states for native, MediaCodec and IJK playback, each -1 unknown, 0 unsupported or
 * 1 supported. A lazily made instance carries the UI handler that players post view work to.
 */
package com.bririrex.app.sdk.player;

import android.os.Environment;
import android.os.Handler;

import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.video.VideoLib;
import com.bririrex.app.sdk.utils.video.mc.VideoResampler;

public class VPlayerConfig {
    /**
     * 是否打印播放器vlc相关的日志
     */
    public static boolean IS_SHOW_VLC_LOG = false;

    /**
     * 是否打印播放器ijk日志
     */
    public static boolean IS_SHOW_IJK_LOG = false;

    /**
     * 是否打印播放器解码日志
     */
    public static boolean IS_SHOW_DECODER_LOG = false;

    public static boolean isPlaybackSoftDecode   = false;
    public static boolean isForceDropProfff3     = false;
    public static boolean isShowDropFrameNum     = false;

    //开发调试模式
    public static boolean IS_DEV_MOD = false;

    public static VPlayerConfig instance;
    /**
     * The cache path is built from this default once, at class load; after updateTemPath("/x/"),
     * getTempCachePath still returns the old path plus "cache/".
     */
    private static String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.bririrex.vcameraclient/tmp/";
    private static String tempCachePath = tempPath + "cache/";
    private static boolean isLogEnabled = true;
    /**
     * resetSurface in TcpDirectMediaPlayer does nothing while this is null.
     */
    public Handler globalUiHanlder = null;

    public static final int NATIVE_PLAY_UNKNOW     = -1;//不知道是否支持
    public static final int NATIVE_PLAY_UNSUPPORT  = 0;//不支持
    public static final int NATIVE_PLAY_SUPPORT    = 1;//支持

    public static int isSupportNativePlay = NATIVE_PLAY_UNKNOW;
    public static final int PLAY_UNKNOW     = -1;//不知道是否支持
    public static final int PLAY_UNSUPPORT  = 0;//不支持
    public static final int PLAY_SUPPORT    = 1;//支持
    /**
     * Starts at -1; a hardware-decoding session that fails before decoding begins sets it to
     * MDCODEC_PLAY_UNSUPPORT.
     */
    public static int isSupportMdCodec = PLAY_UNKNOW;
    public static final int MDCODEC_PLAY_UNKNOW     = -1;//不知道是否支持
    public static final int MDCODEC_PLAY_UNSUPPORT  = 0;//不支持
    public static final int MDCODEC_PLAY_SUPPORT    = 1;//支持
    public static int isSupportIJKPlay = PLAY_UNKNOW;

    public static VPlayerConfig getInstance() {
        if (instance == null) {
            // Double-checked creation locks on VThreadPool.class, shared with any other code
            // synchronizing on that class.
            synchronized (VThreadPool.class) {
                if (instance == null)
                    instance = new VPlayerConfig();
            }
        }

        return instance;
    }
    public static void updateTemPath(String temPath) {
        tempPath = temPath;
        VideoLib.updateTemPath(tempPath);
    }

    public static String getTemPath() {
        return tempPath;
    }
    public static String getTempCachePath() {
        return tempCachePath;
    }
    public static void setTempCachePath(String temPath) {
        tempCachePath = temPath;
    }

    public static boolean isVideoLibShowLog() {
        return isLogEnabled;
    }
    public static void setVideoLibShowLog(boolean isShowLog) {
        // One switch drives this class's flag, VideoLib.isShowLog and VideoResampler.VERBOSE.
        isLogEnabled = isShowLog;
        VideoLib.isShowLog = isLogEnabled;
        VideoResampler.VERBOSE = isShowLog;
    }
}
