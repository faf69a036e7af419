/*
 * Base of every log body: toJson puts the shared msg field first, then lets the subclass add its
 * own fields through fill. type names the entry kind that LogEntry files it under.
 */
package com.amap.sctx.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a log entry. LogManager sets the message; each kind adds its own fields.
 */
public abstract class LogContent {
    public String message;

    /** The entry type that this kind of content is filed under. */
    public abstract String type();

    protected abstract void fill(JSONObject json) throws JSONException;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msg", message);
        fill(json);
        return json;
    }
}
