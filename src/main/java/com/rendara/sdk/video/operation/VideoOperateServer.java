/*
 * Runs video jobs on local files (compression, muting, audio replacement or mixing, full-quality
 * copies, trimming and frame grabs), preferring VideoMcLib and MediaHelper when a one-time device
 * check passes and otherwise falling back, mostly to VideoLib. One lazily built instance shares
 * two synchronized maps: caller listeners keyed by output path, and job states (0 init, 1 start, 2
 * finish, 3 failed) keyed by task id, which getOperateResult reads. zipVideo routes to one of
 * eight job methods. The queued ones run a VRunnable on VThreadPool that re-reads the listener
 * from the map at each step and removes it when done. When a VideoMcLib call returns 0, the job's
 * ResamplerCallback sets the final state and tells the listener. Static flags cache the support
 * check and switch the VideoMcLib encoding path off once a frame grab returns -3.
 */
package com.rendara.sdk.video.operation;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.rendara.sdk.base.BaseServer;
import com.rendara.sdk.base.DDPSDK;
import com.rendara.sdk.base.utils.StringUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.video.VideoLib;
import com.bririrex.app.sdk.utils.video.VideoMcLib;
import com.bririrex.app.sdk.utils.video.mc.MediaHelper;
import com.bririrex.app.sdk.utils.video.mc.VideoResampler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements IVideoOperateAdapter on top of BaseServer's authorization; the module name handed to
 * the base constructor is the same entry OnAuthent looks for in the valid-module list.
 */
public class VideoOperateServer extends BaseServer implements IVideoOperateAdapter {
    private static final String LOG_TAG = "VideoOperateServer";
    /**
     * Module key passed to BaseServer and required in the authorization's valid-module list.
     */
    private static final String MODULE_VIDEO_OPT = "sdk_app_video_opt";

    /**
     * Job states stored in operateResults; getOperateResult also reports INIT (0) for a task id it
     * has never seen.
     */
    private static final int OPERATE_RESULT_INIT = 0;
    private static final int OPERATE_RESULT_START = 1;
    private static final int OPERATE_RESULT_FINISH = 2;
    private static final int OPERATE_RESULT_FAILED = 3;

    /**
     * Created once by instance(), under the class lock.
     */
    private static VideoOperateServer sInstance;
    /**
     * Levels returned by getResolutionLevel, ordered so that a >= test against QUALITY_UHD selects
     * clips of at least 2560x1440 in either orientation.
     */
    public static final int QUALITY_DEFUALT = 0;
    public static final int QUALITY_LOW = 1;
    public static final int QUALITY_MID = 2;
    public static final int QUALITY_HD = 3;
    public static final int QUALITY_UHD = 4;

    /**
     * Keyed by output path, so two jobs writing the same file share one slot: a later registration
     * replaces the earlier listener, and whichever job ends first removes it.
     */
    private Map<String, VideoOperateListener> listeners;//<outputFile,listener>
    /**
     * Entries are only ever overwritten, never removed, so a task keeps its last state until the
     * same id is reused and reset to INIT.
     */
    private Map<String, Integer> operateResults;//<taskId,operate_result>

    /**
     * Holds MediaHelper.isSupport for the first path ever checked; once mcSupportChecked is true,
     * that answer is reused for every later path in every job.
     */
    private static boolean mcSupported = false;
    private static boolean mcSupportChecked = false;
    /**
     * Set only by extractFrame when VideoMcLib.getImgFromVideo returns -3; once true, the
     * compression, mute, audio and keep-quality jobs skip VideoMcLib for the rest of the process,
     * while extractFrame and the MediaHelper probes still go by isMcSupported alone.
     */
    private static boolean mcDisabled = false;

    /**
     * Private so that instance() is the only way in; both maps exist before the instance is
     * published.
     */
    private VideoOperateServer(String model) {
        super(model);
        initMaps();
    }

    @Override
    protected String getOnAuthentIllegelMsg() {
        return "Video opt module authorization illegal.";
    }

    /**
     * Both maps are wrapped because pool threads and ResamplerCallback read and write them while
     * callers add entries; each single get, put or remove is atomic, but a get followed by a
     * remove is not one step.
     */
    private void initMaps() {
        listeners = Collections.synchronizedMap(new HashMap<String, VideoOperateListener>());
        operateResults = Collections.synchronizedMap(new HashMap<String, Integer>());
    }

