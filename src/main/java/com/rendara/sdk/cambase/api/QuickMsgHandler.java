package com.rendara.sdk.cambase.api;

import com.rendara.sdk.cambase.api.mail.MailMsgHandler;
import com.rendara.sdk.cambase.api.mail.VYMailMsg;
import com.rendara.sdk.cambase.model.Camera;
import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.LinkedList;

import org.json.JSONObject;

public class QuickMsgHandler implements IDataHandler {
    private Camera camera;
    private static final String SEPARATOR;
    private LinkedList<JSONObject> pendingMsgs = new LinkedList<>();
    private MailMsgHandler mailHandler;
    /** The unfinished message at the end of the last read, put before the next read. */
    private String rest = "";
    static {
        byte[] bs = new byte[1];
        bs[0] = 0x0;
        SEPARATOR = new String(bs);
    }

    public QuickMsgHandler(Camera camera) {
        this.camera = camera;
        mailHandler = new MailMsgHandler();
    }

    @Override
    public void handleData(AsynRspMsg dataMsg) {

    }

    @Override
    public synchronized void handleData(byte[] data, int length) {
        String rspDataStr = "";
        String[] jsonDatas = null;
        try {
            rspDataStr = rest + new String(data, 0, length, "UTF-8");
            jsonDatas = rspDataStr.split(SEPARATOR);
        } catch (Exception e) {
            VLog.e("QuickMsgHandler", e);
            return;
        }
        // The list is reused across reads. Callers serialise on the synchronized method, so one
        // read's messages never mix with another's.
        pendingMsgs.clear();
        for (String part : jsonDatas) {
            rest = rspDataStr.endsWith(SEPARATOR) ? "" : part;
            try {
                JSONObject jsonMsg = new JSONObject(part);
                rest = "";
                String msgId = jsonMsg.getString("msgid");
                if (msgId.equals(VYMailMsg.MSG_EventOccured.msgId)) {
                    VLog.v("QuickMsgHandler", jsonMsg.toString());
                    // Event and G-sensor messages go to the front. Because each is inserted at
                    // index 0, they run in reverse arrival order: A(event), B(other), C(gsensor)
                    // becomes C, A, B.
                    pendingMsgs.add(0, jsonMsg);
                } else if (msgId.equals(VYMailMsg.MSG_GsensorData.msgId)) {
                    pendingMsgs.add(0, jsonMsg);
                } else {
                    pendingMsgs.add(jsonMsg);
                }
            } catch (Exception e) {
                // A fragment that fails to parse is dropped, unless it ends a read that stops short
                // of a separator: then it is the start of a message split across two reads, kept
                // for the next read.
                VLog.e("QuickMsgHandler", "buff less than msgData!!!!!  " + part, e);
            }
        }
        for (JSONObject jsonMsg : pendingMsgs) {
            try {
                mailHandler.handleMsgOut(jsonMsg, camera);
            } catch (Exception e) {
                // One failing message does not stop the rest from being delivered.
                continue;
            }
        }
    }

    @Override
    public void handleDataException(int err) {

    }
}
