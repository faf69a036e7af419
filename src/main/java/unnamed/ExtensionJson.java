/*
 * Turns an extension string map into a JSONObject, with null becoming an empty object.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class ExtensionJson {

    private ExtensionJson() {
    }

    public static JSONObject toJson(Map<String, String> extension) {
        return extension == null ? new JSONObject() : new JSONObject(extension);
    }
}
