/*
 * Describes one image by url, size and description and converts it to and from JSON. parseList and
 * toJsonArray apply parse and toJson to each element of an array or list.
 */
package com.qihoo360.newssdk.news.model;

import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageDetail {
    public String url;
    public int width;
    public int height;
    public String description;

    /**
     * Returns null, not an empty list, for a null or empty array. Entries that are not JSON
     * objects give null from optJSONObject and are skipped, so the result can be shorter than the
     * array.
     */
    public static List<ImageDetail> parseList(JSONArray array) {
        if (array != null && array.length() > 0) {
            List<ImageDetail> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ImageDetail image = parse(array.optJSONObject(i));
                if (image != null) {
                    list.add(image);
                }
            }

            return list;
        }

        return null;
    }

    /**
     * Returns null for a null or empty list; null elements are skipped.
     */
    public static JSONArray toJsonArray(List<ImageDetail> list) {
        if (list != null && list.size() > 0) {
            JSONArray array = new JSONArray();
            for (ImageDetail image : list) {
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
     * Missing keys give "" for the strings and 0 for the sizes.
     */
    public static ImageDetail parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        ImageDetail images = new ImageDetail();
        images.url = object.optString("url");
        images.width = object.optInt("width");
        images.height = object.optInt("height");
        images.description = object.optString("description");

        return images;
    }

    public static JSONObject toJson(ImageDetail image) {
        if (image == null) {
            return null;
        }

        JSONObject obj = new JSONObject();
        JsonUtils.putString(obj, "url", image.url);
        JsonUtils.putInt(obj, "width", image.width);
        JsonUtils.putInt(obj, "height", image.height);
        JsonUtils.putString(obj, "description", image.description);

        return obj;
    }
}
