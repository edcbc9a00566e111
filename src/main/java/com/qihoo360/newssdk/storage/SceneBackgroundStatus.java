/*
 * Reads every key of the "news_sdk_scene_background_status" preference group through PrefHelper.
 * It returns each non-empty string value paired with its key as a BackgroundEntry.
 */
package com.qihoo360.newssdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class SceneBackgroundStatus {
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static List<BackgroundEntry> getBackgroundStatuses(Context context) {
        List<BackgroundEntry> ret = new ArrayList<>();
        String[] keys = PrefHelper.getKeys(context, "news_sdk_scene_background_status");
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                // Empty keys and values are dropped. The list follows getKeys' order and is empty
                // when getKeys returns null or no keys.
                if (TextUtils.isEmpty(key)) continue;

                String value = PrefHelper.getString(context, key, null, "news_sdk_scene_background_status");
                if (!TextUtils.isEmpty(value)) {
                    ret.add(new BackgroundEntry(key, value));
                }
            }
        }

        return ret;
    }

    /**
     * Immutable pair of a preference key and its raw string value, as built by
     * getBackgroundStatuses.
     */
    public static class BackgroundEntry {
        public final String key;
        public final String value;

        public BackgroundEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
