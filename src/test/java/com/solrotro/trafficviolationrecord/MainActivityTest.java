/*
 * Exercises the main screen through CameraHost, which provides the app, the camera connection and
 * MainActivity for each test. Helpers open the screen and idle the main looper for 100 ms after
 * each click. Others read the visible toolbar items, the resource behind a tab icon and the count
 * of tab fragments. The tests cover the notification-settings prompt and tab switching that hides
 * fragments rather than replacing them. They also cover the storage permission gate on the video
 * tab, menus that follow the tab and the camera, disconnecting, and the double-back exit. The last
 * two bind a scanned device code, and upload the log and check the user's registration from the
 * upload menu.
 */
package com.solrotro.trafficviolationrecord;

import android.Manifest;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ddpaisdk.demo.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.rendara.sdk.cambase.model.Camera;
import com.solrotro.trafficviolationrecord.fragment.DingDingPaiFragment;
import com.solrotro.trafficviolationrecord.fragment.MineFragment;
import com.solrotro.trafficviolationrecord.fragment.VideoTabFragment;
import com.solrotro.trafficviolationrecord.util.CameraMg;
import com.solrotro.trafficviolationrecord.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.PoliceServer;
import stubs.StorageServer;
import stubs.ViolationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen against the stand-in cloud and camera (127.0.0.1:80: run under port80.lock).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built anew before every test; stop() tears it down after each one, including failed ones.
     */
    private CameraHost host;

    @Before
    public void startSdk() throws Exception {
        host = new CameraHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    private MainActivity open() {
        // Idles after starting so work the screen posts while opening has run before the test
        // reads dialogs, fragments or menus.
        MainActivity a = host.startMain();
        idle();
        return a;
    }

    private static void idle() {
        // Advances the clock by only 100 ms, running what is due without reaching tasks delayed
        // further ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The toolbar items shown, by title. */
    private static String shown(MainActivity a) {
        // Joins the titles of visible items only, with commas and no spaces. For example, items A
        // (visible), B (hidden) and C (visible) give "A,C", which tests compare as one string.
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.append(items.length() == 0 ? "" : ",").append(menu.getItem(i).getTitle());
            }
        }
        return items.toString();
    }

    private static int icon(MainActivity a, int id) {
        // Gives the resource id the drawable was created from, so a tab's selected state is
        // checked by which mipmap it shows.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** How many tab fragments the screen holds. */
    private static int tabs(MainActivity a) {
        // Counts only the three tab fragment types and ignores any other fragment the manager
        // holds.
        int n = 0;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof DingDingPaiFragment || f instanceof VideoTabFragment || f instanceof MineFragment) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void withNotificationsOffItOffersTheAppSettings() {
        // Notifications are turned off before the screen opens, so the prompt appears as the
        // screen starts.
        shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity a = open();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("查看视频下载进度需要通知栏权限，请跳转打开", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ddpaisdk.demo", settings.getData().toString());
    }

    @Test
    public void threeTabsSwitchAndKeepTheirFragments() {
        MainActivity a = open();
        // With notifications left on, no prompt dialog is expected.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        Fragment live = a.getFragmentManager().findFragmentById(R.id.fragment_layout);
        assertTrue(live instanceof DingDingPaiFragment);
        assertEquals(R.mipmap.tab1_select, icon(a, R.id.tab1_img));

        click(a, R.id.tab2_layout);
        // Switching tabs hides the first fragment instead of removing it, so the same instance
        // comes back later.
        assertTrue(live.isHidden());
        assertEquals(R.mipmap.tab2_select, icon(a, R.id.tab2_img));
        assertEquals(R.mipmap.tab1, icon(a, R.id.tab1_img));
        click(a, R.id.tab3_layout);
        assertEquals(R.mipmap.tab3_select, icon(a, R.id.tab3_img));
        assertEquals(R.mipmap.tab2, icon(a, R.id.tab2_img));

        // The video and mine fragments exist only after their first visit, so they are found by
        // type in the manager.
        Fragment videos = null, mine = null;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof VideoTabFragment) {
                videos = f;
            } else if (f instanceof MineFragment) {
                mine = f;
            }
        }
        assertTrue(videos.isHidden());
        assertFalse(mine.isHidden());
        click(a, R.id.tab1_layout);
        assertFalse(live.isHidden());
        assertTrue(mine.isHidden());
        click(a, R.id.tab2_layout);
        assertFalse(videos.isHidden());
        assertTrue(live.isHidden());
        // Still three after repeated switching: revisiting a tab adds no further fragment.
        assertEquals(3, tabs(a));
    }

    @Test
    public void theVideoTabWaitsForTheStorageGrant() {
        // With storage denied, clicking tab 2 leaves it unselected and asks for the permissions
        // with request code 0.
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = open();

        click(a, R.id.tab2_layout);
        assertEquals(R.mipmap.tab2, icon(a, R.id.tab2_img));
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        // Both results are 0, which is PERMISSION_GRANTED, so the pending switch to tab 2
        // completes.
        a.onRequestPermissionsResult(0, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        idle();
        assertEquals(R.mipmap.tab2_select, icon(a, R.id.tab2_img));
    }

    @Test
    public void theMenuFollowsTheTabAndTheCamera() throws Exception {
        MainActivity a = open();
        // While no camera is connected, each tab shows a single item of its own.
        assertEquals("连接记录仪", shown(a));
        click(a, R.id.tab2_layout);
        assertEquals("上传", shown(a));
        click(a, R.id.tab3_layout);
        assertEquals("扫一扫", shown(a));

        // logOn connects a camera, and it is assigned to CameraMg.cam directly; the menus are
        // checked only after the tab clicks that follow.
        Camera cam = host.logOn();
        assertTrue(cam.isConnected);
        CameraMg.cam = cam;
        click(a, R.id.tab2_layout);
        assertEquals("下载", shown(a));
        click(a, R.id.tab1_layout);
        assertEquals("断开记录仪", shown(a));
    }

    @Test
    public void disconnectFromTheMenu() throws Exception {
        // Connected before the screen opens, so the screen starts with this same Camera and the
        // disconnect item.
        Camera cam = host.logOn();
        MainActivity a = open();
        assertSame(cam, CameraMg.cam);
        assertEquals("断开记录仪", shown(a));

        // Disconnecting drops the connection, clears CameraMg.cam and brings back the connect
        // item.
        shadowOf(a).clickMenuItem(R.id.disconnect_camera);
        idle();
        assertFalse(cam.isConnected);
        assertNull(CameraMg.cam);
        assertEquals("连接记录仪", shown(a));
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheProcess() {
        MainActivity a = open();
        // The first back press is consumed and only shows a toast; the screen stays open.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一下，退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // checkExit throws, which turns the app's System.exit into an exception the test can
        // catch, so the JVM keeps running. checkPermission is left empty so no other check is
        // blocked.
        SecurityManager saved = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            SecurityException exit = assertThrows(SecurityException.class,
                    () -> a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            // The message carries the exit status, so this shows the process would have ended with
            // status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so later tests run with the original security manager, even if
            // the assertion fails.
            System.setSecurityManager(saved);
        }
        // The second press also finishes the activity.
        assertTrue(a.isFinishing());
    }

    /**
     * Builds the result the scanner would return, with the scanned text under the SCAN_RESULT
     * extra.
     */
    private static Intent scanned(String contents) {
        return new Intent().putExtra("SCAN_RESULT", contents);
    }

    @Test
    public void aScannedDeviceCodeIsBoundWithItsPlateAndItsViolationsOpen() throws Exception {
        // This test starts its own server and stops it in finally; the last step also stops it
        // early on purpose.
        ViolationServer server = ViolationHost.start();
        try {
            ViolationHost.pointAt(server);
            String mid = ViolationHost.login(server, "13800000021").getMemberBean().getMid();
            // Registered with an empty plate, so the plate dialog opens with an empty field.
            server.addDevice("cam-21", "");
            MainActivity a = open();

            // A URL without the id: prefix is refused with a toast, and no dialog opens.
            a.onActivityResult(IntentIntegrator.REQUEST_CODE, android.app.Activity.RESULT_OK, scanned("http://example.org/"));
            idle();
            assertEquals("不支持的扫描内容", ShadowToast.getTextOfLatestToast());

            a.onActivityResult(IntentIntegrator.REQUEST_CODE, android.app.Activity.RESULT_OK, scanned("id:cam-21"));
            // The device lookup is asynchronous, so the test waits until the plate dialog is
            // actually showing.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
            MaterialDialog plate = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("", plate.getInputEditText().getText().toString());
            // An invalid plate is rejected with a toast, and the device's mid stays empty, so
            // nothing was bound.
            plate.getInputEditText().setText("沪a1");
            plate.getActionButton(DialogAction.POSITIVE).performClick();
            idle();
            assertEquals("车牌号码有误，请重新扫描", ShadowToast.getTextOfLatestToast());
            assertEquals("", server.device("cam-21").get("mid"));

            // a plate on record is offered for correction
            server.addDevice("cam-22", "沪B54321");
            a.onActivityResult(IntentIntegrator.REQUEST_CODE, android.app.Activity.RESULT_OK, scanned("id:cam-22"));
            waitFor(() -> ShadowDialog.getLatestDialog() != plate && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("沪B54321", confirm.getInputEditText().getText().toString());
            // The plate is edited with a lowercase letter, and the server stores it upper-cased:
            // 沪b54329 becomes 沪B54329.
            confirm.getInputEditText().setText("沪b54329");
            confirm.getActionButton(DialogAction.POSITIVE).performClick();
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent list = shadowOf(a).getNextStartedActivity();
            assertEquals(ViolaListActivity.class.getName(), list.getComponent().getClassName());
            // The list is opened with listType 1 after the bind succeeds.
            assertEquals(1, list.getIntExtra("listType", 0));
            assertEquals(mid, server.device("cam-22").get("mid"));
            assertEquals("沪B54329", server.device("cam-22").get("licencePlate"));
            // The bound device id is set both on the in-memory member and on the stored user.
            assertEquals("cam-22", Utils.member.getBindDeviceId());
            assertEquals("cam-22", Utils.getUser(host.app, "userdata", "user").getMemberBean().getBindDeviceId());

            // the server is gone when the plate is confirmed: the bind's failure is shown
            server.addDevice("cam-23", "沪B54323");
            a.onActivityResult(IntentIntegrator.REQUEST_CODE, android.app.Activity.RESULT_OK, scanned("id:cam-23"));
            waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            // The server is stopped after the dialog opens and before confirming, so the bind
            // request fails and its error toast is shown.
            server.stop();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("-1服务器响应失败"));
        } finally {
            // A second stop, after the early one in the last step.
            server.stop();
        }
    }

    @Test
    public void theUploadMenuSendsTheLogAndEntersUploadModeForACheckedUser() throws Exception {
        ViolationServer server = ViolationHost.start();
        // Port 0 lets the OS pick a free port; url() then reports the real address used by
        // UploadHosts.point.
        StorageServer storage = new StorageServer(0, "video-bucket");
        PoliceServer police = new PoliceServer(0);
        storage.start();
        police.start();
        try {
            ViolationHost.pointAt(server);
            UploadHosts.point(storage.url(), police.url());
            String mid = ViolationHost.login(server, "13800000022").getMemberBean().getMid();
            // Parent directories are created first, then the log file gets known bytes so the
            // uploaded copy can be compared exactly.
            new File(Utils.CATCH_MESSAGE_RESULTS).getParentFile().mkdirs();
            try (FileOutputStream log = new FileOutputStream(Utils.CATCH_MESSAGE_RESULTS)) {
                log.write("captured".getBytes("UTF-8"));
            }
            MainActivity a = open();
            click(a, R.id.tab2_layout);

            shadowOf(a).clickMenuItem(R.id.action_upload);
            // The police server has no such user yet, so the registration dialog appears. The log
            // is still uploaded under android/log/<mid>_catch.txt; for mid m1 that would be
            // android/log/m1_catch.txt.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            assertEquals("用户未注册,请安装上海交警App用当前电话号码注册并实名认证",
                    ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
            waitFor(() -> storage.object("android/log/" + mid + "_catch.txt") != null);
            assertArrayEquals("captured".getBytes("UTF-8"), storage.object("android/log/" + mid + "_catch.txt"));
            ShadowDialog.getLatestDialog().dismiss();

            // Once the user is known, upload gets past the registration check and stops at the
            // no-video toast.
            police.addUser("13800000022");
            shadowOf(a).clickMenuItem(R.id.action_upload);
            waitFor(() -> "没有视频，下载后重试...".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
            storage.stop();
            police.stop();
        }
    }
}
