package com.bririrex.app.sdk.utils;

/**
 * The step loop is com.rendara.sdk.base.tools.VStepRunnable; this name is kept for its callers.
 */
public abstract class VStepRunnable extends com.rendara.sdk.base.tools.VStepRunnable {
    public VStepRunnable(String tag) {
        super(tag);
    }
}
