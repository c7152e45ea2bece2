/*
 * Receives live data pushed by a camera: GPRMC and GPGGA sentences, the GPS state, event points
 * with sport data and a GPS array, and G-sensor text.
 */
package com.rendara.sdk.cambase.listener;

import com.rendara.sdk.cambase.model.CamGspState;
import com.rendara.sdk.cambase.model.Camera;

/**
 * Live GPS and G-sensor data from the camera.
 */
public interface OnCamRealLocationListener extends ICameraStateChange {

    void onLocation(Camera camera, String gprmc, String gpgga);

    void onGpsState(Camera camera, CamGspState state);

    void onEventPoint(Camera camera, String sportData, String[] gpsArr);

    void onSensor(Camera camera, String gsensorData);
}
