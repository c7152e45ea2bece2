package com.rendara.sdk.cambase.api;

import com.rendara.sdk.cambase.model.Camera;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import org.json.JSONObject;

/**
 * The commands and mails of one camera module: what is sent for a command, what its reply means,
 * and what a mail from the camera means.
 */
public interface IMsgHandler {

    /** the command name as the camera knows it; empty sends nothing */
    String getRealCmd(AbsApi api);

    /** the request body of the command, from msg.paramObj */
    String getSendCmdDetail(AbsApi api, SendMsg msg);

    /** reads the reply of the command into the camera (msg.device) or into msg.cusObj */
    void handleSynMsg(AbsApi api, RspMsg msg);

    /** msgType is the VYMailMsg of the mail, msgData its data */
    void handleMailMsg(Camera camera, Object msgType, JSONObject msgData);
}