    /**
     * Double-checked locking: the second null test under the class lock keeps two first callers
     * from both building the server, and VideoLib's temp path is pointed at the SDK cache root
     * only on that first build.
     */
    public static VideoOperateServer instance() {
        if(sInstance == null) {
            synchronized (VideoOperateServer.class) {
                if(sInstance == null) {
                    sInstance = new VideoOperateServer(MODULE_VIDEO_OPT);
                    VideoLib.updateTemPath(DDPSDK.getSDKCacheRootDir());
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean OnAuthent() {
        VLog.v(LOG_TAG, "OnAuthent accessAuthentication. = "
                + accessAuthentication
                + ", model = " + MODULE_VIDEO_OPT + ", index = "
                + accessAuthentication.getModuleValidList().indexOf(MODULE_VIDEO_OPT));

        // Both must hold: the authorization is valid and its module list contains
        // sdk_app_video_opt (indexOf gives -1 when it is absent).
        return accessAuthentication.isValid()
                && (accessAuthentication.getModuleValidList().indexOf(MODULE_VIDEO_OPT) != -1);
    }

    /**
     * Returns "WxH" from MediaHelper when the support check passes; for example, width 1920 and
     * height 1080 give "1920x1080". Any exception there falls through to a media store lookup.
     * Null or empty input returns "", as does a path with no media store row.
     */
    @Override
    public String getVideoResolution(String videoFile) {
        String resolution = "";
        if(videoFile == null || videoFile.isEmpty()) {
            return "";
        }
        if(isMcSupported(videoFile)) {
            try {
                Uri uri = Uri.parse("file://"+videoFile);
                int width = MediaHelper.GetWidth(uri);
                int height = MediaHelper.GetHeight(uri);
                resolution = width+ "x" +height;
                return resolution;
            } catch (Exception ignored) {}
        }
        // Matches the row whose _data column equals the path; the sort clause puts the newest
        // first and appends a limit so one row at most comes back. The value is whatever the
        // resolution column holds, in the form getResolutionLevel later parses.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{ videoFile }, "date_added desc limit 0, 1");
        // A null cursor or an empty result leaves the empty string.
        if (cursor != null) {
            if (cursor.moveToNext()) {
                resolution = cursor.getString(cursor.getColumnIndex("resolution"));
            }
            cursor.close();
        }
        VLog.v(LOG_TAG, "resolution=" + resolution);
        return resolution;
    }

    /**
     * Returns -1 for null or empty input and when neither source gives a value. A MediaHelper
     * value is returned as it comes; the fallback reads the media store DURATION column.
     */
    @Override
    public long getVideoDuration(String videoPath) {
        long duration = -1;
        if(videoPath == null || videoPath.isEmpty()) {
            return duration;
        }
        if(isMcSupported(videoPath)) {
            try {
                duration = MediaHelper.GetDuration(Uri.parse("file://"+videoPath));
                return duration;
            } catch (Exception e) {
            }
        }
        // The projection holds only DURATION and DATA; the selection already filters on DATA, and
        // the loop checks equality again and stops at the first exact match.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Video.Media.DURATION,MediaStore.Video.Media.DATA },
                MediaStore.Video.Media.DATA+"=?",
                new String[]{ videoPath }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if(videoPath.equals(url)) {
                    duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    break;
                }
            }
            cursor.close();
        }
        return duration;
    }

    /**
     * Because entries are never removed, a value seen by the first get is still there for the
     * second; an unknown id reads the same as a job queued but not started.
     */
    @Override
    public int getOperateResult(String taskId) {
        try {
            if(operateResults.get(taskId) == null) {
                return OPERATE_RESULT_INIT;
            }
            return operateResults.get(taskId);
        }catch (Exception e) {
            VLog.e(LOG_TAG, e);
            return OPERATE_RESULT_INIT;
        }
    }

    /**
     * Picks one of eight job methods from isReplaceAudio, whether audioFile is non-empty, and
     * keepQuality. For example, isReplaceAudio false, no audio file and keepQuality true go to
     * startKeepVideoMaxQuality, which copies the file or hands it to VideoMcLib.keepVideo.
     * resolution reaches only the mute, replace-audio and keep-quality paths, where it gates
     * VideoMcLib. Empty paths return silently with no state and no listener call.
     */
    @Override
    public void zipVideo(String inputVideoFile, String outPutFile, boolean keepQuality, boolean isReplaceAudio, String audioFile,
                         long audioOffsetMs, String resolution, VideoOperateListener listener, String taskId) {
        if (inputVideoFile == null || inputVideoFile.isEmpty() ||
                outPutFile == null || outPutFile.isEmpty()) {
            return;
        }
        // Replacement with no audio file leads to the mute jobs; with a file it leads to the
        // replace-audio jobs.
        if (isReplaceAudio) {
            if(audioFile == null || audioFile.isEmpty()) {
                if (keepQuality) {
                    startMuteVideo(inputVideoFile, outPutFile, resolution, listener, taskId);
                } else {
                    startZipAndMuteVideo(inputVideoFile, outPutFile, listener, taskId);
                }
            } else {
                if (keepQuality) {
                    startReplaceAudio(inputVideoFile, outPutFile, audioFile, audioOffsetMs, resolution, listener, taskId);
                } else {
                    startZipAndReplaceAudio(inputVideoFile, outPutFile, audioFile, audioOffsetMs, listener, taskId);
                }
            }
        } else {
            // Without replacement, an audio file is mixed in; with none, the video is only
            // compressed or kept at full quality.
            if(audioFile == null || audioFile.isEmpty()) {
                if (keepQuality) {
                    startKeepVideoMaxQuality(inputVideoFile, outPutFile, resolution, listener, taskId);
                } else {
                    startZipVideo(inputVideoFile, outPutFile, listener, taskId);
                }
            } else {
                if (keepQuality) {
                    mixAudio(inputVideoFile, outPutFile, audioFile, audioOffsetMs, listener, taskId);
                } else {
                    startZipAndMixAudio(inputVideoFile, outPutFile, audioFile, audioOffsetMs, listener, taskId);
                }
            }
        }
    }

    /**
     * Never tries VideoMcLib, unlike the other audio jobs: VideoLib.mixAudio gets the offset in
     * seconds, e.g. 1500 ms becomes 1.5f. Reached from zipVideo for keepQuality without
     * replacement, and also public through the adapter.
     */
    @Override
    public void mixAudio(final String inputVideoFileStr, final String outPutFileStr, final String audioFileStr,
                          final long audioOffsetMs, final VideoOperateListener listener, final String task) {
        if(inputVideoFileStr == null || inputVideoFileStr.isEmpty() ||
                outPutFileStr == null || outPutFileStr.isEmpty()) {
            return;
        }
        if(listener != null) {
            // Registering before queuing lets the worker, its error path and later callers find
            // the listener by output path; a null listener leaves any earlier registration for
            // this path in place.
            listeners.put(outPutFileStr, listener);
        }
         /*----------------------------转换开始-----------------------------*/
        operateResults.put(task, OPERATE_RESULT_INIT);
        // The job runs on a VThreadPool thread and this method returns once it is queued, so
        // results arrive only through the listener and getOperateResult.
        VThreadPool.start(new VRunnable("mixAudio:"+FileUtils.getFileName(inputVideoFileStr)) {
            @Override
            public void vrun() {
                // Placeholder only: every path that reaches the result check has assigned retCode
                // first.
                int retCode = -5;//return code
                // Read from the map rather than the parameter, so a later registration for the
                // same output path, or an earlier one when the parameter was null, decides who is
                // told.
                VideoOperateListener tempLis = listeners.get(outPutFileStr);
                setOperateResult(task, OPERATE_RESULT_START);
                if(tempLis != null) {
                    // interrupt() cancels before any work: the state becomes FAILED, neither
                    // onStart nor onError is sent, and the map entry stays registered.
                    if(tempLis.interrupt()) {
                        setOperateResult(task, OPERATE_RESULT_FAILED);
                        return;
                    }
                    tempLis.onStart(outPutFileStr);
                }
                try {
                    // The offset goes over as seconds; 0 means success and any other value is
                    // reported as an error.
                    retCode = VideoLib.getInstance().mixAudio(inputVideoFileStr, audioFileStr, outPutFileStr, (float)audioOffsetMs/1000);
                } catch (Exception e) {
                	VLog.e(LOG_TAG, e);
                	setOperateResult(task, OPERATE_RESULT_FAILED);
                    // Looked up again because another job on the same output path may have
                    // replaced or removed the entry while the library ran.
                    tempLis = listeners.get(outPutFileStr);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                        listeners.remove(outPutFileStr);
                    }
                    return;
                }
                tempLis = listeners.get(outPutFileStr);
                if(retCode == 0) {
                    setOperateResult(task, OPERATE_RESULT_FINISH);
                    if(tempLis != null) {
                        tempLis.onFinish(outPutFileStr);
                    }
                } else {
                    setOperateResult(task, OPERATE_RESULT_FAILED);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                    }
                }
                // Ends the registration for this output path after both success and error.
                listeners.remove(outPutFileStr);
            }
        });
        /* --------------------------转换结束-------------------------- */
    }

