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

import java.io.File;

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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void rowDownloadsTheVideoWithProgressIntoTheMediaStore() throws Exception {
        String mid = ViolationHost.login(server, "13700000001").getMemberBean().getMid();
        String tvId = server.addViolation(mid, "", 1, "A1", "沪A12345", "D1");
        ViolaListActivity a = Robolectric.buildActivity(ViolaListActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) a.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        final View row = rows.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_viola_download_bt).getVisibility());

        row.findViewById(R.id.item_viola_download_bt).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_viola_donut_progress).getVisibility());
        final File saved = new File(Environment.getExternalStorageDirectory(), "renrenCamera/" + tvId + ".mp4");
        waitFor(() -> row.findViewById(R.id.item_viola_download_img).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.item_viola_download_bt).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_viola_donut_progress).getVisibility());
        assertEquals(256 * 1024, saved.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }
}
