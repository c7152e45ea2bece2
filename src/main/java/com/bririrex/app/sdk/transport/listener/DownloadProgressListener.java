package com.bririrex.app.sdk.transport.listener;

import com.bririrex.app.sdk.transport.exception.TransportException;

/**
 * Progress of one download. isInterrupt is polled while data arrive; true stops the download
 * and onStopped follows.
 */
public interface DownloadProgressListener {
    void onStart(long fileSize);

    void onDownloadSize(long downloadedSize);

    void onDownError(TransportException e);

    void onStopped(String msg);

    void onFinish(String msg);

    boolean isInterrupt();
}
