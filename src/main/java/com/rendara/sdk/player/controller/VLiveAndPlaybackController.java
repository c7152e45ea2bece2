/*
 * Drives one camera's video through a media player library, switching between live streaming and
 * playback of recorded files, and takes snapshots. For live, play asks PlayerServer to switch the
 * device and then points the library at the camera IP. For playback, it binary-searches the
 * per-camera playback list for the file covering a seek time and seeks into it. currentPlaybackUrl
 * and curLiveMode are shared state: an empty url means the device must be switched to playback
 * before the first seek, and curLiveMode picks how a snapshot is taken. initPlayerLib must run
 * before the methods that use mLib without a null check, and play does nothing until setCamera has
 * supplied a connected camera.
 */
package com.rendara.sdk.player.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.rendara.sdk.base.msg.MsgData;
import com.rendara.sdk.base.tools.VTask;
import com.rendara.sdk.base.utils.CommonUtil;
import com.rendara.sdk.base.utils.StringUtils;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.Msgid;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.EventFile;
import com.rendara.sdk.cambase.model.PlayFile;
import com.rendara.sdk.cambase.model.ResFile;
import com.rendara.sdk.player.service.PlayerServer;
import com.rendara.sdk.player.view.VPlayerContainerView;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.PlayerSpecialOprateInterface;
import com.bririrex.app.sdk.player.TcpAndIjkPlayerLib;
import com.bririrex.app.sdk.player.TcpAndMediaPlayerLib;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 单个播放线路控制器 <br/>
 * 包含视频回放与直播功能
 */
public final class VLiveAndPlaybackController extends VPlayerController {
    //当前播放视频url
    private String currentPlaybackUrl = "";
    //当前播放类型
    public int curLiveMode = -1;
    //回放列表
    private HashMap<Camera, List<PlayFile>> playbackListMap = new HashMap<>();
    //是否支持播放下一个(非最后一个)视频自动播放
    private boolean autoPlayNextFile = false;
    //视频播放服务类
    private PlayerServer playerServer;
    //线程锁
    private Object lock = new Object();
    //摄像头
    private Camera camera;

    /**
     * Only stores the context and view through the superclass and takes the PlayerServer instance;
     * the player library itself is created later by initPlayerLib.
     */
    public VLiveAndPlaybackController(Context context, VPlayerContainerView surfaceView) {
        super(context, surfaceView);
        playerServer = PlayerServer.intance();
    }

    public void setSupportAutoPlayNextFile(boolean support) {
        VLog.v("VLiveAndPlaybackController", "setSupportAutoPlayNextFile = " + support);
        // Read only in handleAsynMsgExt: when false, the single-file end message is logged and
        // ignored, so neither the next file nor the live fallback starts.
        autoPlayNextFile = support;
    }

    public void setPlaybackList(Camera dev, List<PlayFile> list) {
        // The list is stored by reference and replaces any earlier one for this camera;
        // findPlaybackPoint binary-searches it, so entries must be sorted by start with
        // non-overlapping start to start+duration spans.
        playbackListMap.put(dev, list);
    }

    public List<PlayFile> getPlaybackList(Camera dev) {
        // Never returns null: a camera with no list gets an empty ArrayList that is also put into
        // the map, so later additions to the returned list are seen by the lookups here. Lookup
        // follows Camera's equals and hashCode.
        List<PlayFile> list = playbackListMap.get(dev);
        if (list == null) {
            list = new ArrayList<PlayFile>();
            playbackListMap.put(dev, list);
        }
        return list;
    }

