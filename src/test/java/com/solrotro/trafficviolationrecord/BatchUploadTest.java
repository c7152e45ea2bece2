/*
 * Drives the app's upload path against local violation, storage and police HTTP servers: the
 * police user check, the MyJob picture upload, the video upload, the record upload and the log
 * upload. The servers start once for the whole class. Each test logs in a new member with a new
 * phone number, so records and police users stay separate between tests. Steps report through
 * EventBus MessageEvents, which the test collects and takes out by type with next(). After the
 * picture, the test starts each step itself with the object the previous event carried, in
 * MainActivity's order.
 */
package com.solrotro.trafficviolationrecord;

import com.sun.net.httpserver.HttpServer;
import com.solrotro.trafficviolationrecord.bean.LocationBean;
import com.solrotro.trafficviolationrecord.bean.UploadByOSSBody;
import com.solrotro.trafficviolationrecord.bean.VideoBean;
import com.solrotro.trafficviolationrecord.jobqueue.DeleteEntryIndex;
import com.solrotro.trafficviolationrecord.jobqueue.MyJob;
import com.solrotro.trafficviolationrecord.retrofit.HttpHandler;
import com.solrotro.trafficviolationrecord.util.MessageEvent;
import com.solrotro.trafficviolationrecord.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.PoliceServer;
import stubs.StorageServer;
import stubs.ViolationServer;

