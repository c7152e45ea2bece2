package com.rendara.sdk.cambase.model;

/**
 * Marks a holder of a result code of the camera SDK (see NetworkConnectListener).
 */
public interface UCode {
}
