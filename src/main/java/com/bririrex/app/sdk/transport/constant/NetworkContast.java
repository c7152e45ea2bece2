package com.bririrex.app.sdk.transport.constant;

/**
 * The camera's ports and the HTTP methods of its commands. The two TCP ports can be set, so
 * tests can aim at a camera elsewhere.
 */
public class NetworkContast {
    public static final int HTTP_PORT = 80;
    /** TCP port where the camera pushes its messages */
    public static int ctrlPort = 6200;
    /** TCP port of the camera's live audio/video stream */
    public static int avDataPort = 6300;

    public static final int HTTP_METHOD_GET = 0;
    public static final int HTTP_METHOD_POST = 1;
}
