/*
 * Serializable holder of one clip with accessors only and no logic, carried whole inside
 * UploadByOSSBody and MyJob. videoCoverPath has only a setter, and location may be null, which
 * VideoItemAdapter checks.
 */
package com.solrotro.trafficviolationrecord.bean;

import java.io.Serializable;

/**
 * One camera event clip in the video tab: its picture and video, where and when it was taken,
 * and its download state (0 not downloaded, 1 downloading, 2 downloaded, 3 failed).
 */
public class VideoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private String videoCoverPath;
    private long time;
    private LocationBean location;
    /**
     * Starts at 0, so a new clip counts as not downloaded until set; VideoItemAdapter shows the
     * download button for 0 and 3 and the progress ring only for 1.
     */
    private int downloadStatus;
    private String videoPath;
    /**
     * Used for the row cover and uploaded by MyJob; the adapter falls back to imageThumbPath only
     * when this is empty.
     */
    private String imagePath;
    private String imageThumbPath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setVideoCoverPath(String videoCoverPath) {
        this.videoCoverPath = videoCoverPath;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageThumbPath() {
        return imageThumbPath;
    }

    public void setImageThumbPath(String imageThumbPath) {
        this.imageThumbPath = imageThumbPath;
    }
}
