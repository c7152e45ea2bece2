/*
 * Builds the JSON request bodies of the device commands from each SendMsg, reads the camera's
 * replies into the Camera held in RspMsg.device, and turns device mails into MsgData notifications
 * sent through the CameraServer given at construction. The only state kept between calls is the
 * session map. handleSessionReq stores the session id a camera returns and devAuthParams reads it
 * back, so the session reply must be handled before the certificate body is built, or "sessionid"
 * is left out. Many reply and mail handlers only log what arrives. Where a handler both writes
 * camera fields and notifies, the write comes first so listeners read the new values.
 */
package com.rendara.sdk.cambase.bz.command;

import android.os.Build;

import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.Msgid;
import com.rendara.sdk.cambase.model.CamConfig;
import com.rendara.sdk.cambase.model.CamLogonInfo;
import com.rendara.sdk.cambase.model.CamSdCard;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.GeneralParam;
import com.rendara.sdk.cambase.model.ResFile;
import com.rendara.sdk.cambase.network.WifiHandler;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.transport.model.Terminal;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON of the device module: request bodies built from a command's paramObj, replies read
 * into the camera (RspMsg.device), and mails from the camera turned into SDK messages.
 * Request and reply fields:
 * <ul>
 * <li>API_RequestSessionID reply {"sessionid"}; API_RequestCertificate {"user","password","sessionid","devname"}</li>
 * <li>API_SyncDate {"date":"yyyyMMddHHmmss"}</li>
 * <li>API_GetBaseInfo reply {"mac","uuid","ordernum","testdate","equipdate","model","ssid","version",
 * "edogversion","edogmodel","edogstatus","thumb","smallstream"}</li>
 * <li>API_GeneralQuery {"keys":[...]}; API_GeneralSave {key: value, ...}</li>
 * <li>API_GetStorageInfo reply {"total","free"} in KB; API_GetLogonRecord reply {"records":[{"devname","time"}]}, newest first</li>
 * <li>API_SuperDownload {"switch":"on"|"off"}</li>
 * <li>mails: MSG_MMCWarning {"state"} (CamSdCard state), MSG_ButtonMatch {"result"} (1 paired),
 * MSG_ButtonBattery {"battery"}, MSG_ModuleState {"gps","gsensor","edog"}, MSG_PowerDown {}</li>
 * </ul>
 */
public class DeviceMsgHandlerHepler {
    private static final String TAG = "DeviceMsgHandlerHepler";
    /** the session each camera gave, to be shown back in the certificate request */
    private final Map<Terminal, String> sessions = new WeakHashMap<Terminal, String>();
    /**
     * Receives every notification this helper raises; it is passed in, while the other module
     * handlers fetch CameraServer.intance() themselves.
     */
    private final CameraServer cameraServer;

    public DeviceMsgHandlerHepler(CameraServer cameraServer) {
        this.cameraServer = cameraServer;
    }

    /**
     * Returns the parsed reply body, or a fresh empty JSONObject when the reply is not a
     * JsonRspMsg or has no body, so every opt* read in the handlers falls back to its default
     * instead of throwing. It is package-visible and static because LiveMsgHandler parses its
     * replies with it too.
     */
    static JSONObject json(RspMsg msg) {
        return msg instanceof JsonRspMsg && ((JsonRspMsg) msg).jsonRstData != null ? ((JsonRspMsg) msg).jsonRstData : new JSONObject();
    }

    /**
     * Passes the command's parameter through as text: a String becomes the body unchanged, any
     * other object its toString(), and a null param an empty body.
     */
    private static String paramText(SendMsg msg) {
        return msg.paramObj == null ? "" : String.valueOf(msg.paramObj);
    }

    // ------------------------------------------------------------ request bodies

