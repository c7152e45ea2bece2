/*
 * Keeps the SDK's camera module as one shared instance. It holds the stored list of dash cameras,
 * runs at most one connection task at a time and fans camera events out to the apps' listeners.
 * init loads cameras from CameraDao and registers a CameraMsgDispatcher for every public field of
 * Msgid. After that, notifyMsg calls made here and elsewhere come back through dispatchMsg, which
 * invokes the matching listener sets. startCameraConnTask checks its input, and connectCamera then
 * runs NetworkMgr's connect task on a worker thread. That thread's callbacks probe the device, log
 * on through logonCamera, store the camera and post CAM_ADDED or CAM_CONNECTED. Most other public
 * methods are synchronous wrappers that send a single AbsApi command through
 * RemoteOptor.synSendCtrlCmd and return or interpret its faultNo, where 0 means success.
 */
package com.rendara.sdk.cambase;

import android.text.TextUtils;

import com.rendara.sdk.base.BaseServer;
import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.base.ServerApi;
import com.rendara.sdk.base.model.TerminalDevice;
import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.base.msg.MsgWatcher;
import com.rendara.sdk.base.utils.TimeUtils;
import com.rendara.sdk.cambase.api.AbsApi;
import com.rendara.sdk.cambase.api.RemoteOptor;
import com.rendara.sdk.cambase.db.CamWifiDao;
import com.rendara.sdk.cambase.db.CameraDao;
import com.rendara.sdk.cambase.exception.CamConnTaskException;
import com.rendara.sdk.cambase.listener.ICameraStateChange;
import com.rendara.sdk.cambase.listener.OnCamConnTaskListener;
import com.rendara.sdk.cambase.listener.OnCamDiagnoseListener;
import com.rendara.sdk.cambase.listener.OnCamLifeCycleListener;
import com.rendara.sdk.cambase.listener.OnCamNetworkListener;
import com.rendara.sdk.cambase.listener.OnCamPlayStateListener;
import com.rendara.sdk.cambase.listener.OnCamRealLocationListener;
import com.rendara.sdk.cambase.listener.OnCamRemoteButtonListener;
import com.rendara.sdk.cambase.listener.OnCamResource2NotifyUserListener;
import com.rendara.sdk.cambase.listener.OnCamResourceListener;
import com.rendara.sdk.cambase.listener.OnCamSDCardListener;
import com.rendara.sdk.cambase.listener.OnCamSnapshotListener;
import com.rendara.sdk.cambase.listener.OnCamStatisticListener;
import com.rendara.sdk.cambase.listener.OnFileLoadListener;
import com.rendara.sdk.cambase.model.CamConfig;
import com.rendara.sdk.cambase.model.CamConfig.CAMERA_WIFI_MODE;
import com.rendara.sdk.cambase.model.CamConfig.EDOG;
import com.rendara.sdk.cambase.model.CamConfig.LEVEL;
import com.rendara.sdk.cambase.model.CamConfig.PARAMS_KEY;
import com.rendara.sdk.cambase.model.CamConfig.PARKING_POWER_MODE;
import com.rendara.sdk.cambase.model.CamConfig.SWITCH;
import com.rendara.sdk.cambase.model.CamConfig.VIDEO_DISPLAY_MODE;
import com.rendara.sdk.cambase.model.CamConnTask;
import com.rendara.sdk.cambase.model.CamLogonInfo;
import com.rendara.sdk.cambase.model.CamPlayState;
import com.rendara.sdk.cambase.model.CamSdCard;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.EventFile;
import com.rendara.sdk.cambase.model.FileLoadTask;
import com.rendara.sdk.cambase.model.GeneralParam;
import com.rendara.sdk.cambase.model.PlayFile;
import com.rendara.sdk.cambase.model.TrackFile;
import com.rendara.sdk.cambase.model.VNetworkInfo;
import com.rendara.sdk.cambase.network.NetworkConnectListener;
import com.rendara.sdk.cambase.network.NetworkMgr;
import com.rendara.sdk.cambase.network.NetworkSwitchListener;
import com.rendara.sdk.cambase.network.WifiHandler;
import com.rendara.sdk.cambase.utils.StringUtils;
import com.rendara.sdk.cambase.utils.VTask;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.utils.HttpFileUploader;
import com.bririrex.app.sdk.transport.utils.httpparalleldownload.DownloadException;
import com.bririrex.app.sdk.transport.utils.httpparalleldownload.ParallelDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VStepRunnable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the camera-control adapter and the resource interface over the same state: the
 * cameras list, currentCamera, connTask with its startingConnTask flag, and the listener sets.
 */
public final class CameraServer extends BaseServer implements ICameraAdapter, ICameraResources {
    private static final String TAG = "CameraServer";

    /**
     * Status codes that setCameraWifiAccount and setCameraHostAccount return in place of a raw
     * faultNo, so callers can tell which step failed: parameter check, saving, reboot or
     * reconnecting.
     */
    public static final int WIFI_CONNECTED_FAIL = 12345;
    public static final int WIFI_SAVE_FAIL = 13579;
    public static final int WIFI_ACCOUNT_PARAMS_EXCEPTION = 135790;

    /**
     * Passed to TimeUtils.sleep in setCameraWifiAccount, between the Wi-Fi reboot command and the
     * first reconnect attempt.
     */
    public static final int WIFI_RESTART_TIME = 3000;
    public static final int WIFI_RESTART_FAIL = 24680;

    public static final int CAMERA_RESTART_FAIL = 24681;

    public static final int PLAYBACK_SWITCH_TYPE = 0x02;
    public static final int LIVE_SWITCH_TYPE = 0x01;

    /**
     * 15 * 60 = 900, sent as the argument of GPS_SET_TrackDivideTime in queryCameraStatus after
     * each successful logon.
     */
    public static final int TRACE_SPLIT_TIME = 15 * 60;

    // 单例
    private static CameraServer instance;

    // 持有的资源对象
    CameraDao cameraDao;
    /**
     * In-memory copy of the stored cameras, wrapped synchronized in init; getCameras returns a new
     * ArrayList, so callers can reorder or trim their copy without touching this list.
     */
    private List<Camera> cameras;
    /**
     * Set only through setCurrentCamera, to the camera after a successful logon, and cleared by
     * cameraDisConn when the disconnected camera equals it.
     */
    private Camera currentCamera;
    /**
     * Non-null while a connection attempt is running; each exit path inside connectCamera's
     * listener sets it back to null together with startingConnTask = false, which lets the next
     * startCameraConnTask call proceed.
     */
    CamConnTask connTask;
    private boolean startingConnTask;      // 是否正走连接中

    /**
     * Worker thread that runs NetworkMgr.startNetworkConnectTask; connectCamera interrupts a
     * still-alive one before it creates a new one, but does not wait for it to end.
     */
    private Thread connectThread;

    /**
     * One insertion-ordered synchronized set per listener interface; getListenerSets decides which
     * sets a listener joins, and dispatchMsg iterates them in registration order to deliver
     * events.
     */
    private Set<OnCamLifeCycleListener> lifeCycleListeners = Collections.synchronizedSet(new LinkedHashSet<OnCamLifeCycleListener>());
    private Set<OnCamResourceListener> resourceListeners = Collections.synchronizedSet(new LinkedHashSet<OnCamResourceListener>());
    private Set<OnCamResource2NotifyUserListener> resource2NotifyUserListeners = Collections.synchronizedSet(new LinkedHashSet<OnCamResource2NotifyUserListener>());
    private Set<OnCamRealLocationListener> realLocationListeners = Collections.synchronizedSet(new LinkedHashSet<OnCamRealLocationListener>());
    private Set<OnCamPlayStateListener> playStateListeners = Collections.synchronizedSet(new LinkedHashSet<OnCamPlayStateListener>());
    private Set<OnCamSDCardListener> sdCardListeners = Collections.synchronizedSet(new LinkedHashSet<OnCamSDCardListener>());
    private Set<OnCamRemoteButtonListener> remoteButtonListeners = Collections.synchronizedSet(new LinkedHashSet<OnCamRemoteButtonListener>());
    private Set<OnCamDiagnoseListener> diagnoseListeners = Collections.synchronizedSet(new LinkedHashSet<OnCamDiagnoseListener>());
    private Set<OnCamStatisticListener> statisticListeners = Collections.synchronizedSet(new LinkedHashSet<OnCamStatisticListener>());
    private Set<OnCamNetworkListener> networkListeners = Collections.synchronizedSet(new LinkedHashSet<OnCamNetworkListener>());
    private Set<OnCamSnapshotListener> snapshotListeners = Collections.synchronizedSet(new LinkedHashSet<OnCamSnapshotListener>());

