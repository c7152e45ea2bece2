/*
 * Tests the live tab of MainActivity with a fresh CameraHost for each test: connection state and
 * preview, the mic switch, the button picture and settings, and plate recognition on a gallery
 * picture. Camera-side effects are read from the StandInCamera fields settings, avFrames and
 * filesDir. App-side results come from toasts, the latest dialog and files under Utils.root. The
 * recognition test also starts a ViolationServer and points the app at it before MainActivity
 * starts.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ddpaisdk.demo.R;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.rendara.sdk.cam.resmgr.CameraResMgr;
import com.rendara.sdk.cam.resmgr.model.EventImage;
import com.rendara.sdk.cam.resmgr.ICameraImageVideo;
import com.rendara.sdk.cambase.model.CamConfig;
import com.rendara.sdk.player.controller.VLiveAndPlaybackController;
import com.rendara.sdk.player.view.VVideoPlayerView;
import com.solrotro.trafficviolationrecord.util.CameraMg;
import com.solrotro.trafficviolationrecord.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubs.ViolationServer;

import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live tab (DingDingPaiFragment, MainActivity's first tab) against the stand-in camera, joined
 * behind the licence check, and the recognition stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DingDingPaiFragmentTest {
    private CameraHost host;

    @Before
    public void setUp() throws Exception {
        host = new CameraHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static VLiveAndPlaybackController player(Activity activity, int id) {
        // The tests read only the player status of the controller at index 0.
        return (VLiveAndPlaybackController) ((VVideoPlayerView) activity.findViewById(id)).getPlayerController(0);
    }

    @Test
    public void connectionStatePreviewAndFullScreen() throws Exception {
        final MainActivity main = host.startMain();
        // Before logOn the tab shows the disconnected text, and the start button only toasts a
        // reconnect request.
        assertEquals("记录仪断开连接", text(main, R.id.login_mes));
        main.findViewById(R.id.iv_start).performClick();
        assertTrue(ShadowToast.showedToast("请重新连接记录仪"));

        host.logOn();
        waitFor(() -> "记录仪连接成功".equals(text(main, R.id.login_mes)));
        main.findViewById(R.id.iv_start).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.iv_start).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.video_wecome).getVisibility());
        // Playing status alone is not enough: avFrames must also be above zero, so the camera must
        // actually have served frames.
        waitFor(() -> player(main, R.id.video_vvp).getMpStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING
                && host.camera.avFrames.get() > 0);

        main.findViewById(R.id.iv_fs).performClick();
        // Robolectric does not launch the intent, so the test pauses MainActivity, builds
        // LandScapeVideoActivity from that intent, and resumes MainActivity once the landscape
        // screen is destroyed.
        Intent fullScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(LandScapeVideoActivity.class.getName(), fullScreen.getComponent().getClassName());
        host.main.pause();
        ActivityController<LandScapeVideoActivity> landscape = Robolectric.buildActivity(LandScapeVideoActivity.class, fullScreen).setup();
        waitFor(() -> player(landscape.get(), R.id.landscape_vvideoplayerview).getMpStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING);
        landscape.get().findViewById(R.id.lands_ll).performClick();
        assertTrue(landscape.get().isFinishing());
        landscape.pause().stop().destroy();
        host.main.resume();

        // Disconnecting must bring back the disconnected text and a visible start button.
        CameraMg.disconnectCamera();
        waitFor(() -> "记录仪断开连接".equals(text(main, R.id.login_mes)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_start).getVisibility());
    }

    @Test
    public void micSwitchButtonPictureAndSettings() throws Exception {
        final MainActivity main = host.startMain();
        // Before logOn the settings button shows only a dialog carrying the disconnected text.
        main.findViewById(R.id.ib_set).performClick();
        assertTrue(CameraHost.dialogText().contains("记录仪断开连接"));
        host.logOn();
        waitFor(() -> "记录仪连接成功".equals(text(main, R.id.login_mes)));

        final View mic = main.findViewById(R.id.iv_recoding);
        // Each click toggles the mic. The wait needs both the stub's mic_switch and
        // CameraMg.cam.config, and the button's activated state follows: off after the first
        // click, on after the second.
        mic.performClick();
        waitFor(() -> "off".equals(host.camera.settings.get("mic_switch")) && CameraMg.cam.config.mic == CamConfig.SWITCH.OFF);
        assertFalse(mic.isActivated());
        mic.performClick();
        waitFor(() -> "on".equals(host.camera.settings.get("mic_switch")) && CameraMg.cam.config.mic == CamConfig.SWITCH.ON);
        assertTrue(mic.isActivated());

        // settings and the button picture need the preview opened first
        main.findViewById(R.id.ib_set).performClick();
        assertTrue(ShadowToast.showedToast("请打开预览"));
        main.findViewById(R.id.iv_start).performClick();
        main.findViewById(R.id.ib_set).performClick();
        assertEquals(CameraSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a picture's event before the first sync is dropped
        host.firstSync();
        main.findViewById(R.id.bt_svideo).performClick();
        waitFor(() -> CameraHost.dialogText().contains("模拟按钮拍照成功"));
        // The picture is found by its name shape, "A_" then 14 digits then ".jpg", and exactly one
        // must exist.
        String[] pictures = host.camera.filesDir.list((dir, name) -> name.matches("A_[0-9]{14}\\.jpg"));
        assertEquals(1, pictures.length);
        // and the picture reaches the app
        EventImage picture = new EventImage(host.camera.mac, pictures[0]);
        waitFor(() -> CameraResMgr.instance().getDownState(picture) == ICameraImageVideo.DOWN_STATE.DOWN_OK);
    }

    /** A picture in the phone's camera folder, with the text the recogniser is to find in it. */
    private static File picture(String name, String plateText) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The DCIM/Camera directory is created in case it does not exist yet.
        dir.mkdirs();
        File file = new File(dir, name);
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics light = image.getGraphics();
        light.setColor(new java.awt.Color(200, 200, 200));
        light.fillRect(0, 0, 320, 180);
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(image, "jpg", out);
            out.write(plateText.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Picks the picture through the image selector as the live tab's recognise button starts it. */
    private static void pick(MainActivity main, String name) {
        main.findViewById(R.id.ib_catch).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, request.intent).setup().get();
        // The selector's list is the first child of its content view.
        ListView list = (ListView) ((android.view.ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().endsWith(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        assertTrue(selector.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    @Test
    public void platesOfAChosenPictureAreShownSavedAndWatermarked() throws Exception {
        ViolationServer server = ViolationHost.start();
        try {
            // The app is pointed at the server before MainActivity starts.
            ViolationHost.pointAt(server);
            final MainActivity main = host.startMain();
            picture("street.jpg", "plate 沪A12345");
            picture("empty.jpg", "no plate");

            pick(main, "street.jpg");
            waitFor(() -> ShadowToast.showedToast("图片中车牌:沪A12345"));
            // A found plate is toasted, appended in brackets to plates.txt under Utils.root, and a
            // marked copy is saved into the catch folder.
            assertTrue(new String(Files.readAllBytes(new File(Utils.root, "plates.txt").toPath()), StandardCharsets.UTF_8).contains("[沪A12345]"));
            File[] saved = new File(Utils.root, "catch").listFiles();
            assertEquals(1, saved.length);
            Bitmap marked = BitmapFactory.decodeFile(saved[0].getPath());
            assertEquals(320, marked.getWidth());
            // The marked copy keeps the 320-pixel width. The pixel at (160, 5) must have red above
            // 180, and the pixel at (300, 175) red below 150.
            assertTrue(Color.red(marked.getPixel(160, 5)) > 180);
            assertTrue(Color.red(marked.getPixel(300, 175)) < 150);
            waitFor(() -> main.findViewById(R.id.iv_catched).getVisibility() == View.VISIBLE);

            pick(main, "empty.jpg");
            waitFor(() -> ShadowToast.showedToast("未找到车牌"));
            // A picture without a plate toasts the not-found text and adds nothing, so catch still
            // holds one file.
            assertEquals(1, new File(Utils.root, "catch").listFiles().length);
        } finally {
            // The server is stopped in finally, so it is shut down even when an assertion fails.
            server.stop();
        }
    }
}
