/*
 * Runs three background threads per camera that fetch the files an EventStateStore has queued:
 * thumbnails, event images, and event videos, where each video may get a small-stream preview
 * first. start() sets the shared enabled flag and launches each thread. stop() only clears that
 * flag, which the loops and the per-chunk onLoad callbacks poll so they can break out or cancel
 * the transfer. The image and video threads keep asking the store for the next READY entry and
 * download it through CameraServer. Their listeners move the entry through DOWNING to DOWN_OK, or
 * back to READY or FREE, while updating the DAOs and forwarding events to env's callbacks.
 * beginDownload and endDownload count the running image and video passes, so that onDownloadStart
 * and onDownloadStop fire once per burst.
 */
package com.rendara.sdk.cam.resmgr;

import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cam.resmgr.model.EventImage;
import com.rendara.sdk.cam.resmgr.model.EventVideo;
import com.rendara.sdk.cam.resmgr.model.GpsLatLng;
import com.rendara.sdk.cam.resmgr.utils.UtilTrack;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.listener.OnFileLoadListener;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.FileLoadTask;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class EventDownMgr {
    private String logTag = "EventDownMgr";

    /**
     * Read by every thread and listener callback. stop() clears it without joining the threads, so
     * each one exits at its next check or chunk.
     */
    private boolean enabled = false;

    ResSyncManager env;

    CameraServer cameraServer;

    Camera      camera;

    EventStateStore     stateStore;

    /**
     * Each flag keeps a second thread of its kind from starting and is cleared in that thread's
     * finally block.
     */
    boolean downloadingImage = false;
    boolean downloadingVideo = false;
    boolean downloadingThumb = false;

    /**
     * Set by skipCurrentDownload and reset at the top of each video loop iteration. While set, the
     * video and preview listeners cancel the transfer in progress.
     */
    private boolean skipCurrent = false;

    /**
     * Number of image and video passes between beginDownload and endDownload, guarded by this
     * object's monitor.
     */
    private int activeCount = 0;

    private Thread downloadVideoThread;

    /**
     * The entry the video thread is working on, also read from other threads by
     * skipCurrentDownload.
     */
    DownloadStateInfo currentVideo;

    EventDownMgr(CameraServer cameraSrv, ResSyncManager env, Camera cam) {
        this.cameraServer = cameraSrv;
        this.env = env;
        this.camera = cam;
        this.stateStore = new EventStateStore(cam);
    }

    /**
     * Each start method returns at once if its thread is already running, so calling start() again
     * only relaunches threads that have finished.
     */
    void start() {
        this.enabled = true;
        this.startThumbDownload();
        this.startImageDownload();
        this.startVideoDownload();
    }

    void stop() {
        this.enabled = false;
    }

    /**
     * Acts only while the video thread runs and the current file's fileState is not 3. Any
     * exception from reading the entry is ignored and leaves the flag unchanged.
     */
    void skipCurrentDownload() {
        if(!downloadingVideo){
            return;
        }

        try {
            if (currentVideo != null && currentVideo.file.fileState != 3) {
                skipCurrent = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Disables downloads first so that running loops stop, then swaps in a new store, which starts
     * empty.
     */
    void resetStateStore(){
        stop();
        stateStore = new EventStateStore(camera);
    }

    /**
     * Only the caller that moves the count from 0 fires onDownloadStart. For example, the image
     * pass goes 0→1 and fires it; the video pass then goes 1→2 and fires nothing.
     */
    private final void beginDownload() {
        synchronized (this) {
            if (activeCount==0) {
                env.downloadStateCallback.onDownloadStart(camera);
            }
            activeCount++;
        }
    }

    /**
     * Only the call that brings the count back to 0 fires onDownloadStop (2→1 is silent, 1→0
     * fires). The purge of DOWN_OK entries runs outside this lock because the store locks its own
     * map.
     */
    private final void endDownload() {
        synchronized (this) {
            activeCount--;
            if (activeCount==0) {
                env.downloadStateCallback.onDownloadStop(camera);
            }
        }
        stateStore.removeDownloaded();//移除下载成功的文件状态
    }

    /**
     * Fetches a video's small-stream preview on the video thread before the main file. It is
     * skipped when the camera lacks small-stream support or the video is locked. The state
     * argument is the enum value at call time, not a live view of the entry.
     */
    private void downloadThumbVideo(final EventVideo video, final ICameraImageVideo.DOWN_STATE state){
        if (video==null || state==null) {
            return;
        }

        if(!camera.camCapability.isSuportSmallStream ||
           video.fileType == BaseFile.TYPE_LOCK){
            return;
        }

        final File thumbFile = new File(video.getThumbVideoPath());
        OnFileLoadListener fileLoadListener = new OnFileLoadListener() {
            @Override
            public void onStart(FileLoadTask task) {
                VLog.v(logTag, video.fileName+":onStart thumnailVideo");
            }

            @Override
            public void onLoad(FileLoadTask task) {
                // This cancel is how skipCurrentDownload and stop() interrupt the preview.
                if (!enabled || skipCurrent) {
                    task.cancel();
                }
                if (state == ICameraImageVideo.DOWN_STATE.FREE) {
                    task.cancel();
                }
            }

            @Override
            public void onCancel(FileLoadTask task) {
                VLog.v(logTag, video.getThumbVideoName() + " download thumnailVideo onCancel, downSize = " + thumbFile.length());
                thumbFile.delete();
            }

            @Override
            public void onException(FileLoadTask task, Exception e) {
                VLog.w(logTag, video.getThumbVideoName() + " download thumnailVideo onException, downSize = " + thumbFile.length());
                thumbFile.delete();
            }

            @Override
            public void onFinish(FileLoadTask task) {
                //判断文件的大小
                if (task.loadLength < 1000L) {
                    // A result under 1000 bytes counts as a failure: its content is logged, and
                    // onException deletes the file so that the loop below tries again.
                    logFileContent(new File(task.locaPath), task.locaPath + "file lenght < 1000 Byte");
                    onException(task, new RuntimeException("file lenght < 1000 Byte"));
                    return;
                }
                VLog.v(logTag, video.fileName+" download thumnailVideo finish, downSize = " + thumbFile.length());
            }
        };



        // Up to three attempts. A cancelled, failed or short download leaves no file, so the next
        // pass retries; once the file exists, the remaining passes do nothing. An exception from
        // download is only logged.
        for (int i = 0; i < 3; i++) {
            if (enabled==false || skipCurrent) {
                return;
            }
            if (!thumbFile.exists()) {
                try {
                    cameraServer.download(camera, video.getThumbVideoName(), thumbFile, 1,  fileLoadListener);
                } catch (Exception e) {
                    VLog.e(logTag, e);
                }
            }
        }
    }

    /**
     * Synchronized on this, and also called by the finishing video thread itself. A flag left set
     * while no live thread exists is cleared so that a new thread can start.
     */
    synchronized void startVideoDownload() {
        if (downloadVideoThread==null || !downloadVideoThread.isAlive()) {
            VLog.v(logTag, "threadDownloadVideo == null || !threadDownloadVideo.isAlive(), isDownVideoing = false");
            downloadingVideo = false;
        }
        if (downloadingVideo) {
            VLog.v(logTag, "downloadVideo isDownVideoing, return.");
            return;
        }
        downloadingVideo = true;


        // The thread's fields are per pass: pathFailCounts counts failures by local path, and
        // video and state point at the entry being downloaded so the listener can update it.
        downloadVideoThread = new Thread(logTag+"_downloadVideo") {
            //尝试次数, key是文件路径
            HashMap<String, Integer> pathFailCounts = new HashMap<>();

            EventVideo video;
            DownloadStateInfo state;

            OnFileLoadListener fileLoadListener = new OnFileLoadListener() {
                @Override
                public void onStart(FileLoadTask task) {
                    state.state.progress = 0;
                    video.fileSize = task.length;
                    state.state = ICameraImageVideo.DOWN_STATE.DOWNING;

                    // A database row is inserted the first time a local path is seen; later it
                    // only gets its size refreshed.
                    if (env.videoDao.getFile(task.locaPath)==null) {
                        env.videoDao.insert(video);
                    }
                    else {
                        video.fileSize = task.length;
                        env.videoDao.updateFileSize(video.filePath, video.fileSize);
                    }
                    env.eventDownloadCallback.onStart(video, task);
                }

                @Override
                public void onLoad(FileLoadTask task) {
                    // Progress as a percentage: 300 of 1200 bytes gives 300*100/1200 = 25. An
                    // unknown or zero length gives 0, and an overshoot is clamped to 100. The
                    // product is taken before the int cast.
                    if (task.loadLength<1 || task.length<1) {
                        state.state.progress = 0;
                    }
                    else if(task.loadLength>=task.length){
                        state.state.progress = 100;
                    }else {
                        state.state.progress = (int) (task.loadLength * 100  / task.length);
                    }
                    env.eventDownloadCallback.onLoad(video, task);
                    // Checked after every chunk, so stop() and skipCurrentDownload take effect
                    // mid-transfer.
                    if (!enabled || skipCurrent) {
                        task.cancel();
                    }
                    // markFree from another thread may set the entry FREE while it downloads, and
                    // that cancels it here.
                    if (state.state == ICameraImageVideo.DOWN_STATE.FREE) {
                        task.cancel();
                    }
                }

                @Override
                public void onCancel(FileLoadTask task) {
                    state.state.progress = 0;
                    // The entry returns to READY unless it was freed, so it can be picked again.
                    // The partial file is deleted because downloadLoop treats any existing file as
                    // complete.
                    if (state.state != ICameraImageVideo.DOWN_STATE.FREE) {
                        state.state = ICameraImageVideo.DOWN_STATE.READY;
                    }
                    pathFailCounts.remove(task.locaPath);
                    new File(task.locaPath).delete();

                    env.eventDownloadCallback.onCancel(video, task);
                }

                @Override
                public void onException(FileLoadTask task, Exception e) {
                    // Failures are counted per local path. Failures 1 and 2 put the entry back to
                    // READY for a retry. Failure 3 marks it FREE, so pickNext stops returning it,
                    // and clears its count.
                    if (!pathFailCounts.containsKey(task.locaPath)) {
                        pathFailCounts.put(task.locaPath, 1);
                    }
                    else {
                        pathFailCounts.put(task.locaPath, pathFailCounts.get(task.locaPath)+1);
                    }
                    state.state.progress = 0;
                    if (pathFailCounts.get(task.locaPath)>=3) {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(video.filePath);
                        stateStore.markFree(list);
                        pathFailCounts.remove(task.locaPath);
                    }
                    else if (state.state != ICameraImageVideo.DOWN_STATE.FREE) {
                        state.state = ICameraImageVideo.DOWN_STATE.READY;
                    }
                    // Removes any partial file so that a retry downloads again rather than taking
                    // it as finished.
                    new File(task.locaPath).delete();

                    env.eventDownloadCallback.onException(video, task, e);

                    VLog.e(logTag, "downloadVideo.onException " + task.locaPath, e);
                }

                @Override
                public void onFinish(FileLoadTask task) {
                    //判断文件的大小, 然后更新状态.
                    if (task.loadLength < 1000L) {
                        // A file under 1000 bytes is routed through onException, so it counts
                        // toward the three-failure limit and gets deleted.
                        logFileContent(new File(task.locaPath), task.locaPath + "file lenght < 1000 Byte");
                        onException(task, new RuntimeException("file lenght < 1000 Byte"));
                        return;
                    }
                    // DOWN_OK lets endDownload's removeDownloaded purge the entry. The database
                    // row is marked complete and the path scanned.
                    state.state.progress = 100;
                    state.state = ICameraImageVideo.DOWN_STATE.DOWN_OK;
                    env.videoDao.updateState(task.locaPath, BaseFile.STATE_COMPLETE);
                    env.videoDao.scanFileByPath(new String[]{task.locaPath});
                    VLog.v(logTag, "downloadVideo.onFinish " + task.locaPath);

                    env.eventDownloadCallback.onFinish(video, task);
                }
            };

            @Override
            public void run() {
                // If any step throws, the error is logged and the thread returns without the
                // restart check below.
                try {
                    beginDownload();
                    downloadLoop();
                    endDownload();
                } catch (Exception e) {
                    VLog.e(logTag, "downloadVideo.run Exception ", e);
                    return;
                } finally {
                    // Cleared before the restart check below, so that the startVideoDownload call
                    // there is not refused.
                    downloadingVideo = false;
                }
                // A start() that came as this pass ended saw the flag still set and returned, so
                // a file it marked READY gets a pass of its own.
                if (enabled && stateStore.getNextVideo(true) != null) {
                    startVideoDownload();
                }
            }

            // getNextVideo(true) returns a locked READY video if there is one, otherwise the
            // newest READY one. Every branch picks again, so an entry still READY after a skip,
            // cancel or early failure can come back within the same pass. The loop ends when
            // nothing is READY or downloads are disabled.
            public void downloadLoop(){
                currentVideo = stateStore.getNextVideo(true);
                state = currentVideo;
                VLog.v(logTag, "downloadVideo eventMgr.getNextVideo = " + currentVideo);
                while(currentVideo!=null){
                    // Cleared here so that a skip applies only to the video that was current when
                    // it was requested.
                    skipCurrent = false;
                    video = (EventVideo)currentVideo.file;
                    VLog.v(logTag, "downloadVideo isEnable = " + enabled);
                    if (!enabled) {
                        break;
                    }

                    // The preview runs first, and skipCurrent may be set while it downloads.
                    downloadThumbVideo(video, state.state);
                    // The entry stays READY; the next pick may prefer another (a locked video).
                    if (skipCurrent) {
                        currentVideo = stateStore.getNextVideo(true);
                        state = currentVideo;
                        continue;
                    }

                    File file = new File(video.filePath);
                    VLog.v(logTag, "file.exists() = " + file.exists());
                    //如果文件存在则跳过下载过程
                    if(file.exists()){
                        // An existing local file is replayed through onStart and onFinish with a
                        // task whose lengths equal the file size. This updates the database and
                        // applies the size check, so a local file under 1000 bytes ends up deleted
                        // by onException.
                        FileLoadTask filetask = new FileLoadTask(0,video.filePath,video.fileName);
                        filetask.length = file.length();
                        filetask.loadLength = file.length();
                        fileLoadListener.onStart(filetask);
                        fileLoadListener.onFinish(filetask);
                        currentVideo = stateStore.getNextVideo(true);
                        VLog.v(logTag,"downloadVideo 22222  eventMgr.getNextVideo = " + currentVideo);
                        state = currentVideo;
                    }else {//文件不存在则进行下载过程
                        try {
                            int ftype = video.fileType == BaseFile.TYPE_LOCK ? 6 : 1;//fileType = 3 时使用下载类型6
                            // Locked videos use download type 6 and others use 1.
                            cameraServer.download(camera, video.getDownloadName(), file, ftype, fileLoadListener);
                        } catch (Exception e) {
                            VLog.e("downloadMgr.downloadVideo", e);
                            // An exception from the call counts as a failure for that path,
                            // through a task that carries the local path.
                            fileLoadListener.onException(new FileLoadTask(0, video.filePath, video.fileName), e);
                        }
                        currentVideo = stateStore.getNextVideo(true);
                        VLog.v(logTag,"downloadVideo 3333  eventMgr.getNextVideo = " + currentVideo);
                        state = currentVideo;
                    }

                }
                VLog.v(logTag, "threadDownloadVideo end.");
            }
        };

        downloadVideoThread.start();

    }


    /**
     * Works like the video thread but with no preview and no skip, and picks the newest READY
     * image each time.
     */
    synchronized void startImageDownload() {
        if (downloadingImage) {
            VLog.v(logTag, "downloadImage isDownImageing, return.");
            return;
        }
        downloadingImage = true;

        new Thread(logTag+"_downloadImage") {
            //尝试次数, key是文件路径
            HashMap<String, Integer> pathFailCounts = new HashMap<>();
            EventImage image;
            DownloadStateInfo state;

            // Same state and database handling as the video listener, plus storing GPS data read
            // from the finished JPEG.
            OnFileLoadListener fileLoadListener = new OnFileLoadListener() {
                @Override
                public void onStart(FileLoadTask task) {
                    image.fileSize = task.length;
                    state.state = ICameraImageVideo.DOWN_STATE.DOWNING;
                    state.state.progress = 0;

                    if (env.imageDao.getFile(task.locaPath)==null) {
                        env.imageDao.insert(image);
                    }
                    else {
                        image.fileSize = task.length;
                        env.imageDao.updateFileSize(image.filePath, image.fileSize);
                    }
                    env.eventDownloadCallback.onStart(image, task);
                }

                @Override
                public void onLoad(FileLoadTask task) {
                    if (task.loadLength<1 || task.length<1) {
                        state.state.progress = 0;
                    }
                    else if(task.loadLength>=task.length){
                        state.state.progress = 100;
                    }else {
                        state.state.progress = (int) (task.loadLength * 100  / task.length);
                    }
                    env.eventDownloadCallback.onLoad(image, task);
                    // Only stop() and a FREE mark cancel an image; skipCurrentDownload does not
                    // reach this thread.
                    if (!enabled) {
                        task.cancel();
                    }
                    if (state.state == ICameraImageVideo.DOWN_STATE.FREE) {
                        task.cancel();
                    }
                }

                @Override
                public void onCancel(FileLoadTask task) {
                    state.state.progress = 0;
                    if (state.state != ICameraImageVideo.DOWN_STATE.FREE) {
                        state.state = ICameraImageVideo.DOWN_STATE.READY;
                    }
                    pathFailCounts.remove(task.locaPath);
                    new File(task.locaPath).delete();

                    env.eventDownloadCallback.onCancel(image, task);
                }

                @Override
                public void onException(FileLoadTask task, Exception e) {
                    if (!pathFailCounts.containsKey(task.locaPath)) {
                        pathFailCounts.put(task.locaPath, 1);
                    }
                    else {
                        pathFailCounts.put(task.locaPath, pathFailCounts.get(task.locaPath)+1);
                    }
                    state.state.progress = 0;
                    // The same three-failure rule as for videos: the third failure on a path marks
                    // the image FREE.
                    if (pathFailCounts.get(task.locaPath)>=3) {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(image.filePath);
                        stateStore.markFree(list);
                        pathFailCounts.remove(task.locaPath);
                    }
                    else if (state.state != ICameraImageVideo.DOWN_STATE.FREE) {
                        state.state = ICameraImageVideo.DOWN_STATE.READY;
                    }
                    new File(task.locaPath).delete();

                    env.eventDownloadCallback.onException(image, task, e);

                    VLog.e(logTag, "downloadImage.onException " + task.locaPath, e);
                }

                @Override
                public void onFinish(FileLoadTask task) {
                    //判断文件的大小, 然后更新状态.
                    if (task.loadLength < 1000L) {
                        logFileContent(new File(task.locaPath), task.locaPath + "file lenght < 1000 Byte");
                        onException(task, new RuntimeException("file lenght < 1000 Byte"));
                        return;
                    }
                    state.state.progress = 100;
                    state.state = ICameraImageVideo.DOWN_STATE.DOWN_OK;

                    // GPS is written only when the JPEG yields coordinates; otherwise the row
                    // keeps whatever it had.
                    GpsLatLng latlng = UtilTrack.getGpsByJpegFile(task.locaPath);
                    if (latlng!=null) {
                        VLog.v(logTag, "downloadImage.onFinish name = " + task.locaPath+
                                ", latlng.latitude = " + latlng.latitude+
                                ", latlng.longitude = " + latlng.longitude);
                        env.imageDao.updateGps(task.locaPath, true, 0, latlng.latitude,
                                latlng.longitude);
                    }
                    env.imageDao.updateState(task.locaPath, BaseFile.STATE_COMPLETE);
                    env.imageDao.scanFileByPath(new String[]{task.locaPath});
                    VLog.v(logTag, "downloadImage.onFinish " + task.locaPath);

                    env.eventDownloadCallback.onFinish(image, task);
                }
            };

            @Override
            public void run() {
                try {
                    beginDownload();
                    downloadLoop();
                    endDownload();
                    // A second pass after endDownload picks up images marked READY during the
                    // first one. It lies outside the begin/end count, so it fires no start or stop
                    // callback.
                    downloadLoop();
                } catch (Exception e) {
                    VLog.e(logTag, "downloadImage.run Exception ", e);
                    return;
                } finally {
                    downloadingImage = false;
                }
                // As for videos: an image marked READY while this pass was ending.
                if (enabled && stateStore.getNextImage(true) != null) {
                    startImageDownload();
                }
            }

            public void downloadLoop(){
                state = stateStore.getNextImage(true);
                while(state!=null){
                    image = (EventImage)state.file;
                    if (!enabled) {
                        break;
                    }
                    File file = new File(image.filePath);
                    //如果文件存在则跳过下载过程
                    if(file.exists()){
                        FileLoadTask filetask = new FileLoadTask(0,image.filePath,image.fileName);
                        filetask.length = file.length();
                        filetask.loadLength = file.length();
                        fileLoadListener.onStart(filetask);
                        fileLoadListener.onFinish(filetask);
                        state = stateStore.getNextImage(true);
                    }else {//文件不存在则进行下载过程
                        try {
                            // An exception here is only logged and does not pass through
                            // onException, so it does not count toward the three-failure limit.
                            cameraServer.download(camera, image.getDownloadName(), file, 1, fileLoadListener);
                        } catch (Exception e) {
                            VLog.e("downloadMgr.downloadThumb", e);
                        }
                        state = stateStore.getNextImage(true);
                    }
                }
            }

        }.start();
    }

    /**
     * Downloads the missing thumbnail of each non-locked entry into the local cache, then fires
     * onFilesThumbUpdate once. Thumbnails carry no download state; the listener only cancels on
     * stop() and logs.
     */
    public void startThumbDownload(){
        if (downloadingThumb) {
            VLog.v(logTag, "downloadThumb isDownThumbing return.");
            return;
        }
        downloadingThumb = true;

        new Thread(logTag+"_downloadThumb") {

            OnFileLoadListener fileLoadListener = new OnFileLoadListener() {

                @Override
                public void onStart(FileLoadTask task) {

                }

                @Override
                public void onLoad(FileLoadTask task) {
                    if (!enabled) {
                        task.cancel();
                    }
                }

                @Override
                public void onCancel(FileLoadTask task) {
                }

                @Override
                public void onException(FileLoadTask task, Exception e) {
                    VLog.e(logTag, "downloadThumb.onException " + task.locaPath, e);
                }

                @Override
                public void onFinish(FileLoadTask task) {
                    VLog.v(logTag, "downloadThumb.onFinish " + task.locaPath);
                }
            };

            @Override
            public void run() {
                try {
                    downloadAll();
                    // Fires even when the loop broke early on stop(), but not when downloadAll
                    // threw.
                    env.downloadStateCallback.onFilesThumbUpdate(camera);
                } catch (Exception e) {
                    VLog.e(logTag, "downloadThumb.run Exception ", e);
                } finally {
                    downloadingThumb = false;
                }
            }

            public void downloadAll(){
                // The map comes from a snapshot of the store's paths, so files added later wait
                // for the next thumbnail pass.
                Map<String,String> map = stateStore.getThumbPaths();
                for (String path: map.keySet()) {
                    if (!enabled) {
                        break;
                    }
                    File file = new File(path);
                    // An existing thumbnail is skipped, so a rerun fetches only the missing ones.
                    if (file.exists()) {
                        continue;
                    }
                    String camPath = map.get(path);
                    try {
                        cameraServer.download(camera, camPath, file, 1,  fileLoadListener);
                    } catch (Exception e) {
                        VLog.e("downloadMgr.downloadThumb", e);
                    }
                }
            }

        }.start();

    }

    /**
     * Reads the whole file as text and logs it under the prefix in one warning. readLine strips
     * line breaks and the lines are joined without a separator. Read errors are ignored, and the
     * reader is closed on every path.
     */
    private final void logFileContent(File file, String logPrefix) {
        if (file==null || !file.exists()) {
            return;
        }
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new FileReader(file));
            StringBuilder stringBuilder = new StringBuilder(logPrefix); stringBuilder.append("\n");
            String lineString = "";
            while ((lineString = bf.readLine()) != null) {
                stringBuilder.append(lineString);
            }
            VLog.w(logTag, stringBuilder.toString());
        } catch (Exception e) {
        } finally {
            IoUtils.closeSilently(bf);
        }
    }

}
