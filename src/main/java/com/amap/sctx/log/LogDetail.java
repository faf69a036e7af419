/*
 * Builds one detail string that starts with the method name (empty for null) and grows with each
 * append, which adds a comma and a space before the text. For example, new
 * LogDetail("start").append("a").append("b") gives "start, a, b".
 */
package com.amap.sctx.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log content of a method name followed by appended detail texts.
 */
public class LogDetail extends LogContent {
    private final StringBuilder detail;

    public LogDetail(String methodName) {
        this.detail = new StringBuilder(methodName == null ? "" : methodName);
    }

    public LogDetail append(String text) {
        detail.append(", ").append(text);
        return this;
    }

    @Override
    public String type() {
        return "detail";
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        json.put("detail", detail.toString());
    }
}
