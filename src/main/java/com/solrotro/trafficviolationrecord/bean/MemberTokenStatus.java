package com.solrotro.trafficviolationrecord.bean;

/**
 * The data of a token refresh (member/flashToken).
 */
public class MemberTokenStatus {
    private String token;
    private long expireTime;
}
