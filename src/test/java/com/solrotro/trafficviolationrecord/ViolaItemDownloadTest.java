/*
 * Checks the per-row video download of ViolaListActivity against a ViolationServer that runs for
 * the whole class, with external storage marked as mounted. Two violations are added, and the
 * first one gets a video URL the download fails on. The row that does download must show progress,
 * then done, and save a file of the exact size that is handed to the media scanner. The failing
 * row must keep its button.
 */
package com.solrotro.trafficviolationrecord;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ddpaisdk.demo.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import stubs.ViolationServer;

import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViolaItemDownloadTest {
    private static ViolationServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ViolationHost.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() throws Exception {
        ViolationHost.pointAt(server);
        // Marked as mounted so the app can save under external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowDownloadsTheVideoWithProgressIntoTheMediaStore() throws Exception {
        String mid = ViolationHost.login(server, "13700000001").getMemberBean().getMid();
        String gone = server.addViolation(mid, "", 1, "A1", "沪A12346", "D1");
        ((Map<String, Object>) server.violation(gone).get("violateVideo")).put("videoUrl", server.url() + "/files/gone.mp4");
        String tvId = server.addViolation(mid, "", 1, "A1", "沪A12345", "D1");
        ViolaListActivity a = Robolectric.buildActivity(ViolaListActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) a.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // The saved file is named by tvId, so row 0 is the violation added second.
        final View row = rows.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_viola_download_bt).getVisibility());

        row.findViewById(R.id.item_viola_download_bt).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_viola_donut_progress).getVisibility());
        final File saved = new File(Environment.getExternalStorageDirectory(), "renrenCamera/" + tvId + ".mp4");
        waitFor(() -> row.findViewById(R.id.item_viola_download_img).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.item_viola_download_bt).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_viola_donut_progress).getVisibility());
        // The saved video must be exactly 256 * 1024 = 262144 bytes.
        assertEquals(256 * 1024, saved.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

        // a video that can't be had: the row keeps its button, to start again
        final View failed = rows.getChildAt(1);
        // The failed download shows its toast, and the row keeps both the icon and its button.
        failed.findViewById(R.id.item_viola_download_bt).performClick();
        waitFor(() -> ShadowToast.showedToast("下载失败，网络或视频地址有误!"));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.item_viola_download_img).getVisibility());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.item_viola_download_bt).getVisibility());
    }
}
