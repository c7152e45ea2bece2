package com.rendara.sdk.cambase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.rendara.sdk.cambase.db.CamWifiDao;
import com.rendara.sdk.cambase.db.CameraDao;
import com.rendara.sdk.cambase.exception.CamConnTaskException;
import com.rendara.sdk.cambase.listener.OnCamConnTaskListener;
import com.rendara.sdk.cambase.listener.OnCamLifeCycleListener;
import com.rendara.sdk.cambase.listener.OnCamNetworkListener;
import com.rendara.sdk.cambase.listener.OnCamRemoteButtonListener;
import com.rendara.sdk.cambase.listener.OnCamResourceListener;
import com.rendara.sdk.cambase.listener.OnCamSDCardListener;
import com.rendara.sdk.cambase.model.CamButtonInfo;
import com.rendara.sdk.cambase.model.CamConfig;
import com.rendara.sdk.cambase.model.CamConnTask;
import com.rendara.sdk.cambase.model.CamLogonInfo;
import com.rendara.sdk.cambase.model.CamSdCard;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.EventFile;
import com.rendara.sdk.cambase.model.GeneralParam;
import com.rendara.sdk.cambase.model.PlayFile;
import com.rendara.sdk.cambase.model.ResFile;
import com.rendara.sdk.cambase.model.TrackFile;
import com.rendara.sdk.cambase.network.NetworkMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.StandInCamera;
import stubs.VendorCloud;

