/*
 * A reply read as XML; rstDom holds the parsed DOM document of that reply.
 */
package com.bririrex.app.sdk.transport.model;

import org.w3c.dom.Document;

/**
 * XML响应消息
 */
public class XmlRspMsg extends RspMsg {
    public Document rstDom;
}
