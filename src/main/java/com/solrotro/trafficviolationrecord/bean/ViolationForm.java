/*
 * Gathers the inputs of one violation report before submission: local and remote paths of the
 * recorded video, screenshots and marked image, the user id, time, location, BasicDictBean values
 * for car type, direction, plate colour and violation type, the plate number and a free-text
 * description. Each member is a plain get/set pair with no validation, so any field may be null
 * until set. The one exception is getDescribe, which turns a null description into an empty
 * string. Only the id field carries Gson annotations, which map it to the JSON key typeId.
 */
package com.solrotro.trafficviolationrecord.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 录像表单
 */

public class ViolationForm implements Serializable {

    /**
     * 拍摄画面截图 路径
     */
    private String mapImgPath;

    private String videoCoverImg;

    private String videoUrl;

    private String vioLocImgUrl;

    private String videoThumbUrl;

    private String videoFileName;

    /**
     * 用户选择的截图集合 路径
     */
    private List<String> localImagesPath;

    /**
     * 远程图片地址
     */
    private List<String> remoteImagesPath;

    /**
     * Declared as ArrayList rather than List, so its setter only takes an ArrayList while the two
     * path lists accept any List.
     */
    private ArrayList<String> violateImageUrls;

    /**
     * 视频本地文件路径
     */
    private String localVideoPath;

    /**
     * 视频远程文件路径
     */
    private String remoteVideoPath;

    private String userId;

    private String time;

    private LocationBean location;

    private BasicDictBean carType;

    private BasicDictBean direction;

    private BasicDictBean licenseColor;

    private String carNumber;

    private BasicDictBean violaType;

    private String describe;

    /**
     * Version for Java serialization; changing it makes forms serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 2L;

    /**
     * 描述图片
     */
    private String markImgPath;


    @Expose
    @SerializedName("typeId")//录像主键
    private String id;

    /**
     * Returns the stored list itself, or null if it was never set, so changes a caller makes to it
     * change this form.
     */
    public ArrayList<String> getViolateImageUrls() {
        return violateImageUrls;
    }

    public void setViolateImageUrls(ArrayList<String> violateImageUrls) {
        this.violateImageUrls = violateImageUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVioLocImgUrl() {
        return vioLocImgUrl;
    }

    public void setVioLocImgUrl(String vioLocImgUrl) {
        this.vioLocImgUrl = vioLocImgUrl;
    }

    public String getVideoThumbUrl() {
        return videoThumbUrl;
    }

    public void setVideoThumbUrl(String videoThumbUrl) {
        this.videoThumbUrl = videoThumbUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public String getMarkImgPath() {
        return markImgPath;
    }

    public void setMarkImgPath(String markImgPath) {
        this.markImgPath = markImgPath;
    }

    public void setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public String getVideoCoverImg() {
        return videoCoverImg;
    }

    public void setVideoCoverImg(String videoCoverImg) {
        this.videoCoverImg = videoCoverImg;
    }

    public String getRemoteVideoPath() {
        return remoteVideoPath;
    }

    public void setRemoteVideoPath(String remoteVideoPath) {
        this.remoteVideoPath = remoteVideoPath;
    }

    public String getMapImgPath() {
        return mapImgPath;
    }

    public void setMapImgPath(String mapImgPath) {
        this.mapImgPath = mapImgPath;
    }

    /**
     * Returns the stored list, which may be null; unlike ViolationBean's image list, no empty list
     * is created here.
     */
    public List<String> getLocalImagesPath() {
        return localImagesPath;
    }

    public void setLocalImagesPath(List<String> localImagesPath) {
        this.localImagesPath = localImagesPath;
    }

    public List<String> getRemoteImagesPath() {
        return remoteImagesPath;
    }

    public void setRemoteImagesPath(List<String> remoteImagesPath) {
        this.remoteImagesPath = remoteImagesPath;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public BasicDictBean getCarType() {
        return carType;
    }

    public void setCarType(BasicDictBean carType) {
        this.carType = carType;
    }

    public BasicDictBean getDirection() {
        return direction;
    }

    public void setDirection(BasicDictBean direction) {
        this.direction = direction;
    }

    public BasicDictBean getLicenseColor() {
        return licenseColor;
    }

    public void setLicenseColor(BasicDictBean licenseColor) {
        this.licenseColor = licenseColor;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public BasicDictBean getViolaType() {
        return violaType;
    }

    public void setViolaType(BasicDictBean violaType) {
        this.violaType = violaType;
    }

    /**
     * Substitutes an empty string for a null description so callers can append or send it without
     * a null check; the field itself stays null.
     */
    public String getDescribe() {
        return describe == null ? "" :describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
