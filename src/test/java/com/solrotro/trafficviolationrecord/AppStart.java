package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInCamera;
import stubs.PoliceServer;
import stubs.StorageServer;
import stubs.VendorCloud;
import stubs.ViolationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app under Robolectric as a phone would from its launcher icon,
 * against the stand-ins of stubs/server, and shows each screen it reaches: its visible texts on
 * standard output and a picture under target/screens/. Not part of the test run (its name is not
 * one surefire picks up by itself; mvn -B test -Pstart names it); it asserts nothing.
 *
 * To show more screens, add a step to STEPS: "click:<view id>" or "menu:<menu item id>" on the
 * screen in front, "back", or "open:<activity class>" (a screen started directly).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {
    /** What is done after the launcher screen has run out, in order. */
    static final String[] STEPS = {
            "click:tab2_layout",
            "click:tab3_layout",
            "click:login_exit_bt",
            "back",
            "click:main_activity_aq_layout",
            "back",
            "click:general_set_layout",
            "back",
            "click:tab1_layout",
            "menu:action_add",
            "back",
    };

    /** The screens started, the one in front last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final File screens = new File("target/screens");
    private Dialog dialogShown;
    private int shown;

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("java.vm.name", "Dalvik");
        screens.mkdirs();

        // the outside: the vendor cloud, the violation server, the camera (127.0.0.1:80)
        VendorCloud cloud = new VendorCloud(0);
        ViolationServer violations = new ViolationServer(0);
        violations.start();
        StorageServer storage = new StorageServer(0, "video-bucket");
        storage.start();
        PoliceServer police = new PoliceServer(0);
        police.start();
        StandInCamera camera = new StandInCamera(new File("target/start-camera"));
        try {
            camera.start();
        } catch (java.io.IOException e) {
            System.out.println("stand-in camera not started (port 80 in use?): " + e);
            camera = null;
        }
        File sdkRes = new File(Environment.getExternalStorageDirectory(), "dashcamSDK");
        sdkRes.mkdirs();
        try (FileWriter w = new FileWriter(new File(sdkRes, "config.info"))) {
            w.write("server_api_pre_http=" + cloud.prefix() + "\nserver_api_pre_https=" + cloud.prefix()
                    + "\ncamera_ip=127.0.0.1\n");
        }
        SharedPreferences conf = app.getSharedPreferences("conf", 0);
        conf.edit().putString("apihost", violations.url()).putString("rechost", violations.url())
                .putString("osshost", storage.url()).putString("policehost", police.url()).commit();

        // the user grants what the app asks for
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            launcher.setClassName(app.getPackageName(), info.activityInfo.name);
            if (open(launcher)) {
                show(top().get());
                follow(Duration.ofSeconds(3));
                for (String step : STEPS) {
                    step(step);
                }
            }
        } finally {
            violations.stop();
            storage.stop();
            police.stop();
            cloud.stop();
            if (camera != null) {
                camera.stop();
            }
        }
    }

    /** Starts the screen the intent names in front of the others; false when its class is not built. */
    private boolean open(Intent intent) {
        Class<? extends Activity> c;
        try {
            c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("== " + intent.getComponent().getShortClassName() + ": not built yet");
            return false;
        }
        if (!stack.isEmpty()) {
            top().pause().stop();
        }
        stack.add(Robolectric.buildActivity(c, intent).setup());
        return true;
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private void step(String step) {
        System.out.println("-- " + step);
        String[] kind = step.split(":", 2);
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (kind[0].equals("open")) {
            if (open(new Intent().setClassName(app, getClass().getPackage().getName() + "." + kind[1]))) {
                follow(Duration.ofMillis(500));
            }
            return;
        }
        if (stack.isEmpty()) {
            return;
        }
        Activity top = top().get();
        if (kind[0].equals("back")) {
            top.onBackPressed();
        } else {
            int id = app.getResources().getIdentifier(kind[1], "id", app.getPackageName());
            if (kind[0].equals("menu")) {
                shadowOf(top).clickMenuItem(id);
            } else {
                View v = top.findViewById(id);
                if (v == null) {
                    System.out.println("   no view " + kind[1] + " on " + top.getClass().getSimpleName());
                    return;
                }
                v.performClick();
            }
        }
        follow(Duration.ofMillis(500));
    }

    /**
     * Runs the main looper for the given time; then drops the screens that finished (handing their
     * result back), starts the screen the one in front opened, and shows the screen in front (with
     * a dialog it shows).
     */
    private void follow(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        ShadowActivity.IntentForResult next = shadowOf(top().get()).getNextStartedActivityForResult();
        while (!stack.isEmpty() && top().get().isFinishing()) {
            Activity done = top().get();
            top().pause().stop().destroy();
            stack.remove(stack.size() - 1);
            if (stack.isEmpty()) {
                if (next == null) {
                    System.out.println("== " + done.getClass().getSimpleName() + " finished; the app has closed");
                    return;
                }
            } else {
                Activity back = top().get();
                try {
                    shadowOf(back).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code: no result to hand back
                }
                top().restart().resume();
            }
        }
        if (next != null && next.intent.getComponent() != null
                && next.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            if (open(next.intent)) {
                follow(Duration.ofMillis(500));
            }
            return;
        } else if (next != null) {
            System.out.println("   started outside the app: " + next.intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Activity top = top().get();
        show(top);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogShown && dialog.isShowing()) {
            dialogShown = dialog;
            show(top.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private void show(Activity a) {
        show(a.getClass().getSimpleName(), a.getWindow().getDecorView());
    }

    /** Prints the visible texts of a window and writes its picture. */
    private void show(String name, View decor) {
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        String file = String.format("%02d-%s.png", ++shown, name);
        System.out.println("== " + name + " (target/screens/" + file + ")");
        for (String t : texts) {
            System.out.println("   " + t);
        }
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, file))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                System.out.println("   picture not written: " + e);
            }
        }
    }

    private static void texts(View v, List<String> into) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.toString().trim().length() > 0) {
                into.add(text.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), into);
            }
        }
    }
}
