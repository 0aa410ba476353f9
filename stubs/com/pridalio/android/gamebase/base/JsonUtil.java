/*
 * Stand-in for the Gamebase SDK's JSON helper: JSON text to nested maps and lists, and back.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * Malformed text throws JSONException; null text throws NullPointerException, as org.json does.
     */
    public static Map<String, Object> toMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    /**
     * Maps become JSONObjects and lists JSONArrays, at every depth; other values are kept.
     */
    public static Object toJSONObject(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.put(String.valueOf(entry.getKey()), toJSONObject(entry.getValue()));
            }
            return json;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJSONObject(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
