package com.rendara.sdk.base.utils;

public class TimeUtils {
    /**
     * Sleeps; an interrupt only ends the sleep early.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // woken early
        }
    }
}
