package com.bririrex.app.sdk.player;

import com.bririrex.app.sdk.transport.constant.NetworkContast;

/**
 * 播放器常量
 */
public class VPlayerConst {
    /** 默认音视频数据端口 */
    public static int avDataPort = NetworkContast.avDataPort;
}
