/*
 * Holds process-wide SDK state and startup. init reads the app's meta-data key and secret, creates
 * the cache, log and resource directories, and loads config.info and the server URL prefixes. It
 * then restores the cached authentication, counts SDK uses, and defines background work that
 * checks authentication with the server and uploads stored crashes and client details. The static
 * accessAuthentication object is shared and updated in place. BaseServer takes a copy at
 * construction, while isLegalWifiHead and getWifiHeadList read the live lists. The authentication
 * result is cached in VParams as a Base64 string written by saveAuthentication and parsed by
 * loadSavedAuthentication.
 */
package com.rendara.sdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.rendara.sdk.base.Crash.CrashDao;
import com.rendara.sdk.base.Crash.CrashInfo;
import com.rendara.sdk.base.model.TerminalClient;
import com.rendara.sdk.base.tools.VParams;
import com.rendara.sdk.base.tools.VTask;
import com.rendara.sdk.base.utils.DialogUtil;
import com.rendara.sdk.base.utils.StringUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public final class DDPSDK {

    private final static SDKInfo sdkInfo = new SDKInfo();
    private static boolean authChecked;
    private static boolean initialized;
    /**
     * Sent as the Cookie header on the authentication, client-info and crash-upload requests. It
     * is public, so callers can set it.
     */
    public static String cookie = "";
    private static Handler handler;

    private static String resRootDir;
    private static String cacheRootDir;
    private static String cachePathPb;
    private static Context appContext;
    private static Properties localConfig = new Properties();
    private static final String authCacheKey = "access_authen" + VParams.getDataString();
    private static final String sdkUseCountKey = "sdk_user_time" + VParams.getDataInt();
    /**
     * This one instance is changed in place by initAuthentication and requestAuthentication and is
     * never replaced, so readers of the live lists see updates at once.
     */
    private static final AccessAuthentication accessAuthentication = AccessAuthentication.instance(false, null, null);

    private DDPSDK() {
    }

    public final static synchronized void init(final Context context, final String path) {
        // Repeated calls return early. A null context also returns early but leaves initialized
        // false, so BaseServer constructors keep throwing.
        if (initialized) {
            VLog.w("DDPSDK", "sdk has been init!");
            return;
        }
        if(context == null){
            VLog.w("DDPSDK", "context==NULL");
            return;
        }
        appContext = context;
        handler = new Handler(Looper.getMainLooper());

        // Order matters: initDirs builds cacheRootDir from the package name loaded here, and
        // loadLocalConfig reads config.info from the resRootDir that initDirs sets.
        loadSdkInfo(appContext);
        initDirs(path);
        loadLocalConfig();

        // VParams.init runs before the steps that read and write VParams: the saved authentication
        // and the use counter.
        VParams.init();
        initAuthentication();

        // Judged on the cached or default authentication only; the server check comes later, in
        // the background work.
        if(!isAuthenticated()){
            Toast.makeText(appContext, "Ddp SDK authorization illegal.", Toast.LENGTH_LONG).show();
            DialogUtil.showAlertDialog("Ddp SDK authorization illegal.");
        }
        increaseUseCount();

        // doBackground holds the network work. It runs the server authentication check while
        // authChecked is false, then the crash upload, then the client-info upload. doPost does
        // nothing.
        new VTask() {

            @Override
            protected Object doBackground(Object param) {
                if (!authChecked) {
                    requestAuthentication(sdkInfo);
                }
                uploadCrashes();
                uploadClientInfo();
                return null;
            }

            @Override
            protected void doPost(Object result) {
            }
        };

        // Set last, so isInitialized, and with it BaseServer construction, succeeds only after
        // every step above has run.
        initialized = true;
    }

    private static void increaseUseCount(){
        // The counter starts from 0 when absent. buildTerminalClient reads it later as
        // sdkUseCount.
        int userCount = (Integer)VParams.getParam(sdkUseCountKey, 0);
        userCount++;
        VParams.putParam(sdkUseCountKey, userCount);
    }

    private static final void initDirs(final String path) {

        String modulePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        String exStorageStatus = Environment.getExternalStorageState();
        // Falls back to the internal data directory when external storage is not mounted. Example
        // with root R and package P: the cache is R/Android/data/P/dashcamSDK, with pb and log
        // below it. Resources go in R/dashcamSDK, or in <path>/dashcamSDK when a path is given.
        if (!Environment.MEDIA_MOUNTED.equals(exStorageStatus)) {
            modulePath = Environment.getDataDirectory().getAbsolutePath();
        }

        cacheRootDir = modulePath + "/Android/data/" + sdkInfo.packageName
                + "/dashcamSDK";

        if (TextUtils.isEmpty(path)) {
            resRootDir = modulePath + "/dashcamSDK";
        } else {
            File parentFile = new File(path);
            resRootDir = new File(parentFile, "dashcamSDK").getAbsolutePath();
        }
        cachePathPb = cacheRootDir + "/pb";

        FileUtils.createIfNoExists(cacheRootDir);
        FileUtils.createIfNoExists(cachePathPb);
        FileUtils.createIfNoExists(resRootDir);

        // Log files go under the cache root, so logging is pointed there before that log directory
        // is ensured.
        VLog.udateStoragePath(cacheRootDir + "/log/");
        FileUtils.createIfNoExists(cacheRootDir + "/log/");
        VLog.i("DDPSDK", "resRootDir:" + resRootDir + ",cacheRootDir:"
                + cacheRootDir + ", cachePathPb : " + cachePathPb);
    }

    /**
     * A setting of config.info (e.g. "camera_ip"), or def when it has none.
     */
    public static String getLocalConfig(String key, String def) {
        return localConfig.getProperty(key, def);
    }

    private static void loadLocalConfig() {
        FileInputStream fs = null;
        String serverKeyPre = null;
        String serverkeyPreHttps = null;
        try {
            File file = new File(resRootDir + File.separator + "config.info");
            // localConfig is replaced only when the file exists and loads. Otherwise the
            // properties already held stay.
            if (file.exists() && file.isFile()) {
                fs = new FileInputStream(file);
                Properties p = new Properties();
                p.load(fs);
                serverKeyPre = p.getProperty("server_api_pre_http");
                serverkeyPreHttps = p.getProperty("server_api_pre_https");
                localConfig = p;
            }
        } catch (Exception e) {
            VLog.e("GlobalConfig.initLocalConfigFile", e);
        } finally {
            IoUtils.closeSilently(fs);
            // Called in finally, so the server prefixes are applied even when reading fails. When
            // the file or a key is absent, nulls are passed and ServerApiPre keeps its defaults.
            ServerApiPre.init(serverKeyPre,serverkeyPreHttps);
        }
    }

    private final static void loadSdkInfo(final Context context) {

        try {
            sdkInfo.packageName = context.getPackageName();
            ApplicationInfo ai = context
                    .getPackageManager()
                    .getApplicationInfo(sdkInfo.packageName,
                            PackageManager.GET_META_DATA);
            // A missing meta-data bundle, or any lookup failure, is logged below and leaves appKey
            // or appSecret null. initAuthentication then treats the SDK as invalid.
            sdkInfo.appKey = ai.metaData.getString("DDP_APPKEY");
            sdkInfo.appSecret = ai.metaData.getString("DDP_APPSECRET");
            sdkInfo.appVersion = context.getPackageManager()
                    .getPackageInfo(sdkInfo.packageName, 0).versionName;
            sdkInfo.sdkVersion = "v1.0.0";

        } catch (Exception e) {
            VLog.e("DDPSDK", e);
        }

    }

    private static final void initAuthentication() {
        authChecked = false;
        // With a missing key or secret the SDK is marked invalid and given null lists, so
        // isAuthenticated returns false and init shows the warning.
        if (sdkInfo.appKey == null || TextUtils.isEmpty(sdkInfo.appKey)
                || sdkInfo.appSecret == null
                || TextUtils.isEmpty(sdkInfo.appSecret)) {

            VLog.i("DDPSDK", "sdk info invalid!");
            accessAuthentication.setValid(false);
            accessAuthentication.setModuleValidList(null);
            accessAuthentication.setWifiHeadList(null);
            return;

        }
        AccessAuthentication savedAccessAuthentication = loadSavedAuthentication();
        // With no cached result the SDK starts permissive. It is marked valid, gets every id in
        // DdpConstant.MODULE_IDS, and gets the wildcard Wi-Fi head "*", which isLegalWifiHead
        // accepts for any non-empty name.
        if (savedAccessAuthentication == null) {

            VLog.i("DDPSDK", "Authentication not exist!");
            accessAuthentication.setValid(true);
            List<String> moduleList = accessAuthentication
                    .getModuleValidList();
            moduleList.clear();
            for (String moduleId : DdpConstant.MODULE_IDS) {
                moduleList.add(moduleId);
            }
            List<String> wifiList = accessAuthentication.getWifiHeadList();
            wifiList.clear();
            wifiList.add("*");

        } else {
            VLog.i("DDPSDK", "savedAccessAuthentication = " + savedAccessAuthentication);
            // A cached result is copied field by field into the shared instance rather than
            // replacing it.
            accessAuthentication.setValid(savedAccessAuthentication.isValid());
            accessAuthentication.setModuleValidList(savedAccessAuthentication
                    .getModuleValidList());
            accessAuthentication.setWifiHeadList(savedAccessAuthentication
                    .getWifiHeadList());
        }
    }

    private static final void saveAuthentication(
            AccessAuthentication loadedAccessAuthentication) {
        String orginData = null;
        // Format is valid:modules:wifi, with list items joined by /// and NULL for an empty or
        // null list. For example, valid true, modules [a, b] and no Wi-Fi heads give
        // true:a///b:NULL, which is then Base64 encoded.
        orginData = loadedAccessAuthentication.isValid() + "" + ":";
        List<String> moduleList = loadedAccessAuthentication
                .getModuleValidList();
        List<String> wifiList = loadedAccessAuthentication.getWifiHeadList();
        if(moduleList != null && moduleList.size() != 0){
            for (int i = 0; i < moduleList.size(); i++) {
                if (i < moduleList.size() - 1) {
                    orginData = orginData + moduleList.get(i) + "///";
                } else {
                    orginData = orginData + moduleList.get(i);
    
                }
            }
        }else {
            orginData = orginData + "NULL";
        }

        orginData = orginData + ":";
        if (wifiList != null && wifiList.size() != 0) {
            for (int i = 0; i < wifiList.size(); i++) {
                if (i < wifiList.size() - 1) {
                    orginData = orginData + wifiList.get(i) + "///";

                } else {
                    orginData = orginData + wifiList.get(i);

                }
            }
        } else {
            orginData = orginData + "NULL";
        }

        orginData = Base64.encodeToString(orginData.getBytes(), Base64.DEFAULT);
        VParams.putParam(authCacheKey, orginData);
    }

    private static final AccessAuthentication loadSavedAuthentication() {
        String orginData = (String) VParams.getParam(authCacheKey, "");
        if (orginData == null || TextUtils.isEmpty(orginData)) {
            return null;
        }
        orginData = new String(Base64.decode(orginData.getBytes(),
                Base64.DEFAULT));
        VLog.i("DDPSDK", "orginData:" + orginData);

        // Splits on every colon, so items containing ':' or '///' do not come back unchanged after
        // a save and load. Fewer than three parts means there is no usable cache.
        String[] splitData = orginData.split(":");

        VLog.i("DDPSDK", "splitData[] = " + splitData);
        if (splitData != null) {
            VLog.i("DDPSDK", "splitData.length = " + splitData.length);
        }

        if (splitData == null || splitData.length < 3) // 三个：是否合法-模块id列表-wifi列表
        {
            return null;
        }
        String isValidStr = splitData[0];
        String moduleList = splitData[1];
        String wifiList = splitData[2];

        String[] moduleTmpArr = moduleList.split("///");
        String[] wifiTmpArr = wifiList.split("///");

        // Any text other than exactly true counts as invalid. NULL placeholders become empty
        // lists.
        boolean isValid = "true".equals(isValidStr);
        List<String> moduleArr = new ArrayList<String>();
        if (moduleTmpArr != null && moduleTmpArr.length > 0) {
            for (String str : moduleTmpArr) {
                if (!"NULL".equals(str)) {
                    moduleArr.add(str);
                }
            }
        }
        List<String> wifiArr = new ArrayList<String>();
        if (wifiTmpArr != null && wifiTmpArr.length > 0) {
            for (String str : wifiTmpArr) {
                if (!"NULL".equals(str)) {
                    wifiArr.add(str);
                }
            }
        }
        return AccessAuthentication.instance(isValid, moduleArr, wifiArr);
    }

    private static final boolean isAuthenticated() {
        // Needs a valid flag plus at least one module id and one Wi-Fi head.
        return accessAuthentication.isValid()
                && !accessAuthentication.getModuleValidList().isEmpty()
                && !accessAuthentication.getWifiHeadList().isEmpty();
    }

    private static final void requestAuthentication(SDKInfo sdkInfo) {

        String url = ServerApi.AUTH_URL;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", cookie);
        String param = null;

        try {
            // The body carries the package name as appId, together with the key and secret read
            // from the manifest meta-data.
            JSONObject jo = new JSONObject();
            jo.put("appId", sdkInfo.packageName);
            jo.put("appKey", sdkInfo.appKey);
            jo.put("appSecret", sdkInfo.appSecret);
            param = jo.toString();

            request.send(param);
            int rsp = request.code();
            String body = request.body();
            // the app secret is kept out of the log
            JSONObject logParam = new JSONObject(param);
            logParam.remove("appSecret");
            VLog.v("DDPSDK",
                    String.format("url:%s|param:%s|rsp:%s|rbody:%s", url,
                            logParam.toString(), rsp, body));
            // A non-200 response leaves the shared authentication and its cache unchanged.
            if (rsp != 200) {
                return;
            }

            String valMsg = null;
            JSONObject jobj = new JSONObject(body);
            List<String> wifiHeadList;
            try {
                valMsg = jobj.optString("error_code");
                // A non-empty error_code marks the SDK invalid. Otherwise the valid flag decides,
                // and only a valid reply supplies module ids and Wi-Fi heads, parsed from the JSON
                // array text in moduleValidList and wifiName.
                if (StringUtils.isEmpty(valMsg)) {
                    boolean valid = jobj.optBoolean("valid");
                    if (valid) {
                        List<String> moduleValidList = JsonUtils.toObjectList(JsonUtils.getObjectMapper(), jobj.optString("moduleValidList"), ArrayList.class, String.class);
                        wifiHeadList = JsonUtils.toObjectList(JsonUtils.getObjectMapper(), jobj.optString("wifiName"), ArrayList.class, String.class);

                        accessAuthentication.setValid(valid);
                        accessAuthentication.setModuleValidList(moduleValidList);
                        accessAuthentication.setWifiHeadList(wifiHeadList);
                    } else {
                        accessAuthentication.setValid(valid);
                        accessAuthentication.setModuleValidList(null);
                        accessAuthentication.setWifiHeadList(null);
                    }
                } else {
                    VLog.e("DDPSDK", "the appKey or appSecret is null");
                    accessAuthentication.setValid(false);
                    accessAuthentication.setModuleValidList(null);
                    accessAuthentication.setWifiHeadList(null);
                }
                // Every parsed reply, valid or not, is cached, so the next init restores it
                // through loadSavedAuthentication.
                saveAuthentication(accessAuthentication);
            } catch (Exception e) {
                VLog.e("DDPSDK", e.toString());
            }

        } catch (Exception e) {
            VLog.e("DDPSDK", e);
        }
    }

    //上传客户端信息
    private static void uploadClientInfo(){
        String url = ServerApi.CLIENT_INFO_URL;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", cookie);
        String param = null;
        try {
            TerminalClient terminalClient = buildTerminalClient();
            // The body is the TerminalClient serialised by the shared mapper from JsonUtils.
            param = JsonUtils.getObjectMapper().writeValueAsString(terminalClient);
            request.send(param);
            int rsp = request.code();
            String body = request.body();
            VLog.v("DDPSDK", String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rsp, body));

            // The result is only logged; a failed upload is neither retried nor stored.
            if(rsp == 200){
                VLog.v("DDPSDK", "uploadClientInfo successful.");
            }
        }catch (Exception ex){
            VLog.e("DDPSDK", ex.toString());
        }
    }

    private static TerminalClient buildTerminalClient(){
        TerminalClient terminalClient = new TerminalClient();
        terminalClient.appKey = sdkInfo.appKey;
        terminalClient.appVersion = sdkInfo.appVersion;
        terminalClient.sdkversion = sdkInfo.sdkVersion;
        // 1 for a tablet, 0 for a phone
        terminalClient.type = PhoneUtils.isTablet() ? 1 : 0;
        terminalClient.model = Build.MANUFACTURER + " " + Build.MODEL;
        terminalClient.systemInfo = Build.BRAND + " "+ Build.VERSION.RELEASE;
        terminalClient.imei = PhoneUtils.getImei();
        terminalClient.sdkUseCount = (Integer) VParams.getParam(sdkUseCountKey, 0);
        terminalClient.sysType = sdkInfo.sysType;
        return terminalClient;
    }

    private static void uploadCrashes() {

        List<CrashInfo> crashInfos = CrashDao.instance().queryAll();
        if (crashInfos.size() == 0) {
            VLog.v("DDPSDK", "crashInfos.size() == 0 return");
            return;
        }

        if (crashInfos != null && crashInfos.size() > 0) {
            for (CrashInfo crashInfo : crashInfos) {
                // A record is deleted only after its upload succeeds, so failed records stay in
                // CrashDao for the background work of a later init.
                if (uploadCrash(crashInfo)) {
                    CrashDao.instance().delete(crashInfo);
                }

            }
        }

    }

    private static boolean uploadCrash(CrashInfo crashInfo) {
        String url = ServerApi.CRASH_UPLOAD_URL;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", cookie);
        String param = null;
        String rbody = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("appKey", DDPSDK.getSDKInfo().appKey);
            jo.put("appVersion", crashInfo.appVersion);
            jo.put("sdkVersion", crashInfo.sdkVersion);
            jo.put("clientType", crashInfo.clientType);
            jo.put("crashTrace", crashInfo.crashTrace);
            jo.put("crashTime", crashInfo.crashTime);
            jo.put("camVersion", crashInfo.camVersion);
            jo.put("camModel", crashInfo.camModel);
            jo.put("camUuid", crashInfo.camUuid);
            jo.put("phoneModel", crashInfo.phoneModel);
            jo.put("phoneVersion", crashInfo.phoneVersion);
            param = jo.toString();

            request.send(param);
            int rsp = request.code();
            rbody = request.body();
            VLog.v("DDPSDK",
                    String.format("url:%s|param:%s|rsp:%s|rbody:%s", url,
                            param, rsp, rbody));
            // Success needs HTTP 200 and error_code 0. org.json's optInt also gives 0 when
            // error_code is absent, so a 200 reply without that field counts as success.
            if (rsp == 200) {
                // error_code 0 表示成功
                int errCode;
                JSONObject resJobj = new JSONObject(rbody);
                try {
                    errCode = resJobj.optInt("error_code");
                    String errInfo = resJobj.optString("error_info");
                    if (0 == errCode) {
                        VLog.v("DDPSDK", "errInfo = " + errInfo);
                        return true;
                    } else {
                        VLog.e("DDPSDK", "errInfo = " + errInfo);
                    }
                } catch (Exception e) {
                    VLog.e("DDPSDK", e.toString());
                }
            }
        } catch (Exception e) {
            VLog.e("DDPSDK", e);
        }
        // Any other status, a non-zero code, or an exception returns false and keeps the record.
        return false;

    }

    /**
     * The directory getters return null until init has run initDirs.
     */
    public final static String getSDKCacheRootDir() {
        return cacheRootDir;
    }

    public final static String getSDKCachePathPb() {
        return cachePathPb;
    }

    public final static String getSDKResRootDir() {
        return resRootDir;
    }

    final static AccessAuthentication copyAuthentication() {
        // Returns a clone when cloning succeeds, else the shared instance itself.
        try {
            return accessAuthentication.clone();
        } catch (Exception e) {

        }
        return accessAuthentication;
    }

    public final static Context getAppContext() {
        return appContext;
    }

    final static boolean isInitialized() {
        return initialized;
    }

    public final static SDKInfo getSDKInfo() {
        return sdkInfo;
    }

    public static final Handler getHandler() {
        return handler;
    }


    public final static void logDetail(boolean enable) {
        VLog.updateLevel(enable);
    }

    public void collectSDKOperation(String operation){

    }
    public final static boolean isLegalWifiHead(String wifiName) {
        List<String> legalWifiHeadList = accessAuthentication.getWifiHeadList();
        boolean isLegal = false;
        // An empty name, or a null or empty head list, never matches. The name is lower-cased but
        // the heads are compared as stored. For example, heads [cam_] and name CAM_01 give cam_01,
        // which starts with cam_, so the result is true.
        if(!StringUtils.isEmpty(wifiName) && (legalWifiHeadList !=null && legalWifiHeadList.size()>0)){
            for(String legalWifiHead : legalWifiHeadList){
                if(legalWifiHead.equals("*") || wifiName.toLowerCase().startsWith(legalWifiHead)){
                    isLegal = true;
                    break;
                }
            }
        }
        VLog.v("DDPSDK", "isLegalWifiHead ssid = " + wifiName + ", accessAuthentication = " + accessAuthentication +
                ", isLegal = " + isLegal);
        return isLegal;
    }

    public final static List<String> getWifiHeadList(){
        // A new list is returned, so changes by callers do not touch the shared list.
        return new ArrayList<String>(accessAuthentication.getWifiHeadList());
    }

}
