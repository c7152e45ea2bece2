package com.bririrex.app.sdk.utils;

public final class VThreadUtil {
    private VThreadUtil() {
    }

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
