package com.bririrex.app.sdk.transport.constant;

public class TransportConstants {
    /** Path before the command name in a camera command URL; set by AbsApi */
    public static String HTTP_URL_PRE;
}
