/*
 * Typed get and put over a private SharedPreferences file, choosing the getter or setter by the
 * runtime class of the default or the value. Both ignore a null context or key: get then returns
 * the default and put does nothing.
 */
package com.amap.sctx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of any plain type in the app's private shared preferences; the type of the default (or of
 * the value put) picks the stored type. The string helpers are PrefsUtils'.
 */
public class SpUtils extends PrefsUtils {

    /**
     * The stored value, or the default when the key, the context or the default's type is missing.
     */
    public static Object get(Context context, String file, String key, Object defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // A missing key returns the default without calling any typed getter.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        // Reading a key stored as a Long with an Integer default throws ClassCastException, which
        // is caught so the default comes back.
        try {
            // A null default, or one of another class such as Double, matches no branch and is
            // returned as is, even when the key holds a value.
            if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            }
        } catch (ClassCastException e) {
            // stored under another type
        }
        return defaultValue;
    }

    public static void put(Context context, String file, String key, Object value) {
        if (context == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value != null) {
            editor.putString(key, value.toString());
        } else {
            // Putting null deletes the key, so a later get returns the default.
            editor.remove(key);
        }
        // The change is visible in memory at once and reaches disk in the background.
        editor.apply();
    }

    public static void remove(Context context, String file, String key) {
        if (context == null || key == null) {
            return;
        }
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
