package com.qihoo360.newssdk.control.broadcast;

/**下载/安装通知栏点击广播*/
public interface DownloadNotifyListener {
    void onDownloadedNotifyClicked(String downloadId);
    void onInstalledNotifyClicked(String downloadId);
}
