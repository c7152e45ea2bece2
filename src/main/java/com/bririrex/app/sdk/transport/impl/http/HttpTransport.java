/*
 * Sends device commands over HttpURLConnection and downloads files from the device. init must run
 * first with an HttpConnInfo holding an IP, because sendSynCmd and download build their URLs from
 * its address, port and URL prefix. sendSynCmd opens one connection per command and sends the
 * payload as a UTF-8 JSON body unless the message asks for GET. It reads the whole reply as text
 * whatever the status, then hands the text and status to the phraser for the device's API type.
 * download wraps the caller's listener to notice whether any final callback has already fired.
 */
package com.bririrex.app.sdk.transport.impl.http;

import android.net.Uri;
import android.text.TextUtils;

import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.model.HttpSendMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.transport.phraser.IRawRspPhraser;
import com.bririrex.app.sdk.transport.phraser.JsonRawRspHandler;
import com.bririrex.app.sdk.transport.phraser.third.nvt.NVTRawRspHandler;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP指令传输: POST (or GET) http://ip:port + httpUrlPre + command, the payload as body; the
 * reply is read by the JSON phraser (devApiType 0) or the NVT XML one (devApiType 1).
 */
public class HttpTransport implements ITransport {
    private static final String TAG = "HttpTransport";

    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000;

    public static final int DEFAULT_HTTP_READ_TIMEOUT = 15 * 1000;

    /**
     * Characters that Uri.encode leaves as they are, so the URL's scheme, host, path separators,
     * query and existing escapes keep their meaning while spaces and other characters are
     * percent-encoded.
     */
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    private HttpConnInfo connInfo;

    /**
     * Both phrasers are built once and shared by every command this transport sends.
     */
    private final IRawRspPhraser jsonPhraser = new JsonRawRspHandler();

    private final IRawRspPhraser nvtPhraser = new NVTRawRspHandler();

    @Override
    public void init(ConnInfo connInfo) throws TransportUnInitiallizedException {
        // Anything other than an HttpConnInfo is refused, since the URL prefix comes from that
        // type.
        if (!(connInfo instanceof HttpConnInfo) || TextUtils.isEmpty(connInfo.ipAddr)) {
            throw new TransportUnInitiallizedException("http transport needs an HttpConnInfo with an ip: " + connInfo);
        }
        this.connInfo = (HttpConnInfo) connInfo;
    }

    @Override
    public RspMsg sendSynCmd(SendMsg sendMsg) {
        int method = sendMsg instanceof HttpSendMsg ? ((HttpSendMsg) sendMsg).httpMethod : NetworkContast.HTTP_METHOD_POST;
        // The whole URL, command included, is encoded in one pass; for example, a space in the
        // command becomes %20 while "/", "?" and "=" stay.
        String url = Uri.encode("http://" + connInfo.ipAddr + ":" + connInfo.port + connInfo.httpUrlPre + sendMsg.sendCmdStr,
                ALLOWED_URI_CHARS);
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
            if (method == NetworkContast.HTTP_METHOD_GET) {
                conn.setRequestMethod("GET");
            } else {
                // A null payload is sent as an empty body; the fixed length lets the connection
                // stream the body without buffering it.
                byte[] body = (sendMsg.payloadStr == null ? "" : sendMsg.payloadStr).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            // Statuses of 400 and above are read from the error stream, so the phraser still gets
            // the device's reply text along with the code; a null error stream is read as empty
            // text.
            int statusCode = conn.getResponseCode();
            is = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            String dataStr = is == null ? "" : readText(is);
            VLog.v(TAG, url + " <- " + statusCode + " " + dataStr);
            // A message without a device goes to the JSON phraser.
            boolean isNvt = sendMsg.device != null && sendMsg.device.devApiType == 1;
            return (isNvt ? nvtPhraser : jsonPhraser).phrase(dataStr, statusCode);
        } catch (IOException e) {
            // I/O failures are rethrown unchecked with the URL as the message, since sendSynCmd
            // declares no checked exception.
            throw new UncheckedIOException(url, e);
        } finally {
            // Closing the stream and disconnecting run on every path, including an exception from
            // the phraser.
            IoUtils.closeSilently(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads until the end of the stream and decodes all the bytes together as UTF-8, so a
     * multibyte character split across 4096-byte reads stays whole.
     */
    private static String readText(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    /**
     * GET http://ip:port/remoteName through HttpDownloader. A failure the downloader threw
     * without telling the listener is told to it here as onDownError(4117).
     */
    @Override
    public void download(String remoteName, File outFile, final DownloadProgressListener listener, boolean highSpeed) {
        // A one-element array, so the anonymous listener can set the flag that the catch block
        // reads.
        final boolean[] told = {false};
        // With no listener there is nothing to tell, and the downloader receives null.
        DownloadProgressListener trackingListener = listener == null ? null : new DownloadProgressListener() {
            @Override
            public void onStart(long size) {
                listener.onStart(size);
            }

            @Override
            public void onDownloadSize(long size) {
                listener.onDownloadSize(size);
            }

            @Override
            public void onDownError(TransportException e) {
                told[0] = true;
                listener.onDownError(e);
            }

            @Override
            public void onStopped(String msg) {
                told[0] = true;
                listener.onStopped(msg);
            }

            @Override
            public void onFinish(String msg) {
                told[0] = true;
                listener.onFinish(msg);
            }

            @Override
            public boolean isInterrupt() {
                return listener.isInterrupt();
            }
        };
        // The remote name is appended as given, without the URL prefix and without encoding.
        String url = "http://" + connInfo.ipAddr + ":" + connInfo.port + "/" + remoteName;
        try {
            new HttpDownloader().downloadFile(url, outFile, trackingListener, highSpeed);
        } catch (IOException e) {
            VLog.e(TAG, url, e);
            // The error is reported only when the downloader threw before any error, stop or
            // finish callback, so this adds no second final event after one the downloader sent.
            if (trackingListener != null && !told[0]) {
                listener.onDownError(new TransportException(e.toString(), 4117));
            }
        }
    }
}
