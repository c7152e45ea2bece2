/*
 * Reports files on the camera's card per kind (event, playback and track files), each call tagged
 * with a CHANGE. onPlayFileInit delivers a whole list of playback files in one call instead of a
 * single file.
 */
package com.rendara.sdk.cambase.listener;

import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.EventFile;
import com.rendara.sdk.cambase.model.PlayFile;
import com.rendara.sdk.cambase.model.TrackFile;

import java.util.List;

/**
 * Files on the camera's card came or went.
 */
public interface OnCamResourceListener extends ICameraStateChange {

    enum CHANGE {
        ADD, DELETE, INIT
    }

    void onEventFileChange(CHANGE change, Camera camera, EventFile file);

    void onPlayFileChange(CHANGE change, Camera camera, PlayFile file);

    void onPlayFileInit(CHANGE change, Camera camera, List<PlayFile> files);

    void onTrackFileChange(CHANGE change, Camera camera, TrackFile file);
}
