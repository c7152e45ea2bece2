package com.bririrex.app.sdk.transport.constant;

/**
 * The camera's ports and the HTTP methods of its commands.
 */
public class NetworkContast {
    public static final int HTTP_PORT = 80;
    /** TCP port where the camera pushes its messages */
    public static final int ctrlPort = 6200;
    /** TCP port of the camera's live audio/video stream */
    public static final int avDataPort = 6300;

    public static final int HTTP_METHOD_GET = 0;
    public static final int HTTP_METHOD_POST = 1;
}
