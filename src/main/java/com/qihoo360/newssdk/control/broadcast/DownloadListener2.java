package com.qihoo360.newssdk.control.broadcast;

/**
 * Called from DownloadReceiverManager.dispatch while its listener lock is held. downloadId may be
 * null when the broadcast omitted it. The percentage, errorCode and installType arguments are 0
 * when their extras are absent.
 */
public interface DownloadListener2 {

    /**
     *
     * 开始下载
     *
     * @param downloadId
     */
    void onDownload(String downloadId);

    /**
     *
     * 下载进度
     *
     * @param downloadId
     * @param percentage
     */
    void onProgressUpdate(String downloadId, int percentage);

    /**
     *
     * 下载完成
     *
     * @param downloadId
     */
    void onDownloadFinished(String downloadId);

    /**
     *
     * 下载失败
     *
     * @param downloadId
     * @param errorCode
     */
    void onDownloadFailed(String downloadId, int errorCode);

    /**
     *
     * 暂停下载
     *
     * @param downloadId
     */
    void onDownloadPaused(String downloadId);

    /**
     *
     * 恢复下载
     *
     * @param downloadId
     */
    void onDownloadResumed(String downloadId);

    /**
     *
     * 下载取消
     *
     * @param downloadId
     */
    void onDownloadCanceled(String downloadId);

    /**
     *
     * 启动安装apk
     *
     * @param downloadId
     */
    void onStartInstallApk(String downloadId);

    /**
     *
     * 安装ing
     *
     * @param downloadId
     */
    void onInstallingApk(String downloadId);

    /**
     *
     * 安装OK
     *
     * @param downloadId
     * @param installType
     */
    void onApkInstalled(String downloadId, int installType);

    /**
     *
     * 安装apk失败
     *
     * @param downloadId
     */
    void onApkInstallFailed(String downloadId);

}
