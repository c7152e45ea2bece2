/*
 * Serves the GPS module through IMsgHandler: it builds the track split-time body, reads the GPS
 * state and three kinds of track file lists from replies, and turns GPS, G-sensor, sport point and
 * new-file mails into notifications. The GPS state reply and the MSG_GpsState mail write the same
 * field and send the same GPS_STATE message. Track file names go through TrackFile.build for both
 * list replies and add-file mails, so a name it rejects is dropped in both paths. Notifications go
 * through the CameraServer singleton.
 */
package com.rendara.sdk.cambase.bz.resources;

import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.Msgid;
import com.rendara.sdk.cambase.api.AbsApi;
import com.rendara.sdk.cambase.api.IMsgHandler;
import com.rendara.sdk.cambase.api.mail.VYMailMsg;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.TrackFile;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GPS module: GPS state, track files and live position and G-sensor data.
 * API_GetGpsState reply {"state"}; API_TrackDivideTime {"time"} (seconds); track list replies
 * {"file":[{"name"}]}. Mails: MSG_GpsState {"state"}, MSG_GpsData {"gprmc","gpgga"},
 * MSG_GsensorData {"data"}, MSG_SportPointData {"data","gps":[...]}, MSG_Add*File {"name"}.
 */
public class TrackMsgHandler implements IMsgHandler {
    private static final String TAG = "TrackMsgHandler";

    @Override
    public String getRealCmd(AbsApi api) {
        // The AbsApi's own cmdName is sent unchanged.
        return api.cmdName;
    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg msg) {
        String temp = "";
        switch (api) {
            case GPS_SET_TrackDivideTime:
                JSONObject param = new JSONObject();
                try {
                    // paramObj is put as it is, so an Integer gives a JSON number of seconds; null
                    // leaves "time" out.
                    param.put("time", msg.paramObj);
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
        // A failed command changes nothing and leaves cusObj as it was.
        if (msg.faultNo != 0) {
            VLog.w(TAG, "faultNo:" + msg.faultNo);
            return;
        }
        Camera camera = (Camera) msg.device;
        // A reply that is not a JsonRspMsg is read as an empty object, so the state keeps its
        // value and the file lists come back empty.
        JSONObject data = msg instanceof JsonRspMsg ? ((JsonRspMsg) msg).jsonRstData : new JSONObject();
        switch (api) {
            case GPS_STATE_QUERY:
                camera.camGspState.state = data.optInt("state", camera.camGspState.state);
                CameraServer.intance().notifyMsg(new MsgData(Msgid.GPS_STATE, camera));
                break;
            // The three list queries share one reply shape and one parser; the list goes to
            // msg.cusObj.
            case TRACK_FILES_QUERY:
            case GPS_FILE_TAR_QUERY:
            case GSENSOR_FILE_TAR_QUERY:
                ArrayList<TrackFile> files = new ArrayList<TrackFile>();
                JSONArray array = data.optJSONArray("file");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // An entry that is not an object, or a name that TrackFile.build returns null
                    // for, is dropped.
                    TrackFile file = item != null ? TrackFile.build(camera.camFactoryInfo.mac, item.optString("name")) : null;
                    if (file != null) {
                        files.add(file);
                    }
                }
                msg.cusObj = files;
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMailMsg(Camera camera, Object msgType, JSONObject msgData) {
        CameraServer cameraServer = CameraServer.intance();
        switch ((VYMailMsg) msgType) {
            case MSG_GpsState:
                camera.camGspState.state = msgData.optInt("state", camera.camGspState.state);
                cameraServer.notifyMsg(new MsgData(Msgid.GPS_STATE, camera));
                break;
            case MSG_GpsData:
                // The GPRMC and GPGGA sentences are passed on as text without parsing; a missing
                // key gives "".
                cameraServer.notifyMsg(new MsgData(Msgid.GPS_DATA, camera).put("gpsdata", msgData.optString("gprmc"))
                        .put("ggadata", msgData.optString("gpgga")));
                break;
            case MSG_GsensorData:
                cameraServer.notifyMsg(new MsgData(Msgid.GSENSOR_DATA, camera).put("gsensordata", msgData.optString("data")));
                break;
            case MSG_SportPointData:
                JSONArray gps = msgData.optJSONArray("gps");
                // The array is sized to the "gps" list or to 0 when it is missing, so the loop
                // never reads a null gps.
                String[] gpsArr = new String[gps != null ? gps.length() : 0];
                for (int i = 0; i < gpsArr.length; i++) {
                    gpsArr[i] = gps.optString(i);
                }
                cameraServer.notifyMsg(new MsgData(Msgid.SPORT_POINT, camera).put("sportdata", msgData.optString("data")).put("gpsarr", gpsArr));
                break;
            case MSG_AddGpxFile:
            case MSG_AddGitFile:
            case MSG_AddGsxFile:
            case MSG_AddGstFile:
                // All four add-file mails carry just a name; a name TrackFile.build returns null
                // for sends no notification.
                TrackFile file = TrackFile.build(camera.camFactoryInfo.mac, msgData.optString("name"));
                if (file != null) {
                    cameraServer.notifyMsg(new MsgData(Msgid.TRACK_FILE_ADD, camera).put("file", file));
                }
                break;
            default:
                VLog.v(TAG, "handleMailMsg " + msgType + " " + msgData);
                break;
        }
    }
}
