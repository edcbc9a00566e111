/*
 * Holds the channel, name and index needed to report a list click and converts them to and from
 * JSON, with the channel stored under "c". parseKeyJson parses a string and hands the object to
 * parseKey. toJson produces the string that parseKeyJson reads back.
 */
package com.qihoo360.newssdk.core.template.key;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表点击上报所必要信息
 */
public class ItemKey {

    public String channel;
    public String name;

    public String index;

    /**
     * Missing keys become empty strings through optString; only a null object gives null.
     */
    public static ItemKey parseKey(JSONObject object) {
        if (object == null) {
            return null;
        }
        ItemKey key = new ItemKey();
        key.channel = object.optString("c");
        key.name = object.optString("name");
        key.index = object.optString("index");
        return key;
    }

    public static ItemKey parseKeyJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject object = null;

        try {
            object = new JSONObject(jsonStr);
        } catch (JSONException e) {
        }

        return object != null ? parseKey(object) : null;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put removes the key for a null value, so a null field is left out and
            // reads back as an empty string.
            object.put("name", name);
            object.put("index", index);
            object.put("c", channel);
        } catch (JSONException e) {
        }

        return object.toString();
    }

}
