package com.solrotro.trafficviolationrecord.bean;

import java.io.Serializable;

/**
 * The token a login gives; stored with the user (UserDataBean), so Serializable.
 */
public class MemberTokenBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mid;
    private String token;
    private long expireTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
