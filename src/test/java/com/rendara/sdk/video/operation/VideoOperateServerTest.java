/*
 * Exercises VideoOperateServer under Robolectric on a small generated MP4. It covers reading size
 * and length, re-encode and audio jobs, stopping a running job, frame thumbnails and cutting.
 * Before instance() is called, setUp clears the server's static singleton and MediaCodec flags by
 * reflection, so each test gets a new server with no state from an earlier one. Jobs report
 * through a Recorder listener, and most end on another thread, so tests poll with waitFor until
 * the last callback. Then they read the task state from getOperateResult: 2 after success, 3 after
 * failure or interruption, 0 for an id never used.
 */
package com.rendara.sdk.video.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.BitmapFactory;

import com.rendara.sdk.cambase.LoggedOnCamera;
import com.bririrex.app.sdk.utils.video.VideoLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.VendorCloud;

/**
 * Video editing of local files through the video library stand-ins (VideoLib, and the MediaCodec
 * path VideoMcLib for the files MediaHelper reads): size and length, re-encode and audio jobs,
 * stop, frame thumbnails, cut, and the task state of each.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOperateServerTest {
    /**
     * Each test gets its own folder for the clip, the audio file and all outputs, and JUnit
     * deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each callback as text: "start", "progress 40", "finish", "error"; interrupts when told. */
    static class Recorder implements VideoOperateListener {
        /**
         * Synchronized because job callbacks can arrive on worker threads while the test thread
         * reads the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Volatile so that a value set on the test thread is seen by the job thread that calls
         * interrupt().
         */
        volatile boolean interrupt;

        /**
         * The server asks this during a job; true makes mixAudio end with no callbacks and no
         * output, and makes extractImgsFromVideo throw.
         */
        public boolean interrupt() { return interrupt; }
        public void onStart(String outPath) { events.add("start"); }
        public void onProgressChanged(String path, int progress, String imgPath) { events.add("progress " + progress); }
        public void onFinish(String outPath) { events.add("finish"); }
        public void onError(String outPath) { events.add("error"); }

        /**
         * The condition tests wait on, because a job's last callback is either finish or error.
         */
        boolean ended() {
            return events.contains("finish") || events.contains("error");
        }
    }

    private VendorCloud cloud;
    private VideoOperateServer server;
    private File video;
    private File audio;
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() throws Exception {
        // Restored in tearDown, so a default handler set during one test does not carry into later
        // tests.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        cloud = new VendorCloud(0);
        LoggedOnCamera.startSdk(RuntimeEnvironment.getApplication(), cloud);
        // With the singleton cleared, instance() below builds a new server that reads the flags
        // reset here.
        setStatic("sInstance", null);
        setStatic("mcSupported", false);
        setStatic("mcSupportChecked", false);
        setStatic("mcDisabled", false);
        // These numbers are the ones the first test reads back: "1920x1080" and 12500.
        video = mp4(tmp.newFile("clip.mp4"), 1920, 1080, 12500);
        audio = tmp.newFile("music.aac");
        // The audio only has to exist; the missing-audio case uses a name that was never created.
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        server = VideoOperateServer.instance();
    }

    @After
    public void tearDown() {
        cloud.stop();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    @Test
    public void resolutionAndDurationAreReadFromTheFile() throws Exception {
        assertEquals("1920x1080", server.getVideoResolution(video.getPath()));
        assertEquals(12500, server.getVideoDuration(video.getPath()));

        File noHeader = tmp.newFile("raw.mp4");
        // 64 zero bytes contain no box the reader can use, so resolution is "" and duration is -1.
        Files.write(noHeader.toPath(), new byte[64]);
        assertEquals("", server.getVideoResolution(noHeader.getPath()));
        assertEquals(-1, server.getVideoDuration(noHeader.getPath()));
        assertEquals("", server.getVideoResolution(""));
    }

    @Test
    public void everyReEncodeAndAudioJobWritesItsOutput() throws Exception {
        // keepQuality, isReplaceAudio, with audio: the six jobs (re-encode, keep, mute, replace, mix)
        for (int i = 0; i < 8; i++) {
            // The three low bits of i select the options; for example, i = 5 (binary 101) gives
            // keep true, replace false and the audio path set.
            boolean keep = (i & 1) != 0;
            boolean replace = (i & 2) != 0;
            String withAudio = (i & 4) != 0 ? audio.getPath() : null;
            File out = new File(tmp.getRoot(), "out" + i + ".mp4");
            Recorder l = new Recorder();
            // The task id is different for each job, so getOperateResult can be checked for each
            // one on its own.
            server.zipVideo(video.getPath(), out.getPath(), keep, replace, withAudio, 1500, "1920x1080", l, "job" + i);
            waitFor(l::ended);
            // The message carries the job number and its events, so a failing combination can be
            // identified.
            assertEquals("job " + i + " " + l.events, "finish", l.events.get(l.events.size() - 1));
            assertEquals(2, server.getOperateResult("job" + i));
            // Every combination must leave an output identical to the input, byte for byte.
            assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(out.toPath()));
        }
    }

    @Test
    public void aJobThatFailsOrIsInterruptedIsMarkedFailed() throws Exception {
        // the MediaCodec path takes the job, then cannot write its output
        Recorder l = new Recorder();
        // The parent of this path is a regular file, so the output can never be created.
        String unwritable = new File(audio, "out.mp4").getPath();
        server.zipVideo(video.getPath(), unwritable, false, false, null, 0, "1920x1080", l, "late");
        waitFor(l::ended);
        assertEquals("error", l.events.get(l.events.size() - 1));
        assertEquals(3, server.getOperateResult("late"));
        // keeping the quality below UHD is a copy, which cannot be written either
        Recorder copy = new Recorder();
        server.zipVideo(video.getPath(), unwritable, true, false, null, 0, "1920x1080", copy, "copy");
        // Asserted without waiting, so the copy reports its only callback, error, before zipVideo
        // returns.
        assertEquals(Arrays.asList("error"), copy.events);
        assertEquals(3, server.getOperateResult("copy"));

        // no audio file to replace with: refused by both libraries
        Recorder missing = new Recorder();
        // keep and replace are both true, but none.aac was never created.
        server.zipVideo(video.getPath(), tmp.getRoot() + "/m.mp4", true, true, tmp.getRoot() + "/none.aac", 0, "1920x1080", missing, "missing");
        waitFor(missing::ended);
        assertEquals(Arrays.asList("start", "error"), missing.events);
        assertEquals(3, server.getOperateResult("missing"));

        Recorder interrupting = new Recorder();
        // Set before the job starts, so the job ends without any callback; only the task state
        // shows the outcome.
        interrupting.interrupt = true;
        server.mixAudio(video.getPath(), tmp.getRoot() + "/i.mp4", audio.getPath(), 0, interrupting, "interrupted");
        waitFor(() -> server.getOperateResult("interrupted") == 3);
        assertTrue(interrupting.events.isEmpty());
        assertFalse(new File(tmp.getRoot(), "i.mp4").exists());
        // An id no job used reads as 0.
        assertEquals(0, server.getOperateResult("never started"));
    }

    @Test
    public void stopEndsTheRunningConversion() throws Exception {
        // the output is a pipe: the conversion blocks until the test reads it
        File pipe = new File(tmp.getRoot(), "pipe.mp4");
        // Writing to a named pipe blocks until a reader opens it, which holds the job inside the
        // library. mkfifo needs a Unix-like system.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        Recorder job = new Recorder();
        server.zipVideo(video.getPath(), pipe.getPath(), true, true, null, 0, "1920x1080", job, "muting");
        // Waits until the library reports it is working, so stop() finds a running job.
        waitFor(() -> VideoLib.getInstance().isOprating);
        Thread.sleep(200);

        Recorder stop = new Recorder();
        // stop() reports through its own listener, separate from the job's listener.
        server.stop(stop);
        waitFor(stop::ended);
        assertEquals(Arrays.asList("start", "finish"), stop.events);
        // Draining the pipe unblocks the writer, so the stopped job can finish its callbacks.
        try (InputStream in = new FileInputStream(pipe)) {
            while (in.read() != -1) {
                // drain
            }
        }
        waitFor(job::ended);
        assertEquals(Arrays.asList("start", "error"), job.events);
        assertEquals(3, server.getOperateResult("muting"));
    }

    @Test
    public void tenFrameThumbnailsAreTakenAndTheListenerMayInterrupt() throws Exception {
        Recorder l = new Recorder();
        String[] frames = server.extractImgsFromVideo(1.5f, video.getPath(), tmp.getRoot().getPath(), l, "frames");

        assertEquals(10, frames.length);
        Arrays.sort(frames);
        // Frames go to a folder named after the input file, clip gives clip_crop_temp, and are
        // numbered 00 to 09.
        assertEquals(tmp.getRoot() + "/clip_crop_temp/crop_00.jpeg", frames[0]);
        assertEquals(tmp.getRoot() + "/clip_crop_temp/crop_09.jpeg", frames[9]);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(frames[9], o);
        // The thumbnail keeps the aspect ratio: 1920x1080 divided by 20 gives 96x54.
        assertEquals(96, o.outWidth);
        assertEquals(54, o.outHeight);
        // Progress goes up by 10 for each frame, so frame k reports 10 times k.
        assertEquals("progress 10", l.events.get(0));
        assertEquals("progress 100", l.events.get(9));
        assertEquals(2, server.getOperateResult("frames"));
        // the default folder holds a .nomedia, which is no frame
        assertEquals(10, server.extractImgsFromVideo(1.5f, video.getPath(), null, null, "cached").length);

        File one = new File(tmp.getRoot(), "one.jpeg");
        // extractImgFromVideo returns 0 on success, and the written picture has the requested
        // width of 320.
        assertEquals(0, server.extractImgFromVideo(video.getPath(), one.getPath(), 320, 180, 2500, "frame"));
        BitmapFactory.decodeFile(one.getPath(), o);
        assertEquals(320, o.outWidth);
        assertEquals(2, server.getOperateResult("frame"));

        // With interrupt set, extraction throws instead of returning, and the task is marked 3.
        l.interrupt = true;
        try {
            server.extractImgsFromVideo(1.5f, video.getPath(), tmp.getRoot().getPath(), l, "stopped");
            fail();
        } catch (Exception expected) {
            assertEquals(3, server.getOperateResult("stopped"));
        }
        // A missing input returns null instead of throwing.
        assertNull(server.extractImgsFromVideo(1.5f, tmp.getRoot() + "/none.mp4", null, l, "none"));
    }

    @Test
    public void aCutWritesTheOutputAndItsState() throws Exception {
        File out = new File(tmp.getRoot(), "cut.mp4");
        // Cuts 2000 to 5000 out of the 12500-long clip; 0 means success.
        assertEquals(0, server.splitVideo(2000, 5000, 12500, video.getPath(), out.getPath(), true, "cut"));
        assertTrue(out.isFile());
        assertEquals(2, server.getOperateResult("cut"));

        // A missing input returns -1 and marks the task 3.
        assertEquals(-1, server.splitVideo(2000, 5000, 12500, tmp.getRoot() + "/none.mp4", out.getPath(), false, "bad"));
        assertEquals(3, server.getOperateResult("bad"));
    }

    /** A small MP4: ftyp, moov (mvhd with the duration in ms, one trak with a tkhd of w x h), mdat. */
    private static File mp4(File f, int w, int h, int durationMs) throws Exception {
        // In an mvhd payload of version 0, the timescale is at offset 12 and the duration at 16; a
        // timescale of 1000 makes the duration count milliseconds.
        ByteBuffer mvhd = ByteBuffer.allocate(100);
        mvhd.putInt(12, 1000).putInt(16, durationMs);
        ByteBuffer tkhd = ByteBuffer.allocate(84);
        // tkhd stores width and height as 16.16 fixed point at payload offsets 76 and 80, so 1920
        // is written as 1920 << 16.
        tkhd.putInt(76, w << 16).putInt(80, h << 16);
        byte[] moov = box("moov", box("mvhd", mvhd.array()), box("trak", box("tkhd", tkhd.array())));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII)));
        bytes.write(moov);
        bytes.write(box("mdat", new byte[200_000]));
        Files.write(f.toPath(), bytes.toByteArray());
        return f;
    }

    private static byte[] box(String type, byte[]... parts) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            body.write(p);
        }
        // Each box is a 4-byte big-endian size that counts the 8-byte header, then a 4-letter
        // type; for example, ftyp with "isom" has size 12.
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size())
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(body.toByteArray()).array();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The timeout is 10 seconds, with the condition polled every 20 ms; on timeout an
        // AssertionError fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static void setStatic(String name, Object value) throws Exception {
        // getDeclaredField only sees fields declared on VideoOperateServer itself, and set(null,
        // ...) only works on static fields.
        Field f = VideoOperateServer.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
