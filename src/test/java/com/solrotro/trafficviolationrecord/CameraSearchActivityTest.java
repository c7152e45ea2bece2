/*
 * Runs CameraSearchActivity under Robolectric with a fresh CameraHost for each test and a Wi-Fi
 * scan of three networks, seeded before any activity is built. One test turns location off and
 * follows the dialog to the system settings. The other turns location on and waits for the list.
 * It picks a row and presses confirm three times: with an empty password, with the prefilled one,
 * and after logOn. Only after logOn does the screen finish.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ddpaisdk.demo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubs.StandInCamera;

import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera search: the location check, the scanned camera Wi-Fi list, picking a row and connecting,
 * refused in front of the licence check and done behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSearchActivityTest {
    private CameraHost host;
    private Application app;
    private StandInCamera stub;

    @Before
    public void sdkStarted() throws Exception {
        host = new CameraHost();
        app = host.app;
        stub = host.camera;
        // Of the three scan results only two reach the list, and "HomeNet" is left out. The list
        // test therefore expects a count of 2, with the first and third SSIDs in scan order.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                scan("vYou_DDPai_2f3a", "0c:8c:dc:20:30:40"), scan("HomeNet", "10:00:00:00:00:01"), scan("wifi_cam", "10:00:00:00:00:02")));
    }

    @After
    public void tearDown() {
        // stop() waits for the SDK's tasks, disconnects any logged-on camera and restores the
        // default uncaught-exception handler, so the next test starts clean.
        host.stop();
    }

    private static ScanResult scan(String ssid, String bssid) {
        // Only SSID and BSSID are filled; every other field of the result keeps its default.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        return result;
    }

    private void location(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and the network provider are switched together, so the screen sees location
        // either wholly on or wholly off, whichever provider it checks.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    @Test
    public void withLocationOffItAsksToOpenTheLocationSettings() {
        location(false);
        CameraSearchActivity activity = Robolectric.buildActivity(CameraSearchActivity.class).setup().get();

        MaterialDialog dialog = null;
        // Several dialogs may have been shown. The loop keeps the last MaterialDialog and skips
        // other Dialog types. If none was shown, dialog stays null and the title assertion fails
        // with a NullPointerException.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown instanceof MaterialDialog ? (MaterialDialog) shown : dialog;
        }
        assertEquals("缺少位置信息无法获取设备列表", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button must start an activity with the location-settings action, read from
        // the shadow's queue of started intents.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void listsCameraWifiConnectsThePickedRowRefusedThenDoneBehindTheCheck() throws Exception {
        location(true);
        CameraSearchActivity activity = Robolectric.buildActivity(CameraSearchActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.devs_list);
        // The adapter fills asynchronously, so the test polls until it holds two rows; by then the
        // progress indicator must be gone.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.wait_progress).getVisibility());
        // A ListView has row child views only after a measure and layout pass; without it
        // getChildAt(0) has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("vYou_DDPai_2f3a", ((TextView) list.getChildAt(0).findViewById(R.id.tv_camera_name)).getText().toString());
        assertEquals("wifi_cam", ((TextView) list.getChildAt(1).findViewById(R.id.tv_camera_name)).getText().toString());

        // Picking row 0 fills the header with its SSID and prefills the password, which the next
        // steps first clear and then restore.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("vYou_DDPai_2f3a", ((TextView) activity.findViewById(R.id.curr_dev_text)).getText().toString());
        EditText password = (EditText) activity.findViewById(R.id.pwd_input);
        assertEquals("1234567890", password.getText().toString());

        // the password typed is the one sent: none at all is refused before the licence check
        password.setText("");
        activity.findViewById(R.id.confirm_button).performClick();
        // Each refusal shows its own code in the latest dialog. The wait matches a substring
        // because dialogText joins every TextView's text with spaces.
        waitFor(() -> CameraHost.dialogText().contains("196865"));
        password.setText("1234567890");
        activity.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> CameraHost.dialogText().contains("131841"));
        assertFalse(activity.isFinishing());
        // Neither refusal may close the screen or reach the camera: the stub's received log stays
        // empty.
        assertTrue(stub.received.isEmpty());

        // behind the check: the picked camera logged on, confirm closes the screen
        stub.ssid = "vYou_DDPai_2f3a";
        // The stub's SSID is set to the picked row before logOn. Confirm then closes the screen at
        // once, with no wait.
        host.logOn();
        activity.findViewById(R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
