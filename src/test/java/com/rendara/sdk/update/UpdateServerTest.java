/*
 * Tests UpdateServer's version check, its record kept per model, the firmware download and the
 * upload to a StandInCamera. The firmware is served by a local HttpServer, and the vendor cloud is
 * started for the SDK. setUp clears UpdateServer's static instance by reflection, so intance()
 * builds a new server in each test. Records written by checkIsNeedUpdateCamera are what
 * queryByModel returns and what downloadNewVersion needs. uploadNewVersion is given the record
 * after it has been downloaded.
 */
package com.rendara.sdk.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.LoggedOnCamera;
import com.rendara.sdk.cambase.listener.OnFileLoadListener;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.FileLoadTask;
import com.rendara.sdk.update.model.UpdateInfo;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import stubs.StandInCamera;
import stubs.VendorCloud;

/**
 * Firmware update: the check against the camera's and its e-dog's versions, the record kept per
 * model, the download from a local file server, and the upload to the stand-in camera (logged on
 * behind the licence check).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServerTest {

    /** Each download callback as text, e.g. "start:20000", "finish", "error". */
    static class Recorder implements DownloadProgressListener, OnFileLoadListener {
        /**
         * Synchronized so that callbacks from any thread can append safely to the same list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void onStart(long size) { events.add("start:" + size); }
        public void onDownloadSize(long size) { }
        public void onDownError(TransportException e) { events.add("error"); }
        public void onStopped(String msg) { events.add("stopped"); }
        public void onFinish(String msg) { events.add("finish"); }
        public boolean isInterrupt() { return false; }
        public void onStart(FileLoadTask task) { events.add("up start"); }
        public void onLoad(FileLoadTask task) { }
        public void onCancel(FileLoadTask task) { events.add("up cancel"); }
        public void onException(FileLoadTask task, Exception e) { events.add("up exception"); }
        /**
         * The download reports onFinish(String) as "finish" and the upload reports
         * onFinish(FileLoadTask) as "up finish", so one Recorder can serve as both listeners.
         */
        public void onFinish(FileLoadTask task) { events.add("up finish"); }
    }

    private Application app;
    private VendorCloud cloud;
    private HttpServer files;
    /**
     * Its length, 20000, is the size expected in "start:20000" and in the record's fileSize.
     */
    private final byte[] firmware = new byte[20000];
    /**
     * Kept so that tearDown can put back the default handler that was set before the test.
     */
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The fixed seed gives the same bytes on each run.
        new Random(3).nextBytes(firmware);
        // Port 0 takes a free port; offer builds its URLs from the port that was actually bound.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any path under /fw/ gets the whole array, with its length as the content length,
        // whatever the file name.
        files.createContext("/fw/", ex -> {
            ex.sendResponseHeaders(200, firmware.length);
            ex.getResponseBody().write(firmware);
            ex.close();
        });
        files.start();
        cloud = new VendorCloud(0);
        LoggedOnCamera.startSdk(app, cloud);
        // Clears the static instance so that records from an earlier test do not carry over.
        Field f = UpdateServer.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        files.stop(0);
        cloud.stop();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    /**
     * For example, offer("D1", "1.1", 1) has md5Code "md5-1.1" and a URL ending in
     * "/fw/D1_1.1.bin".
     */
    private UpdateInfo offer(String model, String version, int type) {
        UpdateInfo info = new UpdateInfo();
        info.model = model;
        info.version = version;
        info.updateType = type;
        info.md5Code = "md5-" + version;
        info.downloadUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/fw/" + model + "_" + version + ".bin";
        return info;
    }

    /**
     * The model is D1 and the e-dog model is ED1, so offers for "D1" are checked against the
     * camera version and offers for "ED1" against the e-dog version.
     */
    private static Camera camera(String version, String eDogVersion, int eDogStatus) {
        Camera cam = new Camera();
        cam.model = "D1";
        cam.camVersionInfo.cameraVersion = version;
        cam.camVersionInfo.eDogModel = "ED1";
        cam.camVersionInfo.eDogVersion = eDogVersion;
        cam.camVersionInfo.eDogStatus = eDogStatus;
        return cam;
    }

    @Test
    public void aCameraNeedsAnUpdateWhenItsOrItsEDogsVersionIsLower() {
        UpdateServer server = UpdateServer.intance();

        // versions compare by number: 1.9 < 1.10
        assertTrue(server.checkIsNeedUpdateCamera(camera("1.9", "2.1", 0), offer("D1", "1.10", 1)));
        // An equal version needs no update; with type 2, the e-dog's 2.1 against the offered 2.2
        // does.
        assertFalse(server.checkIsNeedUpdateCamera(camera("1.10", "2.1", 0), offer("D1", "1.10", 1)));
        assertTrue(server.checkIsNeedUpdateCamera(camera("1.10", "2.1", 0), offer("ED1", "2.2", 2)));
        assertFalse(server.checkIsNeedUpdateCamera(camera("1.10", "2.2", 0), offer("ED1", "2.2", 2)));
        // the e-dog says it may be upgraded
        assertTrue(server.checkIsNeedUpdateCamera(camera("1.10", "2.2", 1), offer("ED1", "2.2", 2)));
        // other types, other models, no URL
        assertFalse(server.checkIsNeedUpdateCamera(camera("1.9", "2.1", 0), offer("D1", "1.10", 3)));
        // Another model, type 3, or an empty download URL makes the check return false.
        assertFalse(server.checkIsNeedUpdateCamera(camera("1.9", "2.1", 0), offer("X9", "1.10", 1)));
        UpdateInfo noUrl = offer("D1", "1.11", 1);
        noUrl.downloadUrl = "";
        assertFalse(server.checkIsNeedUpdateCamera(camera("1.9", "2.1", 0), noUrl));
    }

    @Test
    public void eachModelKeepsOneRecordThatANewVersionReplaces() {
        UpdateServer server = UpdateServer.intance();
        server.checkIsNeedUpdateCamera(camera("1.0", "2.1", 0), offer("D1", "1.1", 1));
        server.checkIsNeedUpdateCamera(camera("1.0", "2.1", 0), offer("ED1", "2.2", 1));
        UpdateInfo first = server.queryByModel("D1");
        assertEquals("1.1", first.version);
        assertEquals("D1/big/D1_1.1.bin", first.fileName);
        assertTrue(first.isNeedUpdate);

        // the same offer again leaves the record; a new one takes its place under the same id
        server.checkIsNeedUpdateCamera(camera("1.0", "2.1", 0), offer("D1", "1.1", 1));
        server.checkIsNeedUpdateCamera(camera("1.0", "2.1", 0), offer("D1", "1.2", 1));
        UpdateInfo second = server.queryByModel("D1");
        // A newer version keeps the record's id but takes the new version, md5 and file name.
        assertEquals(first.id, second.id);
        assertEquals("1.2", second.version);
        assertEquals("md5-1.2", second.md5Code);
        assertEquals("D1/big/D1_1.2.bin", second.fileName);
        assertEquals("2.2", server.queryByModel("ED1").version);
        assertNull(server.queryByModel("X9"));
    }

    @Test
    public void theNewVersionIsDownloadedOnceAndRecorded() throws Exception {
        UpdateServer server = UpdateServer.intance();
        // Downloading before any check has written a record only reports an error.
        Recorder noRecord = new Recorder();
        server.downloadNewVersion(offer("D1", "1.1", 1), noRecord);
        assertEquals("[error]", noRecord.events.toString());

        server.checkIsNeedUpdateCamera(camera("1.0", "2.1", 0), offer("D1", "1.1", 1));
        Recorder l = new Recorder();
        server.downloadNewVersion(offer("D1", "1.1", 1), l);

        // The file is saved under the SDK cache root at the record's fileName, and the size
        // reported at start comes from the server's content length.
        File file = new File(DDPSDK.getSDKCacheRootDir(), "D1/big/D1_1.1.bin");
        assertArrayEquals(firmware, Files.readAllBytes(file.toPath()));
        assertEquals("[start:20000, finish]", l.events.toString());
        UpdateInfo record = server.queryByModel("D1");
        assertTrue(record.isDownload);
        assertEquals(file.getPath(), record.localFilePath);
        assertEquals(20000, record.fileSize);
        // downloaded already: nothing more
        Recorder again = new Recorder();
        server.downloadNewVersion(offer("D1", "1.1", 1), again);
        assertTrue(again.events.isEmpty());
    }

    @Test
    public void theDownloadedVersionIsUploadedToTheCamera() throws Exception {
        StandInCamera stub = new StandInCamera(new File(app.getCacheDir(), "camera")).start();
        try {
            Camera cam = LoggedOnCamera.logOn(stub, null);
            UpdateServer server = UpdateServer.intance();
            UpdateInfo offer = offer(cam.model, "1.0.4", 1);
            assertTrue(server.checkIsNeedUpdateCamera(cam, offer));
            // A null listener is passed here; the upload below reads the downloaded record back
            // through queryByModel.
            server.downloadNewVersion(offer, null);

            Recorder l = new Recorder();
            server.uploadNewVersion(cam, server.queryByModel(cam.model), l);

            assertEquals("[up start, up finish]", l.events.toString());
            // The camera stores the file under model_version.bin. It is also sent an
            // API_UpdFileMd5 command naming the record's fileName, with its slashes JSON-escaped,
            // and the offer's md5.
            assertArrayEquals(firmware, Files.readAllBytes(new File(stub.filesDir, "DashCam D1_1.0.4.bin").toPath()));
            assertTrue(stub.received.contains("API_UpdFileMd5 {\"filename\":\"DashCam D1\\/big\\/DashCam D1_1.0.4.bin\",\"md5\":\"md5-1.0.4\"}"));
        } finally {
            // Disconnects whatever camera is current, if there is one, so the camera is stopped
            // even when logOn failed.
            Camera cam = CameraServer.intance().getCurrentConnectCamera();
            if (cam != null) {
                CameraServer.intance().cameraDisConn(cam, 328193);
            }
            stub.stop();
        }
    }
}