    // 根据扫描到的wifi列表更新相机的wifi名称与在线状态
    CameraMsgDispatcher wifiListWatcher = new CameraMsgDispatcher() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean onMsgOccur(MsgData msg) {
            // Messages with this id carry the scanned Wi-Fi list in msg.data; dispatchMsg
            // subscribes this watcher to NetworkMgr under the same id when NETWORK_MGR_CREATED
            // arrives.
            if (msg.msgid == 589841) {
                List<WifiHandler.VWifi> wifis = (List<WifiHandler.VWifi>) msg.data;
                // Cameras are matched to scan results by BSSID rather than by name, so a camera
                // whose SSID changed is still recognised and gets its name updated.
                for (Camera camera : getCameras()) {
                    boolean online = false;
                    for (WifiHandler.VWifi wifi : wifis) {
                        if (!wifi.BSSID.equals(camera.netInfo.wifiBSSID)) {
                            continue;
                        }
                        online = true;
                        // The stored SSID is rewritten only when it matches neither the scanned
                        // SSID nor any entry of repeatSsidList; e.g. stored "X", scan shows "Y"
                        // with repeatSsidList ["X"], and the name stays "X" with no event.
                        if (!wifi.SSID.equals(camera.netInfo.wifiSSID) && (wifi.repeatSsidList == null
                                || !wifi.repeatSsidList.contains(camera.netInfo.wifiSSID))) {
                            camera.netInfo.wifiSSID = wifi.SSID;
                            cameraDao.updateSSID(camera);
                            notifyMsg(new MsgData(Msgid.CAM_WIFI_NAME_CHANGE, camera));
                        }
                        // The first scan entry with a matching BSSID decides the result, and later
                        // duplicates are not looked at.
                        break;
                    }
                    // CAM_ONLINE_CHANGE goes out only on a real change, so a camera that stays
                    // visible across scans produces no repeated events.
                    if (camera.isOnLine != online) {
                        camera.isOnLine = online;
                        notifyMsg(new MsgData(Msgid.CAM_ONLINE_CHANGE, camera));
                    }
                }
            }
            return false;
        }
    };


    /**
     * The module name "sdk_vcam_base" passed to BaseServer is the same string OnAuthent looks up
     * in the authorised module list.
     */
    private CameraServer(String moduleName) {
        super(moduleName);
        init();
    }

    /**
     * Lazily creates the single instance with double-checked locking on the class object;
     * construction also runs init, which reads the database.
     */
    public static CameraServer intance() {
        if (instance == null) {
            synchronized (CameraServer.class){
                if (instance == null){
                    instance = new CameraServer("sdk_vcam_base");
                }
            }
        }
        return instance;
    }

    private void init() {
        // 初始化数据库相关变量
        cameraDao = new CameraDao(context);
        // 初始化cameras数据
        cameras = Collections.synchronizedList(new ArrayList<Camera>());
        // Seeds the list from every row CameraDao.queryAll returns, so cameras saved earlier count
        // as known before any connection.
        cameras.addAll(cameraDao.queryAll());

        try {
            // Each public field of Msgid is read as a static int through getInt(null) and watched
            // with its own CameraMsgDispatcher, so the batching cache and GPS counter are separate
            // for each message id; an exception on any field is logged and ends registration for
            // the fields after it.
            Class msgids = Msgid.class;
            Field[] flds = msgids.getFields();
            for (Field fd : flds) {
                watchMsg(fd.getInt(null), 1000, new CameraMsgDispatcher());
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        // 上传设备信息
        VTask uploadInfo = new VTask() {

            @Override
            protected Object doBackground(Object param) {
                uploadDeviceInfo();
                return null;
            }

            @Override
            protected void doPost(Object param) {
                onUploaded((Integer) param);
            }

            protected void onUploaded(Integer i) {

            }
        };
    }

    @Override
    public boolean OnAuthent() {
        VLog.v(TAG, "OnAuthent accessAuthentication. = " + accessAuthentication + ", model = sdk_vcam_base, index = " + accessAuthentication.getModuleValidList().indexOf("sdk_vcam_base"));
        return accessAuthentication.isValid() && accessAuthentication.getModuleValidList().indexOf("sdk_vcam_base") != -1;
    }

    @Override
    public List<Camera> getCameras() {
        return new ArrayList<Camera>(cameras);
    }

    @Override
    public void deleteCamera(Camera cam) {
        if (cam == null) {
            return;
        }
        Camera storedCam = getCameraByMacAddr(cam.camFactoryInfo.mac);
        if (storedCam == null) {
            return;
        }

        stopCameraConnTask(storedCam);
        cameras.remove(storedCam);
        cameraDao.delete(storedCam);
        this.notifyMsg(new MsgData(Msgid.CAM_DELETED, storedCam));
    }

    /**
     * Linear scan that returns the first camera whose factory MAC equals macAddr, or null for a
     * null or unmatched address.
     */
    public Camera getCameraByMacAddr(String macAddr) {
        if (macAddr == null) {
            return null;
        }
        for (Camera cam : cameras) {
            if (macAddr != null && macAddr.equals(cam.camFactoryInfo.mac)) {
                return cam;
            }
        }
        return null;
    }

    @Override
    public CamConnTask startCameraConnTask(final Camera camera, final boolean only2W, final OnCamConnTaskListener listener) {
        VLog.v(TAG, "startCameraConnTask isStartingCameraConnTask = " + startingConnTask + ", currentConnTask = " + connTask);
        // 全局只有一个连接，保证线性
        if (connTask != null || startingConnTask) {
            return null;
        }

        // Raised before the checks below, so a second caller arriving during validation is turned
        // away as well; every early return here clears it again.
        startingConnTask = true;
        // For a camera already stored, the stored object is used, so its isConnected, logonLevel
        // and netInfo take part in the flow instead of the caller's copy.
        Camera known = getCameraByMacAddr(camera.camFactoryInfo.mac);
        final boolean isNewCamera = known == null;
        final Camera target = isNewCamera ? camera : known;

        connTask = new CamConnTask(target);
        // A missing SSID or password fails at once: the listener receives onException with the
        // freshly built task, and both guard fields are reset so a new attempt can start.
        if (target == null || TextUtils.isEmpty(target.netInfo.wifiSSID) || TextUtils.isEmpty(target.netInfo.wifiPWD)) {
            if (listener != null) {
                listener.onException(new CamConnTaskException("camera wifi info can not be null.", null, 196865), connTask);
            }
            connTask = null;
            startingConnTask = false;
            return null;
        } else if (!DDPSDK.isLegalWifiHead(target.netInfo.wifiSSID)) {
            if (listener != null) {
                listener.onException(new CamConnTaskException("connect wifi exception.", null, 131841), connTask);
            }
            connTask = null;
            startingConnTask = false;
            return null;
        }
        return connectCamera(target, isNewCamera, only2W, listener);
    }

    /**
     * The steps after the checks of startCameraConnTask, on the connTask it set up: join the
     * camera's Wi-Fi, probe the device, log on, then store and announce the camera.
     */
    CamConnTask connectCamera(final Camera target, final boolean isNewCamera, final boolean only2W, final OnCamConnTaskListener listener) {
        // Only one camera is kept connected: a different current camera is disconnected with cause
        // 327938 before the new attempt starts.
        if (currentCamera != null && !target.equals(currentCamera)) {
            // 先断掉旧的连接
            cameraDisConn(currentCamera, 327938);
        }

        // 中断之前的工作线程
        VLog.v(TAG, "startNetworkConnectTaskThread = " + connectThread);
        // An older connect thread that is still running is interrupted, and the field is dropped
        // so the new thread replaces it.
        if (connectThread != null && connectThread.isAlive()) {
            try {
                VLog.v(TAG, "startNetworkConnectTaskThread.interrupt()");
                connectThread.interrupt();
                connectThread = null;
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            }
        }
        // Callbacks that NetworkMgr invokes while joining the camera's network; they move connTask
        // through its statuses and end the attempt by releasing connTask and startingConnTask.
        NetworkConnectListener listener4Net = new NetworkConnectListener() {

            @Override
            public void onException(int code) {
            }

            @Override
            public boolean onConnecting() {
                // Reports progress and returns the task's cancel flag to the network layer, so a
                // stopCameraConnTask call is visible while the join is still running.
                if (listener != null) {
                    listener.onConnecting(connTask);
                }
                return connTask.isCancel();
            }

            @Override
            public void onConnectResult(boolean success, boolean isLast) {
                // 取消了
                if (connTask.isCancel()) {
                    connTask.setStatus(12290);
                    if (listener != null) {
                        listener.onCancel(connTask);
                    }
                    connTask = null;
                    startingConnTask = false;
                    return;
                }
                // 网络连接失败
                if (!success) {
                    // A failed join passes the network layer's own exception and code
                    // (getUException, getUCode) on to the listener inside the
                    // CamConnTaskException.
                    connTask.setStatus(12291);
                    if (listener != null) {
                        listener.onException(new CamConnTaskException("connect wifi exception.", getUException(), getUCode()), connTask);
                    }
                    connTask = null;
                    startingConnTask = false;
                    return;
                }
                // Status advanced once the network is up, before any device command is sent.
                connTask.setStatus(8193);
                // 获取设备类型
                if (isNewCamera) {
                    RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(target, AbsApi.G_DEV_TYPE, null);
                    if (rspMsg.faultNo != 0) {
                        if (listener != null) {
                            listener.onException(new CamConnTaskException(rspMsg.toString(), null,
                                    131329), connTask);
                        }
                        connTask = null;
                        startingConnTask = false;
                        return;
                    }
                }
                // A stored camera that is still marked connected skips logon and reports success
                // at once; currentCamera and the database are left as they are.
                if (!isNewCamera && target.isConnected) {
                    // 已连接，直接回调成功
                    if (listener != null) {
                        listener.onSucceed(target, connTask);
                    }
                    connTask = null;
                    startingConnTask = false;
                    return;
                }
                try {
                    // 登录Camera、获取Camera基础信息
                    int faultNo = logonCamera(target, connTask, listener);
                    if (faultNo == 0) {
                        // Copies the camera's identity into its Wi-Fi record and stores it with
                        // CamWifiDao before the camera is marked connected.
                        target.netInfo.camMAC = target.camFactoryInfo.mac;
                        target.netInfo.camUUID = target.camFactoryInfo.uuid;
                        target.netInfo.camModel = target.model;
                        target.netInfo.camName = target.name;
                        CamWifiDao.instance().updateAndInsert(target.netInfo);
                        target.logonDate = System.currentTimeMillis();
                        target.isConnected = true;
                        // The camera becomes current and is registered with CameraShakeHandler,
                        // which cameraDisConn unregisters again and the Wi-Fi events pause or
                        // restart.
                        setCurrentCamera(target);
                        CameraShakeHandler.register(target);
                        CameraShakeHandler.startCameraShaking(target);
                        // The MAC is checked again before the insert, so a camera added by another
                        // path during the attempt is not stored twice.
                        if (isNewCamera && getCameraByMacAddr(target.camFactoryInfo.mac) == null) {
                            cameraDao.insert(target);
                            cameras.add(target);
                            // 发送添加新相机消息
                            notifyMsg(new MsgData(Msgid.CAM_ADDED, target));
                        }
                        // 登录成功
                        if (listener != null) {
                            listener.onSucceed(target, connTask);
                        }
                        // The task is released before the status queries and the CAM_CONNECTED
                        // post, so a new connection can be requested while those commands are
                        // still running.
                        connTask = null;
                        startingConnTask = false;
                        // 查询相机状态
                        queryCameraStatus();
                        // 发送相机已连接消息
                        notifyMsg(new MsgData(Msgid.CAM_CONNECTED, target));
                    } else {
                        // 登录失败，释放连接任务
                        connTask = null;
                        startingConnTask = false;
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onException(new CamConnTaskException("connect camera error.", e,
                                131329), connTask);
                    }
                    connTask = null;
                    startingConnTask = false;
                    return;
                }
            }

            @Override
            public boolean onPreConn(boolean connected, boolean isLast) {
                boolean preConnRst;
                if (!connected && only2W && !NetworkMgr.instance().isCameraStationConnected(target)) {
                    preConnRst = false;
                } else {
                    preConnRst = true;
                }
                if (preConnRst) {
                    onConnectResult(preConnRst, isLast);
                }
                return preConnRst;
            }

            // Three synchronous commands sent after a successful logon; their responses are
            // ignored, so a failure here does not undo the connection.
            void queryCameraStatus() {
                RemoteOptor.synSendCtrlCmd(target, AbsApi.DEV_QUERY_RUN_TIME, null);
                RemoteOptor.synSendCtrlCmd(target, AbsApi.GPS_STATE_QUERY, null);
                RemoteOptor.synSendCtrlCmd(target, AbsApi.GPS_SET_TrackDivideTime, TRACE_SPLIT_TIME);
            }
        };
        // The thread name joins the class name and the start time in milliseconds, so successive
        // connect threads can be told apart in logs.
        connectThread = new Thread(this.getClass().getSimpleName() + ".startCameraConnTask " + System.currentTimeMillis()) {
            @Override
            public void run() {
                // Blocking call with NetworkMgr.CONNECT_TIME_OUT; all results come back through
                // listener4Net, not through a return value.
                NetworkMgr.instance().startNetworkConnectTask(connTask, NetworkMgr.CONNECT_TIME_OUT, only2W, listener4Net);
            }
        };
        connectThread.start();
        // Returns before the connection completes; callers follow the outcome through the
        // listener, and the field may be cleared by the worker while they still hold this
        // reference.
        return connTask;
    }

    /**
     * Sends the session request, then authentication, and, when needed, the base-info, legality,
     * capability and preview steps. It returns 0 on success, the camera's faultNo when the session
     * or auth step fails, or -1 on the legality and video steps. Each failure is also sent to the
     * listener when both it and connTask are present.
     */
    int logonCamera(Camera camera, CamConnTask connTask, OnCamConnTaskListener listener) {
        RspMsg sessionRepRsp = RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_LOGIN_SESSION_REQ, null);
        if (sessionRepRsp.faultNo != 0) {
            if (connTask != null && listener != null) {
                listener.onException(new CamConnTaskException(sessionRepRsp.toString(), null, 131330), connTask);
            }
            return sessionRepRsp.faultNo;
        }
        RspMsg authRsp = RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_LOGIN_AUTH, null);
        if (authRsp.faultNo != 0) {
            if (connTask != null && listener != null) {
                listener.onException(new CamConnTaskException(authRsp.toString(), null, 131332), connTask);
            }
            return authRsp.faultNo;
        }
        // The full information steps run when the camera is not marked connected, or when it is
        // not current and has logonLevel <= 0. For example, a camera that is both current and
        // connected stops after auth and returns 0.
        if ((!camera.equals(currentCamera) && camera.logonLevel <= 0) || !camera.isConnected) {
            // 获取相机基础信息。
            RspMsg baseInfoRsp = getCameraBaseInfo(camera);
            if (baseInfoRsp.faultNo != 0) {
                if (connTask != null && listener != null) {
                    listener.onException(new CamConnTaskException(baseInfoRsp.toString(), null, 131331), connTask);
                }
                return baseInfoRsp.faultNo;
            }
            // Checked after the base-info response. An illegal camera posts CAM_LEGAL, so diagnose
            // listeners receive onCameraLegal with false, and logon fails with -1.
            if (!camera.isLegal) {
                notifyMsg(new MsgData(Msgid.CAM_LEGAL, camera));
                if (connTask != null && listener != null) {
                    listener.onException(new CamConnTaskException(baseInfoRsp.toString(), null, 131841), connTask);
                }
                return -1;
            }

            boolean isOk = true;
            // 获取视频采集能力
            RspMsg cpRspMsg = RemoteOptor.synSendCtrlCmd(camera, AbsApi.LIVE_VIDEO_CAP_REQ, null);
            if (cpRspMsg.faultNo != 0) {
                isOk = false;
            }

            // 设置预览参数
            if (isOk) {
                // Asks for 30 frames per second with stream type 0; the camera's camPlayState
                // takes these values only after the camera accepts them.
                CamPlayState state = new CamPlayState();
                state.curFrameRate = 30;
                state.curStreamType = 0;
                if (RemoteOptor.synSendCtrlCmd(camera, AbsApi.LIVE_VIDEO_CAP_SET, state).faultNo != 0) {
                    isOk = false;
                }
                if (isOk) {
                    camera.camPlayState.curFrameRate = state.curFrameRate;
                    camera.camPlayState.curStreamType = state.curStreamType;
                }
            }

            // A capability or preview-setting failure is reported with the base-info response
            // text, since no other response text is kept for these steps.
            if (!isOk) {
                if (connTask != null && listener != null) {
                    listener.onException(new CamConnTaskException(baseInfoRsp.toString(), null, 131333), connTask);
                }
                return -1;
            }
        }
        return 0;
    }

    @Override
    public void cameraDisConn(Camera camera, int type) {
        if (camera == null) {
            return;
        }
        CameraShakeHandler.unregister(camera);
        camera.isConnected = false;
        if (camera.equals(currentCamera)) {
            setCurrentCamera(null);
        }
        notifyMsg(new MsgData(Msgid.CAM_DISCONNECTED, camera).put("cause", type));
    }

    private void setCurrentCamera(Camera camera) {
        currentCamera = camera;
    }

    /**
     * The date command's result is not checked; only the time command decides the returned value.
     */
    private boolean syncDateTime(Camera camera) {
        RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_SET_DATE, null);
        RspMsg setTime = RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_SET_TIME, null);
        return setTime.faultNo == 0;
    }

    /**
     * A failed time sync is only logged, and the firmware update-source response is discarded; the
     * caller sees only the DEV_GET_BASE_INFO response.
     */
    private RspMsg getCameraBaseInfo(Camera camera) {
        RspMsg ret;
        boolean timeSyncFailed = false;

        /*
         * 设置Camera时间参数
         */
        timeSyncFailed = !syncDateTime(camera);
        if (timeSyncFailed) {
            VLog.i(TAG, "getCameraBaseInfo.synDateTime2Device failed.");
        }

        // 获取相机基础信息
        ret = RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_GET_BASE_INFO, null);

        /*
         * 相机固件信息
         */
        RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_QUERY_UPDATE_SOURCE, null);
        return ret;
    }

    @Override
    public boolean stopCameraConnTask(Camera camera) {
        if (camera == null) {
            return false;
        }
        try {
            if (connTask != null && camera.netInfo.wifiBSSID.equals(connTask.camera.netInfo.wifiBSSID)) {
                connTask.cancel();
                cameraDisConn(camera, 327938);
            }
            if (!camera.equals(currentCamera)) {
                if (camera.isConnected) {
                    cameraDisConn(camera, 327938);
                }
            } else {
                cameraDisConn(camera, 327938);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            return false;
        }
        return true;
    }

    @Override
    public Camera getCurrentConnectCamera() {
        return currentCamera;
    }

    @Override
    public Camera getLastLogonCamera() {
        Camera last = null;
        if (cameras != null && cameras.size() > 0) {
            last = cameras.get(0);
            for (Camera ca : cameras) {
                if (ca.logonDate > last.logonDate) {
                    last = ca;
                }
            }
        }
        return last;
    }

    @Override
    public void addCameraStateChangeListener(ICameraStateChange listener) {
        for (Set mp : getListenerSets(listener)) {
            mp.add(listener);
        }
    }

    @Override
    public void removeCameraStateChangeListener(ICameraStateChange listener) {
        for (Set mp : getListenerSets(listener)) {
            mp.remove(listener);
        }
    }

    @Override
    public int setCameraWifiAccount(Camera cam, String name, String password) {
        if (StringUtils.isEmpty(name)
                || StringUtils.isEmpty(password) || cam == null) {
            VLog.e(TAG, "setCameraWifiAccount name is empty or password is empty or cam == null. return null");
            return WIFI_ACCOUNT_PARAMS_EXCEPTION;
        }
        String[] wifiArr;
        if ("193.168.0.1".equals(cam.ipAddrStr)) {
            wifiArr = cam.netInfo.wifiSSID.split("_");
        } else {
            wifiArr = cam.getName().split("_");
        }
        // The part before the first underscore must be kept: with current name "AB_12", "AB_new"
        // is accepted and "XY_new" is rejected. A current name with no underscore gives one part,
        // so any new name passes.
        if ((wifiArr != null && wifiArr.length > 1) && !name.startsWith((wifiArr[0] + "_"))) {
            VLog.e(TAG, "can not change wifi name prefixion");
            return WIFI_ACCOUNT_PARAMS_EXCEPTION;
        }
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("username", name);
            paramJson.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The new credentials are saved on the camera before anything changes locally; a nonzero
        // faultNo returns WIFI_SAVE_FAIL and leaves the stored record untouched.
        RspMsg ret = RemoteOptor.synSendCtrlCmd(cam, AbsApi.DEV_LOGIN_MODIFY_AUTH_USER, paramJson.toString());
        if (ret.faultNo != 0) {
            return WIFI_SAVE_FAIL;
        }
        // Stays -1 when the SSID is unchanged, so no existing Wi-Fi configuration id is looked up.
        int networkId = -1;
        if (!cam.netInfo.wifiSSID.equals(name)) {// 支持修改wifi名称
            VLog.v(TAG, "wifi name change");
            // 记下原有wifi配置，稍后移除
            networkId = NetworkMgr.instance().getWifiNetworkIdByBssid(cam.netInfo.wifiBSSID);
        }
        // The in-memory camera and its database row take the new name and password before the
        // reboot, so both keep them even if the reconnect fails.
        cam.netInfo.wifiSSID = name;
        cam.name = name;
        cam.netInfo.wifiPWD = password;
        updateDbCameraNameOrPswByBssid(cam);
        if (!"193.168.0.1".equals(cam.ipAddrStr)) {
            // 非默认ip时不重启wifi
            return ret.faultNo;
        }

        /*
         * 修改后重启wifi
         */
        RspMsg reboot = reBootWIFI(cam);
        if (reboot.faultNo != 0) {
            return WIFI_RESTART_FAIL;
        }
        /*
         * 移除原有wifi配置
         */
        NetworkMgr.instance().removeWifiConfigByNetworkId(networkId);
        // Network listeners get onCameraWifiRebootStart, then the wait of WIFI_RESTART_TIME before
        // the new network is joined.
        notifyMsg(new MsgData(Msgid.CAM_WIFI_REBOOT_START, cam));
        TimeUtils.sleep(WIFI_RESTART_TIME);
        NetworkMgr.instance().connectToWifi(name, password);
        boolean isOk = NetworkMgr.instance().isCameraWifiOk(name, NetworkMgr.CONNECT_TIME_OUT, cam.ipAddrStr);
        // One retry is allowed: connect and check once more; a second failure returns
        // WIFI_CONNECTED_FAIL without posting CAM_WIFI_REBOOT_OK.
        if (!isOk) {// 网络有波动，再试一次
            NetworkMgr.instance().connectToWifi(name, password);
            isOk = NetworkMgr.instance().isCameraWifiOk(name, NetworkMgr.CONNECT_TIME_OUT, cam.ipAddrStr);
        }
        if (!isOk) {
            return WIFI_CONNECTED_FAIL;
        }
        notifyMsg(new MsgData(Msgid.CAM_WIFI_REBOOT_OK, cam));
        // Reached only after a successful reboot, so this is 0.
        return reboot.faultNo;
    }

    @Override
    public int setCameraHostAccount(Camera cam, String name, String password) {
        if (StringUtils.isEmpty(name)
                || StringUtils.isEmpty(password) || cam == null) {
            VLog.e(TAG, "setCameraHostAccount name is empty or password is empty or cam == null. return null");
            return WIFI_ACCOUNT_PARAMS_EXCEPTION;
        }
        GeneralParam generalParam = new GeneralParam();
        generalParam.strParam.put(PARAMS_KEY.HOST_SSID.key, name);
        RspMsg ret = generalSaveParams(cam, generalParam);
        if (ret.faultNo != 0) {
            return WIFI_SAVE_FAIL;
        }
        TimeUtils.sleep(50);
        GeneralParam pwdParam = new GeneralParam();
        pwdParam.strParam.put(PARAMS_KEY.HOST_PWD.key, password);
        ret = generalSaveParams(cam, pwdParam);
        if (ret.faultNo != 0) {
            return WIFI_SAVE_FAIL;
        }
        TimeUtils.sleep(50);
        /*
         * 修改后重启相机
         */
        RspMsg reboot = reBootCamera(cam);
        if (reboot.faultNo != 0) {
            return CAMERA_RESTART_FAIL;
        }
        return ret.faultNo;
    }

    @Override
    public RspMsg enableButtonPairMode(Camera camera) {

        return RemoteOptor.synSendCtrlCmd(camera, AbsApi.SETTING_ButtonMatch, null);
    }

    @Override
    public RspMsg formatCameraSDCard(Camera camera) {

        return RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_SDCARD_FORMAT, null);
    }

    @Override
    public CamSdCard getRemoteStorageStatis(Camera camera) {
        RspMsg ret;
        ret = RemoteOptor.synSendCtrlCmd(camera, AbsApi.API_GetStorageInfo, null);
        if (ret.faultNo != 0) {
            VLog.v(TAG, "get device storage fail.");
        } else {
            VLog.v(TAG, "get device storage success.");
        }

        return camera.sdCard;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<CamLogonInfo> getLogonInfos(Camera camera) {
        RspMsg ret = RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_GetLogonInfo, null);
        if (ret.faultNo != 0) {
            VLog.v(TAG, "get logon info to device fail.");
            return null;
        } else {
            VLog.v(TAG, "get logon info to device success.");
        }
        List<CamLogonInfo> arrayList = (List<CamLogonInfo>) ret.cusObj;
        if (arrayList.size() > 0) {
            arrayList.remove(0);
        }

        return arrayList;
    }

    @Override
    public JsonRspMsg generalQueryParams(Camera camera, String[] keys) {
        RspMsg ret = RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_GENERAL_QUERY_PARAM, keys);
        JsonRspMsg jsonRsp;
        if (ret instanceof JsonRspMsg) {
            jsonRsp = (JsonRspMsg) ret;
        } else {
            jsonRsp = new JsonRspMsg();
            jsonRsp.cusObj = ret.cusObj;
            jsonRsp.dataStr = ret.dataStr;
            jsonRsp.device = ret.device;
            jsonRsp.faultNo = ret.faultNo;
            jsonRsp.jsonRstData = new JSONObject();
        }
        if (jsonRsp.faultNo == 0) {
            try {
                JSONObject json = ((JsonRspMsg) ret).jsonRstData;
                json = JsonUtils.unpackGeneralRes2Comm(json);
                for (String key : keys) {
                    applyParamValue(key, json, (Camera) jsonRsp.device);
                }
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            }
        }
        return jsonRsp;
    }

    /**
     * Copies one queried value into the matching camera.config field; an empty key, a null JSON
     * object or camera, or an unknown key changes nothing.
     */
    private void applyParamValue(String key, JSONObject json, Camera camera) {
        if (StringUtils.isEmpty(key) || json == null || camera == null) {
            return;
        }
        if (PARAMS_KEY.SPEAKER.key.equals(key)) {
            camera.config.sound = json.optInt(key);
        } else if (PARAMS_KEY.HOST_SSID.key.equals(key)) {
            camera.config.hostSsid = json.optString(key);
        } else if (PARAMS_KEY.HOST_PWD.key.equals(key)) {
            camera.config.hostPwd = json.optString(key);
        } else if (PARAMS_KEY.MIC.key.equals(key)) {
            camera.config.mic = toSwitch(json.optString(key));
        } else if (PARAMS_KEY.IMG_FETCH_VIDEO_BEFORE.key.equals(key)) {
            // 需要两个条件同时满足
            int before = json.optInt(CamConfig.PARAMS_KEY.IMG_FETCH_VIDEO_BEFORE.key);
            int after = json.optInt(CamConfig.PARAMS_KEY.IMG_FETCH_VIDEO_AFTER.key);
            camera.config.imageVideoAssociated = ((before == 0 && after == 0) ? SWITCH.OFF : (
                    (before > 0 && after > 0) ? SWITCH.ON : SWITCH.NA));
        } else if (PARAMS_KEY.IMG_QUALITY.key.equals(key)) {
            camera.config.graphicQC = toLevel(json.optString(key));
        } else if (PARAMS_KEY.DISPLAY_MODE.key.equals(key)) {
            camera.config.displayMode = toDisplayMode(json.optInt(key));
        } else if (PARAMS_KEY.TIME_OSD.key.equals(key)) {
            camera.config.osdVideo = toSwitch(json.optString(key));
        } else if (PARAMS_KEY.SPEED_OSD.key.equals(key)) {
            camera.config.osdSpeed = toSwitch(json.optString(key));
        } else if (PARAMS_KEY.BOOT_SOUND.key.equals(key)) {
            camera.config.bootSound = toSwitch(json.optString(key));
        } else if (PARAMS_KEY.RECORD_STATUS.key.equals(key)) {
            camera.config.recordStatus = toSwitch(json.optString(key));
        } else if (PARAMS_KEY.PARKING_MODE.key.equals(key)) {
            camera.config.parkingMode = toSwitch(json.optString(key));
        } else if (PARAMS_KEY.HORIZONTAL_MIRROR.key.equals(key)) {
            camera.config.horizontalMirrorMode = toSwitch(json.optString(key));
        } else if (PARAMS_KEY.GSENSOR_MODE.key.equals(key)) {
            // Maps the integer to a level: -1→NA, 0→HIGH, 1→MIDDLE, 2→LOW. A missing key defaults
            // to -1 and so yields NA.
            String tmp = JsonUtils.turnInt2String(json.optInt(key, -1),
                    new int[]{-1, 0, 1, 2},
                    new String[]{LEVEL.NA.key, LEVEL.HIGH.key, LEVEL.MIDDLE.key, LEVEL.LOW.key});
            camera.config.gSensor = toLevel(tmp);
        } else if (PARAMS_KEY.PARKING_POWER_MGR.key.equals(key)) {
            // A missing key defaults to -1 and is passed to toParkingPowerMode unchanged.
            camera.config.parkingPowerMode = toParkingPowerMode(json.optInt(key, -1));
        } else if (PARAMS_KEY.EDOG.key.equals(key)) {
            // The camera's text values "na", "on", "off", "on_no_data" and "off_no_data" are
            // mapped to the matching EDOG keys before the enum lookup.
            int edogInt = JsonUtils.turnString2Int(json, key, new String[]{"na", "on", "off", "on_no_data", "off_no_data"},
                    new int[]{EDOG.NA.key, EDOG.ON_DATA.key, EDOG.OFF_DATA.key, EDOG.ON_NULL.key, EDOG.OFF_NULL.key});
            camera.config.edog = toEdogMode(edogInt);
        } else if (PARAMS_KEY.SYSTEM_RUN_TIME.key.equals(key)) {
            camera.config.cameraRunTime = json.optInt(key);
        } else if (PARAMS_KEY.HOST_SSID.key.equals(key)) {
            String value = json.optString(key);
            if (!StringUtils.isEmpty(value)) {
                camera.config.hostSsid = value;
            }
        } else if (PARAMS_KEY.HOST_PWD.key.equals(key)) {
            String value = json.optString(key);
            if (!StringUtils.isEmpty(value)) {
                camera.config.hostPwd = value;
            }
        }
    }

    /**
     * Any value other than the NORMAL or MOVIE key falls back to NORMAL.
     */
    private VIDEO_DISPLAY_MODE toDisplayMode(int org) {
        VIDEO_DISPLAY_MODE rst = VIDEO_DISPLAY_MODE.NORMAL;
        if (VIDEO_DISPLAY_MODE.NORMAL.key == org) {
            rst = VIDEO_DISPLAY_MODE.NORMAL;
        } else if (VIDEO_DISPLAY_MODE.MOVIE.key == org) {
            rst = VIDEO_DISPLAY_MODE.MOVIE;
        }
        VLog.v(TAG, "turnInt2DisplayMode org = " + org + ", rst = " + rst);
        return rst;
    }

    /**
     * Any value matching none of the five EDOG keys falls back to NA.
     */
    private EDOG toEdogMode(int org) {
        EDOG rst = EDOG.NA;
        if (EDOG.NA.key == org) {
            rst = EDOG.NA;
        } else if (EDOG.ON_DATA.key == org) {
            rst = EDOG.ON_DATA;
        } else if (EDOG.OFF_DATA.key == org) {
            rst = EDOG.OFF_DATA;
        } else if (EDOG.ON_NULL.key == org) {
            rst = EDOG.ON_NULL;
        } else if (EDOG.OFF_NULL.key == org) {
            rst = EDOG.OFF_NULL;
        }
        VLog.v(TAG, "turn2Edog org = " + org + ", rst = " + rst);
        return rst;
    }

    /**
     * Any value matching none of the PARKING_POWER_MODE keys, including -1 when that is not the NA
     * key, falls back to NA.
     */
    private PARKING_POWER_MODE toParkingPowerMode(int org) {
        PARKING_POWER_MODE rst = PARKING_POWER_MODE.NA;
        if (PARKING_POWER_MODE.NA.key == org) {
            rst = PARKING_POWER_MODE.NA;
        } else if (PARKING_POWER_MODE.MINUTE_15.key == org) {
            rst = PARKING_POWER_MODE.MINUTE_15;
        } else if (PARKING_POWER_MODE.HOUR_1.key == org) {
            rst = PARKING_POWER_MODE.HOUR_1;
        } else if (PARKING_POWER_MODE.HOUR_6.key == org) {
            rst = PARKING_POWER_MODE.HOUR_6;
        } else if (PARKING_POWER_MODE.DAY_1.key == org) {
            rst = PARKING_POWER_MODE.DAY_1;
        } else if (PARKING_POWER_MODE.NEVER.key == org) {
            rst = PARKING_POWER_MODE.NEVER;
        }

        VLog.v(TAG, "turn2ParkingPowerMode org = " + org + ", rst = " + rst);
        return rst;
    }

    /**
     * Compares string keys; null or unknown text gives NA.
     */
    private LEVEL toLevel(String org) {
        LEVEL level = LEVEL.NA;
        if (LEVEL.HIGH.key.equals(org)) {
            level = LEVEL.HIGH;
        } else if (LEVEL.MIDDLE.key.equals(org)) {
            level = LEVEL.MIDDLE;
        } else if (LEVEL.LOW.key.equals(org)) {
            level = LEVEL.LOW;
        } else if (LEVEL.NA.key.equals(org)) {
            level = LEVEL.NA;
        }

        VLog.v(TAG, "turn2Level org = " + org + ", level = " + level);
        return level;
    }

    /**
     * Null or unknown text gives NA, the same as an explicit NA key.
     */
    private SWITCH toSwitch(String org) {
        SWITCH rst = SWITCH.NA;
        if (SWITCH.ON.key.equals(org)) {
            rst = SWITCH.ON;
        } else if (SWITCH.OFF.key.equals(org)) {
            rst = SWITCH.OFF;
        } else if (SWITCH.NA.key.equals(org)) {
            rst = SWITCH.NA;
        }
        VLog.v(TAG, "turn2Switch org = " + org + ", rst = " + rst);
        return rst;
    }

    @Override
    public RspMsg generalSaveParams(Camera camera, GeneralParam generalParam) {

        return RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_GENERAL_SAVE_PARAM, generalParam);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<EventFile> getResEventFiles(Camera camera) {
        RspMsg ret;
        ret = RemoteOptor.synSendCtrlCmd(camera, AbsApi.RES_EVENT_QUERY, null);
        if (ret.faultNo != 0) {
            return null;
        }
        return (ArrayList<EventFile>) ret.cusObj;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PlayFile> getResPlayFiles(Camera camera) {
        // Returns null on a fault; otherwise the response's PlayFile list as it is.
        RspMsg ret;
        ret = RemoteOptor.synSendCtrlCmd(camera, AbsApi.PLAYBACK_FILE_LIST_QUERY, null);
        if (ret.faultNo != 0) {
            return null;
        }
        return (ArrayList<PlayFile>) ret.cusObj;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<TrackFile> getResTrackFiles(Camera camera) {
        boolean isOk = false;
        List<TrackFile> resArr = new ArrayList<TrackFile>();
        // 获取新格式轨迹文件
        RspMsg tarGpsGspGsensorRsp = RemoteOptor.synSendCtrlCmd(camera, AbsApi.TRACK_FILES_QUERY, null);
        if (tarGpsGspGsensorRsp.faultNo == 0) {
            resArr.addAll((ArrayList<TrackFile>) tarGpsGspGsensorRsp.cusObj);
            isOk = true;
        }
        // 获取gps压缩文件
        RspMsg tarRsp = RemoteOptor.synSendCtrlCmd(camera, AbsApi.GPS_FILE_TAR_QUERY, null);
        if (tarRsp.faultNo == 0) {
            resArr.addAll((ArrayList<TrackFile>) tarRsp.cusObj);
            isOk = true;
        }
        // 获取gsensor压缩文件
        RspMsg tarGsensorRsp = RemoteOptor.synSendCtrlCmd(camera, AbsApi.GSENSOR_FILE_TAR_QUERY, null);
        if (tarGsensorRsp.faultNo == 0) {
            resArr.addAll((ArrayList<TrackFile>) tarGsensorRsp.cusObj);
            isOk = true;
        }
        return isOk ? resArr : null;
    }

    @Override
    public List<String> getResTrackCache(Camera camera) {
        BufferedReader br = null;
        List<String> list = new ArrayList<String>();
        try {
            File file = new File(getCache(FileUtils.forceTrimFileName(camera.camFactoryInfo.mac)));
            download(camera, "current.gpx", file, 1, null);
            try {
                br = new BufferedReader(new FileReader(file));
                String tempString = null;
                while ((tempString = br.readLine()) != null) {
                    list.add(tempString);
                }
            } catch (IOException e) {
                VLog.e(TAG, e);
            } finally {
                IoUtils.closeSilently(br);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return list;
    }

    @Override
    public boolean deleteRes(Camera camera, List<String> fileNames) {
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(camera, AbsApi.RES_EVENT_DEL, fileNames);
        return rspMsg.faultNo == 0;
    }

    @Override
    public FileLoadTask download(Camera camera, String camResName, File locaSaveFile, int threadNum, OnFileLoadListener listener) throws IllegalArgumentException, DownloadException,
            TransportUnInitiallizedException {
        VLog.v(TAG, "download camResName = " + camResName + ", locaSaveFile = " + locaSaveFile + ", threadNum = " + threadNum + ", camera = " + camera);
        if (camera == null || camResName == null || locaSaveFile == null) {
            throw new IllegalArgumentException("camera && locaSourceFile can not be null");
        }
        if (TextUtils.isEmpty(camera.ipAddrStr)) {
            throw new IllegalArgumentException("camera.ipAddrStr can not be null");
        }
        if (threadNum < 1) {
            threadNum = 1;
        }
        // 最高10个线程
        if (threadNum > 10) {
            threadNum = 10;
        }

        final String url = "http://" + camera.ipAddrStr + ":80/" + camResName;
        final FileLoadTask task = new FileLoadTask(0, locaSaveFile.getAbsolutePath(), url);
        // Progress callbacks copy the total and loaded sizes into the task before passing it to
        // the caller's listener; isInterrupt reports the task's cancel flag back to the
        // downloader.
        DownloadProgressListener loadListener = new DownloadProgressListener() {

            @Override
            public void onStart(long total) {
                task.length = total;
                if (listener != null) {
                    listener.onStart(task);
                }
            }

            @Override
            public void onDownloadSize(long loadSize) {
                task.loadLength = loadSize;
                if (listener != null) {
                    listener.onLoad(task);
                }
            }

            @Override
            public void onDownError(TransportException e) {
                if (listener != null) {
                    listener.onException(task, e);
                }
            }

            @Override
            public void onStopped(String msg) {
                if (listener != null) {
                    listener.onCancel(task);
                }
            }

            @Override
            public void onFinish(String msg) {
                if (listener != null) {
                    listener.onFinish(task);
                }
            }

            @Override
            public boolean isInterrupt() {
                return task.isCancel();
            }
        };
        // More than one thread uses ParallelDownloader, and any exception it throws is wrapped in
        // DownloadException. A single thread goes through the camera's own transport, with the
        // speed-limit flag inverted.
        if (threadNum > 1) {
            ParallelDownloader downloader = new ParallelDownloader(url, locaSaveFile, threadNum);
            try {
                downloader.startDownload(loadListener);
            } catch (Exception e) {
                throw new DownloadException("ParallelDownloader startException", e);
            }
        } else {
            camera.getTransport().download(camResName, locaSaveFile, loadListener, !camera.isLimitDownloadSpeed());
        }

        return task;
    }

    @Override
    public FileLoadTask upload(Camera camera, final File locaSourceFile, String camResName, String md5, final OnFileLoadListener listener)
            throws IllegalArgumentException, TransportException {
        if (camera == null || locaSourceFile == null) {
            throw new IllegalArgumentException("camera && locaSourceFile can not be null");
        }
        if (TextUtils.isEmpty(camera.ipAddrStr)) {
            throw new IllegalArgumentException("camera.ipAddrStr can not be null");
        }

        String fName = TextUtils.isEmpty(camResName) ? locaSourceFile.getName() : camResName;
        if (!TextUtils.isEmpty(md5)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("filename", fName);
                jsonObject.put("md5", md5);
                RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_SEND_MD5_CODE, jsonObject.toString());
            } catch (Exception e) {
                VLog.e(TAG, "", e);
            }
        }

        final String url = String.format("http://%s/UploadFile", camera.ipAddrStr);
        final FileLoadTask task = new FileLoadTask(1, locaSourceFile.getAbsolutePath(), url);
        UploadProgressListener loadListener = new UploadProgressListener() {

            @Override
            public void onStart(long total) {
                task.setStart(total);
                if (listener != null) {
                    listener.onStart(task);
                }
            }

            @Override
            public void onUploadSize(long loadSize) {
                task.loadLength = loadSize;
                if (listener != null) {
                    listener.onLoad(task);
                }
                // onUpError checks the same cancel flag, so an error after cancellation is
                // reported to the listener as onCancel, not onException.
                if (task.isCancel()) {
                    throw new NullPointerException();
                }
            }

            @Override
            public void onUpError(Exception e) {
                if (listener != null) {
                    if (task.isCancel()) {
                        listener.onCancel(task);
                    } else {
                        listener.onException(task, e);
                    }
                }
            }

            @Override
            public void onFinish(String msg) {
                if (listener != null) {
                    listener.onFinish(task);
                }
            }
        };
        new HttpFileUploader().startUpload(url, null, fName, locaSourceFile, loadListener);
        return task;
    }

    /**
     * Returns one set for each callback interface the listener implements, so a single listener
     * can be added to several sets; a null listener gives an empty list, and add and remove then
     * do nothing.
     */
    private final List<Set> getListenerSets(ICameraStateChange listener) {
        ArrayList<Set> sets = new ArrayList<Set>();
        if (listener == null) {
            return sets;
        }
        if (listener instanceof OnCamSnapshotListener) {
            sets.add(snapshotListeners);
        }
        if (listener instanceof OnCamLifeCycleListener) {
            sets.add(lifeCycleListeners);
        }
        if (listener instanceof OnCamResourceListener) {
            sets.add(resourceListeners);
        }
        if (listener instanceof OnCamResource2NotifyUserListener) {
            sets.add(resource2NotifyUserListeners);
        }
        if (listener instanceof OnCamRealLocationListener) {
            sets.add(realLocationListeners);
        }
        if (listener instanceof OnCamPlayStateListener) {
            sets.add(playStateListeners);
        }
        if (listener instanceof OnCamSDCardListener) {
            sets.add(sdCardListeners);
        }
        if (listener instanceof OnCamRemoteButtonListener) {
            sets.add(remoteButtonListeners);
        }
        if (listener instanceof OnCamDiagnoseListener) {
            sets.add(diagnoseListeners);
        }
        if (listener instanceof OnCamStatisticListener) {
            sets.add(statisticListeners);
        }
        if (listener instanceof OnCamNetworkListener) {
            sets.add(networkListeners);
        }
        return sets;
    }

    /**
     * Receives one message id from init's registration and routes it to listeners. GPS_STATE,
     * GPS_DATA, GSENSOR_DATA and SPORT_POINT are coalesced: only the latest message of each is
     * kept until the step runnable delivers it. Every other id is dispatched at once.
     */
    class CameraMsgDispatcher implements MsgWatcher {

        private HashMap<Integer, MsgData> msgCache = new HashMap<Integer, MsgData>();
        Set<Integer> bMsgIds = new HashSet<>();
        VStepRunnable runnable = new VStepRunnable("TrackService.updateCurLocation") {

            MsgData md = null;

            // For each batched id, takes the cached message, clears the slot, and dispatches it if
            // one was present; e.g. three GPS_DATA messages arriving before a step deliver only
            // the third.
            @Override
            public void onStep() {
                for (int id : bMsgIds) {
                    // 先取下来
                    md = msgCache.get(id);
                    // 清空原始数据
                    msgCache.put(id, null);
                    // 有数据则分发
                    if (md != null) {
                        dispatchMsg(md);
                    }
                }
            }
        };

        /**
         * Counts valid GPS fixes handled by this dispatcher; the location is stored on counts 0,
         * 5, 10 and so on, so fixes 1 and 6 are written and fixes 2 to 5 are not.
         */
        int count = 0;

        public CameraMsgDispatcher() {
            // 这些消息合并后按步分发
            bMsgIds.add(Msgid.GPS_STATE);
            bMsgIds.add(Msgid.GPS_DATA);
            bMsgIds.add(Msgid.GSENSOR_DATA);
            bMsgIds.add(Msgid.SPORT_POINT);
            for (int i : bMsgIds) {
                msgCache.put(i, null);
            }
        }

        @Override
        public boolean onMsgOccur(MsgData msg) {
            // A batched id overwrites any undelivered message of the same id, then resumes the
            // runnable so a later step delivers it.
            if (bMsgIds.contains(msg.msgid)) {
                msgCache.put(msg.msgid, msg);
                runnable.resume();
                return false;
            }
            return dispatchMsg(msg);
        }

        @SuppressWarnings("unchecked")
        private boolean dispatchMsg(MsgData msg) {
            switch (msg.msgid) {
                // NetworkMgr is hooked up only once this message says it exists: the scan watcher
                // and the network switch listener are registered here.
                case Msgid.NETWORK_MGR_CREATED:
                    NetworkMgr.instance().watchMsg(589841, wifiListWatcher);
                    NetworkMgr.instance().registerNetworkSwitchListener(networkSwitchListener);
                    break;
                case Msgid.CAM_ADDED:
                    Camera addCam = (Camera) msg.data;
                    for (OnCamLifeCycleListener cl : lifeCycleListeners) {
                        cl.onCameraAdded(addCam);
                    }
                    break;
                case Msgid.CAM_CONNECTED:
                    Camera conCam = (Camera) msg.data;
                    for (OnCamLifeCycleListener cl : lifeCycleListeners) {
                        cl.onCameraConnected(conCam);
                    }
                    break;
                case Msgid.CAM_DISCONNECTED:
                    Camera disCam = (Camera) msg.data;
                    // The cause was stored as an Integer by cameraDisConn or by the sender of the
                    // message; it is unboxed here for the lifecycle callback.
                    int cause = (Integer) msg.get("cause");
                    for (OnCamLifeCycleListener cl : lifeCycleListeners) {
                        cl.onCameraDisConnected(disCam, cause);
                    }
                    break;
                case Msgid.CAM_DELETED:
                    Camera delCam = (Camera) msg.data;
                    for (OnCamLifeCycleListener cl : lifeCycleListeners) {
                        cl.onCameraDeleted(delCam);
                    }
                    break;
                case Msgid.EVENT_FILE_ADD:
                    Camera addFileCam = (Camera) msg.data;
                    EventFile addEvFile = (EventFile) msg.get("file");
                    for (OnCamResourceListener cr : resourceListeners) {
                        cr.onEventFileChange(OnCamResourceListener.CHANGE.ADD, addFileCam, addEvFile);
                    }
                    break;
                case Msgid.EVENT_FILE_DEL:
                    Camera delFileCam = (Camera) msg.data;
                    EventFile delEvFile = (EventFile) msg.get("file");
                    for (OnCamResourceListener cr : resourceListeners) {
                        cr.onEventFileChange(OnCamResourceListener.CHANGE.DELETE, delFileCam, delEvFile);
                    }
                    break;
                case Msgid.PLAY_FILE_ADD:
                    Camera addPlayFileCam = (Camera) msg.data;
                    PlayFile addPlayFile = (PlayFile) msg.get("file");
                    for (OnCamResourceListener cr : resourceListeners) {
                        cr.onPlayFileChange(OnCamResourceListener.CHANGE.ADD, addPlayFileCam, addPlayFile);
                    }
                    break;
                case Msgid.PLAY_FILE_DEL:
                    Camera delPlayFileCam = (Camera) msg.data;
                    PlayFile delPlayFile = (PlayFile) msg.get("file");
                    for (OnCamResourceListener cr : resourceListeners) {
                        cr.onPlayFileChange(OnCamResourceListener.CHANGE.DELETE, delPlayFileCam, delPlayFile);
                    }
                    break;
                case Msgid.PLAY_FILE_INIT:
                    Camera initPlayFileCam = (Camera) msg.data;
                    List<PlayFile> playFilesinitFile = (List<PlayFile>) msg.get("files");
                    for (OnCamResourceListener cr : resourceListeners) {
                        // A PLAY_FILE_INIT message without a "files" list reaches no listener.
                        if (playFilesinitFile != null) {
                            cr.onPlayFileInit(OnCamResourceListener.CHANGE.INIT, initPlayFileCam, playFilesinitFile);
                        }
                    }
                    break;
                case Msgid.TRACK_FILE_ADD:
                    Camera addTrackFileCam = (Camera) msg.data;
                    TrackFile addTrackFile = (TrackFile) msg.get("file");
                    for (OnCamResourceListener cr : resourceListeners) {
                        cr.onTrackFileChange(OnCamResourceListener.CHANGE.ADD, addTrackFileCam, addTrackFile);
                    }
                    break;
                case Msgid.TRACK_FILE_DEL:
                    Camera delTrackFileCam = (Camera) msg.data;
                    TrackFile delTrackFile = (TrackFile) msg.get("file");
                    for (OnCamResourceListener cr : resourceListeners) {
                        cr.onTrackFileChange(OnCamResourceListener.CHANGE.DELETE, delTrackFileCam, delTrackFile);
                    }
                    break;
                case Msgid.GPS_DATA:
                    Camera camera = (Camera) msg.data;
                    String location = (String) msg.get("gpsdata");
                    String gga = (String) msg.get("ggadata");

                    // Treats the string as an NMEA RMC sentence: it must split into exactly 13
                    // comma fields with status "A" (valid fix) in field 2, or the message is
                    // dropped. Java's split drops trailing empty fields, so a sentence ending in
                    // empty fields has fewer parts and is dropped too.
                    String[] arrGPRMC = location.split(",");
                    if (arrGPRMC.length != 13 || !"A".equals(arrGPRMC[2])) {
                        break;
                    }
                    camera.camStatistic.lastGpRmc = location;
                    camera.camStatistic.lastGpgga = gga;
                    // The last fix is kept in camStatistic on every valid message but written to
                    // the database only every fifth time, using the counter above.
                    if (count % 5 == 0) {
                        cameraDao.updateLastLocation(camera);
                    }
                    count += 1;
                    for (OnCamRealLocationListener cr : realLocationListeners) {
                        cr.onLocation(camera, location, gga);
                    }
                    break;
                case Msgid.GPS_STATE:
                    Camera gpsStateCam = (Camera) msg.data;
                    for (OnCamRealLocationListener cr : realLocationListeners) {
                        cr.onGpsState(gpsStateCam, gpsStateCam.camGspState);
                    }
                    break;
                case Msgid.SPORT_POINT:
                    Camera sportCam = (Camera) msg.data;
                    String gpsStr = (String) msg.get("sportdata");
                    String[] gPointPro = (String[]) msg.get("gpsarr");
                    for (OnCamRealLocationListener cr : realLocationListeners) {
                        cr.onEventPoint(sportCam, gpsStr, gPointPro);
                    }
                    break;
                case Msgid.GSENSOR_DATA:
                    Camera sensorCam = (Camera) msg.data;
                    String data = (String) msg.get("gsensordata");
                    for (OnCamRealLocationListener cr : realLocationListeners) {
                        cr.onSensor(sensorCam, data);
                    }
                    break;
                case Msgid.SD_FORMAT_START:
                    Camera formatStartCam = (Camera) msg.data;
                    int waitTime = (Integer) msg.get("waittime");
                    for (OnCamSDCardListener cr : sdCardListeners) {
                        cr.onFormatStart(formatStartCam, waitTime);
                    }
                    break;
                case Msgid.SD_FORMAT_RESULT:
                    Camera formatResultCam = (Camera) msg.data;
                    // The "success" value is unboxed from a Boolean stored in the message.
                    boolean isOk = (Boolean) msg.get("success");
                    for (OnCamSDCardListener cr : sdCardListeners) {
                        cr.onFormatResult(formatResultCam, isOk);
                    }
                    break;
                case Msgid.SD_STATE:
                    Camera sdStateCam = (Camera) msg.data;
                    for (OnCamSDCardListener cr : sdCardListeners) {
                        cr.onStateChange(sdStateCam, sdStateCam.sdCard);
                    }
                    break;
                case Msgid.BTN_MATCH_START:
                    Camera matchStartCam = (Camera) msg.data;
                    int matchWaitTime = (Integer) msg.get("waittime");
                    for (OnCamRemoteButtonListener cr : remoteButtonListeners) {
                        cr.onMatchStart(matchStartCam, matchWaitTime);
                    }
                    break;
                case Msgid.BTN_MATCH_RESULT:
                    Camera matchResultCam = (Camera) msg.data;
                    boolean matchOk = (Boolean) msg.get("success");
                    for (OnCamRemoteButtonListener cr : remoteButtonListeners) {
                        cr.onMatchResult(matchResultCam, matchOk);
                    }
                    break;
                case Msgid.BTN_BATTERY:
                    Camera batteryCam = (Camera) msg.data;
                    for (OnCamRemoteButtonListener cr : remoteButtonListeners) {
                        cr.onBatteryChange(batteryCam, batteryCam.camButtonInfo);
                    }
                    break;
                case Msgid.HW_STATE:
                    Camera hardwareCam = (Camera) msg.data;
                    for (OnCamDiagnoseListener cr : diagnoseListeners) {
                        cr.onHardwareStateChange(hardwareCam, hardwareCam.camHardwareState);
                    }
                    break;
                case Msgid.CAM_LEGAL:
                    Camera legalCam = (Camera) msg.data;
                    for (OnCamDiagnoseListener cr : diagnoseListeners) {
                        cr.onCameraLegal(legalCam, legalCam.isLegal);
                    }
                    break;
                case Msgid.STATISTIC:
                    Camera statisticCam = (Camera) msg.data;
                    for (OnCamStatisticListener cr : statisticListeners) {
                        cr.onStatisticChange(statisticCam, statisticCam.camStatistic);
                    }
                    break;
                case Msgid.CAM_WIFI_CONNECTED:
                    Camera wifiConCam = (Camera) msg.data;
                    // CameraShakeHandler is restarted on Wi-Fi reconnect and paused on disconnect,
                    // before the network listeners are told.
                    CameraShakeHandler.startCameraShaking(wifiConCam);
                    for (OnCamNetworkListener cl : networkListeners) {
                        cl.onCameraWifiConnected(wifiConCam);
                    }
                    break;
                case Msgid.CAM_WIFI_DISCONNECTED:
                    Camera wifiDisCam = (Camera) msg.data;
                    CameraShakeHandler.pauseCameraShaking(wifiDisCam);
                    for (OnCamNetworkListener cl : networkListeners) {
                        cl.onCameraWifiDisConnected(wifiDisCam);
                    }
                    break;
                case Msgid.CAM_WIFI_REBOOT_START:
                    Camera rebootStartCam = (Camera) msg.data;
                    for (OnCamNetworkListener cl : networkListeners) {
                        cl.onCameraWifiRebootStart(rebootStartCam);
                    }
                    break;
                case Msgid.CAM_WIFI_REBOOT_OK:
                    Camera rebootOkCam = (Camera) msg.data;
                    for (OnCamNetworkListener cl : networkListeners) {
                        cl.onCameraWifiRebootOk(rebootOkCam);
                    }
                    break;
                case Msgid.EVENT_FILE_NOTIFY_USER:
                    Object addEvFileObj = msg.data;
                    for (OnCamResource2NotifyUserListener cr : resource2NotifyUserListeners) {
                        cr.onEventFileChange(OnCamResource2NotifyUserListener.CHANGE.ADD, addEvFileObj);
                    }
                    break;
                case Msgid.CAM_WIFI_NAME_CHANGE:
                    Camera cam = (Camera) msg.data;
                    for (OnCamNetworkListener cl : networkListeners) {
                        cl.onCameraWifiNameChange(cam, cam.netInfo.wifiSSID);
                    }
                    break;
                case Msgid.CAM_ONLINE_CHANGE:
                    Camera onlineCam = (Camera) msg.data;
                    for (OnCamNetworkListener cl : networkListeners) {
                        cl.onCameraOnlineChange(onlineCam, onlineCam.isOnLine);
                    }
                    break;
                case Msgid.SNAPSHOT:
                    Camera snapshotCam = (Camera) msg.data;
                    EventFile snapshotPic = (EventFile) msg.get("file");
                    for (OnCamSnapshotListener cl : snapshotListeners) {
                        cl.onSnapshot(snapshotCam, snapshotPic);
                    }
                    break;
                case Msgid.CAM_DISCONNECT_REQ:
                    // A disconnect request from elsewhere is routed to cameraDisConn, which in
                    // turn posts CAM_DISCONNECTED for the lifecycle listeners.
                    cameraDisConn((Camera) msg.data, (Integer) msg.get("cause"));
                    break;
                default:
                    break;
            }
            // Every branch, including unknown ids, ends by returning false, the same result
            // onMsgOccur gives for batched ids.
            return false;
        }
    }

    /**
     * Registered with NetworkMgr on NETWORK_MGR_CREATED; it turns network changes into module
     * messages so they go through the dispatchers like other events.
     */
    private final NetworkSwitchListener networkSwitchListener = new NetworkSwitchListener() {

        @Override
        public void onInternetConnected(VNetworkInfo networkInfo) {
        }

        @Override
        public void onCameraWifiDisconnected(boolean haveOtherWifi) {
            // A Wi-Fi drop is reported only while a current camera exists and is marked connected;
            // otherwise it is ignored.
            if (currentCamera != null && currentCamera.isConnected) {
                notifyMsg(new MsgData(Msgid.CAM_WIFI_DISCONNECTED, currentCamera));
            }
        }

        @Override
        public void onCameraWifiConnected(Camera camera) {
            notifyMsg(new MsgData(Msgid.CAM_WIFI_CONNECTED, camera));
        }
    };

    @Override
    protected String getOnAuthentIllegelMsg() {
        return "Camera module authorization illegal.";
    }

    @Override
    public void destroy() {
    }

    @Override
    public RspMsg enableSuperDownloadMode(Camera camera, boolean enable) {

        return RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_SUPER_DOWNLOAD, enable);
    }

    @Override
    public void updateDbCameraNameOrPswByBssid(Camera camera) {
        cameraDao.updateDbCameraNameOrPswByBssid(camera);
    }

    /**
     * Fills the report from the first camera in the list only; missing version, config or factory
     * info leave those fields unset or default, and with no cameras only appKey is set.
     */
    private TerminalDevice buildDeviceInfo() {
        TerminalDevice td = new TerminalDevice();
        td.appKey = DDPSDK.getSDKInfo().getAppKey();
        if (cameras != null && cameras.size() > 0) {
            Camera cam = cameras.get(0);
            td.name = cam.getName();
            td.version = cam.camVersionInfo != null ? cam.camVersionInfo.cameraVersion : "";
            td.runTime = cam.config != null ? cam.config.cameraRunTime : 0;
            if (cam.camFactoryInfo != null) {
                td.orderNum = cam.camFactoryInfo.orderNum;
                td.testDate = cam.camFactoryInfo.testDate;
                td.uuid = cam.camFactoryInfo.uuid;
                td.macAddr = cam.camFactoryInfo.mac;
            }
        }
        return td;
    }

    /**
     * Posts the device report as JSON to COLLECT_DEVICE_INFO with an empty Cookie header. Failures
     * are only logged, and only HTTP 200 is logged as success.
     */
    private void uploadDeviceInfo() {
        HttpRequest req = HttpRequest.post(ServerApi.COLLECT_DEVICE_INFO);
        req.contentType("application/json");
        req.header("Cookie", "");
        try {
            TerminalDevice td = buildDeviceInfo();
            String param = JsonUtils.getObjectMapper().writeValueAsString(td);
            req.send(param);
            int rsp = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApi.COLLECT_DEVICE_INFO,
                    param, rsp, rbody));
            if (rsp == 200) {
                VLog.v(TAG, "uploadCameraInfo successful.");
            }
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
    }

    @Override
    public RspMsg reBootCamera(Camera camera) {

        return RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_REBOOT, null);
    }

    @Override
    public RspMsg buttonTrackPicture(Camera camera) {

        return RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_BUTTON_TRACK_PICTURE, null);
    }

    @Override
    public RspMsg changeWifiMode2StationMode(Camera camera) {

        return RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_AP_2_STATION, null);
    }

    @Override
    public RspMsg changeWifiMode2ApMode(Camera camera) {

        return RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_STATION_2_AP, null);
    }

    @Override
    public CAMERA_WIFI_MODE checkCameraWifiMode(Camera camera) {
        CAMERA_WIFI_MODE mode = CAMERA_WIFI_MODE.WIFI_MODE_UNKNOW;
        RspMsg wifiModeRsp = RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_CHECK_WIFI_MODE, null);
        int wifiModeInt = -1;
        if (wifiModeRsp instanceof JsonRspMsg) {
            wifiModeInt = ((JsonRspMsg) wifiModeRsp).jsonRstData.optInt("WifiMode", -1);
        }
        switch (wifiModeInt) {
            case CamConfig.CAMERA_WIFI_MODE_AP:
                mode = CAMERA_WIFI_MODE.WIFI_MODE_AP;
                break;
            case CamConfig.CAMERA_WIFI_MODE_STATION:
                mode = CAMERA_WIFI_MODE.WIFI_MODE_STATION;
                break;
        }
        return mode;
    }

    @Override
    public RspMsg reBootWIFI(Camera camera) {

        RspMsg reboot = RemoteOptor.synSendCtrlCmd(camera, AbsApi.DEV_REBOOT_WIFI, null);
        if (reboot.faultNo == 0) {
            notifyMsg(new MsgData(Msgid.CAM_WIFI_DISCONNECTED, camera));
        }
        return reboot;
    }
}
