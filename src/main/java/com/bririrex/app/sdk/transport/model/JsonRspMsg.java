package com.bririrex.app.sdk.transport.model;

import org.json.JSONObject;

/**
 * JSON响应消息
 */
public class JsonRspMsg extends RspMsg {
    /** the reply's data object */
    public JSONObject jsonRstData;
}
