/*
 * Keeps an in-memory set of albums keyed by markFlag, mirrored from AlbumDao and loaded on first
 * need, plus a fallback album whose markFlag is "other". Lookups by markFlag, by camera or by file
 * path go through getOrCreate. It returns a cached album, or builds one named from CamWifiDao
 * camera info or from the path, then stores and caches it. A lookup that ends without an album for
 * the requested markFlag returns the "other" album. equals and hashCode use markFlag alone, which
 * is how the set and the contains checks spot duplicates.
 */
package com.rendara.sdk.cam.resmgr.model;

import android.text.TextUtils;

import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.cam.resmgr.dao.AlbumDao;
import com.rendara.sdk.cam.resmgr.utils.UtilPath;
import com.rendara.sdk.cambase.db.CamWifiDao;
import com.rendara.sdk.cambase.model.CamNetInfo;
import com.rendara.sdk.cambase.model.Camera;
import com.bririrex.app.sdk.utils.VLog;

import java.util.HashSet;

/**
 * 专辑，按相机的的mac/wifi的mac地址分类，<br/>
 * 专辑只能增加，不能删除
 */
public class Album {

    /**
     * Null until initialize first runs; initialize uses it to load the stored albums only once.
     */
    private static       AlbumDao      dao     = null;
    private static final HashSet<Album> albums  = new HashSet<>();
    private static       Album         other   = null;

    public long   id;
    public String name;
    /** 相机的mac/wifi的mac地址 */
    public String markFlag;
    public long   createDate;

    /**
     * Loads every stored album once, then makes sure an album with markFlag "other" exists,
     * inserting it into the database if none was stored. Runs under the class lock, as does every
     * walk of the album set.
     */
    private static synchronized void initialize() {
        if (dao == null) {
            dao = new AlbumDao(DDPSDK.getAppContext());
            albums.addAll(dao.queryAll());
            for (Album item : albums) {
                if ("other".equals(item.markFlag)) {
                    other = item;
                }
            }
        }
        if (other != null) {
            return;
        }
        synchronized (Album.class) {
            if (other != null) {
                return;
            }
            other = new Album();
            other.name = "other";
            other.markFlag = "other";
            other.createDate = System.currentTimeMillis();
            dao.insertAndQueryId(other);
            albums.add(other);
        }
    }

    public static Album get(String markFlag) {
        return getOrCreate(markFlag, null);
    }

    /**
     * The first scan can miss on a cold cache, because the set stays empty until initialize loads
     * it. The contains check below then keeps an album that initialize just loaded from being
     * inserted a second time.
     */
    private static synchronized Album getOrCreate(String markFlag, String name) {
        if (markFlag == null) {
            return null;
        }
        for (Album item : albums) {
            if (markFlag.equals(item.markFlag)) {
                return item;
            }
        }
        initialize();
        synchronized (Album.class) {
            CamNetInfo info = CamWifiDao.instance().getInfoByCameraMAC(markFlag);
            Album another = new Album();
            another.createDate = System.currentTimeMillis();
            // Camera info for this MAC wins over the given name: the album takes the camera's name
            // and its camMAC as markFlag. With neither, the new album keeps a null name and a null
            // markFlag.
            if (info != null) {
                another.name = info.camName;
                another.markFlag = info.camMAC;
            } else if (!TextUtils.isEmpty(name)) {
                another.name = name;
                another.markFlag = markFlag;
            }
            if (!albums.contains(another)) {
                dao.insertAndQueryId(another);
                albums.add(another);
            }
        }
        // Scans again by the requested markFlag, so an album stored under a different camMAC is
        // not returned here and the lookup falls through to the "other" album.
        for (Album item : albums) {
            if (markFlag.equals(item.markFlag)) {
                return item;
            }
        }
        return other;
    }

    public static Album get(Camera camera) {
        return get(camera.camFactoryInfo.mac);
    }

    /**
     * Renames are written only once the DAO exists; before the first album lookup the call only
     * logs.
     */
    public static void updateName(Album another) {
        if (another != null && dao != null) {
            dao.updateName(another);
        } else {
            VLog.v("Album", "album = " + another + ", dao = " + dao);
        }
    }

    public static Album getOther() {
        if (other == null) {
            initialize();
        }
        return other;
    }

    /**
     * Reads the parent directory name of the path as "name.deviceId". For
     * ".../MyCam.AB12/clip.mp4" the directory is "MyCam.AB12", the name is "MyCam" and the
     * deviceId is "AB12", which UtilPath.toWifiBssid converts when UtilPath.isAbleToWifiBssid
     * accepts it. A path with fewer than three segments, an empty directory name or no dot in that
     * name maps to the "other" album.
     */
    public static Album getAlbumByPath(String path) {
        if (path != null) {
            String[] array = path.split("/");
            if (array.length > 2) {
                String mark = array[array.length - 2];
                if (mark.length() > 0) {
                    //文件名使用wifi的mac地址作为分辨标识
                    array = mark.split("\\.");
                    if (array.length > 1) {
                        String deviceId = array[array.length - 1];
                        String name = array[array.length - 2];
                        if (UtilPath.isAbleToWifiBssid(deviceId)) {
                            deviceId = UtilPath.toWifiBssid(deviceId);
                        }
                        return getOrCreate(deviceId, name);
                    }
                }
            }
        }
        return getOther();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Album another = (Album) o;
        // Albums match on markFlag alone, and two null markFlags count as equal; hashCode uses the
        // same field so the set stays consistent.
        return !(markFlag != null ? !markFlag.equals(another.markFlag) : another.markFlag != null);
    }

    @Override
    public int hashCode() {
        return markFlag != null ? markFlag.hashCode() : 0;
    }

    @Override
    public String toString() {
        return markFlag + "_" + name;
    }

}
