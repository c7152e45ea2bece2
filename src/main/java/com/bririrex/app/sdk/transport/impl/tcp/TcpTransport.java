package com.bririrex.app.sdk.transport.impl.tcp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP数据传输: the phone connects to the device and hands every read to the data handler on a
 * reader thread (on the main looper when UIO is enabled). Nothing is written to the device.
 */
public class TcpTransport implements ITransport {
    private static final String TAG = "TcpTransport";

    public static final int DEFAULT_CONNECT_TIMEOUT = 5 * 1000;

    public static final int BUFFER_SIZE = 64 * 1024;

    private static final long STOP_WAIT_TIME = 2 * 1000;

    private volatile IDataHandler dataHandler;

    private volatile boolean isUio = false;

    private ConnInfo conInfo;

    private volatile ReadThread readThread;

    public void setDataHandler(IDataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    /**
     * true: the data handler is called on the main looper with a copy of each read.
     */
    public void enblaeUio(boolean enable) {
        this.isUio = enable;
    }

    @Override
    public void init(ConnInfo connInfo) throws TransportUnInitiallizedException {
        if (connInfo == null || TextUtils.isEmpty(connInfo.ipAddr)) {
            throw new TransportUnInitiallizedException("tcp transport needs an ip: " + connInfo);
        }
        this.conInfo = connInfo;
    }

    public ConnInfo getConInfo() {
        return conInfo;
    }

    /**
     * Opens the connection on a new reader thread; does nothing while one runs.
     */
    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        if (conInfo == null) {
            throw new IllegalStateException("tcp transport not initialised");
        }
        readThread = new ReadThread(conInfo, dataHandler);
        readThread.start();
    }

    /**
     * Closes the connection. waitEnd: also wait (at most 2 s) until the reader thread has ended;
     * never when called from the reader thread itself.
     */
    public void stop(boolean waitEnd) {
        ReadThread thread = readThread;
        if (thread == null) {
            return;
        }
        thread.halt();
        if (waitEnd && thread != Thread.currentThread()) {
            try {
                thread.join(STOP_WAIT_TIME);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRunning() {
        ReadThread thread = readThread;
        return thread != null && !thread.ended;
    }

    /**
     * Commands go over HTTP; this transport only receives.
     */
    @Override
    public RspMsg sendSynCmd(SendMsg sendMsg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void download(String remoteName, File outFile, DownloadProgressListener listener, boolean highSpeed) {
        throw new UnsupportedOperationException();
    }

    private void deliver(final IDataHandler handler, byte[] data, int length) {
        if (!isUio) {
            handler.handleData(data, length);
            return;
        }
        final byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.handleData(copy, copy.length);
            }
        });
    }

    private class ReadThread extends Thread {
        private final ConnInfo info;
        private final IDataHandler handler;
        private final Socket socket = new Socket();
        private volatile boolean stopped = false;
        /** set before the handler hears of the end, so it may start the transport again */
        private volatile boolean ended = false;

        ReadThread(ConnInfo info, IDataHandler handler) {
            super(TAG + "_" + info.ipAddr + ":" + info.port);
            this.info = info;
            this.handler = handler;
        }

        @Override
        public void run() {
            int err = 0;
            try {
                socket.connect(new InetSocketAddress(info.ipAddr, info.port), DEFAULT_CONNECT_TIMEOUT);
                InputStream is = socket.getInputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int length;
                while (!stopped && (length = is.read(buffer)) != -1) {
                    if (handler != null) {
                        deliver(handler, buffer, length);
                    }
                }
                if (!stopped) {
                    err = 4098;
                }
            } catch (IOException e) {
                if (!stopped) {
                    VLog.e(TAG, info.ipAddr + ":" + info.port, e);
                    err = 4097;
                }
            } finally {
                IoUtils.closeSilently(socket);
                ended = true;
                if (err != 0 && handler != null) {
                    handler.handleDataException(err);
                }
            }
        }

        void halt() {
            stopped = true;
            ended = true;
            IoUtils.closeSilently(socket);
        }
    }
}
