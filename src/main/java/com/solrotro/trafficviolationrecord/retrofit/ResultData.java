package com.solrotro.trafficviolationrecord.retrofit;

/**
 * A reply with its status under "result" and its content under "data".
 */
public class ResultData<T> {
    private HttpResult.Info result;
    private T data;

    public HttpResult.Info getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
