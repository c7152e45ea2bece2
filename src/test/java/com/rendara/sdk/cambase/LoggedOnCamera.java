package com.rendara.sdk.cambase;

import android.app.Application;
import android.os.Environment;
import android.util.SparseArray;

import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.base.Crash.CrashDao;
import com.rendara.sdk.base.tools.VParams;
import com.rendara.sdk.base.tools.VTimeFormat;
import com.rendara.sdk.cambase.api.ApiHandlerMgr;
import com.rendara.sdk.cambase.db.CamWifiDao;
import com.rendara.sdk.cambase.exception.CamConnTaskException;
import com.rendara.sdk.cambase.listener.OnCamConnTaskListener;
import com.rendara.sdk.cambase.listener.OnCamLifeCycleListener;
import com.rendara.sdk.cambase.model.CamConnTask;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.network.NetworkMgr;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StandInCamera;
import stubs.VendorCloud;

/**
 * For tests: starts the SDK as a fresh process would (config.info aims it at the stand-in cloud
 * and at the stand-in camera on 127.0.0.1), and logs a camera on behind the licence check, at the
 * steps of CameraServer.startCameraConnTask that follow its checks (connectCamera).
 */
public final class LoggedOnCamera {

    private LoggedOnCamera() {
    }

    /**
     * Takes away the SDK's crash handler an earlier start left as the default handler (a new start
     * would chain it to itself, its previous handler being static); returns the default handler kept.
     */
    public static Thread.UncaughtExceptionHandler dropLeftoverCrashHandler() throws Exception {
        Thread.UncaughtExceptionHandler kept = Thread.getDefaultUncaughtExceptionHandler();
        if (Class.forName("com.rendara.sdk.base.CrashHandler").isInstance(kept)) {
            kept = null;
        }
        Thread.setDefaultUncaughtExceptionHandler(kept);
        return kept;
    }

    public static void startSdk(Application app, VendorCloud cloud) throws Exception {
        dropLeftoverCrashHandler();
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
        Field handlers = ApiHandlerMgr.class.getDeclaredField("handlerCache");
        handlers.setAccessible(true);
        ((SparseArray<?>) handlers.get(null)).clear();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File res = new File(Environment.getExternalStorageDirectory(), "dashcamSDK");
        res.mkdirs();
        try (FileWriter w = new FileWriter(new File(res, "config.info"))) {
            w.write("server_api_pre_http=" + cloud.prefix() + "\nserver_api_pre_https=" + cloud.prefix() + "\ncamera_ip=127.0.0.1\n");
        }
        DDPSDK.init(app, "");
    }

    /**
     * Connects and logs on to the stand-in camera as CameraSearchActivity's camera; returns when
     * the camera is announced connected (or the task failed), with listener told as the connect
     * thread goes.
     */
    public static Camera logOn(StandInCamera stub, final OnCamConnTaskListener listener) throws Exception {
        CameraServer server = CameraServer.intance();
        Camera cam = new Camera("", stub.ssid, stub.wifiPassword);
        final CountDownLatch done = new CountDownLatch(1);
        OnCamLifeCycleListener connected = new OnCamLifeCycleListener() {
            @Override
            public void onCameraAdded(Camera camera) {
            }

            @Override
            public void onCameraDeleted(Camera camera) {
            }

            @Override
            public void onCameraConnected(Camera camera) {
                done.countDown();
            }

            @Override
            public void onCameraDisConnected(Camera camera, int cause) {
            }
        };
        server.addCameraStateChangeListener(connected);
        // as startCameraConnTask leaves it once its checks have passed
        server.connTask = new CamConnTask(cam);
        server.connectCamera(cam, true, false, new OnCamConnTaskListener() {
            @Override
            public void onConnecting(CamConnTask task) {
                if (listener != null) {
                    listener.onConnecting(task);
                }
            }

            @Override
            public void onCancel(CamConnTask task) {
                if (listener != null) {
                    listener.onCancel(task);
                }
                done.countDown();
            }

            @Override
            public void onException(CamConnTaskException e, CamConnTask task) {
                if (listener != null) {
                    listener.onException(e, task);
                }
                done.countDown();
            }

            @Override
            public void onSucceed(Camera camera, CamConnTask task) {
                if (listener != null) {
                    listener.onSucceed(camera, task);
                }
            }
        });
        boolean ended = done.await(20, TimeUnit.SECONDS);
        server.removeCameraStateChangeListener(connected);
        if (!ended) {
            throw new AssertionError("camera connect timed out");
        }
        return cam;
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
