/*
 * Reads the "sctx.apikey" manifest meta-data; getApiKey and encrypt both return the same value as
 * getAppKey.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's key for the SDK's hosts: the manifest meta-data value "sctx.apikey" (empty when the
 * app sets none). It travels as a signed request parameter.
 */
public class AppKeyUtils {
    public static String getAppKey(Context context) {
        // Any failure, including a null context or a failed package lookup, returns "" instead of
        // throwing.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle or key gives null here and "" on the next line.
            String key = info.metaData == null ? null : info.metaData.getString("sctx.apikey");
            return key == null ? "" : key;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getApiKey(Context context) {
        return getAppKey(context);
    }

    public static String encrypt(Context context) {
        return getAppKey(context);
    }
}
