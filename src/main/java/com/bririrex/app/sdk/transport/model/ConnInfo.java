/*
 * Address of a device: the IP text and port that HttpConnInfo builds its command URL from.
 */
package com.bririrex.app.sdk.transport.model;

/**
 * 连接信息
 */
public class ConnInfo {
    public String ipAddr;
    public int port;
}
