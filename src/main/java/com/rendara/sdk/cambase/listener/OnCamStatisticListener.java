/*
 * Receives a camera's updated CamStatistic, which holds its last reported GPRMC and GPGGA
 * position.
 */
package com.rendara.sdk.cambase.listener;

import com.rendara.sdk.cambase.model.CamStatistic;
import com.rendara.sdk.cambase.model.Camera;

public interface OnCamStatisticListener extends ICameraStateChange {

    void onStatisticChange(Camera camera, CamStatistic statistic);
}
