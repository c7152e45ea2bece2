package com.rendara.sdk.cam.resmgr;

import com.rendara.sdk.cam.resmgr.model.BaseFile;

/**
 * A file waiting for, or in, download and its download state.
 */
final class DownloadStateInfo {
    final BaseFile file;
    volatile ICameraImageVideo.DOWN_STATE state;

    DownloadStateInfo(BaseFile file, ICameraImageVideo.DOWN_STATE state) {
        this.file = file;
        this.state = state;
    }

    @Override
    public String toString() {
        return "DownloadStateInfo{file=" + file + ", state=" + state + '}';
    }
}