import static com.solrotro.trafficviolationrecord.ViolationHost.file;
import static com.solrotro.trafficviolationrecord.ViolationHost.get;
import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The batch upload as MainActivity and the video tab run it: the police check, then per clip
 * MyJob (picture to storage), the video to storage, the record (server, police), delete_entry;
 * and the log upload of each upload tap.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchUploadTest {
    private static ViolationServer server;
    private static StorageServer storage;
    private static PoliceServer police;
    /**
     * Counts the logins, so each test gets a different phone number, for example 13800000001 for
     * the first.
     */
    private static int members;
    /**
     * Copy-on-write, so events can be added from posting threads while next() streams and removes
     * them.
     */
    private final List<MessageEvent> events = new CopyOnWriteArrayList<>();
    private String mobile;
    private String mid;

    @BeforeClass
    public static void startServers() throws Exception {
        server = ViolationHost.start();
        storage = new StorageServer(0, "video-bucket");
        storage.start();
        police = new PoliceServer(0);
        police.start();
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        storage.stop();
        police.stop();
    }

    @Before
    public void loggedIn() throws Exception {
        // Repointed before every login, because one test points the police host at another server.
        UploadHosts.point(storage.url(), police.url());
        ViolationHost.pointAt(server);
        mobile = "1380000000" + (++members);
        mid = ViolationHost.login(server, mobile).getMemberBean().getMid();
        // Registered after the login, so events are collected only from this point on.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Without this, earlier test instances would go on receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event);
    }

    private MessageEvent next(final String... types) throws Exception {
        // what screens an earlier test left post meanwhile is passed over
        waitFor(() -> events.stream().anyMatch(e -> Arrays.asList(types).contains(e.type)));
        // The list keeps arrival order, so the oldest matching event is taken. It is removed so a
        // later next() cannot match it again.
        MessageEvent event = events.stream().filter(e -> Arrays.asList(types).contains(e.type)).findFirst().get();
        events.remove(event);
        return event;
    }

    /** The server's record of the member (tvIds are TV1, TV2, ...). */
    private static Map<String, Object> recordOf(String mid) {
        // Scans TV1, TV2 and so on until an id is missing, and returns the first record whose mid
        // matches; it relies on the ids having no gaps.
        for (int i = 1; server.violation("TV" + i) != null; i++) {
            if (mid.equals(server.violation("TV" + i).get("mid"))) {
                return server.violation("TV" + i);
            }
        }
        return null;
    }

    private static VideoBean clip(String name) throws Exception {
        VideoBean bean = new VideoBean();
        bean.setFileName(name + ".mp4");
        bean.setVideoPath(file(name + ".mp4", "video of " + name).getPath());
        bean.setImagePath(file(name + ".jpg", "picture of " + name).getPath());
        bean.setTime(1714552200000L);
        LocationBean location = new LocationBean();
        location.setAddress("上海市黄浦区人民大道200号");
        bean.setLocation(location);
        bean.setDownloadStatus(2);
        return bean;
    }

    @Test
    public void checkUserRefusesUnregisteredAndAcceptsRegistered() throws Exception {
        Object[] reply = new Object[1];
        // Reply puts either the response or an "error <code> <message>" string into reply[0], and
        // the test waits until one of them is set.
        HttpHandler.checkUser(Utils.checkUser(), new ViolationHost.Reply(reply));
        waitFor(() -> reply[0] != null);
        assertEquals("error 0 用户未注册", reply[0]);

        // Once the police server knows this mobile, the same check returns ret "1".
        police.addUser(mobile);
        reply[0] = null;
        HttpHandler.checkUser(Utils.checkUser(), new ViolationHost.Reply(reply));
        waitFor(() -> reply[0] != null);
        assertEquals("1", ((com.solrotro.trafficviolationrecord.bean.UploadV3Response) reply[0]).getRet());
    }

    @Test
    public void policeRepliesThatDoNotDecryptAreErrors() throws Exception {
        HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbled.createContext("/", ex -> {
            // the user check gets hex that doesn't decrypt, the report a page that isn't hex
            byte[] body = (ex.getRequestURI().getPath().endsWith("checkUser") ? "00" : "<html></html>").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        garbled.start();
        try {
            UploadHosts.point(storage.url(), "http://127.0.0.1:" + garbled.getAddress().getPort());
            // The police client is cached in a static field; clearing it makes the next call build
            // one for the new host.
            Field police = HttpHandler.class.getDeclaredField("policeRetrofit");
            police.setAccessible(true);
            police.set(null, null);
            Object[] reply = new Object[1];
            HttpHandler.checkUser(Utils.checkUser(), new ViolationHost.Reply(reply));
            waitFor(() -> reply[0] != null);
            assertEquals("error -1 服务器响应失败", reply[0]);
            reply[0] = null;
            HttpHandler.uploadViolaAccessV3(new HashMap<>(), new ViolationHost.Reply(reply));
            waitFor(() -> reply[0] != null);
            assertEquals("error -1 服务器响应失败", reply[0]);
        } finally {
            garbled.stop(0);
        }
    }

    @Test
    public void oneClipGoesToStorageServerAndPolice() throws Exception {
        police.addUser(mobile);
        VideoBean bean = clip("EVT_0001");
        Application.getInstance().getJobManager().addJobInBackground(new MyJob(null, bean, 0, "EVT_0001.jpg"));
        UploadByOSSBody body = (UploadByOSSBody) next(MessageEvent.AUTO_UPLOAD_IMAGE_SUCCESS).getObject();
        assertEquals("EVT_0001.jpg", body.getImageName());
        // Storage keys are a folder prefix plus the member id, an underscore and the file name.
        String imageUrl = storage.url() + "/android/image-release/" + mid + "_EVT_0001.jpg";
        assertArrayEquals("picture of EVT_0001".getBytes("UTF-8"), get(imageUrl));

        // MainActivity, on auto_upLoad_image_success
        Utils.upLoadFileAuto(Utils.initOSSClient(), body, bean.getVideoPath());
        assertEquals(body, next(MessageEvent.AUTO_UPLOAD_VIDEO_SUCCESS).getObject());
        String videoUrl = storage.url() + "/android/video-release/" + mid + "_EVT_0001.mp4";
        assertArrayEquals("video of EVT_0001".getBytes("UTF-8"), get(videoUrl));

        // MainActivity, on auto_upLoad_video_success
        Utils.uploadAccessV2(bean, imageUrl, videoUrl, 0, "EVT_0001.jpg");
        // The delete_entry event carries the image name that identifies the uploaded clip.
        DeleteEntryIndex done = (DeleteEntryIndex) next(MessageEvent.DELETE_ENTRY).getObject();
        assertEquals("EVT_0001.jpg", done.getImageName());
        Map<String, Object> record = recordOf(mid);
        // The server stores the time as ms2Date formats it, not as milliseconds.
        assertEquals(Utils.ms2Date(bean.getTime()), record.get("violateTime"));
        assertEquals("上海市黄浦区人民大道200号", record.get("violateAddress"));
        assertEquals(videoUrl, ((Map<?, ?>) record.get("violateVideo")).get("videoUrl"));
        assertEquals(1, police.reports().size());
        assertEquals(videoUrl, police.reports().get(0).get("videoUrl"));
        assertEquals(mobile, police.reports().get(0).get("mobile"));
    }

    @Test
    public void failuresArePosted() throws Exception {
        VideoBean bean = clip("EVT_0002");
        // not registered with the police: the server keeps its record, the clip stays
        Utils.uploadAccessV2(bean, "i", "v", 0, "EVT_0002.jpg");
        assertEquals("EVT_0002.mp4上传失败:用户未注册", next(MessageEvent.AUTO_UPLOAD_FILE_FAIL).getObject());

        // the picture is gone from the phone
        new File(bean.getImagePath()).delete();
        Application.getInstance().getJobManager().addJobInBackground(new MyJob(null, bean, 0, "EVT_0002.jpg"));
        assertEquals("EVT_0002.mp4上传失败", next(MessageEvent.AUTO_UPLOAD_FILE_FAIL).getObject());
        // No stored key may contain this clip's picture name.
        assertTrue(storage.keys().isEmpty() || !storage.keys().toString().contains("EVT_0002.jpg"));
    }

    @Test
    public void logUploadReplacesTheOlderOne() throws Exception {
        File log = file("catch.txt", "first");
        // Both uploads write to the same key, built from the member id, so the second upload
        // replaces the first.
        Utils.upLoad(Utils.initOSSClient(), log.getPath(), "catch.txt", true);
        String key = "android/log/" + mid + "_catch.txt";
        assertArrayEquals("first".getBytes("UTF-8"), storage.object(key));
        file("catch.txt", "second");
        Utils.upLoad(Utils.initOSSClient(), log.getPath(), "catch.txt", true);
        assertArrayEquals("second".getBytes("UTF-8"), storage.object(key));
    }
}
