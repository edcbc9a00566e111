/*
 * Lets the host app report the life of a download and install to the SDK. Each static method
 * builds an Intent whose action names one event and puts the download id under KEY_DOWNLOAD_ID.
 * Some events add an int: progress, error code or install type. The intent is then broadcast from
 * NewsSDK.getContext() and restricted to receivers that hold the permission
 * "<package>.permission.NEWS_SDK_BROADCAST". If no context is available, the event is dropped
 * without any error. Nothing here checks the order of events, so the host is responsible for
 * sending them in a sensible order.
 */
package com.qihoo360.newssdk.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.util.Logger;

/**
 * 可以由调用方调用，通知SDK下载的各种状态。
 */
public class DownloadCallback {

    /**
     * 是否为调试模式
     */
    private final static boolean debug = NewsSDK.isDebug();

    /**
     * 开始下载时，可以调用此方法
     * 
     * @param id
     */
    public static void onDownload(String id) {
        // debug is read once when the class loads, so later changes to the debug setting do not
        // turn this logging on or off.
        if (debug) {
            Logger.logDebugFormatted("DownloadCallback", "DownloadCallback#onDownload(id=%s)", id);
        }
        // Receivers match on this exact action text, so any change here must be made on the
        // receiving side too.
        Intent i = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD");
        Bundle b = new Bundle();
        // The id is passed through unchecked; a null id is broadcast as a null extra.
        b.putString("KEY_DOWNLOAD_ID", id);
        i.putExtras(b);
        // The context is fetched on every call rather than cached, so events sent before the SDK
        // has a context are lost.
        Context context = NewsSDK.getContext();
        if (context != null) {
            // Passing a permission limits delivery to receivers that hold the permission built
            // from the SDK package name.
            context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    /**
     * 下载进度更新时，可以调用此方法
     * 
     * @param id
     * @param progress
     */
    public static void onProgressUpdate(String id, int progress) {
    	if(debug){
    		Logger.logDebugFormatted("DownloadCallback", "DownloadCallback#onProgressUpdate()(id=%s, progress=%d)", id, progress);
    	}
        Intent i = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONPROGRESSUPDATE");
        Bundle b = new Bundle();
        b.putString("KEY_DOWNLOAD_ID", id);
        // The progress value is forwarded as given; no range such as 0 to 100 is enforced here.
        b.putInt("KEY_PROGRESS", progress);
        i.putExtras(b);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    /**
     * 当下载完毕时，可以调用此方法
     * 
     * @param id
     */
    public static void onDownloadFinished(String id) {
    	if(debug){
    		Logger.logDebugFormatted("DownloadCallback", "DownloadCallback#onFinished()(id=%s)", id);
    	}
        // The only events that carry an int besides the id are progress, failure and installed.
        Intent i = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFINISHED");
        Bundle b = new Bundle();
        b.putString("KEY_DOWNLOAD_ID", id);
        i.putExtras(b);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }
    
    /**
     * 当下载失败的时候，可以调用此方法
     * @param id
     * @param errorCode
     */
    public static void onDownloadFail(String id, int errorCode) {
    	if(debug){
    		Logger.logDebugFormatted("DownloadCallback", "DownloadCallback#onFail(id=%s, errorCode=%d)", id, errorCode);
    	}
    	Intent i = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED");
    	Bundle b = new Bundle();
    	b.putString("KEY_DOWNLOAD_ID", id);
    	// KEY_ERROR_CODE is the same key that LoginCallback.onFail uses for its error code.
    	b.putInt("KEY_ERROR_CODE", errorCode);
    	i.putExtras(b);
    	Context context = NewsSDK.getContext();
	    if (context != null) {
	        context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
	    }
    }

    /**
     * 暂停成功的时候，可以调用此方法
     * @param id
     */
    public static void onDownloadPaused(String id) {
    	if(debug){
    		Logger.logDebugFormatted("DownloadCallback", "DownloadCallback#onPause(), id=%s", id);
    	}
    	// The receiver has to register this action string exactly as it is written, spelling
    	// included.
    	Intent i = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADPAUSEED");
        Bundle b = new Bundle();
        b.putString("KEY_DOWNLOAD_ID", id);
        i.putExtras(b);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    /**
     * 恢复下载的时候，可以调用此方法
     * @param id
     */
    public static void onDownloadResumed(String id) {
    	if(debug){
    		Logger.logDebugFormatted("DownloadCallback", "DownloadCallback#onResume(), id=%s", id);
    	}
    	// The receiving side has to use this action text exactly as written.
    	Intent i = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADRESUMEED");
        Bundle b = new Bundle();
        b.putString("KEY_DOWNLOAD_ID", id);
        i.putExtras(b);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    /**
     * 取消下载的时候，可以调用此方法
     * @param id
     */
    public static void onDownloadCanceled(String id) {
    	if(debug){
    		Logger.logDebugFormatted("DownloadCallback", "DownloadCallback#onResume(), id=%s", id);
    	}
    	Intent i = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADCANCELED");
        Bundle b = new Bundle();
        b.putString("KEY_DOWNLOAD_ID", id);
        i.putExtras(b);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    /**
     * 调用安装程序的时候，可以调用此方法
     * @param id
     */
    public static void onStartInstallApk(String id){
    	if(debug){
    		Logger.logDebugFormatted("DownloadCallback", "DownloadCallback#onStartInstallApk(), id=%s", id);
    	}
    	// These three events report the install stages: the installer starts, installation is
    	// running, and then it ends in either onApkInstalled or onApkInstallFailed.
    	Intent i = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONSTARTINSTALLAPK");
        Bundle b = new Bundle();
        b.putString("KEY_DOWNLOAD_ID", id);
        i.putExtras(b);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }
    
    /**
     * 当安装程序中的时候，可以调用此方法。
     * @param id
     */
    public static void onInstallingApk(String id){
    	if(debug){
    		Logger.logDebugFormatted("DownloadCallback", "DownloadCallback#onInstallingApk(), id=%s", id);
    	}
    	Intent i = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONINSTALLINGAPK");
        Bundle b = new Bundle();
        b.putString("KEY_DOWNLOAD_ID", id);
        i.putExtras(b);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }
    
   /**
    * 当安装APK完毕，可以调用此方法。
    * @param id
    * @param installType 安装的类型
    */
    public static void onApkInstalled(String id, int installType){
    	if(debug){
    		Logger.logDebugFormatted("DownloadCallback", "DownloadCallback#onApkInstalled(), id=%s", id);
    	}
    	Intent i = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLED");
        Bundle b = new Bundle();
        b.putString("KEY_DOWNLOAD_ID", id);
        // installType is sent under KEY_INSTALL_TYPE. AppDownloadInterface defines INSTALL_SYSTEM
        // = 1 and INSTALL_ROOT = 2, but any int is forwarded.
        b.putInt("KEY_INSTALL_TYPE", installType);
        i.putExtras(b);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }
    
    /**
     * 当APK安装失败时，可以调用此方法。
     * @param id
     */
    public static void onApkInstallFailed(String id){
    	if(debug){
    		Logger.logDebugFormatted("DownloadCallback", "DownloadCallback#onApkInstalled(), id=%s", id);
    	}
    	// Install failure carries only the id and no reason code, unlike onDownloadFail.
    	Intent i = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLFAILED");
        Bundle b = new Bundle();
        b.putString("KEY_DOWNLOAD_ID", id);
        i.putExtras(b);
        Context context = NewsSDK.getContext();
        if (context != null) {
            // The broadcast uses the same permission as every other event in this class.
            context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }
}
