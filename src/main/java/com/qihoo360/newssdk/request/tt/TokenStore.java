/*
 * Stores an access token string and two timestamps, given in seconds, in the preference file
 * newssdk_file_ttiao_token through PrefHelper with the SDK's global context. loadToken passes the
 * stored string, which defaults to empty, to AccessToken.parse.
 */
package com.qihoo360.newssdk.request.tt;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.PrefHelper;

public class TokenStore {

    public static void saveToken(String tokenStr) {
        // An empty or null string skips the write, so an existing token is never overwritten with
        // nothing.
        if (!TextUtils.isEmpty(tokenStr)) {
            PrefHelper.setString(NewsSDK.getContext(), "token", tokenStr, "newssdk_file_ttiao_token");
        }
    }

    public static AccessToken loadToken() {
        String tokenStr = PrefHelper.getString(NewsSDK.getContext(), "token", "", "newssdk_file_ttiao_token");
        return AccessToken.parse(tokenStr);
    }

    public static void saveRefreshTime(long seconds) {
        PrefHelper.setLong(NewsSDK.getContext(), "refresh_time", seconds, "newssdk_file_ttiao_token");
    }

    public static long getRefreshTime() {
        // With nothing stored, the refresh time defaults to the current time in seconds (millis /
        // 1000), while getLoadTime defaults to 0.
        return PrefHelper.getLong(NewsSDK.getContext(), "refresh_time", System.currentTimeMillis() / 1000, "newssdk_file_ttiao_token");
    }

    public static void saveLoadTime(long seconds) {
        PrefHelper.setLong(NewsSDK.getContext(), "load_time", seconds, "newssdk_file_ttiao_token");
    }

    public static long getLoadTime() {
        return PrefHelper.getLong(NewsSDK.getContext(), "load_time", 0L, "newssdk_file_ttiao_token");
    }
}
