/*
 * Checked exception that player setMediaPath methods declare, with an optional message.
 */
package com.bririrex.app.sdk.player;

/**
 * 播放器不支持的操作或媒体
 */
public class UnsupportPlayerException extends Exception {
    public UnsupportPlayerException() {
        super();
    }

    public UnsupportPlayerException(String msg) {
        super(msg);
    }
}
