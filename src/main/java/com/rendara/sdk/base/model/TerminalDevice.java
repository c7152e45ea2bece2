package com.rendara.sdk.base.model;

/**
 * A camera as posted to ServerApi.COLLECT_DEVICE_INFO (serialised by its public fields).
 */
public class TerminalDevice {
    public String appKey;
    public String name;
    public String version;
    public int runTime;
    public String orderNum;
    public long testDate;
    public String uuid;
    public String macAddr;
}
