package com.bririrex.app.sdk.transport.exception;

/**
 * The transport was used before it was set up.
 */
public class TransportUnInitiallizedException extends TransportException {
    public TransportUnInitiallizedException(String message) {
        super(message);
    }
}
