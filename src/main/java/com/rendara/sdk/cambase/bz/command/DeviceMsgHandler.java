/*
 * Serves the device commands in three roles: it builds the parameter text for outgoing commands,
 * consumes synchronous responses, and reacts to mail messages such as those
 * MailMsgHandler.handleMsgOut dispatches. Each role switches on the enum value and delegates to a
 * DeviceMsgHandlerHepler that shares this class's CameraServer, so parsed results and
 * notifications flow through that server. Some commands appear in both switches, with one helper
 * method building the request and another reading the reply; for example, DEV_QUERY_RUN_TIME uses
 * handleQueryRunTime and then handleQueryRunTimeRes.
 */
package com.rendara.sdk.cambase.bz.command;

import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.Msgid;
import com.rendara.sdk.cambase.api.AbsApi;
import com.rendara.sdk.cambase.api.IMsgHandler;
import com.rendara.sdk.cambase.api.mail.VYMailMsg;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.network.WifiHandler;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

public class DeviceMsgHandler implements IMsgHandler{
	/**
	 * Field initializers run in declaration order, so this field must stay above cmdHelper, or the
	 * helper would be built with null.
	 */
	private CameraServer cameraServer = CameraServer.intance();
	private DeviceMsgHandlerHepler cmdHelper = new DeviceMsgHandlerHepler(cameraServer);
	
	@Override
	public String getRealCmd(AbsApi api) {
		return api.cmdName;
	}

	@Override
	public String getSendCmdDetail(AbsApi api, SendMsg msg) {
		// Commands with no case here fall to the default and send an empty parameter string.
		String temp = "";
		// Switching on an enum throws NullPointerException if api is null.
		switch (api) {
		case DEV_LOGIN_AUTH://密码验证
			temp = cmdHelper.devAuthParams(msg);
			break;
		case DEV_SET_DATE://日期命令
			temp = cmdHelper.handleCurrDateTimeParam();
			break;
		case DEV_GENERAL_SAVE_PARAM://保存设置,比如码流设置
			temp = cmdHelper.handleSaveCameraParam(msg);
			break;
		case DEV_GENERAL_QUERY_PARAM://查询相机参数
			temp = cmdHelper.handleQueryCameraParam(msg);
			break;
		case DEV_SPERAKER_TURN://打开或者关闭
			temp = cmdHelper.handleVoiceParam(msg);
			break;
		case DEV_SEND_MD5_CODE://发送映射码
			// String concatenation turns a null paramObj into the text "null" instead of failing.
			temp = msg.paramObj+""; 
			break;
		case DEV_SEND_PHONE_IMEI:
			temp = cmdHelper.handlePhoneImei(msg);
			break;
		case DEV_SEND_LOGON_INFO:
			temp = cmdHelper.handleSendLogonInfo(msg);
			break;
		case DEV_QUERY_RUN_TIME:
			temp = cmdHelper.handleQueryRunTime(msg);
			break;
		case DEV_GetLogonInfo:
			temp = cmdHelper.handleLogonInfoDetail(msg);
			break;
		case DEV_SUPER_DOWNLOAD://获取设备下载能力:
		   temp =	cmdHelper.handleSuperDownload(msg);
			break;
		case DEV_S3_BUCKET_AUTH_SET:
			temp = cmdHelper.handleS3AuthSet(msg);
			break;
		case DEV_ROUTER_AUTH_SET://设置wifi/密码
			// paramObj must be a WifiHandler.VWifi here; any other type throws ClassCastException.
			temp = cmdHelper.handleSetRouterAuth((WifiHandler.VWifi)msg.paramObj);
			break;
			//修改密码
		case DEV_LOGIN_MODIFY_AUTH_PWD:
		case DEV_LOGIN_MODIFY_AUTH_USER:
			// paramObj is passed through as the finished parameter text, so it must be a String; a
			// null value is returned as null.
			temp = (String)msg.paramObj;
			break;
		case DEV_SET_UUID:
			temp = cmdHelper.handleSetDevUuid(msg);
			   break;	
		case DEV_OPR_CALLREQUEST_ACTION:
			temp = cmdHelper.handleResponeCallRequest(msg);
			break;
		case DEV_SET_SIM_STATE:
			temp = cmdHelper.handleSetDevSimState(msg);
			break;
			case DEV_PAUSE_SIMCARD_STATE:
				temp = cmdHelper.handlePauseSimcardState(msg);
				break;
		case DEV_GET_SIM_STATE:
			temp = cmdHelper.handleGetSimState(msg);
			break;
		default:
			break;
		}
		return temp;
	}

