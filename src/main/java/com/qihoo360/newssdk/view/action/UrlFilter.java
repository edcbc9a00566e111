/*
 * Fills the sign and uid placeholders of a URL with NewsSDK's app key and mid, and logs the URL
 * before and after when debug is on.
 */
package com.qihoo360.newssdk.view.action;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

public class UrlFilter {
    /**
     * Read once when the class loads, so later changes to NewsSDK's debug flag are not seen here.
     */
    private static final boolean debug = NewsSDK.isDebug();

    public static String replaceUidAndSign(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (debug) {
            Log.d("UrlFilter", "ReplaceUidAndSign replace before url : " + url);
        }
        if (url.contains("sign={sign}")) {
            // replaceFirst takes a regex, hence the escaped braces, and only the first occurrence
            // is replaced.
            url = url.replaceFirst("sign=\\{sign\\}", "sign=" + NewsSDK.getAppKey());
        }

        if (url.contains("uid={uid}")) {
            url = url.replaceFirst("uid=\\{uid\\}", "uid=" + NewsSDK.getMid());

        }
        if (debug) {
            Log.d("UrlFilter", "ReplaceUidAndSign replace after url : " + url);
        }
        return url;
    }

}
