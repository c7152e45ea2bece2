package com.rendara.sdk.cam.resmgr;

import android.text.TextUtils;

import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.cam.resmgr.dao.ImageDao;
import com.rendara.sdk.cam.resmgr.dao.TrackDao;
import com.rendara.sdk.cam.resmgr.dao.VideoDao;
import com.rendara.sdk.cam.resmgr.listener.OnTrackStateListener;
import com.rendara.sdk.cam.resmgr.listener.onDownloadStateListener;
import com.rendara.sdk.cam.resmgr.listener.onEventDownloadListener;
import com.rendara.sdk.cam.resmgr.model.Album;
import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cam.resmgr.model.EventImage;
import com.rendara.sdk.cam.resmgr.model.EventVideo;
import com.rendara.sdk.cam.resmgr.model.Track;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.Msgid;
import com.rendara.sdk.cambase.listener.OnCamLifeCycleListener;
import com.rendara.sdk.cambase.listener.OnCamNetworkListener;
import com.rendara.sdk.cambase.listener.OnCamResourceListener;
import com.rendara.sdk.cambase.listener.OnCamSDCardListener;
import com.rendara.sdk.cambase.listener.OnCamSnapshotListener;
import com.rendara.sdk.cambase.model.CamSdCard;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.EventFile;
import com.rendara.sdk.cambase.model.FileLoadTask;
import com.rendara.sdk.cambase.model.PlayFile;
import com.rendara.sdk.cambase.model.ResFile;
import com.rendara.sdk.cambase.model.TrackFile;
import com.rendara.sdk.cambase.utils.VTask;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps camera resources and local storage in sync.
 *
 * <p>This class listens to camera lifecycle, network, SD card, resource and
 * snapshot events and coordinates downloading files from the camera to local
 * storage. It drives two download pipelines:</p>
 *
 * <ul>
 * <li><b>EventDownMgr</b> - Downloads event files (images and videos).</li>
 * <li><b>TrackDownloadManager</b> - Downloads track files.</li>
 * </ul>
 *
 * <p>Each camera (identified by MAC address) gets its own {@link EventDownMgr}
 * and {@link TrackDownloadManager}. File records are kept through the DAOs
 * ({@link ImageDao}, {@link VideoDao}, {@link TrackDao}).</p>
 */
