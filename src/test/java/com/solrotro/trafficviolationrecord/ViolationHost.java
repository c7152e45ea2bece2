package com.solrotro.trafficviolationrecord;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;

import com.solrotro.trafficviolationrecord.bean.UserDataBean;
import com.solrotro.trafficviolationrecord.config.ConfigMgr;
import com.solrotro.trafficviolationrecord.retrofit.HttpCallBack;
import com.solrotro.trafficviolationrecord.retrofit.HttpHandler;
import com.solrotro.trafficviolationrecord.util.CommonAction;
import com.solrotro.trafficviolationrecord.util.Utils;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import stubs.ViolationServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests against the stand-in violation server: Retrofit's Android platform
 * (java.vm.name), the app's hosts (ConfigMgr "apihost"/"rechost") pointed at the stand-in, a
 * fresh login state, and waiting for replies while running the main looper.
 */
final class ViolationHost {
    private ViolationHost() {
    }

    static ViolationServer start() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        ViolationServer server = new ViolationServer(0);
        server.start();
        return server;
    }

    /** Points the app's hosts at the server and clears what an earlier test left. */
    static void pointAt(ViolationServer server) throws Exception {
        SharedPreferences[] prefs = {RuntimeEnvironment.getApplication().getSharedPreferences("conf", 0),
                (SharedPreferences) field(ConfigMgr.class, "mPreference").get(ConfigMgr.getInstance())};
        for (SharedPreferences p : prefs) {
            p.edit().putString("apihost", server.url()).putString("rechost", server.url()).commit();
        }
        for (String name : new String[]{"interceptorRetrofit", "recRetrofit", "retrofit", "policeRetrofit"}) {
            field(HttpHandler.class, name).set(null, null);
        }
        // the system binds FileDownloader's service when asked (Robolectric hands out no binder by itself)
        android.app.Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
        Utils.member = null;
        Utils.memberToken = null;
        Utils.loginFlg = false;
        CommonAction.commonDicData = null;
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper (its clock 25 ms a step) until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not reached");
    }

    /** Logs the mobile in through the server (code, then login) and stores it as LoginActivity does. */
    static UserDataBean login(ViolationServer server, String mobile) throws Exception {
        final Object[] result = new Object[1];
        HttpHandler.getPhoneCode(mobile, new Reply(result));
        waitFor(() -> result[0] != null);
        result[0] = null;
        HttpHandler.login(mobile, server.codeFor(mobile), new Reply(result));
        waitFor(() -> result[0] != null);
        UserDataBean user = (UserDataBean) result[0];
        Utils.saveUser(RuntimeEnvironment.getApplication(), "userdata", "user", user);
        Utils.member = user.getMemberBean();
        Utils.memberToken = user.getMemberTokenBean();
        Utils.loginFlg = true;
        return user;
    }

    /** A file under the app's folder (Utils.root) with the given content. */
    static File file(String name, String content) throws Exception {
        File f = new File(Utils.root, name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return f;
    }

    static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Picks entry `index` of the list dialog now showing. */
    static void pick(int index) throws Exception {
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.getRecyclerView().getChildCount() > index);
        dialog.getRecyclerView().getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class Reply implements HttpCallBack<Object> {
        final Object[] into;

        Reply(Object[] into) {
            this.into = into;
        }

        @Override
        public void onError(int code, String msg) {
            into[0] = "error " + code + " " + msg;
        }

        @Override
        public void onSucceed(Object data) {
            into[0] = data == null ? "ok" : data;
        }
    }
}
