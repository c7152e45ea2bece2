package com.rendara.sdk.cambase.listener;

import com.rendara.sdk.cambase.model.Camera;

/**
 * The camera's Wi-Fi: joined, left, rebooted, renamed, in or out of range.
 */
public interface OnCamNetworkListener extends ICameraStateChange {

    void onCameraWifiConnected(Camera camera);

    void onCameraWifiDisConnected(Camera camera);

    void onCameraWifiRebootStart(Camera camera);

    void onCameraWifiRebootOk(Camera camera);

    void onCameraWifiNameChange(Camera camera, String name);

    void onCameraOnlineChange(Camera camera, boolean online);
}
