/*
 * Runs the SDK's background tasks on one shared cached pool, which reuses idle threads and creates
 * new ones when none is free.
 */
package com.bririrex.app.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's background threads: a cached pool of daemon threads.
 */
public final class VThreadPool {
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "VThreadPool");
            // Daemon threads don't keep the JVM alive once the other threads have ended.
            t.setDaemon(true);
            return t;
        }
    });

    private VThreadPool() {
    }

    public static void start(Runnable runnable) {
        executor.execute(runnable);
    }
}
