/*
 * Uploads one log entry through the RequestHandler base. createParams sends the key, level, tag
 * and content, getUri names v1/push/log, and parseData reads errcode, errmsg and errdetail from
 * the reply.
 */
package com.amap.sctx.request.push.exchange.log;

import android.content.Context;

import com.amap.sctx.request.RequestHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppKeyUtils;

/**
 * 上传一条交换日志
 */
public class LogTask extends RequestHandler<LogRequest, LogResponse> {

    public LogTask(Context context, LogRequest request) {
        super(context, request);
        this.forDriver = true;
        this.binaryMode = false;
    }

    public LogResponse execute() throws Throwable {
        // Returns the inherited request() result; a failure propagates as a Throwable.
        return request();
    }

    @Override
    public LogResponse parseData(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        LogResponse result = new LogResponse();
        // A missing errcode gives -1, which counts the upload as failed; missing texts become
        // empty strings.
        result.code = json.optInt("errcode", -1);
        result.message = json.optString("errmsg");
        result.detail = json.optString("errdetail");
        return result;
    }

    @Override
    public Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>(8);
        params.put("key", AppKeyUtils.encrypt(context));
        params.put("level", String.valueOf(requestData.level));
        params.put("tag", requestData.tag);
        params.put("content", requestData.content);
        return params;
    }

    @Override
    public String getUri() {
        return "v1/push/log";
    }
}
