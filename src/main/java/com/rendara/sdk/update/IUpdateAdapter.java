package com.rendara.sdk.update;

import com.rendara.sdk.cambase.listener.OnFileLoadListener;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.update.model.UpdateInfo;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;

/**
 * Firmware update of a camera or its eDog module: check, download, upload.
 */
public interface IUpdateAdapter {

    boolean checkIsNeedUpdateCamera(Camera current, UpdateInfo info);

    void downloadNewVersion(UpdateInfo info, DownloadProgressListener listener);

    void uploadNewVersion(Camera camera, UpdateInfo info, OnFileLoadListener listener);
}
