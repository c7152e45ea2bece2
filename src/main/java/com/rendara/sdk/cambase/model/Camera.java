/*
 * Models one camera as a network terminal. It holds login and identity fields, a parent and child
 * link, and one final instance of each sub-model (config, SD card, network info, record state and
 * others) created with the camera. Commands travel over a transport that getTransport builds on
 * first use from ipAddrStr and the inherited devApiType and then caches. Because the cached
 * transport keeps its first settings, a later change to either value reaches it only through
 * reInitTransport. getName picks a display name in this order of preference: the stored name, then
 * the Wi-Fi SSID, then the IP address.
 */
package com.rendara.sdk.cambase.model;

import android.text.TextUtils;

import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.cambase.api.ApiHandlerMgr;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.TransportFactory;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.model.Terminal;

import java.util.List;

/**
 * 摄像机模型
 */
public class Camera extends Terminal implements Cloneable {
    public static final int CAM_TYPE_UNKNOW = 0;
    public static final int CAM_TYPE_CARDDV = 1;
    // IPCAM的类型
    public static final int CAM_TYPE_IPCAM = 2;

    /**
     * the camera login title . 1 be invisable title 比如工作站模式 0 visable title 默认
     */
    public static final int LOGON_LEVEL_BYUSER = 0;
    public static final int LOGON_LEVEL_INVISIBLE_AUTO = 1;
    public static final int LOGON_LEVEL_VISIBLE_AUTO = 2;

    public long id;
    /** 用户名. */
    public String userName = "admin";
    /** 密码. */
    public String userPwd = "admin";
    /** IP地址 (setting "camera_ip" of config.info). */
    public String ipAddrStr = DDPSDK.getLocalConfig("camera_ip", "203.0.113.1");
    /** 是否已经连上. */
    public boolean isConnected = false;
    /** 是否登录. */
    public int logonLevel = LOGON_LEVEL_BYUSER;
    /** 登录时间. */
    public long logonDate;
    /** 摄像机名字，存储在pad中. */
    public String name = "";
    /** 摄像机型号. */
    public String model;
    /** 摄像机类型. */
    public int camType = CAM_TYPE_CARDDV;
    /** 摄像机P2P的UUID. */
    public String p2pUuid = "";
    /** 是否是合法的，由车机这边判断，回来消息是否匹配ssid等信息. */
    public boolean isLegal = true;
    /** Whether the camera is online. */
    public boolean isOnLine = false;

    private Camera cameraParent;

    private List<Camera> cameraChilds;

    // cmd_command transport
    private ITransport cmdTransport;
    /** 厂商信息Camera .*/
    public final CamFactoryInfo camFactoryInfo = new CamFactoryInfo();
    /** 摄像机按钮按键.*/
    public final CamButtonInfo camButtonInfo = new CamButtonInfo();
    /** 摄像机能力.*/
    public final CamCapability camCapability = new CamCapability();
    /** 摄像机硬件状态信息.*/
    public final CamHardwareState camHardwareState = new CamHardwareState();
    /** 摄像机GPS信号状态信息.*/
    public final CamGspState camGspState = new CamGspState();
    /** 摄像机视频回放信息.*/
    public final CamPlayState camPlayState = new CamPlayState();
    /** 摄像机网络相关信息.*/
    public final CamNetInfo netInfo = new CamNetInfo();
    /** 摄像机配置信息.*/
    public final CamConfig config = new CamConfig();
    /** 摄像机SD卡相关信息.*/
    public final CamSdCard sdCard = new CamSdCard();
    /** 摄像机SIM卡相关信息.*/
    public final CamSimCard simCard = new CamSimCard();
    /** 摄像机统计相关信息.*/
    public final CamStatistic camStatistic = new CamStatistic();
    /** 摄像机录像信息.*/
    public final CamRecordInfo camRecordInfo = new CamRecordInfo();
    /** 车机版本信息.*/
    public final CamVersionInfo camVersionInfo = new CamVersionInfo();
    
    public Camera() {
        super();
    }

