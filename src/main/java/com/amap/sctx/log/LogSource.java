/*
 * Identifies the order behind a log entry; the two-argument constructor leaves subId null. toJson
 * omits orderId when it is null and subId when it is null or empty, but always writes step. For
 * example, a source of ("o1", 2) gives only orderId and step.
 */
package com.amap.sctx.log;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order that a log entry belongs to: its id, an optional sub id and its order state.
 */
public class LogSource {
    public final String orderId;
    public final String subId;
    public final int step;

    public LogSource(String orderId, int step) {
        this(orderId, null, step);
    }

    public LogSource(String orderId, String subId, int step) {
        this.orderId = orderId;
        this.subId = subId;
        this.step = step;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("orderId", orderId);
        if (!TextUtils.isEmpty(subId)) {
            json.put("subId", subId);
        }
        json.put("step", step);
        return json;
    }
}
