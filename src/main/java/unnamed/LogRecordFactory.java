/*
 * Maps log entries to LogStore records, taking the level from the wrapped entry's content.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Makes LogStore records from LogManager's wrapped entries ({"content": entry}).
 */
public class LogRecordFactory {
    public static LogStore.Record createRecord(String type, String text) {
        int level = 1;
        try {
            // {"content":{"level":2}} gives level 2; a missing level gives 1, as does text that
            // isn't JSON or has no content object.
            level = new JSONObject(text).getJSONObject("content").optInt("level", 1);
        } catch (Throwable e) {
            // An entry that can't be read is stored as info.
        }
        return new LogStore.Record(level, type, text);
    }

    public static LogStore.Record createErrorRecord(String type, String text) {
        // Error records always get level 3, whatever the text says.
        return new LogStore.Record(3, type, text);
    }
}
