package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.impl.http.HttpTransport;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;

/**
 * 传输层工厂
 */
public class TransportFactory {

    /**
     * 1: HTTP command transport, 3: TCP data transport; any other type gives null.
     */
    public static ITransport getTransportLayer(int type) {
        switch (type) {
            case 1:
                return new HttpTransport();
            case 3:
                return new TcpTransport();
            default:
                return null;
        }
    }
}
