/*
 * Reads and writes strings in a private SharedPreferences file; with a null context, getString
 * returns null and putString does nothing.
 */
package com.amap.sctx.utils;

import android.content.Context;

/**
 * String values in the app's private shared preferences.
 */
public class PrefsUtils {
    public static String getString(Context context, String file, String key) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String file, String key, String value) {
        if (context == null) {
            return;
        }
        // apply updates the in-memory copy at once and writes to disk later, so an immediate
        // getString already sees the value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
