/*
 * String.valueOf writes a null message as the text null, and the stack trace is logged with it.
 */
package unnamed;

import android.util.Log;

/**
 * Error log of the location and config code.
 */
public class LocationLogUtil {

    private static final String TAG = "LocationLog";

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
