package com.rendara.sdk.base;

public class DdpConstant {
    /**
     * Every module id a server checks in OnAuthent: camera, firmware update, player, video
     * operations.
     */
    public static final String[] MODULE_IDS = {"sdk_vcam_base", "sdk_vcam_update", "sdk_vcam_video_view", "sdk_app_video_opt"};
}
