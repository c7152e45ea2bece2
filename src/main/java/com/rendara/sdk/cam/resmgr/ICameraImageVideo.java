package com.rendara.sdk.cam.resmgr;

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
        UN_DOWN(0), DOWN_OK(1);

        public final int value;

        COMPLETE(int value) {
            this.value = value;
        }
    }
}
