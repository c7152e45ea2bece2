package com.bririrex.app.sdk.transport.model;

/**
 * 发送消息
 */
public class SendMsg {
    public Terminal device;
    /** the command object of the caller */
    public Object sendCmd;
    /** the command name as sent */
    public String sendCmdStr;
    public Object paramObj;
    /** the body sent with the command */
    public String payloadStr;

    public SendMsg(Terminal device) {
        this.device = device;
    }
}
