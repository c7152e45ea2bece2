package com.solrotro.trafficviolationrecord.bean;

/**
 * The data of a token refresh (member/flashToken).
 */
public class MemberTokenStatus {
    private String token;
    private long expireTime;

    public String getToken() {
        return token;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
