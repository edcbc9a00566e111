// Stand-in for the ad SDK's com.ak.android.engine.download.ApkListener:
// a plain stand-in with only the members the news SDK calls (APK download and install events).
package com.ak.android.engine.download;

public interface ApkListener {

    void onApkInstallCompleted(String pkgName, String url);

    void onApkDownloadStart(String key);

    void onApkDownloadProgress(String key, int percent);

    void onApkDownloadPaused(String key);

    void onApkDownloadFailed(String key);

    void onApkDownloadContinued(String key);

    void onApkDownloadCompleted(String key);

    void onApkDownloadCanceled(String key);
}
