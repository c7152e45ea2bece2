package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.model.AsynRspMsg;

/**
 * 异步数据处理
 */
public interface IDataHandler {

    void handleData(AsynRspMsg dataMsg);

    /**
     * One read of the connection; data is reused for the next read.
     */
    void handleData(byte[] data, int length);

    /**
     * The connection ended without being stopped: 4097 it could not be opened or failed while
     * reading, 4098 the device closed it.
     */
    void handleDataException(int err);
}
