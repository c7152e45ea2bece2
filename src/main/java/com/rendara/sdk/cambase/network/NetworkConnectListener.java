/*
 * Abstract callback contract for a Wi-Fi connection attempt: onPreConn and onConnecting return
 * true to cancel, while onException and onConnectResult receive failures and the outcome. It also
 * carries an int code and an Exception that the party driving the connection sets and later reads
 * back through the getters.
 */
package com.rendara.sdk.cambase.network;

import com.rendara.sdk.cambase.model.UCode;

public abstract class NetworkConnectListener implements UCode {
    /**
     * Holds 0 until setUCode is called.
     */
    private int uCode;
    private Exception uException;

    public void setUCode(int uCode) {
        this.uCode = uCode;
    }

    public void setUException(Exception uException) {
        this.uException = uException;
    }

    public int getUCode() {
        return uCode;
    }

    public Exception getUException() {
        return uException;
    }

    /**
     * 在连接Camera相应的Wifi之前的操作
     *
     * @return 是否取消连接操作
     */
    public abstract boolean onPreConn(boolean isWaitOk, boolean isSwitchOk);

    /**
     * 异常处理
     *
     * @param exception 异常代码
     */
    public abstract void onException(int exception);

    /**
     * 正在连接操作
     *
     * @return 是否取消连接操作
     */
    public abstract boolean onConnecting();

    /**
     * 连接完成后的回调函数
     *
     * @param result 连接结果
     */
    public abstract void onConnectResult(boolean result, boolean isFristConn);
}
