package com.baidu.ocr.sdk.model;

/**
 * Stand-in for the Baidu OCR SDK's access token (the SDK is not served).
 */
public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
