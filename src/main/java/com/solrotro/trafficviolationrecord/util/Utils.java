package com.solrotro.trafficviolationrecord.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonObject;
import com.solrotro.trafficviolationrecord.Application;
import com.solrotro.trafficviolationrecord.bean.MemberBean;
import com.solrotro.trafficviolationrecord.bean.MemberTokenBean;
import com.solrotro.trafficviolationrecord.bean.UploadByOSSBody;
import com.gc.materialdesign.widgets.SnackBar;
import com.solrotro.trafficviolationrecord.LoginActivity;
import com.solrotro.trafficviolationrecord.bean.LocationBean;
import com.solrotro.trafficviolationrecord.bean.MemberTokenStatus;
import com.solrotro.trafficviolationrecord.bean.UserDataBean;
import com.solrotro.trafficviolationrecord.bean.VideoBean;
import com.solrotro.trafficviolationrecord.bean.ViolationBean;
import com.solrotro.trafficviolationrecord.config.ConfigMgr;
import com.solrotro.trafficviolationrecord.jobqueue.DeleteEntryIndex;
import com.solrotro.trafficviolationrecord.retrofit.HttpCallBack;
import com.solrotro.trafficviolationrecord.retrofit.HttpHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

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

    /** Frames taken from videos (SelectFrameActivity), under root. */
    public static String folderPath = root + File.separator + "frames";

    /** The log of capture events (saveCatchMessage), uploaded as catch.txt. */
    public static String CATCH_MESSAGE_RESULTS = root + File.separator + "catch.txt";

    /** The log of plates read from pictures (saveCatchPlate). */
    private static String CATCH_PLATE_RESULTS = root + File.separator + "plates.txt";

    /** The last place the location client reported (MyLocationListener). */
    public static LocationBean location = new LocationBean();

    /** Set when a newer version is known; nothing checks for one yet. */
    public static boolean versionUpdating;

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

    /**
     * A toast kept about durationMs: a long toast shown again until the time has passed.
     */
    public static void showToast(final Context c, final String msg, final int durationMs) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(c, msg, Toast.LENGTH_LONG);
                toast.show();
                final long end = System.currentTimeMillis() + durationMs;
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() < end) {
                            toast.show();
                            handler.postDelayed(this, 3500);
                        }
                    }
                }, 3500);
            }
        });
    }

    /**
     * A message at the bottom of the activity (SnackBar), with a button when buttonText is given;
     * it goes after dismissMs.
     */
    public static void showToast(Activity a, String msg, String buttonText, View.OnClickListener onClick, int dismissMs) {
        SnackBar snackBar = new SnackBar(a, msg, buttonText, onClick);
        snackBar.setDismissTimer(dismissMs);
        snackBar.show();
    }

    /**
     * True when every permission is granted; otherwise asks for the whole array (the caller's
     * onRequestPermissionsResult reads the results in its order) and returns false.
     */
    public static boolean requestPermissions(Activity a, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(a, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(a, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * True when a user is stored; then member, memberToken and loginFlg are restored from it.
     */
    public static boolean getLoginState(Activity a) {
        return restoreUser(a);
    }

    public static boolean getLoginState(Fragment f) {
        return restoreUser(f.getActivity());
    }

    private static boolean restoreUser(Context c) {
        UserDataBean user = getUser(c, "userdata", "user");
        if (user == null) {
            return false;
        }
        member = user.getMemberBean();
        memberToken = user.getMemberTokenBean();
        loginFlg = true;
        return true;
    }

    /**
     * Opens the login screen for a result: with finishFlg it returns RESULT_OK after a login
     * instead of opening MainActivity.
     */
    public static void toLogin(Activity a, int requestCode) {
        a.startActivityForResult(new Intent(a, LoginActivity.class).putExtra("finishFlg", true), requestCode);
    }

    public static void toLogin(Fragment f, int requestCode) {
        f.startActivityForResult(new Intent(f.getActivity(), LoginActivity.class).putExtra("finishFlg", true), requestCode);
    }

    /**
     * Renews the stored member's token and keeps the new one.
     */
    public static void updateToken(final Activity a) {
        if (!getLoginState(a)) {
            return;
        }
        HttpHandler.flashToken(member.getMid(), memberToken.getToken(), new HttpCallBack() {
            @Override
            public void onError(int code, String msg) {
                Log.w(TAG, "updateToken: " + code + " " + msg);
            }

            @Override
            public void onSucceed(Object data) {
                MemberTokenStatus status = (MemberTokenStatus) data;
                UserDataBean user = getUser(a, "userdata", "user");
                user.getMemberTokenBean().setToken(status.getToken());
                user.getMemberTokenBean().setExpireTime(status.getExpireTime());
                saveUser(a, "userdata", "user", user);
                memberToken = user.getMemberTokenBean();
            }
        });
    }

    public static int getScreenWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getVersionName(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when the location service is on (GPS or network).
     */
    public static boolean isOPen(Context c) {
        LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static String ms2Date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    /**
     * Equal to within 1e-6 (coordinates).
     */
    public static boolean compareDouble(double a, double b) {
        return Math.abs(a - b) < 1e-6;
    }

    public static void sendMessage(String type, Object obj) {
        EventBus.getDefault().post(new MessageEvent(type, obj));
    }

    /**
     * Appends a line with the time to the capture log.
     */
    public static void saveCatchMessage(String msg) throws IOException {
        appendLine(CATCH_MESSAGE_RESULTS, msg);
    }

    /**
     * Appends a line with the time to the log of plates read from pictures.
     */
    public static void saveCatchPlate(String plates) throws IOException {
        appendLine(CATCH_PLATE_RESULTS, plates);
    }

    private static void appendLine(String path, String text) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file, true);
        try {
            writer.write(ms2Date(System.currentTimeMillis()) + " " + text + "\n");
        } finally {
            writer.close();
        }
    }

    /**
     * Writes the picture as a JPEG under root/catch and returns its path.
     */
    public static String saveCatchBitmap(Bitmap bitmap) throws IOException {
        File file = new File(new File(root, "catch"), System.currentTimeMillis() + ".jpg");
        saveJpeg(bitmap, file);
        return file.getPath();
    }

    /**
     * Writes the picture as a JPEG (quality 90) to the file, making its folder when missing.
     */
    public static void saveJpeg(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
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

    /**
     * The bytes of a hex text (the police host's replies); null when it is not hex.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (!hex.matches("([0-9a-fA-F]{2})*")) {
            return null;
        }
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

    /**
     * The text DES-encrypted (the police host's key), as hex: how requests to the police host
     * carry their fields.
     */
    public static String encryptByDes(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : DESEncryptTools.encrypt(text.getBytes(), DES_KEY)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The police host's check of the logged-in member: is the mobile registered there.
     */
    public static HashMap<String, Object> checkUser() {
        JsonObject fields = new JsonObject();
        fields.addProperty("mobile", member.getmMobileNum());
        return policeParams(fields);
    }

    /**
     * A police host request's params: the fields as JSON, DES-encrypted, under "data".
     */
    private static HashMap<String, Object> policeParams(JsonObject fields) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("data", encryptByDes(fields.toString()));
        return params;
    }

    /** The bucket of the object storage, and the folder of this app's objects in it. */
    private static final String OSS_BUCKET = "video-bucket";
    private static final String OSS_FOLDER = "android/";
    private static final String OSS_ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private static final String OSS_ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    /**
     * A client of the object storage at the "osshost" setting.
     */
    public static OSS initOSSClient() {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setMaxErrorRetry(1);
        return new OSSClient(Application.getContext(), ConfigMgr.getInstance().getOssHost(),
                new OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_KEY_ID, OSS_ACCESS_KEY_SECRET), conf);
    }

    /**
     * Puts the local file into storage as log/&lt;mid&gt;_objectName (the member's, "guest" when
     * none), replacing an older one; waits for it (call off the main thread).
     */
    public static void upLoad(OSS oss, String localPath, String objectName, boolean overwrite) {
        if (!new File(localPath).exists()) {
            Log.w(TAG, "upLoad: no file " + localPath);
            return;
        }
        String key = OSS_FOLDER + "log/" + (member == null ? "guest" : member.getMid()) + "_" + objectName;
        try {
            oss.putObject(new PutObjectRequest(OSS_BUCKET, key, localPath));
        } catch (Exception e) {
            Log.e(TAG, "upLoad " + key, e);
        }
    }

    /**
     * Puts a clip's picture (as image-release/&lt;mid&gt;_&lt;imageName&gt;) or, when localPath is its
     * video, the video (video-release/&lt;mid&gt;_&lt;fileName&gt;) into storage, and posts
     * auto_upLoad_image_success or auto_upLoad_video_success with body; on failure
     * auto_upLoad_file_fail with the message to show.
     */
    public static void upLoadFileAuto(OSS oss, final UploadByOSSBody body, String localPath) {
        final boolean video = localPath.equals(body.getBean().getVideoPath());
        String key = OSS_FOLDER + (video ? "video-release/" : "image-release/") + member.getMid() + "_"
                + (video ? body.getBean().getFileName() : body.getImageName());
        oss.asyncPutObject(new PutObjectRequest(OSS_BUCKET, key, localPath), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                EventBus.getDefault().post(new MessageEvent(video ? MessageEvent.AUTO_UPLOAD_VIDEO_SUCCESS
                        : MessageEvent.AUTO_UPLOAD_IMAGE_SUCCESS, body));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String reason = serviceException != null ? serviceException.getRawMessage() : clientException.getMessage();
                Log.e(TAG, "upLoadFileAuto " + request.getObjectKey() + ": " + reason);
                EventBus.getDefault().post(new MessageEvent(MessageEvent.AUTO_UPLOAD_FILE_FAIL,
                        body.getBean().getFileName() + "上传失败"));
            }
        });
    }

    /**
     * Records a clip whose picture and video are in storage: on the violation server, then with the
     * police host. Done: delete_entry (the clip's index and picture name); else auto_upLoad_file_fail.
     */
    public static void uploadAccessV2(final VideoBean bean, final String imageUrl, final String videoUrl, final int index, final String imageName) {
        final String time = ms2Date(bean.getTime());
        HashMap<String, Object> params = new HashMap<>();
        params.put("mid", member.getMid());
        params.put("token", memberToken.getToken());
        params.put("deviceUuid", member.getBindDeviceId() == null ? "" : member.getBindDeviceId());
        params.put("violateTime", time);
        params.put("violateAddress", bean.getLocation() == null ? "" : bean.getLocation().getAddress());
        params.put("videoUrl", videoUrl);
        params.put("videoThumb", imageUrl);
        params.put("imageUrls", imageUrl);
        HttpHandler.uploadViolaAccessV2(params, new HttpCallBack() {
            @Override
            public void onError(int code, String msg) {
                EventBus.getDefault().post(new MessageEvent(MessageEvent.AUTO_UPLOAD_FILE_FAIL, bean.getFileName() + "上传失败:" + msg));
            }

            @Override
            public void onSucceed(Object data) {
                JsonObject fields = new JsonObject();
                fields.addProperty("mobile", member.getmMobileNum());
                fields.addProperty("time", time);
                fields.addProperty("address", bean.getLocation() == null ? "" : bean.getLocation().getAddress());
                fields.addProperty("videoUrl", videoUrl);
                fields.addProperty("imageUrl", imageUrl);
                HttpHandler.uploadViolaAccessV3(policeParams(fields), new HttpCallBack() {
                    @Override
                    public void onError(int code, String msg) {
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.AUTO_UPLOAD_FILE_FAIL, bean.getFileName() + "上传失败:" + msg));
                    }

                    @Override
                    public void onSucceed(Object data) {
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.DELETE_ENTRY, new DeleteEntryIndex(index, imageName)));
                    }
                });
            }
        });
    }
}
