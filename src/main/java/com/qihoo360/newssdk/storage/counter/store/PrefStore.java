package com.qihoo360.newssdk.storage.counter.store;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.PrefHelper;

/**
 * Action counters (likes, zan\/cai, comments, splash show times) kept in the SDK's preferences.
 */
public class PrefStore {

    private static final String PREF_NAME = "news_sdk_counter";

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
