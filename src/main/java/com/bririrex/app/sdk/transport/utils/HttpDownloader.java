/*
 * Downloads a URL into a file over HttpURLConnection and refuses responses without a positive
 * Content-Length. downloadFile opens the connection through createConnection, sizes its buffers
 * and passes both streams to copyStream. The code copyStream returns decides whether the listener
 * gets onStopped, onDownError plus an IOException, or onFinish with the file path. The listener is
 * polled during copying so a caller can interrupt.
 */
package com.bririrex.app.sdk.transport.utils;

import android.net.Uri;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
* @ClassName: HttpDownloader 
* @Description: 文件下载
*
 */
public class HttpDownloader {
    /** 带宽模式：高*/
    public static final int HIGHT_MODE = 1;
    /** 带宽模式：正常*/
    public static final int NORMAL_MODE = 2;
	
    /** 重定向时允许跟踪的最大次数 */
    protected static final int MAX_REDIRECT_COUNT = 5;

    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 30 * 1000;

    public static final int DEFAULT_HTTP_READ_TIMEOUT = 30 * 1000;

    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    protected static final int BUFFER_SIZE = 8192;

    protected final int connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;

    protected final int readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
    
    public static final long DEFAULT_HTTP_READ_SHLEEP_TIME = 10;

    public int bandwidthMode = NORMAL_MODE;

    protected HttpURLConnection createConnection(String url) throws IOException {
        // Percent-escapes everything except letters, digits and the listed punctuation, so
        // separators and existing %XX escapes survive while a space in "a b.jpg" becomes
        // "a%20b.jpg".
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // An empty Accept-Encoding asks for no compression, so the Content-Length can be compared
        // with the raw bytes copyStream counts.
        conn.setRequestProperty("Accept-Encoding", "");
        return conn;
    }

    /**
     * 
     * @Title: downloadFile 
     * @Description: 下载文件
     */
	public void downloadFile(final String url, File output, DownloadProgressListener progListener,
            boolean heightSpeed) throws IOException {
        // With the 8192-byte base, HIGHT_MODE gives 819200 bytes and heightSpeed doubles that to
        // 1638400. The same size is used for both buffered streams and the copy array.
        int bufferSize = BUFFER_SIZE;
        if (bandwidthMode == HIGHT_MODE) {
            bufferSize *= 100;
        }
        if (heightSpeed) {
            bufferSize *= 2;
        }

		FileUtils.createIfNoExists(output.getParent());
		HttpURLConnection conn = createConnection(url);
		// Reading the length connects to the server. An unknown length (-1) or an empty body
		// reports error 4098 to the listener and throws.
		int contentLength = conn.getContentLength();
		VLog.v("HttpDownloader", url + "::content Length--:" + contentLength);
		if (contentLength <= 0) {
			if (progListener != null) {
				progListener.onDownError(new TransportException("the content Length is null.", 4098));
			}
			throw new IOException("the content Length is null" + contentLength);
		}
		//优化读性能
		BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), bufferSize);
		OutputStream os = null;
		try {
			if (progListener != null) {
				progListener.onStart(contentLength);
			}
			//优化写性能
			os = new BufferedOutputStream(new FileOutputStream(output), bufferSize);
			int errorCode = copyStream(bis, os, contentLength, bufferSize, output, progListener);
			IoUtils.closeSilently(os);// 必须在这出关闭,因为后边用到了
			IoUtils.closeSilently(bis);
			// copyStream returns 4100 only when a listener exists, so progListener is non-null
			// here.
			if(errorCode == 4100) {
				// 用户中断下载
				progListener.onStopped(url);
			} else if (errorCode != 0) {
				if (progListener != null) {
					progListener.onDownError(new TransportException("the download size is not equal contentLength:"
							+ contentLength, errorCode));
				}
				throw new IOException("the download size is not equal contentLength:" + contentLength);
			} else {
				if (progListener != null) {
					progListener.onFinish(output.getCanonicalPath());
				}
			}
		} finally {
			IoUtils.closeSilently(os);
			IoUtils.closeSilently(bis);
		}
    }

	/**
	 * 
	 * @Title: copyStream 
	 * @Description: 写文件
	 * @param is
	 * @param os
	 * @param contentLength
	 * @param bufferSize
	 * @param output
	 * @param progListener
	 * @return 0 成功, 4100 用户中断, 4097 下载大小与contentLength不一致
	 * @throws IOException
	 */
	private int copyStream(InputStream is, OutputStream os, int contentLength, int bufferSize, File output,
			DownloadProgressListener progListener) throws IOException {
		int current = 0;
		// Starting at -1 makes the first chunk always report progress.
		int prog = -1;
		int count = 0;
		int allCount = 0;
		byte[] bytes = new byte[bufferSize];
		while (true) {
			count = is.read(bytes, 0, bufferSize);
			if (count == -1) {
				break;
			}
			try {
				// Each chunk waits 10 ms before it is written, which slows the download rate.
				Thread.sleep(DEFAULT_HTTP_READ_SHLEEP_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			allCount += count;
			os.write(bytes, 0, count);
			if (progListener == null) {
				continue;
			}
			// An interrupt is seen only after the current chunk is written. The partial file is
			// not deleted.
			if(progListener.isInterrupt()) {
				return 4100;
			}
			// Progress is an integer percent, and onDownloadSize fires only when it changes. For a
			// 200000-byte file, 8192 bytes read gives 8192*100/200000 = 4.
			current = contentLength <= 0 ? 0 : allCount * 100 / contentLength;
			if (current != prog) {
				progListener.onDownloadSize(allCount);
				prog = current;
			}
		}
		// A body that ends short of, or runs past, the announced length returns 4097, which
		// downloadFile reports as a size mismatch.
		if (allCount != contentLength) {
			VLog.v("HttpDownloader", "contentLength:" + contentLength + "allCount:" + allCount);
			return 4097;
		}
		return 0;
	}
}
