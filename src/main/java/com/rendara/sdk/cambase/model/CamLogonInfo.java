package com.rendara.sdk.cambase.model;

/**
 * One logon record kept by the camera: which phone logged on and when.
 */
public class CamLogonInfo {
    public String devName;
    public String logonTime;

    @Override
    public String toString() {
        return "CamLogonInfo{devName='" + devName + "', logonTime='" + logonTime + "'}";
    }
}
