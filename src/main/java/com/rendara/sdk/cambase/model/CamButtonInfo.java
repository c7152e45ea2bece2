package com.rendara.sdk.cambase.model;

/**
 * The camera's remote button: paired or not, and its battery.
 */
public class CamButtonInfo {
    public boolean matched;
    public int battery;

    @Override
    public String toString() {
        return "CamButtonInfo{matched=" + matched + ", battery=" + battery + '}';
    }
}
