/*
 * Lists the mail message kinds a camera can send, each with its wire id and a model number.
 * MailMsgHandler uses the model, together with the device API type, to choose the handler that
 * processes the message.
 */
package com.rendara.sdk.cambase.api.mail;

import com.bririrex.app.sdk.utils.VLog;

public enum VYMailMsg {
	MSG_PlaybackFileSwitched("MSG_PlaybackFileSwitched",3),
	MSG_EventOccured("MSG_EventOccured",2),
	MSG_DeleteEvent("MSG_DeleteEvent",2),
	MSG_CameraCaptureDone("MSG_CameraCaptureDone",3),
	MSG_PlaybackListUpdate("MSG_PlaybackListUpdate",3),
	MSG_MMCWarning("MSG_MMCWarning",1),
	MSG_TopvdnStatus("MSG_TopvdnStatus",1),
	MSG_RecordSizeWarning("MSG_RecordSizeWarning",1),
	MSG_AssociateStart("MSG_AssociateStart",1),
	MSG_PlaybackLiveSwitch("MSG_PlaybackLiveSwitch",3),
	//摄像机电源键被按下通知
	MSG_PowerDown("MSG_PowerDown",1),
	MSG_ButtonMatch("MSG_ButtonMatch",1),
	//摄像机电池电量低
	MSG_ButtonBattery("MSG_ButtonBattery",1),
	MSG_CameraNeedUpdate("MSG_CameraNeedUpdate",1),
	MSG_PbResolutionChanged("MSG_PbResolutionChanged",3),
	MSG_SetRouterAuth("MSG_SetRouterAuth",1),
	MSG_UpdateFailed("MSG_UpdateFailed",1),
	MSG_RecordStatusChanged("MSG_RecordStatusChanged",1),
	MSG_TrackInfoChanged("MSG_TrackInfoChanged",1),
	MSG_EDogStatusChanged("MSG_EDogStatusChanged",1),
	MSG_BindWifiBegin("MSG_BindWifiBegin",1),
	MSG_BindWifiResult("MSG_BindWifiResult",1),
	MSG_OtherWifiStateChanged("MSG_OtherWifiStateChanged",1),
	
	MSG_ModuleState("MSG_ModuleState",1),
	//服务器通知设备可以打开远程视频
	MSG_CallTopVdnMedia("MSG_CallTopVdnMedia",1),
	
	MSG_GpsState("MSG_GpsState",5),
	MSG_GpsData("MSG_GpsData",5),
	MSG_GsensorData("MSG_GsensorData",5),
	MSG_SportPointData("MSG_SportPointData",5),
	MSG_GpsDataReady("MSG_GpsDataReady",5),
	MSG_AddGpxFile("MSG_AddGpxFile",5),
	MSG_AddGitFile("MSG_AddGitFile",5),
	MSG_AddGsxFile("MSG_AddGsxFile",5),
	MSG_AddGstFile("MSG_AddGstFile",5),
	
	MSG_UNKNOW("msg_unknow",-1);
	;
	
	public String msgId;
	/**
	 * Handler group selector; several kinds share the same value, and only MSG_UNKNOW has -1.
	 */
	public int model;
	
	VYMailMsg(String str,int model){
		this.msgId = str;
		this.model = model;
	}
	
	/**
	 * Matches by constant name through valueOf, not by the msgId field; the two are equal for
	 * every constant except MSG_UNKNOW. An unknown name (IllegalArgumentException) or null
	 * (NullPointerException) is logged and yields null, which callers must check.
	 */
	public static VYMailMsg getMsgById(String id) {
		try {
			return valueOf(id);
		} catch (Exception e) {
			VLog.e("MailMsg", "unknow msg:"+id);
			return null;
		}
	}
}
