package com.rendara.sdk.cambase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.phraser.third.nvt.NVTRawRspHandler;
import com.rendara.sdk.cambase.api.AbsApi;
import com.rendara.sdk.cambase.api.QuickMsgHandler;
import com.rendara.sdk.cambase.api.RemoteOptor;
import com.rendara.sdk.cambase.listener.OnFileLoadListener;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.FileLoadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import stubs.StandInCamera;
import stubs.VendorCloud;

/**
 * The camera transport against the stand-in camera: commands and their replies, file download and
 * upload, and the pushed mails. The SDK is started (licence refused) with config.info pointing the
 * camera IP at 127.0.0.1; the camera is one the app already joined (past the licence check).
 * Run under flock /work/tools/port80.lock: the stand-in camera binds 127.0.0.1:80.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTransportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VendorCloud cloud;
    private StandInCamera device;
    private Camera camera;
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() throws Exception {
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        cloud = new VendorCloud(0);
        LoggedOnCamera.startSdk(RuntimeEnvironment.getApplication(), cloud);
        device = new StandInCamera(tmp.newFolder("camera")).start();
        camera = new Camera();
        camera.camFactoryInfo.uuid = "cam-transport-test";
        camera.isConnected = true;
    }

    @After
    public void tearDown() {
        CameraShakeHandler.unregister(camera);
        device.stop();
        cloud.stop();
        // the SDK's crash handler stays with this test
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    @Test
    public void commandRepliesComeBackWithTheCamerasFaultNo() {
        device.mail("MSG_GpsState", Collections.<String, Object>singletonMap("state", 2));

        RspMsg rsp = RemoteOptor.synSendCtrlCmd(camera, AbsApi.MAIL_CMD, null);

        assertEquals(0, rsp.faultNo);
        assertEquals(1, ((JsonRspMsg) rsp).jsonRstData.optJSONArray("msg").length());
        // the mail in the reply was handed on to its module handler
        assertEquals(2, camera.camGspState.state);

        device.commands.put("API_GetMailboxData", body -> {
            throw new StandInCamera.Fault(1996488765);
        });
        assertEquals(1996488765, RemoteOptor.synSendCtrlCmd(camera, AbsApi.MAIL_CMD, null).faultNo);

        device.stop();
        assertEquals(4117, RemoteOptor.synSendCtrlCmd(camera, AbsApi.MAIL_CMD, null).faultNo);
    }

    @Test
    public void filesDownloadInOneOrSeveralPartsAndUpload() throws Exception {
        byte[] video = new byte[300 * 1024 + 7];
        new Random(4).nextBytes(video);
        try (FileOutputStream out = new FileOutputStream(new File(device.filesDir, "E_20240102030405_0010.mp4"))) {
            out.write(video);
        }
        Events events = new Events();
        CameraServer server = CameraServer.intance();

        File one = new File(tmp.getRoot(), "one/E.mp4");
        FileLoadTask task = server.download(camera, "E_20240102030405_0010.mp4", one, 1, events);
        File three = new File(tmp.getRoot(), "three/E.mp4");
        server.download(camera, "E_20240102030405_0010.mp4", three, 3, events);
        server.download(camera, "E_20240102039999_0010.mp4", new File(tmp.getRoot(), "no.mp4"), 1, events);

        assertArrayEquals(video, Files.readAllBytes(one.toPath()));
        assertArrayEquals(video, Files.readAllBytes(three.toPath()));
        assertEquals("[finish, finish, exception]", events.ends.toString());
        // the task handed back is the one the download went on
        assertEquals(video.length, task.length);

        File firmware = tmp.newFile("fw.bin");
        Files.write(firmware.toPath(), video);
        server.upload(camera, firmware, "SD_FW.bin", "", events);

        assertEquals("[finish, finish, exception, finish]", events.ends.toString());
        assertArrayEquals(video, Files.readAllBytes(new File(device.filesDir, "SD_FW.bin").toPath()));
    }

    @Test
    public void pushedMailsReachTheirHandlers() throws Exception {
        CameraShakeHandler.register(camera);
        CameraShakeHandler.startCameraShaking(camera);

        assertTrue(device.awaitCtrlClient(10000));
        assertEquals(1, device.push("MSG_GpsState", Collections.<String, Object>singletonMap("state", 1)));
        waitFor(() -> camera.camGspState.state == 1);

        // a mail that comes in two reads
        byte[] mail = "{\"msgid\":\"MSG_GpsState\",\"data\":\"{\\\"state\\\":3}\"}\0".getBytes(StandardCharsets.UTF_8);
        QuickMsgHandler handler = new QuickMsgHandler(camera);
        handler.handleData(Arrays.copyOf(mail, 20), 20);
        handler.handleData(Arrays.copyOfRange(mail, 20, mail.length), mail.length - 20);
        assertEquals(3, camera.camGspState.state);
    }

    @Test
    public void anNvtReplyWithAnHttpErrorStaysAnError() {
        String reply = "<Function><Cmd>3012</Cmd><Status>0</Status></Function>";
        assertEquals(4114, new NVTRawRspHandler().phrase(reply, 500).faultNo);
        assertEquals(0, new NVTRawRspHandler().phrase(reply, 200).faultNo);
    }

    private static class Events implements OnFileLoadListener {
        final List<String> ends = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onStart(FileLoadTask task) {
        }

        @Override
        public void onLoad(FileLoadTask task) {
        }

        @Override
        public void onCancel(FileLoadTask task) {
            ends.add("cancel");
        }

        @Override
        public void onException(FileLoadTask task, Exception e) {
            ends.add("exception");
        }

        @Override
        public void onFinish(FileLoadTask task) {
            ends.add("finish");
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
