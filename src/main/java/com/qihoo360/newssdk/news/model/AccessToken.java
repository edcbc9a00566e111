/*
 * Models a short-lived access token and persists it through PrefHelper as the raw JSON string,
 * under "token" in "newssdk_req_token". saveToken stores the string as given, and loadToken reads
 * it back and runs it through parseToken again.
 */
package com.qihoo360.newssdk.news.model;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.PrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短时间有效的访问口令
 */
public class AccessToken {
    public String accessToken = "";
    public long expiresIn;
    public long serverTs;
    public long createTs;

    /**
     * Returns null for empty or malformed input; missing fields read as "" or 0.
     */
    public static AccessToken parseToken(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(data);
            AccessToken token = new AccessToken();
            token.accessToken = object.optString("access_token");
            token.expiresIn = object.optLong("expires_in");
            token.serverTs = object.optLong("server_ts");
            token.createTs = object.optLong("create_ts");
            return token;
        } catch (JSONException e) {
        }

        return null;
    }

    public static void saveToken(String data) {
        // Empty data is ignored, so a previously saved token stays in place.
        if (!TextUtils.isEmpty(data)) {
            PrefHelper.setString(NewsSDK.getContext(), "token", data, "newssdk_req_token");
        }
    }

    public static AccessToken loadToken() {
        String data = PrefHelper.getString(NewsSDK.getContext(), "token", "", "newssdk_req_token");
        return parseToken(data);
    }
}
