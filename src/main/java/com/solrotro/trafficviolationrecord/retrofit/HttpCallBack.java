package com.solrotro.trafficviolationrecord.retrofit;

/**
 * Result of one HttpHandler request: onSucceed with the reply (or its data), onError with the
 * server's error code and message, or -1 when there was no usable reply.
 */
public interface HttpCallBack<T> {
    void onError(int code, String msg);

    void onSucceed(T data) throws Exception;
}
