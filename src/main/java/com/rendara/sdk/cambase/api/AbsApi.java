/*
 * Defines the catalogue of camera commands. Each constant carries a module id from ApiHandlerMgr,
 * which selects the IMsgHandler that builds and parses the command, plus two command strings:
 * cmdName and nvtCmd. RemoteOptor.synSendCtrlCmd takes a constant, resolves the handler from its
 * module and the camera's devApiType, and passes the constant itself to handler.getRealCmd and
 * getSendCmdDetail. As the enum class initialises, every constant's constructor writes
 * HTTP_URL_PRE into TransportConstants.HTTP_URL_PRE, so the transport library sees that prefix
 * once any constant is used.
 */
package com.rendara.sdk.cambase.api;

import com.bririrex.app.sdk.transport.constant.TransportConstants;

/**
 * 接口公用定义
 */
public enum AbsApi {

    /**
     * 公用 command
     */
    MAIL_CMD(ApiHandlerMgr.MAIL_MODULE, "API_GetMailboxData"),

    /**
     * 设置模块
     */
    G_DEV_TYPE(ApiHandlerMgr.DEV_MODULE, "query_devinfo", "query_devinfo"),
    /**
     * An empty nvtCmd beside a named cmdName, as here, is the common shape; other constants have
     * the reverse, or both strings filled.
     */
    DEV_LOGIN_AUTH(ApiHandlerMgr.DEV_MODULE, "API_RequestCertificate", ""), // 登陆认证
    DEV_LOGIN_MODIFY_AUTH_USER(ApiHandlerMgr.DEV_MODULE, "API_AuthModify", "custom=1&cmd=3003&str="), // 登陆修改用户名
    DEV_LOGIN_MODIFY_AUTH_PWD(ApiHandlerMgr.DEV_MODULE, "API_AuthModify", "custom=1&cmd=3004&str="), // 登陆修改密码
    /**
     * Carries both a cmdName and an nvtCmd query string, so a handler can pick either form.
     */
    DEV_LOGIN_SESSION_REQ(ApiHandlerMgr.DEV_MODULE, "API_RequestSessionID", "custom=1&cmd=3023"),
    DEV_ROUTER_AUTH_SET(ApiHandlerMgr.DEV_MODULE, "API_SetRouterAuth", ""), // 设备连接的路由器用户名和密码设置
    DEV_ROUTER_STATUS_QUERY(ApiHandlerMgr.DEV_MODULE, "API_GetRouterStatus", ""), // 路由器连接状态查询
    DEV_LOGOUT(ApiHandlerMgr.DEV_MODULE, "API_Logout", ""), // 登出
    /**
     * Empty cmdName with only an nvtCmd string. If the chosen handler's getRealCmd yields an empty
     * string, RemoteOptor.sendSynCommand returns a blank RspMsg without sending anything.
     */
    DEV_HEARTBEAT(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=3016"), // 登陆心跳
    DEV_GET_BASE_INFO(ApiHandlerMgr.DEV_MODULE, "API_GetBaseInfo", "custom=1&cmd=3014"), // 设备基本信息查询
    DEV_GET_MODULE_STATE(ApiHandlerMgr.DEV_MODULE, "API_GetModuleState", ""), // 获得设备模块状态
    DEV_REBOOT(ApiHandlerMgr.DEV_MODULE, "API_Reboot", ""), // 设备重启
    DEV_REBOOT_WIFI(ApiHandlerMgr.DEV_MODULE, "API_RestartWifi", "custom=1&cmd=3018"), // 重启WIFI
    DEV_GENERAL_QUERY_PARAM(ApiHandlerMgr.DEV_MODULE, "API_GeneralQuery", ""),// 批量查询设备参数信息
    /**
     * Shares cmdName "API_UnbindWifiNetWork" with DEV_UNBIND_WIFI_NETWORK; only the constant's
     * identity tells the two apart.
     */
    DEV_REALEASE_ASSOCIATION_OPT(ApiHandlerMgr.DEV_MODULE, "API_UnbindWifiNetWork", ""), // 解除设备家庭wifi 绑定
    /**
     * Shares cmdName "API_GetWifiNetWorkInfo" with DEV_GET_WIFI_NETWORK_INFO.
     */
    DEV_GET_BSSID_CARMERA(ApiHandlerMgr.DEV_MODULE, "API_GetWifiNetWorkInfo", ""), // 家庭wifi 绑定
    DEV_GENERAL_SAVE_PARAM(ApiHandlerMgr.DEV_MODULE, "API_GeneralSave", ""), // 保存参数到设备
    DEV_SPERAKER_TURN(ApiHandlerMgr.DEV_MODULE, "API_SpeakerTurn", ""), // 扬声器开关
    DEV_SEND_MD5_CODE(ApiHandlerMgr.DEV_MODULE, "API_UpdFileMd5", ""), // 发送MD5
    DEV_SEND_UPDATE_CMD(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=3013"), // 发送更新命令
    /**
     * Same module and cmdName as DEV_GENERAL_SAVE_PARAM; a handler can treat them differently only
     * by comparing constants.
     */
    DEV_SEND_PHONE_IMEI(ApiHandlerMgr.DEV_MODULE, "API_GeneralSave", ""), // 发送手机的IMEI 码
    DEV_SEND_LOGON_INFO(ApiHandlerMgr.DEV_MODULE, "API_SetLogonInfo", ""), // 保存登陆信息
    DEV_SDCARD_FORMAT(ApiHandlerMgr.DEV_MODULE, "API_MmcFormat", "custom=1&cmd=3010&par=1"),// SDCARD格式化
    DEV_SUPER_DOWNLOAD(ApiHandlerMgr.DEV_MODULE, "API_SuperDownload", ""), // 超级下载
    /**
     * Both strings are empty, so nothing in this entry names a command on either form.
     */
    DEV_STOP_CAMERA_UPLOAD_VIDEO(ApiHandlerMgr.DEV_MODULE, "", ""),// 停止相机上传文件
    DEV_STOP_DOWNLOAD_PROGRESS(ApiHandlerMgr.DEV_MODULE, "APP_StopDownload", ""),// 停止下载
    SETTING_ButtonMatch(ApiHandlerMgr.DEV_MODULE, "API_ButtonMatch", ""), // 相机配对
    /**
     * Same strings as DEV_GENERAL_QUERY_PARAM: module DEV_MODULE and cmdName "API_GeneralQuery".
     */
    DEV_QUERY_RUN_TIME(ApiHandlerMgr.DEV_MODULE, "API_GeneralQuery", ""), // 查询run time
    DEV_QUERY_TrackInfo(ApiHandlerMgr.DEV_MODULE, "API_TrackInfoQuery", ""), // 查询轨迹信息
    DEV_GET_STORAGE_INFO(ApiHandlerMgr.DEV_MODULE, "API_GetStorageInfo", ""), // 查看camera空间
    DEV_GetLogonInfo(ApiHandlerMgr.DEV_MODULE, "API_GetLogonRecord", ""), // 查看登录记录
    /**
     * The nvtCmd ends in an empty "par=" field, as do the other switch and size entries with that
     * suffix.
     */
    DEV_MIC_SWITCH(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=2007&par="), // MIC开关
    DEV_DATA_IMPRINT_SWITCH(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=2008&par="), // 时间水印开关
    DEV_AUTO_RECODE_SWITCH(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=2012&par="), // 自动录像开关
    DEV_MOTION_DET_SWITCH(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=2006&par="),// 运动检测开关
    DEV_WDR_SWITCH(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=2004&par="), // 录像宽动态
    DEV_RESET_FACTORY(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=3011"), // 恢复出厂设置
    DEV_GET_VERSION(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=3012"), // 设备版本信息查询
    /**
     * The nvtCmd ends in an empty "str=" field, like the other "str=" entries.
     */
    DEV_SET_DATE(ApiHandlerMgr.DEV_MODULE, "API_SyncDate", "custom=1&cmd=3005&str="), // 设备时间日期设置
    DEV_SET_TIME(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=3006&str="), // 设备时间设置
    DEV_SET_TVMODE(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=3009&par="), // TV制式设置
    DEV_SET_RECORD_INTERVAL_TIME(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=2003&par="), // 录像间隔时间
    /**
     * Duplicates DEV_GET_STORAGE_INFO in module and both strings.
     */
    API_GetStorageInfo(ApiHandlerMgr.DEV_MODULE,"API_GetStorageInfo",""), //查看camera空间
    API_GetGpsStarAlmanac(ApiHandlerMgr.DEV_MODULE,"API_GetGpsStarAlmanac",""), //获取GPS年历
    DEV_SET_GSENSOR_SENSITIVITY(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=2011&par="), // 灵敏度设置
    DEV_GET_BATTERY_STATUS(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=3019"), // 获取电池状态和电压信息
    /**
     * 设置模块 S3桶授权设置
     */
    DEV_S3_BUCKET_AUTH_SET(ApiHandlerMgr.DEV_MODULE,"API_S3_AuthSet",""), //设置S3桶授权
    DEV_S3_BUCKET_AUTH_GET(ApiHandlerMgr.DEV_MODULE,"API_S3_AuthGet",""), //获取S3桶授权
    DEV_SDCARD_STATUS_QUERY(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=3024"), // sdcard状态查询
    DEV_QUERY_UPDATE_SOURCE(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=3025"), // 查询固件升级包下载地址
    DEV_QUERY_UPDATE_UPLOAD_URL(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=3026"), // 查询固件日志上传地址
    DEV_SET_UUID(ApiHandlerMgr.DEV_MODULE,"API_SetUuid",""),			//设备UID设置
    DEV_RECORD_STATUS_QUERY(ApiHandlerMgr.DEV_MODULE, "", "custom=1&cmd=2016"), // 卡录像机角色状态校验

    DEV_GET_CAM_WIFI_CAPACITY(ApiHandlerMgr.DEV_MODULE, "API_GetCamWifiCapacity", ""), // 相机端发送WIFI 能力集
    DEV_GET_WIFI_NETWORK_INFO(ApiHandlerMgr.DEV_MODULE, "API_GetWifiNetWorkInfo", ""), // 获取设备家庭wifi 网络信息
    DEV_UNBIND_WIFI_NETWORK(ApiHandlerMgr.DEV_MODULE, "API_UnbindWifiNetWork", ""), // 解除设备家庭wifi 绑定
    DEV_GET_SIM_STATE(ApiHandlerMgr.DEV_MODULE, "API_GetCamSimState", ""), // 获取SIM 卡状态信息
    DEV_SET_SIM_STATE(ApiHandlerMgr.DEV_MODULE, "API_SetCamSimState", ""), // 设置SIM 卡状态
    /**
     * Same strings as DEV_SET_SIM_STATE, so it differs only as a distinct constant.
     */
    DEV_PAUSE_SIMCARD_STATE(ApiHandlerMgr.DEV_MODULE, "API_SetCamSimState", ""), //关闭协议
    DEV_GET_SIM_FLOW_INFO(ApiHandlerMgr.DEV_MODULE, "API_QueryFlow", ""), // 获取SIM 卡流量信息
    DEV_GET_TEST_DATE(ApiHandlerMgr.DEV_MODULE, "API_GetTestdate", ""), // 获取测试信息
    DEV_QUERY_VOD_STATUS_INFO(ApiHandlerMgr.DEV_MODULE,"API_GetTopvdnStat", ""), // 空中下载模式下的VOD 状态
    DEV_STOP_VOD_LIVE_ACTION(ApiHandlerMgr.DEV_MODULE,"API_StopTopvdnLive", ""), // 停止直播需要两边一起停止： 1. 直播的一方触发这个命令2. 通知直播的另一方触发这个命令
    DEV_OPR_CALLREQUEST_ACTION(ApiHandlerMgr.DEV_MODULE,"API_SetTopvdnMediaCallQeq", ""), // 同意对方直播请求通知直播获得的对方 SessionTopvdn ID ，会话是否继续
    DEV_QUERY_NET_DATA_INFO(ApiHandlerMgr.DEV_MODULE,"API_GetDataNetInfo", ""), // 获取数据网络信息
    /**
     * Despite the prefix, the module is DEV_MODULE, so for devApiType 0 it routes to
     * DeviceMsgHandler, not ResMsgHandler.
     */
    RES_GET_EACH_FILE_SIZE(ApiHandlerMgr.DEV_MODULE, "API_GetEachFileSize", ""),
    /**
     * Shares cmdName "APP_EventListReq" with RES_EVENT_QUERY but uses DEV_MODULE, so the same
     * command name reaches DeviceMsgHandler here and ResMsgHandler there.
     */
    RES_GET_EVENT_NUM_FOR_STATIS(ApiHandlerMgr.DEV_MODULE, "APP_EventListReq", ""), //获取单类型事件个数
    DEV_BUTTON_TRACK_PICTURE(ApiHandlerMgr.DEV_MODULE, "API_ButtonTackPicture", ""), // 车牌识别的拍照命令
    DEV_AP_2_STATION(ApiHandlerMgr.DEV_MODULE, "API_ApToStation", ""), // 相机端由AP 切换到Station 模式
    DEV_STATION_2_AP(ApiHandlerMgr.DEV_MODULE, "API_StationToAp", ""), // 相机端由Station 切换到AP模式
    DEV_CHECK_WIFI_MODE(ApiHandlerMgr.DEV_MODULE, "API_CheckWifiMode", ""), // 相机端检查wifi 模式

    /**
     * 视频模块
     */
    LIVE_VIDEO_CAP_SET(ApiHandlerMgr.VIDEO_MODULE, "APP_AvCapSet", ""), // AV 流设置
    /**
     * The VIDEO_MODULE entries route to LiveMsgHandler when devApiType is 0.
     */
    LIVE_VIDEO_CAP_REQ(ApiHandlerMgr.VIDEO_MODULE, "APP_AvCapReq", ""),// AV 流请求
    LIVE_MODE_QUERY(ApiHandlerMgr.VIDEO_MODULE, "API_PlayModeQuery", ""), // 播放模式查询
    LIVE_CAMERACAPTURE(ApiHandlerMgr.VIDEO_MODULE, "API_CameraCapture", "custom=1&cmd=1001"), // camera照相
    LIVE_LIVE_CTRL(ApiHandlerMgr.VIDEO_MODULE, "", "custom=1&cmd=2015&par="), // 切换直播活录像
    PLAYBACK_FILE_LIST_QUERY(ApiHandlerMgr.VIDEO_MODULE, "APP_PlaybackListReq", ""), // 查询回放文件列表
    PLAYBACK_LIVE_SWITCH(ApiHandlerMgr.VIDEO_MODULE, "APP_PlaybackLiveSwitch", ""), // 回放视频切换
    SET_VIDEO_LOCK(ApiHandlerMgr.VIDEO_MODULE, "API_SetLockFile", ""), // 设置视频保护
    QUERY_VIDEO_LOCK_LIST(ApiHandlerMgr.VIDEO_MODULE, "APP_LockedListReq", ""), // 查询视频保护
    SET_CAPTURE_SIZE(ApiHandlerMgr.VIDEO_MODULE, "", "custom=1&cmd=1002&par="), // 抓拍文件尺寸
    SET_RECORD_SIZE(ApiHandlerMgr.VIDEO_MODULE, "", "custom=1&cmd=2002&par="), // 录像文件尺寸设置
    SET_LIVE_SIZE(ApiHandlerMgr.VIDEO_MODULE, "", "custom=1&cmd=2010&par="), // 设置直播尺寸
    PLAY_MODE_SWITCH(ApiHandlerMgr.VIDEO_MODULE, "", "custom=1&cmd=3001&par="), // 切换直播录像模式
    VIDEO_RECORD_OPT(ApiHandlerMgr.VIDEO_MODULE, "API_RecordOpt", "custom=1&cmd=2001&par="), // 录像启停
    VIDEO_RECORD_SETCLIPREGION(ApiHandlerMgr.VIDEO_MODULE, "API_SetClipRegion", ""), // 设置剪切区域
    VIDEO_RECORD_GETCLIPREGION(ApiHandlerMgr.VIDEO_MODULE, "API_GetClipRegion", ""), // 获取剪切区域

    /**
     * GPS_轨迹协议模块
     */
    GPS_STATE_QUERY(ApiHandlerMgr.GPS_MODULE, "API_GetGpsState", ""), // gps state query
    /**
     * The GPS_MODULE entries route to TrackMsgHandler when devApiType is 0.
     */
    GPS_SET_PACKBACK_FILE(ApiHandlerMgr.GPS_MODULE, "API_SetGpsDownloadInfo", ""), // set pack file
    GPS_SET_TrackDivideTime(ApiHandlerMgr.GPS_MODULE, "API_TrackDivideTime", ""), // set GPS_SET_TrackDivideTime
    GPS_FILE_TAR_QUERY(ApiHandlerMgr.GPS_MODULE, "API_GpsFileListReq", ""), // GPS轨迹文件查询
    GSENSOR_FILE_TAR_QUERY(ApiHandlerMgr.GPS_MODULE, "API_GsensorFileListReq", ""), // GSENSOR文件查询
    TRACK_FILES_QUERY(ApiHandlerMgr.GPS_MODULE, "API_TrackList", ""), // 查询轨迹文件信息

    /**
     * 资源模块
     */
    RES_EVENT_DEL(ApiHandlerMgr.ALBUM_MODULE, "APP_DeleteEvent", "custom=1&cmd=4003&str="), // 事件删除
    /**
     * Uses ALBUM_MODULE like RES_EVENT_DEL; the semicolon closes the constant list.
     */
    RES_EVENT_QUERY(ApiHandlerMgr.ALBUM_MODULE, "APP_EventListReq", "custom=1&cmd=3015"); // 事件查询

    /**
     * 命令名
     */
    public String cmdName;
    /**
     * 子模块
     */
    public int module;
    /**
     * Alternative command string; it is "" for MAIL_CMD, the only constant built with the
     * two-argument constructor.
     */
    public String nvtCmd;

    /**
     * Returned by ApiHandlerMgr.getHttpUrlPre for devApiType 0.
     */
    public static final String HTTP_URL_PRE = "/vcam/cmd.cgi?cmd=";

    /**
     * Used only by MAIL_CMD; sets nvtCmd to "" so that field is never null.
     */
    private AbsApi(int module, String cmdName) {
        TransportConstants.HTTP_URL_PRE = HTTP_URL_PRE ;
        this.module = module;
        this.cmdName = cmdName;
        this.nvtCmd = "";
    }
    
    /**
     * Each call overwrites the shared transport prefix with the same constant value.
     */
    private AbsApi(int module, String cmdName,String nvtCmd) {
    	TransportConstants.HTTP_URL_PRE = HTTP_URL_PRE ;
        this.module = module;
        this.cmdName = cmdName;
        this.nvtCmd = nvtCmd;
    }
}
