/*
 * A static alias: sign passes the context, timestamp and params unchanged to the inherited
 * createScode.
 */
package unnamed;

import android.content.Context;

/**
 * The push link's name for AuthUtils; sign is createScode.
 */
public class RequestUtils extends AuthUtils {
    public static String sign(Context context, String timestamp, String params) {
        return createScode(context, timestamp, params);
    }
}
