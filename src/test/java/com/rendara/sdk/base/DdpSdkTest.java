/*
 * Starts DDPSDK against a local VendorCloud, reached through the config.info that setUp writes
 * under external storage. The tests check what start-up stores and reports, how crashes are
 * captured and uploaded, message dispatch through BaseServer, and how VTimeFormat loads. setUp
 * clears the SDK's static state by reflection. It also keeps the current default
 * uncaught-exception handler, which tearDown puts back. Cloud reports come from background
 * threads, so tests poll with waitFor.
 */
package com.rendara.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Base64;


import com.rendara.sdk.base.Crash.CrashDao;
import com.rendara.sdk.base.Crash.CrashInfo;
import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.base.msg.MsgWatcher;
import com.rendara.sdk.base.tools.VParams;
import com.rendara.sdk.base.tools.VTimeFormat;
import com.rendara.sdk.cambase.LoggedOnCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubs.VendorCloud;

/**
 * SDK start-up against the stand-in vendor cloud (config.info points the SDK at it), crash
 * capture, the message bus of a server and the time formats. The SDK's statics are reset before
 * each test, so each test starts the SDK as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public class DdpSdkTest {

    /** The smallest server: every job here runs through BaseServer. */
    static class TestServer extends BaseServer {
        TestServer() {
            // The name passed to BaseServer.
            super("sdk_test");
        }

        /** Fails in the thread's own first frame: the trace's top frames are the SDK's only ones. */
        Thread crashInThread() {
            Thread t = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "test-server-worker");
            t.start();
            return t;
        }
    }

    private Application app;
    private VendorCloud cloud;
    /**
     * What dropLeftoverCrashHandler returned; tearDown restores it.
     */
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        savedHandler = LoggedOnCamera.dropLeftoverCrashHandler();
        // Cleared so that init, the prefs, the crash store and handler and the time formats are
        // all set up afresh in each test.
        setStatic(DDPSDK.class, "initialized", false);
        setStatic(VParams.class, "prefs", null);
        setStatic(CrashDao.class, "instance", null);
        setStatic(CrashHandler.class, "instance", null);
        setStatic(VTimeFormat.class, "initialized", false);
        setStatic(VTimeFormat.class, "current", null);
        VTimeFormat.formatList.clear();

        // With storage mounted, the SDK's resource folder sits under the external storage
        // directory, as the assert on getSDKResRootDir checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cloud = new VendorCloud(0);
        File res = new File(Environment.getExternalStorageDirectory(), "dashcamSDK");
        res.mkdirs();
        try (FileWriter w = new FileWriter(new File(res, "config.info"))) {
            // Both the http and the https prefix point at the same local cloud.
            w.write("server_api_pre_http=" + cloud.prefix() + "\nserver_api_pre_https=" + cloud.prefix() + "\n");
        }
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
        // Puts back the default handler kept in setUp, whatever init set in its place.
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        // So no crash handler instance outlives this test.
        setStatic(CrashHandler.class, "instance", null);
    }

    @Test
    public void startUpWithoutKeyRefusesWifiAndReportsToTheCloud() throws Exception {
        // An empty key: start-up goes on, but without authorization.
        DDPSDK.init(app, "");

        assertTrue(new File(DDPSDK.getSDKCacheRootDir()).isDirectory());
        assertTrue(new File(DDPSDK.getSDKCachePathPb()).isDirectory());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "dashcamSDK").getAbsolutePath(), DDPSDK.getSDKResRootDir());
        assertEquals("Ddp SDK authorization illegal.", ShadowToast.getTextOfLatestToast());
        // Wi-Fi names are refused while authorization is missing.
        assertFalse(DDPSDK.isLegalWifiHead("vyou_ddpai"));
        // The use count is 1 after the first start, matching sdkUseCount below.
        assertEquals(1, VParams.getParam("sdk_user_time_tagint", 0));

        waitFor(() -> cloud.clientInfos.size() == 1);
        JSONObject auth = new JSONObject(cloud.authRequests.get(0));
        assertEquals("com.ddpaisdk.demo", auth.getString("appId"));
        // No appKey field, because the key is empty.
        assertFalse(auth.has("appKey"));
        JSONObject client = new JSONObject(cloud.clientInfos.get(0));
        assertEquals(1, client.getInt("sdkUseCount"));
        assertEquals(1, client.getInt("sysType"));
        // the cloud's refusal is kept
        String saved = app.getSharedPreferences("com.ddpaisdk.demo_ddp_sdk_base", Context.MODE_PRIVATE)
                .getString("access_authen_tagstring", "");
        // The stored string is Base64 of the refusal, decoded here to its plain form.
        assertEquals("false:NULL:NULL", new String(Base64.decode(saved, Base64.DEFAULT)));
        // Still refused after the cloud's answer is stored.
        assertFalse(DDPSDK.isLegalWifiHead("vyou_ddpai"));
    }

    @Test
    public void crashOnAServerThreadIsUploadedThenDeletedAtNextStart() throws Exception {
        DDPSDK.init(app, "");
        waitFor(() -> cloud.clientInfos.size() == 1);
        TestServer server = new TestServer();

        // join returns once the thread has ended, after its uncaught exception has been handled
        // and stored.
        server.crashInThread().join();
        List<CrashInfo> crashes = CrashDao.instance().queryAll();
        assertEquals(1, crashes.size());
        // The trace starts with the message, then a newline.
        assertTrue(crashes.get(0).crashTrace, crashes.get(0).crashTrace.startsWith("boom\n"));
        assertTrue(crashes.get(0).crashTrace.contains("name:test-server-worker"));

        // Clearing initialized makes the second init run start-up again, as at the next launch.
        setStatic(DDPSDK.class, "initialized", false);
        DDPSDK.init(app, "");
        waitFor(() -> cloud.clientInfos.size() == 2);
        // The stored crash was sent once.
        assertEquals(1, cloud.crashes.size());
        JSONObject crash = new JSONObject(cloud.crashes.get(0));
        assertTrue(crash.getString("crashTrace").contains("java.lang.IllegalStateException message:boom"));
        // It is removed locally after the upload.
        assertEquals(0, CrashDao.instance().queryAll().size());
    }

    @Test
    public void watchersReceiveWhatAServerPostsByPriorityUntilConsumed() {
        DDPSDK.init(app, "");
        TestServer server = new TestServer();
        final List<String> seen = new ArrayList<>();
        // add returns true, so && false makes this watcher return false: the message isn't
        // consumed and dispatch goes on.
        server.watchMsg(7, msg -> seen.add("low " + msg.msgid + " " + msg.data + " " + msg.get("k")) && false);
        // Priority 1000 runs before the watcher registered without a priority, hence "high 7"
        // before "low 7".
        server.watchMsg(7, 1000, msg -> seen.add("high " + msg.msgid) && false);
        // Never reached: the priority-1000 watcher for 9 returns true and consumes the message.
        server.watchMsg(9, msg -> seen.add("low " + msg.msgid));
        server.watchMsg(9, 1000, msg -> {
            seen.add("consumer " + msg.msgid);
            return true;
        });
        // Priority 2000 runs first and throws; dispatch still goes on to the consumer.
        server.watchMsg(9, 2000, (MsgWatcher) msg -> {
            throw new RuntimeException("a failing watcher");
        });

        server.notifyMsg(new MsgData(7, "cam").put("k", 3));
        // No watcher listens for 8, so nothing is added.
        server.notifyMsg(new MsgData(8, "nobody"));
        server.notifyMsg(new MsgData(9, null));

        assertEquals("[high 7, low 7 cam 3, consumer 9]", seen.toString());
    }

    @Test
    public void timeFormatsComeFromTheAssetOrTheFallback() throws Exception {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            DDPSDK.init(app, "");
            new TestServer();
            // Two entries come from the SDK's asset.
            assertEquals(2, VTimeFormat.formatList.size());
            assertEquals("zh_CN", VTimeFormat.getCurrent().langStr);
            assertEquals("yyyy-MM-dd HH:mm:ss", VTimeFormat.getCurrent().full);

            setStatic(VTimeFormat.class, "initialized", false);
            setStatic(VTimeFormat.class, "current", null);
            VTimeFormat.formatList.clear();
            // The system resources' assets lack that file, so init falls back to a single en_US
            // format.
            VTimeFormat.init(new ContextWrapper(app) {
                @Override
                public AssetManager getAssets() {
                    return Resources.getSystem().getAssets();
                }
            });
            assertEquals(1, VTimeFormat.formatList.size());
            assertEquals("en_US", VTimeFormat.getCurrent().langStr);
            assertEquals("M/d/yyyy h:mm:ss a", VTimeFormat.getCurrent().full);
        } finally {
            Locale.setDefault(saved);
        }
    }

    /**
     * Polls every 20 ms and throws AssertionError after 10 s.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Sets a static field, private or not, by reflection; null is the receiver for a static.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
