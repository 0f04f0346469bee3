package com.fensatec.util.Jsonutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient view of a JSON object: a null or broken text reads as an empty map, whose getInt gives
 * -1, so it never reads as ret 0.
 */
public class JsonMap {
    private final JSONObject json;

    private JsonMap(JSONObject json) {
        this.json = json;
    }

    /**
     * Text that is not a JSON object, such as "[1]" or "ok", also gives an empty map.
     */
    public static JsonMap parse(String text) {
        if (text == null) {
            return new JsonMap(new JSONObject());
        }
        try {
            return new JsonMap(new JSONObject(text));
        } catch (JSONException e) {
            return new JsonMap(new JSONObject());
        }
    }

    public int getInt(String key) {
        // A missing or non-numeric value gives -1.
        return json.optInt(key, -1);
    }

    public String getString(String key) {
        // A missing key gives "".
        return json.optString(key, "");
    }

    public JsonMap getJsonMap(String key) {
        JSONObject child = json.optJSONObject(key);
        // A missing or non-object child gives an empty map, so chained lookups never meet null.
        return new JsonMap(child != null ? child : new JSONObject());
    }
}
