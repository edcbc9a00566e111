/*
 * Holds a source and description and converts them to and from JSON; NewsItem uses it for its
 * "media" object.
 */
package com.qihoo360.newssdk.news.model;

import com.qihoo360.newssdk.util.JsonUtils;

import org.json.JSONObject;

public class Media {
    public String source;
    public String description;

    /**
     * A null object gives null; missing keys become empty strings.
     */
    public static Media parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        Media media = new Media();
        media.source = object.optString("source");
        media.description = object.optString("description");
        return media;
    }

    public static JSONObject toJson(Media media) {
        if (media == null) {
            return null;
        }

        JSONObject obj = new JSONObject();
        JsonUtils.putString(obj, "source", media.source);
        JsonUtils.putString(obj, "description", media.description);
        return obj;
    }

}
