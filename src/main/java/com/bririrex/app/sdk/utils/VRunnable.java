package com.bririrex.app.sdk.utils;

/**
 * A named Runnable: the thread carries the name while vrun() runs. start() runs it on VThreadPool.
 */
public abstract class VRunnable implements Runnable {
    private final String name;

    public VRunnable(String name) {
        this.name = name;
    }

    public abstract void vrun();

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            vrun();
        } finally {
            thread.setName(oldName);
        }
    }

    public void start() {
        VThreadPool.start(this);
    }
}
