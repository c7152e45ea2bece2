/*
 * A SendMsg for HTTP that also carries the request method, which is POST unless the caller changes
 * it.
 */
package com.bririrex.app.sdk.transport.model;

import com.bririrex.app.sdk.transport.constant.NetworkContast;

/**
 * HTTP发送消息
 */
public class HttpSendMsg extends SendMsg {
    public int httpMethod = NetworkContast.HTTP_METHOD_POST;

    public HttpSendMsg(Terminal device) {
        super(device);
    }
}
