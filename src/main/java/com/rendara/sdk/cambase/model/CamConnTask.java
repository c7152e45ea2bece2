package com.rendara.sdk.cambase.model;

/**
 * One connection attempt to a camera, as started by CameraServer.startCameraConnTask.
 * status: 4097 opening Wi-Fi, 4098 joining the camera's Wi-Fi, 8193 Wi-Fi ok, 12290 cancelled, 12291 failed.
 */
public class CamConnTask {
    public Camera camera;
    private volatile int status;
    private volatile boolean cancel;

    public CamConnTask(Camera camera) {
        this.camera = camera;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void cancel() {
        cancel = true;
    }

    public boolean isCancel() {
        return cancel;
    }

    @Override
    public String toString() {
        return "CamConnTask{camera=" + (camera != null ? camera.getName() : null) + ", status=" + status + ", cancel=" + cancel + '}';
    }
}
