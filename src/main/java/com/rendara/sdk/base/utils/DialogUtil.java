package com.rendara.sdk.base.utils;

import android.app.AlertDialog;

import com.bririrex.app.sdk.utils.VLog;
import com.rendara.sdk.base.DDPSDK;

public class DialogUtil {
    /**
     * Shows msg in an alert on the SDK's application context. Where the system refuses a window
     * without an activity, the message stays in the log.
     */
    public static void showAlertDialog(String msg) {
        try {
            new AlertDialog.Builder(DDPSDK.getAppContext())
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (Exception e) {
            VLog.e("DialogUtil", msg, e);
        }
    }
}
