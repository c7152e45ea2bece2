/*
 * Tests picking still frames from a clip on the frame selection screen. Setup pauses the
 * Choreographer and registers the clip as 10 seconds long, with four 16x9 frames at 1 to 4
 * seconds. It then opens the screen with a ViolationForm holding the clip and three image names.
 * Each capture plays for a set time, pauses, presses select and waits for the busy text to hide.
 * Captured frames replace the images slot by slot and are returned under imgs from the select
 * menu.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.bean.ViolationForm;
import com.solrotro.trafficviolationrecord.util.Utils;
import com.solrotro.trafficviolationrecord.videoPlayer.EasyVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectFrameActivityTest {
    /**
     * The clip sits under Utils.root, while captured frames are saved under Utils.folderPath as
     * EVT_0001_<ms>.jpg.
     */
    private final String video = new File(Utils.root, "EVT_0001.mp4").getPath();
    private SelectFrameActivity activity;
    private EasyVideoPlayer player;

    @Before
    public void openWithAClip() {
        // a frame drawn while the clip plays waits for the clock instead of moving it on, so the
        // clip plays exactly as long as the test idles (the pictures load on Picasso's own time)
        ShadowChoreographer.setPaused(true);
        // MediaInfo takes the duration in milliseconds and the preparation delay: 10000 ms, ready
        // at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The retriever keys frames in microseconds, so s * 1000000 places them at whole seconds;
        // for example, s = 3 gives 3000000 µs, which is 3000 ms.
        for (long s = 1; s <= 4; s++) {
            ShadowMediaMetadataRetriever.addFrame(video, s * 1000000, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        }
        ViolationForm form = new ViolationForm();
        form.setLocalVideoPath(video);
        form.setVideoFileName("EVT_0001");
        form.setLocalImagesPath(new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg")));
        activity = Robolectric.buildActivity(SelectFrameActivity.class,
                new Intent().putExtra("data", form)).setup().get();
        player = (EasyVideoPlayer) activity.findViewById(R.id.player);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the clip for the time (a tap on the player), pauses it (a tap) and takes the frame. */
    private void captureAfter(long ms) throws Exception {
        // Each tap on the player toggles play and pause.
        player.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        player.performClick();
        activity.findViewById(R.id.select_bt).performClick();
        // The text shows as soon as select is pressed; the test then waits until it is hidden
        // again, once the capture ends.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text).getVisibility());
        waitFor(() -> activity.findViewById(R.id.text).getVisibility() == View.INVISIBLE);
    }

    private String frame(long ms) {
        return Utils.folderPath + File.separator + "EVT_0001_" + ms + ".jpg";
    }

    @Test
    public void framesFillSlotsInTurnAndAreReturned() throws Exception {
        // Three one-second plays stop at 1000, 2000 and 3000 ms, and each frame fills the next
        // slot in place of a.jpg, b.jpg and c.jpg.
        captureAfter(1000);
        captureAfter(1000);
        captureAfter(1000);
        assertTrue(new File(frame(3000)).exists());
        shadowOf(activity).clickMenuItem(R.id.action_select);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(frame(1000), frame(2000), frame(3000)),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("imgs"));
    }

    @Test
    public void failedCaptureKeepsTheSlotAndLetsTheNextOneRun() throws Exception {
        // No frame is registered at 500 ms, so the capture fails with a toast. The second call
        // reaches 1000 ms and fills the first slot, which the failure left unused.
        captureAfter(500);
        assertEquals("截图失败", ShadowToast.getTextOfLatestToast());
        captureAfter(500);
        shadowOf(activity).clickMenuItem(R.id.action_select);
        assertEquals(Arrays.asList(frame(1000), "b.jpg", "c.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("imgs"));
    }
}
