package com.rendara.sdk.cambase;

/**
 * The SDK message ids CameraServer watches and turns into listener calls. CameraServer registers
 * a dispatcher for every public field here, so each must be a public static int.
 */
public final class Msgid {
    /** NetworkMgr was created: hook the Wi-Fi scan watcher and the network switch listener */
    public static final int NETWORK_MGR_CREATED = 524288;

    public static final int CAM_ADDED = 196625;
    public static final int CAM_DELETED = 196641;
    public static final int CAM_CONNECTED = 196657;
    /** extra "cause" */
    public static final int CAM_DISCONNECTED = 196673;
    /** asks CameraServer to drop the camera; extra "cause" */
    public static final int CAM_DISCONNECT_REQ = 196674;

    /** extra "file" EventFile */
    public static final int EVENT_FILE_ADD = 65553;
    public static final int EVENT_FILE_DEL = 65554;
    /** extra "file" PlayFile */
    public static final int PLAY_FILE_ADD = 65569;
    public static final int PLAY_FILE_DEL = 65570;
    /** extra "files" List of PlayFile */
    public static final int PLAY_FILE_INIT = 65571;
    /** extra "file" TrackFile */
    public static final int TRACK_FILE_ADD = 65585;
    public static final int TRACK_FILE_DEL = 65586;
    /** data is the stored file, not a camera */
    public static final int EVENT_FILE_NOTIFY_USER = 65587;
    /** extra "file" EventFile */
    public static final int SNAPSHOT = 65589;

    public static final int GPS_STATE = 131089;
    /** extras "gpsdata" (GPRMC), "ggadata" (GPGGA) */
    public static final int GPS_DATA = 131105;
    /** extra "gsensordata" */
    public static final int GSENSOR_DATA = 131121;
    /** extras "sportdata", "gpsarr" */
    public static final int SPORT_POINT = 131137;

    /** extra "waittime" */
    public static final int SD_FORMAT_START = 262161;
    /** extra "success" */
    public static final int SD_FORMAT_RESULT = 262162;
    public static final int SD_STATE = 262177;

    /** extra "waittime" */
    public static final int BTN_MATCH_START = 327697;
    /** extra "success" */
    public static final int BTN_MATCH_RESULT = 327698;
    public static final int BTN_BATTERY = 327713;

    public static final int HW_STATE = 393233;
    public static final int CAM_LEGAL = 393249;
    public static final int STATISTIC = 458769;

    public static final int CAM_WIFI_CONNECTED = 524305;
    public static final int CAM_WIFI_DISCONNECTED = 524306;
    public static final int CAM_WIFI_REBOOT_START = 524321;
    public static final int CAM_WIFI_REBOOT_OK = 524322;
    public static final int CAM_WIFI_NAME_CHANGE = 524337;
    public static final int CAM_ONLINE_CHANGE = 524353;

    private Msgid() {
    }
}
