package com.rendara.sdk.base.Crash;

/**
 * One crash of the SDK, kept by CrashDao until it is uploaded.
 */
public class CrashInfo {
    public long id;
    public String appKey;
    public String appVersion;
    public String sdkVersion;
    // 1 = Android; CrashHandler doesn't set it
    public int clientType = 1;
    public String crashTrace;
    public long crashTime;
    public String camVersion;
    public String camModel;
    public String camUuid;
    public String phoneModel;
    public String phoneVersion;
}