	@Override
	public void handleSynMsg(AbsApi api, RspMsg msg) {
		// A nonzero fault skips every case, so no helper sees a failed response.
		if (msg.faultNo != 0) {
			VLog.w("DeviceMsgHandler", "faultNo:" + msg.faultNo);
			return;
		}
		switch (api) {
		case DEV_LOGIN_AUTH:// 登录鉴权
			cmdHelper.handleGeneralDev(msg);
			break;
		case DEV_LOGIN_SESSION_REQ:
			cmdHelper.handleSessionReq(msg);
			break;
		//录像板基本信息
		case DEV_GET_BASE_INFO:
			cmdHelper.handleDevBaseInfo(msg);
			break;
		case DEV_GET_MODULE_STATE:
			cmdHelper.handleDevModuleState(msg);
			break;
			
		// The format flag is set before the start notice goes out, so listeners already see the
		// card as formatting when they receive it.
		case DEV_SDCARD_FORMAT:
			((Camera)msg.device).sdCard.isFormating = true;
			cameraServer.notifyMsg(new MsgData(Msgid.SD_FORMAT_START, msg.device).put("waittime", -1));
			break;
		case SETTING_ButtonMatch:
			if (msg instanceof JsonRspMsg){
				// optInt yields 0 when the reply has no waittime, and a reply that is not JSON
				// sends no notice at all.
				int waittime = ((JsonRspMsg)msg).jsonRstData.optInt("waittime");
				cameraServer.notifyMsg(new MsgData(Msgid.BTN_MATCH_START, msg.device).put("waittime", waittime));
			}
			break;
		case DEV_ROUTER_STATUS_QUERY://查询wifi状态
			cmdHelper.handleRouterStatus(msg);
			break;
		case API_GetStorageInfo:
			cmdHelper.handlerRemoteStorageStatis(msg);
			break;
		case RES_GET_EACH_FILE_SIZE:
			cmdHelper.handleQueryStorageFileSize(msg);
			break;
		case DEV_GET_CAM_WIFI_CAPACITY:
			cmdHelper.handlerWifiCapacity(msg);	
			break;
		case DEV_GET_WIFI_NETWORK_INFO:
			cmdHelper.handlerWifiNetWorkInfo(msg);
			break;
		case DEV_QUERY_VOD_STATUS_INFO:
			cmdHelper.handlerVodStatusInfo(msg);
			break;
		case DEV_GET_TEST_DATE :
			cmdHelper.handlerDevTestDate(msg);
			break;
		case DEV_GET_SIM_FLOW_INFO:
			cmdHelper.handleQueryFlow(msg);
			break;
		case DEV_QUERY_NET_DATA_INFO:
			cmdHelper.handleNetDataInfo(msg);
			break;
		case DEV_QUERY_RUN_TIME:
			cmdHelper.handleQueryRunTimeRes(msg);
			break;
		case DEV_SEND_LOGON_INFO:
			cmdHelper.handleQueryTrackInfo(msg);
			break;
		case DEV_GetLogonInfo:
			// The parsed result is stored on msg.cusObj, so it travels back with the response
			// object.
			msg.cusObj = cmdHelper.handleLogonInfoReq(msg);
			break;
		case DEV_S3_BUCKET_AUTH_GET:
			cmdHelper.handleS3AuthInfo(msg);
			break;
		case RES_GET_EVENT_NUM_FOR_STATIS:
			cmdHelper.handleQueryEventNum(msg);
			break;
		case DEV_GET_SIM_STATE:
			cmdHelper.handleSimStateInfo(msg);
			break;
		case DEV_PAUSE_SIMCARD_STATE:
			cmdHelper.handleSimPauseState(msg);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMailMsg(Camera camera, Object msgType, JSONObject msgData) {
		// msgType must be a VYMailMsg, or the cast throws; kinds without a case, such as
		// MSG_EventOccured, are ignored here.
		switch ((VYMailMsg)msgType) {
		case MSG_TopvdnStatus:
			cmdHelper.mailShareState(camera, msgData);
			break;
		case MSG_CallTopVdnMedia:
			cmdHelper.mailCallRequest(camera, msgData);
			break;
		case MSG_MMCWarning:
			cmdHelper.mailSDcardWarn(camera, msgData);
			break;
		case MSG_RecordSizeWarning:
			// This is the only kind whose helper is called without the camera.
			cmdHelper.mailRecordStore(msgData);
			break;
		case MSG_PowerDown:
			cmdHelper.mailCameraPowerOff(camera, msgData);
			break;
		case MSG_ButtonMatch:
			cmdHelper.mailCameraMatch(camera, msgData);
			break;
		case MSG_ButtonBattery:
			cmdHelper.mailCameraBtnBattery(camera, msgData);
			break;
		case MSG_CameraNeedUpdate:
			cmdHelper.mailUpdateStatusChange(camera, msgData);
			break;
		case MSG_SetRouterAuth:
			cmdHelper.mailSetRouterRsp(camera, msgData);
			break;
		// Uses the same helper as MSG_CameraNeedUpdate.
		case MSG_UpdateFailed:
			cmdHelper.mailUpdateStatusChange(camera, msgData);
			break;
		case MSG_RecordStatusChanged:
			cmdHelper.mailRecordStatusRsp(camera, msgData);
			break;
		case MSG_TrackInfoChanged:
			cmdHelper.mailTrackInfoRsp(camera, msgData);
			break;
		case MSG_EDogStatusChanged:
			cmdHelper.mailEDogStatusChanged(camera, msgData);
			break;
		case MSG_OtherWifiStateChanged:
			cmdHelper.mailDevOnlineChanged(camera, msgData);
			break;
		case MSG_BindWifiResult:
			cmdHelper.mailBindWifiResult(camera, msgData);
			break;
		case MSG_BindWifiBegin:
			cmdHelper.mailBindWifiBegin(camera, msgData);
			break;
		case MSG_ModuleState:
			cmdHelper.mailModuleState(camera, msgData);
			break;
		default:
			break;
		}
	}

}
