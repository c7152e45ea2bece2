package com.rendara.sdk.cambase.model;

/**
 * Firmware versions of the camera and of its e-dog (speed camera data) module; eDogStatus 1 means
 * the e-dog may be upgraded.
 */
public class CamVersionInfo {
    public String cameraVersion = "";
    public String eDogVersion = "";
    public String eDogModel = "";
    public int eDogStatus;

    @Override
    public String toString() {
        return "CamVersionInfo{cameraVersion='" + cameraVersion + "', eDogVersion='" + eDogVersion + "', eDogModel='" + eDogModel
                + "', eDogStatus=" + eDogStatus + '}';
    }
}
