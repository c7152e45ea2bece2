package com.rendara.sdk.cambase.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own hotspot, to which a camera in station mode may be joined.
 */
public class WifiAPManager {
    private static final String TAG = "WifiAPManager";
    private final WifiManager wifiManager;

    public WifiAPManager(Context context, WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * WifiManager.isWifiApEnabled is hidden, so it is called by reflection; false when it can't be.
     */
    public boolean isWifiApEnabled() {
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            VLog.v(TAG, "isWifiApEnabled " + e);
            return false;
        }
    }

    /**
     * The clients of the hotspot, one line of the ARP table each: "IP type flags MAC mask device".
     */
    public List<String> getConnectedIP() {
        List<String> connectedIP = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line = br.readLine(); // header
            while ((line = br.readLine()) != null) {
                String[] splitted = line.trim().split(" +");
                if (splitted.length >= 4 && !"00:00:00:00:00:00".equals(splitted[3])) {
                    connectedIP.add(line.trim().replaceAll(" +", " "));
                }
            }
        } catch (Exception e) {
            VLog.v(TAG, "getConnectedIP " + e);
        } finally {
            IoUtils.closeSilently(br);
        }
        return connectedIP;
    }
}
