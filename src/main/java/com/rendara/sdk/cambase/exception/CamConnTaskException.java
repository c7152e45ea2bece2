package com.rendara.sdk.cambase.exception;

/**
 * Why a camera connection task failed. code: 196865 no Wi-Fi info, 131841 Wi-Fi name or camera
 * not allowed, 131329 device probe failed, 131330 session, 131332 certificate, 131331 base info,
 * 131333 video capability; 657xx from joining the Wi-Fi.
 */
public class CamConnTaskException extends Exception {
    private final int code;

    public CamConnTaskException(String message, Exception cause, int code) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CamConnTaskException{code=" + code + ", message=" + getMessage() + ", cause=" + getCause() + '}';
    }
}
