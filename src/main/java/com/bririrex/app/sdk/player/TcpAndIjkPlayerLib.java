package com.bririrex.app.sdk.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * tcp直连 + ijk组合播放器: live view through the TCP direct player, recorded files through
 * the ijk player.
 */
public class TcpAndIjkPlayerLib extends TcpAndMediaPlayerLib {

    public TcpAndIjkPlayerLib(SurfaceView surfaceView, Context context, boolean isTryHwDecode) {
        super(surfaceView, context, isTryHwDecode, new IjkMediaPlayerLib(surfaceView, context));
    }
}