/**
 * The camera server against the stand-in camera, behind the licence check: the SDK starts without
 * a licence, and the camera is joined at the steps after the check (LoggedOnCamera).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraServerTest {

    /** Every callback the server makes, as text, in order. */
    static class Recorder implements OnCamConnTaskListener, OnCamLifeCycleListener, OnCamSDCardListener,
            OnCamRemoteButtonListener, OnCamResourceListener {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final List<Object> files = Collections.synchronizedList(new ArrayList<Object>());

        public void onConnecting(CamConnTask task) {
        }

        public void onCancel(CamConnTask task) {
            seen.add("cancel");
        }

        public void onException(CamConnTaskException e, CamConnTask task) {
            seen.add("exception " + e.getCode());
        }

        public void onSucceed(Camera camera, CamConnTask task) {
            seen.add("succeed");
        }

        public void onCameraAdded(Camera camera) {
            seen.add("added");
        }

        public void onCameraDeleted(Camera camera) {
            seen.add("deleted");
        }

        public void onCameraConnected(Camera camera) {
            seen.add("connected");
        }

        public void onCameraDisConnected(Camera camera, int cause) {
            seen.add("disconnected " + cause);
        }

        public void onFormatStart(Camera camera, int waitTime) {
            seen.add("format start " + waitTime);
        }

        public void onFormatResult(Camera camera, boolean success) {
            seen.add("format " + success);
        }

        public void onStateChange(Camera camera, CamSdCard sdCard) {
            seen.add("sd state " + sdCard.state);
        }

        public void onMatchStart(Camera camera, int waitTime) {
            seen.add("match start " + waitTime);
        }

        public void onMatchResult(Camera camera, boolean success) {
            seen.add("match " + success);
        }

        public void onBatteryChange(Camera camera, CamButtonInfo buttonInfo) {
        }

        public void onEventFileChange(CHANGE change, Camera camera, EventFile file) {
            seen.add("event " + change + " " + file.name);
            files.add(file);
        }

        public void onPlayFileChange(CHANGE change, Camera camera, PlayFile file) {
        }

        public void onPlayFileInit(CHANGE change, Camera camera, List<PlayFile> files) {
        }

        public void onTrackFileChange(CHANGE change, Camera camera, TrackFile file) {
        }
    }

    private Application app;
    private VendorCloud cloud;
    private StandInCamera stub;
    private CameraServer server;
    private final Recorder recorder = new Recorder();
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        cloud = new VendorCloud(0);
        stub = new StandInCamera(new File(app.getCacheDir(), "camera")).start();
        LoggedOnCamera.startSdk(app, cloud);
        server = CameraServer.intance();
        server.addCameraStateChangeListener(recorder);
    }

    @After
    public void tearDown() {
        Camera cam = server.getCurrentConnectCamera();
        if (cam != null) {
            server.cameraDisConn(cam, 328193);
        }
        stub.stop();
        cloud.stop();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    @Test
    public void withTheLicenceInForceConnectIsRefused() {
        CamConnTask task = server.startCameraConnTask(new Camera("", "vYou_DDPai", "1234567890"), false, recorder);

        assertNull(task);
        assertEquals("[exception 131841]", recorder.seen.toString());
        assertTrue(stub.received.isEmpty());
    }

    @Test
    public void connectLogsOnStoresAndAnnouncesTheCameraThenDisconnects() throws Exception {
        Camera cam = LoggedOnCamera.logOn(stub, recorder);

        assertEquals("[added, succeed, connected]", recorder.seen.toString());
        List<String> sent = new ArrayList<>();
        for (String r : new ArrayList<>(stub.received)) {
            if (!r.startsWith("API_GetMailboxData")) {
                sent.add(r.split(" ")[0]);
            }
        }
        assertEquals("[query_devinfo, API_RequestSessionID, API_RequestCertificate, API_SyncDate, API_GetBaseInfo, APP_AvCapReq,"
                + " APP_AvCapSet, API_GeneralQuery, API_GetGpsState, API_TrackDivideTime]", sent.toString());
        assertSame(cam, server.getCurrentConnectCamera());
        assertTrue(cam.isConnected);
        assertEquals(stub.mac, cam.camFactoryInfo.mac);
        assertEquals("1.0.3", cam.camVersionInfo.cameraVersion);
        assertTrue(cam.camCapability.isSuportSmallStream);
        assertEquals(2, cam.camGspState.state);
        assertEquals(30, stub.frameRate);
        assertEquals(900, stub.trackDivideTime);
        assertEquals(14, stub.date.length());
        List<Camera> stored = new CameraDao(app).queryAll();
        assertEquals(1, stored.size());
        assertEquals(stub.mac, stored.get(0).camFactoryInfo.mac);
        assertEquals("DashCam D1", stored.get(0).model);
        assertEquals("vYou_DDPai", CamWifiDao.instance().getInfoByCameraMAC(stub.mac).wifiSSID);

        server.cameraDisConn(cam, 328193);

        assertEquals("disconnected 328193", recorder.seen.get(3));
        assertNull(server.getCurrentConnectCamera());
        assertFalse(cam.isConnected);
    }

    @Test
    public void aRefusedPreviewSetupFailsTheLogonAndStoresNothing() throws Exception {
        stub.commands.put("APP_AvCapSet", body -> {
            throw new StandInCamera.Fault(StandInCamera.BAD_PARAMETER);
        });

        Camera cam = LoggedOnCamera.logOn(stub, recorder);

        assertEquals("[exception 131333]", recorder.seen.toString());
        assertNull(server.getCurrentConnectCamera());
        assertFalse(cam.isConnected);
        assertTrue(new CameraDao(app).queryAll().isEmpty());
    }

    @Test
    public void theCurrentCamerasLostWifiIsReportedAsDisconnected() throws Exception {
        LoggedOnCamera.logOn(stub, null);
        final List<String> wifi = Collections.synchronizedList(new ArrayList<String>());
        server.addCameraStateChangeListener(new OnCamNetworkListener() {
            public void onCameraWifiConnected(Camera camera) { wifi.add("connected"); }
            public void onCameraWifiDisConnected(Camera camera) { wifi.add("disconnected"); }
            public void onCameraWifiRebootStart(Camera camera) { }
            public void onCameraWifiRebootOk(Camera camera) { }
            public void onCameraWifiNameChange(Camera camera, String name) { }
            public void onCameraOnlineChange(Camera camera, boolean online) { }
        });

        NetworkMgr.instance().notifyNetworkSwitchChange(NetworkMgr.ACTION_CAMERA_WIFI_DISCONNECTED, false);

        assertEquals("[disconnected]", wifi.toString());
    }

    @Test
    public void settingsAreReadAndSavedOnesReadBack() throws Exception {
        Camera cam = LoggedOnCamera.logOn(stub, null);
        String[] keys = new String[CamConfig.PARAMS_KEY.values().length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = CamConfig.PARAMS_KEY.values()[i].key;
        }

        assertEquals(0, server.generalQueryParams(cam, keys).faultNo);
        assertEquals(CamConfig.SWITCH.ON, cam.config.mic);
        assertEquals(CamConfig.LEVEL.MIDDLE, cam.config.gSensor);
        assertEquals(CamConfig.PARKING_POWER_MODE.MINUTE_15, cam.config.parkingPowerMode);
        assertEquals(CamConfig.SWITCH.OFF, cam.config.imageVideoAssociated);

        GeneralParam param = new GeneralParam();
        param.strParam.put(CamConfig.PARAMS_KEY.MIC.key, CamConfig.SWITCH.OFF.key);
        param.intParam.put(CamConfig.PARAMS_KEY.GSENSOR_MODE.key, 2);
        param.intParam.put(CamConfig.PARAMS_KEY.PARKING_POWER_MGR.key, CamConfig.PARKING_POWER_MODE.DAY_1.key);
        param.intParam.put(CamConfig.PARAMS_KEY.IMG_FETCH_VIDEO_BEFORE.key, 8);
        param.intParam.put(CamConfig.PARAMS_KEY.IMG_FETCH_VIDEO_AFTER.key, 8);
        assertEquals(0, server.generalSaveParams(cam, param).faultNo);
        server.generalQueryParams(cam, keys);

        assertEquals(CamConfig.SWITCH.OFF, cam.config.mic);
        assertEquals(CamConfig.LEVEL.LOW, cam.config.gSensor);
        assertEquals(CamConfig.PARKING_POWER_MODE.DAY_1, cam.config.parkingPowerMode);
        assertEquals(CamConfig.SWITCH.ON, cam.config.imageVideoAssociated);
    }

    @Test
    public void sdCardReportsItsSpaceAndFormats() throws Exception {
        Camera cam = LoggedOnCamera.logOn(stub, null);
        writeFile("N_20240101120000_B_1_30.MP4", 4096);

        CamSdCard card = server.getRemoteStorageStatis(cam);
        assertEquals(stub.sdTotalKb, card.sdCapacity);
        assertEquals(stub.sdTotalKb - 4, card.sdSpare);
        assertTrue(card.isStateOK());

        assertEquals(0, server.formatCameraSDCard(cam).faultNo);
        waitFor(() -> recorder.seen.contains("sd state " + CamSdCard.STATE_OK_FORMATED_MOUNT));

        List<String> seen = recorder.seen;
        assertEquals("[format start -1, format true]", seen.subList(seen.indexOf("format start -1"), seen.indexOf("format true") + 1).toString());
        assertFalse(cam.sdCard.isFormating);
        assertEquals(0, stub.filesDir.list().length);
    }

    @Test
    public void logonRecordsLeaveOutTheCurrentLogon() throws Exception {
        Camera cam = LoggedOnCamera.logOn(stub, null);
        assertEquals(0, server.getLogonInfos(cam).size());

        assertEquals(0, server.logonCamera(cam, null, null));
        List<CamLogonInfo> infos = server.getLogonInfos(cam);

        assertEquals(1, infos.size());
        assertEquals(Build.MODEL, infos.get(0).devName);
        assertTrue(infos.get(0).logonTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void wifiModeSwitchesBetweenApAndStation() throws Exception {
        Camera cam = LoggedOnCamera.logOn(stub, null);
        assertEquals(CamConfig.CAMERA_WIFI_MODE.WIFI_MODE_AP, server.checkCameraWifiMode(cam));

        assertEquals(0, server.changeWifiMode2StationMode(cam).faultNo);
        assertEquals(CamConfig.CAMERA_WIFI_MODE.WIFI_MODE_STATION, server.checkCameraWifiMode(cam));

        assertEquals(0, server.changeWifiMode2ApMode(cam).faultNo);
        assertEquals(CamConfig.CAMERA_WIFI_MODE.WIFI_MODE_AP, server.checkCameraWifiMode(cam));
    }

    @Test
    public void cameraWifiAccountKeepsItsPrefixAndIsStored() throws Exception {
        Camera cam = LoggedOnCamera.logOn(stub, null);

        assertEquals(CameraServer.WIFI_ACCOUNT_PARAMS_EXCEPTION, server.setCameraWifiAccount(cam, "Road_Cam", "pass12345"));
        assertEquals("vYou_DDPai", stub.ssid);

        assertEquals(0, server.setCameraWifiAccount(cam, "vYou_Road", "pass12345"));
        assertEquals("vYou_Road", stub.ssid);
        assertEquals("pass12345", stub.wifiPassword);
        assertEquals("vYou_Road", cam.name);
        Camera stored = new CameraDao(app).queryAll().get(0);
        assertEquals("vYou_Road", stored.netInfo.wifiSSID);
        assertEquals("pass12345", stored.netInfo.wifiPWD);
        assertEquals(0, stub.wifiRestarts);
    }

    @Test
    public void hostAccountIsSavedThenTheCameraReboots() throws Exception {
        Camera cam = LoggedOnCamera.logOn(stub, null);

        assertEquals(0, server.setCameraHostAccount(cam, "HomeNet", "homepass1"));

        assertEquals(1, stub.reboots);
        server.generalQueryParams(cam, new String[]{CamConfig.PARAMS_KEY.HOST_SSID.key, CamConfig.PARAMS_KEY.HOST_PWD.key});
        assertEquals("HomeNet", cam.config.hostSsid);
        assertEquals("homepass1", cam.config.hostPwd);
    }

    @Test
    public void remoteButtonPairingStartsAndTheCameraMailsTheResult() throws Exception {
        Camera cam = LoggedOnCamera.logOn(stub, null);

        assertEquals(0, server.enableButtonPairMode(cam).faultNo);
        waitFor(() -> recorder.seen.contains("match true"));

        List<String> seen = recorder.seen;
        assertEquals("match start 30", seen.get(seen.indexOf("match true") - 1));
        assertTrue(cam.camButtonInfo.matched);
    }

    @Test
    public void buttonPictureAppearsAmongTheCameraFiles() throws Exception {
        Camera cam = LoggedOnCamera.logOn(stub, null);

        assertEquals(0, server.buttonTrackPicture(cam).faultNo);

        List<EventFile> files = server.getResEventFiles(cam);
        assertEquals(1, files.size());
        EventFile picture = files.get(0);
        assertTrue(picture.name, picture.name.matches("A_\\d{14}\\.jpg"));
        assertEquals(ResFile.RES_TYPE.EVENT_IMAGE, picture.type);
        assertEquals(new File(stub.filesDir, picture.name).length(), picture.fileSize);
        assertEquals(ResFile.parseTime(picture.name.substring(2, 16)), picture.start);
    }

    @Test
    public void superDownloadModeIsSwitched() throws Exception {
        Camera cam = LoggedOnCamera.logOn(stub, null);

        assertEquals(0, server.enableSuperDownloadMode(cam, true).faultNo);
        assertTrue(stub.superDownload);
        assertEquals(0, server.enableSuperDownloadMode(cam, false).faultNo);
        assertFalse(stub.superDownload);
    }

    @Test
    public void cameraEventsPushedOrPolledReachTheResourceListeners() throws Exception {
        LoggedOnCamera.logOn(stub, null);
        assertTrue(stub.awaitCtrlClient(10000));

        assertEquals(1, stub.push("MSG_EventOccured", file("N_20240101120000_B_1_30.MP4", 5000)));
        stub.mail("MSG_DeleteEvent", file("A_20240101110000.jpg", 900));
        waitFor(() -> recorder.files.size() == 2);

        List<String> events = new ArrayList<>();
        for (String seen : new ArrayList<>(recorder.seen)) {
            if (seen.startsWith("event")) {
                events.add(seen);
            }
        }
        assertEquals("[event ADD N_20240101120000_B_1_30.MP4, event DELETE A_20240101110000.jpg]", events.toString());
        EventFile clip = (EventFile) recorder.files.get(0);
        assertEquals(ResFile.RES_TYPE.EVENT_VIDEO, clip.type);
        assertEquals(ResFile.parseTime("20240101120000"), clip.start);
        assertEquals(30000, clip.duration);
        assertEquals(5000, clip.fileSize);
        assertEquals(stub.mac, clip.cameraMAC);
    }

    private static Map<String, Object> file(String name, long size) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", name);
        data.put("size", size);
        return data;
    }

    private void writeFile(String name, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(stub.filesDir, name))) {
            out.write(new byte[size]);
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
