package com.solrotro.trafficviolationrecord.retrofit;

/**
 * A reply that carries only its status: {"result":{success,errorCode,errorMsg}}.
 */
public class BaseResult {
    private HttpResult.Info result;

    public HttpResult.Info getResult() {
        return result;
    }
}
