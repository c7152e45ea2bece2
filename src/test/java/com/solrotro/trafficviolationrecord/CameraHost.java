package com.solrotro.trafficviolationrecord;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendara.sdk.cam.resmgr.CameraResMgr;
import com.rendara.sdk.cam.resmgr.model.Album;
import com.rendara.sdk.cam.resmgr.utils.UtilPath;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.LoggedOnCamera;
import com.rendara.sdk.cambase.model.Camera;
import com.bririrex.app.sdk.utils.VThreadPool;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.StandInCamera;
import stubs.VendorCloud;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the camera screens' tests: the stand-in cloud (which refuses the licence) and the stand-in
 * camera, the SDK and its resource manager as a fresh process has them, no subscribers left on
 * the event bus, and MainActivity started as the launcher leaves it (storage granted). The camera
 * is joined at the steps after the licence check (LoggedOnCamera.logOn).
 */
final class CameraHost {
    final Application app = RuntimeEnvironment.getApplication();
    final VendorCloud cloud;
    final StandInCamera camera;
    private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();
    ActivityController<MainActivity> main;

    CameraHost() throws Exception {
        disconnectLeftover();
        field(EventBus.class, "defaultInstance").set(null, null);
        field(Album.class, "dao").set(null, null);
        field(Album.class, "other").set(null, null);
        ((Set<?>) field(Album.class, "albums").get(null)).clear();
        ((HashMap<?, ?>) field(UtilPath.class, "camNetInfoCache").get(null)).clear();
        field(CameraResMgr.class, "instance").set(null, null);
        cloud = new VendorCloud(0);
        camera = new StandInCamera(new File(app.getCacheDir(), "camera")).start();
        LoggedOnCamera.startSdk(app, cloud);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A camera an earlier test left logged on lets go (its SDK would take the new camera's mails). */
    static void disconnectLeftover() throws Exception {
        CameraServer server = (CameraServer) field(CameraServer.class, "instance").get(null);
        if (server != null && server.getCurrentConnectCamera() != null) {
            server.cameraDisConn(server.getCurrentConnectCamera(), 328193);
        }
    }

    MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    Camera logOn() throws Exception {
        return LoggedOnCamera.logOn(camera, null);
    }

    /** Waits for the SDK's first sync with the joined camera (its track list asked for, after the events). */
    void firstSync() throws Exception {
        ViolationHost.waitFor(() -> camera.received.toString().contains("API_TrackList"));
    }

    void stop() {
        finishTasks();
        if (main != null) {
            main.pause().stop().destroy();
        }
        Camera cam = CameraServer.intance().getCurrentConnectCamera();
        if (cam != null) {
            CameraServer.intance().cameraDisConn(cam, 328193);
        }
        camera.stop();
        cloud.stop();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    /**
     * The SDK's background tasks (VTask) end and post their results while this test's screen is
     * there: posted later, they would run in the next test, on a screen that is gone.
     */
    private static void finishTasks() {
        try {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field(VThreadPool.class, "executor").get(null);
            for (int i = 0; i < 200 && pool.getActiveCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the latest dialog (the SnackBar of Utils.showToast). */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
