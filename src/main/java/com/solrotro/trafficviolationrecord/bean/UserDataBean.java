/*
 * Pairs a member's profile with its token under the JSON keys member and memberToken, both marked
 * @Expose for Gson. The class is Serializable, so the pair can be stored as one object.
 */
package com.solrotro.trafficviolationrecord.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserDataBean implements Serializable {

	private static final long serialVersionUID = -2049248517120762737L;
	
	@SerializedName("member")
	@Expose
	private MemberBean memberBean;
	
	@SerializedName("memberToken")
	@Expose
	private MemberTokenBean memberTokenBean;

	/**
	 * This is the only constructor and it takes both parts without checks. A non-null token must
	 * itself be Serializable for Java serialization of this object to succeed.
	 */
	public UserDataBean(MemberBean memberBean, MemberTokenBean memberTokenBean) {
		super();
		this.memberBean = memberBean;
		this.memberTokenBean = memberTokenBean;
	}

	public MemberBean getMemberBean() {
		return memberBean;
	}

	public void setMemberBean(MemberBean memberBean) {
		this.memberBean = memberBean;
	}

	public MemberTokenBean getMemberTokenBean() {
		return memberTokenBean;
	}

	public void setMemberTokenBean(MemberTokenBean memberTokenBean) {
		this.memberTokenBean = memberTokenBean;
	}

	
	
}
