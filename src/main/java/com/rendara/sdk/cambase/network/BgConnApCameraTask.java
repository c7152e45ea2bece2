/*
 * Reports through its callbacks whether a background connection to a camera's access point should
 * stop, using one cancelled flag as its only decision state. The constructor clears the flag only
 * for a non-null camera, so a null camera cancels from the first callback. cancelTask and
 * onException set the flag again, and onPreConn and onConnecting return it.
 */
package com.rendara.sdk.cambase.network;

import com.rendara.sdk.cambase.model.Camera;

public class BgConnApCameraTask extends NetworkConnectListener {
    private Camera camera;
    private NetworkMgr networkMgr;

    /**
     * Starts true so that a task built without a camera is already cancelled.
     */
    private boolean cancelled = true;

    public BgConnApCameraTask(Camera camera) {
        this.camera = camera;
        if (camera != null) {
            cancelled = false;
            networkMgr = NetworkMgr.instance();
        }
    }

    public void cancelTask() {
        cancelled = true;
    }

    public boolean isTaskCancel() {
        return cancelled;
    }

    @Override
    public void onException(int code) {
        cancelled = true;
    }

    @Override
    public boolean onPreConn(boolean isWaitOk, boolean isSwitchOk) {
        return cancelled;
    }

    @Override
    public void onConnectResult(boolean result, boolean isFristConn) {
        if (cancelled) {
            return;
        }
    }

    @Override
    public boolean onConnecting() {
        return cancelled;
    }
}
