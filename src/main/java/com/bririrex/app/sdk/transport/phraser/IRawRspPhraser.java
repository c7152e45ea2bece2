/*
 * Turns a device's raw reply text and its HTTP status into an RspMsg.
 */
package com.bririrex.app.sdk.transport.phraser;

import com.bririrex.app.sdk.transport.model.RspMsg;

/**
 * 设备原始响应数据解析
 */
public interface IRawRspPhraser {

    RspMsg phrase(String dataStr, int statusCode);
}
