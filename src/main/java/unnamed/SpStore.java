/*
 * Thin wrapper over one private SharedPreferences file per SpName, opened through the
 * application's context; reads return the given default for absent keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.talmebex.driver.DriverApplication;

/**
 * Key-value store backed by the app's SharedPreferences; each SpName is its own preferences file.
 */
public class SpStore {

    public enum SpName {
        SharedPreferences,
        APP_Cloud_Config
    }

    private final SharedPreferences sp;

    public SpStore(SpName name) {
        // The constant's name is the file name, so renaming a constant reads a different file.
        sp = DriverApplication.getContext().getSharedPreferences(name.name(), Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but later reads see the new value at once.
        sp.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
