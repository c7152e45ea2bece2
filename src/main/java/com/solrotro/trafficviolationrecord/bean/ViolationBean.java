/*
 * Holds one reported traffic violation as a serializable value object: vehicle type and plate,
 * address, time, description, city, coordinates, handling status, the reporting member, attached
 * images and an optional video. Nearly every member is a plain get/set pair that stores whatever
 * it is given without checks. Two getters add logic: the image list is created on first read so
 * callers never get null, and the status text is computed from the numeric status code rather than
 * read from a stored field. Video details live in the nested ViolateVideoBean, whose instances are
 * tied to an enclosing ViolationBean.
 */
package com.solrotro.trafficviolationrecord.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViolationBean implements Serializable {
    /**
     * Fixed stream version for Java serialization; changing it makes instances written under the
     * old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3140250058768009538L;

    /**
     * Creates and stores an empty ArrayList the first time the field is null, so the result is
     * never null and items a caller adds to it stay in this bean; reading a bean whose list was
     * never set also sets the field as a side effect.
     */
    public List<ImageBean> getViolateImageList() {
        if (violateImageList == null) {
            violateImageList = new ArrayList<>();
        }
        return violateImageList;
    }

    /**
     * Accepts null; the next getViolateImageList call then replaces it with a fresh empty list.
     */
    public void setViolateImageList(List<ImageBean> violateImageList) {
        this.violateImageList = violateImageList;
    }

    private String violateVehicleType;
    private String violateVehicleTypeValue;
    private String violateLicensePlate;
    private String violateLicenseColor;
    private String violateLicenseColorValue;
    private String violateAddress;
    private String violateDrivingDirectionValue;
    private String violateTime;
    private String violateDescribe;
    private String createTime;
    /**
     * Primitive fields such as this id, the category and the status read as 0, and the coordinates
     * as 0.0, until they are set.
     */
    private int id;
    private MemberBean baseMember;
    private int violateCategory;
    private int disposeStatus;
    /**
     * Written only by setDisposeStatusValue; getDisposeStatusValue derives its text from
     * disposeStatus and does not read this field.
     */
    private String disposeStatusValue;
    private String violateCity;
    private double longitude;
    private double latitude;
    private String tvId;
    private String violateTypeValue;
    private List<ImageBean> violateImageList;
    /**
     * Unlike the image list, this getter has no lazy creation, so callers must handle null when
     * the video was never set.
     */
    private ViolateVideoBean violateVideo;

    public String getViolateVehicleTypeValue() {
        return violateVehicleTypeValue;
    }

    public void setViolateVehicleTypeValue(String violateVehicleTypeValue) {
        this.violateVehicleTypeValue = violateVehicleTypeValue;
    }

    public String getViolateTypeValue() {
        return violateTypeValue;
    }

    public void setViolateTypeValue(String violateTypeValue) {
        this.violateTypeValue = violateTypeValue;
    }

    public String getViolateLicensePlate() {
        return violateLicensePlate;
    }

    public void setViolateLicensePlate(String violateLicensePlate) {
        this.violateLicensePlate = violateLicensePlate;
    }

    public String getViolateLicenseColor() {
        return violateLicenseColor;
    }

    public void setViolateLicenseColor(String violateLicenseColor) {
        this.violateLicenseColor = violateLicenseColor;
    }

    public String getViolateLicenseColorValue() {
        return violateLicenseColorValue;
    }

    public void setViolateLicenseColorValue(String violateLicenseColorValue) {
        this.violateLicenseColorValue = violateLicenseColorValue;
    }

    public String getViolateAddress() {
        return violateAddress;
    }

    public void setViolateAddress(String violateAddress) {
        this.violateAddress = violateAddress;
    }

    public String getViolateDrivingDirectionValue() {
        return violateDrivingDirectionValue;
    }

    public void setViolateDrivingDirectionValue(String violateDrivingDirectionValue) {
        this.violateDrivingDirectionValue = violateDrivingDirectionValue;
    }

    public String getViolateTime() {
        return violateTime;
    }

    public void setViolateTime(String violateTime) {
        this.violateTime = violateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getViolateDescribe() {
        return violateDescribe;
    }

    public void setViolateDescribe(String violateDescribe) {
        this.violateDescribe = violateDescribe;
    }

    public String getViolateVehicleType() {
        return violateVehicleType;
    }

    public void setViolateVehicleType(String violateVehicleType) {
        this.violateVehicleType = violateVehicleType;
    }

    public String getViolateCity() {
        return violateCity;
    }

    public void setViolateCity(String violateCity) {
        this.violateCity = violateCity;
    }

    public MemberBean getBaseMember() {
        return baseMember;
    }

    public void setBaseMember(MemberBean baseMember) {
        this.baseMember = baseMember;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getViolateCategory() {
        return violateCategory;
    }

    public void setViolateCategory(int violateCategory) {
        this.violateCategory = violateCategory;
    }

    public int getDisposeStatus() {
        return disposeStatus;
    }

    public void setDisposeStatus(int disposeStatus) {
        this.disposeStatus = disposeStatus;
    }

    /**
     * Maps the numeric status to display text: 1 to 未处理, 2 to 审核通过, 3 to 审核被拒绝, 4 to 请完善信息. For
     * example a bean with disposeStatus 3 returns 审核被拒绝 whatever setDisposeStatusValue stored.
     */
    public String getDisposeStatusValue() {
        switch (disposeStatus){
            case 1:
                return "未处理";

            case 2:
                return "审核通过";

            case 3:
                return "审核被拒绝";
            case 4:
                return "请完善信息";


        }
        // Any other code, including the default 0 of a bean whose status was never set, yields the
        // same text as status 1.
        return "未处理";
    }

    public void setDisposeStatusValue(String disposeStatusValue) {
        this.disposeStatusValue = disposeStatusValue;
    }

    public String getTvId() {
        return tvId;
    }

    public void setTvId(String tvId) {
        this.tvId = tvId;
    }

    public ViolateVideoBean getViolateVideo() {
        return violateVideo;
    }

    public void setViolateVideo(ViolateVideoBean violateVideo) {
        this.violateVideo = violateVideo;
    }

    /**
     * Non-static inner class, so each instance holds a reference to an enclosing ViolationBean and
     * needs one in order to be created; Java serialization of a video object therefore writes that
     * enclosing bean as well.
     */
    public class ViolateVideoBean implements Serializable {

        private static final long serialVersionUID = 3376454863351547072L;

        /**
         * Package-private fields, so code in this package can read or write them directly and
         * bypass the setters.
         */
        int videoWidth;
        int videoHeight;

        public int getVideoWidth() {
            return videoWidth;
        }

        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public void setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
        }

        int videoTimeLength;
        String videoUrl;
        String videoTypeId;
        int orders;
        String videoThumb;

        public int getVideoTimeLength() {
            return videoTimeLength;
        }

        public void setVideoTimeLength(int videoTimeLength) {
            this.videoTimeLength = videoTimeLength;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getVideoTypeId() {
            return videoTypeId;
        }

        public void setVideoTypeId(String videoTypeId) {
            this.videoTypeId = videoTypeId;
        }

        public int getOrders() {
            return orders;
        }

        public void setOrders(int orders) {
            this.orders = orders;
        }

        public String getVideoThumb() {
            return videoThumb;
        }

        public void setVideoThumb(String videoThumb) {
            this.videoThumb = videoThumb;
        }
    }
}
