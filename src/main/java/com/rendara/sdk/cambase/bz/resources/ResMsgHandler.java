/*
 * Serves the album module through IMsgHandler: it builds the delete body from a list of names,
 * parses the event list reply into EventFile objects for msg.cusObj, and turns add and delete
 * mails into notifications. One recursive helper builds an EventFile from any entry, including a
 * clip attached to a picture, so replies and mails share one parser. Notifications go through the
 * CameraServer singleton.
 */
package com.rendara.sdk.cambase.bz.resources;

import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.Msgid;
import com.rendara.sdk.cambase.api.AbsApi;
import com.rendara.sdk.cambase.api.IMsgHandler;
import com.rendara.sdk.cambase.api.mail.VYMailMsg;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.EventFile;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The album module: the camera's event pictures and clips. APP_EventListReq reply
 * {"file":[{"name","size"}]}, a picture with its clip as "attach":{"name","size"}; APP_DeleteEvent
 * {"file":[names]}. Mails MSG_EventOccured and MSG_DeleteEvent carry one such entry.
 */
public class ResMsgHandler implements IMsgHandler {
    private static final String TAG = "ResMsgHandler";

    @Override
    public String getRealCmd(AbsApi api) {
        // The AbsApi's own cmdName is sent unchanged.
        return api.cmdName;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg msg) {
        String temp = "";
        switch (api) {
            case RES_EVENT_DEL:
                JSONObject param = new JSONObject();
                try {
                    // paramObj must be a List<String> of file names: ["a.jpg","b.mp4"] gives
                    // {"file":["a.jpg","b.mp4"]}.
                    param.put("file", new JSONArray((List<String>) msg.paramObj));
                } catch (JSONException e) {
                    VLog.e(TAG, e);
                }
                temp = param.toString();
                break;
            default:
                break;
        }
        return temp;
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg msg) {
        // A failed command parses nothing and leaves cusObj as it was.
        if (msg.faultNo != 0) {
            VLog.w(TAG, "faultNo:" + msg.faultNo);
            return;
        }
        switch (api) {
            case RES_EVENT_QUERY:
                ArrayList<EventFile> files = new ArrayList<EventFile>();
                // A reply that is not a JsonRspMsg, or one without "file", yields an empty list;
                // entries that are not objects are skipped.
                JSONArray array = msg instanceof JsonRspMsg ? ((JsonRspMsg) msg).jsonRstData.optJSONArray("file") : null;
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        files.add(eventFile((Camera) msg.device, item));
                    }
                }
                msg.cusObj = files;
                break;
            default:
                break;
        }
    }

    /**
     * An attach is itself an entry with name, size and possibly its own attach, so the method
     * calls itself; size defaults to 0 and every file is tagged with the camera's MAC.
     */
    private static EventFile eventFile(Camera camera, JSONObject item) {
        EventFile file = new EventFile(camera.camFactoryInfo.mac, item.optString("name"));
        file.fileSize = item.optLong("size");
        // a picture comes with the clip of its event
        JSONObject attach = item.optJSONObject("attach");
        if (attach != null) {
            file.attach = eventFile(camera, attach);
        }
        return file;
    }

    @Override
    public void handleMailMsg(Camera camera, Object msgType, JSONObject msgData) {
        // Each mail carries one entry at its top level; other mail types are ignored without
        // logging.
        switch ((VYMailMsg) msgType) {
            case MSG_EventOccured:
                CameraServer.intance().notifyMsg(new MsgData(Msgid.EVENT_FILE_ADD, camera).put("file", eventFile(camera, msgData)));
                break;
            case MSG_DeleteEvent:
                CameraServer.intance().notifyMsg(new MsgData(Msgid.EVENT_FILE_DEL, camera).put("file", eventFile(camera, msgData)));
                break;
            default:
                break;
        }
    }
}
