/*
 * Wraps the camera SDK as a set of static helpers. initCamera must run first: it sets up the SDK
 * singletons, caches the connected camera and registers the lifecycle, file-change and download
 * listeners that the other methods rely on. Download requests enter through downloadFiles, which
 * records each new file in downloadingFile and switches super download mode on when a video is
 * queued. The download callbacks remove finished, cancelled or failed files, and once the list is
 * empty the mode is switched back off. State changes reach the UI as MessageEvent posts on the
 * default EventBus and through the optional DownloadInter and EventFileChangeInter callbacks.
 */
package com.solrotro.trafficviolationrecord.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.base.tools.VTask;
import com.rendara.sdk.cam.resmgr.CameraResMgr;
import com.rendara.sdk.cam.resmgr.ICameraImageVideo;
import com.rendara.sdk.cam.resmgr.listener.onEventDownloadListener;
import com.rendara.sdk.cam.resmgr.model.Album;
import com.rendara.sdk.cam.resmgr.model.BaseFile;
import com.rendara.sdk.cam.resmgr.model.EventImage;
import com.rendara.sdk.cam.resmgr.model.EventVideo;
import com.rendara.sdk.cambase.CameraServer;
import com.rendara.sdk.cambase.listener.OnCamLifeCycleListener;
import com.rendara.sdk.cambase.listener.OnCamResource2NotifyUserListener;
import com.rendara.sdk.cambase.model.CamConfig;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.FileLoadTask;
import com.rendara.sdk.cambase.model.GeneralParam;
import com.rendara.sdk.cambase.network.NetworkMgr;
import com.solrotro.trafficviolationrecord.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CameraMg {
    private static final String TAG = CameraMg.class.getSimpleName();
    private static LinkedHashMap<String, Camera> mCameraIPs = new LinkedHashMap<String, Camera>();
    public static CameraResMgr cameraResMgr;
    /**
     * Camera in use. It is refreshed in onCameraConnected and set to null on disconnect or by
     * disconnectCamera, and it is passed to the SDK as it stands.
     */
    public static Camera cam;
    public static NetworkMgr networkMgr;
    /**
     * Per-batch flag that downloadFiles sets when the batch holds at least one EventVideo.
     */
    static boolean enableSuperMode;
    private static CameraServer cameraServer;
    static OnCamResource2NotifyUserListener onCamResource2NotifyUserListener;//监听camera内部存储文件变化 。比如文件上报 ，删除
    static OnCamLifeCycleListener onCamLifeCycleListener;//监听相机连接生命周期
    static EventFileChangeInter eventFileChangeInter;
    static DownloadInter downloadInter;
    private static Context context;
    /**
     * Files handed to the SDK that have not yet finished, been cancelled or failed. Because
     * contains checks equality, a file is queued only once until a callback removes it.
     */
    private static List<BaseFile> downloadingFile = new ArrayList<>();
    /**
     * Number of videos that finished while a DownloadInter was registered; onLoad combines it with
     * the queue size to weight overall progress.
     */
    private static long downloadFinishFileSize;
    /**
     * Whether super download mode was last switched on here, so a later batch that contains videos
     * does not switch it on a second time.
     */
    private static boolean isSuperMode;
    private static String catchMessage;
    /**
     * Set in onStart and read in onFinish to time a download; it is one shared value, so
     * overlapping downloads overwrite it.
     */
    static long startTime;

    /**
     * Keeps only the latest listener; passing null stops the per-video download callbacks.
     */
    public static void addDownloadInter(DownloadInter dI) {
        downloadInter = dI;
    }

    public static void addEventFileChangeInter(EventFileChangeInter eI) {
        eventFileChangeInter = eI;
    }

    /**
     * Must be called before any other method here, since they all use cameraServer or
     * cameraResMgr. The listeners created below are attached at the end, after every field they
     * touch has been assigned.
     */
    public static void initCamera(Context ctx) {
        context = ctx;
        DDPSDK.init(context, "");
        cameraResMgr = CameraResMgr.instance();
        cameraResMgr.setTrackAutoDownload(false);
        cameraServer = CameraServer.intance();
        networkMgr = NetworkMgr.instance();
        // May be null when no camera is connected yet; onCameraConnected assigns it again.
        cam = cameraServer.getCurrentConnectCamera();

        onEventDownloadListener onEventDownloadListener = new onEventDownloadListener() {
            public void onStart(BaseFile file, FileLoadTask task) {
                Log.w(LogUtil.DOWNLOAD_LOG, "onStart ");
                startTime = System.currentTimeMillis();
                Log.w(LogUtil.DOWNLOAD_LOG, "camera version:" + cam.camVersionInfo.cameraVersion);
                Log.w(LogUtil.DOWNLOAD_LOG, "download start,time :" + Utils.ms2Date(startTime));
            }

            public void onLoad(BaseFile file, FileLoadTask task) {
                if (file instanceof EventVideo) {
                    Log.w(LogUtil.DOWNLOAD_LOG, "onLoad " + task.loadLength * 100L / task.length + "%");
                    // Overall progress gives each file an equal share. For example, with 2 files
                    // still queued (the current one included), 1 finished and the current file at
                    // 50%, the total is 3, so (int)(50 × 1/3) = 16 plus (int)(1 × 100 / 3) = 33,
                    // which gives 49.
                    MainActivity.notificationUtil.updateProgress(100, (int) (task.loadLength * 100L / task.length * (1.0 / (downloadingFile.size() + downloadFinishFileSize))) + (int) (downloadFinishFileSize * 100L / (downloadingFile.size() + downloadFinishFileSize)));
                    if (null != downloadInter) {
                        downloadInter.onLoad((EventVideo) file, task.loadLength * 100L / task.length);
                    }
                }
            }

            public void onCancel(BaseFile file, FileLoadTask task) {
                Log.v(LogUtil.DOWNLOAD_LOG, "onCancel ");
                // A cancelled file also leaves the queue, so an empty queue still resets the mode
                // and posts DOWNLOAD_COMPLETE.
                sendDownloadCompleteMsg(file);
                if (null != downloadInter) {
                    if (file instanceof EventVideo) {
                        downloadInter.onCancel((EventVideo) file);
                    }
                }
            }

            public void onException(BaseFile file, FileLoadTask task, Exception e) {
                Log.v(LogUtil.DOWNLOAD_LOG, "onException ");
                sendDownloadCompleteMsg(file);
                if (null != downloadInter) {
                    if (file instanceof EventVideo) {
                        downloadInter.onFail((EventVideo) file);
                    }
                }
            }

            public void onFinish(BaseFile file, FileLoadTask task) {
                Log.v(LogUtil.DOWNLOAD_LOG, "onFinish ");
                long finishTime = System.currentTimeMillis();
                Log.w(LogUtil.DOWNLOAD_LOG, "download finish,time :" + Utils.ms2Date(finishTime));
                long duration = finishTime - startTime;
                Log.w(LogUtil.DOWNLOAD_LOG, "total time:" + String.valueOf(duration / 1000) + "s");
                Log.w(LogUtil.DOWNLOAD_LOG, "size:" + task.length / 1000l + "kb");
                // The length is divided by elapsed milliseconds, so bytes per ms equals kilobytes
                // per second. For example, 2,000,000 bytes over 4000 ms logs 500.
                Log.w(LogUtil.DOWNLOAD_LOG, "avg speed:" + task.length / duration + "kb/s");
                sendDownloadCompleteMsg(file);
                if (null != downloadInter) {
                    if (file instanceof EventVideo) {
                        downloadInter.onFinish((EventVideo) file);
                        // The count grows only for videos and only while downloadInter is set, so
                        // it matches the share counted in onLoad.
                        downloadFinishFileSize++;
                    }
                }
            }

        };
        onCamResource2NotifyUserListener = new OnCamResource2NotifyUserListener() {

            @Override
            public void onEventFileChange(OnCamResource2NotifyUserListener.CHANGE change, Object obj) {
                if (obj instanceof BaseFile) {
                    String strChange = String.valueOf(change);
                    BaseFile eventFile = (BaseFile) obj;
                    Log.w(LogUtil.DOWNLOAD_LOG, "onEventFileChange change = " + strChange + ", file = " + eventFile.fileName);
                    //云上报文件，客户端处理
                    if (obj instanceof EventImage) {
                        //为图片写入当前定位信息
                        EventImage image = cameraResMgr.queryImageByFilePath(((EventImage) obj).filePath);
                        image.latitude = Utils.location.getLatitude();
                        image.longitude = Utils.location.getLongitude();
                        image.location = Utils.location.getAddress();
                        cameraResMgr.updateImage2DataBase(image);
                    }
                    if (obj instanceof EventVideo) {
                        //记录视频信息
                        catchMessage = ((EventVideo) obj).time + ":" + obj.toString();
                        try {
                            Utils.saveCatchMessage(catchMessage);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != eventFileChangeInter) {
                        eventFileChangeInter.onEventFile((BaseFile) obj);
                    }
                }
            }
        };

        onCamLifeCycleListener = new OnCamLifeCycleListener() {
            @Override
            public void onCameraAdded(Camera camera) {
                Log.e(TAG, "onCameraAdded");
            }

            @Override
            public void onCameraDeleted(final Camera camera) {
                Log.e(TAG, "onCameraDeleted");
                MessageEvent event = new MessageEvent(MessageEvent.DELETED_CAMERA, null);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onCameraConnected(final Camera cam) {
                final ArrayList<EventVideo> videos = new ArrayList<>();
                Log.e(TAG, "onCameraConnected");
                // Downloads from an earlier connection are dropped, so their later callbacks find
                // nothing to remove.
                downloadingFile.clear();//连接上相机了，之前下载的文件记录就清除

                CameraMg.cam = CameraServer.intance().getCurrentConnectCamera();
                MessageEvent event = new MessageEvent(MessageEvent.CONNECT_CAMERA, null);
                EventBus.getDefault().post(event);
                //设置抓图前后的录像参数
                setCamParams();
                // The query runs on a new thread after a 2 s pause, so the UI thread is not
                // blocked; the result is posted as an Integer count with UN_DOWN_LOAD_FILES.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            // This cam is the connected camera passed in as a parameter, not the
                            // static field.
                            if (null != cam) {
                                //通知数据库检测相机未下载资源
                                cameraResMgr.doQueryUndownloadImageVideoAndUpdateDb(cam);//与camera交互，查询出未下载的资源
                                int albumId = (int) Album.get(cam).id;
                                videos.addAll(cameraResMgr.getVideos(albumId, ICameraImageVideo.COMPLETE.UN_DOWN, -1));
                                MessageEvent messageEvent = new MessageEvent(MessageEvent.UN_DOWN_LOAD_FILES, videos.size());
                                EventBus.getDefault().post(messageEvent);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onCameraDisConnected(Camera cam, int err) {
                Log.e(TAG, "onCameraDisConnected");
                CameraMg.cam = null;
                downloadingFile.clear();//断开连接，所有记录清除
                MessageEvent event = new MessageEvent(MessageEvent.DISCONNECT_CAMERA, null);
                EventBus.getDefault().post(event);
            }
        };

        cameraServer.addCameraStateChangeListener(onCamLifeCycleListener);
        cameraServer.addCameraStateChangeListener(onCamResource2NotifyUserListener);
        cameraResMgr.addEventDownloadListener(onEventDownloadListener);

    }

    /**
     * Saves 8 s of recording before and after a capture. doPost logs the same message whatever
     * faultNo comes back.
     */
    private static void setCamParams() {
        final GeneralParam mParam = new GeneralParam();
        mParam.intParam.put(CamConfig.PARAMS_KEY.IMG_FETCH_VIDEO_BEFORE.key, 8);//抓图前的录像时长
        mParam.intParam.put(CamConfig.PARAMS_KEY.IMG_FETCH_VIDEO_AFTER.key, 8);//抓图后的录像时长
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object params) {
                return CameraServer.intance().generalSaveParams(cam, mParam).faultNo;
            }

            @Override
            protected void doPost(Integer res) {
                Log.e(TAG, "cam params set success");
            }
        };
    }

    /**
     * Called from every end state of a download. The check for an empty list also passes when the
     * file was never queued and nothing else is pending.
     */
    private static void sendDownloadCompleteMsg(BaseFile file) {
        if (downloadingFile.contains(file)) {
            downloadingFile.remove(file);
            Log.w(LogUtil.DOWNLOAD_LOG, "download finish,downloadingFile's size:" + downloadingFile.size());
        }
        if (0 == downloadingFile.size()) {//没有文件下载，则恢复普通下载模式
            new VTask<Object, Integer>() {
                @Override
                protected Integer doBackground(Object params) {
                    // isSuperMode is cleared inside the background task, so a downloadFiles call
                    // that runs meanwhile may see it still true.
                    isSuperMode = false;
                    return cameraServer.enableSuperDownloadMode(cam, false).faultNo;
                }

                @Override
                protected void doPost(Integer res) {

                }
            };
            MessageEvent event = new MessageEvent(MessageEvent.DOWNLOAD_COMPLETE, null);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Also clears the static cam, so calls made before the next connection pass null to the SDK.
     */
    public static void disconnectCamera() {
        cameraServer.cameraDisConn(cam, 328193);
        cam = null;
    }

    /**
     * Removes only the two listeners registered on cameraServer; the download listener stays on
     * cameraResMgr.
     */
    public static void exitCameraServer() {
        cameraServer.removeCameraStateChangeListener(onCamLifeCycleListener);
        cameraServer.removeCameraStateChangeListener(onCamResource2NotifyUserListener);
    }

    /**
     * If isCapture is true, files must be non-empty, because its first element is read. Only files
     * not already queued are sent to the SDK.
     */
    public static void downloadFiles(final List<BaseFile> files, boolean isCapture) {
        Log.w(LogUtil.DOWNLOAD_LOG, "downloadFiles,downloadingFile's size:" + downloadingFile.size());

        //没有正在下载的文件时，通知开始下载
        if (0 == downloadingFile.size()) {
            // Short-circuit: files.get(0) is read only for captures, and a capture that starts
            // with an image posts no START_DOWNLOAD.
            if (!isCapture || files.get(0) instanceof EventVideo) {
                MessageEvent event = new MessageEvent(MessageEvent.START_DOWNLOAD, null);
                EventBus.getDefault().post(event);
            }
        }

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                List<BaseFile> files2StartDownload = new ArrayList<>();
                enableSuperMode = false;
                for (BaseFile file : files) {
                    if (!enableSuperMode) {
                        if (file instanceof EventVideo) {
                            enableSuperMode = true;
                        }
                    }

                    if (!downloadingFile.contains(file)) {
                        downloadingFile.add(file);
                        Log.w(LogUtil.DOWNLOAD_LOG, "downloadingFile's size:" + downloadingFile.size());
                        files2StartDownload.add(file);
                    }
                }
                // Super mode is switched on once per run of downloads and is switched off again
                // only when sendDownloadCompleteMsg sees an empty queue.
                if (!isSuperMode && enableSuperMode) {
                    cameraServer.enableSuperDownloadMode(cam, true);
                    isSuperMode = true;
                }
                // Called even when every file was already queued, in which case the list is empty.
                cameraResMgr.download(files2StartDownload);
                return null;
            }
        }.execute();
        if (isCapture) {
            if (files.get(0) instanceof EventVideo) {
                Utils.sendMessage(MessageEvent.CAPTURE_VIDEO, null);
            }
        }
    }

    public interface EventFileChangeInter {
        void onEventFile(BaseFile baseFile);
    }

    /**
     * Callbacks that fire only for EventVideo files. The rate in onLoad is a whole percent from 0
     * to 100 produced by integer division.
     */
    public interface DownloadInter {
        void onLoad(EventVideo video, float rate);

        void onFinish(EventVideo video);

        void onFail(EventVideo video);

        void onCancel(EventVideo video);
    }

    /**
     * Returns the first video whose filePath equals the argument, or null when none does; each
     * video's filePath must be non-null.
     */
    public static EventVideo getVideoByPath(String filePath, List<EventVideo> videoList) {
        for (EventVideo video : videoList) {
            if (video.filePath.equals(filePath)) {
                return video;
            }
        }
        return null;
    }

    /**
     * Collects every video matching videoPath and every image matching imagePath, then sends them
     * to the SDK in one delete call.
     */
    public static void deleteFile(String videoPath, String imagePath, List<EventVideo> videos, List<EventImage> images) {
        List<BaseFile> files2Delete = new ArrayList<>();
        for (EventVideo video : videos) {
            if (video.filePath.equals(videoPath)) {
                files2Delete.add(video);
            }
        }
        for (EventImage image : images) {
            if (image.filePath.equals(imagePath)) {
                files2Delete.add(image);
            }
        }
        cameraResMgr.delete(files2Delete);
    }

    public interface CompressInter {
        void success();

        void fail();
    }

}
