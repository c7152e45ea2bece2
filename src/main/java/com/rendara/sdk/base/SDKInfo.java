package com.rendara.sdk.base;

/**
 * What the SDK knows about the app that carries it: filled by DDPSDK.loadSdkInfo from the
 * manifest.
 */
public class SDKInfo {
    public String packageName;
    public String appKey;
    public String appSecret;
    public String appVersion;
    public String sdkVersion;
    // 1 = Android; nothing else sets it
    public int sysType = 1;

    public String getAppKey() {
        return appKey;
    }
}
