/*
 * Keeps the list of recorded playback segments for a camera and fills a per-network cache folder
 * with their thumbnail packages. downloadThumbs starts one pool thread that repeatedly picks the
 * missing segment pack nearest the play position, downloads it as a tar over the camera transport,
 * unpacks it, and in batches appends the unpacked images to the shared thumbInfos list.
 * reloadThumbInfos and registerListener both end in notifyThumbUpdate, which sorts that list by
 * time and hands it to every registered listener. thumbInfos is guarded by thumbListLock and the
 * listener list by its own monitor. thumbPath starts as a temp folder and is replaced by
 * updateThumbPath before downloads or cleanup read it.
 */
package com.rendara.sdk.cam.resmgr;

import android.annotation.SuppressLint;

import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.base.utils.CommonUtil;
import com.rendara.sdk.base.utils.TimeUtils;
import com.rendara.sdk.cam.resmgr.listener.UpdateThumbListener;
import com.rendara.sdk.cam.resmgr.model.ThumbInfo;
import com.rendara.sdk.cambase.listener.OnCamResourceListener;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.PlayFile;
import com.rendara.sdk.cambase.model.ResFile;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
class PlaybackThumbManager{

    /**
     * Folder and pack names are appended straight onto this value, so the path set by
     * updateThumbPath ends with a separator.
     */
    public String thumbPath = DDPSDK.getSDKCachePathPb() + "/temp";

    private static final String[] NO_MEDIA_FILES = { ".nomedia" };

    /*缩略图列表刷新过程锁*/
    private Object thumbListLock = new Object();
    /*读取缩略图文件夹的锁*/
    private Object folderLock = new Object();
    /**
     *全部缩列图集合
     */
    private List<ThumbInfo> thumbInfos = new LinkedList<>();
    /**
     * 所有录像片段
     */
    private List<PlayFile> playBackList;
    /** 是否激活 */
    public boolean isEnabled = false;
    /** 缩略图更新监听器列表*/
    private ArrayList<UpdateThumbListener> thumbListeners = new ArrayList<>();
    /**
     * 是否正在下载缩略图
     */
    private boolean thumbDowning = false;
    /**
     * Starts true and is cleared only when a download thread is started; the loop and the download
     * listener's isInterrupt both read it.
     */
    private boolean interrupted = true;

    /**
     * Long.MAX_VALUE means no play position, and the nearest-pack search then anchors on the last
     * segment.
     */
    private long playTime = Long.MAX_VALUE;

    /**
     * Raw Comparator, hence the rawtypes suppression; it orders ThumbInfo entries by ascending
     * time.
     */
    private Comparator<ThumbInfo> timeComparator = new Comparator() {
        @Override
        public int compare(Object object1, Object object2) {
            return compareThumbs((ThumbInfo)object1, (ThumbInfo)object2);
        }

        public int compareThumbs(ThumbInfo lhs, ThumbInfo rhs){
            if(lhs.time > rhs.time){
                return 1;
            }else if(lhs.time < rhs.time){
                return -1;
            }else{
                return 0;
            }
        }
    };

    /**
     * Stores the caller's list object itself, so updatePlayBackList later adds to and removes from
     * that same list.
     */
    void setPlayBackList(List<PlayFile> playBackList) {
        if(playBackList != null){
            VLog.v("PlaybackMgr", "playBackList.size() = " + playBackList.size());
        }

        this.playBackList = playBackList;
    }

    /**
     * Needs an exact match on start; returns the first such segment, or null for a missing or
     * empty list, a negative start or no match.
     */
    PlayFile getPlayFileByStart(long start) {
        PlayFile file = null;
        if (playBackList == null || playBackList.size() <= 0 || start < 0) {
            VLog.e("PlaybackMgr", "playBackList == null || playBackList.size() <= 0, return null");
            return null;
        }

        for (PlayFile pf : playBackList) {
            if (start == pf.start) {
                file = pf;
                break;
            }
        }
        return file;
    }

