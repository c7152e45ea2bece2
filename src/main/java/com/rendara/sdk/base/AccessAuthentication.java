/*
 * Holds one licence result: a validity flag and two string lists, built only through instance().
 * The constructor goes through the setters, which swap a null list for a new empty one, so neither
 * getter ever returns null. The getters return the held lists themselves, so changes a caller
 * makes show up in this object; clone is the way to get an independent copy.
 */
package com.rendara.sdk.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Licence state: whether the app is authorised, the module ids it may use and the Wi-Fi name
 * prefixes of the cameras it may join. A null list is kept as an empty one.
 */
public class AccessAuthentication implements Cloneable {
    private boolean valid;
    private List<String> moduleValidList;
    private List<String> wifiHeadList;

    private AccessAuthentication(boolean valid, List<String> moduleValidList, List<String> wifiHeadList) {
        setValid(valid);
        setModuleValidList(moduleValidList);
        setWifiHeadList(wifiHeadList);
    }

    public static AccessAuthentication instance(boolean valid, List<String> moduleValidList, List<String> wifiHeadList) {
        return new AccessAuthentication(valid, moduleValidList, wifiHeadList);
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public List<String> getModuleValidList() {
        return moduleValidList;
    }

    public void setModuleValidList(List<String> moduleValidList) {
        this.moduleValidList = moduleValidList == null ? new ArrayList<String>() : moduleValidList;
    }

    public List<String> getWifiHeadList() {
        return wifiHeadList;
    }

    public void setWifiHeadList(List<String> wifiHeadList) {
        this.wifiHeadList = wifiHeadList == null ? new ArrayList<String>() : wifiHeadList;
    }

    @Override
    public AccessAuthentication clone() throws CloneNotSupportedException {
        AccessAuthentication copy = (AccessAuthentication) super.clone();
        // super.clone copies fields shallowly and would share both lists; new ArrayLists let the
        // copy's lists change without touching the original's, while the String elements stay
        // shared.
        copy.moduleValidList = new ArrayList<String>(moduleValidList);
        copy.wifiHeadList = new ArrayList<String>(wifiHeadList);
        return copy;
    }

    @Override
    public String toString() {
        return "AccessAuthentication{valid=" + valid + ", moduleValidList=" + moduleValidList
                + ", wifiHeadList=" + wifiHeadList + "}";
    }
}
