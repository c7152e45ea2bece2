/*
 * Builds video records from a camera event entry, from a video file on disk, or as a new crop
 * clip, setting the local path, state, type and album. It also derives a thumbnail image path and
 * a small-video path, each cached once computed.
 */
package com.rendara.sdk.cam.resmgr.model;

import android.text.TextUtils;

import com.rendara.sdk.cam.resmgr.utils.UtilPath;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.EventFile;
import com.rendara.sdk.cambase.model.ResFile;
import com.bririrex.app.sdk.utils.FileUtils;

import java.io.File;

/**
 * 事件中的视频
 */
public class EventVideo extends BaseFile {

    private String thumbVideoPath; // 生成的小视频路径

    public EventVideo() {
    }

    public EventVideo(String cameraMAC, String videoName) {
        this(new EventFile(cameraMAC, videoName));
    }

    /**
     * As with images, the delegated constructor sets a computed path first. These lines then
     * overwrite the path, size and state with those of the real file.
     */
    public EventVideo(File video) {
        this(new EventFile(Album.getAlbumByPath(video.getAbsolutePath()).markFlag,
                video.getName()));
        filePath = video.getAbsolutePath();
        fileSize = video.length();
        fileState = STATE_COMPLETE;
    }

    public EventVideo(EventFile eventFile) {
        time = eventFile.start;
        duration = eventFile.duration;
        cameraMAC = eventFile.cameraMAC;
        fileName = eventFile.name;
        filePath = UtilPath.getVideo(eventFile.cameraMAC) + eventFile.name;
        fileSize = eventFile.fileSize;
        // Marked complete only when the local file already has the reported size.
        fileState=(new File(filePath).length() == fileSize) ? STATE_COMPLETE : STATE_UN_DOWN;
        fileType = getFileTypeByName(fileName);
        albumsId = Album.get(cameraMAC).id;
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public String updateThumb() {
        if (fileThumb == null) {
            fileThumb = UtilPath.getThumbCache(cameraMAC)
                    + FileUtils.getUrlFileName(filePath) + "_thumb.JPG";
        }
        return fileThumb;
    }

    /** 在视频目录下的小视频名 */
    public String getThumbVideoName() {
        return FileUtils.getUrlFileName(filePath) + "_S.mp4";
    }

    /** 在手机缓存里的小视频名 */
    public String getThumbVideoPath() {
        // Cached after the first call, so later changes to filePath or cameraMAC do not change the
        // returned path.
        if (TextUtils.isEmpty(thumbVideoPath)) {
            if (TextUtils.isEmpty(fileName)) {
                fileName = FileUtils.getFileName(filePath);
            }
            thumbVideoPath = UtilPath.getVideoThumb(cameraMAC)
                    + getThumbVideoName();
        }
        return thumbVideoPath;
    }

    public static EventVideo bulidCropVideo(Camera camera, long start,
            long duration, long currentTime) {
        return bulidCropVideo(camera,false,start,duration,currentTime);
    }

    /**
     * Makes a lock-type record for a clip not yet on disk, so fileState stays STATE_UN_DOWN. The
     * name joins the flag "L", the formatted start, the duration in whole seconds and currentTime
     * in whole seconds with underscores. For example, duration 30000 and currentTime 5000 give
     * "L_<start>_30_5.mp4", or "L_<start>_30_5_5.mp4" when isRing is true.
     */
    public static EventVideo bulidCropVideo(Camera camera, boolean isRing, long start,
                                            long duration, long currentTime) {
        EventVideo orgVideo = new EventVideo();
        orgVideo.fileType = TYPE_LOCK;
        orgVideo.duration = duration;
        orgVideo.cameraMAC = camera.camFactoryInfo.mac;
        orgVideo.time = start;
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append(getFileTypeFlag(orgVideo.fileType));
        nameBuilder.append("_");
        nameBuilder.append(ResFile.formatTime(start));
        nameBuilder.append("_");
        nameBuilder.append((orgVideo.duration / 1000));
        nameBuilder.append("_");
        long currentSecond = currentTime / 1000;
        nameBuilder.append(currentSecond);
        if(isRing){
            nameBuilder.append("_");
            nameBuilder.append(currentSecond);
        }
        nameBuilder.append(".mp4");
        orgVideo.fileName = nameBuilder.toString();
        StringBuilder pathBuilder = new StringBuilder();
        // The path lies in the camera's video directory, and the album lookup creates the camera's
        // album if none exists yet.
        pathBuilder.append(UtilPath.getVideo(orgVideo.cameraMAC));
        pathBuilder.append(orgVideo.fileName);
        orgVideo.filePath = pathBuilder.toString();
        orgVideo.albumsId = Album.get(orgVideo.cameraMAC).id;
        return orgVideo;
    }

    @Override
    public String toString() {
        return "EventVideo{" + super.toString() + "thumbVideoPath='"
                + thumbVideoPath + '\'' + '}';
    }
}
