/*
 * Models one traffic-violation record as a flat set of fields plus three nested holders: the
 * reporting member, a location image and a video. Each getter and setter stores or returns the
 * reference as given, with no checks, copies or defaults beyond Java's own (null for objects, 0 or
 * 0.0 for numbers). Many fields are typed Object, so they accept any value and callers must cast
 * when reading them. toString joins every top-level field into one line.
 */
package com.solrotro.trafficviolationrecord.bean;

import java.util.List;

/**
 * Unlike MemberBean and UserDataBean, this class carries no serialization annotations and does not
 * implement Serializable.
 */
public class UploadViolateMessage {

    @Override
    public String toString() {
        // String fields are wrapped in single quotes while Object, double and bean fields are not,
        // so a null String prints as 'null' and a null Object as null. The three nested beans do
        // not override toString, so baseMember, vioLocImage and violateVideo print as class name
        // and hash code, not their contents.
        return "UploadViolateMessage{" +
                "tvId='" + tvId + '\'' +
                ", baseMember=" + baseMember +
                ", checkMember=" + checkMember +
                ", violateCity='" + violateCity + '\'' +
                ", violateAddress='" + violateAddress + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", violateVehicleType='" + violateVehicleType + '\'' +
                ", violateVehicleTypeValue='" + violateVehicleTypeValue + '\'' +
                ", violateCategory=" + violateCategory +
                ", violateLicensePlate='" + violateLicensePlate + '\'' +
                ", violateLicenseColor=" + violateLicenseColor +
                ", violateLicenseColorValue=" + violateLicenseColorValue +
                ", violateVehicleColor=" + violateVehicleColor +
                ", violateVehicleColorValue=" + violateVehicleColorValue +
                ", violateDrivingDirection=" + violateDrivingDirection +
                ", violateDrivingDirectionValue=" + violateDrivingDirectionValue +
                ", disposeStatus=" + disposeStatus +
                ", violateTypeId='" + violateTypeId + '\'' +
                ", violateTypeValue='" + violateTypeValue + '\'' +
                ", violateTime='" + violateTime + '\'' +
                ", createTime=" + createTime +
                ", violateDescribe='" + violateDescribe + '\'' +
                ", vioLocImage=" + vioLocImage +
                ", violateVideo=" + violateVideo +
                ", violateSpeed=" + violateSpeed +
                ", disposeMid=" + disposeMid +
                ", violatePlatformRecordList=" + violatePlatformRecordList +
                ", violateImageList=" + violateImageList +
                '}';
    }

    private String tvId;
    private BaseMemberBean baseMember;
    /**
     * checkMember is typed Object, unlike baseMember, so any value can be stored here and readers
     * must check its runtime type before using it.
     */
    private Object checkMember;
    private String violateCity;
    private String violateAddress;
    /**
     * Coordinates default to 0.0 when never set, and 0.0 is also a valid coordinate, so an unset
     * position cannot be told apart from one at 0.0.
     */
    private double longitude;
    private double latitude;
    /**
     * Several attributes come as a pair of a field and a matching ...Value field; the two are set
     * separately, and nothing here keeps them consistent.
     */
    private String violateVehicleType;
    private String violateVehicleTypeValue;
    private Object violateCategory;
    private String violateLicensePlate;
    /**
     * The license-color, vehicle-color and driving-direction pairs are typed Object, while the
     * vehicle-type and violation-type pairs are String.
     */
    private Object violateLicenseColor;
    private Object violateLicenseColorValue;
    private Object violateVehicleColor;
    private Object violateVehicleColorValue;
    private Object violateDrivingDirection;
    private Object violateDrivingDirectionValue;
    /**
     * disposeStatus, disposeMid and violateSpeed are also Object, and they stay null until a value
     * is set.
     */
    private Object disposeStatus;
    private String violateTypeId;
    private String violateTypeValue;
    /**
     * violateTime is a String while createTime is an Object, so the two timestamps are held as
     * different types and neither is parsed here.
     */
    private String violateTime;
    private Object createTime;
    private String violateDescribe;
    /**
     * The record holds exactly one location image and one video, each as a single object, unlike
     * violateImageList, which is a list.
     */
    private VioLocImageBean vioLocImage;
    private ViolateVideoBean violateVideo;
    private Object violateSpeed;
    private Object disposeMid;
    /**
     * Despite the List in its name, this field is typed Object, so it can hold a value of any type
     * and cannot be iterated without a cast.
     */
    private Object violatePlatformRecordList;
    /**
     * The wildcard List<?> lets the setter take a list of any element type, but elements read
     * through the getter are known only as Object, and nothing but null can be added through it.
     */
    private List<?> violateImageList;

