// Stand-in for the ad SDK's com.ak.android.other.news.DownloadUtil:
// a plain stand-in with only the members the news SDK calls. Every call is handed to the
// Listener set with setListener (tests, example), else ignored; nothing is downloaded.
package com.ak.android.other.news;

import android.content.Context;

public final class DownloadUtil {

    /** Receives every DownloadUtil call; method is the DownloadUtil method name, e.g. "startDownload". */
    public interface Listener {
        /**
         * @param value   the progress of onDownloadProgress, the reason of onDownloadError, else 0
         * @param message the message of onDownloadError, else null
         */
        void onCall(String method, Context context, int mode, String key, int value, String message);
    }

    private static volatile Listener listener;

    private DownloadUtil() {
    }

    /** Test and example hook; null stops the hand-over. */
    public static void setListener(Listener l) {
        listener = l;
    }

    public static void startDownload(Context context, int mode, String key) {
        call("startDownload", context, mode, key, 0, null);
    }

    public static void pauseDownload(Context context, int mode, String key) {
        call("pauseDownload", context, mode, key, 0, null);
    }

    public static void cancelDownload(Context context, int mode, String key) {
        call("cancelDownload", context, mode, key, 0, null);
    }

    public static void onApkActived(Context context, int mode, String key) {
        call("onApkActived", context, mode, key, 0, null);
    }

    public static void onDownloadStarted(Context context, int mode, String key) {
        call("onDownloadStarted", context, mode, key, 0, null);
    }

    public static void onDownloadProgress(Context context, int mode, String key, int progress) {
        call("onDownloadProgress", context, mode, key, progress, null);
    }

    public static void onDownloadCompleted(Context context, int mode, String key) {
        call("onDownloadCompleted", context, mode, key, 0, null);
    }

    public static void onDownloadError(Context context, int mode, String key, int reason, String message) {
        call("onDownloadError", context, mode, key, reason, message);
    }

    public static void onApkInstalled(Context context, int mode, String key) {
        call("onApkInstalled", context, mode, key, 0, null);
    }

    private static void call(String method, Context context, int mode, String key, int value, String message) {
        Listener l = listener;
        if (l != null) {
            l.onCall(method, context, mode, key, value, message);
        }
    }
}
