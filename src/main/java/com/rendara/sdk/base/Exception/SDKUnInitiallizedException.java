package com.rendara.sdk.base.Exception;

/**
 * Thrown when a server is built before DDPSDK.init.
 */
public class SDKUnInitiallizedException extends RuntimeException {
    public SDKUnInitiallizedException(String message) {
        super(message);
    }
}
