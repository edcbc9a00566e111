package com.qihoo360.newssdk.video.comment;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

/**
 * Debug switch and log output of the comment and video code.
 */
public class LogUtils {

    private static final String TAG = "NewsSDK";

    public static final boolean debugEnabled = NewsSDK.isDebug();

    public static final boolean debug = debugEnabled;

    public static void log(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }
}
