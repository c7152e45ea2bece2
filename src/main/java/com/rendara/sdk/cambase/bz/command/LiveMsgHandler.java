/*
 * Serves the video module through IMsgHandler: command names pass through from the AbsApi, two
 * commands get request bodies, one reply is parsed and three mails update the camera or notify
 * listeners. One helper parses the playback file list for both the APP_PlaybackListReq reply and
 * the MSG_PlaybackListUpdate mail, so both yield PlayFile lists tagged with the camera's MAC.
 * Notifications go through the CameraServer singleton.
 */
package com.rendara.sdk.cambase.bz.command;

import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.Msgid;
import com.rendara.sdk.cambase.api.AbsApi;
import com.rendara.sdk.cambase.api.IMsgHandler;
import com.rendara.sdk.cambase.api.mail.VYMailMsg;
import com.rendara.sdk.cambase.model.CamPlayState;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.PlayFile;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video module: preview setup, live/playback switch and the list of loop-recording files.
 * APP_AvCapSet {"framerate","streamtype"}; APP_PlaybackLiveSwitch {"switch","playtime"};
 * APP_PlaybackListReq reply {"file":[{"name"}]}. Mails: MSG_PlaybackListUpdate {"file":[{"name"}]},
 * MSG_PlaybackFileSwitched {"new","old"} (names), MSG_PlaybackLiveSwitch {"switch"}.
 */
public class LiveMsgHandler implements IMsgHandler {
    private static final String TAG = "LiveMsgHandler";

    @Override
    public String getRealCmd(AbsApi api) {
        // The AbsApi's own cmdName is sent unchanged.
        return api.cmdName;
    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg msg) {
        String temp = "";
        // Commands without a case here send an empty body.
        switch (api) {
            case LIVE_VIDEO_CAP_SET:
                // paramObj must be the CamPlayState holding the wanted frame rate and stream type.
                CamPlayState state = (CamPlayState) msg.paramObj;
                JSONObject param = new JSONObject();
                try {
                    param.put("framerate", state.curFrameRate);
                    param.put("streamtype", state.curStreamType);
                } catch (JSONException e) {
                    VLog.e(TAG, e);
                }
                temp = param.toString();
                break;
            case PLAYBACK_LIVE_SWITCH:
                // The switch body is paramObj's text, so the caller builds the JSON.
                temp = String.valueOf(msg.paramObj);
                break;
            default:
                break;
        }
        return temp;
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg msg) {
        // A non-zero faultNo means the command failed; nothing is parsed and cusObj stays as it
        // was.
        if (msg.faultNo != 0) {
            VLog.w(TAG, "faultNo:" + msg.faultNo);
            return;
        }
        switch (api) {
            case PLAYBACK_FILE_LIST_QUERY:
                // The list goes to msg.cusObj for the caller, not onto the camera.
                msg.cusObj = playFiles((Camera) msg.device, DeviceMsgHandlerHepler.json(msg));
                break;
            default:
                break;
        }
    }

    /**
     * null data or a missing "file" key gives an empty list; entries that are not objects are
     * skipped and each file is tagged with the camera's MAC.
     */
    private static ArrayList<PlayFile> playFiles(Camera camera, JSONObject data) {
        ArrayList<PlayFile> files = new ArrayList<PlayFile>();
        JSONArray array = data != null ? data.optJSONArray("file") : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                files.add(new PlayFile(camera.camFactoryInfo.mac, item.optString("name")));
            }
        }
        return files;
    }

    @Override
    public void handleMailMsg(Camera camera, Object msgType, JSONObject msgData) {
        CameraServer cameraServer = CameraServer.intance();
        switch ((VYMailMsg) msgType) {
            case MSG_PlaybackListUpdate:
                cameraServer.notifyMsg(new MsgData(Msgid.PLAY_FILE_INIT, camera).put("files", playFiles(camera, msgData)));
                break;
            case MSG_PlaybackFileSwitched:
                // A switch mail may name a new file, an old one or both. An empty or missing name
                // sends nothing, and an add is always sent before a delete.
                String added = msgData.optString("new");
                String removed = msgData.optString("old");
                if (!added.isEmpty()) {
                    cameraServer.notifyMsg(new MsgData(Msgid.PLAY_FILE_ADD, camera).put("file", new PlayFile(camera.camFactoryInfo.mac, added)));
                }
                if (!removed.isEmpty()) {
                    cameraServer.notifyMsg(new MsgData(Msgid.PLAY_FILE_DEL, camera).put("file", new PlayFile(camera.camFactoryInfo.mac, removed)));
                }
                break;
            case MSG_PlaybackLiveSwitch:
                // Only "playback" selects playback; any other or missing value sets live. No
                // notification is sent for this change.
                camera.camPlayState.state = "playback".equals(msgData.optString("switch")) ? CameraServer.PLAYBACK_SWITCH_TYPE : CameraServer.LIVE_SWITCH_TYPE;
                break;
            default:
                VLog.v(TAG, "handleMailMsg " + msgType + " " + msgData);
                break;
        }
    }
}
