package com.rendara.sdk.cambase;

import com.rendara.sdk.cambase.listener.ICameraStateChange;
import com.rendara.sdk.cambase.listener.OnCamConnTaskListener;
import com.rendara.sdk.cambase.model.CamConfig;
import com.rendara.sdk.cambase.model.CamConnTask;
import com.rendara.sdk.cambase.model.CamLogonInfo;
import com.rendara.sdk.cambase.model.CamSdCard;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.GeneralParam;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;

import java.util.List;

/**
 * Camera operations for the SDK. Almost every call names its target Camera explicitly instead of
 * relying on the connected one.
 */
public interface ICameraAdapter {
	
	/**
	 * Listeners are told about camera state changes, including those caused by the connection task
	 * started below.
	 */
	void addCameraStateChangeListener(ICameraStateChange listener);

	void removeCameraStateChangeListener(ICameraStateChange listener);
	
	/**get current connected camera
	 * @return null:if no device alive*/
	Camera getCurrentConnectCamera();
	
	/**get value of setting item*/
	JsonRspMsg generalQueryParams(Camera camera, String[] paramNames);
	
	/**set value of setting item*/
	RspMsg generalSaveParams(Camera camera, GeneralParam item);
	
	/**get sdcard information*/
	CamSdCard getRemoteStorageStatis(Camera camera);
	
	/**
	 * start camera connect,in fact anything entrance to use camera must logon camera.but in many ui logic,need start loging op and after that get camera information,this method is main use in this occur,
	 * after camera connect successfully,send heart beat periodly
	 * using ICameraStateChange to watch  the status changing
	 * @param skipLogon true:if error code is auth error not auto logon camera
	 * */
	CamConnTask startCameraConnTask(Camera camera,boolean skipLogon,OnCamConnTaskListener listener);
	
	/** stop camera keep connect task,will stop heartbeat and check socket tranport alive status*/
	boolean stopCameraConnTask(Camera camera);
	
	/**cameraDisConn to camera
	 * @param e camera error*/
	void cameraDisConn(Camera camera,int e);
	
	/**
	 * reboot camera wifi
	 */
	RspMsg reBootWIFI(Camera camera);

	/**
	 * reboot camera
	 */
	RspMsg reBootCamera(Camera camera);

	/**
	 * format sdcard
	 */
	RspMsg formatCameraSDCard(Camera camera);

	/**
	 * button track picture
	 */
	RspMsg buttonTrackPicture(Camera camera);

	/**
	 * 允许超级下载模式
	 */
	RspMsg enableSuperDownloadMode(Camera camera,boolean enable);

	/**
	 * 打开机器端手动配对
	 */
	RspMsg enableButtonPairMode(Camera camera);
	
	/**return all camera before camera disconn*/
	List<Camera> getCameras();

	/**
	 * Returns an int result code rather than a RspMsg.
	 */
	int setCameraWifiAccount(Camera camera, String ssid, String psw);

	/**
	 * Returns an int result code rather than a RspMsg.
	 */
	int setCameraHostAccount(Camera camera, String account, String psw);

	/**
	 * May differ from getCurrentConnectCamera once the connection has been dropped.
	 */
	Camera getLastLogonCamera();
	
	/**
	 * Returns logon records for the given camera.
	 */
	List<CamLogonInfo> getLogonInfos(Camera camera);
	
	/**pick a device to deleteit.*/
	void deleteCamera(Camera camera);
	
	/**
	 * update database camera name or password*/
	void updateDbCameraNameOrPswByBssid(Camera camera);
	
	/**
	 * Reports the camera's current wifi mode, so a caller can choose which of the two switch calls
	 * below applies.
	 */
	CamConfig.CAMERA_WIFI_MODE checkCameraWifiMode(Camera camera);

	RspMsg changeWifiMode2StationMode(Camera camera);

	RspMsg changeWifiMode2ApMode(Camera camera);

}
