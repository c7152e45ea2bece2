/*
 * A video player view that adds an RGBA_8888 SurfaceView in each constructor and hands out player
 * controllers cached per type in a SparseArray.
 */
package com.rendara.sdk.player.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceView;

import com.rendara.sdk.player.controller.PlayerControllerFactory;
import com.rendara.sdk.player.controller.VPlayerController;

/**
 * 视频播放控件: its SurfaceView is child 0; one player controller per type, made on first use.
 */
public class VVideoPlayerView extends VPlayerContainerView {
    private final SparseArray<VPlayerController> controllers = new SparseArray<VPlayerController>();

    public VVideoPlayerView(Context context) {
        super(context);
        init(context);
    }

    public VVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The surface is added during construction, before any controller exists, because
        // VPlayerController reads getSurfaceView in its own constructor.
        addSurfaceView(new SurfaceView(context), PixelFormat.RGBA_8888);
    }

    /**
     * @param type PlayerControllerFactory.TYPE_PLAYER_*
     */
    public synchronized VPlayerController getPlayerController(int type) {
        // The method is synchronized, so concurrent first calls for one type create a single
        // controller. A new controller has its player library initialised before it is cached, and
        // later calls return that same instance.
        VPlayerController controller = controllers.get(type);
        if (controller == null) {
            controller = PlayerControllerFactory.getDetailPlayerController(getContext(), this, type);
            controller.initPlayerLib();
            controllers.put(type, controller);
        }
        return controller;
    }
}