    /**
     * Asks VideoLib to stop, then on a pool thread waits until it reports stopped or no longer
     * operating. The listener sees onStart(null), then onFinish(null) or onError(null); the path
     * arguments are null because the stop is not tied to one job. Only VideoLib is stopped here;
     * stopAsync also covers VideoMcLib.
     */
    @Override
    public void stop(final VideoOperateListener listener) {
        VThreadPool.start(new VRunnable("stop covert....") {
            @Override
            public void vrun() {
                if (listener != null) {
                    listener.onStart(null);
                }
                boolean isErr = false;
                try {
                    VideoLib.getInstance().stopConvert();

                    //Wait at most 3 seconds for the conversion to stop
                    int millis = 3000;
                    // Polls every 100 ms; after 30 sleeps (3000 ms) the loop breaks without
                    // setting isErr, so a timeout still ends in onFinish. An interrupted sleep
                    // sets isErr and also breaks.
                    while ((VideoLib.getInstance().isOprating)
                            && !VideoLib.getInstance().isStoppedConvert()) {
                        if (millis > 0) {
                            try {
                                Thread.sleep(100);
                                millis -= 100;
                                continue;
                            } catch (InterruptedException e) {
                                VLog.e(LOG_TAG, e);
                                isErr = true;
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                	VLog.e(LOG_TAG, e);
                    isErr = true;
                }

                // Only an interrupted sleep or an exception from VideoLib leads to onError.
                if(isErr) {
                    if (listener != null) {
                        listener.onError(null);
                    }
                    return;
                }

                if (listener != null) {
                    listener.onFinish(null);
                }
            }
        });
    }

    /**
     * Sends the stop request to both libraries on the caller's thread without waiting; an
     * exception is logged, and if VideoLib throws, VideoMcLib is not asked.
     */
    @Override
    public void stopAsync() {
        try {
            VideoLib.getInstance().stopAsync();
            VideoMcLib.getInstance().stopAsync();
        } catch (Exception e) {
            VLog.e(LOG_TAG, e.toString());
        }
    }

    /**
     * Grabs ten 96x54 JPEG frames synchronously at 0, step, 2·step … 9·step seconds, e.g. step 1.5
     * gives times 0 to 13.5. Frames go to crop_00.jpeg … crop_09.jpeg in a _crop_temp folder, and
     * the paths found there are returned. Returns null, with the task left at INIT, for an empty
     * path, a non-video per FileUtils.isVideo, or a missing file. Marks FAILED and throws on an
     * interrupt or a -5 from VideoLib.
     */
    @Override
    public String[] extractImgsFromVideo(float step, String videoFile, String saveDirPath, VideoOperateListener listener, String taskId) throws Exception {
        // Reset first, so even the early null returns below leave INIT rather than a previous
        // run's state.
        operateResults.put(taskId, OPERATE_RESULT_INIT);
        if(videoFile == null || videoFile.isEmpty() || !FileUtils.isVideo(videoFile)) {
            return null;
        }
        File f = new File(videoFile);
        if(!f.exists()) {
            return null;
        }
        String[] outputs = null;
        long start = System.currentTimeMillis();
        VLog.v(LOG_TAG, "extractImgsFromVideo:"+videoFile);
        VLog.v(LOG_TAG, "extractImgsFromVideo start: " + start);
        String saveDir;
        // A caller folder gets a subfolder named from the video via FileUtils.getUrlFileName plus
        // _crop_temp; without one, getCropTempDir builds the folder under the SDK cache root.
        if (saveDirPath != null && !saveDirPath.isEmpty()) {
            saveDir = saveDirPath + "/" + FileUtils.getUrlFileName(videoFile) + "_crop_temp";
        } else {
            saveDir = getCropTempDir(videoFile);
        }
        FileUtils.createIfNoExists(saveDir);

        String framePrefix = saveDir + "/" + "crop_";
        // Fixed size and count; ten frames make each progress step 10.
        String imgSize = "96x54";
        int count = 10;
        for (int i = 0; i < count; i++) {
            // The caller's listener may interrupt before every frame.
            if (listener != null && listener.interrupt()) {
                operateResults.put(taskId, OPERATE_RESULT_FAILED);
                throw new Exception("extractImgsFromVideo end failed.");
            }
            // Written again for every frame, so the state stays START throughout the loop.
            setOperateResult(taskId, OPERATE_RESULT_START);
            float startTime = i * step;
            // "0" + i yields two-digit names only because i stays below 10: crop_00.jpeg to
            // crop_09.jpeg.
            String imgPath = framePrefix + "0" + i + ".jpeg";
            // An earlier run's frame goes first, so that a frame not taken now is not returned.
            new File(imgPath).delete();
            // Uses VideoLib only, whatever isMcSupported says; the time is in seconds.
            int ret = VideoLib.getInstance().extractImgFromVideo(videoFile, imgPath, imgSize, startTime);
            if (listener != null) {
                // Reported after each attempt, failed or not: (i + 1) * 10, so 10 after the first
                // frame and 100 after the tenth, with the frame path as the third argument.
                listener.onProgressChanged(videoFile, (i + 1) * 10, imgPath);
            }
            // Only -5 stops the run; any other non-zero return lets the loop go on, and that frame
            // is then simply absent from the listing.
            if (ret == -5) {
                operateResults.put(taskId, OPERATE_RESULT_FAILED);
                throw new Exception("extractImgsFromVideo end failed.");
            }

        }
        long end = System.currentTimeMillis();
        VLog.v(LOG_TAG, "extractImgsFromVideo end:cost-" + (end - start));
        File imgDir = new File(saveDir);
        // The folder was created above, so this fails only if creation failed or the folder was
        // removed meanwhile.
        if (!imgDir.exists() || !imgDir.isDirectory()) {
            operateResults.put(taskId, OPERATE_RESULT_FAILED);
            return null;
        }
        // The listing covers the frames of this run only (crop_*.jpeg); other entries, such as the
        // default folder's .nomedia, are left out. Matching JPEGs become full paths.
        outputs = imgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("crop_") && name.endsWith(".jpeg");
            }
        });
        // success turns true once any listed name passes; names containing _temp_cover.jpeg stay
        // in the array as bare names rather than being dropped. File.list guarantees no order, so
        // the array need not be sorted by frame.
        boolean success = false;
        if(outputs != null) {
            for(int i=0; i< outputs.length; i++) {
                if(!outputs[i].contains("_temp_cover.jpeg") && outputs[i].endsWith(".jpeg")) {
                    success = true;
                    outputs[i] = saveDir + "/" + outputs[i];
                }
            }
        }
        // An empty listing, or one with no usable frame, ends as FAILED with null.
        if(!success) {
            operateResults.put(taskId, OPERATE_RESULT_FAILED);
            return null;
        }
        operateResults.put(taskId, OPERATE_RESULT_FINISH);
        return outputs;
    }

    /**
     * Builds the size string and turns milliseconds into seconds, e.g. 640, 360 and 2500 ms become
     * "640x360" and 2.5f, then runs extractFrame on the caller's thread and returns its code, 0 on
     * success.
     */
    @Override
    public int extractImgFromVideo(String videoPath, String output, int width, int height, long timeMs, String taskId) {
        String imgSize = width+"x"+height;
        float timeS = (float)timeMs / 1000;
        return extractFrame(videoPath, output, imgSize, timeS, taskId);
    }

