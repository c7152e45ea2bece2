/*
 * Gives each resource-manager test a freshly started SDK and tears it down again. The constructor
 * clears the static album, DAO, path-cache and manager-instance state through reflection before
 * the SDK starts, with TrackSyncer switched off. stop undoes the run: it disconnects any connected
 * camera, stops the cloud and puts back the default uncaught-exception handler. A test builds one
 * ResTestEnv before its work and calls stop after it; waitFor polls a condition in between.
 */
package com.rendara.sdk.cam.resmgr;

import android.app.Application;

import com.rendara.sdk.cam.resmgr.model.Album;
import com.rendara.sdk.cam.resmgr.utils.UtilPath;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.LoggedOnCamera;
import com.rendara.sdk.cambase.model.Camera;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.VendorCloud;

/**
 * The SDK started as a fresh process would (LoggedOnCamera.startSdk: the stand-in cloud refuses
 * the licence, the camera is at 127.0.0.1), with the resource manager's statics reset too.
 */
final class ResTestEnv {
    static final String MAC = "aa:bb:cc:dd:ee:01";

    final Application app = RuntimeEnvironment.getApplication();
    final VendorCloud cloud;
    /**
     * Read when the object is built, so stop can restore the default handler that was in place
     * before the SDK started.
     */
    private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * The resets run before startSdk, so the SDK starts with no albums, DAO, cached path info or
     * manager instance left from an earlier test.
     */
    ResTestEnv() throws Exception {
        setStatic(Album.class, "dao", null);
        setStatic(Album.class, "other", null);
        ((Set<?>) getStatic(Album.class, "albums")).clear();
        ((HashMap<?, ?>) getStatic(UtilPath.class, "camNetInfoCache")).clear();
        setStatic(CameraResMgr.class, "instance", null);
        TrackSyncer.enabled = false;
        cloud = new VendorCloud(0);
        LoggedOnCamera.startSdk(app, cloud);
    }

    void stop() {
        Camera cam = CameraServer.intance().getCurrentConnectCamera();
        if (cam != null) {
            CameraServer.intance().cameraDisConn(cam, 328193);
        }
        // Switched off again, since a test may have turned it on.
        TrackSyncer.enabled = false;
        cloud.stop();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    /**
     * Calls the condition every 20 ms and returns when it is true, or throws AssertionError after
     * about 15 seconds. A condition that is true on the first call returns without sleeping, and
     * an exception from the condition passes straight out.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The null target works because only static fields are read here; getDeclaredField plus
     * setAccessible reaches the field whatever its access modifier.
     */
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
