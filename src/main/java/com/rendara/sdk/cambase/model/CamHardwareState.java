package com.rendara.sdk.cambase.model;

/**
 * State of the camera's modules as its module-state mail reports it (0 ok).
 */
public class CamHardwareState {
    public int gpsState;
    public int gsensorState;
    public int edogState;

    @Override
    public String toString() {
        return "CamHardwareState{gpsState=" + gpsState + ", gsensorState=" + gsensorState + ", edogState=" + edogState + '}';
    }
}
