package com.solrotro.trafficviolationrecord.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.solrotro.trafficviolationrecord.bean.MemberBean;
import com.solrotro.trafficviolationrecord.bean.MemberTokenBean;
import com.solrotro.trafficviolationrecord.bean.UserDataBean;
import com.solrotro.trafficviolationrecord.bean.ViolationBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * App-wide helpers and the login state (member, memberToken, loginFlg).
 */
public class Utils {
    private static final String TAG = "Utils";

    /** The logged-in member and token; null until a login or a stored user restores them. */
    public static MemberBean member;
    public static MemberTokenBean memberToken;
    public static boolean loginFlg;

    /** Screen width and the 16:9 video height below it (set by MainActivity). */
    public static int width, height;

    /** WeChat, registered by MainActivity. */
    public static IWXAPI api;

    /** The app's folder on external storage. */
    public static String root = Environment.getExternalStorageDirectory().getPath() + File.separator + "renrenCamera";

    /** The key the police host encrypts its replies with (DES/ECB/PKCS5). */
    private static final byte[] DES_KEY = "tvr-des8".getBytes();

    public interface BasicCallBack {
        void onSuccess(Object o);

        void onFailed(Object o);
    }

    /**
     * A short toast, shown on the main thread whatever thread calls.
     */
    public static void showToast(final Context c, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Stores the user, Java-serialised and Base64-encoded, under key in the preferences file.
     */
    public static void saveUser(Context c, String prefsName, String key, UserDataBean user) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(user);
            out.close();
            c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                    .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            Log.e(TAG, "saveUser", e);
        }
    }

    /**
     * The user saveUser stored, or null when there is none.
     */
    public static UserDataBean getUser(Context c, String prefsName, String key) {
        SharedPreferences preferences = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            return (UserDataBean) in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "getUser", e);
            return null;
        }
    }

    /**
     * Sorts the list in place by dispose status (1 pending, 2 approved, 3 refused, 4 incomplete),
     * keeping the order within a status, and returns it: the list screen's adapter holds this list.
     */
    public static List<ViolationBean> sortViolationBeanList(List<ViolationBean> list) {
        Collections.sort(list, new Comparator<ViolationBean>() {
            @Override
            public int compare(ViolationBean a, ViolationBean b) {
                return a.getDisposeStatus() - b.getDisposeStatus();
            }
        });
        return list;
    }

    /**
     * Shares a link to a WeChat chat, with its thumbnail fetched from thumbUrl (off the main
     * thread; without it when it can't be had).
     */
    public static void shareUrlToWeChat(final String url, final String title, final String description, final String thumbUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
                message.title = title;
                message.description = description;
                Bitmap thumb = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(thumbUrl).openConnection();
                    InputStream in = connection.getInputStream();
                    thumb = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    Log.w(TAG, "share thumb: " + e);
                }
                if (thumb != null) {
                    message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = message;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        }).start();
    }

    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The police host's reply decrypted; null when it does not decrypt.
     */
    public static String decryptByDes(byte[] data) {
        byte[] plain = DESEncryptTools.decrypt(data, DES_KEY);
        return plain == null ? null : new String(plain);
    }
}
