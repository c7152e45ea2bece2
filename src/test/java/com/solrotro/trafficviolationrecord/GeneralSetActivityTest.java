/*
 * Checks that the general settings screen's delete-all action clears the files the camera resource
 * manager records as downloaded, both from its records and from disk. A fresh CameraHost is built
 * before each test and stopped after it. The test writes one image and one video into the camera's
 * files directory and lets the main screen connect and sync them down. It then confirms the delete
 * in the dialog and checks the snackbar text and the result code 111, which the screen sets
 * without finishing.
 */
package com.solrotro.trafficviolationrecord;

import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ddpaisdk.demo.R;
import com.gc.materialdesign.widgets.SnackBar;
import com.rendara.sdk.cam.resmgr.ICameraImageVideo;
import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.solrotro.trafficviolationrecord.util.CameraMg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInCamera;

import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * General settings against the stand-in cloud and camera (127.0.0.1:80: run under port80.lock).
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSetActivityTest {
    /**
     * Replaced before each test and stopped after it; camera is the host's own camera object,
     * whose filesDir and received command log the test reads.
     */
    private CameraHost host;
    private StandInCamera camera;

    @Before
    public void start() throws Exception {
        host = new CameraHost();
        camera = host.camera;
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Gathers image and video records in the DOWN_OK completion state, passing the -1 arguments to
     * getImages and getVideos as given. The records are queried afresh on every call, so waitFor
     * can poll this until the downloads land.
     */
    private static List<BaseFile> downloaded() {
        List<BaseFile> files = new ArrayList<>();
        files.addAll(CameraMg.cameraResMgr.getImages(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1));
        files.addAll(CameraMg.cameraResMgr.getVideos(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1));
        return files;
    }

    @Test
    public void deleteAllDownloadedFilesAndAnswer111() throws Exception {
        // Two zero-filled files, one .jpg and one .MP4, so a finished sync gives two records: one
        // from the image query and one from the video query.
        Files.write(new File(camera.filesDir, "N_20240101120000.jpg").toPath(), new byte[2000]);
        Files.write(new File(camera.filesDir, "N_20240101120000_B_1_30.MP4").toPath(), new byte[5000]);
        // the main screen downloads the camera's new event files as they are found (the SDK's sync
        // on connect, and the app's own 2 s later: the delete waits for both)
        host.startMain();
        host.logOn();
        // received is copied before streaming, so the count of event-list requests is taken over a
        // snapshot while the camera side may still be adding to the list.
        waitFor(() -> downloaded().size() == 2
                && new ArrayList<>(camera.received).stream().filter(c -> c.startsWith("APP_EventListReq")).count() == 2);
        // Kept from before the delete so each file path can still be checked on disk after its
        // record is gone.
        List<BaseFile> files = downloaded();

        GeneralSetActivity a = Robolectric.setupActivity(GeneralSetActivity.class);
        a.findViewById(R.id.delete_file_layout).performClick();
        // Runs the click's posted work so the confirmation dialog is showing before it is read as
        // the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除所有已经下载的文件?", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the deletion and the snackbar run before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(downloaded().isEmpty());
        for (BaseFile f : files) {
            assertFalse(f.filePath, new File(f.filePath).exists());
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof SnackBar);
        assertEquals("删除成功 ", CameraHost.dialogText());
        // 111 is the same request code MineFragment uses to start this screen.
        assertEquals(111, shadowOf(a).getResultCode());
        assertFalse(a.isFinishing());
    }
}
