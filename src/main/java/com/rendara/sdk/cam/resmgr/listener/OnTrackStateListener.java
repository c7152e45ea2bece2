package com.rendara.sdk.cam.resmgr.listener;

import com.rendara.sdk.cam.resmgr.model.Track;

/**
 * A track was fully downloaded, or deleted from the index.
 */
public interface OnTrackStateListener {

    void onTrackDownloaded(Track track);

    void onTrackDelete(Track track, int code);
}
