package com.rendara.sdk.cambase.listener;

/**
 * Playback state of the camera. CameraServer keeps a set of these but tells them nothing.
 */
public interface OnCamPlayStateListener extends ICameraStateChange {
}
