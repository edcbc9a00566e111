/*
 * Saves an int theme under each scene name in the "news_sdk_scene_theme_status" group and lists
 * every saved scene back as ThemeEntry pairs.
 */
package com.qihoo360.newssdk.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class SceneThemeStatus {
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static void putTheme(Context context, String scene, int theme) {
        if (DEBUG) {
            Log.d("SceneThemeStatus", "put key:" + scene + " value:" + theme);
        }
        PrefHelper.setInt(context, scene, theme, "news_sdk_scene_theme_status");
    }

    public static List<ThemeEntry> getThemes(Context context) {
        List<ThemeEntry> ret = new ArrayList<>();
        String[] keys = PrefHelper.getKeys(context, "news_sdk_scene_theme_status");
        // Returns an empty list when getKeys gives null or an empty array.
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) continue;

                // Unlike the string stores, no value is filtered out: every non-empty key yields
                // an entry, with 0 when getInt finds no value.
                int theme = PrefHelper.getInt(context, key, 0, "news_sdk_scene_theme_status");
                ret.add(new ThemeEntry(key, theme));
            }
        }

        return ret;
    }

    /**
     * Immutable pair of a scene key and its int theme value.
     */
    public static class ThemeEntry {
        public final String key;
        public final int value;

        public ThemeEntry(String key, int value) {
            this.key = key;
            this.value = value;
        }
    }
}
