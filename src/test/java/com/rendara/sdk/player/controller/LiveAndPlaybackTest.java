/*
 * Drives a VLiveAndPlaybackController, obtained from a VVideoPlayerView, against a StandInCamera
 * logged on through LoggedOnCamera. It checks live view, pause and resume, a dropped stream,
 * playback with seeking and moving on to the next file, snapshots and zoom layouts. setUp starts
 * the cloud and the camera, logs on, hooks eventRecorder into the player's EventHandler and
 * attaches the view to an activity. Player events are seen only as strings in events, and drawing
 * only through the counters of the ShadowHostSurfaceView holder. Because of that, most checks poll
 * with waitFor while running the main looper.
 */
package com.rendara.sdk.player.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.LoggedOnCamera;
import com.rendara.sdk.cambase.listener.OnCamSnapshotListener;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.EventFile;
import com.rendara.sdk.cambase.model.PlayFile;
import com.rendara.sdk.player.view.ShadowHostSurfaceView;
import com.rendara.sdk.player.view.VVideoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.EventHandler;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandInCamera;
import stubs.VendorCloud;

/**
 * Live view and playback of a logged-on stand-in camera (behind the licence check) through the
 * player view's controller, as DingDingPaiFragment drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAndPlaybackTest {
    /**
     * Both files are recorded on the camera by the playback tests. Play positions are given
     * relative to the start of the PlayFile built from the first one.
     */
    private static final String FILE1 = "S_20240101120000_1_3.MP4";
    private static final String FILE2 = "S_20240101120003_2_3.MP4";

    private VendorCloud cloud;
    private StandInCamera stub;
    private Camera cam;
    private VVideoPlayerView view;
    private VLiveAndPlaybackController controller;
    /** player events as "what" or "what url" */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final Handler eventRecorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message whose obj is not a Bundle is read through an empty Bundle, so it is
            // recorded as just its what.
            Bundle b = msg.obj instanceof Bundle ? (Bundle) msg.obj : new Bundle();
            String url = b.getString("url", b.getString("playingurl"));
            events.add(msg.what + (url != null ? " " + url : "") + (b.containsKey("playingport") ? ":" + b.getInt("playingport") : ""));
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = new VendorCloud(0);
        stub = new StandInCamera(new File(app.getCacheDir(), "camera")).start();
        // The live tests check that drawn frames and the live snapshot are grey at this level,
        // 0x40 in each colour channel.
        stub.scene = 0x40;
        // The SDK is started before logOn, which needs it, and the handler is added before any
        // play so that the first events are not missed.
        LoggedOnCamera.startSdk(app, cloud);
        cam = LoggedOnCamera.logOn(stub, null);
        EventHandler.getInstance().addHandler(eventRecorder);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VVideoPlayerView(activity);
        activity.setContentView(view);
        // Index 0 is the live and playback controller; the first test checks that the view hands
        // back this same instance.
        controller = (VLiveAndPlaybackController) view.getPlayerController(0);
        controller.setCamera(cam);
    }

    @After
    public void tearDown() {
        // Undoes setUp in reverse order: playback is stopped first, then the camera is
        // disconnected, then both servers are stopped.
        controller.stop();
        CameraServer.intance().cameraDisConn(cam, 328193);
        stub.stop();
        cloud.stop();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 10 ms on each pass so that
     * recorded events and posted view work get to run. After the loop it idles once more and
     * asserts the condition, so a timeout fails with the message what.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * BitmapFactory returns null for bytes it cannot decode, so a bad image fails at the first
     * getWidth or getPixel that follows.
     */
    private static Bitmap decode(String path) throws Exception {
        byte[] data = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Checks that red, green and blue are each within 3 of level and ignores alpha. For example,
     * 0xFF424040 passes for level 0x40.
     */
    private static void assertGrey(int level, int argb) {
        assertEquals(level, (argb >> 16) & 0xFF, 3);
        assertEquals(level, (argb >> 8) & 0xFF, 3);
        assertEquals(level, argb & 0xFF, 3);
    }

    /**
     * The first child of the view is the SurfaceView, as the first test asserts, and its holder is
     * the shadow's Holder with the posted and locked counters.
     */
    private ShadowHostSurfaceView.Holder surface() {
        return ShadowHostSurfaceView.holderOf((SurfaceView) view.getChildAt(0));
    }

    /**
     * Mode 1 with position -1 is the live mode; the first test shows that it sets the camera to
     * "live". It returns once the event waited for as "first frame", "0", has been recorded.
     */
    private void playLive() throws InterruptedException {
        controller.play(1, -1L);
        waitFor("first frame", () -> events.contains("0"));
    }

    /**
     * Counts live threads named frame_refresh. The tests use this to show that resuming leaves
     * exactly one drawing thread and that stopping leaves none.
     */
    private static int frameRefreshThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && "frame_refresh".equals(t.getName())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void liveViewShowsTheCameraAndStopsPausesResumes() throws Exception {
        assertTrue(view.getChildAt(0) instanceof SurfaceView);
        assertSame(controller, view.getPlayerController(0));
        // The camera is put into the playback state first, so the asserts below show that playing
        // live switched it back.
        stub.playSwitch = "playback";
        stub.superDownload = true;

        playLive();

        assertEquals("live", stub.playSwitch);
        assertFalse(stub.superDownload);
        assertEquals(1, cam.camPlayState.state);
        assertEquals(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING, controller.getMpStatus());
        // Waits for more than three frames to be posted, then reads a pixel from the last frame.
        waitFor("frames drawn", () -> surface().posted > 3);
        assertGrey(0x40, surface().frame().getPixel(5, 5));

        controller.mLib.pause();
        assertEquals(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE, controller.getMpStatus());
        // With the player paused, no frame may be posted during the next 300 ms.
        int posted = surface().posted;
        Thread.sleep(300);
        assertEquals(posted, surface().posted);
        for (int i = 0; i < 50; i++) { // a pause right after a play ends what the play started
            controller.mLib.play();
            controller.mLib.pause();
        }
        // Playing twice in a row must still resume drawing with only one frame_refresh thread.
        controller.mLib.play();
        controller.mLib.play();
        waitFor("drawn again", () -> surface().posted > posted + 3);
        waitFor("one drawing thread", () -> frameRefreshThreads() == 1);

        // Stopping hides the surface, releases the camera's AV clients and ends the drawing
        // thread. After that the camera's frame count must stay unchanged for 200 ms.
        controller.stop();
        assertEquals(View.INVISIBLE, view.getChildAt(0).getVisibility());
        waitFor("camera let go", () -> stub.avClients() == 0);
        assertEquals(0, frameRefreshThreads());
        int frames = stub.avFrames.get();
        Thread.sleep(200);
        assertEquals(frames, stub.avFrames.get());
    }

    @Test
    public void aCanvasLockedWhenTheDrawingStopsIsPosted() throws Exception {
        playLive();
        // The hook runs on the drawing thread right after a canvas is locked, and it clears itself
        // so it runs only once.
        surface().onLock = () -> { // the surface starts changing, then the drawing stops
            surface().onLock = null;
            controller.setZoomMode(AbsMediaPlayerLib.SURFACE_4_3);
            controller.mLib.pause();
        };
        // waitFor cannot be used here because it idles the main looper.
        long end = System.currentTimeMillis() + 10_000;
        while (frameRefreshThreads() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10); // the main looper is not run: the surface stays changing
        }
        assertEquals(0, frameRefreshThreads());
        // locked goes up on lockCanvas and down on unlockCanvasAndPost, so 0 means the canvas that
        // was locked when the hook ran was still posted.
        assertEquals(0, surface().locked);
    }

    @Test
    public void playersFromTheFactorysShortFormAndSetUpWithTheirOwnView() throws Exception {
        SurfaceView surfaceView = (SurfaceView) view.getChildAt(0);
        // The two-argument form of the factory must also return a player.
        assertTrue(MediaPlayerFactory.getMediaPlayerLib(surfaceView, surfaceView.getContext()) != null);
        AbsMediaPlayerLib lib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, surfaceView.getContext(), MediaPlayerFactory.MP_TYPE_TCP, false);
        // The TCP player is set up with the test's own SurfaceView and given a live path. destory
        // runs in finally so the player is released even if the first frame never comes.
        lib.init(surfaceView);
        lib.setMediaPath("127.0.0.1", AbsMediaPlayerLib.play_type_live);
        try {
            waitFor("first frame", () -> events.contains("0"));
        } finally {
            lib.destory();
        }
    }

    @Test
    public void aDroppedStreamIsReportedAndPlayingAgainResumes() throws Exception {
        playLive();

        // Stopping the camera drops the stream, which is reported as event 266 with the camera's
        // address and port. After a restart, a new play must yield a "0" event recorded after that
        // report.
        stub.stop();
        waitFor("drop reported", () -> events.contains("266 127.0.0.1:6300"));
        stub.start();
        controller.play(1, -1L);
        waitFor("first frame again", () -> events.lastIndexOf("0") > events.indexOf("266 127.0.0.1:6300"));
        int posted = surface().posted;
        waitFor("drawn again", () -> surface().posted > posted + 3);
    }

    @Test
    public void playbackSeeksAndGoesOnToTheNextFileThenBackToLive() throws Exception {
        // Each recording is 3000 long, the value getTotalTime reports below.
        stub.record(FILE1, 3000);
        stub.record(FILE2, 3000);
        PlayFile first = new PlayFile(stub.mac, FILE1);
        controller.setPlaybackList(cam, new ArrayList<>(Arrays.asList(first, new PlayFile(stub.mac, FILE2))));
        controller.setSupportAutoPlayNextFile(true);

        // Mode 2 is playback; the camera switches to "playback", superDownload is on, and the
        // current time is about 1000 past the file's start.
        controller.play(2, first.start + 1000);
        waitFor("playing", () -> events.contains("260"));
        assertTrue(stub.superDownload);
        assertEquals("playback", stub.playSwitch);
        assertEquals(2, cam.camPlayState.state);
        assertEquals(1000, controller.mLib.getCurTime(), 100);
        assertEquals(3000, controller.mLib.getTotalTime());

        // Playing again in mode 2 with a later position seeks within the same file to about 2500.
        controller.play(2, first.start + 2500);
        waitFor("seeked", () -> Math.abs(controller.mLib.getCurTime() - 2500) < 100);

        // Advancing the looper clock by 600 runs past the 500 left in the first file. The 4098
        // event naming FILE1 must then be followed by a new 260, and the time starts again near 0
        // in FILE2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("next file playing", () -> events.contains("4098 " + FILE1) && events.lastIndexOf("260") > events.indexOf("4098 " + FILE1));
        assertEquals(0, controller.mLib.getCurTime(), 100);

        // 3100 is past FILE2's length of 3000. After the last file, the 265 event naming it is
        // followed by a live first frame, and the camera is back in live mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        waitFor("back to live", () -> events.contains("265 " + FILE2) && events.lastIndexOf("0") > events.indexOf("265 " + FILE2));
        assertEquals("live", stub.playSwitch);
        assertFalse(stub.superDownload);
    }

    @Test
    public void liveViewIsDrawnAgainAfterPlayback() throws Exception {
        playLive();
        stub.record(FILE1, 3000);
        PlayFile first = new PlayFile(stub.mac, FILE1);
        controller.setPlaybackList(cam, new ArrayList<>(Arrays.asList(first)));
        controller.setSupportAutoPlayNextFile(true);
        // Playback starts 2500 into a 3000 file, so idling 600 runs past its end. The player must
        // then return to live and post frames again.
        controller.play(2, first.start + 2500);
        waitFor("playing", () -> events.contains("260"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("first frame after playback", () -> events.contains("265 " + FILE1) && events.lastIndexOf("0") > events.indexOf("265 " + FILE1));
        assertEquals(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING, controller.getMpStatus());
        int posted = surface().posted;
        waitFor("drawn again", () -> surface().posted > posted + 3);
    }

    @Test
    public void snapshotsAreTheCamerasPictureLiveAndThePlayersFrameInPlayback() throws Exception {
        final List<EventFile> reported = Collections.synchronizedList(new ArrayList<EventFile>());
        // The listener is cast so that this call registers it as an OnCamSnapshotListener; each
        // snapshot's EventFile is kept in reported.
        CameraServer.intance().addCameraStateChangeListener((OnCamSnapshotListener) (camera, file) -> reported.add(file));
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shots");
        final List<String> finished = Collections.synchronizedList(new ArrayList<String>());
        // Only onFinish and onDownError record anything, so finished holds either the finished
        // paths in order or "error".
        DownloadProgressListener l = new DownloadProgressListener() {
            public void onStart(long size) {
            }

            public void onDownloadSize(long size) {
            }

            public void onDownError(TransportException e) {
                finished.add("error");
            }

            public void onStopped(String path) {
            }

            public void onFinish(String path) {
                finished.add(path);
            }

            public boolean isInterrupt() {
                return false;
            }
        };

        playLive();
        String live = new File(dir, "live.jpg").getPath();
        // In live mode the picture is 320 pixels wide and grey at 0x40, and the reported EventFile
        // carries the same path and the file's size.
        controller.snapshot(live, l);
        waitFor("live snapshot reported", () -> reported.size() == 1);
        assertEquals(live, reported.get(0).locaPath);
        assertEquals(new File(live).length(), reported.get(0).fileSize);
        Bitmap picture = decode(live);
        assertEquals(320, picture.getWidth());
        assertGrey(0x40, picture.getPixel(10, 10));

        stub.record(FILE1, 3000);
        PlayFile first = new PlayFile(stub.mac, FILE1);
        controller.setPlaybackList(cam, new ArrayList<>(Arrays.asList(first)));
        controller.play(2, first.start);
        waitFor("playing", () -> events.contains("260"));
        String played = new File(dir, "played.jpg").getPath();
        // In playback the snapshot is 180 pixels high, and both snapshots must have finished in
        // order without an error.
        controller.snapshot(played, l);
        waitFor("playback snapshot reported", () -> reported.size() == 2);
        assertEquals(played, reported.get(1).locaPath);
        assertEquals(Arrays.asList(live, played), finished);
        assertEquals(180, decode(played).getHeight());
    }

    @Test
    public void zoomModesLayTheSurfaceOutInTheirAspect() throws Exception {
        playLive();
        // lp is read only once, so the asserts rely on the controller changing this same
        // LayoutParams object.
        ViewGroup.LayoutParams lp = view.getChildAt(0).getLayoutParams();
        // The surface's parent is made square at 1000 by 1000, so the FILL mode below gives a
        // ratio of 1.
        controller.updateSurfaceParent(1000, 1000);

        controller.setZoomMode(AbsMediaPlayerLib.SURFACE_4_3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4 / 3.0, lp.width / (double) lp.height, 0.01);
        // The holder's frame is resized through setFixedSize, so its width must match the laid-out
        // width.
        assertEquals(lp.width, surface().frame().getWidth());

        controller.setZoomMode(AbsMediaPlayerLib.SURFACE_FILL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0, lp.width / (double) lp.height, 0.01);
        assertTrue(lp.width >= 1000);

        controller.setZoomMode(AbsMediaPlayerLib.SURFACE_16_9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16 / 9.0, lp.width / (double) lp.height, 0.01);
        // The 16:9 layout must be at least as wide as the 1000-wide parent.
        assertTrue(lp.width >= 1000);
    }
}
