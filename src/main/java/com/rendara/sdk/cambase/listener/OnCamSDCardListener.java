package com.rendara.sdk.cambase.listener;

import com.rendara.sdk.cambase.model.CamSdCard;
import com.rendara.sdk.cambase.model.Camera;

/**
 * Formatting and state of the camera's SD card.
 */
public interface OnCamSDCardListener extends ICameraStateChange {

    void onFormatStart(Camera camera, int waitTime);

    void onFormatResult(Camera camera, boolean success);

    void onStateChange(Camera camera, CamSdCard sdCard);
}
