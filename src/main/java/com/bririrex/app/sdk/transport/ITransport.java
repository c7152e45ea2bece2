package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import java.io.File;

/**
 * 传输层接口
 */
public interface ITransport {

    /**
     * Keeps the address the transport talks to; an address without an IP is refused.
     */
    void init(ConnInfo connInfo) throws TransportUnInitiallizedException;

    /**
     * Sends one command and waits for the reply. Never returns null; a transfer failure is
     * thrown unchecked.
     */
    RspMsg sendSynCmd(SendMsg sendMsg);

    /**
     * Fetches a file of the device into outFile. Errors go to the listener, nothing is thrown.
     */
    void download(String remoteName, File outFile, DownloadProgressListener listener, boolean highSpeed);
}
