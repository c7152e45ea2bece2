/*
 * Parses a camera's HTTP reply into a JsonRspMsg, taking faultNo from the HTTP status or from the
 * reply's own faultNo field.
 */
package com.bririrex.app.sdk.transport.phraser;

import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * json的http响应数据分析. The camera answers {"faultNo":int,"data":{...}}; faultNo 0 is success
 * and data (absent: empty) becomes jsonRstData.
 */
public class JsonRawRspHandler implements IRawRspPhraser {
	public static final String TAG = "JsonRawRspHandler";

	@Override
	public RspMsg phrase(String dataStr, int statusCode) {
		JsonRspMsg rspMsg = new JsonRspMsg();
		rspMsg.dataStr = dataStr;
		// jsonRstData starts empty, so callers get a non-null object even after a bad status or a
		// parse failure.
		rspMsg.jsonRstData = new JSONObject();
		// Any status other than 200, e.g. 404, gives faultNo 4114 and the body is not parsed.
		if (statusCode != 200) {
			VLog.e(TAG, "http getResponseCode():" + statusCode);
			rspMsg.faultNo = 4114;
			return rspMsg;
		}
		// Text that isn't JSON, or a reply without an integer faultNo, throws here and gives 4116
		// with jsonRstData left empty; a missing or non-object data only keeps the empty object.
		try {
			JSONObject reply = new JSONObject(dataStr);
			rspMsg.faultNo = reply.getInt("faultNo");
			JSONObject data = reply.optJSONObject("data");
			if (data != null) {
				rspMsg.jsonRstData = data;
			}
		} catch (Exception e) {
			rspMsg.faultNo = 4116;
			VLog.e(TAG, e);
		}
		return rspMsg;
	}
}
