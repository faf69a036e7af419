/*
 * Stores the host app's context in SCTXConfig; init ignores a null context, so any earlier one
 * stays in place.
 */
package com.amap.sctx.utils;

import android.content.Context;

import com.amap.sctx.SCTXConfig;

/**
 * The host app's context for the SDK: init, run where the controller's action thread starts, hands
 * the application context to SCTXConfig, where the location source and the net manager read it.
 */
public class AppInfoUtils {

    public static void init(Context context, boolean isDriver) {
        if (context == null) {
            return;
        }
        SCTXConfig.setApplicationContext(context);
    }
}
