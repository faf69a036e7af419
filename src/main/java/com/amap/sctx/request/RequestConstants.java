package com.amap.sctx.request;

/**
 * 请求相关常量
 */
public class RequestConstants {
    // 合作方产品标识，随订单交给导航
    public static final String CP_PRODUCT = "sctx";
}
