/*
 * Immutable set of log switches plus a params string, built once and read through getters. The
 * no-argument constructor turns info, warn and error on and debug and cloud off. toString renders
 * every field as JSON and falls back to Object.toString if that fails.
 */
package com.amap.sctx.log;

import org.json.JSONObject;

/**
 * The log settings: which levels are stored, whether stored logs are kept for upload (cloud),
 * and the store's extra parameters ("k=v&k2=v2").
 */
public class LogSettings {
    private final boolean cloudEnabled;
    private final boolean debugLogEnabled;
    private final boolean infoLogEnabled;
    private final boolean warnLogEnabled;
    private final boolean errorLogEnabled;
    private final String params;

    public LogSettings() {
        this(false, false, true, true, true, "");
    }

    public LogSettings(boolean cloud, boolean debug, boolean info, boolean warn, boolean error, String params) {
        this.cloudEnabled = cloud;
        this.debugLogEnabled = debug;
        this.infoLogEnabled = info;
        this.warnLogEnabled = warn;
        this.errorLogEnabled = error;
        this.params = params;
    }

    public boolean isCloudEnabled() {
        return cloudEnabled;
    }

    public boolean isDebugLogEnabled() {
        return debugLogEnabled;
    }

    public boolean isInfoLogEnabled() {
        return infoLogEnabled;
    }

    public boolean isWarnLogEnabled() {
        return warnLogEnabled;
    }

    public boolean isErrorLogEnabled() {
        return errorLogEnabled;
    }

    public String getParams() {
        return params;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("cloud", cloudEnabled).put("debug", debugLogEnabled).put("info", infoLogEnabled)
                    .put("warn", warnLogEnabled).put("error", errorLogEnabled).put("params", params).toString();
        } catch (Throwable e) {
            return super.toString();
        }
    }
}