    /**
     * 列表变化时，更新本地录像列表,使在线列表更新生效
     * @param change ADD 为添加, DELETE 为删除
     */
    void updatePlayBackList(OnCamResourceListener.CHANGE change,  PlayFile playFile) {
        VLog.v("PlaybackMgr", "updatePlayBackList change = " + change + ", playFile = " +  playFile);

        if (null != playFile) {
            if (change == OnCamResourceListener.CHANGE.ADD && playBackList != null && !playBackList.contains(playFile)) {
                playBackList.add(playFile);
            }

            if ((change == OnCamResourceListener.CHANGE.DELETE) && playBackList != null && playBackList.contains(playFile)) {
                playBackList.remove(playFile);
            }
        }
    }

    /**
     * 下载当前相机录像回放列表的缩略图
     */
    void downloadThumbs(final Camera camera){
        if(camera == null){
            VLog.v("PlaybackMgr", "cam == null");
        }else{
            VLog.v("PlaybackMgr", "cam.isConnected = " + camera.isConnected
                    + ", cam.camCapability.isSupportThumb = " + camera.camCapability.isSupportThumb
                    + ", isThumbDowning = " + thumbDowning
                    + ", playBackList.size() = " + (playBackList == null ? null : playBackList.size()));
        }

        if (null == camera || !camera.isConnected
                || !camera.camCapability.isSupportThumb || thumbDowning) {
            return;
        }

        if (playBackList == null || playBackList.size() <= 0) {
            return;
        }

        // interrupted is cleared before the thread starts so the listener's isInterrupt does not
        // stop the first download at once; thumbDowning makes later calls return until the thread
        // ends.
        interrupted = false;
        thumbDowning = true;

        VThreadPool.start(new VRunnable("download_thumb_thread:" + camera.camFactoryInfo.mac) {
            // untarNames holds unpacked folders not yet loaded into thumbInfos, failCounts counts
            // failures per pack name, and downName is the pack being fetched so the listener can
            // charge a failure to it.
            ArrayList<String> untarNames = new ArrayList<>();
            HashMap<String, Integer> failCounts = new HashMap<>();
            String downName;

            @Override
            public void vrun() {
                TimeUtils.sleep(100);
                ITransport transport;
                try {
                    // If the transport is not initialised, thumbDowning is cleared so a later
                    // downloadThumbs call can start again.
                    updateThumbPath(camera);
                    transport = camera.getTransport();
                } catch (TransportUnInitiallizedException e) {
                    VLog.e("PlaybackMgr", e);
                    thumbDowning = false;
                    return;
                }

                DownloadProgressListener listener = new DownloadProgressListener() {
                    @Override
                    public void onStopped(String savePath) {
                    }

                    @Override
                    public void onFinish(String savePath) {
                        long fileSize = new File(savePath).length();
                        // A saved file under 100 bytes counts as a failure without trying to
                        // unpack it.
                        boolean untarSuc = fileSize>=100 && CommonUtil.unTar(savePath, thumbPath, true);
                        if(untarSuc) {
                            String filePath = FileUtils.getUrlFileName(savePath);

                            // Unpacking must leave a directory under thumbPath named after the
                            // saved file; if it does not, the pack is charged a failure like an
                            // error.
                            File ff = new File(thumbPath + filePath);
                            if(ff.exists() && ff.isDirectory()){
                                untarNames.add(filePath);
                            }else{
                                this.onDownError(null);
                            }
                            VLog.v("PlaybackMgr", "thumb tar download  untar ok:" + savePath+"==="+untarNames.size());
                        }else{
                            // A bad archive is logged, deleted from the cache and charged a
                            // failure, so the pack stays missing and can be picked again.
                            logTarContent(savePath);
                            FileUtils.deleteFile(savePath);
                            this.onDownError(null);
                            VLog.i("PlaybackMgr", savePath + " untar error, please check.");
                        }
                    }

                    @Override
                    public void onDownError(TransportException e) {
                        // Each failure adds one to the pack's count; after the third,
                        // getFailedNames drops it from the search. The 333 ms sleep spaces out
                        // retries.
                        if (failCounts.containsKey(downName)) {
                            failCounts.put(downName, failCounts.get(downName) + 1);
                        } else {
                            failCounts.put(downName, 1);
                        }
                        TimeUtils.sleep(333);
                    }

                    @Override
                    public boolean isInterrupt() {
                        return interrupted;
                    }

                    @Override
                    public void onDownloadSize(long size) {
                    }

                    @Override
                    public void onStart(long total_size) {
                    }
                }; // end listener

                String noDownName = getNoDownThumbPackNameByTime(camera, getPlayTime(), getFailedNames());


                VLog.v("PlaybackMgr", "before while downName = " + noDownName);
                // Ends when no pack is left to fetch, the run is interrupted, or the camera
                // disconnects.
                while (noDownName != null && !interrupted) {
                    if(!camera.isConnected){
                        break;
                    }
                    // downName must be set before download so any failure reported through the
                    // listener is counted against this pack.
                    downName = noDownName;
                    transport.download(downName, new File(thumbPath + downName), listener, true);
                    long playTime = getPlayTime();
                    noDownName = getNoDownThumbPackNameByTime(camera, playTime, getFailedNames());
                    // Reloads in batches of 10 unpacked packs, and also at the end or on
                    // interrupt. While thumbInfos is still empty it reloads once 2 packs are
                    // ready, so the first thumbnails show early.
                    if (untarNames.size() >= 10) {
                        reloadThumbInfos(untarNames);
                        untarNames.clear();
                    } else if (noDownName == null
                            || interrupted
                            || (thumbInfos.size() == 0 && untarNames.size() >= 2)) {
                        reloadThumbInfos(untarNames);
                        untarNames.clear();
                    }

                } // end while

                // Clearing the flag lets the next downloadThumbs call start a new thread.
                thumbDowning = false;
            } // end run

            // Packs that failed 3 or more times are left out of the search; fewer failures still
            // allow retries.
            private Set<String> getFailedNames() {
                Set<String> failedNames = new HashSet<>();
                for(Map.Entry<String, Integer> entry : failCounts.entrySet()) {
                    if(entry.getValue() >= 3) {
                        failedNames.add(entry.getKey());
                    }
                }
                return failedNames;
            }
        }); // end new runnable
    }

