package com.rendara.sdk.cambase.listener;

import com.rendara.sdk.cambase.model.Camera;

/**
 * A camera was stored, deleted, logged on or dropped.
 */
public interface OnCamLifeCycleListener extends ICameraStateChange {

    void onCameraAdded(Camera camera);

    void onCameraDeleted(Camera camera);

    void onCameraConnected(Camera camera);

    /**
     * @param cause why the camera was dropped, e.g. 327937 heartbeat lost, 327938 replaced or stopped
     */
    void onCameraDisConnected(Camera camera, int cause);
}
