/*
 * Callbacks for one upload: the file size at start, the bytes sent so far, an error, or the end.
 */
package com.bririrex.app.sdk.transport.listener;

/**
 * Progress of one upload.
 */
public interface UploadProgressListener {
    void onStart(long fileSize);

    void onUploadSize(long uploadedSize);

    void onUpError(Exception e);

    void onFinish(String msg);
}