    /**
     * Runs synchronously and returns the library's code; 0 means FINISH, anything else FAILED.
     * Times arrive in milliseconds and reach VideoLib as seconds. isInclude keeps [startTime,
     * endTime); otherwise the span between them is cut out, and the two edge cases become a single
     * keep.
     */
    @Override
    public int splitVideo(long startTime, long endTime, long duration, String inputFile, String outPutFile,
                                   boolean isInclude, String task) {
        VLog.v(LOG_TAG,"inputFile="+inputFile+",outPutFile="+outPutFile+",isInclude="+isInclude);
        operateResults.put(task, OPERATE_RESULT_INIT);
        int retCode;
        try {
            setOperateResult(task, OPERATE_RESULT_START);
            if(isInclude) {//左往右截，时间区间为左区间
                // Start plus length: 2000 to 5000 ms becomes splitVideo(2.0, 3.0).
                retCode = VideoLib.getInstance().splitVideo((float)startTime/1000,(float)(endTime - startTime)/1000,inputFile,outPutFile);
            } else if(startTime == 0){//看最后部分
                // Cutting from zero keeps the tail: endTime 4000 of duration 10000 gives
                // splitVideo(4.0, 6.0). This test comes before the endTime == duration one, so a
                // cut spanning the whole clip lands here with a length of 0.
                retCode = VideoLib.getInstance().splitVideo((float)endTime/1000, (float)(duration-endTime)/1000,inputFile,outPutFile);
            } else if(endTime == duration){//看前面部分
                // Cutting to the end keeps the head: startTime 3000 gives splitVideo(0, 3.0).
                retCode = VideoLib.getInstance().splitVideo(0, (float)startTime/1000,inputFile,outPutFile);
            } else {// 右往左截，时间区间为两边，中间是需要截掉的部份
                // delVideo takes the cut's start and end, not a length: 3000 to 7000 ms gives
                // (3.0, 7.0).
                retCode = VideoLib.getInstance().delVideo((float)startTime/1000,(float)endTime/1000,inputFile,outPutFile);
            }
        } catch (Exception e) {
        	VLog.e(LOG_TAG, e);
        	setOperateResult(task, OPERATE_RESULT_FAILED);
            // Any exception maps to -1, so the caller gets a non-zero code and the task ends
            // FAILED.
            retCode = -1;
        }
        if(retCode == 0) {
            setOperateResult(task, OPERATE_RESULT_FINISH);
        } else {
            setOperateResult(task, OPERATE_RESULT_FAILED);
        }
        return retCode;
    }

    /**
     * Asks MediaHelper.isSupport only on the first call; every later call returns that cached
     * answer whatever path it is given.
     */
    private boolean isMcSupported(String path) {
        if(mcSupportChecked) {
            return mcSupported;
        } else {
            mcSupported = MediaHelper.isSupport(path);
            mcSupportChecked = true;
        }
        return mcSupported;
    }

