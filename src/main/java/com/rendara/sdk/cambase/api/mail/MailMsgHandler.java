/*
 * Receives a synchronous response holding a batch of mail messages, moves MSG_EventOccured entries
 * to the front, and hands each one to the handler chosen by its model and the terminal's API type.
 * handleSynMsg fills the shared msgQueue and then drains it through handleMsgOut, so the queue
 * holds only the current batch.
 */
package com.rendara.sdk.cambase.api.mail;

import com.rendara.sdk.cambase.api.AbsApi;
import com.rendara.sdk.cambase.api.ApiHandlerMgr;
import com.rendara.sdk.cambase.api.IMsgHandler;
import com.rendara.sdk.cambase.model.Camera;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.transport.model.Terminal;
import com.bririrex.app.sdk.utils.VLog;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailMsgHandler implements IMsgHandler{
	private LinkedList<JSONObject> msgQueue = new LinkedList<JSONObject>();
	
	@Override
	public void handleSynMsg(AbsApi api, RspMsg msg) {
		if(msg.faultNo != 0) {
    		VLog.w("MailMsgHandler", "faultNo:"+msg.faultNo);
    		return; 
    	}
		if(!(msg instanceof JsonRspMsg)) {
			return;
		}
		JSONObject jsonRet = ((JsonRspMsg)msg).jsonRstData;
		try {
			msgQueue.clear();
			JSONArray jsonArray = jsonRet.getJSONArray("msg");
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject mail = jsonArray.getJSONObject(i);
				// event messages are handled first
				if(mail.getString("msgid").equals(VYMailMsg.MSG_EventOccured.msgId)) {
					// Inserting at index 0 also reverses the order among events: for events at
					// array positions 1 and 4, the one from position 4 is handled first.
					msgQueue.add(0, mail);
				}else{
					msgQueue.add(mail);
				}
			}
			// One failing message, such as a missing key or unparsable data, ends this loop, so
			// the rest of the batch is skipped and the error is only logged.
			for(JSONObject msgobj : msgQueue) {
				handleMsgOut(msgobj, msg.device);	
			}
		} catch(Throwable e) {
			VLog.e("MailMsgHandler", e);
		}
		return;
	}
	
	public void handleMsgOut(JSONObject jsonObject, Terminal cam) throws JSONException {
    	String msgId = jsonObject.getString("msgid");
        String dataText = jsonObject.getString("data");
        // The data field arrives as JSON text rather than a nested object, so it is parsed on its
        // own.
        JSONObject msgData = new JSONObject(dataText);
        VYMailMsg mailMsg = VYMailMsg.getMsgById(msgId);
        if(mailMsg == null) {
        	return;
        }
        // The cast to Camera throws ClassCastException if the terminal is of another type.
        IMsgHandler handler = ApiHandlerMgr.getMsgHandler(mailMsg.model, cam.devApiType);
        handler.handleMailMsg((Camera) cam, mailMsg, msgData);
		
    }

	@Override
	public void handleMailMsg(Camera camera, Object msgType, JSONObject msgData) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getRealCmd(AbsApi api) {
		return api.cmdName;
	}

	@Override
	public String getSendCmdDetail(AbsApi api, SendMsg msg) {
		return "";
	}

}
