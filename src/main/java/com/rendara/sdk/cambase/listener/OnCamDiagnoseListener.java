/*
 * Receives diagnosis results for a camera: the per-module hardware state in CamHardwareState, and
 * whether the camera was judged legal.
 */
package com.rendara.sdk.cambase.listener;

import com.rendara.sdk.cambase.model.CamHardwareState;
import com.rendara.sdk.cambase.model.Camera;

/**
 * Hardware state and legality of the camera.
 */
public interface OnCamDiagnoseListener extends ICameraStateChange {

    void onHardwareStateChange(Camera camera, CamHardwareState state);

    void onCameraLegal(Camera camera, boolean legal);
}
