/*
 * Tests CameraSettingActivity against a StandInCamera that setUp has already joined through
 * CameraHost.logOn. An earlier logon record is appended so the last-logon fields have a value to
 * show. Tests preload stub.settings and open the screen through open(). They then assert each
 * control's value, or change a control and poll stub.settings, cam.config and toasts. Replacing
 * entries in stub.commands lets a test slow the query down, or make every save fail so the screen
 * must restore the previous value.
 */
package com.solrotro.trafficviolationrecord;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ddpaisdk.demo.R;
import com.rendara.sdk.cambase.model.CamConfig;
import com.rendara.sdk.cambase.model.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.StandInCamera;

import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera settings screen against the stand-in camera, logged on behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingActivityTest {
    private CameraHost host;
    private StandInCamera stub;
    private Camera cam;

    @Before
    public void loggedOn() throws Exception {
        host = new CameraHost();
        stub = host.camera;
        // cam is the Camera that logOn returns. The save tests check that its config is updated
        // together with the stub's stored settings.
        cam = host.logOn();
        // an earlier logon (the camera's first record is this logon)
        Map<String, Object> earlier = new HashMap<>();
        earlier.put("devname", "phone-1");
        earlier.put("time", "2024-01-01 08:00:00");
        stub.logons.add(earlier);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private CameraSettingActivity open() throws Exception {
        final CameraSettingActivity activity = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        final SeekBar sound = (SeekBar) activity.findViewById(R.id.seekbar_mic);
        final TextView mode = (TextView) activity.findViewById(R.id.tv_wifi_mode);
        final TextView logon = (TextView) activity.findViewById(R.id.tv_camera_logon_name);
        final TextView storage = (TextView) activity.findViewById(R.id.tv_camera_left_storage);
        // The screen counts as loaded only when all four conditions hold together. The SeekBar
        // must equal speaker_turn, read as a Number because tests store Long values. The mode,
        // logon and storage texts must be non-empty. Asserting any earlier would race the
        // asynchronous query.
        waitFor(() -> sound.getProgress() == ((Number) stub.settings.get("speaker_turn")).intValue()
                && mode.getText().length() > 0 && logon.getText().length() > 0 && storage.getText().length() > 0);
        return activity;
    }

    @Test
    public void everyControlShowsTheCamerasValue() throws Exception {
        // Values are stored the way the stub returns them: levels as Long, switches as "on", "off"
        // or "na" strings.
        stub.settings.put("speaker_turn", 60L);
        stub.settings.put("mic_switch", "off");
        stub.settings.put("image_quality", "low");
        stub.settings.put("display_mode", 1L);
        stub.settings.put("osd_speedswitch", "on");
        stub.settings.put("parking_power_mgr", 3L);
        stub.settings.put("gsensor_mode", 0L);
        stub.settings.put("edog_switch", "na");
        stub.settings.put("host_ssid", "home");
        stub.wifiMode = 1;
        // A 2048-byte recording in the stub's files directory uses 2 KB, so the left-storage text
        // must read sdTotalKb - 2.
        new FileOutputStream(new File(stub.filesDir, "N_20240101120000_B_1_30.MP4")).write(new byte[2048]);

        CameraSettingActivity activity = open();

        assertEquals(60, ((SeekBar) activity.findViewById(R.id.seekbar_mic)).getProgress());
        assertFalse(((Switch) activity.findViewById(R.id.switch_mic_setting)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.switch_record_status)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.switch_speed_osd_setting)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switch_parking_setting)).isChecked());
        // Quality positions run high, middle, low. "low" is therefore position 2, and display_mode
        // 1, parking_power_mgr 3 and gsensor_mode 0 map to the same positions.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner_img_quality_setting)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner_video_mode_setting)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner_parking_power_setting)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner_gsensor_setting)).getSelectedItemPosition());
        // edog_switch "na" hides the whole e-dog row.
        assertEquals(View.GONE, activity.findViewById(R.id.ly_edog).getVisibility());
        assertEquals("vYou_DDPai", ((EditText) activity.findViewById(R.id.et_camera_name)).getText().toString());
        assertEquals("home", ((EditText) activity.findViewById(R.id.et_host_ssid)).getText().toString());
        assertEquals("摄像机版本:1.0.3", text(activity, R.id.tv_camera_version));
        assertEquals("总容量:" + stub.sdTotalKb, text(activity, R.id.tv_camera_total_storage));
        assertEquals("剩余容量:" + (stub.sdTotalKb - 2), text(activity, R.id.tv_camera_left_storage));
        assertEquals("上次登录设备:phone-1", text(activity, R.id.tv_camera_logon_name));
        assertEquals("登录时间:2024-01-01 08:00:00", text(activity, R.id.tv_camera_logon_time));
        // wifiMode 1 is shown as station mode.
        assertEquals("STATION模式", text(activity, R.id.tv_wifi_mode));

        // opened again with the camera slow to answer: the first layout saves nothing, the camera
        // keeps its low quality and its display mode
        final StandInCamera.Command query = stub.commands.get("API_GeneralQuery");
        stub.commands.put("API_GeneralQuery", body -> {
            Thread.sleep(500);
            return query.run(body);
        });
        open();
        // open() itself waits out the delayed answer. The further 300 ms gives any save set off by
        // the controls taking the camera's values time to arrive, and none may arrive.
        Thread.sleep(300);
        assertFalse(stub.received.toString().contains("API_GeneralSave"));
        assertEquals("low", stub.settings.get("image_quality"));
        assertEquals(1L, stub.settings.get("display_mode"));
    }

    @Test
    public void eachSwitchLevelAndChoiceSavesAndRollsBackOnFailure() throws Exception {
        CameraSettingActivity activity = open();

        activity.findViewById(R.id.switch_mic_setting).performClick();
        // Each wait needs both the stub's stored value and cam.config, so the save must reach the
        // camera and also update the app-side config.
        waitFor(() -> "off".equals(stub.settings.get("mic_switch")) && cam.config.mic == CamConfig.SWITCH.OFF);
        ((Spinner) activity.findViewById(R.id.spinner_gsensor_setting)).setSelection(2);
        // Spinner position 2 is saved as 2L and read back as LEVEL.LOW.
        waitFor(() -> Long.valueOf(2).equals(stub.settings.get("gsensor_mode")) && cam.config.gSensor == CamConfig.LEVEL.LOW);
        ((Spinner) activity.findViewById(R.id.spinner_parking_power_setting)).setSelection(3);
        waitFor(() -> Long.valueOf(3).equals(stub.settings.get("parking_power_mgr")));
        final SeekBar sound = (SeekBar) activity.findViewById(R.id.seekbar_mic);
        sound.setProgress(70);
        // After setProgress the test calls onStopTrackingTouch itself, as the end of a drag would.
        // The level saved is the bar's progress at that moment, 70.
        shadowOf(sound).getOnSeekBarChangeListener().onStopTrackingTouch(sound);
        waitFor(() -> Long.valueOf(70).equals(stub.settings.get("speaker_turn")) && cam.config.sound == 70);

        // From here every API_GeneralSave throws BAD_PARAMETER, so each of the next three changes
        // must be undone on screen.
        stub.commands.put("API_GeneralSave", body -> {
            throw new StandInCamera.Fault(StandInCamera.BAD_PARAMETER);
        });
        final Switch bootSound = (Switch) activity.findViewById(R.id.switch_boot_sound_setting);
        bootSound.performClick();
        // The switch flips at once on click. It flips back only when the failed save returns,
        // together with the failure toast.
        assertFalse(bootSound.isChecked());
        waitFor(() -> bootSound.isChecked() && ShadowToast.showedToast("保存失败。"));
        final Spinner quality = (Spinner) activity.findViewById(R.id.spinner_img_quality_setting);
        quality.setSelection(1);
        // Position 1 is sent as "middle". Only the prefix of the last received command is checked,
        // and then the spinner must return to position 0.
        waitFor(() -> stub.received.get(stub.received.size() - 1).startsWith("API_GeneralSave {\"image_quality\":\"middle\"}"));
        waitFor(() -> quality.getSelectedItemPosition() == 0);
        sound.setProgress(10);
        shadowOf(sound).getOnSeekBarChangeListener().onStopTrackingTouch(sound);
        // The failed level save puts the bar back to 70, the last level the camera accepted.
        waitFor(() -> sound.getProgress() == 70);
        // The rollbacks leave both sides as before: the config keeps HIGH quality and the stub
        // keeps the boot sound on.
        assertEquals(CamConfig.LEVEL.HIGH, cam.config.graphicQC);
        assertEquals("on", stub.settings.get("start_sound_switch"));
    }

    @Test
    public void wifiModeFormatPairingAndAccounts() throws Exception {
        // a screen left earlier no longer hears the camera
        Robolectric.buildActivity(CameraSettingActivity.class).setup().pause().stop().destroy();
        CameraSettingActivity activity = open();

        activity.findViewById(R.id.btn_wifi_mode_change).performClick();
        // Switching the mode sets the stub to station mode (1) and toasts that the phone must
        // reconnect.
        waitFor(() -> stub.wifiMode == 1 && ShadowToast.showedToast("摄像机切换到station模式成功，请调整手机wifi模式，重新添加摄像机。"));

        // A file is written first so that an empty directory afterwards proves the format reached
        // the stub.
        new FileOutputStream(new File(stub.filesDir, "N_20240101120000_B_1_30.MP4")).write(new byte[2048]);
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btn_sdcard_format).performClick();
        waitFor(() -> ShadowToast.showedToast("格式化成功：true"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count is taken before formatting. After a further second of looper time exactly one
        // more toast must have appeared, so the success toast is not repeated.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(0, stub.filesDir.list().length);

        activity.findViewById(R.id.btn_pair).performClick();
        // Pairing must toast both its start with the 30 s window and its successful result.
        waitFor(() -> ShadowToast.showedToast("配对开始 ： 30s") && ShadowToast.showedToast("配对结果 ： 成功"));

        ((EditText) activity.findViewById(R.id.et_host_ssid)).setText("home");
        ((EditText) activity.findViewById(R.id.et_host_psw)).setText("homepass1");
        // Saving the host account writes host_ssid and host_pwd on the stub and restarts the
        // camera exactly once.
        activity.findViewById(R.id.btn_camera_host).performClick();
        waitFor(() -> ShadowToast.showedToast("保存成功。请重新连接记录仪"));
        assertEquals("home", stub.settings.get("host_ssid"));
        assertEquals("homepass1", stub.settings.get("host_pwd"));
        assertEquals(1, stub.reboots);

        ((EditText) activity.findViewById(R.id.et_camera_name)).setText("vYou_Road");
        ((EditText) activity.findViewById(R.id.et_camera_psw)).setText("roadpass9");
        // Saving the camera account changes the stub's own SSID and Wi-Fi password.
        activity.findViewById(R.id.btn_camera_account).performClick();
        waitFor(() -> ShadowToast.showedToast("保存成功。"));
        assertEquals("vYou_Road", stub.ssid);
        assertEquals("roadpass9", stub.wifiPassword);

    }

    private static String text(CameraSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
