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
import com.rendara.sdk.cambase.LoggedOnCamera;
import com.rendara.sdk.cambase.model.Camera;
import com.solrotro.trafficviolationrecord.fragment.DingDingPaiFragment;
import com.solrotro.trafficviolationrecord.fragment.MineFragment;
import com.solrotro.trafficviolationrecord.fragment.VideoTabFragment;
import com.solrotro.trafficviolationrecord.util.CameraMg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.StandInCamera;
import stubs.VendorCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen against the stand-in cloud and camera (127.0.0.1:80: run under port80.lock).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private VendorCloud cloud;
    private StandInCamera camera;
    private ActivityController<MainActivity> controller;

    @Before
    public void startSdk() throws Exception {
        cloud = new VendorCloud(0);
        camera = new StandInCamera(new File(app.getCacheDir(), "camera")).start();
        LoggedOnCamera.startSdk(app, cloud);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        camera.stop();
        cloud.stop();
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The toolbar items shown, by title. */
    private static String shown(MainActivity a) {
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
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** How many tab fragments the screen holds. */
    private static int tabs(MainActivity a) {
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
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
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
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        Fragment live = a.getFragmentManager().findFragmentById(R.id.fragment_layout);
        assertTrue(live instanceof DingDingPaiFragment);
        assertEquals(R.mipmap.tab1_select, icon(a, R.id.tab1_img));

        click(a, R.id.tab2_layout);
        assertTrue(live.isHidden());
        assertEquals(R.mipmap.tab2_select, icon(a, R.id.tab2_img));
        assertEquals(R.mipmap.tab1, icon(a, R.id.tab1_img));
        click(a, R.id.tab3_layout);
        assertEquals(R.mipmap.tab3_select, icon(a, R.id.tab3_img));
        assertEquals(R.mipmap.tab2, icon(a, R.id.tab2_img));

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
        assertEquals(3, tabs(a));
    }

    @Test
    public void theVideoTabWaitsForTheStorageGrant() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = open();

        click(a, R.id.tab2_layout);
        assertEquals(R.mipmap.tab2, icon(a, R.id.tab2_img));
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(0, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        idle();
        assertEquals(R.mipmap.tab2_select, icon(a, R.id.tab2_img));
    }

    @Test
    public void theMenuFollowsTheTabAndTheCamera() throws Exception {
        MainActivity a = open();
        assertEquals("连接记录仪", shown(a));
        click(a, R.id.tab2_layout);
        assertEquals("上传", shown(a));
        click(a, R.id.tab3_layout);
        assertEquals("扫一扫", shown(a));

        Camera cam = LoggedOnCamera.logOn(camera, null);
        assertTrue(cam.isConnected);
        CameraMg.cam = cam;
        click(a, R.id.tab2_layout);
        assertEquals("下载", shown(a));
        click(a, R.id.tab1_layout);
        assertEquals("断开记录仪", shown(a));
    }

    @Test
    public void disconnectFromTheMenu() throws Exception {
        Camera cam = LoggedOnCamera.logOn(camera, null);
        MainActivity a = open();
        assertSame(cam, CameraMg.cam);
        assertEquals("断开记录仪", shown(a));

        shadowOf(a).clickMenuItem(R.id.disconnect_camera);
        idle();
        assertFalse(cam.isConnected);
        assertNull(CameraMg.cam);
        assertEquals("连接记录仪", shown(a));
    }

    @Test
    public void backOnceOnlyWarns() {
        MainActivity a = open();

        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一下，退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
