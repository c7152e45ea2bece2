/*
 * Manages the phone's Wi-Fi for reaching cameras: it joins a camera's Wi-Fi network, checks
 * whether a camera is reachable over Wi-Fi or over the phone's hotspot, and puts the user's
 * earlier network back afterwards. recordOriginalNetwork saves a snapshot of the current Wi-Fi
 * into one VNetworkInfo, which WifiHandler also receives, and applyOriginalWifiState later uses it
 * to reconnect. A broadcast receiver stores the latest Wi-Fi DetailedState and sends throttled
 * nearby-camera messages. The connect flow reads that stored state to pick its failure code.
 * Switch events reach registered listeners through notifyNetworkSwitchChange, which does nothing
 * until init has registered the receiver.
 */
package com.rendara.sdk.cambase.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.rendara.sdk.base.BaseServer;
import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.base.utils.TimeUtils;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.Msgid;
import com.rendara.sdk.cambase.model.CamConnTask;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.VNetworkInfo;
import com.rendara.sdk.cambase.utils.StringUtils;
import com.rendara.sdk.cambase.utils.VTask;
import com.bririrex.app.sdk.utils.VLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 连接摄像机wifi管理器
 * 
 */
public class NetworkMgr extends BaseServer implements INetworkAdapter{
    private static final String TAG = "NetworkMgr";
	/**
	 * Single shared instance; destroy resets it to null so the next instance() call builds and
	 * registers a new one.
	 */
	private static NetworkMgr instance;
	private WifiManager wifiManager;
	/**wifi热点控制器**/
	public WifiAPManager wifiApMgr;
	/**wifi等基础操作控制器**/
	public WifiHandler wifiHandler;
	/**
	 * Used for mobile-data and Wi-Fi connectivity checks and as the target of the reflective
	 * mobile-data calls.
	 */
	private ConnectivityManager connectivityManager;
	/**
	 * Snapshot of the Wi-Fi state taken by recordOriginalNetwork; the same object is handed to
	 * WifiHandler in init, so both see the same data.
	 */
	private VNetworkInfo originalNetwork;
	/**记录原始网络切换的次数**/
	private int restoreCounter = 0;
	/**最后通知的网络切换类型**/
	private int lastSwitchType = ACTION_CAMERA_WIFI_DISCONNECTED;
	/**摄像机连接任务，用于中途取消**/
	private BgConnApCameraTask bgConnTask = new BgConnApCameraTask(null);
	/**广播接收器是否已注册**/
	private boolean initialized = false;
	/**网络切换监听器列表**/
	private ArrayList<NetworkSwitchListener> switchListeners = new ArrayList<NetworkSwitchListener>();
    /**
     * Starts at 0, so the first nearby event always sends a message.
     */
    private long lastNearbyNotifyTime;
	/**
	 * Written by the receiver on each network-state broadcast; doConnect reads it after a timeout
	 * to tell an IP-address wait from an authentication wait.
	 */
	private NetworkInfo.DetailedState wifiDetailedState;

	public static final int BG_DEV_CONNECT_TIME_OUT = 40000;//ms
	/**
	 * Caps how long startInternetConnectTask polls for internet Wi-Fi after asking for the
	 * original network.
	 */
	public static final int CONNECT_TIME_OUT = 20000;//ms

	//网络切换的类型
	public static final int ACTION_CAMERA_WIFI_DISCONNECTED = 1;
	/**
	 * These three action types select the listener callback in notifyNetworkSwitchChange and fix
	 * the payload type: Boolean for disconnected, Camera for connected, VNetworkInfo for internet.
	 */
	public static final int ACTION_CAMERA_WIFI_CONNECTED	= 2;
	public static final int ACTION_INTERNET_CONNECTED 	= 3;

