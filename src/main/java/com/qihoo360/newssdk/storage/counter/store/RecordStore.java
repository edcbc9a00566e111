package com.qihoo360.newssdk.storage.counter.store;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.PrefHelper;

/**
 * Cached templates as JSON, keyed by uniqueId, kept in the SDK's preferences.
 */
public class RecordStore {

    private static final String PREF_NAME = "news_sdk_item_record";

    public static void put(String key, String value) {
        PrefHelper.setString(NewsSDK.getContext(), key, value, PREF_NAME);
    }

    /**
     * @return 保存的值，没有时为null
     */
    public static String get(String key) {
        return PrefHelper.getString(NewsSDK.getContext(), key, null, PREF_NAME);
    }
}
