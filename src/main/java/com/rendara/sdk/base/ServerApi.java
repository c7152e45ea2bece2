package com.rendara.sdk.base;

/**
 * The vendor cloud's URLs the SDK posts to, built on ServerApiPre's prefixes. ServerApiPre.init
 * builds them again, so they follow the prefixes read from config.info.
 */
public class ServerApi {
    public static String AUTH_URL;
    public static String CLIENT_INFO_URL;
    public static String CRASH_UPLOAD_URL;
    public static String COLLECT_DEVICE_INFO;

    static {
        build();
    }

    static void build() {
        AUTH_URL = ServerApiPre.SERVER_API_PRE_RELEASE_HTTPS + "/sdk/auth";
        CLIENT_INFO_URL = ServerApiPre.SERVER_API_PRE_RELEASE_HTTP + "/sdk/client";
        CRASH_UPLOAD_URL = ServerApiPre.SERVER_API_PRE_RELEASE_HTTP + "/sdk/crash";
        COLLECT_DEVICE_INFO = ServerApiPre.SERVER_API_PRE_RELEASE_HTTP + "/sdk/device";
    }
}
