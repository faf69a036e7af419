/*
 * Sends one text chunk to "v1/log/chunk" with the app key and role, and reads back only errcode
 * and errmsg. setContent must run before createParams, because createParams copies requestData
 * into the "content" parameter.
 */
package com.amap.sctx.request.tsapiLog.upload;

import android.content.Context;

import com.amap.sctx.request.RequestHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppKeyUtils;

/**
 * Posts one batch of stored log file text to the host.
 */
public class ChunkUploader extends RequestHandler<String, ChunkUploadResult> {
    private final boolean isDriver;

    public ChunkUploader(Context context, boolean isDriver) {
        super(context);
        this.isDriver = isDriver;
        this.forDriver = isDriver;
        // Same binaryMode and requestMode as LogUploadRequest.
        this.binaryMode = false;
        this.requestMode = 2;
    }

    public void setContent(String content) {
        this.requestData = content;
    }

    @Override
    public ChunkUploadResult parseData(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        ChunkUploadResult result = new ChunkUploadResult();
        // A missing errcode keeps -1.
        result.code = json.optInt("errcode", -1);
        result.message = json.optString("errmsg");
        return result;
    }

    @Override
    public Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>(4);
        params.put("key", AppKeyUtils.encrypt(context));
        params.put("role", isDriver ? "driver" : "passenger");
        // Holds whatever setContent stored last, so a later setContent changes the content of the
        // next request.
        params.put("content", requestData);
        return params;
    }

    @Override
    public String getUri() {
        return "v1/log/chunk";
    }
}
