/*
 * Uploads one file as a single multipart/form-data POST. It writes a boundary header, then the raw
 * file bytes in chunks, then a closing boundary, over a fixed-length stream. The five-argument
 * startUpload does all the work; the shorter overloads pass the file's own name as the upload
 * filename. It returns true only for a 200 or 201 response, and false for other statuses and for
 * exceptions inside the request. Bad parameters throw TransportException before any connection is
 * opened.
 */
package com.bririrex.app.sdk.transport.utils;

import android.text.TextUtils;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 文件上传
 */
public class HttpFileUploader {
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 30 * 1000;

    public static final int DEFAULT_HTTP_READ_TIMEOUT = 30 * 1000;
    
    /** 每次分片上传字节数*/
	public int singleUploadSize = 512 * 1024;

	/**
	 * 
	 * @Title: startUpload
	 * @Description: 上传文件
	 * @param destUrl
	 * @param fileUploadFieldName 用于传递文件的字段名称
	 * @param realFileName 上传时使用的文件名
	 * @param file
	 * @param progListener
	 *            不会自己去删除文件
	 * @throws TransportException
	 */
	public boolean startUpload(String destUrl, String fileUploadFieldName, String realFileName, File file,
			UploadProgressListener progListener) throws TransportException {
		// A null field name becomes "*" in the Content-Disposition header.
		if(fileUploadFieldName == null) {
			fileUploadFieldName = "*";
		}
		if (TextUtils.isEmpty(destUrl) || file == null || !file.exists() || TextUtils.isEmpty(realFileName)) {
			throw new TransportException("param invalid.");
		}
		HttpURLConnection conn = null;
		OutputStream os = null;
		BufferedReader bufferedReader = null;
		FileInputStream fileInput = null;
		long fileUploadedSize = 0L;
		try {
			//---开始构建数据---//
			String boundary = UUID.randomUUID().toString();
			URL url = new URL(destUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);

			// The part header ends with a blank line, and the file bytes follow it directly.
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("--").append(boundary).append("\r\n");
			strBuf.append("Content-Disposition: form-data; name=\"" + fileUploadFieldName + "\"; filename=\"" + realFileName
					+ "\"\r\n");
			strBuf.append("Content-Type: application/octet-stream" + "\r\n");
			strBuf.append("\r\n");

			StringBuffer endStrBuf = new StringBuffer();
			endStrBuf.append("\r\n");
			endStrBuf.append("--" + boundary + "--\r\n");

			// The declared length must equal exactly what is written: header bytes, file length
			// and trailer bytes, each encoded with the same default charset as the writes below.
			// This lets the body stream out without being buffered whole.
			conn.setFixedLengthStreamingMode(strBuf.toString().getBytes().length + (int) file.length() + endStrBuf.toString().getBytes().length);
			conn.connect();
			os = conn.getOutputStream();
			os.write(strBuf.toString().getBytes());
			fileInput = new FileInputStream(file);

			if (progListener != null) {
				progListener.onStart(file.length());
			}
			// Each read of up to 512 KiB is written and flushed before progress is reported.
			// onUploadSize gets running totals, so a 1200000-byte file reports 524288, 1048576,
			// then 1200000.
			byte[] buffer = new byte[singleUploadSize];
			int read = 0;
			while ((read = fileInput.read(buffer)) != -1) {
				os.write(buffer, 0, read);// 此处是真正的上传动作
				os.flush();
				fileUploadedSize += read;
				if (progListener != null) {
					progListener.onUploadSize(fileUploadedSize);
				}
			}
			os.write(endStrBuf.toString().getBytes());
			os.flush();
			//---结束构建数据---//
			IoUtils.closeSilently(os);
			IoUtils.closeSilently(fileInput);
			//---得到响应---//
			int statusCode = conn.getResponseCode();
			// The response body is read and logged only when a listener is present. Without one,
			// the status code alone decides the result.
			if (progListener != null) {
				bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					VLog.v("FileUploader", "upload--" + line);
				}
				IoUtils.closeSilently(bufferedReader);
				//---判断结果---//
				VLog.v("FileUploader", "upload response code:" + statusCode);
				if (200 != statusCode && 201 != statusCode) {  
			        progListener.onUpError(new TransportException("conn.getResponseCode()" + conn.getResponseCode(), 4112));  
			        return false;
			    }
			    progListener.onFinish(file.getCanonicalPath());
			} else if (200 != statusCode && 201 != statusCode) {
				return false;
			}
		} catch (Exception e) {
			// Any failure inside the request arrives here as error 4113 and false. This includes
			// getInputStream throwing for an error status when a listener is present.
			if (progListener != null) {
				progListener.onUpError(new TransportException(4113, e));
			}
			VLog.e("FileUploader", "file upload exception: " + e);
			return false;
		} finally {
			// 关闭所有连接
			IoUtils.closeSilently(os);
			IoUtils.closeSilently(fileInput);
			IoUtils.closeSilently(bufferedReader);
		}
		return true;
	}
	
	/**
	 * 
	 * @Title: startUpload
	 * @Description: 上传文件
	 * @throws TransportException
	 */
	public boolean startUpload(String destUrl, File file, UploadProgressListener progListener)
            throws TransportException {
		// Sends the file's own name as the filename with a null field name, which becomes "*".
		return startUpload(destUrl, null, file.getName(), file, progListener);
	}
	
	public boolean startUpload(String destUrl, String fileUploadFieldName, File file, UploadProgressListener progListener)
            throws TransportException {
		// Keeps the caller's field name and sends the file's own name as the filename.
		return startUpload(destUrl, fileUploadFieldName, file.getName(), file, progListener);
	}
}