    public String devAuthParams(SendMsg msg) {
        JSONObject param = new JSONObject();
        try {
            // msg.device must be the Camera being logged on to; user and password come from the
            // credentials stored on it.
            Camera camera = (Camera) msg.device;
            param.put("user", camera.userName);
            param.put("password", camera.userPwd);
            // WeakHashMap is not thread-safe, so reads and writes of sessions share this lock. If
            // no session was stored for this camera, get gives null and org.json's put with a null
            // value leaves "sessionid" out of the body.
            synchronized (sessions) {
                param.put("sessionid", sessions.get(camera));
            }
            // devname is the phone's model from android.os.Build, naming this phone to the camera.
            param.put("devname", Build.MODEL);
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        return param.toString();
    }

    public String handleCurrDateTimeParam() {
        JSONObject param = new JSONObject();
        try {
            // The phone's current clock time, formatted by ResFile.formatTime into the
            // yyyyMMddHHmmss text the date command carries.
            param.put("date", ResFile.formatTime(System.currentTimeMillis()));
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        return param.toString();
    }

    /**
     * All text and number settings of the GeneralParam in one object.
     */
    public String handleSaveCameraParam(SendMsg msg) {
        // paramObj must be a GeneralParam. The int map is written second, so a key in both maps
        // ends with its int value: strParam {"a":"x"} with intParam {"a":3} gives {"a":3}.
        GeneralParam generalParam = (GeneralParam) msg.paramObj;
        JSONObject param = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : generalParam.strParam.entrySet()) {
                param.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Integer> entry : generalParam.intParam.entrySet()) {
                param.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        return param.toString();
    }

    public String handleQueryCameraParam(SendMsg msg) {
        // paramObj must be a String[] of setting keys.
        return queryKeys((String[]) msg.paramObj);
    }

    /**
     * Wraps the keys as {"keys":[...]}: {"a","b"} becomes {"keys":["a","b"]}, an empty array gives
     * {"keys":[]}, and a null array throws NullPointerException in the loop.
     */
    private String queryKeys(String[] keys) {
        JSONObject param = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (String key : keys) {
                array.put(key);
            }
            param.put("keys", array);
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        return param.toString();
    }

    public String handleQueryRunTime(SendMsg msg) {
        // The runtime query is a general query of the single SYSTEM_RUN_TIME key;
        // handleQueryRunTimeRes reads its reply.
        return queryKeys(new String[]{CamConfig.PARAMS_KEY.SYSTEM_RUN_TIME.key});
    }

    /**
     * This and the other pass-through builders send whatever text paramObj gives, so the caller
     * must put the finished body there.
     */
    public String handleVoiceParam(SendMsg msg) {
        return paramText(msg);
    }

    public String handlePhoneImei(SendMsg msg) {
        return paramText(msg);
    }

    public String handleSendLogonInfo(SendMsg msg) {
        return paramText(msg);
    }

    public String handleLogonInfoDetail(SendMsg msg) {
        return paramText(msg);
    }

    public String handleSuperDownload(SendMsg msg) {
        JSONObject param = new JSONObject();
        try {
            // Only Boolean.TRUE turns the switch on; false, null or any non-Boolean param sends
            // "off".
            param.put("switch", Boolean.TRUE.equals(msg.paramObj) ? "on" : "off");
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        return param.toString();
    }

    public String handleS3AuthSet(SendMsg msg) {
        return paramText(msg);
    }

    /**
     * Reads the network from a VWifi instead of a SendMsg; a null SSID or password leaves that key
     * out of the body.
     */
    public String handleSetRouterAuth(WifiHandler.VWifi wifi) {
        JSONObject param = new JSONObject();
        try {
            param.put("ssid", wifi.SSID);
            param.put("password", wifi.wifiPwd);
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        return param.toString();
    }

    public String handleSetDevUuid(SendMsg msg) {
        return paramText(msg);
    }

    public String handleResponeCallRequest(SendMsg msg) {
        return paramText(msg);
    }

    public String handleSetDevSimState(SendMsg msg) {
        return paramText(msg);
    }

    public String handlePauseSimcardState(SendMsg msg) {
        return paramText(msg);
    }

    public String handleGetSimState(SendMsg msg) {
        return paramText(msg);
    }

    // ------------------------------------------------------------ replies

    public void handleGeneralDev(RspMsg msg) {
        // Replies with nothing to keep are only logged at verbose level, here and in the other
        // log-only handlers below.
        VLog.v(TAG, "handleGeneralDev " + msg);
    }

    public void handleSessionReq(RspMsg msg) {
        synchronized (sessions) {
            // Replaces any earlier session of this device; a reply without "sessionid" stores ""
            // from optString. The weak key lets the entry go once nothing else holds the device.
            sessions.put(msg.device, json(msg).optString("sessionid"));
        }
    }

    /**
     * Identity, versions and abilities of the camera. It is legal only while it names the Wi-Fi it
     * was joined by.
     */
    public void handleDevBaseInfo(RspMsg msg) {
        Camera camera = (Camera) msg.device;
        JSONObject info = json(msg);
        // Each field keeps its current value when the reply lacks the key, so a partial reply does
        // not clear known data.
        camera.camFactoryInfo.mac = info.optString("mac", camera.camFactoryInfo.mac);
        camera.camFactoryInfo.uuid = info.optString("uuid", camera.camFactoryInfo.uuid);
        camera.camFactoryInfo.orderNum = info.optString("ordernum", camera.camFactoryInfo.orderNum);
        camera.camFactoryInfo.testDate = info.optLong("testdate", camera.camFactoryInfo.testDate);
        camera.camFactoryInfo.equipDate = info.optLong("equipdate", camera.camFactoryInfo.equipDate);
        camera.model = info.optString("model", camera.model);
        camera.camVersionInfo.cameraVersion = info.optString("version", camera.camVersionInfo.cameraVersion);
        camera.camVersionInfo.eDogVersion = info.optString("edogversion", camera.camVersionInfo.eDogVersion);
        camera.camVersionInfo.eDogModel = info.optString("edogmodel", camera.camVersionInfo.eDogModel);
        camera.camVersionInfo.eDogStatus = info.optInt("edogstatus", camera.camVersionInfo.eDogStatus);
        // The two capability flags have no fallback: a missing key sets them false.
        camera.camCapability.isSupportThumb = info.optBoolean("thumb");
        camera.camCapability.isSuportSmallStream = info.optBoolean("smallstream");
        String ssid = info.optString("ssid");
        // Example: reply ssid "CAM_1" against camera.netInfo.wifiSSID "cam_1" is legal because
        // case is ignored; a missing ssid is legal too; "CAM_2" makes the camera illegal.
        camera.isLegal = ssid.isEmpty() || ssid.equalsIgnoreCase(camera.netInfo.wifiSSID);
    }

    public void handleDevModuleState(RspMsg msg) {
        // The module-state reply has the same fields as the MSG_ModuleState mail, so it goes
        // through the mail handler and also sends HW_STATE.
        mailModuleState((Camera) msg.device, json(msg));
    }

    public void handleRouterStatus(RspMsg msg) {
        VLog.v(TAG, "handleRouterStatus " + msg);
    }

    /**
     * Capacity and free space of the card (KB); the state follows from the capacity.
     */
    public void handlerRemoteStorageStatis(RspMsg msg) {
        Camera camera = (Camera) msg.device;
        JSONObject info = json(msg);
        // Sizes are in KB and a missing key reads as 0. The state is computed only after both
        // sizes are written, and lastUpdateTime marks when this reply arrived.
        camera.sdCard.sdCapacity = info.optLong("total");
        camera.sdCard.sdSpare = info.optLong("free");
        camera.sdCard.state = camera.sdCard.getStateByCapacity();
        camera.sdCard.lastUpdateTime = System.currentTimeMillis();
        cameraServer.notifyMsg(new MsgData(Msgid.SD_STATE, camera));
    }

    public void handleQueryStorageFileSize(RspMsg msg) {
        VLog.v(TAG, "handleQueryStorageFileSize " + msg);
    }

    public void handlerWifiCapacity(RspMsg msg) {
        VLog.v(TAG, "handlerWifiCapacity " + msg);
    }

    public void handlerWifiNetWorkInfo(RspMsg msg) {
        VLog.v(TAG, "handlerWifiNetWorkInfo " + msg);
    }

    public void handlerVodStatusInfo(RspMsg msg) {
        VLog.v(TAG, "handlerVodStatusInfo " + msg);
    }

    public void handlerDevTestDate(RspMsg msg) {
        VLog.v(TAG, "handlerDevTestDate " + msg);
    }

    public void handleQueryFlow(RspMsg msg) {
        VLog.v(TAG, "handleQueryFlow " + msg);
    }

    public void handleNetDataInfo(RspMsg msg) {
        VLog.v(TAG, "handleNetDataInfo " + msg);
    }

    public void handleQueryRunTimeRes(RspMsg msg) {
        Camera camera = (Camera) msg.device;
        try {
            // JsonUtils flattens the general-query reply into one key/value object. A missing key
            // or any exception leaves cameraRunTime unchanged; the exception is logged.
            JSONObject values = JsonUtils.unpackGeneralRes2Comm(json(msg));
            camera.config.cameraRunTime = values.optInt(CamConfig.PARAMS_KEY.SYSTEM_RUN_TIME.key, camera.config.cameraRunTime);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    public void handleQueryTrackInfo(RspMsg msg) {
        VLog.v(TAG, "handleQueryTrackInfo " + msg);
    }

    public void handleS3AuthInfo(RspMsg msg) {
        VLog.v(TAG, "handleS3AuthInfo " + msg);
    }

    public void handleQueryEventNum(RspMsg msg) {
        VLog.v(TAG, "handleQueryEventNum " + msg);
    }

    public void handleSimStateInfo(RspMsg msg) {
        VLog.v(TAG, "handleSimStateInfo " + msg);
    }

    public void handleSimPauseState(RspMsg msg) {
        VLog.v(TAG, "handleSimPauseState " + msg);
    }

    /**
     * The logon records the camera keeps, newest (this logon) first.
     */
    public List<CamLogonInfo> handleLogonInfoReq(RspMsg msg) {
        List<CamLogonInfo> infos = new ArrayList<CamLogonInfo>();
        JSONArray records = json(msg).optJSONArray("records");
        // A missing "records" key gives an empty list; entries that are not objects are skipped,
        // and the rest keep the camera's order, newest first. The list is returned to the caller
        // and not stored on the camera.
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record == null) {
                continue;
            }
            CamLogonInfo info = new CamLogonInfo();
            info.devName = record.optString("devname");
            info.logonTime = record.optString("time");
            infos.add(info);
        }
        return infos;
    }

    // ------------------------------------------------------------ mails

    public void mailShareState(Camera camera, JSONObject data) {
        VLog.v(TAG, "mailShareState " + data);
    }

    public void mailCallRequest(Camera camera, JSONObject data) {
        VLog.v(TAG, "mailCallRequest " + data);
    }

    /**
     * The card changed state. A state that follows a format started from here ends it: formatted
     * and mounted is success, anything else failure.
     */
    public void mailSDcardWarn(Camera camera, JSONObject data) {
        // A mail without "state" keeps the previous state.
        camera.sdCard.state = data.optInt("state", camera.sdCard.state);
        // The first state mail after a format starts ends it: state STATE_OK_FORMATED_MOUNT
        // reports success true, any other state false. The flag is cleared before notifying, so a
        // later mail does not report the format again. SD_STATE is sent in every case.
        if (camera.sdCard.isFormating) {
            camera.sdCard.isFormating = false;
            cameraServer.notifyMsg(new MsgData(Msgid.SD_FORMAT_RESULT, camera)
                    .put("success", camera.sdCard.state == CamSdCard.STATE_OK_FORMATED_MOUNT));
        }
        cameraServer.notifyMsg(new MsgData(Msgid.SD_STATE, camera));
    }

    public void mailRecordStore(JSONObject data) {
        VLog.v(TAG, "mailRecordStore " + data);
    }

    /**
     * The camera is being switched off.
     */
    public void mailCameraPowerOff(Camera camera, JSONObject data) {
        // Asks for a disconnect with a fixed cause code; the camera object itself is not changed
        // here.
        cameraServer.notifyMsg(new MsgData(Msgid.CAM_DISCONNECT_REQ, camera).put("cause", 327937));
    }

    public void mailCameraMatch(Camera camera, JSONObject data) {
        // Only result 1 counts as paired; a missing result reads 0 and marks the button unmatched.
        camera.camButtonInfo.matched = data.optInt("result") == 1;
        cameraServer.notifyMsg(new MsgData(Msgid.BTN_MATCH_RESULT, camera).put("success", camera.camButtonInfo.matched));
    }

    public void mailCameraBtnBattery(Camera camera, JSONObject data) {
        // A mail without "battery" keeps the last level but still notifies.
        camera.camButtonInfo.battery = data.optInt("battery", camera.camButtonInfo.battery);
        cameraServer.notifyMsg(new MsgData(Msgid.BTN_BATTERY, camera));
    }

    public void mailUpdateStatusChange(Camera camera, JSONObject data) {
        VLog.v(TAG, "mailUpdateStatusChange " + data);
    }

    public void mailSetRouterRsp(Camera camera, JSONObject data) {
        VLog.v(TAG, "mailSetRouterRsp " + data);
    }

    public void mailRecordStatusRsp(Camera camera, JSONObject data) {
        VLog.v(TAG, "mailRecordStatusRsp " + data);
    }

    public void mailTrackInfoRsp(Camera camera, JSONObject data) {
        VLog.v(TAG, "mailTrackInfoRsp " + data);
    }

    public void mailEDogStatusChanged(Camera camera, JSONObject data) {
        VLog.v(TAG, "mailEDogStatusChanged " + data);
    }

    public void mailDevOnlineChanged(Camera camera, JSONObject data) {
        VLog.v(TAG, "mailDevOnlineChanged " + data);
    }

    public void mailBindWifiResult(Camera camera, JSONObject data) {
        VLog.v(TAG, "mailBindWifiResult " + data);
    }

    public void mailBindWifiBegin(Camera camera, JSONObject data) {
        VLog.v(TAG, "mailBindWifiBegin " + data);
    }

    public void mailModuleState(Camera camera, JSONObject data) {
        // Each state keeps its old value when absent, and one HW_STATE notification follows all
        // three writes.
        camera.camHardwareState.gpsState = data.optInt("gps", camera.camHardwareState.gpsState);
        camera.camHardwareState.gsensorState = data.optInt("gsensor", camera.camHardwareState.gsensorState);
        camera.camHardwareState.edogState = data.optInt("edog", camera.camHardwareState.edogState);
        cameraServer.notifyMsg(new MsgData(Msgid.HW_STATE, camera));
    }
}
