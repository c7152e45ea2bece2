/*
 * Chooses the VPlayerController for a container view from a play type; every type,
 * TYPE_PLAYER_LIVE and unknown values alike, yields a VLiveAndPlaybackController.
 */
package com.rendara.sdk.player.controller;

import android.content.Context;

import com.rendara.sdk.player.view.VPlayerContainerView;

/**
 * 播放器controller 实现工厂类
 */
public final class PlayerControllerFactory {
    public static final int TYPE_PLAYER_LIVE = 0;

    /**
     * 获取播放控制器实例
     *
     * @param type 播放类型
     * @return 返回具体在线播放或组合播放的实例
     */
    public synchronized static VPlayerController getDetailPlayerController(Context context, VPlayerContainerView video, int type) {
        switch (type) {
            case TYPE_PLAYER_LIVE:
                //直播拉流
                return new VLiveAndPlaybackController(context, video);
            // Unknown types fall back to the same controller, so callers never receive null from
            // this method.
            default:
                return new VLiveAndPlaybackController(context, video);
        }
    }
}
