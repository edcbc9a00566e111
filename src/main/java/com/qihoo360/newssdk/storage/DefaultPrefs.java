/*
 * Reads and writes boolean flags in the shared "news_sdk_default" preference group through
 * PrefHelper, so callers pass only a key and a value.
 */
package com.qihoo360.newssdk.storage;

import android.content.Context;

import com.qihoo360.newssdk.pref.PrefHelper;

public class DefaultPrefs {
    public static final String DEFAULT_GROUP_NAME = "news_sdk_default";

    public static void putBoolean(Context context, String key, boolean v) {
        PrefHelper.setBoolean(context, key, v, DEFAULT_GROUP_NAME);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PrefHelper.getBoolean(context, key, defaultValue, DEFAULT_GROUP_NAME);
    }
}
