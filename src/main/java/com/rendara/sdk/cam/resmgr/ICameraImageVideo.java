package com.rendara.sdk.cam.resmgr;

import com.rendara.sdk.cam.resmgr.model.BaseFile;

/**
 * The states of a camera image or video: its download state while the SDK fetches it, and its
 * stored state in the index.
 */
public interface ICameraImageVideo {

    /**
     * Download state of one file. progress (0..100) is written by the downloader on the constant
     * of the state the file is in.
     */
    enum DOWN_STATE {
        FREE, READY, DOWNING, DOWN_OK;

        public int progress;
    }

    /**
     * Stored state of a file: value is its file_state in the index (BaseFile.STATE_*).
     */
    enum COMPLETE {
        UN_DOWN(BaseFile.STATE_UN_DOWN), DOWN_OK(BaseFile.STATE_COMPLETE);

        public final int value;

        COMPLETE(int value) {
            this.value = value;
        }
    }
}
