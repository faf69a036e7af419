/*
 * Turns an ExchangeRequest into the flat string map that ExchangeTask sends.
 */
package com.amap.sctx.request.push.exchange;

import java.util.HashMap;
import java.util.Map;

/**
 * 交换数据请求的参数
 */
public class ExchangeParams {
    /**
     * Held by reference, so changes made to the request after construction show up in later
     * toParams calls.
     */
    private final ExchangeRequest request;

    public ExchangeParams(ExchangeRequest request) {
        this.request = request;
    }

    public Map<String, String> toParams() {
        // A new mutable HashMap on each call, so ExchangeTask can add the key to it. Int fields go
        // through String.valueOf, and a null String field is stored as a null value.
        Map<String, String> params = new HashMap<>(16);
        params.put("appName", request.appName);
        params.put("sdkMode", request.sdkMode);
        params.put("orderId", request.orderId);
        params.put("sendType", String.valueOf(request.sendType));
        params.put("platform", String.valueOf(request.platform));
        params.put("sdkType", String.valueOf(request.sdkType));
        params.put("userId", request.userId);
        params.put("userType", String.valueOf(request.userType));
        params.put("driverId", request.driverId);
        params.put("data", request.data);
        return params;
    }
}
