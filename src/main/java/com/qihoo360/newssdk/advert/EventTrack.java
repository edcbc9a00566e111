/*
 * Reads and writes an ad's "event_track" list, where each entry pairs an eventType with the
 * notification urls under "notify_url". parseList and toJsonArray handle the list and pass each
 * element to fromJson or toJson. Both list methods return null rather than an empty result for
 * null or empty input, and both skip elements that come back null.
 */
package com.qihoo360.newssdk.advert;

import android.text.TextUtils;

import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTrack {

    public int eventType;

    /**
     * Starts as an empty list, so fromJson can append without creating it, and an entry without
     * "notify_url" keeps an empty list.
     */
    public List<String> notifyUrls = new ArrayList<String>();

    public static List<EventTrack> parseList(JSONArray array) {

        if (array == null || array.length() <= 0) {
            return null;
        }

        List<EventTrack> list = new ArrayList<EventTrack>();
        for (int i = 0; i < array.length(); ++i) {
            // optJSONObject gives null for an element that is not an object, fromJson returns null
            // for it, and that element is skipped.
            EventTrack eventTrack = EventTrack.fromJson(array.optJSONObject(i));
            if (eventTrack != null) {
                list.add(eventTrack);
            }
        }
        return list;
    }

    public static JSONArray toJsonArray(List<EventTrack> eventTracks) {

        if (eventTracks == null || eventTracks.size() <= 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();

        for (EventTrack eventTrack : eventTracks) {
            JSONObject jo = toJson(eventTrack);
            if (jo != null) {
                jsonArray.put(jo);
            }
        }

        return jsonArray;
    }


    public static EventTrack fromJson(JSONObject jo) {
        if (jo == null) {
            return null;
        }

        EventTrack eventTrack = new EventTrack();
        eventTrack.eventType = jo.optInt("event_type");
        JSONArray array = jo.optJSONArray("notify_url");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); ++i) {
                String temp = array.optString(i);
                if (temp != null) {
                    eventTrack.notifyUrls.add(temp);
                }
            }
        }
        return eventTrack;
    }

    public static JSONObject toJson(EventTrack eventTrack) {
        if (eventTrack == null) {
            return null;
        }

        JSONObject jo = new JSONObject();

        JsonUtils.putInt(jo, "event_type", eventTrack.eventType);

        JSONArray array = new JSONArray();

        if (eventTrack.notifyUrls != null && eventTrack.notifyUrls.size() > 0) {
            for (String temp : eventTrack.notifyUrls) {
                // Empty urls are not written, so a url that fromJson read as an empty string
                // disappears on the next round trip.
                if (!TextUtils.isEmpty(temp)) {
                    array.put(temp);
                }
            }
        }

        // The key is written even when no url survives, as an empty array.
        JsonUtils.putJsonArray(jo, "notify_url", array);

        return jo;
    }
}