    /**
     * Copies only the arguments that are non-null into netInfo, so a null argument leaves that
     * field at its empty default.
     */
    public Camera(String bssid, String ssid, String pwd) {
        if (bssid != null)
            netInfo.wifiBSSID = bssid;
        if (ssid != null)
            netInfo.wifiSSID = ssid;
        if (pwd != null)
            netInfo.wifiPWD = pwd;
    }

    /**
     * 暂使用HTTP的协议进行中控指令的传输
     */
    public ITransport getTransport() throws TransportUnInitiallizedException {
        // The null check means the transport is built once; later calls return the cached instance
        // unchanged.
        if (cmdTransport == null) {
            // 1: HTTP传输层
            cmdTransport = TransportFactory.getTransportLayer(1);
            HttpConnInfo camConnInfo = new HttpConnInfo();
            // devApiType is inherited from Terminal and decides which URL prefix ApiHandlerMgr
            // supplies for the commands.
            camConnInfo.httpUrlPre = ApiHandlerMgr.getHttpUrlPre(this.devApiType);
            camConnInfo.ipAddr = this.ipAddrStr;
            camConnInfo.port = NetworkContast.HTTP_PORT;
            cmdTransport.init(camConnInfo);
        }
        return cmdTransport;
    }

    public void reInitTransport() throws TransportUnInitiallizedException {
        // Clearing the field first forces getTransport to build and initialize a new transport
        // from the current IP address and API type.
        cmdTransport = null;
        getTransport();
    }

    public String getName() {
        // TextUtils.isEmpty treats null and "" alike. For example, with name "" and SSID "Cam_01"
        // the result is "Cam_01", and with both empty it is ipAddrStr.
        if (TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(netInfo.wifiSSID))
                return ipAddrStr;
            // netInfo is final and set at construction, so this check always takes the SSID
            // branch.
            return this.netInfo != null ? this.netInfo.wifiSSID : "";
        } else
            return this.name;
    }

    @Override
    public String toString() {
        return "Camera{" +
                "id=" + id +
                ", userName='" + userName + '\'' +
                ", userPwd='" + userPwd + '\'' +
                ", ipAddrStr='" + ipAddrStr + '\'' +
                ", isConnected=" + isConnected +
                ", logonLevel=" + logonLevel +
                ", logonDate=" + logonDate +
                ", name='" + name + '\'' +
                ", model='" + model + '\'' +
                ", camType=" + camType +
                ", p2pUuid='" + p2pUuid + '\'' +
                ", isLegal=" + isLegal +
                ", isOnLine=" + isOnLine +
                ", cameraParent=" + cameraParent +
                ", cameraChilds=" + cameraChilds +
                ", cmdTransport=" + cmdTransport +
                ", camFactoryInfo=" + camFactoryInfo +
                ", camButtonInfo=" + camButtonInfo +
                ", camCapability=" + camCapability +
                ", camHardwareState=" + camHardwareState +
                ", camGspState=" + camGspState +
                ", camPlayState=" + camPlayState +
                ", netInfo=" + netInfo +
                ", config=" + config +
                ", sdCard=" + sdCard +
                ", simCard=" + simCard +
                ", camStatistic=" + camStatistic +
                ", camRecordInfo=" + camRecordInfo +
                ", camVersionInfo=" + camVersionInfo +
                '}';
    }

    // 获取回放文件的http地址
    public String getPlayBackFileUrl(String path) {
        String url = "";

        // When small-stream support is set, path is split and so must be non-null.
        if (this.camCapability.isSuportSmallStream) {
            String[] splitstr = path.split("\\.");
            if (splitstr != null && splitstr.length > 1) {
                // 小码流文件与普通文件使用相同地址
            }
        }
        url = "http://" + ipAddrStr + "/" + path;

        return url;
    }

    /**
     * 由于各版本获取的摄像机模型决定获取摄像机的模型使用这个方法
     *
     * @return the cur opr camera
     */
    public Camera getCurOprCamera() {
        // Returns this camera; since the method isn't final, a subclass can override it to hand
        // back a different Camera for callers to operate on.
        return this;
    }

    public boolean isLimitDownloadSpeed(){
        // Always reports false; a subclass can override it to report true.
        return false;
    }

}
