package com.bririrex.app.sdk.transport.model;

/**
 * 响应消息
 */
public class RspMsg {
    /** 0 success; otherwise the device's or the transport's error number */
    public int faultNo = 0;
    public Terminal device;
    /** the raw reply text */
    public String dataStr;
    /** a result the message handler made from the reply */
    public Object cusObj;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{faultNo=" + faultNo + ", dataStr='" + dataStr + "', cusObj=" + cusObj + "}";
    }
}
