/*
 * Base class for player controllers. It holds the context, the container view, that view's
 * SurfaceView and the player library mLib, which a subclass creates in initPlayerLib. The
 * constructor registers a main-looper Handler with the shared libvlc EventHandler, so each player
 * event arrives as a Message and is passed to the subclass's handleAsynMsgExt on the main thread.
 * Subclasses implement play, pause, stop, snapshot and the status queries against mLib.
 */
package com.rendara.sdk.player.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.rendara.sdk.player.view.VPlayerContainerView;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;

import org.videolan.libvlc.EventHandler;

/**
 * 播放控制器: drives one player library on the container's SurfaceView. The player events
 * (EventHandler, event code as Message.what, its Bundle as obj) reach handleAsynMsgExt on the
 * main thread.
 */
public abstract class VPlayerController {
    protected Context context;
    protected VPlayerContainerView vPlayerContainerView;
    protected SurfaceView surfaceView;
    protected AbsMediaPlayerLib mLib;

    /**
     * Bound to the main Looper, so handleAsynMsgExt runs on the UI thread whichever thread posts
     * the event.
     */
    private final Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleAsynMsgExt(msg);
        }
    };

    public VPlayerController(Context context, VPlayerContainerView vPlayerContainerView) {
        this.context = context;
        this.vPlayerContainerView = vPlayerContainerView;
        // The surface is read once, in the constructor, so the container must already hold its
        // SurfaceView when a controller is made.
        this.surfaceView = vPlayerContainerView.getSurfaceView();
        EventHandler.getInstance().addHandler(eventHandler);
    }

    /**
     * 创建并初始化播放库
     */
    public abstract void initPlayerLib();

    public abstract AbsMediaPlayerLib.PLAYER_STATUS getMpStatus();

    public abstract void setZoomMode(int zoomMode);

    public abstract void pause();

    public abstract int getPlayState();

    /**
     * @param playType 1 直播, 2 回放
     * @param seekTime 回放时间点
     */
    public abstract void play(int playType, long seekTime);

    public abstract void stop();

    public abstract void snapshot(String localSavePath, DownloadProgressListener l);

    public abstract void snapshot(String localSavePath, DownloadProgressListener l, boolean isSave2Db);

    /**
     * 播放器事件
     */
    protected abstract void handleAsynMsgExt(Message msg);
}
