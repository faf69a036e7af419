/*
 * Static wrappers that pass tag and text straight to android.util.Log at debug, warn and error
 * priority; the class has no instances.
 */
package unnamed;

import android.util.Log;

/** The IM part's log. */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