    public String getTvId() {
        return tvId;
    }

    public void setTvId(String tvId) {
        this.tvId = tvId;
    }

    /**
     * Returns the stored object itself, so changes made through it alter this record.
     */
    public BaseMemberBean getBaseMember() {
        return baseMember;
    }

    public void setBaseMember(BaseMemberBean baseMember) {
        this.baseMember = baseMember;
    }

    /**
     * The caller must cast to whatever type was stored, and a wrong cast throws
     * ClassCastException.
     */
    public Object getCheckMember() {
        return checkMember;
    }

    public void setCheckMember(Object checkMember) {
        this.checkMember = checkMember;
    }

    public String getViolateCity() {
        return violateCity;
    }

    public void setViolateCity(String violateCity) {
        this.violateCity = violateCity;
    }

    public String getViolateAddress() {
        return violateAddress;
    }

    public void setViolateAddress(String violateAddress) {
        this.violateAddress = violateAddress;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getViolateVehicleType() {
        return violateVehicleType;
    }

    public void setViolateVehicleType(String violateVehicleType) {
        this.violateVehicleType = violateVehicleType;
    }

    public String getViolateVehicleTypeValue() {
        return violateVehicleTypeValue;
    }

    public void setViolateVehicleTypeValue(String violateVehicleTypeValue) {
        this.violateVehicleTypeValue = violateVehicleTypeValue;
    }

    public Object getViolateCategory() {
        return violateCategory;
    }

    public void setViolateCategory(Object violateCategory) {
        this.violateCategory = violateCategory;
    }

    public String getViolateLicensePlate() {
        return violateLicensePlate;
    }

    public void setViolateLicensePlate(String violateLicensePlate) {
        this.violateLicensePlate = violateLicensePlate;
    }

    public Object getViolateLicenseColor() {
        return violateLicenseColor;
    }

    public void setViolateLicenseColor(Object violateLicenseColor) {
        this.violateLicenseColor = violateLicenseColor;
    }

    public Object getViolateLicenseColorValue() {
        return violateLicenseColorValue;
    }

    public void setViolateLicenseColorValue(Object violateLicenseColorValue) {
        this.violateLicenseColorValue = violateLicenseColorValue;
    }

    public Object getViolateVehicleColor() {
        return violateVehicleColor;
    }

    public void setViolateVehicleColor(Object violateVehicleColor) {
        this.violateVehicleColor = violateVehicleColor;
    }

    public Object getViolateVehicleColorValue() {
        return violateVehicleColorValue;
    }

    public void setViolateVehicleColorValue(Object violateVehicleColorValue) {
        this.violateVehicleColorValue = violateVehicleColorValue;
    }

    public Object getViolateDrivingDirection() {
        return violateDrivingDirection;
    }

    public void setViolateDrivingDirection(Object violateDrivingDirection) {
        this.violateDrivingDirection = violateDrivingDirection;
    }

    public Object getViolateDrivingDirectionValue() {
        return violateDrivingDirectionValue;
    }

    public void setViolateDrivingDirectionValue(Object violateDrivingDirectionValue) {
        this.violateDrivingDirectionValue = violateDrivingDirectionValue;
    }

    public Object getDisposeStatus() {
        return disposeStatus;
    }

    public void setDisposeStatus(Object disposeStatus) {
        this.disposeStatus = disposeStatus;
    }

    public String getViolateTypeId() {
        return violateTypeId;
    }

    public void setViolateTypeId(String violateTypeId) {
        this.violateTypeId = violateTypeId;
    }

    public String getViolateTypeValue() {
        return violateTypeValue;
    }

    public void setViolateTypeValue(String violateTypeValue) {
        this.violateTypeValue = violateTypeValue;
    }

    public String getViolateTime() {
        return violateTime;
    }

    public void setViolateTime(String violateTime) {
        this.violateTime = violateTime;
    }

    public Object getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Object createTime) {
        this.createTime = createTime;
    }

