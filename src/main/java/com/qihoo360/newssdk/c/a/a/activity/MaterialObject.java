/*
 * Holds one material entry (url, md5, jump data, description) and converts lists of them to and
 * from JSON arrays for ActivityItem. Both list helpers return null for null or empty input and
 * skip entries whose conversion yields null.
 */
package com.qihoo360.newssdk.c.a.a.activity;

import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialObject {

    /**
     * url 
     */
    public String url;

    /**
     * 素材对应MD5
     */
    public String md5;

    /** 跳转数据 */
    public String jumpData;

    /** 描述 */
    public String desc;

    /**
     * optJSONObject yields null for a non-object element, and fromJson passes that through as
     * null, so such elements are dropped. For example [{...}, "x"] gives a one-element list.
     */
    public static List<MaterialObject> parseList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        List<MaterialObject> list = new ArrayList<MaterialObject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            MaterialObject obj = fromJson(json);
            if (obj != null) {
                list.add(obj);
            }
        }
        return list;
    }

    public static JSONArray toJsonArray(List<MaterialObject> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }

        JSONArray array = new JSONArray();

        for (MaterialObject obj : list) {
            JSONObject json = toJson(obj);

            if (json != null) {
                array.put(json);
            }
        }

        return array;
    }

    /**
     * Absent keys become "" through optString, so a non-null result has no null fields.
     */
    public static MaterialObject fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        MaterialObject obj = new MaterialObject();
        obj.url = json.optString("url");
        obj.md5 = json.optString("md5");
        obj.jumpData = json.optString("jump_data");
        obj.desc = json.optString("desc");

        return obj;
    }

    /**
     * Returns null for a null input, which toJsonArray then skips.
     */
    public static JSONObject toJson(MaterialObject obj) {
        if (obj == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        JsonUtils.putString(json, "url", obj.url);
        JsonUtils.putString(json, "md5", obj.md5);
        JsonUtils.putString(json, "jump_data", obj.jumpData);
        JsonUtils.putString(json, "desc", obj.desc);

        return json;
    }
}
