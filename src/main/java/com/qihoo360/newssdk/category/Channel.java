/*
 * Models a news channel: its name, code, status, update and ext strings, its url, a list of
 * Category subcategories, and an index that only fromNamesAndCodes sets. parseList and parse read
 * channels from a server array, while toJson and fromJson form the storage round trip.
 * parseChannelList, toChannelListJson, parseChannelMap and toChannelMapJson wrap that round trip
 * in an object whose "channel_list" key holds the array. The map forms key channels by code, and
 * because the list and map forms share the same stored format, either parser can read what the
 * other writer produced.
 */
package com.qihoo360.newssdk.category;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel {

    private static final String KEY_SUBCATE = "subcate";
    private static final String KEY_CATEGORY = "c";
    private static final String KEY_STATUS = "status";
    private static final String KEY_UPDATE = "update";
    private static final String KEY_EXT = "ext";
    private static final String KEY_U = "u";
    private static final String KEY_NAME = "name";
    /**
     * toJson does not write it and no parser reads it, so it is lost in a JSON round trip and
     * stays 0 for parsed channels.
     */
    public int index;

    public String name;

    public String code;

    public String status;

    /**
     * These "" defaults matter only for channels built in code, because parse and fromJson
     * overwrite them with optString, which also gives "" for a missing key.
     */
    public String update = "";

    public List<Category> subcategories;

    public String url;

    public String ext = "";

    /**
     * Null input gives an immutable empty list. An element that makes get throw JSONException, or
     * that is not an object, is skipped and the loop goes on.
     */
    public static List<Channel> parseList(Context context, JSONArray jsonArray) {
        if (jsonArray == null) {
            return Collections.emptyList();
        }

        List<Channel> list = new ArrayList<Channel>();

        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                Channel c = parse(context, i, (JSONObject) jsonArray.get(i));
                if (c != null) {
                    list.add(c);
                }
            } catch (JSONException | ClassCastException e) {
                // do nothing
            }
        }
        return list;
    }

    static Channel parse(Context context, int index, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Channel c = new Channel();

        c.name = jsonObject.optString(KEY_NAME);

        c.code = jsonObject.optString(KEY_CATEGORY);

        c.status = jsonObject.optString(KEY_STATUS);

        c.update = jsonObject.optString(KEY_UPDATE);

        c.ext = jsonObject.optString(KEY_EXT);

        // A missing "subcate" gives an immutable empty list from Category.fromJsonArray.
        c.subcategories = Category.fromJsonArray(jsonObject.optJSONArray(KEY_SUBCATE));

        // The url is read from the short key "u".
        c.url = jsonObject.optString(KEY_U);

        return c;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putString(jsonObject,KEY_NAME, name);
        JsonUtils.putString(jsonObject, KEY_CATEGORY, code);
        JsonUtils.putString(jsonObject, KEY_STATUS, status);
        JsonUtils.putString(jsonObject, KEY_UPDATE, update);
        JsonUtils.putString(jsonObject, KEY_EXT, ext);
        // An empty subcategory list makes Category.toJsonArray return null, and that null is what
        // goes to JsonUtils under "subcate".
        JsonUtils.putJsonArray(jsonObject, KEY_SUBCATE, Category.toJsonArray(subcategories));
        JsonUtils.putString(jsonObject, KEY_U, url);

        return jsonObject;
    }

    public static Channel fromJsonString(String jsonText) {
        try {
            JSONObject jo = new JSONObject(jsonText);
            return fromJson(jo);
        }catch (Throwable t) {

        }
        return null;
    }

    /**
     * Reads the same keys as parse. It is package-private and is used by the string, list and map
     * parsers below.
     */
    final static Channel fromJson(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        Channel c = new Channel();

        c.name = jsonObject.optString(KEY_NAME);

        c.code = jsonObject.optString(KEY_CATEGORY);

        c.status = jsonObject.optString(KEY_STATUS);

        c.update = jsonObject.optString(KEY_UPDATE);

        c.ext = jsonObject.optString(KEY_EXT);

        c.subcategories = Category.fromJsonArray(jsonObject.optJSONArray(KEY_SUBCATE));

        c.url = jsonObject.optString(KEY_U);

        return c;
    }

    public final static ArrayList<Channel> fromNamesAndCodes(String[] names, String[] codes) {
        if (names == null || codes == null) {
            return null;
        }

        // Pairs names and codes by position and ignores the tail of the longer array. For example,
        // 3 names and 2 codes give 2 channels with index 0 and 1.
        int length = Math.min(names.length, codes.length);
        ArrayList<Channel> result = new ArrayList<Channel>();

        for (int i = 0; i < length; i++) {
            Channel c = new Channel();
            c.index = i;
            c.code = codes[i];
            c.name = names[i];
            result.add(c);
        }
        return result;
    }

    private static final String KEY_CHANNEL_LIST = "channel_list";

    public final static JSONObject toChannelListJson(List<Channel> channel_list) {

        JSONObject jo = new JSONObject();

        JSONArray jsonArray = new JSONArray();

        // Channels are written in list order, each through toJson, so index is not kept.
        for (Channel c : channel_list) {
            jsonArray.put(c.toJson());
        }

        try {
            jo.put(KEY_CHANNEL_LIST, jsonArray);
        } catch (Throwable t) {

        }

        return jo;
    }

    public final static List<Channel> parseChannelList(String jsonString) {

        // On any failure the loop stops and the channels parsed so far are returned. Malformed or
        // null text gives an empty list, never null.
        List<Channel> list = new ArrayList<Channel>();
        try {
            JSONObject jo = new JSONObject(jsonString);
            JSONArray jsonArray = jo.optJSONArray(KEY_CHANNEL_LIST);
            List<JSONObject> jsonList = JsonUtils.toList(jsonArray);
            for (JSONObject jsonObject : jsonList) {
                Channel c = fromJson(jsonObject);
                list.add(c);
            }
        } catch (Throwable e) {
        }

        return list;
    }

    public final static HashMap<String, Channel> parseChannelMap(String jsonString) {

        HashMap<String, Channel> map = new HashMap<String, Channel>();
        try {
            JSONObject jo = new JSONObject(jsonString);
            JSONArray jsonArray = jo.optJSONArray(KEY_CHANNEL_LIST);
            List<JSONObject> jsonList = JsonUtils.toList(jsonArray);
            for (JSONObject jsonObject : jsonList) {
                Channel c = fromJson(jsonObject);
                // Channels with an empty code are left out, and a later channel with a duplicate
                // code replaces the earlier one. For example, two entries with code "a" keep only
                // the second.
                if (c != null && !TextUtils.isEmpty(c.code)) {
                    map.put(c.code, c);
                }
            }
        } catch (Throwable e) {
        }

        return map;
    }

    public static JSONObject toChannelMapJson(HashMap<String, Channel> channelMap) {

        if (channelMap == null) {
            return null;
        }

        JSONObject jo = new JSONObject();

        JSONArray jsonArray = new JSONArray();

        Set<String> keys = channelMap.keySet();
        // Array order follows the HashMap's key iteration, not insertion order, so reading it back
        // through parseChannelList can give a different order.
        for (String key : keys) {
            Channel channel = channelMap.get(key);
            if (channel != null) {
                jsonArray.put(channel.toJson());
            }
        }

        try {
            jo.put(KEY_CHANNEL_LIST, jsonArray);
        } catch (Throwable t) {

        }

        return jo;
    }

    public static String toChannelMapJsonString(HashMap<String, Channel> channelMap) {
        JSONObject jsonObject = toChannelMapJson(channelMap);
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        // A null map gives "" rather than null. parseChannelMap("") then fails to parse and
        // returns an empty map.
        return "";
    }
}
