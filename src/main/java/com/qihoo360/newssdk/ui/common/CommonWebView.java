package com.qihoo360.newssdk.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.qihoo360.newssdk.NewsSDK;

/**
 * SDK内通用WebView
 */
public class CommonWebView extends WebView {
    private final static boolean debug = NewsSDK.isDebug();

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 部分4.x系统上setJavaScriptEnabled会因系统注入的accessibility接口抛异常，移除这些接口后可重试
     */
    @SuppressLint("NewApi")
    public void fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled() {
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
    }
}