    /**
     * Creates the TCP-and-IJK library for the surface view, initialises it and sets the decode
     * mode; it must run before updateZoomMode, updateSurfaceParent or playbackNextFile, which call
     * mLib without a null check.
     */
    @Override
    public void initPlayerLib() {
        VLog.v("VLiveAndPlaybackController", "initPlayerLib surfaceView = " + surfaceView);
        //初始化(创建)播放库实例
        mLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, context, MediaPlayerFactory.MP_TYPE_TCP_AND_IJK, true);
        mLib.init();
        //设置解码模式
        mLib.setDecodeMode(false);
    }

    /**
     * 获取IBitmap
     *
     * @param callback 将IBitmap传递给外面
     */
    public void setPreViewFrameIBitmapCallBack(VCallBack callback) {
        // Only these two library types take a preview-frame callback; for any other type the
        // callback is dropped.
        if (mLib instanceof TcpAndIjkPlayerLib) {
            ((TcpAndIjkPlayerLib) mLib).setPreViewFrameICallback(callback);
        } else if (mLib instanceof TcpAndMediaPlayerLib) {
            ((TcpAndMediaPlayerLib) mLib).setPreViewFrameICallback(callback);
        }
    }

    /**
     * 设置摄像头对象
     *
     * @param lastCam 摄像头对象
     */
    public void setCamera(Camera lastCam) {
        // The camera is read by every play, snapshot and playlist method; replacing it does not
        // stop or reset what is already playing.
        camera = lastCam;
    }

    @Override
    public AbsMediaPlayerLib.PLAYER_STATUS getMpStatus() {
        if (mLib != null) {
            // Returns null rather than a status when the library has not been created, and
            // switchToLive logs that value as is.
            return mLib.getStatus();
        }
        return null;
    }

    @Override
    protected void handleAsynMsgExt(Message msg) {
        // Only codes 265 and 4098 trigger work here; 0 and 274 are only logged, and any other code
        // is ignored.
        switch (msg.what) {
            case 265:
                //播放完成
                VLog.v("VLiveAndPlaybackController", "EventHandler.MediaPlayerEndReached mLib instanceof PlayerSpecialOprateInterface = " + (mLib instanceof PlayerSpecialOprateInterface));
                // Passes the end of playback on to libraries that implement
                // PlayerSpecialOprateInterface; other libraries get no notice.
                if (mLib instanceof PlayerSpecialOprateInterface) {
                    ((PlayerSpecialOprateInterface) mLib).singleFilePlayEnd();
                }
                break;

            case 0:
            case 274:
                VLog.v("VLiveAndPlaybackController", "EventHandler.MediaPlayerVout : " + msg.what);
                break;
            case 4098:
                VLog.v("VLiveAndPlaybackController", "EventHandler.MediaPlaySingleEnd,  msg.obj = " + msg.obj);
                // Returning here skips both the next-file step and the live fallback below.
                if (!autoPlayNextFile) {
                    VLog.v("VLiveAndPlaybackController", "isSupportAutoPlayNextFile false, return.");
                    return;
                }
                // msg.obj is cast to Bundle and its url string is matched against file names in
                // playbackNextFile; when no following file exists or it cannot be set, the player
                // falls back to live with seek time -1.
                if (msg.obj != null) {
                    if (playbackNextFile(((Bundle) msg.obj).getString("url")) == null) {
                        play(CameraServer.LIVE_SWITCH_TYPE, -1);
                    }
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void setZoomMode(int zoomMode) {
        // Applies the new aspect mode, then asks the library to update with it; with no library
        // the call does nothing.
        if (null != mLib) {
            mLib.setCurAspectRatio(zoomMode);
            mLib.updateZoomMode();
        }
    }

    @Override
    public void pause() {

    }

    /**
     * 当前播放状态
     *
     * @return 播放状态
     */
    @Override
    public int getPlayState() {
        return 0;
    }


    /**
     * 播放实现
     *
     * @param playType 直播 还是回放
     * @param seekTime 播放进度
     */
    @Override
    public void play(int playType, long seekTime) {
        VLog.v("VLiveAndPlaybackController", "play playType = " + playType + ", seekTime = " + seekTime);
        // Both checks come before the surface is shown, so a missing or disconnected camera leaves
        // the view as it was.
        if (camera == null || !camera.isConnected) {
            VLog.e("VLiveAndPlaybackController", "dev == null || !dev.isConnected");
            return;
        }
        // The surface is made visible for any playType, even one that matches neither branch
        // below.
        if (null != vPlayerContainerView) {
            VLog.v("VLiveAndPlaybackController", "vPlayerContainerView.setSurfaceViewVisible(true);");
            vPlayerContainerView.setSurfaceViewVisible(true);
        }
        // Live switches by the camera IP; playback seeks to seekTime, whose unit must match the
        // start and duration values in the playback list.
        if (playType == CameraServer.LIVE_SWITCH_TYPE) {
            String ip = camera.ipAddrStr;
            switchToLive(ip);
        } else if (playType == CameraServer.PLAYBACK_SWITCH_TYPE) {
            //回放
            seekPlayback(seekTime);
        }
    }


    /**
     * 回放
     *
     * @param seekTime 回放定位时间
     */
    private void seekPlayback(final long seekTime) {
        // doPost casts doBackground's result to Boolean, so runPlayback must keep returning a
        // Boolean.
        new VTask() {

            @Override
            protected Object doBackground(Object param) {
                return runPlayback(param);
            }

            @Override
            protected void doPost(Object result) {
                onPlaybackResult((Boolean) result);
            }

            protected Boolean runPlayback(Object param) {
                // For a library without PlayerSpecialOprateInterface nothing is done and the task
                // still reports success.
                if (mLib instanceof PlayerSpecialOprateInterface) {
                    boolean isSwitched;
                    PlaybackPoint spoint = findPlaybackPoint(seekTime);
                    // null means the playback list is empty or seekTime lies where the search
                    // finds no file; the device is then not switched.
                    if (null == spoint) {
                        VLog.v("VLiveAndPlaybackController", ("get playback point failed."));
                        return false;
                    }

                    try {
                        ((PlayerSpecialOprateInterface) mLib).setCurDevIp(camera
                                .ipAddrStr);
                        // The library is given the camera IP first, then the file URL is built
                        // from the matched file name by the camera that getCurOprCamera returns.
                        String fileUrl = camera.getCurOprCamera().getPlayBackFileUrl(spoint.fileName);
                        VLog.v("VLiveAndPlaybackController", "spoint:" + spoint.toString() + " fileUrl:" + fileUrl);
                        // An empty url means no playback file is open, as at start, after stop or
                        // after a switch to live, so the device is told to enter playback at
                        // seekTime and the data port is set before the path.
                        if (StringUtils.isEmpty(currentPlaybackUrl)) {
                            //设备切换到回放模式
                            isSwitched = playerServer.playbaclLiveSwitch(camera.getCurOprCamera(), CameraServer.PLAYBACK_SWITCH_TYPE, String.valueOf(seekTime));
                            // If the device refuses, currentPlaybackUrl stays empty and the next
                            // seek asks for the switch again.
                            if (!isSwitched) {
                                return false;
                            }
                            mLib.setAvDataPort(camera.avDataPort);
                            mLib.setMediaPath(fileUrl, 1);
                            mLib.seekTo(spoint.seekOffset);
                        } else {
                            // Within the same file, compared ignoring case, only a seek is needed;
                            // a different file is opened first, and the device is not switched
                            // again.
                            if (fileUrl.equalsIgnoreCase(currentPlaybackUrl)) {
                                mLib.seekTo(spoint.seekOffset);
                            } else {
                                mLib.setMediaPath(fileUrl, 1);
                                mLib.seekTo(spoint.seekOffset);
                            }
                        }
                        // Recorded only after the path and seek succeed; an exception above leaves
                        // the previous url and mode in place and yields false.
                        currentPlaybackUrl = fileUrl;
                        curLiveMode = CameraServer.PLAYBACK_SWITCH_TYPE;
                    } catch (Exception e) {
                        VLog.e("VLiveAndPlaybackController", e);
                        return false;
                    }
                }
                return true;
            }

            protected void onPlaybackResult(Boolean result) {
                if (result) VLog.v("VLiveAndPlaybackController", "playback successful.");
                else VLog.v("VLiveAndPlaybackController", "playback failed.");
            }
        };
    }

    private void switchToLive(final String ip) {

        AbsMediaPlayerLib.PLAYER_STATUS playStatus;
        playStatus = getMpStatus();
        VLog.v("VLiveAndPlaybackController",
                "dev.bssid:" + camera.netInfo.wifiBSSID + ","
                        + "isConnectedByBSSID(dev.bssid):" + true
                        + ",play status:" + playStatus);
        synchronized (lock) {
            new VTask() {
                @Override
                protected Object doBackground(Object param) {
                    return switchToLiveInBackground(param);
                }

                @Override
                protected void doPost(Object result) {
                    onSwitchLiveResult((Boolean) result);
                }

                // Asks the device to go live, and on refusal waits 500 ms and asks once more; the
                // second answer is final.
                protected Boolean switchToLiveInBackground(Object param) {
                    boolean switchResult = false;
                    switchResult = playerServer.playbaclLiveSwitch(camera.getCurOprCamera(), CameraServer.LIVE_SWITCH_TYPE, "");
                    if (!switchResult) {
                        // 重试一次
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // An interrupted wait is logged and the retry still goes ahead at
                            // once.
                            VLog.e("VLiveAndPlaybackController", e.toString());
                        }
                        switchResult = playerServer.playbaclLiveSwitch(camera.getCurOprCamera(), CameraServer.LIVE_SWITCH_TYPE, "");
                    }
                    return switchResult;
                }

                protected void onSwitchLiveResult(Boolean result) {
                    // Only after the device accepts is the library pointed at the camera IP, with
                    // 0 as the second argument where playback files use 1.
                    if (result) {
                        try {
                            mLib.setMediaPath(ip, 0);
                            // Clearing the url forces the next playback seek to switch the device
                            // to playback first; if setMediaPath throws, url and mode keep their
                            // old values.
                            currentPlaybackUrl = "";
                            curLiveMode = CameraServer.LIVE_SWITCH_TYPE;
                        } catch (UnsupportPlayerException e) {
                            VLog.e("VLiveAndPlaybackController", e.toString());
                        }
                    }
                }
            };
        }
    }


    @Override
    public void stop() {
        // With no library nothing happens, not even hiding the surface; otherwise the finally
        // block hides it even when stop throws, and the cleared url makes the next playback seek
        // switch the device again.
        if (null != mLib) {
            VLog.v("VLiveAndPlaybackController", "player mLib stop.");
            try {
                mLib.stop();
                currentPlaybackUrl = "";
            } catch (Exception e) {
                VLog.e("VLiveAndPlaybackController", e.toString());
            } finally {
                if (null != vPlayerContainerView) {
                    VLog.v("VLiveAndPlaybackController", "vPlayerContainerView.setSurfaceViewVisible(false);");
                    vPlayerContainerView.setSurfaceViewVisible(false);
                }
            }
        }
    }

    @Override
    public void snapshot(String localSavePath, DownloadProgressListener l) {
        // Delegates with isSave2Db true, so snapshots taken this way are announced as event
        // images.
        snapshot(localSavePath, l, true);
    }

    @Override
    public void snapshot(final String localSavePath, final DownloadProgressListener l, final boolean isSave2Db) {
        // Both checks return before any task starts, so the listener gets no callback in these
        // cases.
        if (!CommonUtil.sdCardIsAvailable()) {
            VLog.e("VLiveAndPlaybackController", "!CommonUtil.sdCardIsAvailable() return");
            return;
        }
        if (StringUtils.isEmpty(localSavePath)) {
            VLog.e("VLiveAndPlaybackController", "localSavePath isEmpty, return");
            return;
        }
        new VTask() {
            @Override
            protected Object doBackground(Object param) {
                return takeSnapshot(param);
            }

            @Override
            protected void doPost(Object result) {
                onSnapshotDone((Integer) result);
            }

            protected Integer takeSnapshot(Object param) {
                VLog.v("VLiveAndPlaybackController", "localSavePath = " + localSavePath
                        + ", curLiveMode = " + curLiveMode);
                // curLiveMode selects the method: in live mode the image is fetched from the
                // camera over HTTP; otherwise, including the initial -1 before any play, the
                // library writes it from the current stream.
                if (CameraServer.LIVE_SWITCH_TYPE == curLiveMode) {
                    // The remote name is A_ followed by the local time in yyyyMMddHHmmss form,
                    // requested from the camera's IP.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    String remoteUrl = "http://" + camera.ipAddrStr + "/A_"
                            + df.format(new Date()) + ".jpg";
                    VLog.v("VLiveAndPlaybackController", "remoteUrl = " + remoteUrl);
                    HttpDownloader downloader = new HttpDownloader();
                    downloader.bandwidthMode = HttpDownloader.NORMAL_MODE;
                    //从设备下载抓拍图片到本地
                    final File localFile = new File(localSavePath);
                    // Besides forwarding to the caller's listener, onFinish builds an EventFile
                    // from the camera MAC, the local file name, the current time, path and size,
                    // and posts it with Msgid.SNAPSHOT.
                    ProgressListenerProxy listenerProxy = new ProgressListenerProxy(l) {

                        @Override
                        public void onFinish(String filePath) {
                            super.onFinish(filePath);
                            VLog.v("VLiveAndPlaybackController", "onFinish isSave2Db = " + isSave2Db);
                            if (isSave2Db) {
                                EventFile file = new EventFile(camera.netInfo.camMAC, localFile.getName());
                                file.start = System.currentTimeMillis();
                                file.locaPath = localSavePath;
                                file.fileSize = localFile.length();
                                file.type = ResFile.RES_TYPE.EVENT_IMAGE;

                                CameraServer.intance().notifyMsg(new MsgData(Msgid.SNAPSHOT, camera).put("file", file));
                            }
                        }
                    };
                    try {
                        // Only an exception here yields -1; otherwise the task reaches the final
                        // return 0, and the download's outcome reaches the caller through the
                        // listener.
                        downloader.downloadFile(remoteUrl, localFile, listenerProxy, false);
                    } catch (Exception e) {
                        VLog.e("VLiveAndPlaybackController", e.toString());
                        return -1;
                    }
                } else {
                    // Success needs both the library's result and the file on disk; a true result
                    // without a file still counts as failure.
                    boolean rst = mLib.snapshot(localSavePath);
                    final File downedFile = new File(localSavePath);
                    DownloadProgressListener listener = new ProgressListenerProxy(l) {
                        @Override
                        public void onFinish(String filePath) {
                            super.onFinish(filePath);
                            if (isSave2Db) {
                                EventFile file = new EventFile(camera.netInfo.camMAC, downedFile.getName());
                                file.start = System.currentTimeMillis();
                                file.locaPath = localSavePath;
                                file.fileSize = downedFile.length();
                                file.type = ResFile.RES_TYPE.EVENT_IMAGE;

                                CameraServer.intance().notifyMsg(new MsgData(Msgid.SNAPSHOT, camera).put("file", file));
                            }
                        }
                    };
                    VLog.v("VLiveAndPlaybackController", "snapshot:rst=" + rst + "," + localSavePath + ",downedFile.exists()" + downedFile.exists());
                    if (rst && downedFile.exists()) {
                        // With no downloader on this path, onFinish or onDownError is called
                        // directly, so the caller gets the same callbacks as on the HTTP path.
                        listener.onFinish(localSavePath);
                        return 0;
                    } else {
                        listener.onDownError(new TransportException());
                        return -1;
                    }
                }
                return 0;
            }

            protected void onSnapshotDone(Integer result) {

            }
        };
    }

    /**
     * 播放回放列表中指定文件的下一个文件
     *
     * @param playedUrl 已播放完成的文件名
     * @return 下一个播放的文件，没有则返回null
     */
    public PlayFile playbackNextFile(String playedUrl) {
        // Uses the same list key as seekPlayback; the first name equal to playedUrl ignoring case
        // that has a successor picks that successor, and a match only at the last entry, or no
        // match, leaves nextFile null.
        List<PlayFile> oprDevFiles = getPlaybackList(camera.getCurOprCamera());
        PlayFile nextFile = null;
        for (int i = 0; i < oprDevFiles.size(); i++) {
            PlayFile tmp = oprDevFiles.get(i);
            if (tmp.name.equalsIgnoreCase(playedUrl)) {
                if (i + 1 < oprDevFiles.size()) {
                    nextFile = oprDevFiles.get(i + 1);
                    break;
                }
            }
        }
        if (null != nextFile) {
            try {
                //拼接回放 url
                String url = camera.getCurOprCamera().getPlayBackFileUrl(nextFile.name);
                //设置地址
                mLib.setMediaPath(url, 1, false);
                // State changes only after the path is set; on UnsupportPlayerException null is
                // returned, which handleAsynMsgExt treats like the end of the list.
                currentPlaybackUrl = url;
                curLiveMode = CameraServer.PLAYBACK_SWITCH_TYPE;
                return nextFile;
            } catch (UnsupportPlayerException e) {
                VLog.e("VLiveAndPlaybackController", e);
            }
        }
        return null;
    }

    /**
     * Searches for the file with start <= seekTime < start + duration. With files at 0, 200 and
     * 400, each 100 long, seekTime 250 hits index 1; 150 misses, but the last step raises low past
     * index 0, so index 0 is used; an empty list leaves position at -1 and gives null.
     */
    private PlaybackPoint findPlaybackPoint(long seekTime) {
        int position = -1;
        int target = -1;
        List<PlayFile> oprDevFiles = getPlaybackList(camera.getCurOprCamera());
        int low = 0;
        int high = oprDevFiles.size() - 1;
        //对有序序列实现二分查找
        while (low <= high) {
            // position keeps the last index compared, which the miss rule below relies on.
            int mid = (low + high) / 2;
            position = mid;
            if (seekTime < oprDevFiles.get(mid).start) {
                high = mid - 1;
            } else if (seekTime < (oprDevFiles.get(mid).start + oprDevFiles
                    .get(mid).duration)) {
                target = mid;
                break;
            } else {
                low = mid + 1;
            }
        }
        //未命中时，若最后比较的文件仍在查找范围内则使用该文件
        if (-1 == target && -1 != position && position <= high) {
            // The fallback applies only when the final step raised low, which leaves high equal to
            // position; if the final step lowered high, position is above high and no file is
            // chosen.
            VLog.i("VLiveAndPlaybackController", "PlaybackFile seekTime is out of list");
            target = position;
        }
        PlaybackPoint spoint = null;
        if (-1 != target) {
            PlayFile file = oprDevFiles.get(target);
            spoint = new PlaybackPoint();
            spoint.fileName = file.name;
            // The offset is the time past the file start divided by compressRaito, rounded up and
            // cast to int; seekTime 250 in a file starting at 200 with ratio 2 gives 25.
            spoint.seekOffset = (int) Math.ceil((seekTime - file.start)
                    / file.compressRaito);
        }
        return spoint;
    }

    /**
     * Each callback is forwarded only when a listener was given, so snapshot accepts a null
     * listener; the subclasses in snapshot extend onFinish and call super first.
     */
    private class ProgressListenerProxy implements DownloadProgressListener {
        private DownloadProgressListener wrappedListener;

        public ProgressListenerProxy(DownloadProgressListener listener) {
            wrappedListener = listener;
        }

        public void onStart(long fileSize) {
            if (wrappedListener != null) wrappedListener.onStart(fileSize);
        }

        public void onDownloadSize(long downSize) {
            if (wrappedListener != null) wrappedListener.onDownloadSize(downSize);
        }

        public void onDownError(TransportException e) {
            if (wrappedListener != null) wrappedListener.onDownError(e);
        }

        public void onStopped(String filePath) {
            if (wrappedListener != null) wrappedListener.onStopped(filePath);
        }

        public void onFinish(String filePath) {
            if (wrappedListener != null) wrappedListener.onFinish(filePath);
        }

        /**
         * Always false, so the wrapped listener's own isInterrupt is never consulted through this
         * proxy.
         */
        public boolean isInterrupt() {
            return false;
        }
    }

    /**
     * Result of findPlaybackPoint: the file name to build the playback URL from and the offset
     * that seekPlayback passes to seekTo.
     */
    static class PlaybackPoint {
        public String fileName;
        public long seekOffset;

        public String toString() {
            return "url:" + fileName + ",offset:" + seekOffset;
        }
    }

    /**
     * 比例调整
     */
    public void updateZoomMode() {
        // Needs initPlayerLib to have run, since mLib is used here without the null check that
        // setZoomMode has.
        mLib.updateZoomMode();
    }

    /**
     * 设置父控件的宽高
     *
     * @param parentWidth  父控件宽度
     * @param parentHeight 父控件高度
     */
    public void updateSurfaceParent(int parentWidth, int parentHeight) {
        // Passes the parent container size to the library, width then height; mLib must already
        // exist.
        VLog.v("VLiveAndPlaybackController", "updateSurfaceParent parentWidth = " + parentWidth + ", parentHeight = " + parentHeight);

        mLib.setSurfaceParentWidth(parentWidth);

        mLib.setSurfaceParentHeight(parentHeight);
    }

}
