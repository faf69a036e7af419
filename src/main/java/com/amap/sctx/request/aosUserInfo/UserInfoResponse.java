/*
 * Plain result holder with public fields; it parses nothing itself, and every field stays 0 or
 * null until set.
 */
package com.amap.sctx.request.aosUserInfo;

/**
 * UserInfoRequest's answer: the host's code and texts and the order's adiu.
 */
public class UserInfoResponse {
    public int code;
    public String message;
    public String detail;
    public String adiu;
}
