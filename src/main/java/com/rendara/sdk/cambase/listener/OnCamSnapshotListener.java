/*
 * Receives the event file that a camera snapshot produced, together with its camera.
 */
package com.rendara.sdk.cambase.listener;

import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.EventFile;

public interface OnCamSnapshotListener extends ICameraStateChange {

    void onSnapshot(Camera camera, EventFile file);
}
