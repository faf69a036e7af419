/*
 * One Gson instance, shared by every call, maps JSON text onto objects.
 */
package unnamed;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Maps the JSON text onto a new object of the class; throws JsonSyntaxException on bad JSON.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
