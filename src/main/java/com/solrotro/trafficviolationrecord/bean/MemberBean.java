/*
 * Carries one member's account and profile data as plain String fields with matching getters and
 * setters. It is Serializable, so whole instances can be written and read with Java object
 * serialization. Numeric-looking and date-like values such as mPoints, mGrade and mBirthday are
 * kept as text, so any parsing or comparison falls to the caller. toString renders all 21 fields
 * in one line.
 */
package com.solrotro.trafficviolationrecord.bean;

import java.io.Serializable;

public class MemberBean implements Serializable {

	/**
	 * Java deserialization compares this value, and changing it makes instances serialized with
	 * the old value fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -8898215550072116200L;
	
	
	/**
	 * The fields are package-private and carry no annotations, so classes in this package can read
	 * and write them directly without going through the setters.
	 */
	String id;
	String mid;
	String mNickName;
	String mSpellName;
	String mRealName;
	String mPassword;
	String mMobileNum;
	String mEmail;
	/**
	 * mSex is a String here, while UploadViolateMessage.BaseMemberBean holds a field of the same
	 * name as an int, so copying between the two needs an explicit conversion.
	 */
	String mSex;
	String mProfession;
	String mCity;
	String mBirthday;
	String mPoints;
	String mGrade;
	/**
	 * mStatus and status are two separate fields, and setting one leaves the other unchanged.
	 */
	String mStatus;
	String mSource;
	String createTime;
	String modifyTime;
	String status;
	String bindDeviceId;
	String bindTime;
	
	
	
	public String getId() {
		return id;
	}

	
	
	@Override
	public String toString() {
		// Each value is wrapped in single quotes, so a null field prints as id='null' and cannot
		// be told apart from a field holding the text null.
		return "MemberBean{" +
				"id='" + id + '\'' +
				", mid='" + mid + '\'' +
				", mNickName='" + mNickName + '\'' +
				", mSpellName='" + mSpellName + '\'' +
				", mRealName='" + mRealName + '\'' +
				", mPassword='" + mPassword + '\'' +
				", mMobileNum='" + mMobileNum + '\'' +
				", mEmail='" + mEmail + '\'' +
				", mSex='" + mSex + '\'' +
				", mProfession='" + mProfession + '\'' +
				", mCity='" + mCity + '\'' +
				", mBirthday='" + mBirthday + '\'' +
				", mPoints='" + mPoints + '\'' +
				", mGrade='" + mGrade + '\'' +
				", mStatus='" + mStatus + '\'' +
				", mSource='" + mSource + '\'' +
				", createTime='" + createTime + '\'' +
				", modifyTime='" + modifyTime + '\'' +
				", status='" + status + '\'' +
				", bindDeviceId='" + bindDeviceId + '\'' +
				", bindTime='" + bindTime + '\'' +
				'}';
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * These accessors put a lower-case m after get/set, so JavaBeans introspection names the
	 * property mNickName, while the getMNickName style in UploadViolateMessage.BaseMemberBean
	 * yields MNickName.
	 */
	public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getmSpellName() {
		return mSpellName;
	}

	public void setmSpellName(String mSpellName) {
		this.mSpellName = mSpellName;
	}

	public String getmRealName() {
		return mRealName;
	}

	public void setmRealName(String mRealName) {
		this.mRealName = mRealName;
	}

	public String getmPassword() {
		return mPassword;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public String getmMobileNum() {
		return mMobileNum;
	}

	public void setmMobileNum(String mMobileNum) {
		this.mMobileNum = mMobileNum;
	}

	public String getmEmail() {
		return mEmail;
	}

	public void setmEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getmSex() {
		return mSex;
	}

	public void setmSex(String mSex) {
		this.mSex = mSex;
	}

	public String getmProfession() {
		return mProfession;
	}

	public void setmProfession(String mProfession) {
		this.mProfession = mProfession;
	}

	public String getmCity() {
		return mCity;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}

	public String getmBirthday() {
		return mBirthday;
	}

	public void setmBirthday(String mBirthday) {
		this.mBirthday = mBirthday;
	}

	public String getmPoints() {
		return mPoints;
	}

	public void setmPoints(String mPoints) {
		this.mPoints = mPoints;
	}

	public String getmGrade() {
		return mGrade;
	}

	public void setmGrade(String mGrade) {
		this.mGrade = mGrade;
	}

	public String getmStatus() {
		return mStatus;
	}

	public void setmStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public String getmSource() {
		return mSource;
	}

	public void setmSource(String mSource) {
		this.mSource = mSource;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBindDeviceId() {
		return bindDeviceId;
	}

	public void setBindDeviceId(String bindDeviceId) {
		this.bindDeviceId = bindDeviceId;
	}

	public String getBindTime() {
		return bindTime;
	}

	public void setBindTime(String bindTime) {
		this.bindTime = bindTime;
	}
}
