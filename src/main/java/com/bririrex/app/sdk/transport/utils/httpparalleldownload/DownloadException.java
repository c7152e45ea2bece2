package com.bririrex.app.sdk.transport.utils.httpparalleldownload;

/**
 * A parallel download could not start; code 4099 HTTP status not 200, 4098 no length, -1 other.
 */
public class DownloadException extends Exception {
    public DownloadException(int code) {
        super("download error " + code);
    }

    public DownloadException(int code, Exception cause) {
        super("download error " + code, cause);
    }

    public DownloadException(String message, Exception cause) {
        super(message, cause);
    }
}
