/*
 * Calls "v1/log/cc" with the app key, device id and role, and parses the host's clock and debug
 * switch into a TsApiResponse. As a side effect, parseData stores any logConfig object under this
 * role and pushes the reloaded settings into LogManager.
 */
package com.amap.sctx.request.tsapiLog.cc;

import android.content.Context;

import com.amap.sctx.log.LogManager;
import com.amap.sctx.request.RequestHandler;
import com.amap.sctx.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppKeyUtils;

/**
 * Asks the host for its time, its debug switch and the log config of this role. A log config in
 * the answer is kept for the next start and becomes LogManager's config.
 */
public class TsApiRequest extends RequestHandler<Object, TsApiResponse> {
    private final boolean isDriver;

    public TsApiRequest(Context context, boolean isDriver) {
        super(context);
        this.isDriver = isDriver;
        // forDriver is the inherited role flag, kept equal to isDriver.
        this.forDriver = isDriver;
    }

    @Override
    public TsApiResponse parseData(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        TsApiResponse result = new TsApiResponse();
        // A missing errcode leaves -1, the same as TsApiResponse's default.
        result.code = json.optInt("errcode", -1);
        result.message = json.optString("errmsg");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            result.serverTime = data.optLong("serverTime");
            // optBoolean gives false for a missing key, so only hasDebugSwitch tells "absent" from
            // "off".
            result.hasDebugSwitch = data.has("debug");
            result.debugSwitch = data.optBoolean("debug");
            JSONObject logConfig = data.optJSONObject("logConfig");
            if (logConfig != null) {
                // Saving before loading means LogManager receives the LogSettings that
                // loadLogConfig builds, with its defaults filled in.
                DeviceUtils.saveLogConfig(context, isDriver, logConfig.toString());
                LogManager.setConfig(DeviceUtils.loadLogConfig(context, isDriver));
            }
        }
        return result;
    }

    @Override
    public Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>(4);
        params.put("key", AppKeyUtils.encrypt(context));
        params.put("diu", DeviceUtils.getDeviceId());
        params.put("role", isDriver ? "driver" : "passenger");
        return params;
    }

    @Override
    public String getUri() {
        return "v1/log/cc";
    }
}
