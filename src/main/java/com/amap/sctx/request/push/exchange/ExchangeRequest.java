/*
 * Public fields only; ExchangeParams copies every one of them into the request map.
 */
package com.amap.sctx.request.push.exchange;

/**
 * 交换数据请求：发送方的身份与要交换的数据
 */
public class ExchangeRequest {
    public String appName;
    public String sdkMode;
    public String orderId;
    public int sendType;
    public int platform;
    public int sdkType;
    public String userId;
    public int userType;
    public String data;
    public String driverId;
}