	//负责监听wifi连接状态变化
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                            // The broadcast is handled inside a VTask; the Intent is captured from
                            // onReceive so handleEvent can read it.
                            new VTask<Object, Integer>() {
                                    @Override
                                    protected Integer doBackground(Object param) {
                                            //处理变化事件
                                            return handleEvent(param);
                                    }

                                    // Only NETWORK_STATE_CHANGED_ACTION is acted on; scan-result
                                    // and connectivity broadcasts fall through and return null.
                                    protected Integer handleEvent(Object param){
                                            String action = intent.getAction();
                                            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                                                    //扫描结果无需处理
                                            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {//record changed nt status.

                                                    NetworkInfo mNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                                                    // A broadcast without a NetworkInfo extra leaves the
                                                    // stored state and the nearby timer unchanged.
                                                    if (mNetworkInfo == null){
                                                            return null;
                                                    }

													// Runs before the state is stored and is throttled
													// to one message per 2000 ms.
													notifyDeviceNearby();
													wifiDetailedState = mNetworkInfo.getDetailedState();
													VLog.v(TAG, "BroadcastReceiver wifiStateRecv action:NETWORK_STATE_CHANGED_ACTION: " + wifiDetailedState + " isConnected():" + mNetworkInfo.isConnected() + " name:" + mNetworkInfo.getExtraInfo());

                                                    switch (wifiDetailedState) {
                                                            default:
                                                                    break;
                                                    }
                                            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                                    //网络连接变化无需处理
                                            }
                                            return null;
                                    }

                                    @Override
                                    protected void doPost(Integer ret) {
                                            onEventDone(ret);
                                    }

                                    protected void onEventDone(Integer ret){

                                    }
                            };
                    }
            };

	/**
	 * 私有构造函数，单例调用
	 * @param opts 服务参数
	 */
	private NetworkMgr(String opts) {
		super(opts);
		// init registers the broadcast receiver, so every constructed instance registers once
		// until destroy unregisters it.
		init();
	}

	/**
	 * 单例模式,获取NetworkMgr
	 * @return NetworkMgr类
	 */
	public static NetworkMgr instance() {
		// Double-checked locking: the lock is taken only while no instance exists, and the created
		// message is sent only by the thread that builds it.
		if (instance == null) {
			synchronized (NetworkMgr.class) {
				if (instance == null) {
					instance = new NetworkMgr("");
					//notify first
					CameraServer.intance().notifyMsg(new MsgData(Msgid.NETWORK_MGR_CREATED, null));
				}
			}
		}
		return instance;
	}

	@Override
	public void recordOriginalNetwork() {
		// Clears wifiInfo and the connected flag when Wi-Fi is off or has no connection info.
		// Otherwise it copies BSSID, SSID and MAC address, and takes the connected flag from the
		// Wi-Fi NetworkInfo, which counts as false when absent.
		originalNetwork.isWifiEnable = wifiManager.isWifiEnabled();
		if (!originalNetwork.isWifiEnable) {
			originalNetwork.wifiInfo = null;
			originalNetwork.isWifiConnected = false;
		} else {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info == null) {
				originalNetwork.wifiInfo = null;
				originalNetwork.isWifiConnected = false;
			} else {
				originalNetwork.wifiInfo = info;
				originalNetwork.bssid = info.getBSSID();
				originalNetwork.ssid = info.getSSID();
				originalNetwork.macAddress = info.getMacAddress();
				NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				originalNetwork.isWifiConnected = network != null ? network.isConnected() : false;
			}
		}
		VLog.i(TAG, "recordOriginalNetwork " + originalNetwork.toString());
	}
	
	

	@Override
	public void restoreOriginalNetwork() {
		applyOriginalWifiState(true);
	}

	/**
	 * Restores the snapshot. It first stops any camera connection attempt and deletes camera Wi-Fi
	 * configurations. It then closes Wi-Fi, keeps the current link, re-enables the saved network
	 * ID, or falls back to a random connection, in that order of checks.
	 */
	private void applyOriginalWifiState(boolean checkValid) {
		if (!initialized) {
			return;
		}
		
		//need cancel the recovery thread first.
		cancelBgConnTask();
		// Also tells listeners that camera Wi-Fi is disconnected, before the original network is
		// chosen.
		removeDeviceWifis();
		// Post-increment makes the internet check run on calls 1, 4, 7 and so on, because the
		// counter reads 0, 3, 6 at those calls; calls in between skip it.
		if (restoreCounter++ % 3 == 0) {
			boolean isInternetConnected = isInternetConnected();
			if(isInternetConnected) {
				notifyNetworkSwitchChange(ACTION_INTERNET_CONNECTED, originalNetwork);
			}
		}

		// If Wi-Fi was off when the snapshot was taken, restoring means switching it off.
		if (!originalNetwork.isWifiEnable) {
			wifiHandler.closeWifi();
		}else {
			/**
			 * If the original wifi is already connected, return directly
			 */
			if (originalNetwork.wifiInfo != null) {

				// If internet Wi-Fi is up on the same BSSID as the snapshot, the fresh WifiInfo
				// replaces the saved one and nothing is reconnected.
				if (isInternetWifiConnected()){
					WifiInfo curWifi = wifiManager.getConnectionInfo();
					if (!StringUtils.isEmpty(curWifi.getBSSID())
									&& curWifi.getBSSID().equals(originalNetwork.wifiInfo.getBSSID())) {
						originalNetwork.wifiInfo = curWifi;
						return;
					}
				}

				// A network ID above -1 names a saved configuration, which is enabled with the
				// disable-others flag set to true.
				if (originalNetwork.wifiInfo.getNetworkId() > -1) {
					wifiManager.enableNetwork(originalNetwork.wifiInfo.getNetworkId(), true);
					originalNetwork.wifiInfo.getSSID();
					originalNetwork.wifiInfo.getBSSID();
					return;
				}
			}

			// Reached when no WifiInfo was saved or its network ID is -1.
			VLog.i(TAG, "normal wifi record exception.");
			wifiHandler.randomConnWifi();
			return;
		}
	}

	@Override
	public void removeCameraWifi(Camera dev){
        // Removes at most one configuration: the first whose priority is DEFAULT_CONFIG_PRIORITY
        // and whose unquoted SSID equals the camera's wifiSSID. dev.netInfo must be non-null.
        List<WifiConfiguration> cameraWifis = wifiHandler.getCameraWifiConfigs();
        if(dev==null||cameraWifis==null || cameraWifis.isEmpty())return;
        for (WifiConfiguration wifiConfig : cameraWifis) {
            if (wifiConfig.priority == WifiHandler.DEFAULT_CONFIG_PRIORITY && dev.netInfo.wifiSSID.equals(wifiHandler.removeDoubleQue(wifiConfig.SSID))) {
                wifiManager.removeNetwork(wifiConfig.networkId);
                break;
            }
        }
    }
	
	/** 删除摄像机 WiFi 配置 */
	protected void removeDeviceWifis() {
	    // The disconnect notice goes out even when no camera configuration exists.
	    notifyNetworkSwitchChange(ACTION_CAMERA_WIFI_DISCONNECTED, true);
	                    
		List<WifiConfiguration> cameraWifis = wifiHandler.getCameraWifiConfigs();
		if (cameraWifis == null || cameraWifis.isEmpty()) {
			return;
		}
		for (WifiConfiguration wifiConfig : cameraWifis) {
			// Unlike removeCameraWifi, this removes every matching camera configuration rather
			// than stopping at the first.
			if (wifiConfig.priority == WifiHandler.DEFAULT_CONFIG_PRIORITY
							&& WifiHandler.isCameraWifi(wifiHandler.removeDoubleQue(wifiConfig.SSID))) {
				wifiManager.removeNetwork(wifiConfig.networkId);
			}
		}
	}

	/**
	 * Returns the unquoted BSSID, or an empty string when the manager reports no connection info.
	 */
	protected String getCurWifiBssid() {
		WifiInfo curWifi = wifiManager.getConnectionInfo();
		if (curWifi != null) {
			return StringUtils.removeDoubleQue(curWifi.getBSSID());
		}

		return "";
	}

	protected String getCurWifiSsid() {
		WifiInfo curWifi = wifiManager.getConnectionInfo();
		if (curWifi != null) {
			return StringUtils.removeDoubleQue(curWifi.getSSID());
		}

		return "";
	}

	@Override
	public boolean OnAuthent() {
		return super.OnAuthent();
	}

	/**
	 * Setup order matters: the managers and the snapshot object must exist before WifiHandler gets
	 * them, and initialized becomes true only after the receiver is registered.
	 */
	private void init() {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		originalNetwork = new VNetworkInfo();
		wifiHandler = new WifiHandler(this,wifiManager, connectivityManager,originalNetwork);
		wifiApMgr = new WifiAPManager(context,wifiManager);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(wifiStateReceiver, intentfilter);
		initialized = true;
	}

	/**********************   网络切换事件   *****************************/

	/**
	 * 尝试恢复互联网连接并记录原始网络状态
	 */
	protected void initOriginalNetwork() {

		// With a null listener the internet task returns at once if internet is already up. The
		// snapshot is recorded right after the task is started, without waiting for its result.
		startInternetConnectTask(null);
		recordOriginalNetwork();
	}

	/**
	 * Sends the camera Wi-Fi list built from two filter strings, at most once per 2000 ms.
	 * Example: events at 0, 1500 and 2600 ms send messages at 0 and 2600 only, because 1500 − 0 is
	 * not above 2000.
	 */
	private void notifyDeviceNearby() {
	    long time = System.currentTimeMillis();
	      
	    VLog.v(TAG, "notifyDeviceNeary time - lastTimeNearbyNotify > 2000 : " +  (time - lastNearbyNotifyTime > 2000));
	   
	    if ((time - lastNearbyNotifyTime > 2000)){
	        lastNearbyNotifyTime = time;
	        List<WifiHandler.VWifi> cams = wifiHandler.getCameraWifiList(new String[]{"vyou","wifi_"});
	        notifyMsg(new MsgData(589841, cams));
        }
	}

    //添加监听
	public void registerNetworkSwitchListener(NetworkSwitchListener listener){
		if (listener==null) {
			return;
		}
		// Duplicates are ignored, so a listener registered twice is called once per event.
		synchronized (switchListeners) {
			if (!switchListeners.contains(listener)) {
				switchListeners.add(listener);
			}
		}
	}


	//移除监听
	public void unRegisterNetworkSwitchListener(NetworkSwitchListener listener){
		if (listener==null) {
			return;
		}
		synchronized (switchListeners) {
			switchListeners.remove(listener);
		}
	}

	//通知网络切换改变了
	public void notifyNetworkSwitchChange(int actionType, Object object){
		// Events raised before init finishes are dropped.
		if (!initialized) {
			return;
		}
		synchronized (switchListeners) {
			// A null payload returns without updating lastSwitchType.
			if (object==null) {
				return;
			}
			lastSwitchType = actionType;
			// Listeners run while the list lock is held, in registration order.
			for (NetworkSwitchListener listener: switchListeners) {
				try {
				    VLog.v(TAG, "notifyNetworkSwitchChange listener:" + listener.getClass().getName());
					if (ACTION_CAMERA_WIFI_DISCONNECTED == actionType) {//wifi断开回调
						listener.onCameraWifiDisconnected((Boolean)object);
					}else if(ACTION_CAMERA_WIFI_CONNECTED == actionType){//wifi连接回调
						listener.onCameraWifiConnected((Camera)object);
					}else if(ACTION_INTERNET_CONNECTED == actionType){//网络恢复正常回调
						listener.onInternetConnected((VNetworkInfo)object);
					}
				} catch (Exception e) {
					// A failing listener, including a payload of the wrong type that fails the
					// cast, is logged and skipped, and the rest are still called.
					VLog.e(TAG, listener.getClass().getName() +" "  + actionType +" " + object, e);
				}
			}
		}
	}

	//判断摄像机的wifi是否已经连接
	protected boolean isCameraWifiConnected() {
		// A match by BSSID against a known camera wins. Otherwise, a BSSID equal to the snapshot's
		// BSSID or MAC address with a different SSID falls back to a lookup by unquoted SSID.
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null){
			return false;
		}

		String bssid = info.getBSSID();
		String ssid = info.getSSID();
		if (StringUtils.isEmpty(bssid) || StringUtils.isEmpty(ssid) ){
			return false;
		}

		if (getDevByBssid(WifiHandler.removeDoubleQue(bssid))!=null) {
			return true;
		}
		if ((bssid.equals(originalNetwork.bssid) || WifiHandler.removeDoubleQue(bssid).equals(WifiHandler.removeDoubleQue(originalNetwork.macAddress)) )  && !ssid.equals(originalNetwork.ssid)){
			return getDevBySSID(WifiHandler.removeDoubleQue(ssid))!=null;
		}
		return false;
	}

	public boolean isCameraWifiOk(String ssid, long timeout, String host){
		return wifiHandler.isCameraWifiOk(ssid, timeout, host);
	}

	public String getCameraStationIpByMac(String mac){
		if (wifiApMgr==null || mac==null || !wifiApMgr.isWifiApEnabled()) {
			return null;
		}
		if (mac.length()>=15 && mac.contains(":")) {
			List<String> connectedIPs = wifiApMgr.getConnectedIP();
			for (String info: connectedIPs) {
				if (info.contains(mac)) {
					return info.split(" ")[0];
				}
			}
		}
		return null;
	}

	/**
	 * Checks whether the camera has joined the phone's hotspot. It needs a four-part numeric
	 * address, and any parse failure or null field ends in the catch and returns false.
	 */
	public boolean isCameraStationConnected(Camera cam) {
		if (wifiApMgr==null || cam==null || !wifiApMgr.isWifiApEnabled()) {
			return false;
		}
		
		boolean result = false;
		//NumberFormatException
		try {
			String[] ips = cam.ipAddrStr.split("\\.");
			if (ips.length != 4) {
				return false;
			}

			for (String ip: ips) {
				Integer val = Integer.parseInt(ip);
				if (val < 0 || val > 256) {
					return false;
				}
			}
			
			List<String> connectedIPs = wifiApMgr.getConnectedIP();
			for (String info: connectedIPs) {
				
				// The entry must contain the camera's IP and at least one of its MAC, BSSID or
				// factory MAC, so an IP reused by another device does not match.
				if (info.contains(cam.ipAddrStr) 
						&& (info.contains(cam.netInfo.camMAC) || info.contains(cam.netInfo.wifiBSSID) || info.contains(cam.camFactoryInfo.mac))) {
					return true;
				}
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}
	
	/**
	 * A hotspot connection is checked first; otherwise the current unquoted BSSID must equal the
	 * camera's wifiBSSID exactly.
	 */
	public boolean isCameraWifiConnected(Camera cam) {
		if (wifiManager==null) {
			return false;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		if (cam==null || info == null){
			return false;
		}

		if (isCameraStationConnected(cam)) {
			return true;
		}
		String bssid = info.getBSSID();
		String ssid = info.getSSID();
		if (StringUtils.isEmpty(bssid) || StringUtils.isEmpty(ssid) ){
			return false;
		}
		
		if (WifiHandler.removeDoubleQue(bssid).equals(cam.netInfo.wifiBSSID)) {
			return true;
		}
		return false;
	}

	//判断是否已连接到互联网（移动网络或wifi）
	protected boolean isInternetConnected() {
		return isMobileNetworkConnected() || isInternetWifiConnected();
	}

	//判断移动网络是否已经连接
	protected boolean isMobileNetworkConnected() {
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null ? info.isConnected() : false;
	}

	//判断wifi是否是可以连接到internet
	protected boolean isInternetWifiConnected() {
		// Reports false while the handler is not yet built during init.
		if (wifiHandler == null) {
			return false;
		}
		return wifiHandler.isInternetWifiOK();
	}

	//判断wifi是打开
	protected boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	//通知摄像机网络已连接
	public void notifyCameraNetworkOk(final boolean isReally, Camera camera){
		// A non-forced notice is skipped when the last event was already camera-connected, to
		// avoid duplicates; a forced one (isReally) always goes out.
		if (!isReally && (lastSwitchType == ACTION_CAMERA_WIFI_CONNECTED) ){
			return;
		}

		notifyNetworkSwitchChange(ACTION_CAMERA_WIFI_CONNECTED, camera);
	}
/**
	 * 
	 * 连接设备wifi，包括wifi正常打开检测
	 * @param connTask 连接任务，包含要连接的设备
	 * @param timeout 超时时间
	 * @param useApConnXmlCfg 未使用
	 * @param connListener 连接状态监听接口
	 */

	public void startNetworkConnectTask(final CamConnTask connTask,final long timeout, final boolean useApConnXmlCfg, final NetworkConnectListener connListener) {
		// Needs a listener; without one nothing happens, not even an error callback.
		final Camera cam = connTask != null ? connTask.camera : null;
		if (connListener==null) {
			return;
		}

		if(connTask == null || cam == null ){
			connListener.onException(196865);
			return;
		}
		// onPreConn receives whether the camera is already reachable and whether any Wi-Fi is up;
		// returning true ends the call. If the camera was reachable, a non-forced connected notice
		// is sent.
		boolean isConnedBSSID = wifiHandler.isCameraWifiOK(cam.netInfo.wifiBSSID, cam.netInfo.wifiSSID, cam.ipAddrStr);
		if (connListener.onPreConn(isConnedBSSID, wifiHandler.isWifiConnected())){
			if (isConnedBSSID) {

				notifyCameraNetworkOk(false, cam);
			}
			return;
		}
		// The Runnable is invoked directly with run(), so the whole connect loop blocks the
		// calling thread for up to about 10 s plus timeout.
		new Runnable() {
			public void run() {
				int errcode = 0;
				try {
					errcode = doConnect();
				} catch (Exception e) {
					connListener.setUException(e);
					errcode = 65808;
					VLog.e(TAG, "connect wifi exception.", e);
				}

				// 65792 is the only code treated as success. Any other code is first passed to
				// onException, then onConnectResult reports whether any Wi-Fi is up.
				boolean isConnected = 65792 == errcode;
				try {
					connListener.setUCode(errcode);
					if (!isConnected) connListener.onException(connListener.getUCode());
					VLog.i(TAG, cam.netInfo.wifiSSID + " is connected?" + isConnected + " errcode:" + errcode);
					connListener.onConnectResult(isConnected, (isConnected || wifiHandler.isWifiConnected()));
				} catch (Exception e) {
					VLog.e(TAG, e);
				} finally {
					// In finally, so a successful connection is announced even if a listener
					// callback throws.
					if (isConnected){
						notifyCameraNetworkOk(true, cam);
					}
				}
			}

			// Returns 65801 whenever onConnecting returns true, which is how a listener cancels.
			// Wi-Fi is first given up to 10 s to turn on, polled every 500 ms.
			int doConnect(){
				//wifi is closed?
				if (!wifiManager.isWifiEnabled()) {
					connTask.setStatus(4097);
					long startTime = System.currentTimeMillis();
					wifiHandler.openWifi();
					do { //wait wifi open.
						if (connListener.onConnecting()) return 65801;
						if (wifiManager.isWifiEnabled()) break;
						TimeUtils.sleep(500);
					} while ((System.currentTimeMillis() - startTime) < 10000);
				}

				if (connListener.onConnecting()) return 65801;
				if (!wifiManager.isWifiEnabled()) {
					VLog.v(TAG, "wait wifi enable failed.");
					return 65799;
				}
				
				connTask.setStatus(4098);
				boolean isBssidOk = wifiHandler.isCameraWifiOK(cam.netInfo.wifiBSSID, cam.netInfo.wifiSSID, cam.ipAddrStr);
				if (isBssidOk) {
					return 65792;
				}
				wifiHandler.connectToWifi(cam.netInfo.wifiSSID, cam.netInfo.wifiPWD, 3);
				
				long startTime = System.currentTimeMillis();
				int idx = 0;
				boolean badWifi = false;
				boolean reconnected = false;
				// Each pass costs about 500 ms, so a 20000 ms timeout gives about 40 passes.
				while ((System.currentTimeMillis() - startTime) < timeout){
					//监听者要求取消连接
					if(connListener.onConnecting())return 65801;
					
					// Every fifth pass (idx 5, 10, 15…) nudges the camera network again. While idx
					// is at most 20, a configured SSID that is not selected triggers one extra
					// connect. After 20 passes, an unselected SSID ends the loop early.
					idx++;
					VLog.v(TAG, "app wifi don't connected, wait " + (System.currentTimeMillis() - startTime));
					//如果连接不上，尝试重新连接
					if (idx%5==0){
						//重新唤醒可用wifi
						wifiHandler.weakConnToWifi(cam.netInfo.wifiSSID);
					}

					badWifi = !wifiHandler.isConnectSSIDChecked(cam.netInfo.wifiSSID);
					if (idx > 20){
						if (badWifi) {
							break;
						}
					}else if (!reconnected && badWifi){
						//配置的wifi未被选中时，再尝试连接一次
						wifiHandler.connectToWifi(cam.netInfo.wifiSSID, cam.netInfo.wifiPWD, 3);
						reconnected = true;
					}
					//检查是否已连上摄像机wifi
					isBssidOk = wifiHandler.isCameraWifiOK(cam.netInfo.wifiBSSID, cam.netInfo.wifiSSID, cam.ipAddrStr);
					if (isBssidOk) {
						return 65792;
					}

					TimeUtils.sleep(500);
				}

				// After a failed wait, the failure code is picked by checking in order: camera out
				// of range, last-connection detail 3, then the receiver's stored state; 65796
				// covers all other cases.
				if (!wifiHandler.isNearby(cam.netInfo.wifiSSID)) return 65797;
				
				int rid = wifiHandler.getWifiLastConnDetailsBySsid(cam.netInfo.wifiSSID);
				if (3 == rid)
					return 65794;
				
				if (NetworkInfo.DetailedState.OBTAINING_IPADDR == wifiDetailedState) return 65795;
				
				if (NetworkInfo.DetailedState.AUTHENTICATING == wifiDetailedState) return 65793;
				
				return 65796;
			}
		}.run();
	}

	/**
	 * With a null listener this only starts work when internet is down; a listener can end it
	 * early through onPreConn.
	 */
	public void startInternetConnectTask(final NetworkConnectListener connListener) {
		if (connListener==null && isInternetConnected()){
			return;
		}

		if (connListener!=null && connListener.onPreConn(isInternetConnected(), isInternetWifiConnected())){
			return;
		}

		new VTask<Object, Integer>() {

			@Override
			protected Integer doBackground(Object param) {
				try {
					wifiHandler.openWifi(); //open always.

					int idx = 0;

					// Waits up to ten one-second polls for Wi-Fi to turn on.
					while (idx++ < 10){
						if (wifiManager.isWifiEnabled()) break;

						Thread.sleep(1000);
					}

					if (!wifiManager.isWifiEnabled()) {
						return 65799;
					}

					if (isInternetWifiConnected()){
						return 65792;
					}
					if (connListener!=null && connListener.onConnecting()) {
						return 65801;
					}
					// Asks for the original network once, then polls for internet Wi-Fi.
					applyOriginalWifiState(true);

					// total grows before the check, so the loop gives up at total 20100 after 66
					// sleeps of 300 ms (about 19.8 s). With a null listener only success or this
					// timeout ends it.
					int total = 0;
					do {
						total += 300;
						if (total >= CONNECT_TIME_OUT) {
							return 65796;
						}
						
						if (isInternetWifiConnected()){
							return 65792;
						}
						Thread.sleep(300);
					} while (connListener==null || !connListener.onConnecting());
					return 65801;
				} catch (Exception e) {
					VLog.e(TAG, "connect wifi exception.", e);
				}

				return 65808;

			}

			// The result sent to onConnectResult comes from a fresh connectivity check, not from
			// the returned code.
			protected void onConnectFinished(Integer errcode) {
				if (connListener==null) {
					return;
				}
				connListener.setUCode(errcode);
				if (errcode.intValue() != 65792) {
					connListener.onException(errcode);
				}
				boolean isConnected = isInternetConnected();
				connListener.onConnectResult(isConnected, (isConnected && isInternetWifiConnected()));
			}

			@Override
			protected void doPost(Integer result) {
				onConnectFinished(result);
			}
		};
	}

	//获取当前连接的wifi信息对应的摄像机
	private Camera getDevByBssid(String bssid) {
		// Returns the first camera with netInfo whose BSSID equals the given unquoted value, or
		// null.
		List<Camera> allDev = CameraServer.intance().getCameras();
		for (Camera tmp : allDev) {
			if(tmp.netInfo!=null)
			if (tmp.netInfo.wifiBSSID.equals(bssid) ){
				return tmp;
			}
		}

		return null;
	}
	
	public Camera getDevBySSID(String ssid) {
		List<Camera> allDev = CameraServer.intance().getCameras();
		for (Camera tmp : allDev) {
			if(tmp.netInfo!=null)
			if (tmp.netInfo.wifiSSID.equals(ssid)){
				return tmp;
			}
		}
	
		return null;
	}

	//取消当前连接wifi任务
	private void cancelBgConnTask() {
		// bgConnTask is created once with a null argument and only ever cancelled here.
		bgConnTask.cancelTask();
	}

	/**
	 * Running means the shared task has not been cancelled.
	 */
	public boolean isDevConnTaskRunning() {
		return !bgConnTask.isTaskCancel();
	}

	protected void forceMarkOriginalNetwork() {
		recordOriginalNetwork();
	}

	protected NetworkInfo.DetailedState getCurrentWifiState() {
		return wifiDetailedState;
	}

	public void removeWifiConfigByNetworkId(int networkId) {
		if (networkId >= 0){
			wifiManager.removeNetwork(networkId);
		}
	}

	public int getWifiNetworkIdByBssid(String bssid) {
		if (StringUtils.isEmpty(bssid)){
			return -1;
		}

		// Only the current connection is considered; any other BSSID gives -1.
		WifiInfo curWifiInfo = wifiManager.getConnectionInfo();
		if (curWifiInfo!=null && 
		    bssid.equals(WifiHandler.removeDoubleQue(curWifiInfo.getBSSID())))
			return curWifiInfo.getNetworkId();

		return -1;
	}

	public boolean connectToWifi(String ssid, String pwd){
		return wifiHandler.connectToWifi(ssid, pwd);
	}
	
	/**
	 * 搜索摄像机，目前始终返回空列表
	 * @param randomize 为true时直接返回
	 * @param vWifi 参考WiFi，可传递null
	 * @return List<Camera>
	 */
	protected synchronized List<Camera> searchDevice(boolean randomize, WifiHandler.VWifi vWifi) {
	    // Synchronized on this manager, so concurrent searches run one after another.
	    List<Camera> devices = new ArrayList<Camera>();
	    if (randomize) return  devices;
		try
		{
			VLog.v(TAG, "---getDhcpInfo():" + wifiManager.getDhcpInfo());
			if(vWifi != null)return devices;

		}
		catch (Exception e){
			VLog.e(TAG, "NetworkMgr.searchDevice", e);
		}
		return devices;
	}
	
	

	@Override
	public void destroy() {
	    // Unregisters the receiver and clears listeners, but initialized stays true.
	    context.unregisterReceiver(wifiStateReceiver);
	    switchListeners.clear();
		instance = null;
	}

	protected void setMobileDataStatus(boolean enabled) {

		try
		{
			// Uses reflection to get the ConnectivityManager's private "mService" field and call
			// its setMobileDataEnabled(boolean). Any failure is printed and ignored.
			final Class conmanClass = Class.forName( connectivityManager.getClass().getName());
			final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField.get( connectivityManager);
			final Class iConnectivityManagerClass = Class.forName( iConnectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);

			setMobileDataEnabledMethod.invoke( iConnectivityManager, enabled);
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
	}

    protected boolean getMobileDataStatus() {

        // Calls a public getMobileDataEnabled through reflection; any failure leaves the result
        // false.
        Boolean retStat = false;
        try
        {
            Class m_class = connectivityManager.getClass();
            Method m_method = m_class.getMethod("getMobileDataEnabled");
            
            retStat = (Boolean) m_method.invoke(connectivityManager);
        }
        catch( Exception e)
        {
        }
        return retStat;
    }
    
    public boolean pingHostByQueryInfo(String ipAddr) {
		try {
			if (TextUtils.isEmpty(ipAddr))
				return false;
			// Sends an HTTP GET with a 350 ms connect timeout and a 150 ms read timeout. Only
			// status 200 counts as reachable; any exception, including a timeout, returns false.
			URL url = new URL(String.format("http://%s/?query_devinfo", ipAddr));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(350);
			conn.setReadTimeout(150);
			return 200 == conn.getResponseCode();
		} catch (Exception e) {
			return false;
		}
	}
	
	protected static boolean pingHost(String ipAddr, int timeout) {
		boolean ping = false;
		try {
			// 以参数数组执行，避免地址被拆分成额外的命令参数
			String[] cmd = new String[]{"/system/bin/ping", "-q", "-c", String.valueOf(timeout), "-w", "1", ipAddr};
			// Blocks until the ping process exits; exit status 0 means reachable, and any other
			// status or exception gives false.
			int offlineCount = Runtime.getRuntime().exec(cmd).waitFor();
			if(offlineCount==0)ping = true;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ping;
	}
	
	
}
