package com.rendara.sdk.base.model;

/**
 * The phone and app as posted to ServerApi.CLIENT_INFO_URL (serialised by its public fields).
 */
public class TerminalClient {
    public String appKey;
    public String appVersion;
    public String sdkversion;
    // 1 tablet, 0 phone
    public int type;
    public String model;
    public String systemInfo;
    public String imei;
    public int sdkUseCount;
    public int sysType;
}
