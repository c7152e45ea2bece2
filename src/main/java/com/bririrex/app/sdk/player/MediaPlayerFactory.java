/*
 * Picks a concrete AbsMediaPlayerLib subclass from an MP_TYPE_ constant. The two-argument form
 * asks for MP_TYPE_RTSP without the custom RTSP client, so it yields a NativeMediaPlayerLib.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 播放器类型工厂
 */
public class MediaPlayerFactory {

  public static final int MP_TYPE_RTSP = 1;
  public static final int MP_TYPE_NATIVE = 2;
  public static final int MP_TYPE_TCP = 3;
  public static final int MP_TYPE_IJK = 4;
  public static final int MP_TYPE_TCP_AND_RTSP = 5;
  public static final int MP_TYPE_TCP_AND_NATIVE = 6;
  public static final int MP_TYPE_TCP_AND_IJK = 7;

  public static AbsMediaPlayerLib getMediaPlayerLib(SurfaceView surfaceView, Context context,
      int mpType, boolean useCustomRtspClient) {
    AbsMediaPlayerLib mediaPlayerLib = null;
    // Types without a case here, including MP_TYPE_TCP_AND_RTSP and unknown values, return null,
    // so callers must check the result. An RTSP stream plays on the system player.
    switch (mpType) {
      case MP_TYPE_RTSP:
      case MP_TYPE_NATIVE:
        mediaPlayerLib = new NativeMediaPlayerLib(surfaceView, context);
        break;
      case MP_TYPE_TCP:
        // useCustomRtspClient reaches only the three TCP-based players; the native and IJK players
        // are built without it, so the flag has no effect for their types.
        mediaPlayerLib = new TcpDirectMediaPlayer(surfaceView, context, useCustomRtspClient);
        break;
      case MP_TYPE_IJK:
        mediaPlayerLib = new IjkMediaPlayerLib(surfaceView, context);
        break;
      case MP_TYPE_TCP_AND_NATIVE:
        mediaPlayerLib = new TcpAndMediaPlayerLib(surfaceView, context, useCustomRtspClient);
        break;
      case MP_TYPE_TCP_AND_IJK:
        mediaPlayerLib = new TcpAndIjkPlayerLib(surfaceView, context, useCustomRtspClient);
        break;
      default:
        break;
    }
    return mediaPlayerLib;
  }

  public static AbsMediaPlayerLib getMediaPlayerLib(SurfaceView surfaceView,
      Context context) {
    return getMediaPlayerLib(surfaceView, context, MP_TYPE_RTSP, false);
  }
}
