package com.bririrex.app.sdk.transport.model;

import com.bririrex.app.sdk.transport.constant.NetworkContast;

/**
 * 终端设备
 */
public class Terminal {
    /** 0: JSON commands on /vcam/cmd.cgi, 1: query-string commands on /? */
    public int devApiType = 0;
    /** 音视频数据端口 */
    public int avDataPort = NetworkContast.avDataPort;
}
