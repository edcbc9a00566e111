/*
 * Holds a thumbnail's url, width and height and converts them to and from JSON. parseList and
 * toJsonArray apply parse and toJson element by element.
 */
package com.qihoo360.newssdk.news.model;

import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThumbImage {

    public String url;
    public int width;
    public int height;

    /**
     * Returns null rather than an empty list for a null or empty array. Non-object entries are
     * skipped, so the result may be shorter than the input.
     */
    public static List<ThumbImage> parseList(JSONArray array) {
        if (array != null && array.length() > 0) {
            List<ThumbImage> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ThumbImage image = parse(array.optJSONObject(i));
                if (image != null) {
                    list.add(image);
                }
            }

            return list;
        }

        return null;
    }

    /**
     * Returns null for a null or empty list; null elements are dropped.
     */
    public static JSONArray toJsonArray(List<ThumbImage> list) {
        if (list != null && list.size() > 0) {
            JSONArray array = new JSONArray();
            for (ThumbImage image : list) {
                JSONObject object = toJson(image);
                if (object != null) {
                    array.put(object);
                }
            }
            return array;
        }

        return null;
    }

    /**
     * A missing url reads as "" and missing sizes read as 0.
     */
    public static ThumbImage parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        ThumbImage images = new ThumbImage();
        images.url = object.optString("url");
        images.width = object.optInt("width");
        images.height = object.optInt("height");
        return images;
    }

    public static JSONObject toJson(ThumbImage image) {
        if (image == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        JsonUtils.putString(obj, "url", image.url);
        JsonUtils.putInt(obj, "width", image.width);
        JsonUtils.putInt(obj, "height", image.height);

        return obj;
    }

}