    /**
     * Compression job: VideoMcLib.zipVideo when the support check passes and mcDisabled is false,
     * else VideoLib.zipVideo. A VideoMcLib return of 0 leaves completion to ResamplerCallback; a
     * return other than 0 or -5 retries with VideoLib.
     */
    private void startZipVideo(final String inputVideoFileStr, final String outPutFileStr,
                                        final VideoOperateListener listener, final String taskId) {
        if(inputVideoFileStr == null || inputVideoFileStr.isEmpty() ||
                outPutFileStr == null || outPutFileStr.isEmpty()) {
            return;
        }
        if(listener != null) {
            listeners.put(outPutFileStr, listener);
        }
         /*----------------------------转换开始-----------------------------*/
        operateResults.put(taskId, OPERATE_RESULT_INIT);
        VThreadPool.start(new VRunnable("zipVideo:"+FileUtils.getFileName(inputVideoFileStr)) {
            @Override
            public void vrun() {
                int retCode = -5;//return code
                VideoOperateListener tempLis = listeners.get(outPutFileStr);
                setOperateResult(taskId, OPERATE_RESULT_START);
                if(tempLis != null) {
                    if(tempLis.interrupt()) {
                        setOperateResult(taskId, OPERATE_RESULT_FAILED);
                        return;
                    }
                    tempLis.onStart(outPutFileStr);
                }
                boolean mcHandled = false;
                //convert
                try {
                    // This job does not look at resolution; only the cached support flag and
                    // mcDisabled decide.
                    if(isMcSupported(inputVideoFileStr) && !mcDisabled) {
                        retCode = VideoMcLib.getInstance().zipVideo(inputVideoFileStr,
                                outPutFileStr, new ResamplerCallback(outPutFileStr, tempLis, taskId));
                        // 0 and -5 both set mcHandled, but the flag matters only when retCode is
                        // 0; -5 still ends in the FAILED branch below, without a VideoLib retry.
                        if(retCode == 0) {
                            mcHandled = true;
                        } else {
                            if(retCode == -5) {
                                mcHandled = true;
                            } else {
                                // Any other VideoMcLib code falls back to VideoLib, whose return
                                // replaces retCode.
                                retCode = VideoLib.getInstance().zipVideo(inputVideoFileStr, outPutFileStr);
                            }
                        }
                    } else {
                        retCode = VideoLib.getInstance().zipVideo(inputVideoFileStr, outPutFileStr);
                    }
                } catch (Exception e) {
                	VLog.e(LOG_TAG, e);
                	setOperateResult(taskId, OPERATE_RESULT_FAILED);
                    tempLis = listeners.get(outPutFileStr);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                        listeners.remove(outPutFileStr);
                    }
                    return;
                }
                tempLis = listeners.get(outPutFileStr);
                if(retCode == 0) {
                    // On a VideoMcLib success the runnable stops here: it neither sets FINISH,
                    // calls onFinish, nor removes the listener, leaving all three to
                    // ResamplerCallback.onFinish.
                    if(mcHandled)
                        return;
                    setOperateResult(taskId, OPERATE_RESULT_FINISH);
                    if(tempLis != null) {
                        tempLis.onFinish(outPutFileStr);
                    }
                } else {
                    setOperateResult(taskId, OPERATE_RESULT_FAILED);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                    }
                }
                listeners.remove(outPutFileStr);
            }
        });
        /* --------------------------转换结束-------------------------- */
    }

    /**
     * Compresses and mixes in the audio file. VideoMcLib.zipAndMixAudio receives the offset in raw
     * milliseconds, while the VideoLib call gets seconds, e.g. 1500 ms is passed as 1500 versus
     * 1.5f.
     */
    private void startZipAndMixAudio(final String inputVideoFileStr, final String outPutFileStr, final String audioFileStr,
                                     final long audioOffsetMs, final VideoOperateListener listener, final String taskId) {
        if(inputVideoFileStr == null || inputVideoFileStr.isEmpty() ||
                outPutFileStr == null || outPutFileStr.isEmpty()) {
            return;
        }
        if(listener != null) {
            listeners.put(outPutFileStr, listener);
        }
         /*----------------------------转换开始-----------------------------*/
        operateResults.put(taskId, OPERATE_RESULT_INIT);
        VThreadPool.start(new VRunnable("zipAndMixAudio:"+FileUtils.getFileName(inputVideoFileStr)) {
            @Override
            public void vrun() {
                int retCode = -5;//return code
                VideoOperateListener tempLis = listeners.get(outPutFileStr);
                setOperateResult(taskId, OPERATE_RESULT_START);
                if(tempLis != null) {
                    if(tempLis.interrupt()) {
                        setOperateResult(taskId, OPERATE_RESULT_FAILED);
                        return;
                    }
                    tempLis.onStart(outPutFileStr);
                }
                boolean mcHandled = false;
                //convert
                try {
                    // Same gate as plain compression: support flag and mcDisabled, with no
                    // resolution check.
                    if(isMcSupported(inputVideoFileStr) && !mcDisabled) {
                        retCode = VideoMcLib.getInstance().zipAndMixAudio(inputVideoFileStr, audioFileStr, outPutFileStr,  audioOffsetMs,
                                new ResamplerCallback(outPutFileStr, tempLis, taskId));
                        if(retCode == 0) {
                            mcHandled = true;
                        } else {
                            if(retCode == -5) {
                                mcHandled = true;
                            } else {
                                // Fallback after a VideoMcLib code other than 0 or -5; the offset
                                // is converted to seconds here.
                                retCode = VideoLib.getInstance().zipAndMixAudio(inputVideoFileStr, audioFileStr, outPutFileStr, (float)audioOffsetMs/1000);
                            }
                        }
                    } else {
                        retCode = VideoLib.getInstance().zipAndMixAudio(inputVideoFileStr, audioFileStr, outPutFileStr, (float)audioOffsetMs/1000);
                    }
                } catch (Exception e) {
                	VLog.e(LOG_TAG, e);
                	setOperateResult(taskId, OPERATE_RESULT_FAILED);
                    tempLis = listeners.get(outPutFileStr);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                        listeners.remove(outPutFileStr);
                    }
                    return;
                }
                tempLis = listeners.get(outPutFileStr);
                if(retCode == 0) {
                    // A VideoMcLib success ends here, and ResamplerCallback reports the finish.
                    if(mcHandled)
                        return;
                    setOperateResult(taskId, OPERATE_RESULT_FINISH);
                    if(tempLis != null) {
                        tempLis.onFinish(outPutFileStr);
                    }
                } else {
                    setOperateResult(taskId, OPERATE_RESULT_FAILED);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                    }
                }
                listeners.remove(outPutFileStr);
            }
        });
        /* --------------------------转换结束-------------------------- */
    }

    /**
     * Strips the audio while keeping quality. VideoMcLib is tried only when getResolutionLevel
     * rates the caller's string QUALITY_UHD, e.g. "3840x2160" or "1440x2560"; "1920x1080" or an
     * unparsable string goes straight to VideoLib.muteVideo.
     */
    private void startMuteVideo(final String inputVideoFileStr, final String outPutFileStr, final String resolution,
                                final VideoOperateListener listener, final String task) {
        if(inputVideoFileStr == null || inputVideoFileStr.isEmpty() ||
                outPutFileStr == null || outPutFileStr.isEmpty()) {
            return;
        }
        if(listener != null) {
            listeners.put(outPutFileStr, listener);
        }
         /*----------------------------转换开始-----------------------------*/
        operateResults.put(task, OPERATE_RESULT_INIT);
        VThreadPool.start(new VRunnable("MuteVideo:"+FileUtils.getFileName(inputVideoFileStr)) {
            @Override
            public void vrun() {
                int retCode = -5;//return code
                VideoOperateListener tempLis = listeners.get(outPutFileStr);
                setOperateResult(task, OPERATE_RESULT_START);
                if(tempLis != null) {
                    if(tempLis.interrupt()) {
                        setOperateResult(task, OPERATE_RESULT_FAILED);
                        return;
                    }
                    tempLis.onStart(outPutFileStr);
                }
                boolean mcHandled = false;

                //convert
                try {
                    // All three must hold; resolution is the caller's string, not read from the
                    // file.
                    if(isMcSupported(inputVideoFileStr) && getResolutionLevel(resolution) >= QUALITY_UHD && !mcDisabled) {
                        retCode = VideoMcLib.getInstance().muteVideo(inputVideoFileStr, outPutFileStr,
                                new ResamplerCallback(outPutFileStr, tempLis, task));
                        if(retCode == 0) {
                            mcHandled = true;
                        } else {
                            if(retCode == -5) {
                                mcHandled = true;
                            } else {
                                // VideoLib retry after a VideoMcLib code other than 0 or -5.
                                retCode = VideoLib.getInstance().muteVideo(inputVideoFileStr, outPutFileStr);
                            }
                        }
                    } else {
                        retCode = VideoLib.getInstance().muteVideo(inputVideoFileStr, outPutFileStr);
                    }
                } catch (Exception e) {
                	VLog.e(LOG_TAG, e);
                	setOperateResult(task, OPERATE_RESULT_FAILED);
                    tempLis = listeners.get(outPutFileStr);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                        listeners.remove(outPutFileStr);
                    }
                    return;
                }
                tempLis = listeners.get(outPutFileStr);
                if(retCode == 0) {
                    if(mcHandled)
                        return;
                    setOperateResult(task, OPERATE_RESULT_FINISH);
                    if(tempLis != null) {
                        tempLis.onFinish(outPutFileStr);
                    }
                } else {
                    setOperateResult(task, OPERATE_RESULT_FAILED);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                    }
                }
                // Reached after a VideoLib result or any failure; a VideoMcLib success has already
                // returned and leaves removal to the callback.
                listeners.remove(outPutFileStr);
            }
        });
        /* --------------------------转换结束-------------------------- */
    }

    /**
     * Compresses and strips audio together; VideoMcLib is tried whenever support and mcDisabled
     * allow, regardless of resolution, with VideoLib as the fallback.
     */
    private void startZipAndMuteVideo(final String inputVideoFileStr, final String outPutFileStr,
                                      final VideoOperateListener listener, final String task) {
        if(inputVideoFileStr == null || inputVideoFileStr.isEmpty() ||
                outPutFileStr == null || outPutFileStr.isEmpty()) {
            return;
        }
        if(listener != null) {
            listeners.put(outPutFileStr, listener);
        }
         /*----------------------------转换开始-----------------------------*/
        operateResults.put(task, OPERATE_RESULT_INIT);
        VThreadPool.start(new VRunnable("zipAndMuteVideo:"+FileUtils.getFileName(inputVideoFileStr)) {
            @Override
            public void vrun() {
                int retCode = -5;//return code
                VideoOperateListener tempLis = listeners.get(outPutFileStr);
                setOperateResult(task, OPERATE_RESULT_START);
                if(tempLis != null) {
                    // A cancel here leaves the listener registered and sends it no onError; the
                    // state read by getOperateResult is the only sign.
                    if(tempLis.interrupt()) {
                        setOperateResult(task, OPERATE_RESULT_FAILED);
                        return;
                    }
                    tempLis.onStart(outPutFileStr);
                }
                boolean mcHandled = false;
                //convert
                try {
                    if(isMcSupported(inputVideoFileStr) && !mcDisabled) {
                        retCode = VideoMcLib.getInstance().zipAndMuteVideo(inputVideoFileStr,
                                outPutFileStr, new ResamplerCallback(outPutFileStr, tempLis, task));
                        if(retCode == 0) {
                            mcHandled = true;
                        } else {
                            if(retCode == -5) {
                                mcHandled = true;
                            } else {
                                // VideoLib retry after a VideoMcLib code other than 0 or -5.
                                retCode = VideoLib.getInstance().zipAndMuteVideo(inputVideoFileStr, outPutFileStr);
                            }
                        }
                    } else {
                        retCode = VideoLib.getInstance().zipAndMuteVideo(inputVideoFileStr, outPutFileStr);
                    }
                } catch (Exception e) {
                	VLog.e(LOG_TAG, e);
                	setOperateResult(task, OPERATE_RESULT_FAILED);
                    tempLis = listeners.get(outPutFileStr);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                        listeners.remove(outPutFileStr);
                    }
                    return;
                }
                tempLis = listeners.get(outPutFileStr);
                if(retCode == 0) {
                    if(mcHandled)
                        return;
                    setOperateResult(task, OPERATE_RESULT_FINISH);
                    if(tempLis != null) {
                        tempLis.onFinish(outPutFileStr);
                    }
                } else {
                    setOperateResult(task, OPERATE_RESULT_FAILED);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                    }
                }
                listeners.remove(outPutFileStr);
            }
        });
        /* --------------------------转换结束-------------------------- */
    }

    /**
     * Swaps in the audio file while keeping quality. VideoMcLib is tried only for UHD-rated
     * resolutions and gets the offset in seconds, the same unit as VideoLib, e.g. 2500 ms as 2.5f.
     */
    private void startReplaceAudio(final String inputVideoFileStr, final String outPutFileStr, final String audioFileStr,
                                   final long audioOffsetMs, final String resolution, final VideoOperateListener listener, final String taskId) {
        if(inputVideoFileStr == null || inputVideoFileStr.isEmpty() ||
                outPutFileStr == null || outPutFileStr.isEmpty()) {
            return;
        }
        if(listener != null) {
            listeners.put(outPutFileStr, listener);
        }
         /*----------------------------转换开始-----------------------------*/
        operateResults.put(taskId, OPERATE_RESULT_INIT);
        VThreadPool.start(new VRunnable("replaceAudio:"+FileUtils.getFileName(inputVideoFileStr)) {
            @Override
            public void vrun() {
                int retCode = -5;//return code
                VideoOperateListener tempLis = listeners.get(outPutFileStr);
                setOperateResult(taskId, OPERATE_RESULT_START);
                if(tempLis != null) {
                    if(tempLis.interrupt()) {
                        setOperateResult(taskId, OPERATE_RESULT_FAILED);
                        return;
                    }
                    tempLis.onStart(outPutFileStr);
                }
                boolean mcHandled = false;
                //convert
                try {
                    //Resolution
                    if(isMcSupported(inputVideoFileStr) && getResolutionLevel(resolution) >= QUALITY_UHD && !mcDisabled) {
                        retCode = VideoMcLib.getInstance().replaceAudio(inputVideoFileStr,audioFileStr,outPutFileStr,
                                (float)audioOffsetMs/1000, new ResamplerCallback(outPutFileStr, tempLis, taskId));
                        if(retCode == 0) {
                            mcHandled = true;
                        } else {
                            if(retCode == -5) {
                                mcHandled = true;
                            } else {
                                // Retry with VideoLib after a VideoMcLib code other than 0 or -5.
                                retCode = VideoLib.getInstance().replaceAudio(inputVideoFileStr,audioFileStr,outPutFileStr,
                                        (float)audioOffsetMs/1000);
                            }
                        }
                    } else {
                        retCode = VideoLib.getInstance().replaceAudio(inputVideoFileStr, audioFileStr, outPutFileStr,
                                (float)audioOffsetMs/1000);
                    }
                } catch (Exception e) {
                	VLog.e(LOG_TAG, e);
                	setOperateResult(taskId, OPERATE_RESULT_FAILED);
                    tempLis = listeners.get(outPutFileStr);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                        listeners.remove(outPutFileStr);
                    }
                    return;
                }
                tempLis = listeners.get(outPutFileStr);
                if(retCode == 0) {
                    if(mcHandled)
                        return;
                    setOperateResult(taskId, OPERATE_RESULT_FINISH);
                    if(tempLis != null) {
                        tempLis.onFinish(outPutFileStr);
                    }
                } else {
                    setOperateResult(taskId, OPERATE_RESULT_FAILED);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                    }
                }
                listeners.remove(outPutFileStr);
            }
        });
        /* --------------------------转换结束-------------------------- */
    }

    /**
     * Compresses and swaps audio; as in startZipAndMixAudio, VideoMcLib gets the offset as raw
     * milliseconds and VideoLib gets seconds.
     */
    private void startZipAndReplaceAudio(final String inputVideoFileStr, final String outPutFileStr, final String audioFileStr,
                                         final long audioOffsetMs, final VideoOperateListener listener, final String taskId) {
        if(inputVideoFileStr == null || inputVideoFileStr.isEmpty() ||
                outPutFileStr == null || outPutFileStr.isEmpty()) {
            return;
        }
        if(listener != null) {
            listeners.put(outPutFileStr, listener);
        }
         /*----------------------------转换开始-----------------------------*/
        operateResults.put(taskId, OPERATE_RESULT_INIT);
        VThreadPool.start(new VRunnable("zipAndReplaceAudio:"+FileUtils.getFileName(inputVideoFileStr)) {
            @Override
            public void vrun() {
                int retCode = -5;//return code
                VideoOperateListener tempLis = listeners.get(outPutFileStr);
                setOperateResult(taskId, OPERATE_RESULT_START);
                if(tempLis != null) {
                    if(tempLis.interrupt()) {
                        setOperateResult(taskId, OPERATE_RESULT_FAILED);
                        return;
                    }
                    tempLis.onStart(outPutFileStr);
                }
                boolean mcHandled = false;
                //convert
                try {
                    // No resolution check here, unlike startReplaceAudio.
                    if(isMcSupported(inputVideoFileStr) && !mcDisabled) {
                        retCode = VideoMcLib.getInstance().zipAndReplaceAudio(inputVideoFileStr,audioFileStr,outPutFileStr,
                                audioOffsetMs, new ResamplerCallback(outPutFileStr, tempLis, taskId));
                        if(retCode == 0) {
                            mcHandled = true;
                        } else {
                            if(retCode == -5) {
                                mcHandled = true;
                            } else {
                                retCode = VideoLib.getInstance().zipAndReplaceAudio(inputVideoFileStr,audioFileStr,outPutFileStr,
                                        (float)audioOffsetMs/1000);
                            }
                        }
                    } else {
                        retCode = VideoLib.getInstance().zipAndReplaceAudio(inputVideoFileStr,audioFileStr,outPutFileStr,
                                (float)audioOffsetMs/1000);
                    }
                } catch (Exception e) {
                	VLog.e(LOG_TAG, e);
                	setOperateResult(taskId, OPERATE_RESULT_FAILED);
                    tempLis = listeners.get(outPutFileStr);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                        listeners.remove(outPutFileStr);
                    }
                    return;
                }
                tempLis = listeners.get(outPutFileStr);
                if(retCode == 0) {
                    if(mcHandled)
                        return;
                    setOperateResult(taskId, OPERATE_RESULT_FINISH);
                    if(tempLis != null) {
                        tempLis.onFinish(outPutFileStr);
                    }
                } else {
                    setOperateResult(taskId, OPERATE_RESULT_FAILED);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                    }
                }
                listeners.remove(outPutFileStr);
            }
        });
        /* --------------------------转换结束-------------------------- */
    }

    /**
     * Produces outPutFile at the input's quality. Identical input and output paths finish at once
     * with no work. Non-UHD strings, unsupported devices or mcDisabled get a plain copy on the
     * caller's thread; otherwise VideoMcLib.keepVideo runs on a pool thread, with a copy as its
     * fallback.
     */
    private void startKeepVideoMaxQuality(final String inputVideoFileStr, final String outPutFileStr, final String resolution,
                                     final VideoOperateListener listener, final String taskId) {
        if(inputVideoFileStr == null || inputVideoFileStr.isEmpty() ||
                outPutFileStr == null || outPutFileStr.isEmpty()) {
            return;
        }
        // FINISH and onFinish are sent on the caller's thread without copying, queuing or
        // registering the listener.
        if(inputVideoFileStr.equals(outPutFileStr)) {
            setOperateResult(taskId, OPERATE_RESULT_FINISH);
            if(listener != null) {
                listener.onFinish(outPutFileStr);
            }
            return;
        }
        // Below UHD, without VideoMcLib support, or after mcDisabled, the file is copied on the
        // caller's thread and nothing is queued. There is no INIT entry and no listener
        // registration on this branch. The listener gets onFinish when the copy worked, else
        // onError.
        if(!isMcSupported(inputVideoFileStr) || getResolutionLevel(resolution) < QUALITY_UHD || mcDisabled) {
            if(FileUtils.copyFile(inputVideoFileStr, outPutFileStr)) {
                setOperateResult(taskId, OPERATE_RESULT_FINISH);
                if(listener != null) {
                    listener.onFinish(outPutFileStr);
                }
            } else {
                setOperateResult(taskId, OPERATE_RESULT_FAILED);
                if(listener != null) {
                    listener.onError(outPutFileStr);
                }
            }
            return;
        }
        // From here on, the flow matches the other queued jobs.
        if(listener != null) {
            listeners.put(outPutFileStr, listener);
        }
         /*----------------------------转换开始-----------------------------*/
        operateResults.put(taskId, OPERATE_RESULT_INIT);
        VThreadPool.start(new VRunnable("keepVideoMaxQuality:"+FileUtils.getFileName(inputVideoFileStr)) {
            @Override
            public void vrun() {
                int retCode = -5;//return code
                VideoOperateListener tempLis = listeners.get(outPutFileStr);
                setOperateResult(taskId, OPERATE_RESULT_START);
                if(tempLis != null) {
                    if(tempLis.interrupt()) {
                        setOperateResult(taskId, OPERATE_RESULT_FAILED);
                        return;
                    }
                    tempLis.onStart(outPutFileStr);
                }
                boolean mcHandled = false;
                //convert
                try {
                    // No support, resolution or mcDisabled check is needed here: the synchronous
                    // branch above has already returned for those cases.
                    retCode = VideoMcLib.getInstance().keepVideo(inputVideoFileStr,
                            outPutFileStr, new ResamplerCallback(outPutFileStr, tempLis, taskId));
                    // Only this job falls back to a plain file copy rather than to VideoLib. A
                    // good copy sets retCode to 0 with mcHandled still false, so FINISH and onFinish come
                    // from this runnable. A -5 ends as FAILED, as in the other jobs.
                    if(retCode == 0) {
                        mcHandled = true;
                    } else if(retCode == -5) {
                        mcHandled = true;
                    } else {
                        if (FileUtils.copyFile(inputVideoFileStr, outPutFileStr)) {
                            retCode = 0;
                        } else {
                            VLog.i(LOG_TAG, "COPY inputVideoFile :" + inputVideoFileStr + " to " +
                                    "outPutFile:" + outPutFileStr + "faild");
                            retCode = -1;
                        }
                    }
                } catch (Exception e) {
                	VLog.e(LOG_TAG, e);
                	setOperateResult(taskId, OPERATE_RESULT_FAILED);
                    tempLis = listeners.get(outPutFileStr);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                        listeners.remove(outPutFileStr);
                    }
                    return;
                }
                tempLis = listeners.get(outPutFileStr);
                if(retCode == 0) {
                    if(mcHandled)
                        return;
                    setOperateResult(taskId, OPERATE_RESULT_FINISH);
                    if(tempLis != null) {
                        tempLis.onFinish(outPutFileStr);
                    }
                } else {
                    setOperateResult(taskId, OPERATE_RESULT_FAILED);
                    if(tempLis != null) {
                        tempLis.onError(outPutFileStr);
                    }
                }
                listeners.remove(outPutFileStr);
            }
        });
        /* --------------------------转换结束-------------------------- */
    }

    /**
     * Rates a "WxH" string by its longer and shorter sides, so orientation does not matter:
     * "1080x1920" and "1920x1080" both rate QUALITY_HD. Levels are tested from the top: 2560/1440
     * for UHD, 1920/1080 for HD, 1280/720 for MID, any positive size for LOW. Empty strings, a
     * missing lowercase x, non-numbers, and zero or negative sides give QUALITY_DEFUALT.
     */
    private int getResolutionLevel(String relution) {
        VLog.v(LOG_TAG, "relution=" + relution);
        if(StringUtils.isEmpty(relution)) {
            return QUALITY_DEFUALT;
        }
        // Only a lowercase x counts, so "1920X1080" rates DEFAULT.
        if(!relution.contains("x")) {
            return QUALITY_DEFUALT;
        }
        // Parts beyond the first two are ignored, e.g. "1920x1080x30" reads as 1920 by 1080.
        String[] whStr = relution.split("x");
        // The length test catches "1920x": split drops the trailing empty string, leaving one
        // part.
        if(whStr == null || whStr.length < 2) {
            return QUALITY_DEFUALT;
        }
        int[] wh = new int[2];
        try {
            // parseInt rejects spaces, so "1920 x 1080" rates DEFAULT.
            wh[0] = Integer.parseInt(whStr[0]);
            wh[1] = Integer.parseInt(whStr[1]);
        } catch (Exception e) {
        	VLog.e(LOG_TAG, e);
            return QUALITY_DEFUALT;
        }

        VLog.v(LOG_TAG, "wh[0]=" + wh[0] + ",wh[1]=" + wh[1]);
        // E.g. 2560x1600: max 2560, min 1600, so UHD. 2560x1080 fails UHD on its 1080 side, but
        // max 2560 ≥ 1920 with min ≥ 1080 gives HD.
        if(Math.max(wh[0], wh[1]) >=2560 && Math.min(wh[0], wh[1]) >= 1440) {
            return QUALITY_UHD;
        } else if(Math.max(wh[0], wh[1]) >=1920 && Math.min(wh[0], wh[1]) >= 1080) {
            return QUALITY_HD;
        } else if (Math.max(wh[0], wh[1]) >= 1280 && Math.min(wh[0], wh[1]) >= 720) {
            return QUALITY_MID;
        } else if(Math.max(wh[0], wh[1])> 0 && Math.min(wh[0], wh[1]) > 0) {
            return QUALITY_LOW;
        }
        return QUALITY_DEFUALT;
    }

    /**
     * Plain overwrite, used for each state change, so the map holds only the latest state per
     * task.
     */
    private void setOperateResult(String task, int result) {
        operateResults.put(task, result);
    }

    /**
     * Builds the default frame folder under the SDK cache root from the video's file name plus
     * _crop_temp. A path that already contains _crop_temp is instead turned into a folder name by
     * FileUtils.getFileNameNoEx plus _crop_temp. Returns null for a null path.
     */
    private String getCropTempDir(String originalFile) {
        if(originalFile == null) {
            return null;
        }
        String ret = DDPSDK.getSDKCacheRootDir();
        ret += "/"+ FileUtils.getUrlFileName(originalFile)+"_crop_temp";
        if(originalFile.contains("_crop_temp")) {
            ret = FileUtils.getFileNameNoEx(originalFile) + "_crop_temp";
        }
        // The folder is made before the marker file, since createNewFile fails when the parent is
        // missing.
        FileUtils.createIfNoExists(ret);
        // createNewFile returns false and changes nothing when .nomedia already exists inside the
        // folder; an IOException is logged and the folder path is still returned.
        File f = new File(ret+".nomedia");
        if (!f.exists()) {
            try {
                new File(ret, ".nomedia").createNewFile();
            } catch (IOException e) {
                VLog.e(LOG_TAG, e);
            }
        }
        return ret;
    }

    /**
     * Tries VideoMcLib first when the support check passes, then VideoLib after any VideoMcLib
     * failure. VideoMcLib wants microseconds, e.g. 2.5 s becomes 2,500,000, and gets no size
     * string; VideoLib takes seconds plus the size. mcDisabled is not consulted here.
     */
    private int extractFrame(String videoFileStr, String output, String imgSize, float timeS, String taskId) {
        operateResults.put(taskId, OPERATE_RESULT_INIT);
        int ret;
        if(isMcSupported(videoFileStr)) {
            // START is set only on the VideoMcLib path; a VideoLib-only run goes from INIT
            // straight to FINISH or FAILED.
            setOperateResult(taskId, OPERATE_RESULT_START);
            ret = VideoMcLib.getImgFromVideo(videoFileStr, output, (long) (timeS * 1000 * 1000));
            if(ret == 0) {
                setOperateResult(taskId, OPERATE_RESULT_FINISH);
                return ret;
            } else {
                if(ret == -3) {
                    // -3 switches VideoMcLib off for the encoding jobs for the rest of the
                    // process; this frame still gets a VideoLib attempt below.
                    mcDisabled = true;
                }
            }
        }
        ret = VideoLib.getInstance().extractImgFromVideo(videoFileStr, output, imgSize, timeS);
        if(ret == 0) {
            setOperateResult(taskId, OPERATE_RESULT_FINISH);
        } else {
            setOperateResult(taskId, OPERATE_RESULT_FAILED);
        }
        return ret;
    }

    /**
     * Bridges VideoResampler events to the caller's listener for one job. Each event looks the
     * listener up again by output path, so a replaced or removed registration is honoured and the
     * constructor's listener is overwritten on the first event. Each job builds its own instance,
     * which keeps lastProgress separate.
     */
    private class ResamplerCallback implements VideoResampler.VideoResamplerListener {
        String outputPath;
        VideoOperateListener listener;
        String taskId;
        /**
         * Starts at -1 so that the first progress value, even 0, is forwarded.
         */
        int lastProgress = -1;

        ResamplerCallback(String path, VideoOperateListener listener, String taskId) {
            this.listener = listener;
            this.outputPath = path;
            this.taskId = taskId;
        }

        @Override
        public void onStart(Uri uri) {
            listener = listeners.get(outputPath);
            if(listener == null) {
                return;
            }
            listener.onStart(outputPath);
        }

        @Override
        public void onFinish(Uri uri) {
            // Set before the lookup, so FINISH is recorded even when no listener is registered.
            setOperateResult(taskId, OPERATE_RESULT_FINISH);
            listener = listeners.get(outputPath);
            if(listener == null) {
                return;
            }
            listener.onFinish(outputPath);
            // Removes whatever listener holds this output path now, after notifying it.
            listeners.remove(outputPath);
        }

        @Override
        public void onError(Uri uri) {
            // FAILED is recorded before the lookup, even without a listener.
            setOperateResult(taskId, OPERATE_RESULT_FAILED);
            listener = listeners.get(outputPath);
            if(listener == null) {
                return;
            }
            listener.onError(outputPath);
            listeners.remove(outputPath);
        }

        @Override
        public void onInterrupt(Uri uri) {
            // An interrupt changes no state, sends nothing, and does not refresh the listener
            // field from the map.
            if(listener == null) {
                return;
            }
        }

        @Override
        public void onProgress(Uri uri, int progress) {
            listener = listeners.get(outputPath);
            if(listener == null) {
                return;
            }
            // E.g. the sequence 10, 10, 8, 25 forwards only 10 and 25.
            if(lastProgress >= progress) {//Only report increasing progress
                return;
            }
            lastProgress = progress;
            // The frame-path argument is null here, unlike the progress calls in
            // extractImgsFromVideo.
            listener.onProgressChanged(outputPath, progress, null);
        }
    }
}
