/*
 * Shares a news item. shareNews drops repeat calls, shows a toast when offline, then starts a
 * thread that passes shareData.shareUrl to UpdateChecker.checkUpdate. In the callback it builds a
 * Bundle of share fields and hands it to the SDK share interface. lastShareTime is one static
 * value read and written by every call, so the throttle spans all callers and all articles.
 * stripSuffix is a separate title helper.
 */
package com.qihoo360.newssdk.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.UpdateChecker;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.util.Logger;
import com.qihoo360.newssdk.util.NetworkUtils;

public class ShareHelper {
    /**
     * Read once when the class loads, so a later change to the debug flag is not seen here.
     */
    private static final Boolean debugEnabled = NewsSDK.isDebug();

    /**
     * 去除 title "|" 后面的后缀
     */
    public static String stripSuffix(String title) {
        try {
            // Cuts at the first bar only: "News | Site" becomes "News " with the space kept; null
            // or empty titles come back unchanged.
            return (!TextUtils.isEmpty(title) && title.contains("|")) ? title.substring(0, title.indexOf("|")) :
                    title;
        } catch (Throwable e) {
        }
        return title;
    }

    /**
     * Starting at 0 lets the first call through, because the current time is far more than 3000 ms
     * away from it.
     */
    private static long lastShareTime = 0;

    /** 分享新闻 */
    public static void shareNews(final Context context, final ShareData shareData, final String shareTo) {
        if (debugEnabled) Logger.logDebug("ShareNewsUtil", "share data : " + shareData.toJson());
        long currentTime = System.currentTimeMillis();
        // 3 秒内重复分享直接忽略
        if (Math.abs(currentTime - lastShareTime) < 3000) {
            return;
        }
        // Set before the network check, so an offline attempt also blocks retries for the next 3
        // seconds.
        lastShareTime = currentTime;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            try {
                Toast.makeText(context, context.getResources().getString(R.string.newssdk_webview_share_network_error), Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
            }
            return;
        }
        
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a new thread. The share uses updateInfo.url, or shareData.shareUrl
                    // when there is no short link (null update result).
                    UpdateChecker.checkUpdate(context, shareData.shareUrl, new UpdateChecker.UpdateCallback() {
                        @Override
                        public void onUpdateResult(Request request, UpdateChecker.UpdateInfo updateInfo) {
                            try {
                                {
                                    // A null result from the update check falls back to the
                                    // original shareUrl.
                                    String shareUrlReal = updateInfo != null ? updateInfo.url : shareData.shareUrl;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("KEY_SHARE_TITLE", shareData.title);
                                    bundle.putString("KEY_SHARE_URL", shareUrlReal);
                                    bundle.putString("KEY_SHARE_DESCRIPTION", shareData.content);
                                    bundle.putString("KEY_SHARE_BIGIMAGEURL", shareData.firstImageUrl);
                                    bundle.putString("KEY_SHARE_FROM", shareData.from);
                                    bundle.putString("KEY_SHARE_TO", shareTo);
                                    try {
                                        // A failure in the share interface is printed and
                                        // swallowed, so the caller gets no signal that the share
                                        // failed.
                                        NewsSDK.getShareInterface().doShare(context, bundle);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // A new thread is started for each accepted share, so shareNews returns at once.
        Thread t = new Thread(r);
        t.start();
    }
}
