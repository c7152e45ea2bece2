/*
 * Holds the fields shared by camera images and videos: paths, size, timing, download state, type,
 * album and camera. Each file type maps to a one- or two-letter flag that begins camera file
 * names. getFileTypeByName reads the first underscore-separated part of a name back into a type,
 * and getFileTypeFlag gives the prefix used to build names. Subclasses supply isVideo and
 * updateThumb, and equality and hashing go by filePath.
 */
package com.rendara.sdk.cam.resmgr.model;

import android.text.TextUtils;

import com.bririrex.app.sdk.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础文件，事件和录像文件的父类
 */
public abstract class BaseFile extends GpsLatLng {

    /**
     * 文件类型
     */
    public static final int TYPE_GSENSOR = 0;
    public static final int TYPE_NB = 1;
    public static final int TYPE_SNAPSHOT = 2;
    public static final int TYPE_LOCK = 3;
    public static final int TYPE_OTHER = 4;
    public static final int TYPE_URGENCY = 5;
    public static final int TYPE_NET_DOWN = 6;
    public static final int TYPE_CROP = 7;
    /**
     * 文件下载状态
     */
    public static final int STATE_UN_DOWN = 0; // 未下载
    public static final int STATE_COMPLETE = 1; // 下载完成
    public static final int STATE_DELETED = 2; // 已删除
    /**
     * 编码率类型
     */
    public static final int CODE_RATE_BIG = 0;
    public static final int CODE_RATE_MIDDLE = 1;
    public static final int CODE_RATE_SMALL = 2;
    public static final int CODE_RATE_NUKNOWN = 3;
    public static final int CODE_RATE_THIRD = 4;

    public long id;
    public long time;
    public long duration;
    public String fileName;
    public String filePath;
    public String fileThumb;
    public long fileSize;
    /**
     * 下载状态
     */
    public int fileState = STATE_UN_DOWN;
    public int fileType = TYPE_OTHER; // 视频类型
    /**
     * Evaluated for every new instance, so building any file triggers Album initialization and its
     * database load on first use.
     */
    public long albumsId = Album.getOther().id; // 专辑下载位置索引
    public String cameraMAC; // 相机MAC
    public int codeRate = CODE_RATE_BIG; // 编码率类型;
    public boolean isContainGps = false; // 事件是否包含GPS信息

    /** 文件类型与类型标识的对应关系 */
    private static HashMap<Integer, String> typeFlags = new HashMap<Integer, String>();

    static {
        // TYPE_CROP gets no flag, so getFileTypeFlag(TYPE_CROP) returns the "O" of TYPE_OTHER, and
        // a name's flag never reads back as TYPE_CROP.
        typeFlags.put(TYPE_GSENSOR, "G");
        typeFlags.put(TYPE_NB, "N");
        typeFlags.put(TYPE_SNAPSHOT, "A");
        typeFlags.put(TYPE_LOCK, "L");
        typeFlags.put(TYPE_OTHER, "O");
        typeFlags.put(TYPE_URGENCY, "U" + "E");
        typeFlags.put(TYPE_NET_DOWN, "N" + "D");
    }

    /**
     * 获取下载时的文件名
     */
    public String getDownloadName() {
        // Only lock-type videos get a shorter name. Split on underscores, a four-part name such as
        // "L_a_b_c.mp4" becomes "L_a_b." plus its extension, and a five-part name becomes
        // "L_a_b_S." plus its extension. Every other file keeps fileName.
        if (fileType == TYPE_LOCK && isVideo()) {
            String[] names = fileName.split("_");
            if (names.length == 4) {
                return names[0] + "_" + names[1] + "_" + names[2] + "."
                        + FileUtils.getFileExtension(fileName);
            } else if (names.length == 5) {
                return names[0] + "_" + names[1] + "_" + names[2] + "_S."
                        + FileUtils.getFileExtension(fileName);
            }
        }
        return fileName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseFile that = (BaseFile) o;
        // Matches by filePath only within the exact same class, so an image and a video never
        // compare equal even when they share a path.
        return !((filePath != null ? !filePath.equals(that.filePath)
                : that.filePath != null));
    }

    @Override
    public int hashCode() {
        return filePath != null ? filePath.hashCode() : 0;
    }

    /** 获取视频类型标识 */
    public static final String getFileTypeFlag(int type) {
        String typeFlag = typeFlags.get(type);
        if (typeFlag == null) {
            typeFlag = typeFlags.get(TYPE_OTHER);
        }
        return typeFlag;
    }

    /**
     * 根据视频文件名得到视频类型
     */
    public static final int getFileTypeByName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return TYPE_OTHER;
        }
        // A name made only of underscores splits to an empty array, which is the case the else
        // branch covers. A name without underscores is looked up whole. For example, "L_x.mp4"
        // gives the flag "L" and so TYPE_LOCK.
        String[] names = fileName.split("_");
        if (names.length > 0) {
            return getFileTypeByFlag(names[0]);
        } else {
            return TYPE_OTHER;
        }
    }

    /** 根据类型标识得到视频类型 */
    public static final int getFileTypeByFlag(String flag) {
        if (TextUtils.isEmpty(flag)) {
            return TYPE_OTHER;
        }
        // Linear search over the flag map; the flags are distinct, so at most one entry matches.
        for (Map.Entry<Integer, String> item : typeFlags.entrySet()) {
            if (item.getValue().equals(flag)) {
                return item.getKey();
            }
        }
        return TYPE_OTHER;
    }

    /** 文件是否为视频 */
    public abstract boolean isVideo();

    /** 更新缩略图路径 */
    public abstract String updateThumb();

    @Override
    public String toString() {
        return "BaseFile{" + "id=" + id + ", time=" + time + ", duration="
                + duration + ", fileName='" + fileName + '\'' + ", filePath='"
                + filePath + '\'' + ", fileThumb='" + fileThumb + '\''
                + ", fileSize=" + fileSize + ", fileState=" + fileState
                + ", fileType=" + fileType + ", albumsId=" + albumsId
                + ", cameraMAC='" + cameraMAC + '\'' + ", codeRate=" + codeRate
                + ", isContainGps=" + isContainGps + '}';
    }

}
