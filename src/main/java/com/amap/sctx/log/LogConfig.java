/*
 * Records where an SDK log entry comes from: whether the host calls the method, the class and
 * method names, plus an optional detail, extra text and error message. Under the sdk type, fill
 * always writes api, class and method, while putOpt leaves out detail, extra and error when they
 * are null.
 */
package com.amap.sctx.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log content of an SDK method: where it was written and, optionally, a detail, an extra text and
 * an error message.
 */
public class LogConfig extends LogContent {
    /** Whether the method is one that the SDK's caller calls. */
    public boolean isApi;
    public String className;
    public String methodName;
    private String detail;
    private String extra;
    /**
     * The only optional field with a getter, so callers can read it back.
     */
    private String errorMessage;

    public LogConfig(boolean isApi, String className, String methodName) {
        this.isApi = isApi;
        this.className = className;
        this.methodName = methodName;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String type() {
        return "sdk";
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        json.put("api", isApi);
        json.put("class", className);
        json.put("method", methodName);
        json.putOpt("detail", detail);
        json.putOpt("extra", extra);
        json.putOpt("error", errorMessage);
    }
}
