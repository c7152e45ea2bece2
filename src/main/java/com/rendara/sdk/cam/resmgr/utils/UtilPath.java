/*
 * Builds the storage folders for one camera's videos, images and tracks, and for its thumbnail and
 * track caches, under the SDK resource and cache roots. Resource paths come from templates in
 * which the words camModel and camMAC are replaced. The model comes from a static cache filled
 * from CamWifiDao, and the MAC is passed through FileUtils.forceTrimFileName. The class also
 * formats a MAC string as a colon-separated Wi-Fi BSSID and checks that a string is 12 hex digits.
 */
package com.rendara.sdk.cam.resmgr.utils;

import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.cambase.db.CamWifiDao;
import com.rendara.sdk.cambase.model.CamNetInfo;
import com.bririrex.app.sdk.utils.FileUtils;

import java.util.HashMap;
import java.util.List;

public class UtilPath {
    /**
     * Templates: resolvePathTemplate replaces the literal words camModel and camMAC.
     */
    public static final String TRUNK_IMAGE_NAME = "/image/image.camModel.camMAC/";
    public static final String TRUNK_VIDEO_NAME = "/video/video.camModel.camMAC/";
    public static final String TRUNK_VIDEO_CACHE_NAME = "cache/";
    public static final String TRUNK_TRACK_NAME = "/track/track.camModel.camMAC/";

    public static final String CACHE_VIDEO_NAME = "/video/";
    public static final String CACHE_IMAGE_NAME = "/image/";
    public static final String CACHE_TRACK_NAME = "/track/";
    public static final String CACHE_THUMB_NAME = "/thumb/";

    /**
     * Camera records by MAC, filled on a miss and kept for the life of the class.
     */
    private static HashMap<String, CamNetInfo> camNetInfoCache = new HashMap<>();

    /**
     * On a miss, all records are loaded and cached, so a MAC with no record queries the DAO again
     * on every call and falls back to "dashcam". The model is the second space-separated word of
     * the stored model, or the whole text if it has one word. For example, "ABC X1" gives "X1",
     * and the video template becomes "/video/video.X1.<MAC>/".
     */
    private static String resolvePathTemplate(String template, String camMAC) {
        if(!camNetInfoCache.containsKey(camMAC)) {
            List<CamNetInfo> allCamInfo = CamWifiDao.instance().queryAll();
            for(CamNetInfo camNetInfo : allCamInfo) {
                camNetInfoCache.put(camNetInfo.camMAC, camNetInfo);
            }
        }

        String camModel = "dashcam"; // 默认型号
        CamNetInfo camNetInfo = camNetInfoCache.get(camMAC);
        if(camNetInfo != null) {
            String[] parts = camNetInfo.camModel.split(" ");
            if(parts.length >= 2)
                camModel = parts[1];
            else
                camModel = camNetInfo.camModel;
        }
        return template.replace("camModel", camModel).replace("camMAC", FileUtils.forceTrimFileName(camMAC));
    }

    /**
     * 缩略图缓存
     */
    public static String getThumbCache(String camMAC) {
        // Cache paths use only the forceTrimFileName form of the MAC, not the model.
        return DDPSDK.getSDKCacheRootDir() + CACHE_THUMB_NAME +
                FileUtils.forceTrimFileName(camMAC) + "/";
    }

    /**
     * 录像存放路径
     */
    public static String getVideo(String camMAC) {
        return DDPSDK.getSDKResRootDir() + resolvePathTemplate(TRUNK_VIDEO_NAME, camMAC);
    }
    /**
     * 视频路径下的缩略图存放
     */
    public static String getVideoThumb(String camMAC) {
        // getVideo ends with a slash, so this gives a cache folder inside the video folder.
        return getVideo(camMAC) + TRUNK_VIDEO_CACHE_NAME;
    }
    /**
     * 照片存放路径
     */
    public static String getImage(String camMAC) {
        return DDPSDK.getSDKResRootDir() + resolvePathTemplate(TRUNK_IMAGE_NAME, camMAC);
    }
    /**
     * GPS +G-sensor 文件存放路径
     */
    public static String getTrack(String camMAC) {
        return DDPSDK.getSDKResRootDir() + resolvePathTemplate(TRUNK_TRACK_NAME, camMAC);
    }

    /**
     * Track文件缓存
     */
    public static String getTrackCache(String camMAC) {
        return DDPSDK.getSDKCacheRootDir() + CACHE_TRACK_NAME +
                FileUtils.forceTrimFileName(camMAC) + "/";
    }

    /**
     * 所有视频父目录
     */
    public static String getTrunkVideo() {
        return DDPSDK.getSDKResRootDir() + CACHE_VIDEO_NAME;
    }

    public static String getTrunkImage() {
        return DDPSDK.getSDKResRootDir() + CACHE_IMAGE_NAME;
    }

    public static String getThumbCacheParent() {
        return DDPSDK.getSDKCacheRootDir() + CACHE_THUMB_NAME;
    }

    /**
     * Takes the forceTrimFileName form of the MAC with the same form of the zero address appended,
     * so short input is filled out. It copies characters in pairs, adding a colon before each pair
     * after the first, and stops at 17 characters. If the MAC part is "a1b2c3d4e5f6", the result
     * is "a1:b2:c3:d4:e5:f6".
     */
    public static String toWifiBssid(String macStr){
        if(null == macStr) return "00:00:00:00:00:00";
        String macStrInv = FileUtils.forceTrimFileName(macStr) + FileUtils.forceTrimFileName("00:00:00:00:00:00");

        StringBuffer buffer=new StringBuffer();
        char[] cs = macStrInv.toCharArray();

        for(int i=0;i<cs.length;i++){
            int length = buffer.length();
            // Checked before appending, so the loop ends after six pairs and five colons.
            if(length== "00:00:00:00:00:00".length()) break;

            if (length!=0 && i%2==0) {
                buffer.append(":");
            }

            buffer.append(cs[i]);
        }

        return buffer.toString();
    }

    /**
     * True only for exactly 12 hex digits in either case, with no separators.
     */
    public static boolean isAbleToWifiBssid(final String bssidStr){
        if(null == bssidStr) return false;
        if(bssidStr.length()!=12 ) return false;

        char[] cs = bssidStr.toCharArray();
        for(char c:cs){
            if(!"1234567890abcdefABCDEF".contains(String.valueOf(c))){
                return false;
            }
        }
        return true;
    }
}
