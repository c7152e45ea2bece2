/*
 * Runs doBackground through VThreadPool and then doPost through the DDPSDK handler, driven by a
 * state number: 4 idle, 0 queued, 1 in background, 2 background done, 3 in post. One runnable
 * object makes both passes, its switch picking the phase from the state.
 */
package com.rendara.sdk.base.tools;

import com.rendara.sdk.base.DDPSDK;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

public abstract class VTask<Params, Result> {
    private int state = 4;
    private Params params;
    private Result result;

    /**
     * Field initializers run before this body, so taskRunnable already exists when start is called
     * here; doPre also runs before any subclass field initializers.
     */
    public VTask() {
        this.start(null);
    }

    public VTask(Params params) {
        this.start(params);
    }

    public VTask(boolean autoStart, Params params) {
        if(autoStart){
            this.start(params);
        }
    }

    public Params getParams() {
        return this.params;
    }

    public Result getResult() {
        return this.result;
    }

    public void start(Params params) {
        if(this.state != 4) {
            throw new RuntimeException("last task is running, can not restart");
        }else {
            this.state = 0;
            this.params = params;
            this.doPre();
            VThreadPool.start(this.taskRunnable);
        }
    }

    protected void doPre() {
    }

    protected abstract Result doBackground(Params params);

    protected abstract void doPost(Result result);

    private VRunnable taskRunnable = new VRunnable("VTask runnable") {
        @Override
        public void vrun() {
            switch(VTask.this.state) {
                case 0:
                    VTask.this.state = 1;
                    VTask.this.result = VTask.this.doBackground(VTask.this.params);
                    VTask.this.state = 2;
                    // Posting the same runnable makes its next pass see state 2 and call doPost.
                    DDPSDK.getHandler().post(this);
                    break;
                case 2:
                    VTask.this.state = 3;
                    VTask.this.doPost(VTask.this.result);
                    VTask.this.state = 4;
            }

        }
    };
}
