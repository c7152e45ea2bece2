/*
 * Combines two players over one SurfaceView: the TCP direct player for live view and a playback
 * player for files. curLib points at whichever one the last setMediaPath chose. Switching mode
 * stops the other player first, and layout settings go to both so either is ready when chosen.
 * stop and destory reach both, while play, pause, seek, times and snapshot go only to curLib.
 * Subclasses pass their own playback player through the protected constructor.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;

import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;

import org.videolan.libvlc.EventHandler;

/**
 * tcp直连 + 系统播放器组合播放器: live view (play_type_live) through the TCP direct player,
 * recorded files through the playback player, both on the same SurfaceView. Calls go to the
 * player of the current mode.
 */
public class TcpAndMediaPlayerLib extends AbsMediaPlayerLib implements PlayerSpecialOprateInterface {
    private static final String TAG = "TcpAndMediaPlayerLib";

    /**
     * Built and owned by this wrapper in the constructor; setDecodeMode reaches into its decoder
     * fields directly.
     */
    protected final TcpDirectMediaPlayer liveLib;
    protected final AbsMediaPlayerLib playbackLib;
    /**
     * Starts as liveLib and changes only in setMediaPath, so before any path is set every
     * forwarded call goes to the live player.
     */
    protected AbsMediaPlayerLib curLib;
    private String curDevIp;
    /**
     * Path of the last playback file, kept so singleFilePlayEnd can report its name.
     */
    private String playbackPath = "";

    public TcpAndMediaPlayerLib(SurfaceView surfaceView, Context context, boolean isTryHwDecode) {
        // When no playback player is given, files play through the system MediaPlayer wrapper.
        this(surfaceView, context, isTryHwDecode, new NativeMediaPlayerLib(surfaceView, context));
    }

    protected TcpAndMediaPlayerLib(SurfaceView surfaceView, Context context, boolean isTryHwDecode,
                                   AbsMediaPlayerLib playbackLib) {
        super(surfaceView, context);
        this.liveLib = new TcpDirectMediaPlayer(surfaceView, context, isTryHwDecode);
        this.playbackLib = playbackLib;
        this.curLib = liveLib;
    }

    /**
     * 设置解码帧bitmap回调(直播)
     */
    public void setPreViewFrameICallback(VCallBack callBack) {
        liveLib.setFrameIBitmapCallBack(callBack);
    }

    @Override
    public void setCurDevIp(String ip) {
        curDevIp = ip;
    }

    @Override
    public void singleFilePlayEnd() {
        // Only the file this player played to its end is reported.
        if (curLib == playbackLib && playbackLib.getStatus() == PLAYER_STATUS.PLAYER_PLAYBACK_END) {
            Bundle b = new Bundle();
            b.putString("url", FileUtils.getFileName(playbackPath));
            VLog.v(TAG, "single file end:" + playbackPath + ",dev:" + curDevIp);
            EventHandler.getInstance().callback(4098, b);
        }
    }

    @Override
    public void init() {
        // Both players are set up at once, so a later mode switch needs no further init.
        liveLib.init();
        playbackLib.init();
    }

    @Override
    public void setDecodeMode(boolean isTryHwDecodeer) {
        // Stored even when no decoder exists yet, so it counts for the decoder that init() builds
        // later.
        liveLib.isTryHwDecodeer = isTryHwDecodeer;
        // The live decoder is chosen in init(), so a different choice makes a new one.
        if (liveLib.decoder != null && liveLib.decoder.isHwDecode() != isTryHwDecodeer) {
            liveLib.init();
        }
    }

    @Override
    public int setMediaPath(String path, int type) throws UnsupportPlayerException {
        return setMediaPath(path, type, true);
    }

    @Override
    public int setMediaPath(String path, int type, boolean netMedia) throws UnsupportPlayerException {
        VLog.v(TAG, "setMediaPath:" + path + ",type:" + type);
        // Live mode: the playback player is stopped before the live one gets the path, so only one
        // player draws on the surface; netMedia matters only to the playback player.
        if (type == play_type_live) {
            playbackLib.stop();
            curLib = liveLib;
            isPlayBack = false;
            // The AV data port held by this wrapper is handed to the live player on each live
            // start, so a port changed between calls takes effect.
            liveLib.setAvDataPort(avDataPort);
            return liveLib.setMediaPath(path, type);
        }
        // Any other type is playback: the live connection is stopped, isPlayBack is set and the
        // path is remembered for the end event.
        liveLib.stop();
        curLib = playbackLib;
        isPlayBack = true;
        playbackPath = path;
        playbackLib.setPlayBack(true);
        return playbackLib.setMediaPath(path, type, netMedia);
    }

    @Override
    public PLAYER_STATUS getStatus() {
        // Status, playing and pause queries describe only the current player; the idle one may be
        // in any state.
        return curLib.getStatus();
    }

    @Override
    public void setCurAspectRatio(int curAspectRatio) {
        // Aspect ratio and parent size go to this wrapper and to both players, so a mode switch
        // keeps the same layout.
        super.setCurAspectRatio(curAspectRatio);
        liveLib.setCurAspectRatio(curAspectRatio);
        playbackLib.setCurAspectRatio(curAspectRatio);
    }

    @Override
    public void updateZoomMode() {
        curLib.updateZoomMode();
    }

    @Override
    public void setSurfaceParentWidth(int surfaceParentWidth) {
        super.setSurfaceParentWidth(surfaceParentWidth);
        liveLib.setSurfaceParentWidth(surfaceParentWidth);
        playbackLib.setSurfaceParentWidth(surfaceParentWidth);
    }

    @Override
    public void setSurfaceParentHeight(int surfaceParentHeight) {
        super.setSurfaceParentHeight(surfaceParentHeight);
        liveLib.setSurfaceParentHeight(surfaceParentHeight);
        playbackLib.setSurfaceParentHeight(surfaceParentHeight);
    }

    @Override
    public boolean isPlaying() {
        return curLib.isPlaying();
    }

    @Override
    public boolean isPause() {
        return curLib.isPause();
    }

    @Override
    public void play() {
        curLib.play();
    }

    @Override
    public void stop() {
        // Stop and destory reach both players whatever the mode, so neither keeps running
        // afterwards.
        liveLib.stop();
        playbackLib.stop();
    }

    @Override
    public void refresh(String srcMediaPath, int type) {
        curLib.refresh(srcMediaPath, type);
    }

    @Override
    public void restart(Context appContext) {
        curLib.restart(appContext);
    }

    @Override
    public void pause() {
        curLib.pause();
    }

    @Override
    public void seekTo(long progress) {
        curLib.seekTo(progress);
    }

    @Override
    public void destory() {
        liveLib.destory();
        playbackLib.destory();
    }

    @Override
    public long getCurTime() {
        return curLib.getCurTime();
    }

    @Override
    public long getTotalTime() {
        return curLib.getTotalTime();
    }

    @Override
    public boolean snapshot(String filename) {
        // The result depends on the current player; with the system playback player it is always
        // false.
        return curLib.snapshot(filename);
    }
}
