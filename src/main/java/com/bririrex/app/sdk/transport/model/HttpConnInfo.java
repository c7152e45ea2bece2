package com.bririrex.app.sdk.transport.model;

/**
 * HTTP连接信息: the command URL is http://ipAddr:port + httpUrlPre + command.
 */
public class HttpConnInfo extends ConnInfo {
    public String httpUrlPre = "";
}
