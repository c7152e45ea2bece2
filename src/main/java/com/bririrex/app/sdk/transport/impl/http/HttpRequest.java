package com.bririrex.app.sdk.transport.impl.http;

/**
 * The SDK's name for the served kevinsawicki http-request: post(url) gives this type, the rest is
 * the library's.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

    public HttpRequest(CharSequence url, String method) throws HttpRequestException {
        super(url, method);
    }

    public static HttpRequest post(CharSequence url) throws HttpRequestException {
        return new HttpRequest(url, METHOD_POST);
    }
}
