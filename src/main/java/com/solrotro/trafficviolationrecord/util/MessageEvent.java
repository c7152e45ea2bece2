/*
 * Carries messages on EventBus. type names the kind of event and is one of the constants below,
 * while object holds an optional payload. In CameraMg, UN_DOWN_LOAD_FILES carries an Integer count
 * of videos not yet downloaded, and the other events it posts carry null.
 */
package com.solrotro.trafficviolationrecord.util;

public class MessageEvent {
    /**
     * Subscribers compare this to the constants; it has no getter and is read directly.
     */
    public String type;
    /**
     * Its runtime type depends on the event type, so receivers must cast it to match.
     */
    public Object object;

    public static final String SHOW_TAB = "show_tab";
    public static final String HIDE_TAB = "hide_tab";
    public static final String ENTER_UPLOAD_STATUS = "enter_upload_status";
    public static final String ENTER_SELECT_STATUS = "enter_select_status";
    public static final String EXIT_SELECT_STATUS = "exit_select_status";
    public static final String DISCONNECT_CAMERA = "disconnect_camera";
    public static final String CONNECT_CAMERA = "connect_camera";

    public static final String UPLOAD_SUCCESS = "upload_success";
    public static final String UPLOAD_FILE_FAIL = "upLoad_file_fail";
    public static final String AUTO_UPLOAD_FILE_FAIL = "auto_upLoad_file_fail";
    public static final String UPLOAD_IMAGE_SUCCESS = "upLoad_image_success";
    public static final String UPLOAD_VIDEO_SUCCESS = "upLoad_video_success";
    public static final String AUTO_UPLOAD_VIDEO_SUCCESS = "auto_upLoad_video_success";
    public static final String AUTO_UPLOAD_IMAGE_SUCCESS = "auto_upLoad_image_success";

    public static final String DELETE_ENTRY = "delete_entry";
    public static final String DELETE_FILE = "delete_file";

    public static final String DOWNLOAD_COMPLETE = "download_complete";
    public static final String START_DOWNLOAD = "start_download";
    public static final String UN_DOWN_LOAD_FILES = "unDown_load_files";
    public static final String DELETED_CAMERA = "deleted_camera";
    public static final String CAMERADISCONNECTED = "camera_disconnected";
    public static final String CAPTURE_VIDEO = "capture_video";
    public static final String CHECK_ITEMS_UPDATE = "check_items_update";

    public MessageEvent(String type, Object object) {
        this.type = type;
        this.object = object;
    }
    public Object getObject() {
        return object;
    }
    public void setObject(Object object) {
        this.object = object;
    }

}
