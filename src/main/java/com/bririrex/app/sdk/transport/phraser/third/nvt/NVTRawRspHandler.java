/*
 * Turns an HTTP response body and status code into an XmlRspMsg. The status code sets the starting
 * fault number, and the body is parsed into a DOM that is kept on the message. For a command
 * reply, the raw text is swapped for the first Status value. The DocumentBuilder is built once per
 * instance in an initializer and is shared by every phrase call on that instance.
 */
package com.bririrex.app.sdk.transport.phraser.third.nvt;

import android.text.TextUtils;

import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;
import com.bririrex.app.sdk.transport.phraser.IRawRspPhraser;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;

/**
 * nvt的http响应数据分析
 */
public class NVTRawRspHandler implements IRawRspPhraser {
	public static final String TAG = "NVTRawRspHandler";
	
	/**
	 * Stays null if the factory cannot be configured; phrase then lands in its catch branch and
	 * sets fault 4116 for any non-empty body.
	 */
	private DocumentBuilder documentBuilder;
	{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}
	}

	public NVTRawRspHandler() { }

	@Override
	public RspMsg phrase(String dataStr, int statusCode) {
		XmlRspMsg rspMsg = new XmlRspMsg();

		if (statusCode != 200) {
			VLog.e(TAG, "http getResponseCode():" + statusCode);
			rspMsg.faultNo = 4114;
		} else {//成功不一定真正成功,还要看状态字段与异常字段
			rspMsg.faultNo = 0;
		}

		rspMsg.dataStr = dataStr;
		// An empty or null body is never parsed, so the message keeps only the fault number taken
		// from the status code.
		if (!TextUtils.isEmpty(rspMsg.dataStr)) {
			InputStream is = null;
			try {
				is = new ByteArrayInputStream(rspMsg.dataStr.getBytes("utf8"));
				rspMsg.rstDom = documentBuilder.parse(is);
				NodeList nodeList = rspMsg.rstDom.getElementsByTagName("Cmd");
				// A body that parses keeps the HTTP error of a non-200 answer.
				if(nodeList.getLength() > 0 && nodeList.item(0).getTextContent().equals("3012")) {
					if (statusCode == 200) {
						rspMsg.faultNo = 0;
					}
					//dataStr存返回的Status内容
					nodeList = rspMsg.rstDom.getElementsByTagName("Status");
					if(nodeList.getLength() > 0) {
						rspMsg.dataStr = nodeList.item(0).getTextContent();
					}
				} else if (statusCode == 200) {
					rspMsg.faultNo = 0;
				}
			} catch (Exception e) {
				rspMsg.faultNo = 4116;
				VLog.e(TAG, e);
			} finally {
				IoUtils.closeSilently(is);
			}
		}
		
		return rspMsg;
	}
}
