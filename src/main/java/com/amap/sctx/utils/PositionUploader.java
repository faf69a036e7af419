/*
 * Rejects host answers whose errcode is one of AUTH_FAILURE_CODES by logging a warning and
 * throwing ApiException; every other answer returns normally. handleResponse only passes its
 * arguments through to checkResponse.
 */
package com.amap.sctx.utils;

import android.content.Context;

import com.amap.sctx.core.ApiException;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;

import org.json.JSONObject;

/**
 * Checks a host answer for an authentication failure (bad key or bad signature), which no
 * caller can recover from by parsing the data.
 */
public class PositionUploader {
    /**
     * Matched by plain equality against the parsed errcode.
     */
    private static final int[] AUTH_FAILURE_CODES = {10001, 10007};

    public static void handleResponse(Context context, String response, String uri, boolean isDriver) throws ApiException {
        checkResponse(context, response, uri, isDriver);
    }

    /**
     * Throws ApiException with the host's code and message when the answer is an authentication
     * failure; any other answer, or text that is not a JSON object, passes.
     */
    public static void checkResponse(Context context, String response, String uri, boolean isDriver) throws ApiException {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (Throwable e) {
            // Unparseable text passes silently; parsing the answer is left to the caller.
            return;
        }
        // A missing errcode reads as -1, which never matches.
        int code = json.optInt("errcode", -1);
        for (int authCode : AUTH_FAILURE_CODES) {
            if (code == authCode) {
                String message = json.optString("errmsg");
                // The warning is logged before the throw, so the failure is recorded even if the
                // caller swallows the exception.
                LogManager.logWarn(isDriver, uri + " 鉴权失败！errcode: " + code + ", errmsg: " + message,
                        LogEntry.create(null, new LogConfig(false, "PositionUploader", "checkResponse")));
                throw new ApiException(code, message);
            }
        }
    }
}
