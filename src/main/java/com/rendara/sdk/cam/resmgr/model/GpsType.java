package com.rendara.sdk.cam.resmgr.model;

/**
 * A position with a coordinate system (GpsLatLng.gpsType; 0 is the device's own GPS fix).
 */
public interface GpsType {
}
