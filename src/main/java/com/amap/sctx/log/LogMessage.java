/*
 * Wraps a long-link message string as a log body of type push; putOpt leaves out the data key when
 * the string is null, so only msg remains.
 */
package com.amap.sctx.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log content carrying a message received from a long link.
 */
public class LogMessage extends LogContent {
    private final String data;

    public LogMessage(String data) {
        this.data = data;
    }

    @Override
    public String type() {
        return "push";
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        json.putOpt("data", data);
    }
}
