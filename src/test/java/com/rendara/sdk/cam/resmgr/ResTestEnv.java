package com.rendara.sdk.cam.resmgr;

import android.app.Application;
import android.os.Environment;
import android.util.SparseArray;

import com.rendara.sdk.base.Crash.CrashDao;
import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.base.tools.VParams;
import com.rendara.sdk.base.tools.VTimeFormat;
import com.rendara.sdk.cam.resmgr.model.Album;
import com.rendara.sdk.cam.resmgr.utils.UtilPath;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.api.ApiHandlerMgr;
import com.rendara.sdk.cambase.db.CamWifiDao;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.network.NetworkMgr;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.VendorCloud;

/**
 * The SDK started as a fresh process would (statics reset) against the stand-in cloud, which
 * refuses the licence, with camera_ip 127.0.0.1; and a camera logged on as CameraServer leaves
 * one after its logon steps.
 */
final class ResTestEnv {
    static final String MAC = "aa:bb:cc:dd:ee:01";

    final Application app = RuntimeEnvironment.getApplication();
    final VendorCloud cloud;
    private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();

    ResTestEnv() throws Exception {
        setStatic(DDPSDK.class, "initialized", false);
        setStatic(VParams.class, "prefs", null);
        setStatic(CrashDao.class, "instance", null);
        setStatic(Class.forName("com.rendara.sdk.base.CrashHandler"), "instance", null);
        setStatic(VTimeFormat.class, "initialized", false);
        setStatic(VTimeFormat.class, "current", null);
        VTimeFormat.formatList.clear();
        setStatic(CameraServer.class, "instance", null);
        setStatic(NetworkMgr.class, "instance", null);
        setStatic(CamWifiDao.class, "instance", null);
        setStatic(ApiHandlerMgr.class, "handlerCache", new SparseArray<>());
        setStatic(Album.class, "dao", null);
        setStatic(Album.class, "other", null);
        ((java.util.Set<?>) getStatic(Album.class, "albums")).clear();
        ((HashMap<?, ?>) getStatic(UtilPath.class, "camNetInfoCache")).clear();
        setStatic(CameraResMgr.class, "instance", null);
        TrackSyncer.enabled = false;

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cloud = new VendorCloud(0);
        File res = new File(Environment.getExternalStorageDirectory(), "dashcamSDK");
        res.mkdirs();
        try (FileWriter w = new FileWriter(new File(res, "config.info"))) {
            w.write("server_api_pre_http=" + cloud.prefix() + "\nserver_api_pre_https=" + cloud.prefix()
                    + "\ncamera_ip=127.0.0.1\n");
        }
        DDPSDK.init(app, "");
    }

    void stop() {
        TrackSyncer.enabled = false;
        cloud.stop();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    static Camera camera() {
        Camera camera = new Camera("aa:bb:cc:dd:ee:02", "vyou_test", "12345678");
        camera.camFactoryInfo.mac = MAC;
        camera.camFactoryInfo.uuid = "20240101-aabb-ccdd-eeff-0011aabbccdd";
        camera.model = "Dash X1";
        camera.name = "test camera";
        return camera;
    }

    /**
     * What CameraServer does once the camera's logon steps answered 0: keeps its identity and Wi-Fi,
     * makes it the current camera and announces it connected (196657).
     */
    @SuppressWarnings("unchecked")
    static void logOn(Camera camera) throws Exception {
        CameraServer server = CameraServer.intance();
        camera.netInfo.camMAC = camera.camFactoryInfo.mac;
        camera.netInfo.camUUID = camera.camFactoryInfo.uuid;
        camera.netInfo.camModel = camera.model;
        camera.netInfo.camName = camera.name;
        CamWifiDao.instance().updateAndInsert(camera.netInfo);
        camera.logonDate = System.currentTimeMillis();
        camera.isConnected = true;
        Field current = CameraServer.class.getDeclaredField("currentCamera");
        current.setAccessible(true);
        current.set(server, camera);
        Field cameras = CameraServer.class.getDeclaredField("cameras");
        cameras.setAccessible(true);
        ((List<Camera>) cameras.get(server)).add(camera);
        server.notifyMsg(new MsgData(196657, camera));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
