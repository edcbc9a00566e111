package com.qihoo360.newssdk.util;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebView;

import com.qihoo360.newssdk.NewsSDK;

/**
 * Process-wide WebView settings applied when a web page opens.
 */
public class WebViewHelper {

    /**
     * 调试模式下允许用chrome://inspect调试页面（API 19起）
     */
    public static void init(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(NewsSDK.isDebug());
        }
    }
}
