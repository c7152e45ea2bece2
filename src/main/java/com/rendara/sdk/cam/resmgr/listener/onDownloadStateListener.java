package com.rendara.sdk.cam.resmgr.listener;

import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cambase.model.Camera;

/**
 * The event downloads of a camera as a whole: started, stopped, a file done, thumbnails fetched.
 */
public interface onDownloadStateListener {

    void onDownloadStart(Camera camera);

    void onDownloadStop(Camera camera);

    void onFileDownloaded(BaseFile file);

    void onFilesThumbUpdate(Camera camera);
}
