/*
 * Holds one camera's Wi-Fi credentials and descriptive fields, with every string defaulting to
 * empty. equals and hashCode compare only wifiBSSID, so two records with equal BSSIDs are treated
 * as the same camera even when SSID or name differ. wifiCap holds the hotspot capability that
 * isSupportAssociated reads.
 */
package com.rendara.sdk.cambase.model;

/**
 * 摄像机的网络相关信息
 */
public class CamNetInfo implements Cloneable {
    /** WIFI连接属性. */
    public String wifiSSID = "";
    public String wifiBSSID = "";
    public String wifiPWD = "";
    /** 摄像机wifi名称.*/
    public String camName = "";
    /** 摄像机型号.*/
    public String camModel = "";
    /** 摄像机的MAC. */
    public String camMAC = "";
    public String camUUID = "";
    /** 过滤掉名称的头部. */
    public String filtedWifiHead = "";
    /** 摄像机wifi热点是否在线. */
    public boolean isOnLine = false;
    /** 摄像机热点能力.*/
    public WIFI_CAP wifiCap = WIFI_CAP.NA;
    
    /**
     * 是否支持连接两个热点（双接）
     *
     * @return the boolean
     */
    public boolean isSupportAssociated() {
        // Only the combined access-point-and-station mode counts; STA alone does not.
        return wifiCap == WIFI_CAP.AP_STA;
    }
    
    /**
     * Because the default is NA, isSupportAssociated returns false until wifiCap is set to AP_STA.
     */
    public enum WIFI_CAP {
        NA("na"),
        STA("sta"),
        AP_STA("ap&sta");
        public String key;
        private WIFI_CAP(String key) { this.key = key; }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CamNetInfo that = (CamNetInfo) o;

        // Camera's three-argument constructor skips a null BSSID, so the field keeps "" and this
        // call does not hit null there.
        return wifiBSSID.equals(that.wifiBSSID);
    }

    @Override
    public int hashCode() {
        return wifiBSSID.hashCode();
    }
    
}
