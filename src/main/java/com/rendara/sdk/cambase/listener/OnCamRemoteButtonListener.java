/*
 * Reports on the camera's remote button: the start of pairing with a wait time, the pairing
 * result, and battery changes carried in CamButtonInfo.
 */
package com.rendara.sdk.cambase.listener;

import com.rendara.sdk.cambase.model.CamButtonInfo;
import com.rendara.sdk.cambase.model.Camera;

/**
 * Pairing and battery of the camera's remote button.
 */
public interface OnCamRemoteButtonListener extends ICameraStateChange {

    void onMatchStart(Camera camera, int waitTime);

    void onMatchResult(Camera camera, boolean success);

    void onBatteryChange(Camera camera, CamButtonInfo buttonInfo);
}
