/*
 * Switches a camera between live view and recorded playback for the player module, and keeps the
 * playback position last requested. The server is a lazily created singleton, and OnAuthent gates
 * its access by module name. playbaclLiveSwitch builds a JSON switch command and sends it through
 * RemoteOptor together with a super-download flag. On success it records the new mode in the
 * camera's play state. currentPlayTime is shared state that each switch call writes.
 */
package com.rendara.sdk.player.service;

import com.rendara.sdk.base.BaseServer;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.api.AbsApi;
import com.rendara.sdk.cambase.api.RemoteOptor;
import com.rendara.sdk.cambase.model.Camera;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerServer extends BaseServer {
    private static PlayerServer instance;
    /**
     * Position of the current playback; Long.MAX_VALUE stands for live view or for a playback time
     * that could not be parsed.
     */
    private long currentPlayTime = Long.MAX_VALUE;

    private PlayerServer(String moduleName) {
        super(moduleName);
        init();
    }

    public long getCurrentPlayTime() {
        return currentPlayTime;
    }

    public void setCurrentPlayTime(long currentPlayTime) {
        this.currentPlayTime = currentPlayTime;
    }

    /**
     * Double-checked lazy creation; every caller shares the one instance, built with the module
     * name that OnAuthent looks for.
     */
    public static PlayerServer intance() {
        if (instance == null) {
            synchronized (CameraServer.class) {
                if (instance == null) {
                    instance = new PlayerServer("sdk_vcam_video_view");
                }
            }
        }
        return instance;
    }

    @Override
    public boolean OnAuthent() {
        VLog.v("PlayerServer", "OnAuthent accessAuthentication. = "+accessAuthentication+", model = sdk_vcam_video_view, index = "+accessAuthentication.getModuleValidList().indexOf("sdk_vcam_video_view"));
        // Access is granted only when the authorization is valid and its module list contains this
        // module's name.
        return accessAuthentication.isValid() && accessAuthentication.getModuleValidList().indexOf("sdk_vcam_video_view") !=-1;
    }

    @Override
    protected String getOnAuthentIllegelMsg() {
        return "Player module authorization illegal.";
    }

    public boolean isAllowLoginAuth(Camera camera){
        if(camera!=null){
            return true;
        }
        return false;
    }

    private void init() {
    }

    /**
     * type picks the mode and recTime is the playback start as a numeric string. Returns true only
     * when the switch reply has fault 0 and camera is non-null.
     */
    public boolean playbaclLiveSwitch(Camera camera, int type, String recTime){
        RspMsg rspMsg;
        JSONObject jsonObject = new JSONObject();
        // 1: live, 2: playback
        if(type == CameraServer.LIVE_SWITCH_TYPE){
            try {
                setCurrentPlayTime(Long.MAX_VALUE);
                jsonObject.put("switch","live");
                if(recTime == null){
                    jsonObject.put("playtime","");
                }else{
                    jsonObject.put("playtime",recTime);
                }
            } catch (JSONException e) {
                VLog.e("PlayerServer", e);
            }
        }else if(type == CameraServer.PLAYBACK_SWITCH_TYPE){
            try {
                try {
                    // A recTime such as "12345" becomes the play time. Null or non-numeric text
                    // falls back to Long.MAX_VALUE, yet still goes into the JSON as given.
                    setCurrentPlayTime(Long.parseLong(recTime));
                } catch (Exception e) {
                    setCurrentPlayTime(Long.MAX_VALUE);
                }
                jsonObject.put("switch","playback");
                jsonObject.put("playtime",recTime);
            } catch (JSONException e) {
                VLog.e("PlayerServer", e);
            }
        }
        if(type == CameraServer.PLAYBACK_SWITCH_TYPE){
            // On the playback path the super-download flag is set first, then the switch command
            // carries jsonObject; both must succeed.
            rspMsg = RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_SUPER_DOWNLOAD, Boolean.valueOf(true));
            if(rspMsg.faultNo == 0){
                rspMsg = RemoteOptor.synSendCtrlCmd(camera, AbsApi.PLAYBACK_LIVE_SWITCH, jsonObject);
            }
        }else{
            // Any type other than playback lands here, including unknown values that leave
            // jsonObject empty. Super-download is turned off and that reply is ignored, so only
            // the switch reply decides the result.
            RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_SUPER_DOWNLOAD, Boolean.valueOf(false));
            rspMsg = RemoteOptor.synSendCtrlCmd(camera, AbsApi.PLAYBACK_LIVE_SWITCH, jsonObject);
        }
        if(rspMsg.faultNo == 0){
            // The camera's play state changes only after the device accepted the switch.
            camera.camPlayState.state = type;
            return isAllowLoginAuth(camera);
        }
        VLog.e("PlayerServer", "swith to type:"+type+" failed.");
        return false;
    }
}
