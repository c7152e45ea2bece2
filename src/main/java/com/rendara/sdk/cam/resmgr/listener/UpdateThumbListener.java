package com.rendara.sdk.cam.resmgr.listener;

import com.rendara.sdk.cam.resmgr.model.ThumbInfo;

import java.util.List;

/**
 * The playback thumbnails known so far, ordered by time.
 */
public interface UpdateThumbListener {

    void updateThumb(List<ThumbInfo> infos);
}
