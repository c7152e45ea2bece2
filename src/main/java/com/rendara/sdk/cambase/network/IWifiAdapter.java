package com.rendara.sdk.cambase.network;

import java.util.List;

/**
 * Finds camera Wi-Fi networks and joins one.
 */
public interface IWifiAdapter {

    /** networks whose name starts with one of the given prefixes */
    List<WifiHandler.VWifi> getCameraWifiList(String[] include);

    boolean connectToWifi(String ssid, String password);
}
