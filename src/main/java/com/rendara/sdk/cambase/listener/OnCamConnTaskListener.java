package com.rendara.sdk.cambase.listener;

import com.rendara.sdk.cambase.exception.CamConnTaskException;
import com.rendara.sdk.cambase.model.CamConnTask;
import com.rendara.sdk.cambase.model.Camera;

/**
 * Progress of one CameraServer.startCameraConnTask. The calls come on the connect thread.
 */
public interface OnCamConnTaskListener {

    void onConnecting(CamConnTask task);

    void onCancel(CamConnTask task);

    void onException(CamConnTaskException e, CamConnTask task);

    void onSucceed(Camera camera, CamConnTask task);
}
