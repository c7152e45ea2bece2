package com.rendara.sdk.cambase.listener;

/**
 * Marker of every camera state listener. CameraServer puts a listener into the set of each OnCam*
 * interface it implements, so one object may listen to several kinds of change.
 */
public interface ICameraStateChange {
}
