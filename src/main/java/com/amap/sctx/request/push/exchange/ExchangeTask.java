/*
 * Sends an exchange request through the RequestHandler base. createParams builds the map from
 * ExchangeParams plus the key, getUri names the endpoint, and parseData turns the reply into an
 * ExchangeResponse.
 */
package com.amap.sctx.request.push.exchange;

import android.content.Context;

import com.amap.sctx.request.RequestHandler;

import java.util.Map;

import org.json.JSONObject;

import unnamed.AppKeyUtils;

/**
 * 通过服务端向订单另一方发送交换数据
 */
public class ExchangeTask extends RequestHandler<ExchangeParams, ExchangeResponse> {

    public ExchangeTask(Context context, ExchangeParams params) {
        super(context, params);
        this.forDriver = true;
        this.binaryMode = false;
    }

    public ExchangeResponse execute() throws Throwable {
        // Returns whatever the inherited request() gives and lets its Throwable through.
        return request();
    }

    @Override
    public ExchangeResponse parseData(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        ExchangeResponse result = new ExchangeResponse();
        // Without errcode the code stays -1, so the answer counts as failed.
        result.code = json.optInt("errcode", -1);
        // Missing texts become empty strings from optString, not null.
        result.message = json.optString("errmsg");
        result.detail = json.optString("errdetail");
        return result;
    }

    @Override
    public Map<String, String> createParams() {
        Map<String, String> params = requestData.toParams();
        // Put after toParams, so it replaces any key entry that came from the request map.
        params.put("key", AppKeyUtils.encrypt(context));
        return params;
    }

    @Override
    public String getUri() {
        return "v1/push/exchange";
    }
}
