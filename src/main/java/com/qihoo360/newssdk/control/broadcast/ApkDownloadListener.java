/*
 * Callbacks for APK download lifecycle events, each identified by the download URL; install
 * completion also carries the package name.
 */
package com.qihoo360.newssdk.control.broadcast;

/**下载相关广播管理*/
public interface ApkDownloadListener {
    void onApkInstallCompleted(String url, String packName);
    void onApkDownloadStart(String url);
    void onApkDownloadProgress(String url, int progress);
    void onApkDownloadPaused(String url);
    void onApkDownloadFailed(String url);
    void onApkDownloadContinued(String url);
    void onApkDownloadCompleted(String url);
    void onApkDownloadCanceled(String url);
}
