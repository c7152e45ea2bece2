package com.rendara.sdk.cam.resmgr;

import android.content.Context;

import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.cam.resmgr.dao.ImageDao;
import com.rendara.sdk.cam.resmgr.dao.TrackDao;
import com.rendara.sdk.cam.resmgr.dao.VideoDao;
import com.rendara.sdk.cam.resmgr.listener.onEventDownloadListener;
import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cam.resmgr.model.EventImage;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.model.Camera;

import java.util.HashMap;
import java.util.List;

/**
 * 相机资源管理: the index of the camera's images and videos downloaded to the phone, their
 * downloads, deletes and tracks, and the playback thumbnails. Its ResSyncManager listens to
 * CameraServer and keeps the index in step with the cameras. DDPSDK.init must have run.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CameraResMgr extends BaseResourceManager {
    private static CameraResMgr instance;

    final ResSyncManager resSync;
    /** One playback thumbnail manager per camera MAC. */
    private final HashMap<String, PlaybackThumbManager> playbackMgrs = new HashMap<>();

    private CameraResMgr(Context context) {
        super(new ImageDao(context), new VideoDao(context));
        resSync = new ResSyncManager(CameraServer.intance(), imageDao, videoDao, new TrackDao(context));
        CameraServer.intance().addCameraStateChangeListener(resSync);
    }

    public static synchronized CameraResMgr instance() {
        if (instance == null) {
            instance = new CameraResMgr(DDPSDK.getAppContext());
        }
        return instance;
    }

    @Override
    void onSyncCompleted() {
    }

    /**
     * Track files are cached from the cameras only while this is on (off by default).
     */
    public void setTrackAutoDownload(boolean enabled) {
        resSync.setAutoDownload(enabled);
    }

    /**
     * Reads the camera's event list into the index and starts downloading its new files. Talks to
     * the camera: call it off the main thread.
     */
    public void doQueryUndownloadImageVideoAndUpdateDb(Camera camera) {
        resSync.syncCameraFiles(camera);
    }

    /**
     * Images of an album (albumId -1: of all albums) in the given state, newest first; max 0 or
     * less for all of them.
     */
    public List getImages(long albumId, ICameraImageVideo.COMPLETE state, int max) {
        return albumId < 0 ? imageDao.getAllFilesByState(state.value, max) : imageDao.getFilesByState(albumId, state.value, max);
    }

    /**
     * Videos of an album (albumId -1: of all albums) in the given state, newest first; max 0 or
     * less for all of them.
     */
    public List getVideos(long albumId, ICameraImageVideo.COMPLETE state, int max) {
        return albumId < 0 ? videoDao.getAllFilesByState(state.value, max) : videoDao.getFilesByState(albumId, state.value, max);
    }

    /**
     * Queues event files (BaseFile) for download from their camera.
     */
    public void download(List files) {
        resSync.addFilesToDownload(files);
    }

    /**
     * Deletes event files (BaseFile) on the phone and on their camera. Talks to the camera.
     */
    public void delete(List files) {
        resSync.deleteFiles(files);
    }

    public ICameraImageVideo.DOWN_STATE getDownState(BaseFile file) {
        return resSync.getDownloadState(file);
    }

    public EventImage queryImageByFilePath(String filePath) {
        return imageDao.getFile(filePath);
    }

    public void updateImage2DataBase(EventImage image) {
        imageDao.update(image);
    }

    public void addEventDownloadListener(onEventDownloadListener listener) {
        resSync.eventDownloadListeners.add(listener);
    }

    synchronized PlaybackThumbManager getCameraPlaybackMgr(Camera camera) {
        PlaybackThumbManager mgr = playbackMgrs.get(camera.camFactoryInfo.mac);
        if (mgr == null) {
            mgr = new PlaybackThumbManager();
            playbackMgrs.put(camera.camFactoryInfo.mac, mgr);
        }
        return mgr;
    }
}
