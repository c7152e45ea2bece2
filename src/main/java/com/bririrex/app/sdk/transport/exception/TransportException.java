package com.bririrex.app.sdk.transport.exception;

/**
 * A failed transfer or command; code tells which (e.g. 4097 size differs, 4098 no length,
 * 4099 HTTP status, 4112 upload refused, 4113 upload failed).
 */
public class TransportException extends Exception {
    private int code;

    public TransportException() {
        super();
    }

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, int code) {
        super(message);
        this.code = code;
    }

    public TransportException(int code) {
        super("transport error " + code);
        this.code = code;
    }

    public TransportException(int code, Throwable cause) {
        super("transport error " + code, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
