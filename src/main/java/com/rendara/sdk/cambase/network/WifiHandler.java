/*
 * Wraps WifiManager and ConnectivityManager to find camera hotspots, join one, and check whether
 * the phone is on the camera's network. getCameraWifiList turns Wi-Fi on and waits for it, scans,
 * and merges results by BSSID into VWifi entries. It stores them in nearbyWifis, which
 * getNearbyWifis and isNearby read later, and returns those whose SSID has a given prefix.
 * connectToWifi builds a configuration, removes saved copies through NetworkMgr and
 * findConfiguredNetwork, then adds and enables it. The camera checks combine SSID, BSSID,
 * connection state and a NetworkMgr host ping, and several methods block the calling thread with
 * Thread.sleep.
 */
package com.rendara.sdk.cambase.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.rendara.sdk.cambase.model.VNetworkInfo;
import com.rendara.sdk.cambase.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WifiHandler implements IWifiAdapter {
    /**
     * Type used by the two-argument connectToWifi; buildWifiConfig treats 1 as open, 2 as WEP and
     * this value 3 as WPA-PSK.
     */
    public static final int APP_WIFI_ENCY_TYPE_FLAG = 3;
    /**
     * Priority written only into the WPA-PSK configurations built by buildWifiConfig.
     */
    public static final int DEFAULT_CONFIG_PRIORITY = 49577;
    /**
     * All-zero BSSID; combined with a successful host ping, the camera checks accept the network
     * even when its BSSID gives no match.
     */
    public static final String DEFAULT_BSSID = "00:00:00:00:00:00";
    /**
     * Milliseconds getCameraWifiList waits for the radio to come on, polled in 300 ms steps.
     */
    public static final int WIFI_ENABLE_TIMEOUT = 10 * 1000;
    /**
     * wifi网卡管理接口
     */
    private WifiManager wifiManager;
    /**
     * 网络管理接口
     */
    private ConnectivityManager connectivityManager;
    /**
     * Used to remove saved device Wi-Fi entries before adding one, to ping a host, and to ask
     * whether camera Wi-Fi is connected.
     */
    private NetworkMgr networkMgr;

    /**
     * 本设备网络信息
     */
    private VNetworkInfo vNetworkInfo;

    /**
     * 可用wifi列表
     */
    private List<VWifi> nearbyWifis;

    /**
     * nearbyWifis starts as an empty list and is only ever replaced by another list, so
     * getNearbyWifis does not return null.
     */
    public WifiHandler(NetworkMgr networkMgr, WifiManager wifiManager
            , ConnectivityManager connectivityManager, VNetworkInfo vNetworkInfo) {
        this.networkMgr = networkMgr;
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
        this.vNetworkInfo = vNetworkInfo;
        this.nearbyWifis = new ArrayList<>();
    }

    /**
     * 打开wifi开关
     */
    protected void openWifi() {
        // setWifiEnabled only requests the change, so callers that need the radio up, such as
        // getCameraWifiList, must poll isWifiEnabled afterwards.
        if (!wifiManager.isWifiEnabled()) {
            VLog.v("WifiHandler", "[wifi]setWifiEnabled - true");
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 关闭wifi开关
     */
    protected void closeWifi() {
        if (wifiManager.isWifiEnabled()) {
            VLog.v("WifiHandler", "[wifi]setWifiEnabled - false");
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * 扫描wifi
     */
    protected void startScan(){
        int errorNum = 0;
        // startScan is called first on each pass, so it runs at most four times: once plus up to
        // three retries 500 ms apart. A failure on the last try is not reported to the caller.
        while (!wifiManager.startScan() && errorNum < 3){
            errorNum++;
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * 扫描并返回摄像机Wifi列表
     * @return 摄像机Wifi列表
     */
    @Override
    public List<VWifi> getCameraWifiList(String[] include) {
        openWifi();
        int timeout = 0;
        // The loop breaks once timeout passes 10000; with 300 ms steps that is after 34 sleeps,
        // about 10.2 s, since 33 steps reach only 9900.
        while (!wifiManager.isWifiEnabled()){
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            timeout += 300;
            if (timeout>WIFI_ENABLE_TIMEOUT){
                break;
            }
        }
        List<VWifi> found = new ArrayList<>();
        // If the radio never came on, the cached nearby list is replaced by an empty one and an
        // empty result is returned.
        if (!wifiManager.isWifiEnabled()){
            nearbyWifis = found;
            return found;
        }
        startScan();
        // waited grows by 3 per 3-second sleep, so there are at most 5 polls over about 15 s. The loop
        // stops at the first poll that yields any entry.
        int waitscan = 15;
        int waited = 0;
        List<ScanResult> scanRes = null;
        while (waited<waitscan){
            try {
                scanRes = wifiManager.getScanResults();
            } catch (Exception e) {
                VLog.e("WifiHandler",e);
            }
            // A poll that returns entries, all of them lacking BSSID or SSID, leaves found empty,
            // so polling continues.
            if (scanRes!=null && scanRes.size()>0){
                for (ScanResult tempSr : scanRes){
                    if (tempSr.BSSID == null||tempSr.SSID == null){
                        continue;
                    }
                    boolean isAdd = false;
                    // Results sharing a BSSID merge into one VWifi: repeatSsidList gets the first
                    // SSID and each later one, and SSID ends as the last one seen. For example,
                    // BSSID B seen as "a" then "b" gives SSID "b" and repeatSsidList ["a", "b"].
                    for (VWifi tempW : found){
                        if (tempW.BSSID.equals(tempSr.BSSID)){
                            if (tempW.repeatSsidList==null){
                                tempW.repeatSsidList = new ArrayList<>();
                                tempW.repeatSsidList.add(tempW.SSID);
                            }
                            tempW.repeatSsidList.add(tempSr.SSID);
                            tempW.SSID = tempSr.SSID;
                            isAdd = true;
                            break;
                        }
                    }
                    if (!isAdd){
                        VWifi wifi = new VWifi();
                        wifi.SSID = tempSr.SSID;
                        wifi.BSSID = tempSr.BSSID;
                        found.add(wifi);
                    }
                }
                if (found.size()>0){
                    break;
                }
            }
            // The sleep sits in a try so that an interruption falls through to the break below and
            // ends polling; a normal wake-up continues the loop.
            try {
                Thread.sleep(3000);
                waited +=3;
                continue;
            } catch (Exception ignored) {

            }
            break;
        }
        nearbyWifis = found;
        List<VWifi> matched = new ArrayList<>();
        // A null or empty prefix array returns an empty list even though nearbyWifis was filled.
        // Matching is a case-insensitive prefix test on the merged SSID, and a network is added
        // once for each prefix it matches.
        if (include != null && include .length>0){
            for (VWifi vw : nearbyWifis){
                for (String tag : include){
                    if (vw.SSID.toLowerCase().startsWith(tag.toLowerCase())){
                        matched.add(vw);
                    }
                }
            }
        }
        return matched;
    }

    /**
     * 根据信息连接Wifi
     *
     * @param ssid     需要连接的wifiSsid
     * @param password 需要连接的wifiPassword
     * @return 是否连接成功
     */
    @Override
    public boolean connectToWifi(String ssid, String password) {
        // Always passes type 3, so this public path builds WPA-PSK configurations only.
        return connectToWifi(ssid, password, APP_WIFI_ENCY_TYPE_FLAG);
    }

    /**
     * 根据信息连接Wifi
     *
     * @param ssid     需要连接的wifi的ssid
     * @param password 需要连接的wifi的password
     * @param type     wifi加密
     * @return 是否操作成功
     */
    protected boolean connectToWifi(String ssid, String password, int type) {
        VLog.v("WifiHandler", "[wifi]start enableNetwork - " + ssid);
        // Returns at once if the current SSID, unquoted, equals ssid ignoring case; the password
        // is not checked on this path.
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        if (wifiinfo != null) {
            String ssidl = removeDoubleQue(wifiinfo.getSSID());
            if (ssidl.equalsIgnoreCase(ssid)) {
                    VLog.v("WifiHandler", "[wifi] is connected - " + ssid);
                    return true;
            }
        }
        // The first try uses the quoting chosen by buildWifiConfig. If addNetwork rejects it with
        // a negative id, the config is rebuilt with the opposite quoting, device Wi-Fi entries are
        // removed again, and the add is retried.
        WifiConfiguration conf = buildWifiConfig(ssid, password, type, false);
        networkMgr.removeDeviceWifis();
        int netId = wifiManager.addNetwork(conf);
        if (netId<0){
            conf = buildWifiConfig(ssid, password, type, true);
            networkMgr.removeDeviceWifis();
            netId = wifiManager.addNetwork(conf);
        }
        // Callers get true whatever addNetwork and enableNetwork return; isEnable is only logged.
        boolean isEnable = wifiManager.enableNetwork(netId, true);
        VLog.v("WifiHandler", "[wifi]end enableNetwork - " + conf.SSID+"  netID: "+netId+",isEnable:"+isEnable);
        return true;
    }
    /**
     * 尝试连接所有已保存且有密码的Wifi
     */
    protected void randomConnWifi(){
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks() ;
        if (null != list && list.size()>0){
            for (WifiConfiguration conf : list){
                // Skips saved networks without a preSharedKey or with a negative id. enableNetwork
                // with false enables each network without disabling the others.
                if (null == conf.preSharedKey||conf.networkId<=-1){
                    continue;
                }
                wifiManager.enableNetwork(conf.networkId, false);
                VLog.i("WifiHandler", "random connect wifi, try to connect: " + conf.SSID);
            }
        }
    }
    /**
     * 弱连接到某ssid
     * @param ssid 需要连接的ssid
     */
    protected void weakConnToWifi(String ssid){
        if (null == ssid){
            return;
        }
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        // If already on this SSID with a valid network id, that network is re-enabled and the
        // saved list is not searched.
        if (wifiinfo!= null && wifiinfo.getSSID()!=null && ssid.equals(WifiHandler.removeDoubleQue(wifiinfo.getSSID()))){
            if (wifiinfo.getNetworkId()>-1){
                wifiManager.enableNetwork(wifiinfo.getNetworkId(), false);
                return;
            }

        }
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks() ;
        if (null == list || list.isEmpty()){
            return ;
        }
        // Only the first saved config whose unquoted SSID matches is enabled, and the others stay
        // enabled because disableOthers is false.
        for (WifiConfiguration conf : list){
            if (ssid.equals(WifiHandler.removeDoubleQue(conf.SSID))){
                wifiManager.enableNetwork(conf.networkId, false);
                return;
            }
        }
    }
    /**
     * 构建默认Wifi参数
     *
     * @param SSID     数据属性
     * @param password 密码
     * @param Type     1:没密码 2:wep 3:wpa
     * @return Wifi配置
     */
    private WifiConfiguration buildWifiConfig(String SSID, String password, int Type, boolean removeStr) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // isDoubQu is true on API 21 and above unless the lower-cased manufacturer string contains
        // the checked value. In that case the SSID goes through StringUtils.removeDoubleQue;
        // otherwise it is wrapped in quotes. removeStr flips the choice, and connectToWifi uses it
        // for its retry.
        boolean isDoubQu = Build.VERSION.SDK_INT >= 21
                && !Build.MANUFACTURER.toLowerCase().contains("meizu");
        if (removeStr){
            isDoubQu = !isDoubQu;
        }
        if (isDoubQu){
            config.SSID = StringUtils.removeDoubleQue(SSID);
        } else {
            config.SSID = "\"" + SSID + "\"";
        }
        // Any saved config whose unquoted SSID equals the raw argument is removed before the new
        // one is built, so the add that follows leaves only the new entry for that SSID.
        WifiConfiguration configTemp = findConfiguredNetwork(SSID);
        if (null != configTemp){
            wifiManager.removeNetwork(configTemp.networkId);
        }
        // The type branches are separate ifs; a type other than 1, 2 or 3 yields a config with
        // only the SSID set.
        if (Type == 1) {                 //WIFICIPHER_NOPASS
            config.wepKeys[0] = null;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (Type == 2) {                  //WIFICIPHER_WEP
            config.hiddenSSID = true;
            // The WEP key is quoted, which marks it as an ASCII key, and hiddenSSID makes the
            // device probe for the network even if it does not broadcast.
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (Type == APP_WIFI_ENCY_TYPE_FLAG) {                //WIFICIPHER_WPA
            VLog.v("WifiHandler", "--------SSID:"+SSID);
            // TKIP and CCMP are both allowed, with the WPA and RSN protocols, so one config fits
            // WPA and WPA2 access points.
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.status = WifiConfiguration.Status.ENABLED;
            config.priority = DEFAULT_CONFIG_PRIORITY;
        }

        return config;
    }

    /**
     * 判断指定SSID的wifi配置信息是否在终端中已保存
     * @param ssid 需要查找的SSID
     * @return 已保存的配置, 没有则为null
     */
    private WifiConfiguration findConfiguredNetwork(String ssid){
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (null == configurations ||configurations.isEmpty()){
            return null;
        }
        for (WifiConfiguration tempConfig : configurations){
            // Case-sensitive comparison after stripping quotes; the first match wins, and a null
            // saved SSID compares as an empty string.
            if (removeDoubleQue(tempConfig.SSID).equals(ssid)){
                return tempConfig;
            }
        }
        return null;
    }

    /**
     * 获取已保存的Wifi配置
     * @return 配置列表
     */
    protected List<WifiConfiguration> getCameraWifiConfigs(){
        // Copies the saved list, so callers get an empty list rather than null when the system
        // returns none.
        List<WifiConfiguration> configs = new ArrayList<>();
        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        if (saved!=null){
            for (WifiConfiguration wc : saved){
                configs.add(wc);
            }
        }
        return configs;
    }

    /**
     * 判断摄像机Wifi是否准备完毕
     * @return 摄像机Wifi是否准备完毕
     */
    protected boolean isCameraWifiOk(String cssid,String host) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (null != wifiInfo) {
            String ssid = wifiInfo.getSSID();
            String bssid = wifiInfo.getBSSID();
            if (ssid != null && bssid != null) {
                // The SSID must equal cssid exactly after unquoting. An all-zero BSSID with a
                // successful ping returns true early; otherwise the result is true if the Wi-Fi
                // NetworkInfo reports connected or the ping succeeds. With an all-zero BSSID and a
                // failed ping, the ping is tried a second time.
                if (!removeDoubleQue(ssid).equals(cssid)){
                    return false;
                } else {
                    if (DEFAULT_BSSID.equals(removeDoubleQue(bssid))&&networkMgr.pingHostByQueryInfo(host)){
                        return true;
                    }
                    return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()
                            || networkMgr.pingHostByQueryInfo(host);
                }
            }
        }
        return false;
    }

    /**
     * 判断当前连接的SSID是否为指定SSID
     *
     * @return 判断结果
     */
    protected boolean isConnectSSIDChecked(String cssid) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (null != wifiInfo) {
            String ssid = wifiInfo.getSSID();
            if (ssid != null) {
                // Case-sensitive, unlike the case-insensitive check in connectToWifi.
                if (removeDoubleQue(ssid).equals(cssid)){
                    return true;
                }else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 互联网Wifi是否准备完毕
     *
     * @return 互联网Wifi是否准备完毕
     */
    protected boolean isInternetWifiOK() {
        NetworkInfo mNwNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Returns false while NetworkMgr reports camera Wi-Fi as connected, so a camera link is
        // not counted as internet Wi-Fi.
        if (mNwNetworkInfo == null || networkMgr.isCameraWifiConnected()){
            return false;
        }
        return mNwNetworkInfo.isConnected();
    }

    protected boolean isWifiConnected() {
        NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null != activeNetInfo) {
            return activeNetInfo.isConnected();
        }

        return false;
    }

    /**
     * 判断指定wifi是否连接上
     * @param cssid 摄像机SSID
     * @param maxTiem 最长等待时间(毫秒)
     * @param host 用于检测的主机
     * @return 是否连接上
     */
    protected boolean isCameraWifiOk(String cssid, long maxTiem, String host) {
        if (StringUtils.isEmpty(cssid)){
            return false;
        }
        Looper looper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        try {
            // On the main thread host is replaced with null before any check, and the loop below
            // still sleeps on that thread.
            if (looper == mainLooper) {
                host = null;
            }
            long startMillis = System.currentTimeMillis();
            // Checks about once per second and, once maxTiem ms have passed, returns one final
            // check. For example, maxTiem 3000 with no success checks at about 0, 1 and 2 s and
            // returns the check at about 3 s; maxTiem 0 returns a single check at once.
            while (true) {
                if (System.currentTimeMillis() - startMillis >= maxTiem) {
                    return isCameraWifiOk(cssid,host);
                } else if (isCameraWifiOk(cssid,host)) {
                    return true;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    VLog.e("WifiHandler", e.toString());
                }
            }
        }catch (Exception e){
            VLog.e("WifiHandler",e);
        }
        return false;
    }

    /**
     * 判断摄像机Wifi是否准备OK
     * @return 摄像机Wifi是否准备OK
     */
    protected boolean isCameraWifiOK(String cbssid,String cssid, String host) {
        boolean result = false;
        boolean isOldBssidRemain = false;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (null != wifiInfo) {
            String ssid = wifiInfo.getSSID();
            String bssid = wifiInfo.getBSSID();
            if (ssid != null && bssid != null) {
                Looper looper = Looper.myLooper();
                Looper mainLooper = Looper.getMainLooper();
                if (looper == mainLooper) {
                    host = null;
                }
                // A BSSID that differs from cbssid can still pass through isOldBssidRemain. That
                // requires the SSID to be cssid, the raw SSID to differ from vNetworkInfo.ssid,
                // and the BSSID to equal vNetworkInfo's macAddress or bssid.
                if (!removeDoubleQue(bssid).equals(cbssid)) {
                    if (removeDoubleQue(ssid).equals(cssid) && !ssid.equals(vNetworkInfo.ssid)
                            && (removeDoubleQue(bssid).equals(removeDoubleQue(vNetworkInfo.macAddress)) || bssid.equals(vNetworkInfo.bssid))) {
                        isOldBssidRemain = true;
                    }
                    // Without that case, only an all-zero BSSID with a successful ping is
                    // accepted.
                    if (!isOldBssidRemain) {
                        if (DEFAULT_BSSID.equals(removeDoubleQue(bssid))&&networkMgr.pingHostByQueryInfo(host)){
                            VLog.v("WifiHandler", cssid+" @@@camera wifi not match. bssid-:" + bssid + " isOldBssidRemain:false and isConnected:true");
                            return true;
                        } else {
                            VLog.v("WifiHandler", cssid+" @@@camera wifi not match. bssid-:" + bssid + " ssid:" + ssid);
                            return false;
                        }
                    }
                }

                // Reached when the BSSID equals cbssid or isOldBssidRemain is set. In the first
                // case the SSID is never compared with cssid.
                if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()
                        || networkMgr.pingHostByQueryInfo(host)) {
                    result = true;
                } else {
                    result = false;
                }
               VLog.v("WifiHandler", cssid+" @@@camera wifi match. isConnected:" + result + " isOldBssidRemain:" + isOldBssidRemain);
                return result;
            } else {
                result = false;
                VLog.v("WifiHandler",  cssid+" @@@camera wifi not match. bssid:-" + bssid + " ssid:-" + ssid);
                return result;
            }
        }
        VLog.v("WifiHandler",  "@@@camera wifi not match.");
        return false;
    }


    /**
     * 通过SSID的特征值判断SSID是否为Camera
     * @param ssid 需要判断的数据
     * @return 是否为Camera
     */
    protected static boolean isCameraWifi(String ssid){
        // Only the SSID is lower-cased, so each entry in specials must be written in lower case;
        // "*" entries are skipped rather than treated as a wildcard.
        ssid = StringUtils.removeDoubleQue(ssid);
        String[] specials = {"vyou"};
        for (String special : specials){
            if (special.equals("*")){
                continue;
            }
            if (ssid.toLowerCase().startsWith(special)){
                return true;
            }
        }
        return false;
    }

    /**
     * 根据SSID查询连接失败情况
     * @param ssid 需要查询的SSID
     * @return 无法连接的原因代号
     */
    protected int getWifiLastConnDetailsBySsid(String ssid){
        // Returns 0 for an empty SSID, no saved configs, no DISABLED config with this SSID, or a
        // failed reflective read. Otherwise it returns the disableReason of the first matching
        // disabled config.
        if (StringUtils.isEmpty(ssid)){
            return 0;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs!=null && !configs.isEmpty()){
            int v = 0;
            for (WifiConfiguration wc : configs){
                if (wc !=null&&removeDoubleQue(wc.SSID).equals(ssid) && wc.status == WifiConfiguration.Status.DISABLED){
                    try {
                        // disableReason is a hidden field, read it by reflection
                        Field fieldConstant = Class.forName(WifiConfiguration.class.getName()).getDeclaredField("disableReason");
                        fieldConstant.setAccessible(true);
                        v = fieldConstant.getInt(wc);
                    } catch (Exception e) {
                        VLog.e("WifiHandler",e);
                    }
                    break;
                }
            }
            VLog.i("WifiHandler", "WI-FI Connect failed detail code: " + v);
            return v;
        }
        return 0;
    }

    /**
     * 返回上次获取的临近wifi列表
     * @return 临近wifi列表
     */
    protected List<VWifi> getNearbyWifis(){
        // Returns the stored list from the last getCameraWifiList call, unfiltered by prefix, and
        // empty before the first scan.
        return nearbyWifis;
    }

    /**
     * 判断SSID是否在临近wifi列表中
     * @param ssid 需要判断的SSID
     * @return 判断结果
     */
    protected boolean isNearby(String ssid){
        // Exact, case-sensitive match; merged entries match only on their final SSID, not on the
        // names in repeatSsidList.
        if (null == ssid||null==nearbyWifis){
            return false;
        }
        for (VWifi vw : nearbyWifis){
            if (ssid.equals(vw.SSID)){
                return true;
            }
        }
        return false;
    }

    /**
     * wifi对象
     */
    public static class VWifi implements Comparable<VWifi> {
        /**
         * Null unless several scan results share this BSSID; then it holds each SSID seen for it,
         * in scan order.
         */
        public ArrayList<String> repeatSsidList;
        public String SSID = "";// 设备SSID
        public String BSSID = "";// 设备BSSID
        public String wifiPwd = "1234567890";//wifi密码
        @Override
        public int compareTo(VWifi vWifi) {
            if (null == vWifi){
                return 1;
            }
            String ord1 = SSID;
            String ord2 = vWifi.SSID;
            if (null == ord1){
                ord1 = SSID;
            }
            if (null == ord2){
                ord2 = vWifi.SSID;
            }
            int ret = ord1.compareToIgnoreCase(ord2);
            if (ret>0){
                ret = 1;
            }else if (ret<0){
                ret = -1;
            }
            return ret;
        }
    }

    /**
     * Drops the first and last characters when the string starts with a quote and is longer than
     * 2, whether or not it ends with one. For example, "\"ab\"" gives "ab", "\"abc" gives "ab",
     * "\"\"" is returned unchanged, and null or empty gives "".
     */
    public static String removeDoubleQue(String str) {

        if (StringUtils.isEmpty(str)) {
            return "";
        }
        if (str.startsWith("\"")&& str.length()>2) {
            return str.substring(1, str.length() - 1);
        }

        return str;
    }

}
