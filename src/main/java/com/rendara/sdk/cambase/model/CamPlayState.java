package com.rendara.sdk.cambase.model;

/**
 * What the camera streams: state 1 live, 2 playback; frame rate and stream type of the preview.
 */
public class CamPlayState {
    public int state;
    public int curFrameRate;
    public int curStreamType;

    @Override
    public String toString() {
        return "CamPlayState{state=" + state + ", curFrameRate=" + curFrameRate + ", curStreamType=" + curStreamType + '}';
    }
}
