/*
 * Holds one camera's settings as public mutable fields, each preset to a default, together with
 * the enums whose key values are the codes or strings used for each setting. Most switch settings
 * start at SWITCH.NA, a third state beside ON and OFF. The exceptions are mic, motionDet and
 * autoRecord, which start ON, and imageVideoAssociated, which starts OFF. PARAMS_KEY gives the
 * parameter names under which several of these values are stored on the camera.
 */
package com.rendara.sdk.cambase.model;

/**
 * 摄像机配置项
 */
public class CamConfig implements Cloneable {
    /**
     * sound is a plain int with no enum or range check in this class; 25 is only its starting
     * value.
     */
    public int sound = 25;
    public SWITCH mic = SWITCH.ON;
    public SWITCH osdVideo = SWITCH.NA;// 设置视频显示
    public SWITCH osdSpeed = SWITCH.NA;// 设置车速显示
    public SWITCH bootSound = SWITCH.NA;// 设置开机声音
    public SWITCH recordStatus = SWITCH.NA;// 告诉用户车机正在录制
    public SWITCH osdLDC = SWITCH.NA;// 设置LDC显示
    public SWITCH motionDet = SWITCH.ON;// 设置动态检测
    public SWITCH wdr = SWITCH.NA;// 设置宽动态
    public SWITCH autoRecord = SWITCH.ON;// 设置自动录像
    public SWITCH imageVideoAssociated = SWITCH.OFF;// 设置图片视频关联
    public SWITCH btnMatch = SWITCH.NA; // 按钮的匹配
    public VIDEO_DISPLAY_MODE displayMode = VIDEO_DISPLAY_MODE.NORMAL;// 设置视频比例
    public LEVEL graphicQC = LEVEL.HIGH;// 设置图像质量
    public LEVEL gSensor = LEVEL.HIGH;// 设置G-Sensor灵敏度
    public POWER_DELAY powerDelay = POWER_DELAY.NA;// 设置车机延时自动关机模式
    public PARKING_POWER_MODE parkingPowerMode = PARKING_POWER_MODE.MINUTE_15; // 设置车机在停车模式下的工作时间
    public SWITCH parkingMode = SWITCH.NA; // 设置停车模式
    public SWITCH timelapseRecMode = SWITCH.NA; // 定时录像模式
    public SWITCH horizontalMirrorMode = SWITCH.NA;// 水平方向镜像模式
    public SWITCH verticalMirrorMode = SWITCH.NA; // 垂直方向镜像模式
    /**
     * EDOG numbers its constants from 0 with NA as 0, unlike the other int-keyed enums here where
     * NA is -1, so a zero key means NA for this setting.
     */
    public EDOG edog = EDOG.NA; // 测速数据
    /**
     * No initializer, so this reads 0 until assigned.
     */
    public int cameraRunTime; // 摄像机运行时间
    public String hostSsid = ""; // 摄像机作为热点时的SSID
    public String hostPwd = "";  // 摄像机作为热点时的PWD
    /**
     * In this enum, POWER_DELAY and PARKING_POWER_MODE, NA is -1 and the real choices are numbered
     * from 0 in declaration order, so each key equals the constant's ordinal minus one; for
     * example POWER_DELAY.MINUTE_5 has ordinal 5 and key 4.
     */
    public enum VIDEO_DISPLAY_MODE {
        NA(-1),
        NORMAL(0), // 普通
        MOVIE(1); // 影院 代替 电影
        public int key;
        private VIDEO_DISPLAY_MODE(int key) {
            this.key = key;
        }
    }
    
    /**
     * LEVEL and SWITCH use string keys that are the lowercase form of each constant's name, for
     * example HIGH maps to "high".
     */
    public enum LEVEL {
        NA("na"),
        HIGH("high"),
        MIDDLE("middle"),
        LOW("low"),
        OFF("off");
        public String key;
        private LEVEL(String key) {
            this.key = key;
        }
    }
    
    public enum SWITCH {
        NA("na"),
        ON("on"),
        OFF("off");
        public String key;
        private SWITCH(String key) {
            this.key = key;
        }
    }

    public enum POWER_DELAY {
        NA(-1),
        SECOND_10(0),
        SECOND_30(1),
        MINUTE_1(2),
        MINUTE_3(3),
        MINUTE_5(4),
        MINUTE_10(5),
        ;
        public int key;
        private POWER_DELAY(int key) {
            this.key = key;
        }
    }

    /**
     * 摄像机的网控模式
     */
    public static final int CAMERA_WIFI_MODE_AP = 0; // 热点模式
    /**
     * These two int constants carry the same values as the mode field of WIFI_MODE_AP (0) and
     * WIFI_MODE_STATION (1) in CAMERA_WIFI_MODE.
     */
    public static final int CAMERA_WIFI_MODE_STATION = 1; // 工作站模式
    
    public enum PARKING_POWER_MODE {
        NA(-1),
        MINUTE_15(0),
        HOUR_1(1),
        HOUR_6(2),
        DAY_1(3),
        NEVER(4);
        public int key;
        private PARKING_POWER_MODE(int key) {
            this.key = key;
        }
    }
    
    public enum EDOG {
        NA(0),
        ON_DATA(1),
        OFF_DATA(2),
        ON_NULL(3),
        OFF_NULL(4);
        public int key;
        private EDOG(int key) {
            this.key = key;
        }
    }
    
    /**
     * 车机wifi连接属性
     */
    public enum CAMERA_WIFI_MODE {
        WIFI_MODE_UNKNOW(-1),
        WIFI_MODE_AP(0), // 热点模式
        WIFI_MODE_STATION(1); // 工作站模式
        /**
         * This enum stores its code in a field named mode rather than key, unlike the other enums
         * in this class.
         */
        public int mode;
        private CAMERA_WIFI_MODE(int key) {
            this.mode = key;
        }
    }

    /**
     * 存储在camera的key
     */
    public enum PARAMS_KEY {
        /**
         * Not every config field has a key here (wdr, motionDet and verticalMirrorMode have none),
         * and IMG_FETCH_VIDEO_BEFORE and IMG_FETCH_VIDEO_AFTER have no matching field in this
         * class.
         */
        SPEAKER("speaker_turn"),
        MIC("mic_switch"),
        IMG_FETCH_VIDEO_BEFORE("event_before_time"),
        IMG_FETCH_VIDEO_AFTER("event_after_time"),
        IMG_QUALITY("image_quality"),
        DISPLAY_MODE("display_mode"),
        TIME_OSD("osd_switch"),
        SPEED_OSD("osd_speedswitch"),
        BOOT_SOUND("start_sound_switch"),
        RECORD_STATUS("record_status"),
        PARKING_MODE("parking_mode_switch"),
        HORIZONTAL_MIRROR("horizontal_mirror"),
        GSENSOR_MODE("gsensor_mode"),
        PARKING_POWER_MGR("parking_power_mgr"),
        EDOG("edog_switch"),
        SYSTEM_RUN_TIME("system_run_time"),
        HOST_SSID("host_ssid"),
        HOST_PWD("host_pwd");

        public String key;

        private PARAMS_KEY(String key) {
            this.key = key;
        }
    }

}
