package com.rendara.sdk.cambase.network;

import com.rendara.sdk.cambase.model.Camera;

/**
 * Keeps the phone's own network while it visits a camera's Wi-Fi.
 */
public interface INetworkAdapter {

    void recordOriginalNetwork();

    void restoreOriginalNetwork();

    void removeCameraWifi(Camera camera);
}
