/*
 * Sends a list of JSON log entries to "v1/log/upload" with the app key and role, and reads back
 * only errcode and errmsg. Unlike ChunkUploader, the list is handed over through the constructor,
 * not a setter.
 */
package com.amap.sctx.request.tsapiLog.upload;

import android.content.Context;

import com.amap.sctx.request.RequestHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppKeyUtils;

/**
 * Posts buffered log entries to the host as a JSON array.
 */
public class LogUploadRequest extends RequestHandler<List<JSONObject>, LogUploadResult> {
    private final boolean isDriver;

    public LogUploadRequest(Context context, boolean isDriver, List<JSONObject> logs) {
        super(context, logs);
        this.isDriver = isDriver;
        this.forDriver = isDriver;
        this.binaryMode = false;
        this.requestMode = 2;
    }

    @Override
    public LogUploadResult parseData(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        LogUploadResult result = new LogUploadResult();
        // A missing errcode keeps -1, as in LogUploadResult.
        result.code = json.optInt("errcode", -1);
        result.message = json.optString("errmsg");
        return result;
    }

    @Override
    public Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>(4);
        params.put("key", AppKeyUtils.encrypt(context));
        params.put("role", isDriver ? "driver" : "passenger");
        // The whole list becomes one parameter value: two entries give a string like
        // [{...},{...}].
        params.put("logs", new JSONArray(requestData).toString());
        return params;
    }

    @Override
    public String getUri() {
        return "v1/log/upload";
    }
}
