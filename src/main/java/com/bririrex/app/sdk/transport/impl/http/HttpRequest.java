package com.bririrex.app.sdk.transport.impl.http;

/**
 * The SDK's HTTP request: the served http-request library, with post() giving this type.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

    public HttpRequest(CharSequence url, String method) {
        super(url, method);
    }

    public static HttpRequest post(CharSequence url) {
        return new HttpRequest(url, METHOD_POST);
    }
}
