/*
 * Shows and edits the settings of the camera that CameraServer reports as currently connected, and
 * closes at once when there is none. Each value shown comes from the shared cam.config object.
 * onResume starts four VTask jobs that query the camera's parameters, SD card storage, logon
 * history and Wi-Fi mode, and their doPost steps copy the results into the views. Edits go the
 * other way: a click or a selection builds a GeneralParam and sends it through CameraServer. On a
 * zero fault number the new value is written into cam.config; on failure the control is put back
 * and a toast is shown. Pairing and SD formatting report their progress through listeners that
 * initData registers with the server and onDestroy removes.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.listener.OnCamRemoteButtonListener;
import com.rendara.sdk.cambase.listener.OnCamSDCardListener;
import com.rendara.sdk.cambase.model.CamButtonInfo;
import com.rendara.sdk.cambase.model.CamConfig;
import com.rendara.sdk.cambase.model.CamConfig.CAMERA_WIFI_MODE;
import com.rendara.sdk.cambase.model.CamConfig.EDOG;
import com.rendara.sdk.cambase.model.CamConfig.LEVEL;
import com.rendara.sdk.cambase.model.CamConfig.PARAMS_KEY;
import com.rendara.sdk.cambase.model.CamConfig.PARKING_POWER_MODE;
import com.rendara.sdk.cambase.model.CamConfig.SWITCH;
import com.rendara.sdk.cambase.model.CamConfig.VIDEO_DISPLAY_MODE;
import com.rendara.sdk.cambase.model.CamLogonInfo;
import com.rendara.sdk.cambase.model.CamSdCard;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.GeneralParam;
import com.rendara.sdk.cambase.utils.VTask;
import com.ddpaisdk.demo.R;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

/**
 * Also serves as the click listener for the buttons and switches, and onClick routes by view id.
 * cam.config holds the last value known to be saved on the camera, and both the spinner guards and
 * the switch handlers compare against it.
 */
