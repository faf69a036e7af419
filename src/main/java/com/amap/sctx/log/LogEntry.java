/*
 * One log record pairing an optional order source with an optional content body. create and of
 * build it the same way; LogManager later fills in the level, role flag and timestamps, which are
 * public fields. The type is fixed at construction from the content, falling back to sdk when
 * there is no content. toJson writes the header fields, then the nested source and content objects
 * when they are present.
 */
package com.amap.sctx.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log entry: its source and content, and the level, role and times that LogManager sets
 * when it writes it.
 */
public class LogEntry {
    public final LogSource source;
    public final LogContent content;
    public final String type;
    public int level;
    public boolean isDriver;
    public long serverTime;
    public long deviceTime;

    private LogEntry(LogSource source, LogContent content) {
        this.source = source;
        this.content = content;
        this.type = content == null ? "sdk" : content.type();
    }

    public static LogEntry create(LogSource source, LogContent content) {
        return new LogEntry(source, content);
    }

    public static LogEntry of(LogSource source, LogContent content) {
        return create(source, content);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            fill(json);
        } catch (JSONException e) {
            // What was added before the failure is kept.
        }
        return json;
    }

    private void fill(JSONObject json) throws JSONException {
        json.put("type", type);
        json.put("level", level);
        // A false isDriver, including the default, is reported as passenger.
        json.put("role", isDriver ? "driver" : "passenger");
        json.put("servts", serverTime);
        json.put("devicets", deviceTime);
        if (source != null) {
            json.put("source", source.toJson());
        }
        if (content != null) {
            json.put("content", content.toJson());
        }
    }
}
