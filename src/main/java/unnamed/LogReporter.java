/*
 * Drops reports until init sets a name. After that, each report becomes a crash record wrapped as
 * {content:{class, method, stack}}, the shape that LogRecordFactory reads.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Reports throwables caught inside the SDK as error records of the SDK's log store.
 */
public class LogReporter {
    private static String sdkName;

    public static void init(Context context, String name) {
        sdkName = name;
    }

    public static void report(Throwable error, String className, String methodName) {
        // A report made before init, or with a null throwable, does nothing.
        if (sdkName == null || error == null) {
            return;
        }
        try {
            JSONObject content = new JSONObject().put("class", className).put("method", methodName)
                    .put("stack", Log.getStackTraceString(error));
            // The store is looked up by the SDK name on every report.
            LogStore.getInstance(sdkName).write(LogRecordFactory.createErrorRecord("crash",
                    new JSONObject().put("content", content).toString()));
        } catch (Throwable e) {
            // Reporting never throws.
        }
    }
}
