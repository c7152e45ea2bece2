/*
 * Reads facts about the phone through the SDK's app context: whether the screen counts as large,
 * and the device id.
 */
package com.rendara.sdk.base;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.bririrex.app.sdk.utils.VLog;

public class PhoneUtils {

    public static boolean isTablet() {
        Context context = DDPSDK.getAppContext();
        // The size bits of screenLayout are ordered constants, so LARGE and XLARGE count as a
        // tablet while SMALL and NORMAL don't.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * "" when the device id can't be read (no READ_PHONE_STATE, or not allowed on this system).
     */
    public static String getImei() {
        // Catching Exception covers the SecurityException that a missing permission raises and a
        // null manager; either one is logged only as a warning.
        try {
            TelephonyManager tm = (TelephonyManager) DDPSDK.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            VLog.w("PhoneUtils", "getImei: " + e);
            return "";
        }
    }
}
