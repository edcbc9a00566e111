/*
 * Saves one splash string per resource id in the "news_sdk_splash_status" group under the key
 * resId + "_splash", so resId "a1" uses "a1_splash". getSplash returns null when nothing was
 * saved.
 */
package com.qihoo360.newssdk.storage;

import android.content.Context;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.PrefHelper;

public class SplashStatus {
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static String getSplash(Context context, String resId) {
        return PrefHelper.getString(context, resId + "_splash", null, "news_sdk_splash_status");
    }

    public static void setSplash(Context context, String resId, String splash) {
        PrefHelper.setString(context, resId + "_splash", splash, "news_sdk_splash_status");
    }
}
