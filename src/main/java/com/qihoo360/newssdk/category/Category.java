/*
 * Models one category entry with name, code, status and logo, read from and written to JSON where
 * code uses the key "c". fromJsonArray and toJsonArray convert lists, while fromJsonString and
 * toJsonString convert a single entry through text. Channel uses the list methods for its
 * "subcate" array.
 */
package com.qihoo360.newssdk.category;

import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category {

    public String name;
    public String code;
    public String status;
    public String logo;

    public static List<Category> fromJsonArray(JSONArray array) {
        if (array == null) {
            // Null gives an immutable empty list. Any other input gives a new mutable list.
            return Collections.emptyList();
        }
        List<Category> list = new ArrayList<Category>();

        List<JSONObject> jsonList = JsonUtils.toList(array);
        for (JSONObject jo : jsonList) {
            Category c = fromJson(jo);
            if (c != null) {
                list.add(c);
            }
        }

        return list;
    }


    public static Category fromJson(JSONObject jo) {
        if (jo == null) {
            return null;
        }

        Category category = new Category();

        category.name = jo.optString("name");
        category.code = jo.optString("c");
        category.status = jo.optString("status");
        category.logo = jo.optString("logo");

        return category;
    }

    public static Category fromJsonString(String jsonText) {
        // Any failure, including null or malformed text, is caught and gives null.
        try {
            JSONObject jo = new JSONObject(jsonText);
            return fromJson(jo);
        }catch (Throwable t) {

        }
        return null;
    }

    public String toJsonString() {
        JSONObject jsonObject = toJson();
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        return null;
    }


    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonUtils.putString(jo,"name", name);
        JsonUtils.putString(jo, "c", code);
        JsonUtils.putString(jo, "status", status);
        JsonUtils.putString(jo, "logo", logo);
        return jo;
    }

    public static JSONArray toJsonArray(List<Category> categories) {
        // A null or empty list gives null, and Channel.toJson passes that null on for "subcate".
        if (categories == null || categories.size() <= 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();

        for (Category category : categories) {
            jsonArray.put(category.toJson());
        }

        return jsonArray;
    }

}
