/*
 * Tests the video tab against a CameraHost that each test creates and stops. Clips are written as
 * files into the camera's folder: a picture, its thumbnail and a clip that share one time string.
 * knownClips syncs them once and then disconnects, so they are recorded but not downloaded.
 * videoTabWithClips switches tabs, joins the camera and waits for the row count. row lays out the
 * list each time it is called, so the view holders it reads exist.
 */
package com.solrotro.trafficviolationrecord;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ddpaisdk.demo.R;
import com.rendara.sdk.cam.resmgr.CameraResMgr;
import com.rendara.sdk.cam.resmgr.ICameraImageVideo;
import com.rendara.sdk.cambase.CameraServer;
import com.solrotro.trafficviolationrecord.jobqueue.DeleteEntryIndex;
import com.solrotro.trafficviolationrecord.util.MessageEvent;
import com.solrotro.trafficviolationrecord.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video tab (VideoTabFragment, MainActivity's second tab): the stand-in camera's clips with
 * their download state, downloading one or a selection, the captures MainActivity downloads by
 * itself, and the not-downloaded notice. The camera is joined behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTabFragmentTest {
    /**
     * Created before each test and stopped after it, so no camera outlives its test.
     */
    private CameraHost host;

    @Before
    public void setUp() throws Exception {
        host = new CameraHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** An event of the camera: its picture, the picture's thumbnail and its clip. */
    private void clip(String time) throws Exception {
        // For time t the three files are A_t.jpg, A_t_T.jpg and N_t_B_1_30.MP4; only the shared t
        // ties them together.
        jpeg(new File(host.camera.filesDir, "A_" + time + ".jpg"), 320);
        // Thumbnail: width 64, so height 64 * 9 / 16 = 36.
        jpeg(new File(host.camera.filesDir, "A_" + time + "_T.jpg"), 64);
        try (FileOutputStream out = new FileOutputStream(new File(host.camera.filesDir, "N_" + time + "_B_1_30.MP4"))) {
            // The clip is 8192 zero bytes; only its name and presence matter to the listing.
            out.write(new byte[8192]);
        }
    }

    private static void jpeg(File file, int width) throws Exception {
        // Height is width * 9 / 16 in integer arithmetic: 320 gives 180.
        ImageIO.write(new BufferedImage(width, width * 9 / 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /**
     * Clips the phone already knows from an earlier connection (seen then, not downloaded): a new
     * event is downloaded as it is announced, a known one waits for the user.
     */
    private void knownClips(String... times) throws Exception {
        for (String time : times) {
            clip(time);
        }
        CameraResMgr.instance();
        host.logOn();
        host.firstSync();
        // Disconnecting after the first sync leaves the clips known but not downloaded; the second
        // argument is passed as it stands.
        CameraServer.intance().cameraDisConn(CameraServer.intance().getCurrentConnectCamera(), 328193);
    }

    /** MainActivity on the video tab, the camera joined and its clips listed. */
    private RecyclerView videoTabWithClips(MainActivity main, final int clips) throws Exception {
        main.findViewById(R.id.tab2_layout).performClick();
        // Runs the work posted by the tab switch before the camera is joined.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView rows = (RecyclerView) main.findViewById(R.id.recycler_view);
        host.logOn();
        // Waits until the adapter lists exactly the expected number of clips; 0 is allowed.
        waitFor(() -> rows.getAdapter().getItemCount() == clips);
        return rows;
    }

    private static View row(RecyclerView rows, int i, int id) {
        // Measures and lays out at 1080x1920 before every lookup, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    @Test
    public void clipsWithTheirStateDownloadCoverPreviewAndTheNotDownloadedNotice() throws Exception {
        knownClips("20240101120000", "20240101130000");
        final MainActivity main = host.startMain();
        final RecyclerView rows = videoTabWithClips(main, 2);

        // The notice counts both known clips, and notification 100 must also be posted.
        waitFor(() -> CameraHost.dialogText().contains("检测到设备还有2个视频未下载."));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(100));
        assertEquals(View.VISIBLE, row(rows, 0, R.id.item_video_download).getVisibility());
        assertEquals(View.GONE, row(rows, 0, R.id.item_video_done).getVisibility());

        // Downloading shows the row's progress; when it finishes, the row shows done and the toast
        // "<name>下载成功" appears.
        row(rows, 0, R.id.item_video_download).performClick();
        assertEquals(View.VISIBLE, row(rows, 0, R.id.item_video_progress).getVisibility());
        final String name = ((TextView) row(rows, 0, R.id.item_video_name)).getText().toString();
        waitFor(() -> row(rows, 0, R.id.item_video_done).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast(name + "下载成功"));
        assertEquals(View.VISIBLE, row(rows, 1, R.id.item_video_download).getVisibility());
        // Only the clicked clip is counted as downloaded; the -1 arguments are passed as they
        // stand.
        assertEquals(1, CameraResMgr.instance().getVideos(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1).size());

        row(rows, 0, R.id.item_video_cover).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra("path");
        assertTrue(path, path.startsWith("file://") && new File(path.substring(7)).length() > 1000);
    }

    @Test
    public void selectedClipsAreDownloaded() throws Exception {
        knownClips("20240101120000", "20240101130000", "20240101140000");
        final MainActivity main = host.startMain();
        final RecyclerView rows = videoTabWithClips(main, 3);

        // The download menu item enters selection mode, which hides the toolbar and shows the
        // floating bar.
        shadowOf(main).clickMenuItem(R.id.action_down);
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.float_layout).getVisibility());
        row(rows, 1, R.id.item_video_check).performClick();
        row(rows, 2, R.id.item_video_check).performClick();
        // The right label counts the selected rows: two checks give "下载(2)".
        assertEquals("下载(2)", ((TextView) main.findViewById(R.id.right_text)).getText().toString());

        main.findViewById(R.id.right_text).performClick();
        // Confirming leaves selection mode straight away, while the downloads go on in the
        // background.
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        waitFor(() -> row(rows, 1, R.id.item_video_done).getVisibility() == View.VISIBLE
                && row(rows, 2, R.id.item_video_done).getVisibility() == View.VISIBLE);
        // The unselected row keeps its download button, and its check box is hidden again.
        assertEquals(View.VISIBLE, row(rows, 0, R.id.item_video_download).getVisibility());
        assertEquals(View.GONE, row(rows, 0, R.id.item_video_check).getVisibility());

        // the upload counts and takes the downloaded clips only (no one logged on: it stops at once)
        Utils.member = null;
        // Registers this test so that onFault receives the SubscriberExceptionEvent that EventBus
        // posts when a subscriber throws.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new MessageEvent("enter_upload_status", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Looks for the confirm dialog by its title prefix among all dialogs shown; the last match
        // wins.
        MaterialDialog confirm = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && ((MaterialDialog) d).getTitleView().getText().toString().startsWith("确定上传")) {
                confirm = (MaterialDialog) d;
            }
        }
        // Only the two downloaded clips are counted, not all three listed.
        assertEquals("确定上传2个视频?", confirm.getTitleView().getText().toString());
        final String first = ((TextView) row(rows, 1, R.id.item_video_name)).getText().toString();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The first clip to upload is row 1's, and it fails because no one is logged on.
        waitFor(() -> ShadowToast.showedToast(first + "上传失败"));
        // a row no longer listed is passed over
        EventBus.getDefault().post(new MessageEvent("delete_entry", new DeleteEntryIndex(0, "A_gone.jpg")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(faults.toString(), faults.isEmpty());
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    /**
     * Filled from whatever thread delivers the event, hence a thread-safe list.
     */
    private final List<Throwable> faults = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onFault(SubscriberExceptionEvent event) {
        faults.add(event.throwable);
    }

    @Test
    public void capturesAreDownloadedAsTheyCome() throws Exception {
        final MainActivity main = host.startMain();
        final RecyclerView rows = videoTabWithClips(main, 0);
        // an empty list is no sign of the first sync: a capture before it is dropped
        host.firstSync();

        clip("20240101150000");
        // The picture event comes before the clip event; the test waits for the capture toast and
        // for one picture and one video to be downloaded.
        host.camera.deliverLater("MSG_EventOccured", host.camera.event("A_20240101150000.jpg"));
        host.camera.deliverLater("MSG_EventOccured", host.camera.event("N_20240101150000_B_1_30.MP4"));
        waitFor(() -> ShadowToast.showedToast("接收到抓拍事件")
                && CameraResMgr.instance().getImages(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1).size() == 1
                && CameraResMgr.instance().getVideos(-1, ICameraImageVideo.COMPLETE.DOWN_OK, -1).size() == 1);
        // the video tab lists it downloaded
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0, R.id.item_video_done).getVisibility() == View.VISIBLE);
    }
}
