/*
 * Wraps org.json calls so that JSONException never reaches the caller. It has put helpers for each
 * value type, a copy from array to List and a shallow merge of one object into another. When a put
 * fails, the target keeps whatever that key held before.
 */
package com.qihoo360.newssdk.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * 将json array转化为List
     *
     * @param array json array
     * @param <T>   类型
     */
    public static <T> List<T> toList(JSONArray array) {
        // A null array gives an empty list, not null.
        List<T> list = new ArrayList<T>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                // The cast to T is unchecked, so an element of the wrong type fails only later,
                // where the caller uses it as T. get throws for a null slot, which is then
                // skipped, but JSONObject.NULL is not Java null and is added.
                T t = (T) array.get(i);
                if (t != null) {
                    list.add(t);
                }
            } catch (JSONException e) {

            }
        }
        return list;
    }

    public static void putString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {

        }
    }

    /**
     * JSONObject.put rejects NaN and infinite doubles with JSONException, so such values are
     * silently not stored. putFloat behaves the same way.
     */
    public static void putDouble(JSONObject json, String key, double value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {

        }
    }

    public static void putInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {

        }
    }

    public static void putFloat(JSONObject json, String key, float value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {

        }
    }

    public static void putLong(JSONObject json, String key, long value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {

        }
    }

    public static void putBoolean(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {

        }
    }

    public static void putJsonObject(JSONObject json, String key, JSONObject value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {

        }
    }

    public static void putJsonArray(JSONObject json, String key, JSONArray value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {

        }
    }

    /**
     * Not wrapped, because JSONArray.put(Object) declares no checked exception.
     */
    public static void addJsonObject(JSONArray array, JSONObject json) {
        array.put(json);
    }

    /**
     * Copies each key of source into target and overwrites values under the same key. Values are
     * put by reference, so a nested object becomes reachable from both. A null target or source
     * does nothing.
     */
    public static void mergeJson(JSONObject target, JSONObject source) {
        if (target == null || source == null) {
            return;
        }
        Iterator<?> iter = source.keys();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            // opt returns null only for absent keys, so an explicit JSONObject.NULL value is still
            // copied.
            Object value = source.opt(key);
            if (value == null) {
                continue;
            }
            try {
                target.put(key, value);
            } catch (JSONException e) {

            }
        }
    }
}
