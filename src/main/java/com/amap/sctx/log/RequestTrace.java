/*
 * Log body of type request holding one request's URI and an optional detail set later. Both go
 * through putOpt, so a null URI or an unset detail is left out of the JSON.
 */
package com.amap.sctx.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log content of one HTTP request: its URI and its timing detail.
 */
public class RequestTrace extends LogContent {
    private final String uri;
    private String detail;

    public RequestTrace(String uri) {
        this.uri = uri;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String type() {
        return "request";
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        json.putOpt("uri", uri);
        json.putOpt("detail", detail);
    }
}
