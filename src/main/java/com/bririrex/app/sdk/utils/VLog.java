package com.bririrex.app.sdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log: logcat, and a copy of each line in a daily file under the storage path once one is set.
 * v and d are written only while the detail level is on (DDPSDK.logDetail); i, w and e always.
 */
public final class VLog {
    private static boolean isDetail = false;
    private static String storagePath;

    private VLog() {
    }

    public static void updateLevel(boolean enable) {
        isDetail = enable;
    }

    public static void udateStoragePath(String dir) {
        storagePath = dir;
    }

    public static void v(String tag, String msg) {
        if (isDetail) {
            print(Log.VERBOSE, tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (isDetail) {
            print(Log.VERBOSE, tag, msg + '\n' + Log.getStackTraceString(tr));
        }
    }

    public static void d(String tag, String msg) {
        if (isDetail) {
            print(Log.DEBUG, tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        print(Log.ERROR, tag, Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    private static void print(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
        String dir = storagePath;
        if (dir != null) {
            write2File(dir, priority, tag, msg);
        }
    }

    private static synchronized void write2File(String dir, int priority, String tag, String msg) {
        Date now = new Date();
        File file = new File(dir, "sdk_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                    + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // the directory is not there (yet): logcat has the line
        } finally {
            IoUtils.closeSilently(writer);
        }
    }
}
