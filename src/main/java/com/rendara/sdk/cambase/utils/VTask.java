package com.rendara.sdk.cambase.utils;

/**
 * The task is com.rendara.sdk.base.tools.VTask; this name is kept for its callers.
 */
public abstract class VTask<Params, Result> extends com.rendara.sdk.base.tools.VTask<Params, Result> {
    public VTask() {
        super();
    }

    public VTask(Params params) {
        super(params);
    }

    public VTask(boolean autoStart, Params params) {
        super(autoStart, params);
    }
}
