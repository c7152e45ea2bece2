package com.rendara.sdk.cambase.utils;

public class StringUtils extends com.rendara.sdk.base.utils.StringUtils {
    /**
     * Null or empty gives ""; a text longer than 2 that starts with a quote loses its first and
     * last characters (a quoted Wi-Fi SSID); anything else is returned as it is.
     */
    public static String removeDoubleQue(String str) {
        if (isEmpty(str)) {
            return "";
        }
        if (str.startsWith("\"") && str.length() > 2) {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }
}
