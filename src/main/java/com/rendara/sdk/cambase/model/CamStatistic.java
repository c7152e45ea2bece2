package com.rendara.sdk.cambase.model;

/**
 * The last valid position the camera reported.
 */
public class CamStatistic {
    public String lastGpRmc = "";
    public String lastGpgga = "";

    @Override
    public String toString() {
        return "CamStatistic{lastGpRmc='" + lastGpRmc + "', lastGpgga='" + lastGpgga + "'}";
    }
}
