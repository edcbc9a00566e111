/*
 * Maps activity records between JSON and an object with public fields, which holds a nested list
 * of MaterialObject entries. There are two read paths. parseList and parseItem build items from a
 * response array and leave index at 0. fromJson and fromJsonArray read the same keys plus "index",
 * matching what toJson and toJsonArray write. Missing string keys become "" and missing number
 * keys 0 through the optX getters, so strings read this way are never null, while materialObjects
 * is null when its array is missing or empty.
 */
package com.qihoo360.newssdk.c.a.a.activity;

import android.content.Context;

import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityItem {

    public String uniqueId;

    public int rId;

    public String grayMarks;

    public String extension;

    public String activityId;

    public String relatedActivityId;

    public String beginTime;

    public String endTime;

    public int activityType;

    public int animationStyle;

    public int materialType;

    public List<MaterialObject> materialObjects;

    public int durationTime;

    public int showTimes;

    public String shortDesc;

    public String longDesc;

    public int positionType;

    /**
     * A null array yields an immutable empty list rather than null. Otherwise every object from
     * JsonUtils.toList goes through parseItem, and null results are dropped.
     */
    public static List<ActivityItem> parseList(Context context, ApullRequest request, JSONArray jsonArray) {
        if (jsonArray == null) {
            return Collections.emptyList();
        }

        ArrayList<ActivityItem> list = new ArrayList<ActivityItem>();
        List<JSONObject> objList = JsonUtils.toList(jsonArray);
        for (JSONObject json : objList) {
            ActivityItem item = parseItem(context, request, json);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns null only for a null object. Unlike fromJson it does not read "index", so a freshly
     * parsed item keeps index 0.
     */
    public static ActivityItem parseItem(Context context, ApullRequest request, JSONObject json) {
        if (json == null) {
            return null;
        }

        ActivityItem item = new ActivityItem();
        item.uniqueId = json.optString("unique_id");
        item.rId = json.optInt("r_id");
        item.grayMarks = json.optString("gray_marks");
        item.extension = json.optString("extension");
        item.activityId = json.optString("activity_id");
        item.relatedActivityId = json.optString("related_activity_id");
        item.beginTime = json.optString("begin_time");
        item.endTime = json.optString("end_time");
        item.activityType = json.optInt("activity_type");
        item.animationStyle = json.optInt("animation_style");
        item.materialType = json.optInt("material_type");
        // MaterialObject.parseList gives null, not an empty list, when "material_object" is absent
        // or empty.
        item.materialObjects = MaterialObject.parseList(json.optJSONArray("material_object"));
        item.durationTime = json.optInt("duration_time");
        item.showTimes = json.optInt("show_times");
        item.shortDesc = json.optString("short_desc");
        item.longDesc = json.optString("long_desc");
        item.positionType = json.optInt("position_type");
        return item;
    }

    /**
     * Writes the same keys parseItem reads plus "index", so fromJson can rebuild the item with its
     * index intact.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.putString(json, "unique_id", uniqueId);
        JsonUtils.putInt(json, "r_id", rId);
        JsonUtils.putString(json, "gray_marks", grayMarks);
        JsonUtils.putString(json, "extension", extension);
        JsonUtils.putString(json, "activity_id", activityId);
        JsonUtils.putString(json, "related_activity_id", relatedActivityId);
        JsonUtils.putString(json, "begin_time", beginTime);
        JsonUtils.putString(json, "end_time", endTime);
        JsonUtils.putInt(json, "activity_type", activityType);
        JsonUtils.putInt(json, "animation_style", animationStyle);
        JsonUtils.putInt(json, "material_type", materialType);
        JsonUtils.putJsonArray(json, "material_object", MaterialObject.toJsonArray(materialObjects));
        JsonUtils.putInt(json, "duration_time", durationTime);
        JsonUtils.putInt(json, "show_times", showTimes);
        JsonUtils.putString(json, "short_desc", shortDesc);
        JsonUtils.putString(json, "long_desc", longDesc);
        JsonUtils.putInt(json, "position_type", positionType);
        JsonUtils.putInt(json, "index", index);

        return json;
    }

    /**
     * Any Throwable, such as the NullPointerException from a null argument, becomes a null result
     * instead of propagating.
     */
    public static ActivityItem fromJson(JSONObject json) {
        try {
            ActivityItem item = new ActivityItem();
            item.uniqueId = json.optString("unique_id");
            item.rId = json.optInt("r_id");
            item.grayMarks = json.optString("gray_marks");
            item.extension = json.optString("extension");
            item.activityId = json.optString("activity_id");
            item.relatedActivityId = json.optString("related_activity_id");
            item.beginTime = json.optString("begin_time");
            item.endTime = json.optString("end_time");
            item.activityType = json.optInt("activity_type");
            item.animationStyle = json.optInt("animation_style");
            item.materialType = json.optInt("material_type");
            item.materialObjects = MaterialObject.parseList(json
                    .optJSONArray("material_object"));
            item.durationTime = json.optInt("duration_time");
            item.showTimes = json.optInt("show_times");
            item.shortDesc = json.optString("short_desc");
            item.longDesc = json.optString("long_desc");
            item.positionType = json.optInt("position_type");
            item.index = json.optInt("index");
            return item;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns null for a null or empty list, so callers never get an empty array. Each item is
     * serialized with toJson in list order.
     */
    public static JSONArray toJsonArray(List<ActivityItem> items) {
        if (items == null || items.size() <= 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (ActivityItem item : items) {
            jsonArray.put(item.toJson());
        }

        return jsonArray;
    }

    /**
     * Returns null, not an empty list, for a null or empty array, which differs from parseList.
     * Each element is cast to JSONObject, and a non-object element throws inside the try. The loop
     * then stops and the items read before it are returned; for example [obj, 5, obj] gives one
     * item.
     */
    public static List<ActivityItem> fromJsonArray(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        List<ActivityItem> items = new ArrayList<ActivityItem>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = (JSONObject) jsonArray.get(i);
                items.add(fromJson(json));
            }
        } catch (Exception e) {

        }
        return items;
    }

    /**
     * Only toJson and fromJson touch this key; parseItem leaves it at its default 0.
     */
    public int index;
}
