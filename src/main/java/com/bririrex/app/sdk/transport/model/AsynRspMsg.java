package com.bririrex.app.sdk.transport.model;

/**
 * 异步响应消息
 */
public class AsynRspMsg extends RspMsg {
}
