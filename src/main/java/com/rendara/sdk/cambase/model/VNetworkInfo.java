package com.rendara.sdk.cambase.model;

import android.net.wifi.WifiInfo;

/**
 * The phone's own network as NetworkMgr recorded it, to go back to after the camera.
 */
public class VNetworkInfo {
    public boolean isWifiEnable;
    public WifiInfo wifiInfo;
    public boolean isWifiConnected;
    public String bssid;
    public String ssid;
    public String macAddress;

    @Override
    public String toString() {
        return "VNetworkInfo{isWifiEnable=" + isWifiEnable + ", isWifiConnected=" + isWifiConnected + ", bssid='" + bssid
                + "', ssid='" + ssid + "', macAddress='" + macAddress + "'}";
    }
}
