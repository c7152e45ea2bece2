package com.rendara.sdk.cam.resmgr.listener;

import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cambase.model.FileLoadTask;

/**
 * Progress of the download of one event image or video from the camera.
 */
public interface onEventDownloadListener {

    void onStart(BaseFile file, FileLoadTask task);

    void onLoad(BaseFile file, FileLoadTask task);

    void onCancel(BaseFile file, FileLoadTask task);

    void onException(BaseFile file, FileLoadTask task, Exception e);

    void onFinish(BaseFile file, FileLoadTask task);
}