    /**
     * 清理未使用的缩略图
     */
    void cleanUnusedThumbs(final Camera camera) {
        // While thumbPath is still the temp default, it is first switched to the camera's folder
        // so the right folder is cleaned.
        if ((DDPSDK.getSDKCachePathPb() + "/temp").equals(thumbPath)) {
            updateThumbPath(camera);
        }
        File rootFloder = new File(thumbPath);
        VLog.v("PlaybackMgr", "rootFloder.exists() = " + rootFloder.exists() + ", rootFloder.isDirectory() = " + rootFloder.isDirectory());
        if (rootFloder.exists() && rootFloder.isDirectory()) {
            // The folder listing is taken here, before the thread starts, and the thread compares
            // against this snapshot.
            final File[] thumbFloders = rootFloder.listFiles();

            if (null == thumbFloders || thumbFloders.length < 50) {
                VLog.v("PlaybackMgr", "for thumbFloders no need to clean thumb folder.");
                return;
            }

            if (playBackList == null || playBackList.size() < 20) {
                VLog.v("PlaybackMgr", "for playBackList no need to clean thumb folder.");
                return;
            }
            VThreadPool.start(new VRunnable("delect_unuse_thumb_thread:" + camera.camFactoryInfo.mac){
                @Override
                public void vrun() {
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < playBackList.size(); i++) {
                        list.add(thumbPath
                                + formatFolderName((playBackList.get(i)).start));
                    }


                    VLog.v("PlaybackMgr", "size = " + list.size() + ", thumbFloders.length = " + thumbFloders.length);

                    // 找到磁盘缓存中的无效文件
                    List<String> shouldBeDelFiles = new ArrayList<>();
                    for (File file : thumbFloders) {
                        if(list.indexOf(file.getAbsolutePath()) == -1){
                            shouldBeDelFiles.add(file.getAbsolutePath());
                        }
                    }
                    VLog.v("PlaybackMgr", "size = " + shouldBeDelFiles.size() + ", shouldBeDelFiles = " + shouldBeDelFiles);

                    // 删除文件
                    for(String path : shouldBeDelFiles){
                        try {
                            // Each deletion is tried on its own, so one failure does not stop the
                            // others.
                            FileUtils.DeleteFolder(path, null);
                        } catch (Exception e) {
                            VLog.e("PlaybackMgr", e.toString());
                        }
                    }
                }
            });
        }
    }

    private void updateThumbPath(Camera camera) {
        // One cache folder per camera network, keyed by the Wi-Fi BSSID after
        // FileUtils.forceTrimFileName, and created if missing.
        thumbPath = DDPSDK.getSDKCachePathPb() + "/" + FileUtils.forceTrimFileName(camera.netInfo.wifiBSSID) + "/";

        FileUtils.createIfNoExists(thumbPath);

        VLog.v("PlaybackMgr", "updateThumbPath PLAYBACK_THUMB_FOLDER = " + thumbPath);
    }

    /**
     * 解压错误时，打印tar中的内容，便于分析
     */
    private void logTarContent(String savePath) {
        File file = new File(savePath);
        // Reads the archive as text lines for the log; an IOException is only printed, so the
        // caller's failure handling still runs.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while((line = reader.readLine()) != null){
                VLog.v("PlaybackMgr", "contentErrorTar = " + line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取离播放时间最近的未下载缩略图包名
     */
    private String getNoDownThumbPackNameByTime(Camera camera,
                                                long playTime, Set<String> failedNames) {
        if (playBackList == null || playBackList.isEmpty()) {
            VLog.v("PlaybackMgr", "getNoDownThumbPackeNameByPlayTime getNoDownThumbPackeNameByPlayTime return.");
            return null;
        }

        try {
        int position = 0;
        PlayFile pf = playBackList.get(playBackList.size() - 1);
        int size = playBackList.size();
        // If the loop finds no match it ends on the last segment, so pf and position still point
        // at the end of the list.
        if(playTime != Long.MAX_VALUE){
            for(int i = 0; i<size; i++){
                PlayFile temp = playBackList.get(i);
                pf = temp;
                position = i;
                if(playTime >= temp.start && playTime <= temp.start+temp.duration){
                    break;
                }
            }
        }

        // 当前缩列图
        String noDownThumbPack = getMissingThumbPackName(pf, playTime, failedNames);
        if (noDownThumbPack != null) {
            return noDownThumbPack;
        }

        int offset = 0;
        // Offsets grow from 0, and at offset 0 both sides check the anchor itself. Example with 5
        // segments and anchor 2: it checks 2/2, then 1/3, then 0/4; offset then becomes 3, both
        // indices are out of range, and null is returned.
        while (true) {
            // 当前时间向前查找
            String pre = null;
            if (position - offset > -1) {
                PlayFile prePf = playBackList.get(position - offset);
                pre = getMissingThumbPackName(prePf, prePf.start + prePf.duration, failedNames);
            }

            // 当前时间向后查找
            String next = null;
            if (position + offset < size) {
                PlayFile nextPf = playBackList.get(position + offset);
                next = getMissingThumbPackName(nextPf, nextPf.start, failedNames);
            }

            offset++;
            // 往两边浮动
            if (pre != null || next != null) {
                if (pre == null) {
                    return next;
                } else if (next == null) {
                    return pre;
                }

                // 确定两边谁离当前时间更近
                String playTimeStr = formatFolderName(playTime);
                // When both sides have a missing pack, String.compareTo values of the formatted
                // names stand in for distance from the play time; on a tie the earlier side, pre,
                // wins.
                return playTimeStr.compareTo(pre) > next.compareTo(playTimeStr) ? next : pre;

            } else if (position - offset <= -1
                    && position + offset >= size) {
                // 两边都没找到
                return null;
            }
        } // end while
        } catch (Exception e) {
            VLog.e("PlaybackMgr", "getNoDownThumbPackeNameByPlayTime()", e);
        }
        return null;
    }

    /**
     * A pack counts as missing when no entry named after the segment's formatted start exists
     * under thumbPath and its name plus ".tar" is not in failedNames.
     */
    private String getMissingThumbPackName(PlayFile pf, long startTime, Set<String> failedNames) {
        String packName;
        String packPath;
        packPath = thumbPath + formatFolderName(pf.start);
        File packFile = new File(packPath);
        if (!packFile.exists()) {
            packName = packFile.getName() + ".tar";
            if (!failedNames.contains(packName)) {
                return packName;
            }
        }
        return null;
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat instances are not thread-safe
     * and this runs on the download and cleanup threads. The default time zone is used, so names
     * follow the device's zone.
     */
    private static String formatFolderName(long time) {
        SimpleDateFormat format = new SimpleDateFormat(ResFile.DATE_FILE_NAME);
        return format.format(new Date(time));
    }


    /**
     * 获取当前播放时间
     */
    private long getPlayTime() {
        return playTime;
    }

    /**
     * 读取时间标签更新缩列图
     */
    private void reloadThumbInfos(List<String> packeNames) {
        synchronized (thumbListLock) {
            for (String packeName : packeNames) {
                File ff = new File(thumbPath + packeName);
                if (ff.exists() && ff.isDirectory()) {
                    File[] thumbs = ff.listFiles();
                    if(thumbs == null){
                        continue;
                    }
                    try {
                        // Files whose names do not parse as a time are skipped. An exception
                        // abandons the rest of that folder only, and the other folders are still
                        // read.
                        for (int i = 0; i < thumbs.length; i++) {
                            long time = parseTimeFromName(thumbs[i].getName());
                            if (-1 != time) {
                                thumbInfos.add(new ThumbInfo(thumbs[i].getCanonicalPath(), time));
                            }
                        }
                    } catch (Exception e) {
                        VLog.e("PlaybackMgr", e);
                    }
                }
            }
            notifyThumbUpdate(thumbInfos);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private long parseTimeFromName(String picNmae){
        try{
            SimpleDateFormat format = new SimpleDateFormat(ResFile.DATE_FILE_NAME);
            return format.parse(FileUtils.getFileNameNoEx(picNmae)).getTime();
        }catch(Exception e){
            return -1;
        }
    }

    /**
     * Reads one segment's folder straight from disk under folderLock, without using the shared
     * thumbInfos. The result is unsorted, and an empty list is returned when the folder is absent.
     */
    List<ThumbInfo> getThumbInfos(PlayFile playFile) {
        synchronized (folderLock) {
            List<ThumbInfo> thumbInfos = new ArrayList<>();
            String folderPath = thumbPath + formatFolderName(playFile.start);
            File thumbFloder = new File(folderPath);
            if (thumbFloder.exists() && thumbFloder.isDirectory()) {
                File[] thumbs = thumbFloder.listFiles();
                for (File tmb : thumbs) {
                    long time = parseTimeFromName(tmb.getName());
                    if (time != -1) {
                        try {
                            thumbInfos.add(new ThumbInfo(tmb.getCanonicalPath(), time));
                        } catch (IOException e) {
                            VLog.e("PlaybackMgr", e.toString());
                        }
                    }
                }
                return thumbInfos;
            }else{
                VLog.v("PlaybackMgr", "thumbFloder.exists() && thumbFloder.isDirectory() : false");
            }
        }

        return new ArrayList<>();
    }

    /**
     * A null or already registered listener is not added again. With isResponese, after 500 ms a
     * pool thread notifies every registered listener with the current list, not only the new one.
     */
    void registerListener(UpdateThumbListener l, boolean isResponese){
        if(l == null){
            return;
        }

        synchronized (thumbListeners) {
            if (!thumbListeners.contains(l)) {
                thumbListeners.add(l);
            }
        }

        if(isResponese){
            VThreadPool.start(new VRunnable("register_responese_thread"){
                @Override
                public void vrun() {
                    TimeUtils.sleep(500);
                    notifyThumbUpdate(thumbInfos);
                }
            });
        }
    }

    /**
     * Removal relies on equals, the same check used when registering.
     */
    void unregisterListener(UpdateThumbListener l){
        synchronized (thumbListeners) {
            if (thumbListeners.contains(l)) {
                thumbListeners.remove(l);
            }
        }
    }

    /**
     * Sorts the given list in place and passes that same list object to each listener on the
     * caller's thread. Locks are always taken as thumbListLock, then thumbListeners.
     */
    void notifyThumbUpdate(List<ThumbInfo> infos) {
        synchronized (thumbListLock) {
            Collections.sort(infos, timeComparator);
            VLog.v("PlaybackMgr", "notify updateThumb ,size:" + infos.size());
            synchronized (thumbListeners) {
                for (UpdateThumbListener listener : thumbListeners) {
                    listener.updateThumb(infos);
                }
            }
        }
    }
}