public class CameraSettingActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CameraSettingActivity";
    /**
     * Turns pairing start and result events into toasts. It is created and registered with
     * cameraServer in initData and unregistered in onDestroy.
     */
    private OnCamRemoteButtonListener btnPairListener;


    private EditText etCamName, etCamPsw;
    private Button btnCamAccountSave;
    private EditText etHostSsid, etHostPsw;
    private Button btnCamHostSave;

    /**
     * Speaker volume from 0 to 100, a range set in initView. The value is sent to the camera only
     * when a drag ends.
     */
    private SeekBar seekBarSound;
    private Switch switchMic,switchRecordStatus,switchImgFetchVideo;
    private Spinner spinnerImgQuality;
    private Spinner spinnerVideoMode;
    private Switch switchVideoTimeOsd, switchSpeedOsd;
    private Switch switchBootSound;
    private Spinner spinnerParkingPower;
    private Switch switchParking, switchHorizonalMirror;
    private Spinner spinnerGsensor;
    private Switch switchEdog;
    private Button btnStartPari;
    private Button btnSdCardFormat, btnWifiModeChange;

    private TextView tvCamRunTime;
    private TextView tvCurWifiMode;

    /**
     * Label arrays loaded from the same array resources as the spinner adapters below.
     */
    private String[] graphics, videoModes;

    /**
     * The camera being edited, taken once in initP. Every read and write on this screen goes
     * through its config, netInfo and camVersionInfo.
     */
    private Camera cam;
    private CameraServer cameraServer;
    /**
     * Base context used for every toast, including the toasts posted from listener callbacks.
     */
    private Context context;



    private SpinnerAdapter adapterImgQuality, adapterVideoMode,
            adapterParkingPower, adapterGsensor;
    private String[] parkingPowers;
    private String[] gsensors;


    /**
     * Switch type codes passed to switchOpt. After a successful save, switchOpt uses the code to
     * pick the cam.config field to update from the switch state, so each value must stay distinct.
     */
    private static final int SWITCH_VIDEO_OSD = 1;
    private static final int SWITCH_BOOT_SOUND = 2;
    private static final int SWITCH_MIC = 3;
    private static final int SWITCH_IMG_FETCH_VIDEO = 4;
    private static final int SWITCH_PARKING_MODE = 5;
    private static final int SWITCH_HORIZONAL_MIRROR = 6;
    private static final int SWITCH_SPEED_OSD = 7;
    private static final int SWITCH_EDOG = 8;
    private static final int SWITCH_RECORD_STATUS = 9;

    /**
     * Receives SD card events. Only the format result is shown to the user; format start and state
     * changes are only logged.
     */
    private OnCamSDCardListener sdCardListener;

    /**
     * Last mode read by updateCurWifiMode, and onClick requests the opposite mode based on it. It
     * starts as unknown, so a tap on the mode button before the first check returns only shows a
     * toast.
     */
    private CAMERA_WIFI_MODE curWifiMode = CAMERA_WIFI_MODE.WIFI_MODE_UNKNOW;
    private TextView tvCameraTotalStorage;
    private TextView tvCameraLeftStorage;
    private TextView tvCameraLogonName;
    private TextView tvCameraLogonTime;
    private TextView tvCameraVersion;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        // When initP calls finish, initView and initData must not run, because initData
        // dereferences cam directly and would fail on a null camera.
        initP();
        // no connected camera: the activity is already finishing
        if (isFinishing()) {
            return;
        }
        initView();
        initData();
    }

    /**
     * Looks up the shared CameraServer and its current camera. finish() only marks the activity to
     * close and this method still returns normally, which is why onCreate checks isFinishing
     * afterwards.
     */
    private void initP() {
        context = getBaseContext();
        cameraServer = CameraServer.intance();
        cam = cameraServer.getCurrentConnectCamera();
        if (cam == null || !cam.isConnected) {
            VLog.e(TAG, "cam == null || !cam.isConnected finish.");
            finish();
        }
    }

    /**
     * Binds every view from activity_camera_setting. It must run before initData, which attaches
     * listeners to these fields.
     */
    private void initView() {
        etCamName = (EditText) this.findViewById(R.id.et_camera_name);
        etCamPsw = (EditText) this.findViewById(R.id.et_camera_psw);
        etHostSsid = (EditText) this.findViewById(R.id.et_host_ssid);
        etHostPsw = (EditText) this.findViewById(R.id.et_host_psw);
        btnCamHostSave = (Button) this.findViewById(R.id.btn_camera_host);
        btnCamAccountSave = (Button) this.findViewById(R.id.btn_camera_account);

        seekBarSound = (SeekBar) this.findViewById(R.id.seekbar_mic);
        // The progress value is sent to the camera unchanged under the SPEAKER key, so the 0..100
        // range is also the range of values sent.
        seekBarSound.setMax(100);
        switchMic = (Switch) this.findViewById(R.id.switch_mic_setting);
        switchImgFetchVideo = (Switch) this.findViewById(R.id.switch_img_fetch_video_setting);
        switchRecordStatus = (Switch) this.findViewById(R.id.switch_record_status);
        spinnerImgQuality = (Spinner) this.findViewById(R.id.spinner_img_quality_setting);
        spinnerVideoMode = (Spinner) this.findViewById(R.id.spinner_video_mode_setting);
        switchVideoTimeOsd = (Switch) this.findViewById(R.id.switch_video_osd_setting);
        switchSpeedOsd = (Switch) this.findViewById(R.id.switch_speed_osd_setting);
        switchBootSound = (Switch) this.findViewById(R.id.switch_boot_sound_setting);
        spinnerParkingPower = (Spinner) this.findViewById(R.id.spinner_parking_power_setting);
        switchParking = (Switch) this.findViewById(R.id.switch_parking_setting);
        switchHorizonalMirror = (Switch) this.findViewById(R.id.switch_horizontal_mirror_setting);
        spinnerGsensor = (Spinner) this.findViewById(R.id.spinner_gsensor_setting);
        switchEdog = (Switch) this.findViewById(R.id.switch_edog_setting);
        tvCamRunTime = (TextView) this.findViewById(R.id.tv_camera_run_time);
        btnStartPari = (Button) this.findViewById(R.id.btn_pair);
        btnSdCardFormat = (Button) this.findViewById(R.id.btn_sdcard_format);

        tvCameraTotalStorage = (TextView) this.findViewById(R.id.tv_camera_total_storage);
        tvCameraLeftStorage = (TextView) this.findViewById(R.id.tv_camera_left_storage);
        tvCameraLogonName = (TextView) this.findViewById(R.id.tv_camera_logon_name);
        tvCameraLogonTime = (TextView) this.findViewById(R.id.tv_camera_logon_time);
        tvCameraVersion = (TextView) this.findViewById(R.id.tv_camera_version);
        tvCurWifiMode = (TextView) this.findViewById(R.id.tv_wifi_mode);
        btnWifiModeChange = (Button) this.findViewById(R.id.btn_wifi_mode_change);


    }

    /**
     * Wires the listeners, fills the spinners from their array resources, copies the cached
     * account and host values into the text fields, and registers the pairing and SD card
     * listeners with the server. The camera's own spinner and switch values arrive later, in
     * updateRemoteData.
     */
    private void initData() {
        btnCamAccountSave.setOnClickListener(this);
        btnCamHostSave.setOnClickListener(this);

        seekBarSound.setOnSeekBarChangeListener(new SoundSeekBarListener());
        switchMic.setOnClickListener(this);
        switchRecordStatus.setOnClickListener(this);
        switchImgFetchVideo.setOnClickListener(this);
        btnWifiModeChange.setOnClickListener(this);
        graphics = getResources().getStringArray(R.array.graphic_level_hd);
        adapterImgQuality = ArrayAdapter.createFromResource(this,
                R.array.graphic_level_hd,
                android.R.layout.simple_spinner_dropdown_item);
        spinnerImgQuality.setAdapter(adapterImgQuality);
        // As for parking power below: set before the listener, so the first layout sends nothing.
        spinnerImgQuality.setSelection(0, false);
        spinnerImgQuality
                .setOnItemSelectedListener(new SpinnerImgQualitySelectListener());


        videoModes = getResources().getStringArray(R.array.display_modes);
        adapterVideoMode = ArrayAdapter.createFromResource(this,
                R.array.display_modes,
                android.R.layout.simple_spinner_dropdown_item);
        spinnerVideoMode.setAdapter(adapterVideoMode);
        spinnerVideoMode.setSelection(0, false);
        spinnerVideoMode
                .setOnItemSelectedListener(new SpinnerVideoModeSelectListener());
        switchVideoTimeOsd.setOnClickListener(this);
        switchSpeedOsd.setOnClickListener(this);

        switchBootSound.setOnClickListener(this);

        parkingPowers = getResources().getStringArray(R.array.parking_power_mode);
        adapterParkingPower = ArrayAdapter.createFromResource(this,
                R.array.parking_power_mode,
                android.R.layout.simple_spinner_dropdown_item);
        spinnerParkingPower.setAdapter(adapterParkingPower);
        spinnerParkingPower.setSelection(0, false);
        spinnerParkingPower
                .setOnItemSelectedListener(new SpinnerParkingPowerListener());

        switchParking.setOnClickListener(this);
        switchHorizonalMirror.setOnClickListener(this);

        gsensors = getResources().getStringArray(R.array.gravity_sensor_mode);
        adapterGsensor = ArrayAdapter.createFromResource(this,
                R.array.gravity_sensor_mode,
                android.R.layout.simple_spinner_dropdown_item);
        spinnerGsensor.setAdapter(adapterGsensor);
        spinnerGsensor.setSelection(0, false);
        spinnerGsensor.setOnItemSelectedListener(new SpinnerGsensorSelectListener());
        switchEdog.setOnClickListener(this);

        btnStartPari.setOnClickListener(this);
        btnSdCardFormat.setOnClickListener(this);

        // These first values come from the cached camera object. updateRemoteData sets the same
        // four fields again after its query returns.
        etCamName.setText(cam.getName());
        etCamPsw.setText(cam.netInfo.wifiPWD);
        etHostSsid.setText(cam.config.hostSsid);
        etHostPsw.setText(cam.config.hostPwd);

        // The camera version string is set only here and is not refreshed on resume.
        tvCameraVersion.setText("摄像机版本:" + cam.camVersionInfo.cameraVersion);

        // Each toast in these callbacks goes through runOnUiThread, so it is shown on the main
        // thread whichever thread the server calls back on.
        btnPairListener = new OnCamRemoteButtonListener() {

            @Override
            public void onMatchStart(Camera camera, final int matchTime) {
                CameraSettingActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, "配对开始 ： " + matchTime + "s", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onMatchResult(Camera camera, final boolean success) {
                CameraSettingActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, "配对结果 ： " + (success ? "成功" : "失败"), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onBatteryChange(Camera camera, CamButtonInfo batteryInfo) {

            }
        };

        sdCardListener = new OnCamSDCardListener() {

            @Override
            public void onFormatStart(Camera camera, int formatTime) {
                VLog.v(TAG, "onFormatStart");
            }

            @Override
            public void onFormatResult(Camera camera, final boolean success) {
                VLog.v(TAG, "onFormatResult success = " + success);
                CameraSettingActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, "格式化成功：" + success, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onStateChange(Camera camera, CamSdCard sdcard) {
                VLog.v(TAG, "onStateChange");
            }
        };
        // Both listeners go through the same registration method, and onDestroy removes the same
        // two instances.
        cameraServer.addCameraStateChangeListener(btnPairListener);
        cameraServer.addCameraStateChangeListener(sdCardListener);
    }

    /**
     * Queries eighteen parameters in one generalQueryParams call, then fills each control from
     * cam.config. The fault number reaches doPost but is not read there, so the views show
     * whatever cam.config holds when doPost runs.
     */
    private void updateRemoteData() {
        new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object param) {
                String[] keys = {
                        PARAMS_KEY.SPEAKER.key,
                        PARAMS_KEY.MIC.key,
                        PARAMS_KEY.IMG_FETCH_VIDEO_BEFORE.key,
                        PARAMS_KEY.IMG_FETCH_VIDEO_AFTER.key,
                        PARAMS_KEY.IMG_QUALITY.key,
                        PARAMS_KEY.DISPLAY_MODE.key,
                        PARAMS_KEY.TIME_OSD.key,
                        PARAMS_KEY.SPEED_OSD.key,
                        PARAMS_KEY.BOOT_SOUND.key,
                        PARAMS_KEY.PARKING_MODE.key,
                        PARAMS_KEY.HORIZONTAL_MIRROR.key,
                        PARAMS_KEY.GSENSOR_MODE.key,
                        PARAMS_KEY.PARKING_POWER_MGR.key,
                        PARAMS_KEY.EDOG.key,
                        PARAMS_KEY.SYSTEM_RUN_TIME.key,
                        PARAMS_KEY.RECORD_STATUS.key,
                        PARAMS_KEY.HOST_SSID.key,
                        PARAMS_KEY.HOST_PWD.key,
                };
                // Only the fault number is carried to doPost, which reads the parameter values
                // from cam.config.
                return cameraServer.generalQueryParams(cam, keys).faultNo;
            }

            @Override
            protected void doPost(Integer param) {
                etCamName.setText(cam.getName());
                etCamPsw.setText(cam.netInfo.wifiPWD);
                etHostSsid.setText(cam.config.hostSsid);
                etHostPsw.setText(cam.config.hostPwd);
                // This change from code does not send anything, because SoundSeekBarListener saves
                // only in onStopTrackingTouch and its onProgressChanged is empty.
                seekBarSound.setProgress(cam.config.sound);
                switchMic.setChecked(SWITCH.ON
                        .equals(cam.config.mic));
                switchRecordStatus.setChecked(SWITCH.ON
                        .equals(cam.config.recordStatus));
                switchImgFetchVideo.setChecked(SWITCH.ON
                        .equals(cam.config.imageVideoAssociated));
                // Setting a spinner selection here fires its onItemSelected listener. The listener
                // finds that the position equals the cam.config value and returns without sending.
                spinnerImgQuality.setSelection(turnLevel2int(cam.config.graphicQC));
                // The display mode key is used directly as the spinner position. This matches
                // SpinnerVideoModeSelectListener, which sends the position as the mode value.
                spinnerVideoMode.setSelection(cam.config.displayMode.key);
                switchVideoTimeOsd.setChecked(SWITCH.ON
                        .equals(cam.config.osdVideo));
                
                // Hides the speed overlay row when the camera reports SWITCH.NA for it. The switch
                // is still set below, and NA leaves it unchecked.
                findViewById(R.id.ly_speed_osd)
                        .setVisibility(
                                SWITCH.NA.equals(cam.config.osdSpeed) ? View.GONE
                                        : View.VISIBLE);
                switchSpeedOsd.setChecked(SWITCH.ON
                        .equals(cam.config.osdSpeed));

                switchBootSound.setChecked(SWITCH.ON
                        .equals(cam.config.bootSound));

                // When the camera reports NA, the parking power row is hidden and the spinner
                // keeps its current position. For any other mode, the mode key becomes the spinner
                // position.
                if (PARKING_POWER_MODE.NA
                        .equals(cam.config.parkingPowerMode)) {
                    findViewById(R.id.ly_parking_power_setting)
                            .setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ly_parking_power_setting)
                            .setVisibility(View.VISIBLE);
                    spinnerParkingPower.setSelection(cam.config.parkingPowerMode.key);
                }
                switchParking.setChecked(SWITCH.ON
                        .equals(cam.config.parkingMode));
                switchHorizonalMirror.setChecked(SWITCH.ON
                        .equals(cam.config.horizontalMirrorMode));
                spinnerGsensor.setSelection(turnLevel2int(cam.config.gSensor));

                // The row is hidden only for EDOG.NA. The switch is checked for ON_DATA or ON_NULL
                // and unchecked for any other value.
                findViewById(R.id.ly_edog)
                        .setVisibility(
                                EDOG.NA.equals(cam.config.edog) ? View.GONE
                                        : View.VISIBLE);
                switchEdog.setChecked(EDOG.ON_DATA
                        .equals(cam.config.edog)
                        || EDOG.ON_NULL
                                .equals(cam.config.edog));
                // Concatenating with an empty string turns the run time into text whatever the
                // field's type is, and a null field prints as "null".
                tvCamRunTime.setText(""
                        + cam.config.cameraRunTime);

            }

        };
    }

    /**
     * Maps a mode to its key by identity checks, and any other value, null included, yields
     * NA.key. It is called only to restore the parking power spinner after a failed save.
     */
    private int turnParkingPowerMode2Int(PARKING_POWER_MODE mode) {
        int rst = PARKING_POWER_MODE.NA.key;
        if (mode == PARKING_POWER_MODE.MINUTE_15) {
            rst = PARKING_POWER_MODE.MINUTE_15.key;
        } else if (mode == PARKING_POWER_MODE.HOUR_1) {
            rst = PARKING_POWER_MODE.HOUR_1.key;
        } else if (mode == PARKING_POWER_MODE.HOUR_6) {
            rst = PARKING_POWER_MODE.HOUR_6.key;
        } else if (mode == PARKING_POWER_MODE.DAY_1) {
            rst = PARKING_POWER_MODE.DAY_1.key;
        } else if (mode == PARKING_POWER_MODE.NEVER) {
            rst = PARKING_POWER_MODE.NEVER.key;
        }
        return rst;
    }

    /**
     * Inverse of turnParkingPowerMode2Int: the spinner position is matched against each mode's
     * key, and a position with no matching key becomes NA. For example, a position equal to
     * HOUR_1.key returns HOUR_1.
     */
    private PARKING_POWER_MODE turnInt2ParkingPowerMode(int mode) {
        PARKING_POWER_MODE rst = PARKING_POWER_MODE.NA;
        if (mode == PARKING_POWER_MODE.MINUTE_15.key) {
            rst = PARKING_POWER_MODE.MINUTE_15;
        } else if (mode == PARKING_POWER_MODE.HOUR_1.key) {
            rst = PARKING_POWER_MODE.HOUR_1;
        } else if (mode == PARKING_POWER_MODE.HOUR_6.key) {
            rst = PARKING_POWER_MODE.HOUR_6;
        } else if (mode == PARKING_POWER_MODE.DAY_1.key) {
            rst = PARKING_POWER_MODE.DAY_1;
        } else if (mode == PARKING_POWER_MODE.NEVER.key) {
            rst = PARKING_POWER_MODE.NEVER;
        }
        VLog.v(TAG, "turnInt2ParkingPowerMode org = " + mode + ", rst = " + rst);
        return rst;
    }

    /**
     * Returns NORMAL.key both for NORMAL and for anything unrecognised, null included, because
     * equals is called on the constant and so accepts a null argument.
     */
    private int turnDisplayMode2Int(VIDEO_DISPLAY_MODE mode) {
        int rst = VIDEO_DISPLAY_MODE.NORMAL.key;
        if (VIDEO_DISPLAY_MODE.NORMAL.equals(mode)) {
            rst = VIDEO_DISPLAY_MODE.NORMAL.key;
        } else if (VIDEO_DISPLAY_MODE.MOVIE.equals(mode)) {
            rst = VIDEO_DISPLAY_MODE.MOVIE.key;
        }
        VLog.v(TAG, "turnDisplayMode2Int org = " + mode + ", rst = " + rst);
        return rst;
    }

    /**
     * A position that matches neither known key falls back to NORMAL, so after a successful save
     * that value is stored as NORMAL.
     */
    private VIDEO_DISPLAY_MODE turnInt2DisplayMode(int mode) {
        VIDEO_DISPLAY_MODE rst = VIDEO_DISPLAY_MODE.NORMAL;
        if (VIDEO_DISPLAY_MODE.NORMAL.key == mode) {
            rst = VIDEO_DISPLAY_MODE.NORMAL;
        } else if (VIDEO_DISPLAY_MODE.MOVIE.key == mode) {
            rst = VIDEO_DISPLAY_MODE.MOVIE;
        }
        VLog.v(TAG, "turnInt2DisplayMode org = " + mode + ", rst = " + rst);
        return rst;
    }

    /**
     * Maps a spinner position to a LEVEL: 0 is HIGH, 1 MIDDLE, 2 LOW, 3 OFF, and anything else NA.
     * Both the image quality and G-sensor handlers use it, so both spinners share this position
     * order.
     */
    private LEVEL turnInt2Level(int org) {
        LEVEL rst = LEVEL.NA;
        if (org == 0) {
            rst = LEVEL.HIGH;
        } else if (1 == org) {
            rst = LEVEL.MIDDLE;
        } else if (2 == org) {
            rst = LEVEL.LOW;
        } else if (3 == org) {
            rst = LEVEL.OFF;
        }
        VLog.v(TAG, "turnInt2Level org = " + org + ", rst = " + rst);
        return rst;
    }

    /**
     * Reverse of turnInt2Level, so LEVEL.LOW returns 2. NA, null or any other level gives -1,
     * which never equals a spinner position, so the listener guards treat it as a change.
     */
    private int turnLevel2int(LEVEL org) {
        int rst = -1;
        if (LEVEL.HIGH.equals(org)) {
            rst = 0;
        } else if (LEVEL.MIDDLE.equals(org)) {
            rst = 1;
        } else if (LEVEL.LOW.equals(org)) {
            rst = 2;
        } else if (LEVEL.OFF.equals(org)) {
            rst = 3;
        }
        VLog.v(TAG, "turnLevel2int org = " + org + ", rst = " + rst);
        return rst;
    }

    /**
     * Refreshes everything each time the screen comes back. Each of the four tasks updates only
     * its own views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateRemoteData();
        updateCamSdCardStorage();
        updateLogonInfo();
        updateCurWifiMode();
    }

    /**
     * doBackground stores the mode in curWifiMode, so onClick uses the result of the latest check
     * that has reached that point.
     */
    private void updateCurWifiMode() {
        new VTask<Object, CAMERA_WIFI_MODE>() {

            @Override
            protected CAMERA_WIFI_MODE doBackground(Object param) {
                curWifiMode = cameraServer.checkCameraWifiMode(cam);
                return curWifiMode;
            }

            @Override
            protected void doPost(CAMERA_WIFI_MODE mode) {
                // Each of the three listed modes gets its own label, and any other value leaves
                // the label unchanged.
                switch (mode) {
                    case WIFI_MODE_AP:
                        tvCurWifiMode.setText("AP模式");
                        break;
                    case WIFI_MODE_STATION:
                        tvCurWifiMode.setText("STATION模式");
                        break;
                    case WIFI_MODE_UNKNOW:
                        tvCurWifiMode.setText("未知");
                        break;
                }

            }

        };
    }

    /**
     * Shows the device name and logon time from the last entry in the list. An empty or null list
     * leaves both labels unchanged.
     */
    private void updateLogonInfo() {
        new VTask<Object, List<CamLogonInfo>>() {

            @Override
            protected List<CamLogonInfo> doBackground(Object param) {
                return cameraServer.getLogonInfos(cam);
            }

            @Override
            protected void doPost(List<CamLogonInfo> infos) {
                if (infos != null && infos.size() > 0) {
                    tvCameraLogonName.setText(String.format("上次登录设备:%s", infos.get(infos.size() - 1).devName));
                    tvCameraLogonTime.setText(String.format("登录时间:%s", infos.get(infos.size() - 1).logonTime));

                }
            }
        };

    }


    /**
     * Shows total and free space from the storage query, formatted with %s so each prints in its
     * string form. A null result leaves both labels unchanged.
     */
    private void updateCamSdCardStorage() {
        new VTask<Object, CamSdCard>() {

            @Override
            protected CamSdCard doBackground(Object param) {
                return cameraServer.getRemoteStorageStatis(cam);
            }

            @Override
            protected void doPost(CamSdCard result) {
                if (result != null) {
                    tvCameraTotalStorage.setText(String.format("总容量:%s", result.sdCapacity));
                    tvCameraLeftStorage.setText(String.format("剩余容量:%s", result.sdSpare));
                }
            }

        };
    }


    /**
     * For the on/off switches, the value to send is computed from cam.config rather than from the
     * switch, so the request is the opposite of the last saved state. switchOpt then copies the
     * switch state into cam.config only if the save succeeds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sdcard_format:
                VLog.v(TAG, "onClick R.id.btn_sdcard_format");
                formatCameraSDCard();
                break;
            case R.id.btn_camera_host:
                VLog.v(TAG, "onClick R.id.btn_camera_host");
                setCameraHost();
                break;
            case R.id.btn_camera_account:
                VLog.v(TAG, "onClick R.id.btn_camera_account");
                setCameraWifiAccount();
                break;
            case R.id.btn_pair:
                VLog.v(TAG, "onClick R.id.btn_pair");
                enableButtonPairMode();
                break;
            case R.id.switch_mic_setting:// 使能麦克风
                VLog.v(TAG, "onClick R.id.switch_mic_setting");
                GeneralParam micParam = new GeneralParam();
                micParam.strParam.put(CamConfig.PARAMS_KEY.MIC.key, ((SWITCH.ON
                        .equals(cam.config.mic)) ? SWITCH.OFF : SWITCH.ON).key);
                switchOpt(SWITCH_MIC, switchMic, micParam);
                break;
            case R.id.switch_record_status:// 录像状态
                VLog.v(TAG, "onClick R.id.switch_record_status");
                GeneralParam recordParam = new GeneralParam();
                recordParam.strParam.put(CamConfig.PARAMS_KEY.RECORD_STATUS.key, ((SWITCH.ON
                        .equals(cam.config.recordStatus)) ? SWITCH.OFF : SWITCH.ON).key);
                switchOpt(SWITCH_RECORD_STATUS, switchRecordStatus, recordParam);
                break;
            case R.id.switch_img_fetch_video_setting:// 拍照录像关联
                VLog.v(TAG, "onClick R.id.switch_img_fetch_video_setting");
                GeneralParam imgFetchVideoParam = new GeneralParam();
                if (SWITCH.ON.equals(cam.config.imageVideoAssociated)) {
                    // Turning the association off sends 0 for both the before and after values.
                    // Turning it on sends 8 for both.
                    imgFetchVideoParam.intParam.put(CamConfig.PARAMS_KEY.IMG_FETCH_VIDEO_BEFORE.key, 0);
                    imgFetchVideoParam.intParam.put(CamConfig.PARAMS_KEY.IMG_FETCH_VIDEO_AFTER.key, 0);
                } else {
                    imgFetchVideoParam.intParam.put(CamConfig.PARAMS_KEY.IMG_FETCH_VIDEO_BEFORE.key, 8);
                    imgFetchVideoParam.intParam.put(CamConfig.PARAMS_KEY.IMG_FETCH_VIDEO_AFTER.key, 8);
                }
                switchOpt(SWITCH_IMG_FETCH_VIDEO, switchImgFetchVideo, imgFetchVideoParam);
                break;
            case R.id.switch_video_osd_setting:
                VLog.v(TAG, "onClick R.id.switch_video_osd_setting");
                GeneralParam videoOsdParam = new GeneralParam();
                videoOsdParam.strParam.put(CamConfig.PARAMS_KEY.TIME_OSD.key, ((SWITCH.ON
                        .equals(cam.config.osdVideo)) ? SWITCH.OFF : SWITCH.ON).key);
                switchOpt(SWITCH_VIDEO_OSD, switchVideoTimeOsd, videoOsdParam);
                break;
            case R.id.switch_speed_osd_setting:
                VLog.v(TAG, "onClick R.id.switch_speed_osd_setting");
                GeneralParam speedOsdParam = new GeneralParam();
                speedOsdParam.strParam.put(CamConfig.PARAMS_KEY.SPEED_OSD.key, ((SWITCH.ON.equals(cam.config.osdSpeed)) ? SWITCH.OFF : SWITCH.ON).key);
                switchOpt(SWITCH_SPEED_OSD, switchSpeedOsd, speedOsdParam);
                break;
            case R.id.switch_boot_sound_setting:// 开机音效
                VLog.v(TAG, "onClick R.id.switch_boot_sound_setting");
                GeneralParam bootSoundParam = new GeneralParam();
                bootSoundParam.strParam.put(CamConfig.PARAMS_KEY.BOOT_SOUND.key, ((SWITCH.ON.equals(cam.config.bootSound)) ? SWITCH.OFF : SWITCH.ON).key);
                switchOpt(SWITCH_BOOT_SOUND, switchBootSound, bootSoundParam);
                break;
            case R.id.switch_parking_setting:
                VLog.v(TAG, "onClick R.id.switch_parking_setting");
                GeneralParam parkingParam = new GeneralParam();
                parkingParam.strParam.put(CamConfig.PARAMS_KEY.PARKING_MODE.key, ((SWITCH.ON.equals(cam.config.parkingMode)) ? SWITCH.OFF : SWITCH.ON).key);
                switchOpt(SWITCH_PARKING_MODE, switchParking, parkingParam);
                break;
            case R.id.switch_horizontal_mirror_setting:
                VLog.v(TAG, "onClick R.id.switch_horizontal_mirror_setting");
                GeneralParam mirrorParam = new GeneralParam();
                mirrorParam.strParam.put(CamConfig.PARAMS_KEY.HORIZONTAL_MIRROR.key, ((SWITCH.ON.equals(cam.config.horizontalMirrorMode)) ? SWITCH.OFF : SWITCH.ON).key);
                switchOpt(SWITCH_HORIZONAL_MIRROR, switchHorizonalMirror, mirrorParam);
                break;
            case R.id.switch_edog_setting:// eDog
                VLog.v(TAG, "onClick R.id.switch_eDog_setting");
                // A toggle is allowed only from ON_DATA or OFF_DATA. For any other eDog state no
                // request is sent and cam.config stays as it is.
                boolean bOpen = EDOG.ON_DATA.equals(cam.config.edog) || EDOG.OFF_DATA.equals(cam.config.edog);
                if (bOpen) {
                    GeneralParam edogParam = new GeneralParam();
                    // ON_DATA sends SWITCH.OFF and OFF_DATA sends SWITCH.ON. On success, switchOpt
                    // stores ON_DATA or OFF_DATA according to the switch state.
                    edogParam.strParam.put(CamConfig.PARAMS_KEY.EDOG.key, ((EDOG.ON_DATA.equals(cam.config.edog)) ? SWITCH.OFF : SWITCH.ON).key);
                    switchOpt(SWITCH_EDOG, switchEdog, edogParam);
                }
                break;
            case R.id.btn_wifi_mode_change:
                VLog.v(TAG, "onClick R.id.btn_wifi_mode_change");
                // curWifiMode comes from the last updateCurWifiMode run, and the button requests
                // the other of the two known modes.
                switch (curWifiMode) {
                    case WIFI_MODE_AP:
                        change2WifiModeStation();
                        break;
                    case WIFI_MODE_STATION:
                        change2WifiModeAp();
                        break;
                    case WIFI_MODE_UNKNOW:
                        // onClick already runs on the main thread, so runOnUiThread runs this
                        // toast immediately.
                        CameraSettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "模式未知，无法切换。", Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                }

                break;
        }
    }

    /**
     * A zero fault number means the camera accepted the switch, and the toast asks the user to
     * move the phone to the matching Wi-Fi and add the camera again. Any other number is reported
     * as a network error.
     */
    private void change2WifiModeStation() {
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object param) {
                return cameraServer.changeWifiMode2StationMode(cam).faultNo;
            }

            @Override
            protected void doPost(Integer rst) {
                if (rst == 0) {
                    Toast.makeText(context, "摄像机切换到station模式成功，请调整手机wifi模式，重新添加摄像机。", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "网络异常。", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Same as change2WifiModeStation but for AP mode, with the same handling of the fault number.
     */
    private void change2WifiModeAp() {
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object param) {
                return cameraServer.changeWifiMode2ApMode(cam).faultNo;
            }

            @Override
            protected void doPost(Integer rst) {
                if (rst == 0) {
                    Toast.makeText(context, "摄像机切换到AP模式成功，请调整手机wifi模式，重新添加摄像机。", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "网络异常。", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Sends the host SSID and password from the text fields, and setCameraHostAccount returns the
     * fault number itself. Zero and three named error codes each get their own toast; any other
     * code is only logged.
     */
    private void setCameraHost() {
        new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object arg0) {
                return cameraServer.setCameraHostAccount(cam, etHostSsid.getText().toString(), etHostPsw.getText().toString());
            }

            @Override
            protected void doPost(Integer faultNo) {
                VLog.v(TAG, "faultNo = " + faultNo);
                if (faultNo == 0) {
                    Toast.makeText(context, "保存成功。请重新连接记录仪", Toast.LENGTH_LONG).show();
                } else if (faultNo == CameraServer.WIFI_ACCOUNT_PARAMS_EXCEPTION) {
                    Toast.makeText(context, "参数错误。", Toast.LENGTH_LONG).show();
                } else if (faultNo == CameraServer.WIFI_SAVE_FAIL) {
                    Toast.makeText(context, "保存失败。", Toast.LENGTH_LONG).show();
                } else if (faultNo == CameraServer.CAMERA_RESTART_FAIL) {
                    Toast.makeText(context, "记录仪重启失败。", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Only logs the fault number returned at once. The user sees the outcome when sdCardListener
     * receives onFormatResult.
     */
    private void formatCameraSDCard() {
        new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object arg0) {
                return cameraServer.formatCameraSDCard(cam).faultNo;
            }

            @Override
            protected void doPost(Integer rst) {
                VLog.v(TAG, "rst = " + rst);
            }
        };
    }


    /**
     * Puts the camera into button pairing mode. Progress and result come back through
     * btnPairListener, so doPost only logs.
     */
    private void enableButtonPairMode() {
        new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object param) {
                return cameraServer.enableButtonPairMode(cam).faultNo;
            }

            @Override
            protected void doPost(Integer result) {
                VLog.v(TAG, "rst = " + result);

            }

        };
    }

    /**
     * Same pattern as setCameraHost, but for the camera's own Wi-Fi name and password and with
     * four named codes. A non-zero code not in the list shows no toast.
     */
    private void setCameraWifiAccount() {
        new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object arg0) {
                return cameraServer.setCameraWifiAccount(cam, etCamName.getText().toString(), etCamPsw.getText().toString());
            }

            @Override
            protected void doPost(Integer faultNo) {
                VLog.v(TAG, "faultNo = " + faultNo);
                if (faultNo == 0) {
                    Toast.makeText(context, "保存成功。", Toast.LENGTH_LONG).show();
                } else if (faultNo == CameraServer.WIFI_ACCOUNT_PARAMS_EXCEPTION) {
                    Toast.makeText(context, "参数错误。", Toast.LENGTH_LONG).show();
                } else if (faultNo == CameraServer.WIFI_SAVE_FAIL) {
                    Toast.makeText(context, "保存失败。", Toast.LENGTH_LONG).show();
                } else if (faultNo == CameraServer.WIFI_CONNECTED_FAIL) {
                    Toast.makeText(context, "WIFI连接失败。", Toast.LENGTH_LONG).show();
                } else if (faultNo == CameraServer.WIFI_RESTART_FAIL) {
                    Toast.makeText(context, "WIFI重启失败。", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Sends one prepared GeneralParam and then settles the switch. On success the switch state is
     * copied into the cam.config field chosen by switchType. On failure the switch is flipped back
     * to its state before the click and a toast is shown. Example: with mic OFF, a click checks
     * the switch and sends ON; a zero result sets cam.config.mic to ON, and a non-zero result
     * unchecks the switch.
     */
    private void switchOpt(final int switchType, final Switch switchView,
                           final GeneralParam param) {
        new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object arg0) {
                return cameraServer.generalSaveParams(cam, param).faultNo;
            }

            @Override
            protected void doPost(Integer faultNo) {
                if (faultNo == 0) {
                    switch (switchType) {
                        case SWITCH_MIC:// MIC
                            cam.config.mic = switchView.isChecked() ? SWITCH.ON : SWITCH.OFF;
                            break;
                        case SWITCH_RECORD_STATUS://录像状态
                            cam.config.recordStatus = switchView.isChecked() ? SWITCH.ON : SWITCH.OFF;
                            break;
                        case SWITCH_IMG_FETCH_VIDEO:// 拍照录像关联
                            cam.config.imageVideoAssociated = switchView.isChecked() ? SWITCH.ON : SWITCH.OFF;
                            break;
                        case SWITCH_VIDEO_OSD:
                            cam.config.osdVideo = switchView.isChecked() ? SWITCH.ON : SWITCH.OFF;
                            break;
                        case SWITCH_SPEED_OSD:
                            cam.config.osdSpeed = switchView.isChecked() ? SWITCH.ON : SWITCH.OFF;
                            break;
                        case SWITCH_BOOT_SOUND:// 开机音效
                            cam.config.bootSound = switchView.isChecked() ? SWITCH.ON : SWITCH.OFF;
                            break;
                        case SWITCH_PARKING_MODE:
                            cam.config.parkingMode = switchView.isChecked() ? SWITCH.ON : SWITCH.OFF;
                            break;
                        case SWITCH_HORIZONAL_MIRROR:
                            cam.config.horizontalMirrorMode = switchView.isChecked() ? SWITCH.ON : SWITCH.OFF;
                            break;
                        case SWITCH_EDOG:
                            // eDog is stored as ON_DATA or OFF_DATA, the two states onClick
                            // accepts for the next toggle.
                            cam.config.edog = switchView.isChecked() ? EDOG.ON_DATA : EDOG.OFF_DATA;
                            break;
                    }
                } else {
                    switchView.setChecked(!switchView.isChecked());
                    Toast.makeText(context, "保存失败。", Toast.LENGTH_LONG).show();
                }

            }
        };
    }

    /**
     * Sends the volume once per drag, on release, rather than on every progress step.
     * onProgressChanged is empty, so changes from code in updateRemoteData send nothing.
     */
    private class SoundSeekBarListener implements
            SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            VLog.v(TAG, "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            VLog.v(TAG, "onStopTrackingTouch progress = " + seekBar.getProgress());
            // Read before the task starts, so the request carries the value at the moment of
            // release.
            final int progress = seekBar.getProgress();
            new VTask<Object, Integer>() {

                @Override
                protected Integer doBackground(Object param) {
                    GeneralParam p = new GeneralParam();
                    p.intParam.put(CamConfig.PARAMS_KEY.SPEAKER.key, progress);
                    return cameraServer.generalSaveParams(cam,
                            p).faultNo;
                }

                @Override
                protected void doPost(Integer rst) {
                    // On success the current progress is stored as the saved volume. On failure
                    // the bar returns to cam.config.sound, the last saved value.
                    if (rst == 0) {
                        cam.config.sound = seekBar.getProgress();
                    } else {
                        seekBar.setProgress(cam.config.sound);
                        Toast.makeText(context, "保存失败。", Toast.LENGTH_LONG).show();
                    }

                }

            };
        }

    }

    // 图像质量
    private class SpinnerImgQualitySelectListener implements
            OnItemSelectedListener {
        /**
         * Sends the chosen position as a level string and stores the matching LEVEL on success. On
         * failure the spinner is reset to the saved level, which calls this method again.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position,
                                   long id) {
            VLog.v(TAG, "onItemSelected position = " + position);
            // onItemSelected also fires when a selection is set from code: in updateRemoteData's
            // doPost and in the rollback below. This equality check stops
            // those calls from sending the camera the value it already has. If graphicQC is NA or
            // null, turnLevel2int gives -1, so any position counts as a change.
            if (turnLevel2int(cam.config.graphicQC) == position) {
                VLog.v(TAG, "turnLevel2int(cam.config.graphicQC) == position return");
                return;
            }
            new VTask<Object, Integer>() {

                @Override
                protected Integer doBackground(Object param) {
                    GeneralParam p = new GeneralParam();
                    // Positions 0, 1 and 2 map to the HIGH, MIDDLE and LOW keys. On success the
                    // stored value comes from turnInt2Level with the same order, so position 1
                    // sends MIDDLE.key and stores LEVEL.MIDDLE.
                    String level = JsonUtils.turnInt2String(position, new int[]{
                                    0, 1, 2},
                            new String[]{LEVEL.HIGH.key, LEVEL.MIDDLE.key, LEVEL.LOW.key});
                    p.strParam.put(CamConfig.PARAMS_KEY.IMG_QUALITY.key, level);
                    return cameraServer.generalSaveParams(
                            cam, p).faultNo;
                }

                @Override
                protected void doPost(Integer rst) {
                    if (rst == 0) {
                        cam.config.graphicQC = turnInt2Level(position);
                    } else {
                        spinnerImgQuality
                                .setSelection(turnLevel2int(cam.config.graphicQC));
                    }
                }

            };
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    // 显示模式
    private class SpinnerVideoModeSelectListener implements
            OnItemSelectedListener {
        /**
         * Sends the position itself as the display mode value, so the order of the display_modes
         * array must match the mode keys. The guard compares against displayMode.key, which stops
         * a resend when updateRemoteData or the rollback below sets the selection.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position,
                                   long id) {
            VLog.v(TAG, "onItemSelected position = " + position);
            if (cam.config.displayMode.key == position) {
                VLog.v(TAG, "cam.config.displayMode.key == position return");
                return;
            }
            new VTask<Object, Integer>() {

                @Override
                protected Integer doBackground(Object param) {
                    GeneralParam p = new GeneralParam();
                    p.intParam.put(CamConfig.PARAMS_KEY.DISPLAY_MODE.key, position);
                    return cameraServer.generalSaveParams(
                            cam, p).faultNo;
                }

                @Override
                protected void doPost(Integer result) {
                    if (result == 0) {
                        cam.config.displayMode = turnInt2DisplayMode(position);
                    } else {
                        // The rollback goes through turnDisplayMode2Int, so a saved mode it does
                        // not recognise selects NORMAL's position.
                        spinnerVideoMode.setSelection(turnDisplayMode2Int(cam.config.displayMode));
                    }

                }

            };
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    // 停车监控电源
    private class SpinnerParkingPowerListener implements
            OnItemSelectedListener {
        /**
         * Same pattern for PARKING_POWER_MGR: the position is sent as the mode key and, on
         * success, mapped back with turnInt2ParkingPowerMode. A position that matches no key is
         * stored as NA.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position,
                                   long id) {
            VLog.v(TAG, "onItemSelected position = " + position);
            if (cam.config.parkingPowerMode.key == position) {
                VLog.v(TAG, "am.config.parkingPowerMode.key == position return");
                return;
            }
            new VTask<Object, Integer>() {

                @Override
                protected Integer doBackground(Object arg0) {
                    GeneralParam p = new GeneralParam();
                    p.intParam.put(CamConfig.PARAMS_KEY.PARKING_POWER_MGR.key, position);
                    return cameraServer.generalSaveParams(
                            cam, p).faultNo;
                }

                @Override
                protected void doPost(Integer faultNo) {
                    if (faultNo == 0) {
                        cam.config.parkingPowerMode = turnInt2ParkingPowerMode(position);
                    } else {
                        // Restores the saved mode's key as the position. The listener fires again
                        // and returns at the guard, because the key now matches.
                        spinnerParkingPower
                                .setSelection(turnParkingPowerMode2Int(cam.config.parkingPowerMode));
                    }
                }
            };
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    // Gsensor灵敏
    private class SpinnerGsensorSelectListener implements
            OnItemSelectedListener {
        /**
         * For G-sensor sensitivity the position is sent as an int, unlike image quality, which
         * sends a level string, but it is stored as a LEVEL through turnInt2Level. The guard uses
         * turnLevel2int, so the stored level and the spinner position share the order 0 HIGH to 3
         * OFF.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position,
                                   long id) {
            VLog.v(TAG, "onItemSelected position = " + position);
            if (turnLevel2int(cam.config.gSensor) == position) {
                VLog.v(TAG, "turnLevel2int(cam.config.gSensor) == position return");
                return;
            }
            new VTask<Object, Integer>() {

                @Override
                protected Integer doBackground(Object param) {
                    GeneralParam p = new GeneralParam();
                    p.intParam.put(CamConfig.PARAMS_KEY.GSENSOR_MODE.key, position);
                    return cameraServer.generalSaveParams(
                            cam, p).faultNo;
                }

                @Override
                protected void doPost(Integer faultNo) {
                    if (faultNo == 0) {
                        cam.config.gSensor = turnInt2Level(position);
                    } else {
                        spinnerGsensor.setSelection(turnLevel2int(cam.config.gSensor));
                    }
                }

            };
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * The server comes from the static CameraServer.intance() accessor, and both registered
     * listeners hold references to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraServer != null) {
            // Unregisters both listeners from the shared server when the screen is destroyed.
            cameraServer.removeCameraStateChangeListener(btnPairListener);
            cameraServer.removeCameraStateChangeListener(sdCardListener);
        }
    }

}
