/*
 * Keeps one camera's download state for event files in an insertion-ordered map keyed by file
 * path, shared by the download threads and by callers that add, remove or mark files. Files enter
 * as FREE through addFiles, and markReady moves FREE entries to READY. pickNext chooses the READY
 * entry a thread downloads next; the downloader then moves it to DOWNING, DOWN_OK, or back.
 * removeDownloaded purges DOWN_OK entries. The mutating methods and the pickers lock the map,
 * while getThumbPaths copies its keys under the lock and works outside it.
 */
package com.rendara.sdk.cam.resmgr;

import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cam.resmgr.utils.UtilPath;
import com.rendara.sdk.cambase.model.Camera;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//视频和图片的状态都放在同一个地方
final class EventStateStore {

    /**
     * The value is the entry object that downloaders hold and whose state field they change
     * directly.
     */
    private Map<String, DownloadStateInfo> states = new LinkedHashMap<>();

    /**
     * Used only to choose the thumbnail cache directory.
     */
    private String mac;

    EventStateStore(Camera cam) {
        this.mac = cam.camFactoryInfo.mac;
    }

    //查询指定文件的下载状态
    final DownloadStateInfo getState(String url) {
        // Takes no lock of its own; addFiles calls it while already holding the map's lock.
        return states.get(url);
    }

    /**
     * A path that is already present keeps its entry and state, so re-adding a file that is
     * downloading does not reset it.
     */
    final void addFiles(List<BaseFile> addedFiles) {
        if(addedFiles == null || addedFiles.isEmpty()){
            return;
        }
        synchronized (states) {
            for (BaseFile file : addedFiles) {
                if(getState(file.filePath) != null){
                    VLog.v("EventMgr", "getDonwState(file.filePath) != null, continue");
                    continue;
                }
                VLog.v("EventMgr", "cameraFiles.put(file.filePath, new EventState(file, ICameraImageVideo.DOWN_STATE.FREE)), file.filePath = " + file.filePath);
                states.put(file.filePath, new DownloadStateInfo(file, ICameraImageVideo.DOWN_STATE.FREE));
            }
        }
    }

    final void removeFiles(List<String> deletedFiles) {
        if(deletedFiles == null || deletedFiles.isEmpty()){
            return;
        }
        synchronized (states) {
            setStates(deletedFiles, null);
        }
    }

    //标记文件为调度下载状态
    final void markReady(List<String> fileList) {
        if(fileList == null || fileList.isEmpty()){
            return;
        }
        synchronized (states) {
            setStates(fileList, ICameraImageVideo.DOWN_STATE.READY);
            VLog.v("EventMgr", "readyFiles fileList = " + fileList);
        }
    }

    //标记文件为空闲状态
    final void markFree(List<String> fileList) {
        if(fileList == null || fileList.isEmpty()){
            return;
        }
        synchronized (states) {
            setStates(fileList, ICameraImageVideo.DOWN_STATE.FREE);
        }
    }

    //设置文件状态为某个状态, state为空表示删除对应的状态,
    @SuppressWarnings("incomplete-switch")
    private final void setStates(List<String> fileList, ICameraImageVideo.DOWN_STATE state) {
        // Transitions: a FREE target turns DOWNING or READY into FREE and leaves DOWN_OK and FREE
        // alone. A READY target changes only FREE, so a downloading or finished entry is never
        // re-queued. Callers hold the map's lock.
        boolean doDelete = state == null;
        if (doDelete) {
            state = ICameraImageVideo.DOWN_STATE.FREE;
        }
        for (String path : fileList) {
            DownloadStateInfo fileState = states.get(path);
            if(fileState == null){
                continue;
            }
            switch (state) {
                case FREE:
                    switch (fileState.state) {
                        case DOWNING:
                        case READY:
                            fileState.state = ICameraImageVideo.DOWN_STATE.FREE;
                            break;
                    }
                    break;
                case READY:
                    switch (fileState.state) {
                        case FREE:
                            fileState.state = ICameraImageVideo.DOWN_STATE.READY;
                            break;
                    }
                    break;
            }
        }
        // Deletion comes after the FREE mark because a running download holds the entry object,
        // not the map. The FREE state is what makes its onLoad cancel.
        if (doDelete) {
            for (String path : fileList) {
                states.remove(path);
            }
        }
    }

    final void removeDownloaded(){
        synchronized (states) {
            // Removal goes through the iterator, which is how a LinkedHashMap can be changed
            // during its own iteration.
            Iterator<Map.Entry<String, DownloadStateInfo>> it = states.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, DownloadStateInfo> entry = it.next();
                if(entry.getValue().state == ICameraImageVideo.DOWN_STATE.DOWN_OK){
                    it.remove();
                }
            }
        }
    }

    final DownloadStateInfo getNextVideo(boolean filterByTime) {
        synchronized (states) {
            return pickNext(true, filterByTime);
        }
    }

    final DownloadStateInfo getNextImage(boolean filterByTime) {
        synchronized (states) {
            return pickNext(false, filterByTime);
        }
    }

    /**
     * Scans READY entries in insertion order. For videos, the first locked one is returned at
     * once. Otherwise filterByTime true keeps the newest time and false the oldest, and on a tie
     * the earlier entry stays. With READY videos at times 100, 300 and 200, true returns 300 and
     * false returns 100. Images follow the same time rule.
     */
    private final DownloadStateInfo pickNext(boolean hasVideo, boolean filterByTime) {
        DownloadStateInfo latestImage = null,  latestVideo = null;
        for (Iterator<String> it=states.keySet().iterator(); it.hasNext();) {
            DownloadStateInfo fileState = states.get(it.next());
            BaseFile file = fileState.file;
            if (fileState!=null && fileState.state == ICameraImageVideo.DOWN_STATE.READY) {
                VLog.v("EventMgr", "getFileState fileState = " + fileState);
                if (!file.isVideo()) {
                    if (!hasVideo) {
                        if (latestImage!=null &&
                            ((filterByTime && latestImage.file.time>=fileState.file.time) ||
                            (!filterByTime && latestImage.file.time<=fileState.file.time))) {
                            continue;
                        }
                        latestImage = fileState;
                    }
                }
                else if (hasVideo) {
                    //fileType 为 3 的视频优先
                    if(file.fileType == BaseFile.TYPE_LOCK){
                        latestVideo = fileState;
                        break;
                    }
                    if (latestVideo==null ||
                            ((filterByTime && latestVideo.file.time<fileState.file.time) ||
                            (!filterByTime && latestVideo.file.time>fileState.file.time))) {
                        latestVideo = fileState;
                    }
                }
            }
        }

        return hasVideo ? latestVideo : latestImage;
    }

    //需要下载的缩略图: key为本地缓存路径, value为相机上的文件名
    final Map<String, String> getThumbPaths() {
        // For each file name N, the local key is the cache directory plus N+"_thumb.JPG" and the
        // camera name is N+"_T.jpg".
        HashSet<String> vFileList;
        synchronized (states) {
            vFileList = new HashSet<>(states.keySet());
        }
        Map<String, String> paths = new HashMap<>();
        String lockPrefix = BaseFile.getFileTypeFlag(BaseFile.TYPE_LOCK)+"_";
        for(String name:vFileList){
            name = FileUtils.getUrlFileName(name);
            // Locked files get no thumbnail here, as downloadThumbVideo also skips them.
            if (name.startsWith(lockPrefix)) {
                continue;
            }
            paths.put(UtilPath.getThumbCache(mac) + name + "_thumb.JPG", name+"_T.jpg");
        }
        return paths;
    }
}