    public String getViolateDescribe() {
        return violateDescribe;
    }

    public void setViolateDescribe(String violateDescribe) {
        this.violateDescribe = violateDescribe;
    }

    public VioLocImageBean getVioLocImage() {
        return vioLocImage;
    }

    public void setVioLocImage(VioLocImageBean vioLocImage) {
        this.vioLocImage = vioLocImage;
    }

    public ViolateVideoBean getViolateVideo() {
        return violateVideo;
    }

    public void setViolateVideo(ViolateVideoBean violateVideo) {
        this.violateVideo = violateVideo;
    }

    public Object getViolateSpeed() {
        return violateSpeed;
    }

    public void setViolateSpeed(Object violateSpeed) {
        this.violateSpeed = violateSpeed;
    }

    public Object getDisposeMid() {
        return disposeMid;
    }

    public void setDisposeMid(Object disposeMid) {
        this.disposeMid = disposeMid;
    }

    public Object getViolatePlatformRecordList() {
        return violatePlatformRecordList;
    }

    public void setViolatePlatformRecordList(Object violatePlatformRecordList) {
        this.violatePlatformRecordList = violatePlatformRecordList;
    }

    public List<?> getViolateImageList() {
        return violateImageList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are visible through this
     * record.
     */
    public void setViolateImageList(List<?> violateImageList) {
        this.violateImageList = violateImageList;
    }

    /**
     * Reporter data carried inside a violation record. It is a smaller set than MemberBean, with
     * no id, password, status or device-binding fields, and it holds mSex, mPoints and mGrade as
     * int rather than String.
     */
    public static class BaseMemberBean {

        private String mid;
        private String mNickName;
        /**
         * mSpellName, mEmail, mProfession, mCity, mBirthday and mSource are Object, so their
         * stored type is whatever the setter received.
         */
        private Object mSpellName;
        private String mRealName;
        private String mMobileNum;
        private Object mEmail;
        /**
         * The int fields default to 0 when unset, so a member with no sex, points or grade given
         * reads the same as one with a stored 0.
         */
        private int mSex;
        private Object mProfession;
        private Object mCity;
        private Object mBirthday;
        private int mPoints;
        private int mGrade;
        private Object mSource;
        private String createTime;

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        /**
         * The capital M after get/set makes JavaBeans introspection name the property MNickName,
         * because a name whose first two letters are upper case is not decapitalised; MemberBean's
         * getmNickName yields mNickName instead.
         */
        public String getMNickName() {
            return mNickName;
        }

        public void setMNickName(String mNickName) {
            this.mNickName = mNickName;
        }

        public Object getMSpellName() {
            return mSpellName;
        }

        public void setMSpellName(Object mSpellName) {
            this.mSpellName = mSpellName;
        }

        public String getMRealName() {
            return mRealName;
        }

        public void setMRealName(String mRealName) {
            this.mRealName = mRealName;
        }

        public String getMMobileNum() {
            return mMobileNum;
        }

        public void setMMobileNum(String mMobileNum) {
            this.mMobileNum = mMobileNum;
        }

        public Object getMEmail() {
            return mEmail;
        }

        public void setMEmail(Object mEmail) {
            this.mEmail = mEmail;
        }

        public int getMSex() {
            return mSex;
        }

        public void setMSex(int mSex) {
            this.mSex = mSex;
        }

        public Object getMProfession() {
            return mProfession;
        }

        public void setMProfession(Object mProfession) {
            this.mProfession = mProfession;
        }

        public Object getMCity() {
            return mCity;
        }

        public void setMCity(Object mCity) {
            this.mCity = mCity;
        }

        public Object getMBirthday() {
            return mBirthday;
        }

        public void setMBirthday(Object mBirthday) {
            this.mBirthday = mBirthday;
        }

        public int getMPoints() {
            return mPoints;
        }

        public void setMPoints(int mPoints) {
            this.mPoints = mPoints;
        }

        public int getMGrade() {
            return mGrade;
        }

        public void setMGrade(int mGrade) {
            this.mGrade = mGrade;
        }

        public Object getMSource() {
            return mSource;
        }

        public void setMSource(Object mSource) {
            this.mSource = mSource;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }

    /**
     * Describes one image: orders is an int that defaults to 0, imgOriginal and imgTypeId are
     * Strings, and width and height are Object, so their numeric form is not fixed here.
     */
    public static class VioLocImageBean {

        private int orders;
        private String imgOriginal;
        private String imgTypeId;
        /**
         * Width and height accept any value, so a caller that needs numbers must cast or parse
         * them.
         */
        private Object imgWidth;
        private Object imgHeight;

        public int getOrders() {
            return orders;
        }

        public void setOrders(int orders) {
            this.orders = orders;
        }

        public String getImgOriginal() {
            return imgOriginal;
        }

        public void setImgOriginal(String imgOriginal) {
            this.imgOriginal = imgOriginal;
        }

        public String getImgTypeId() {
            return imgTypeId;
        }

        public void setImgTypeId(String imgTypeId) {
            this.imgTypeId = imgTypeId;
        }

        public Object getImgWidth() {
            return imgWidth;
        }

        public void setImgWidth(Object imgWidth) {
            this.imgWidth = imgWidth;
        }

        public Object getImgHeight() {
            return imgHeight;
        }

        public void setImgHeight(Object imgHeight) {
            this.imgHeight = imgHeight;
        }
    }

    /**
     * Describes one video with the same orders, type id, width and height as VioLocImageBean, plus
     * videoUrl and videoThumb as Strings and videoTimeLength as Object.
     */
    public static class ViolateVideoBean {

        /**
         * orders is an int, so an unset value reads as 0.
         */
        private int orders;
        private String videoUrl;
        private String videoThumb;
        /**
         * videoTimeLength is Object, so this class fixes neither its unit nor its numeric type.
         */
        private Object videoTimeLength;
        private String videoTypeId;
        private Object videoWidth;
        private Object videoHeight;

        public int getOrders() {
            return orders;
        }

        public void setOrders(int orders) {
            this.orders = orders;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getVideoThumb() {
            return videoThumb;
        }

        public void setVideoThumb(String videoThumb) {
            this.videoThumb = videoThumb;
        }

        public Object getVideoTimeLength() {
            return videoTimeLength;
        }

        public void setVideoTimeLength(Object videoTimeLength) {
            this.videoTimeLength = videoTimeLength;
        }

        public String getVideoTypeId() {
            return videoTypeId;
        }

        public void setVideoTypeId(String videoTypeId) {
            this.videoTypeId = videoTypeId;
        }

        public Object getVideoWidth() {
            return videoWidth;
        }

        public void setVideoWidth(Object videoWidth) {
            this.videoWidth = videoWidth;
        }

        public Object getVideoHeight() {
            return videoHeight;
        }

        public void setVideoHeight(Object videoHeight) {
            this.videoHeight = videoHeight;
        }
    }
}
