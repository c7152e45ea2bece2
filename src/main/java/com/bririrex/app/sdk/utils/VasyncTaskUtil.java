package com.bririrex.app.sdk.utils;

import android.os.AsyncTask;

public final class VasyncTaskUtil {
    private VasyncTaskUtil() {
    }

    /**
     * Runs the task on the shared pool, so tasks run side by side instead of one after another.
     */
    @SuppressWarnings("unchecked")
    public static void asyncTaskExec(AsyncTask task, Object... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
