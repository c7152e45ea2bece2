package com.rendara.sdk.cambase.listener;

import com.rendara.sdk.cambase.model.FileLoadTask;

/**
 * Progress of a file download from, or upload to, the camera.
 */
public interface OnFileLoadListener {

    void onStart(FileLoadTask task);

    void onLoad(FileLoadTask task);

    void onCancel(FileLoadTask task);

    void onException(FileLoadTask task, Exception e);

    void onFinish(FileLoadTask task);
}
