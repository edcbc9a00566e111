package com.qihoo360.newssdk.export;

import android.content.Context;
import android.os.Bundle;

/**
 * 定义新闻任务下载支持的接口
 */
public interface AppDownloadInterface {
        
    /**
     * 服务器的ID
     */
    public final static String KEY_DOWNLOAD_SERVER_ID = "KEY_DOWNLOAD_SERVER_ID";
    
    /**
     * APP名称
     */
    public final static String KEY_DOWNLOAD_APPNAME = "KEY_DOWNLOAD_APPNAME";
    
    /**
     * APP包名
     */
    public final static String KEY_DOWNLOAD_PACKAGENAME = "KEY_DOWNLOAD_PACKAGENAME";
    
    /**
     * 版本
     */
    public final static String KEY_DOWNLOAD_VERSION = "KEY_DOWNLOAD_VERSION";
    
    /**
     * 版本Code
     */
    public final static String KEY_DOWNLOAD_VERSIONCODE = "KEY_DOWNLOAD_VERSIONCODE";
    
    /**
     * 文件大小
     */
    public final static String KEY_DOWNLOAD_SIZE = "KEY_DOWNLOAD_SIZE";
    
    /**
     * 文件MD5值
     */
    public final static String KEY_DOWNLOAD_FILEMD5 = "KEY_DOWNLOAD_FILEMD5";
    
    /**
     * 下载文件的URL
     */
    public final static String KEY_DOWNLOAD_FILEURL = "KEY_DOWNLOAD_FILEURL";
    
    /**
     * 下载图片URL
     */
    public final static String KEY_DOWNLOAD_IMAGEURL = "KEY_DOWNLOAD_IMAGEURL";
    
    /**
     * 简短描述
     */
    public final static String KEY_DOWNLOAD_SHORTDESC = "KEY_DOWNLOAD_SHORTDESC";
    
    /**
     * 点击类型
     */
    public final static String KEY_DOWNLOAD_CLICK_TYPE = "KEY_DOWNLOAD_CLICK_TYPE";
    
    /**
     * 当前页
     */
    public final static String KEY_DOWNLOAD_CURPAGE = "KEY_DOWNLOAD_CURPAGE";
    
    /**
     * 前一页。
     */
    public final static String KEY_DOWNLOAD_PREPAGE = "KEY_DOWNLOAD_PREPAGE";
    
    /**
     * 资源类型
     */
    public final static String KEY_DOWNLOAD_TYPE = "KEY_DOWNLOAD_TYPE";
    
    /**
     * 资源类型 ——APK
     */
    public final static String RESTYPE_APK = "RESTYPE_APK"; 
    
    /**
     * 资源类型——URL
     */
    public final static String RESTYPE_URL = "RESTYPE_URL";
    
    /**
     * 系统安装APP
     */
    public final static int INSTALL_SYSTEM = 1;
    
    /**
     * Root安装APP
     */
    public final static int INSTALL_ROOT = 2;
    
    /**
     * 开始下载
     * @param context
     */
    void startDownload(Context context, String id, Bundle bundle);
    
    /**
     * 暂停下载。
     * @param context
     * @param id
     */
    void pauseDownload(Context context, String id, Bundle bundle);
    
    /**
     * 取消下载
     * @param id
     * @param bundle
     */
    void cancelDownload(Context context, String id, Bundle bundle);
    
    
    /**
     * 打开APP详情
     * @param context 上下文
     * @param id app的id
     * @return 是否打开成功
     */
    boolean openAppDetail(Context context, String id, Bundle bundle);
}