class ResSyncManager implements OnCamLifeCycleListener, OnCamNetworkListener, OnCamResourceListener, OnCamSDCardListener,
        OnCamSnapshotListener {
    /** Listeners for individual event file download events (start, progress, finish, cancel, error). */
    Set<onEventDownloadListener> eventDownloadListeners = Collections.synchronizedSet(new LinkedHashSet<>());
    /** Listeners for overall download state changes (download start/stop, file finished, thumb update). */
    Set<onDownloadStateListener> downloadStateListeners = Collections.synchronizedSet(new LinkedHashSet<>());
    /** Listeners for track download state changes (track downloaded, track deleted). */
    Set<OnTrackStateListener> trackStateListeners = Collections.synchronizedSet(new LinkedHashSet<>());

    private CameraServer cameraServer;

    /** Per-camera event download managers, keyed by camera MAC address. */
    private HashMap<String, EventDownMgr> eventDownMgrs = new HashMap<>();
    /** Per-camera track download managers, keyed by camera MAC address. */
    private HashMap<String, TrackDownloadManager> trackDownMgrs = new HashMap<>();

    /**
     * Forwards event download callbacks to the registered listeners and counts
     * running downloads. A finished non-lock file is reported and then deleted
     * from the camera.
     */
    final onEventDownloadListener eventDownloadCallback = new onEventDownloadListener() {
        // Running download count, guarded by this dispatcher's monitor. onStart adds one and each
        // of onCancel, onException and onFinish takes one away, so every started file must end in
        // exactly one of those three callbacks or the count drifts.
        int downloadingCount;

        void addDownloading() {
            synchronized (this) {
                downloadingCount++;
            }
        }

        void minusDownloading(final BaseFile file) {
            VLog.v("ResMgr", "minus file = " + file);
            synchronized (this) {
                downloadingCount--;
            }
            // Only onFinish passes a real file; cancel and exception pass null, so they only lower
            // the count. A finished file of type 3 is counted down but neither reported as
            // downloaded nor deleted from the camera.
            if (file != null && file.fileType != BaseFile.TYPE_LOCK) {
                ResSyncManager.this.downloadStateCallback.onFileDownloaded(file);
                // delete the downloaded file on the camera in background
                new VTask() {
                    @Override
                    protected Object doBackground(Object o) {
                        return deleteOnCameras(o);
                    }

                    @Override
                    protected void doPost(Object o) {
                        onDeleted((Integer) o);
                    }

                    // The delete goes to the currently connected camera and also to every
                    // connected camera whose MAC matches the file's cameraMAC. One camera can
                    // therefore get the same delete twice. Errors are logged and dropped, and the
                    // result is always null.
                    protected Integer deleteOnCameras(Object o) {
                        try {
                            Camera currentCamera = ResSyncManager.this.cameraServer.getCurrentConnectCamera();
                            if (currentCamera != null) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(file.fileName);
                                VLog.v("ResMgr", "delRes curCam");
                                ResSyncManager.this.cameraServer.deleteRes(currentCamera, list);
                            }
                            boolean isDelRemote = false;
                            for (Camera camera : ResSyncManager.this.cameraServer.getCameras()) {
                                if (camera.camFactoryInfo.mac.equals(file.cameraMAC) && camera.isConnected) {
                                    ArrayList<String> list = new ArrayList<>();
                                    list.add(file.fileName);
                                    ResSyncManager.this.cameraServer.deleteRes(camera, list);
                                    isDelRemote = true;
                                }
                            }
                            VLog.v("ResMgr", " camMgr.getCameras() isDelRemote = " + isDelRemote);
                        } catch (Exception e) {
                            VLog.e("ResMgr", e.toString());
                        }
                        return null;
                    }

                    protected void onDeleted(Integer result) {
                    }
                };
                return;
            }
            VLog.v("ResMgr", "file == null || file.fileType == BaseFile.TYPE_LOCK return.");
        }

        @Override
        public void onStart(BaseFile file, FileLoadTask task) {
            addDownloading();
            for (onEventDownloadListener listener : ResSyncManager.this.eventDownloadListeners) {
                listener.onStart(file, task);
            }
        }

        @Override
        public void onLoad(BaseFile file, FileLoadTask task) {
            for (onEventDownloadListener listener : ResSyncManager.this.eventDownloadListeners) {
                listener.onLoad(file, task);
            }
        }

        @Override
        public void onCancel(BaseFile file, FileLoadTask task) {
            minusDownloading(null);
            for (onEventDownloadListener listener : ResSyncManager.this.eventDownloadListeners) {
                listener.onCancel(file, task);
            }
        }

        @Override
        public void onException(BaseFile file, FileLoadTask task, Exception e) {
            minusDownloading(null);
            for (onEventDownloadListener listener : ResSyncManager.this.eventDownloadListeners) {
                listener.onException(file, task, e);
            }
        }

        @Override
        public void onFinish(BaseFile file, FileLoadTask task) {
            VLog.v("ResMgr", "onFinish file = " + file);
            minusDownloading(file);
            for (onEventDownloadListener listener : ResSyncManager.this.eventDownloadListeners) {
                listener.onFinish(file, task);
            }
        }
    };

    /** Forwards download state callbacks to the registered listeners. */
    onDownloadStateListener downloadStateCallback = new onDownloadStateListener() {
        @Override
        public void onDownloadStart(Camera camera) {
            for (onDownloadStateListener listener : ResSyncManager.this.downloadStateListeners) {
                listener.onDownloadStart(camera);
            }
        }

        @Override
        public void onDownloadStop(Camera camera) {
            for (onDownloadStateListener listener : ResSyncManager.this.downloadStateListeners) {
                listener.onDownloadStop(camera);
            }
        }

        @Override
        public void onFileDownloaded(BaseFile file) {
            for (onDownloadStateListener listener : ResSyncManager.this.downloadStateListeners) {
                listener.onFileDownloaded(file);
            }
        }

        @Override
        public void onFilesThumbUpdate(Camera camera) {
            for (onDownloadStateListener listener : ResSyncManager.this.downloadStateListeners) {
                listener.onFilesThumbUpdate(camera);
            }
        }
    };

    /** Forwards track state callbacks to the registered listeners. */
    OnTrackStateListener trackStateCallback = new OnTrackStateListener() {
        @Override
        public void onTrackDownloaded(Track track) {
            for (OnTrackStateListener listener : ResSyncManager.this.trackStateListeners) {
                listener.onTrackDownloaded(track);
            }
        }

        @Override
        public void onTrackDelete(Track track, int code) {
            for (OnTrackStateListener listener : ResSyncManager.this.trackStateListeners) {
                listener.onTrackDelete(track, code);
            }
        }
    };

    ImageDao imageDao;
    VideoDao videoDao;
    TrackDao trackDao;

    ResSyncManager(CameraServer cameraMgr, ImageDao imageDao, VideoDao videoDao, TrackDao trackDao) {
        this.cameraServer = cameraMgr;
        this.imageDao = imageDao;
        this.videoDao = videoDao;
        this.trackDao = trackDao;
    }

    /**
     * Called when a camera is connected. Synchronizes event files and track
     * files of the camera on a new thread.
     */
    @Override
    public void onCameraConnected(final Camera camera) {
        // Sync reads the DAOs and queries the camera, so it runs off the callback thread. Event
        // files are synced before track files, one after the other on this thread.
        new Thread() {
            @Override
            public void run() {
                syncCameraFiles(camera);

                syncTrackFiles(camera);
            }
        }.start();
    }

    /**
     * Synchronizes event files from the camera to local storage.
     *
     * <p>This method performs three key operations:</p>
     * <ol>
     * <li>Deletes recorded files with fileType != 0 from the camera and, on
     *     success, drops their local records</li>
     * <li>Retrieves the current file list from the camera via the camera server
     *     and drops local records of files no longer on the camera</li>
     * <li>Inserts new file records into local DAOs and hands them to the downloader</li>
     * </ol>
     */
    final void syncCameraFiles(Camera camera) {
        // 初始化相册数据
        Album album = Album.get(camera);
        // The album name is refreshed from the camera on every sync, as well as on a WiFi name
        // change.
        album.name = camera.name;
        Album.updateName(album);

        // delete these files on the camera, then drop their records
        List<String> delResFilePaths = new ArrayList<>();
        List<BaseFile> delResFiles = new ArrayList<>();
        // Only records returned here with a fileType other than 0 are sent to the camera for
        // deletion. Records of type 0 are left alone in this step.
        List<EventImage> delResEventImages = imageDao.getFilesByState(Album.get(camera).id, BaseFile.STATE_DELETED, 0);
        List<EventVideo> delResEventVideos = videoDao.getFilesByState(Album.get(camera).id, BaseFile.STATE_DELETED, 0);
        for (EventImage file : delResEventImages) {
            if (file.fileType != 0) {
                delResFilePaths.add(file.fileName);
                delResFiles.add(file);
            }
        }
        for (EventVideo file : delResEventVideos) {
            if (file.fileType != 0) {
                delResFilePaths.add(file.fileName);
                delResFiles.add(file);
            }
        }
        if (!delResFilePaths.isEmpty()) {
            boolean isDelLocal = cameraServer.deleteRes(camera, delResFilePaths);
            // Local records are dropped only when the camera reports success for the whole batch.
            // On failure they all stay and are retried on the next connect.
            if (isDelLocal) {
                for (BaseFile file : delResFiles) {
                    if (file.isVideo()) {
                        videoDao.deleteByFilePath(file.filePath, false);
                    } else {
                        imageDao.deleteByFilePath(file.filePath, false);
                    }
                }
            }
        }

        // create downloader if not exist
        EventDownMgr downMgr = eventDownMgrs.get(camera.camFactoryInfo.mac);
        // One event manager per MAC, created lazily on sync. It lives until disconnect or format
        // start removes it.
        if (null == downMgr) {
            downMgr = new EventDownMgr(cameraServer, this, camera);
            VLog.v("ResMgr", "eventDownMgr.put(camera.camFactoryInfo.mac, downMgr); mac = "+camera.camFactoryInfo.mac);
            eventDownMgrs.put(camera.camFactoryInfo.mac, downMgr);
        }
        EventStateStore pending = downMgr.stateStore;

        ArrayList<BaseFile> eventFiles = new ArrayList<>();
        List<EventFile> files = cameraServer.getResEventFiles(camera);
        // A null list means the camera list was not available. In that case the stale-record
        // cleanup below is skipped and every local record survives. An empty but non-null list
        // clears all records returned for state 0.
        if (null != files && !files.isEmpty()) {
            // convert the camera's event files
            for (EventFile file : files) {
                switch (file.type) {
                    case EVENT_IMAGE:
                        eventFiles.add(new EventImage(file));
                        break;
                    case EVENT_VIDEO:
                        eventFiles.add(new EventVideo(file));
                        break;
                    default:
                        break;
                }
            }
        }

        // drop records of files which no longer exist in camera.
        if(files != null) {
            List<EventImage> eventImages = imageDao.getFilesByState(Album.get(camera).id, BaseFile.STATE_UN_DOWN, 0);
            List<EventVideo> eventVideos = videoDao.getFilesByState(Album.get(camera).id, BaseFile.STATE_UN_DOWN, 0);
            for (BaseFile file : eventImages) {
                // Matching depends on BaseFile.equals treating a file built from the camera list
                // as equal to its stored record. Each check scans the whole list.
                if (!eventFiles.contains(file)) {
                    imageDao.deleteByFilePath(file.filePath, false);
                }
            }
            for (BaseFile file : eventVideos) {
                if (!eventFiles.contains(file)) {
                    videoDao.deleteByFilePath(file.filePath, false);
                }
            }
        }

        // Must run before addFiles. It removes files whose stored state is 1 or 2 from eventFiles,
        // so only new files and files in other states reach the pending store.
        insertNewEvents(eventFiles);

        pending.addFiles(eventFiles);
        downMgr.start();
    }

    /**
     * 本地数据库插入新数据
     */
    private final void insertNewEvents(List<BaseFile> fileList) {
        // insert new files to database; files already downloading or waiting are dropped from the list
        Iterator<BaseFile> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            BaseFile file = iterator.next();
            if (file.isVideo()) {
                EventVideo dbFile = videoDao.getFile(file.filePath);
                if (null == dbFile) {
                    videoDao.insert((EventVideo) file);

                    // Sent only for records inserted for the first time; files already known are
                    // not announced again.
                    cameraServer.notifyMsg(new MsgData(Msgid.EVENT_FILE_NOTIFY_USER, file));
                } else {
                    switch (dbFile.fileState) {
                        case BaseFile.STATE_COMPLETE:
                        case BaseFile.STATE_DELETED:
                            iterator.remove();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                EventImage dbFile = imageDao.getFile(file.filePath);
                if (null == dbFile) {
                    imageDao.insert((EventImage) file);

                    cameraServer.notifyMsg(new MsgData(Msgid.EVENT_FILE_NOTIFY_USER, file));
                } else {
                    switch (dbFile.fileState) {
                        case BaseFile.STATE_COMPLETE:
                        case BaseFile.STATE_DELETED:
                            iterator.remove();
                            break;
                        default:
                            break;
                    }

                    // fill in the attached video missing in the stored record
                    EventImage eventImage = (EventImage)file;
                    if(!TextUtils.isEmpty(eventImage.attachVideo) && TextUtils.isEmpty(dbFile.attachVideo)) {
                        imageDao.updateAttachVideo(file.filePath, eventImage.attachVideo);
                        VLog.v("ResMgr", "1getFileByAttachVideoPath = "+imageDao.getFileByAttachVideoPath(eventImage.attachVideo));
                    }
                }
            }
        }
    }

    /**
     * Synchronizes track files from the camera to local storage by starting
     * the track download manager.
     */
    private final void syncTrackFiles(final Camera camera) {
        // create downloader if not exist
        TrackDownloadManager downMgr = trackDownMgrs.get(camera.camFactoryInfo.mac);
        // The list is fetched on every sync. recoverLocalTracks runs only when the manager is
        // first created for this MAC, because disconnect resets the track manager but keeps it in
        // the map.
        List<TrackFile> files = cameraServer.getResTrackFiles(camera);
        if (null == downMgr) {
            downMgr = new TrackDownloadManager(cameraServer, this, camera);
            trackDownMgrs.put(camera.camFactoryInfo.mac, downMgr);
            downMgr.recoverLocalTracks();
        }
        downMgr.trackSyncer.syncTrackFiles(files);
        downMgr.startDownload();
    }

    /**
     * Called when a camera is disconnected. Removes its event download manager
     * and resets its state store, and resets the track download manager.
     */
    @Override
    public void onCameraDisConnected(Camera camera, int disMode) {
        // The event manager is removed from the map but the track manager is kept. Until the next
        // connect creates a new event manager, event callbacks for this camera are ignored.
        EventDownMgr downMgr = eventDownMgrs.remove(camera.camFactoryInfo.mac);
        VLog.v("ResMgr", "onCameraDisConnected eventDownMgr.remove(camera.camFactoryInfo.mac); mac = "+camera.camFactoryInfo.mac);
        if (null != downMgr) {
            downMgr.resetStateStore();
        }
        TrackDownloadManager trackMgr = trackDownMgrs.get(camera.camFactoryInfo.mac);
        if (null != trackMgr) {
            trackMgr.reset();
        }
    }

    @Override
    public void onStateChange(Camera camera, CamSdCard sdcard) {
    }

    @Override
    public void onFormatStart(Camera camera, int sdcardId) {
        // Removed as well as stopped, so a successful format's re-sync builds a fresh manager. The
        // remove in onFormatResult then usually finds nothing.
        EventDownMgr eventMgr = eventDownMgrs.remove(camera.camFactoryInfo.mac);
        if (null != eventMgr) {
            eventMgr.stop();
        }
        TrackDownloadManager trackMgr = trackDownMgrs.get(camera.camFactoryInfo.mac);
        if (null != trackMgr) {
            trackMgr.stopDownload();
        }
    }

    /**
     * Called after SD card format completes. On success, resets all download
     * state and re-syncs from the beginning. On failure, restarts existing
     * download managers.
     */
    @Override
    public void onFormatResult(Camera camera, boolean result) {
        if (result) {
            // equals disconnect first
            EventDownMgr eventMgr = eventDownMgrs.remove(camera.camFactoryInfo.mac);
            if (null != eventMgr) {
                eventMgr.resetStateStore();
            }
            TrackDownloadManager trackMgr = trackDownMgrs.get(camera.camFactoryInfo.mac);
            if (null != trackMgr) {
                trackMgr.reset();
            }
            // then reconnect
            onCameraConnected(camera);
        } else {
            EventDownMgr eventMgr = eventDownMgrs.remove(camera.camFactoryInfo.mac);
            if (null != eventMgr) {
                eventMgr.start();
            }
            TrackDownloadManager trackMgr = trackDownMgrs.get(camera.camFactoryInfo.mac);
            if (null != trackMgr) {
                trackMgr.startDownload();
            }
        }
    }

    /**
     * Called when an event file on the camera changes. Handles adding new
     * files to the download queue or removing deleted files from the database
     * and the download state store.
     */
    @Override
    public void onEventFileChange(CHANGE change, Camera camera, EventFile ef) {
        // Changes that arrive before the first sync has created a manager, or after a disconnect,
        // are dropped.
        EventDownMgr downMgr = eventDownMgrs.get(camera.camFactoryInfo.mac);
        if(downMgr == null) {
            return;
        }
        EventStateStore pending = downMgr.stateStore;

        BaseFile file = null;
        switch (ef.type) {
            case EVENT_IMAGE:
                file = new EventImage(ef);
                break;
            case EVENT_VIDEO:
                file = new EventVideo(ef);
                break;
            default:
                break;
        }

        if (null == file) {
            return;
        }

        BaseFile toDel = null;
        switch (change) {
            case ADD:
                List<BaseFile> addedFiles = new ArrayList<>();
                addedFiles.add(file);

                // insert to db, and keep new files
                insertNewEvents(addedFiles);

                pending.addFiles(addedFiles);
                break;
            case DELETE:
                List<String> deletedPaths = new ArrayList<>();
                deletedPaths.add(file.filePath);
                // remove from pending
                pending.removeFiles(deletedPaths);

                // remove from db
                if (file.isVideo()) {
                    toDel = videoDao.getFile(file.filePath);
                    // Records with fileState 1 survive a camera-side delete; records in any other
                    // state are removed.
                    if (null != toDel && toDel.fileState != BaseFile.STATE_COMPLETE) {
                        videoDao.deleteByFilePath(file.filePath, false);
                    }
                } else {
                    toDel = imageDao.getFile(file.filePath);
                    if(null != toDel && toDel.fileState != BaseFile.STATE_COMPLETE) {
                        imageDao.deleteByFilePath(file.filePath, false);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Called when a playback file on the camera changes. Updates the playback
     * list of the thumbnail manager and starts thumbnail download.
     */
    @Override
    public void onPlayFileChange(CHANGE change, Camera camera, PlayFile pf) {
        VLog.v("ResMgr", "onPlayFileChange CameraResMgr.instance().getCameraPlaybackMgr(camera).startDownloadThumbTask(camera)");
        PlaybackThumbManager tm = CameraResMgr.instance().getCameraPlaybackMgr(camera);
        // The list is updated before thumbnails are fetched, so the download works on the changed
        // list.
        tm.updatePlayBackList(change, pf);
        tm.downloadThumbs(camera);
    }

    /**
     * Called when the playback file list is initialized. Sets the full file
     * list on the thumbnail manager and triggers thumbnail download and cleanup.
     */
    @Override
    public void onPlayFileInit(CHANGE change, Camera camera, List<PlayFile> fileList) {
        PlaybackThumbManager tm = CameraResMgr.instance().getCameraPlaybackMgr(camera);
        tm.setPlayBackList(fileList);
        tm.downloadThumbs(camera);
        // Cleanup runs after the new full list is set, so thumbnails of files absent from that
        // list count as unused.
        tm.cleanUnusedThumbs(camera);
    }

    /**
     * Called when a track file on the camera changes. On ADD, new tracks
     * are synced and the download manager is restarted.
     */
    @Override
    public void onTrackFileChange(CHANGE change, Camera camera, TrackFile file) {
        TrackDownloadManager downMgr = trackDownMgrs.get(camera.camFactoryInfo.mac);
        if(downMgr == null) {
            return;
        }
        TrackSyncer trackSyncer = downMgr.trackSyncer;
        switch (change) {
            // Only additions are synced; other track changes are ignored here.
            case ADD:
                List<TrackFile> addList = new ArrayList<>();
                addList.add(file);
                trackSyncer.syncTrackFiles(addList);
                downMgr.startDownload();
                break;
            default:
                break;
        }
    }

    /**
     * Called when WiFi is connected to the camera. Resumes event and track
     * downloads, and starts playback thumbnail download.
     */
    @Override
    public void onCameraWifiConnected(Camera camera) {
        // Only managers that already exist are resumed. A camera that has not been synced since
        // connecting gets no new managers here.
        EventDownMgr eventMgr = eventDownMgrs.get(camera.camFactoryInfo.mac);
        if (null != eventMgr) {
            eventMgr.start();
        }
        TrackDownloadManager trackMgr = trackDownMgrs.get(camera.camFactoryInfo.mac);
        if (null != trackMgr) {
            trackMgr.startDownload();
        }
        VLog.v("ResMgr", "onCameraWifiConnected CameraResMgr.instance().getCameraPlaybackMgr(camera).startDownloadThumbTask(camera)");
        PlaybackThumbManager tm = CameraResMgr.instance().getCameraPlaybackMgr(camera);
        tm.downloadThumbs(camera);
    }

    /**
     * Called when WiFi is disconnected from the camera. Stops event downloads
     * and calls startDownload on the track download manager.
     */
    @Override
    public void onCameraWifiDisConnected(Camera camera) {
        EventDownMgr eventMgr = eventDownMgrs.get(camera.camFactoryInfo.mac);
        if (null != eventMgr) {
            eventMgr.stop();
        }
        TrackDownloadManager trackMgr = trackDownMgrs.get(camera.camFactoryInfo.mac);
        if (null != trackMgr) {
            trackMgr.startDownload();
        }
    }

    /**
     * Called when the camera's WiFi name changes. Updates the local album
     * name to match the new camera name.
     */
    @Override
    public void onCameraWifiNameChange(Camera camera, String newName) {
        VLog.v("ResMgr", "onCameraWifiNameChange updateDao");
        Album album = Album.get(camera);
        album.name = newName;
        Album.updateName(album);
    }

    /**
     * Queries the current download state of a file. Checks the in-memory
     * state store first, then falls back to the database record.
     *
     * @param file the file to check
     * @return the download state, or {@link ICameraImageVideo.DOWN_STATE#FREE} if not found
     */
    ICameraImageVideo.DOWN_STATE getDownloadState(BaseFile file) {
        // The in-memory state wins over the database. Without a manager for the file's MAC, only
        // the stored record is checked. Only a stored fileState of 1 reports DOWN_OK; everything
        // else is FREE.
        if (null == file) {
            return ICameraImageVideo.DOWN_STATE.FREE;
        }

        DownloadStateInfo found = null;
        // find from pending first
        EventDownMgr downMgr = eventDownMgrs.get(file.cameraMAC);
        if (null != downMgr) {
            EventStateStore pending = downMgr.stateStore;
            found = pending.getState(file.filePath);
        }

        if (null != found) {
            return found.state;
        }

        BaseFile dbFile = null;
        if (file.isVideo()) {
            dbFile = videoDao.getFile(file.filePath);
        } else {
            dbFile = imageDao.getFile(file.filePath);
        }
        if (null != dbFile && dbFile.fileState == BaseFile.STATE_COMPLETE) {
            return ICameraImageVideo.DOWN_STATE.DOWN_OK;
        }

        return ICameraImageVideo.DOWN_STATE.FREE;
    }

    /**
     * Adds files to the download queue for their respective camera.
     * Groups files by camera MAC and delegates to the appropriate
     * {@link EventDownMgr}.
     */
    void addFilesToDownload(List<BaseFile> files) {
        HashMap<String, List<String>> mapPaths = new HashMap<>();
        HashMap<String, List<BaseFile>> mapFiles = new HashMap<>();
        HashSet<String> skipVideos = new HashSet<>();
        for (BaseFile file : files) {
            List<String> paths = mapPaths.get(file.cameraMAC);
            List<BaseFile> cameraFiles = mapFiles.get(file.cameraMAC);
            if (null == paths) {
                paths = new ArrayList<>();
                cameraFiles = new ArrayList<>();
                mapPaths.put(file.cameraMAC, paths);
                mapFiles.put(file.cameraMAC, cameraFiles);
            }
            paths.add(file.filePath);
            cameraFiles.add(file);

            // One locked video in the batch makes the camera's manager skip its current download
            // once before restarting, however many locked videos there are.
            if (file.isVideo() && file.fileType == BaseFile.TYPE_LOCK) {
                skipVideos.add(file.cameraMAC);
            }
        }

        for (String cameraMAC : mapPaths.keySet()) {
            EventDownMgr downMgr = eventDownMgrs.get(cameraMAC);
            // Files for cameras with no event manager are logged and not queued.
            if (null != downMgr) {
                VLog.v("ResMgr", "mapFiles.get(cameraMAC) = "+mapFiles.get(cameraMAC));
                VLog.v("ResMgr", "mapPaths.get(cameraMAC) = "+mapPaths.get(cameraMAC));
                // Files are added to the store before being marked ready, since markReady works on
                // paths the store already holds.
                downMgr.stateStore.addFiles(mapFiles.get(cameraMAC));
                downMgr.stateStore.markReady(mapPaths.get(cameraMAC));
                if (skipVideos.contains(cameraMAC)) {
                    downMgr.skipCurrentDownload();
                }
                downMgr.start();
            } else {
                VLog.v("ResMgr", "downMgr == null, cameraMAC = "+cameraMAC);
            }
        }
    }

    /**
     * Cancels downloads for the given file paths by marking them as free
     * in the download state stores.
     */
    void cancelDownloads(List<BaseFile> files) {
        HashMap<String, List<String>> mapPaths = new HashMap<>();
        for (BaseFile file : files) {
            List<String> paths = mapPaths.get(file.cameraMAC);
            if (null == paths) {
                paths = new ArrayList<>();
                mapPaths.put(file.cameraMAC, paths);
            }
            paths.add(file.filePath);
        }

        for (String cameraMAC : mapPaths.keySet()) {
            EventDownMgr downMgr = eventDownMgrs.get(cameraMAC);
            if (null != downMgr) {
                // Only cameras with a live event manager are affected; the stored records are left
                // unchanged.
                downMgr.stateStore.markFree(mapPaths.get(cameraMAC));
            }
        }
    }

    /**
     * Deletes event files from local storage and from the camera.
     *
     * <p>For each file, the method removes it from the download state store,
     * deletes the local file and its database record, then issues a delete
     * request to the camera for files with fileType != 0.</p>
     *
     * @param files the list of files to delete
     */
    void deleteFiles(List<BaseFile> files) {
        HashMap<String, List<String>> mapPaths = new HashMap<>();
        HashMap<String, List<BaseFile>> mapFiles = new HashMap<>();
        for (BaseFile file : files) {
            List<String> paths = mapPaths.get(file.cameraMAC);
            List<BaseFile> cameraFiles = mapFiles.get(file.cameraMAC);
            if (null == paths) {
                paths = new ArrayList<>();
                mapPaths.put(file.cameraMAC, paths);
                cameraFiles = new ArrayList<>();
                mapFiles.put(file.cameraMAC, cameraFiles);
            }
            paths.add(file.filePath);
            cameraFiles.add(file);
        }

        for (String cameraMAC : mapPaths.keySet()) {
            EventDownMgr downMgr = eventDownMgrs.get(cameraMAC);
            if (null != downMgr) {
                // Removed from the pending store before any deletion, so the downloader stops
                // seeing these files first.
                downMgr.stateStore.removeFiles(mapPaths.get(cameraMAC));
            }
        }

        try {
            for (String cameraMAC : mapFiles.keySet()) {
                EventDownMgr downMgr = eventDownMgrs.get(cameraMAC);
                List<BaseFile> cameraFiles = mapFiles.get(cameraMAC);
                // delete
                List<String> delEventPaths = new ArrayList<>();
                for (BaseFile file : cameraFiles) {
                    // The camera is asked to delete by fileName, while local records and files are
                    // keyed by filePath. Files of type 0 are deleted only locally.
                    if (file.fileType != 0) {
                        delEventPaths.add(file.fileName);
                    }
                    if (file.isVideo()) {
                        videoDao.deleteByFilePath(file.filePath, true);
                    } else {
                        imageDao.deleteByFilePath(file.filePath, true);
                    }
                    FileUtils.deleteFile(file.filePath);
                }
                // With no event manager, the camera is not asked and only the first local pass
                // runs. The second pass runs only after the camera confirms. An exception stops
                // the remaining cameras.
                if (null != downMgr && cameraServer.deleteRes(downMgr.camera, delEventPaths)) {
                    for (BaseFile file : cameraFiles) {
                        if (file.fileType != 0) {
                            if (file.isVideo()) {
                                videoDao.deleteByFilePath(file.filePath, false);
                            } else {
                                imageDao.deleteByFilePath(file.filePath, false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            VLog.e("ResMgr.delete", "", e);
        }
    }

    /**
     * Enables or disables automatic track download. When enabled, track
     * downloads start; when disabled, they are stopped.
     */
    void setAutoDownload(boolean enabled) {
        // The flag is static, so it also applies to track managers created later, not just the
        // ones started or stopped below.
        TrackSyncer.enabled = enabled;
        for (String key : trackDownMgrs.keySet()) {
            TrackDownloadManager downMgr = trackDownMgrs.get(key);
            if (enabled) {
                downMgr.startDownload();
            } else {
                downMgr.stopDownload();
            }
        }
    }

    /**
     * Handles a snapshot file saved by the camera. Creates or updates an
     * {@link EventImage} record in the database.
     *
     * @param camera the camera that took the snapshot
     * @param file   the saved snapshot file info
     */
    @Override
    public void onSnapshot(Camera camera, EventFile file) {
        // netInfo is required because the album is looked up by netInfo.camMAC, not by
        // camFactoryInfo.mac as elsewhere.
        if (null == camera || null == camera.netInfo || null == file || file.type != ResFile.RES_TYPE.EVENT_IMAGE) {
            VLog.e("ResMgr", "onSnapshot illeageParams cam : " + camera + ", eventFile = " + file);
            return;
        }
        EventImage evtImage = new EventImage();
        evtImage.time = file.start;
        evtImage.filePath = file.locaPath;
        evtImage.fileSize = file.fileSize;
        // A snapshot is already local, so it is stored with fileState 1 and fileType 2. An
        // existing record at the same path is overwritten with these values.
        evtImage.fileState = BaseFile.STATE_COMPLETE;
        evtImage.fileType = BaseFile.TYPE_SNAPSHOT;
        evtImage.albumsId = Album.get(camera.netInfo.camMAC).id;
        EventImage oldImage = imageDao.getFile(evtImage.filePath);
        if(oldImage==null){
            imageDao.insert(evtImage);
        }else{
            evtImage.id = oldImage.id;
            imageDao.update(evtImage);
        }
    }

    @Override
    public void onCameraAdded(Camera cam) {
    }
    @Override
    public void onCameraDeleted(Camera cam) {
    }

    @Override
    public void onCameraOnlineChange(Camera cam, boolean isOnline) {
    }

    @Override
    public void onCameraWifiRebootStart(Camera cam) {
    }

    @Override
    public void onCameraWifiRebootOk(Camera cam) {
    }
}
