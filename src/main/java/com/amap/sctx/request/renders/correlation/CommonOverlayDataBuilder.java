/*
 * Builds the JSON text of a custom overlay update, in the one form made here: a type with an empty
 * items array, which clears that type.
 */
package com.amap.sctx.request.renders.correlation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义纹理数据构造：{"type": 类型, "items": [{"latitude", "longitude", "name"}]}，items为空即清除该类型
 */
public class CommonOverlayDataBuilder {
    public static final String KEY_TYPE = "type";
    public static final String KEY_ITEMS = "items";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_NAME = "name";

    /**
     * The data that clears every overlay of the type: the type with no items.
     */
    public static String build(int type) {
        // For type 3 the result is {"type":3,"items":[]}; any JSON failure returns null, so
        // callers must check before sending.
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_TYPE, type);
            json.put(KEY_ITEMS, new JSONArray());
            return json.toString();
        } catch (Throwable e) {
            return null;
        }
    }
}
