package com.rendara.sdk.cambase.network;

import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.VNetworkInfo;

/**
 * The phone moved between its own network and a camera's Wi-Fi (NetworkMgr.notifyNetworkSwitchChange).
 */
public interface NetworkSwitchListener {

    void onInternetConnected(VNetworkInfo networkInfo);

    void onCameraWifiDisconnected(boolean haveOtherWifi);

    void onCameraWifiConnected(Camera camera);
}
