/*
 * Turns start, pause and cancel requests for an APK download into calls on the
 * AppDownloadInterface that NewsSDK returns, packing the app's metadata into a new Bundle each
 * time. Three kinds of source are accepted: an AppTemplate with an AppItem, an MvTemplate with an
 * Ad, and a bare AdTemplateItem, and each has its own start, pause and cancel overload. The id
 * handed over with every request comes from the template's uniqueId or, for the bare item, its
 * downloadId, never from the app data. Every method looks the interface up on each call and does
 * nothing when none is set. No state is kept between calls.
 */
package com.qihoo360.newssdk.view.action;

import android.content.Context;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ad.nativead.AdTemplateItem;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.export.AppDownloadInterface;

/**
 * Holds only static methods and no fields. The nine methods write the same key strings inline
 * instead of sharing constants, so adding or renaming a key means editing each overload that
 * should carry it.
 */
public class DownloadHelper {

    /**
     * Builds the fullest bundle of the three sources. Only the AppItem overloads send the server
     * id and version, and only this start call adds the banner click type, so pause and cancel for
     * the same app carry no click type.
     */
    public static void startDownload(Context mContext, AppTemplate appTemplate, AppItem appItem) {
        // The interface is fetched on every call rather than cached, so the method uses whatever
        // NewsSDK returns at that moment. When that is null nothing else runs, so null appTemplate
        // or appItem arguments throw only once an interface is present.
        AppDownloadInterface downloadinterface = NewsSDK.getDownloadInterface();
        if(null != downloadinterface) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_DOWNLOAD_APPNAME", appItem.appName);
            bundle.putString("KEY_DOWNLOAD_PACKAGENAME", appItem.pkgName);
            bundle.putString("KEY_DOWNLOAD_SERVER_ID", appItem.appId);
            bundle.putString("KEY_DOWNLOAD_VERSION", appItem.version);
            bundle.putString("KEY_DOWNLOAD_VERSIONCODE", appItem.versionCode);
            bundle.putLong("KEY_DOWNLOAD_SIZE", appItem.size);
            bundle.putString("KEY_DOWNLOAD_FILEMD5", appItem.fileMd5);
            bundle.putString("KEY_DOWNLOAD_FILEURL", appItem.fileUrl);
            bundle.putString("KEY_DOWNLOAD_IMAGEURL", appItem.imageUrl);
            bundle.putString("KEY_DOWNLOAD_SHORTDESC", appItem.shortDesc);
            bundle.putInt("KEY_DOWNLOAD_CLICK_TYPE", appItem.bannerClick);
            // The resource type is the literal RESTYPE_APK in every overload; nothing here picks
            // another type.
            bundle.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
            // The download is keyed by appTemplate.uniqueId, not by any AppItem field such as
            // appId.
            downloadinterface.startDownload(mContext, appTemplate.uniqueId, bundle);
        }
    }

    /**
     * Sends the same fields as the AppItem startDownload except the click type.
     */
    public static void pauseDownload(Context mContext, AppTemplate appTemplate, AppItem appItem) {
        AppDownloadInterface downloadinterface = NewsSDK.getDownloadInterface();
        if(null != downloadinterface) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_DOWNLOAD_APPNAME", appItem.appName);
            bundle.putString("KEY_DOWNLOAD_PACKAGENAME", appItem.pkgName);
            bundle.putString("KEY_DOWNLOAD_SERVER_ID", appItem.appId);
            bundle.putString("KEY_DOWNLOAD_VERSION", appItem.version);
            bundle.putString("KEY_DOWNLOAD_VERSIONCODE", appItem.versionCode);
            bundle.putLong("KEY_DOWNLOAD_SIZE", appItem.size);
            bundle.putString("KEY_DOWNLOAD_FILEMD5", appItem.fileMd5);
            bundle.putString("KEY_DOWNLOAD_FILEURL", appItem.fileUrl);
            bundle.putString("KEY_DOWNLOAD_IMAGEURL", appItem.imageUrl);
            bundle.putString("KEY_DOWNLOAD_SHORTDESC", appItem.shortDesc);
            bundle.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
            // Passes appTemplate.uniqueId, the same source of id that the matching start call
            // uses.
            downloadinterface.pauseDownload(mContext, appTemplate.uniqueId, bundle);
        }
    }

    /**
     * Builds the same bundle as pauseDownload for this source; only the interface method called
     * differs.
     */
    public static void cancelDownload(Context mContext, AppTemplate appTemplate, AppItem appItem) {
        AppDownloadInterface downloadinterface = NewsSDK.getDownloadInterface();
        if(null != downloadinterface) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_DOWNLOAD_APPNAME", appItem.appName);
            bundle.putString("KEY_DOWNLOAD_PACKAGENAME", appItem.pkgName);
            bundle.putString("KEY_DOWNLOAD_SERVER_ID", appItem.appId);
            bundle.putString("KEY_DOWNLOAD_VERSION", appItem.version);
            bundle.putString("KEY_DOWNLOAD_VERSIONCODE", appItem.versionCode);
            bundle.putLong("KEY_DOWNLOAD_SIZE", appItem.size);
            bundle.putString("KEY_DOWNLOAD_FILEMD5", appItem.fileMd5);
            bundle.putString("KEY_DOWNLOAD_FILEURL", appItem.fileUrl);
            bundle.putString("KEY_DOWNLOAD_IMAGEURL", appItem.imageUrl);
            bundle.putString("KEY_DOWNLOAD_SHORTDESC", appItem.shortDesc);
            bundle.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
            downloadinterface.cancelDownload(mContext, appTemplate.uniqueId, bundle);
        }
    }

    /**
     * Maps Ad fields onto the shared keys: packageSize to size, packageMd5 to MD5, interaction.url
     * to file URL, and the native content logo and desc to image and description. No server id,
     * version or click type is sent.
     */
    public static void startDownload(Context mContext, MvTemplate template, Ad ad) {
        AppDownloadInterface downloadinterface = NewsSDK.getDownloadInterface();
        if(null != downloadinterface) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_DOWNLOAD_APPNAME", ad.appName);
            bundle.putString("KEY_DOWNLOAD_PACKAGENAME", ad.pkgName);
            bundle.putString("KEY_DOWNLOAD_VERSIONCODE", ad.versionCode);
            bundle.putLong("KEY_DOWNLOAD_SIZE", ad.packageSize);
            bundle.putString("KEY_DOWNLOAD_FILEMD5", ad.packageMd5);
            // ad.interaction and ad.adm.nativeContent are read without null checks, so they must be
            // set before any Ad overload is called.
            bundle.putString("KEY_DOWNLOAD_FILEURL", ad.interaction.url);
            bundle.putString("KEY_DOWNLOAD_IMAGEURL", ad.adm.nativeContent.logo);
            bundle.putString("KEY_DOWNLOAD_SHORTDESC", ad.adm.nativeContent.desc);
            bundle.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
            // Keyed by the MvTemplate's uniqueId; the Ad itself supplies no id.
            downloadinterface.startDownload(mContext, template.uniqueId, bundle);
        }
    }

    /**
     * Builds the same bundle as the Ad start overload and sends it to pauseDownload.
     */
    public static void pauseDownload(Context mContext, MvTemplate template, Ad ad) {
        AppDownloadInterface downloadinterface = NewsSDK.getDownloadInterface();
        if(null != downloadinterface) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_DOWNLOAD_APPNAME", ad.appName);
            bundle.putString("KEY_DOWNLOAD_PACKAGENAME", ad.pkgName);
            bundle.putString("KEY_DOWNLOAD_VERSIONCODE", ad.versionCode);
            bundle.putLong("KEY_DOWNLOAD_SIZE", ad.packageSize);
            bundle.putString("KEY_DOWNLOAD_FILEMD5", ad.packageMd5);
            bundle.putString("KEY_DOWNLOAD_FILEURL", ad.interaction.url);
            bundle.putString("KEY_DOWNLOAD_IMAGEURL", ad.adm.nativeContent.logo);
            bundle.putString("KEY_DOWNLOAD_SHORTDESC", ad.adm.nativeContent.desc);
            bundle.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
            downloadinterface.pauseDownload(mContext, template.uniqueId, bundle);
        }
    }

    /**
     * Builds the same bundle again and sends it to cancelDownload.
     */
    public static void cancelDownload(Context mContext, MvTemplate template, Ad ad) {
        AppDownloadInterface downloadinterface = NewsSDK.getDownloadInterface();
        if(null != downloadinterface) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_DOWNLOAD_APPNAME", ad.appName);
            bundle.putString("KEY_DOWNLOAD_PACKAGENAME", ad.pkgName);
            bundle.putString("KEY_DOWNLOAD_VERSIONCODE", ad.versionCode);
            bundle.putLong("KEY_DOWNLOAD_SIZE", ad.packageSize);
            bundle.putString("KEY_DOWNLOAD_FILEMD5", ad.packageMd5);
            bundle.putString("KEY_DOWNLOAD_FILEURL", ad.interaction.url);
            bundle.putString("KEY_DOWNLOAD_IMAGEURL", ad.adm.nativeContent.logo);
            bundle.putString("KEY_DOWNLOAD_SHORTDESC", ad.adm.nativeContent.desc);
            bundle.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
            downloadinterface.cancelDownload(mContext, template.uniqueId, bundle);
        }
    }

    /**
     * A single object supplies both the metadata and the download id. appPkg, appSize, appMd5,
     * path and logo are mapped onto the shared package, size, MD5, file URL and image keys.
     */
    public static void startDownload(Context mContext, AdTemplateItem item) {
        AppDownloadInterface downloadinterface = NewsSDK.getDownloadInterface();
        if(null != downloadinterface) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_DOWNLOAD_APPNAME", item.appName);
            bundle.putString("KEY_DOWNLOAD_PACKAGENAME", item.appPkg);
            // String.valueOf stores appVc under the version-code key as a string, the same type
            // the other overloads use for that key.
            bundle.putString("KEY_DOWNLOAD_VERSIONCODE", String.valueOf(item.appVc));
            bundle.putLong("KEY_DOWNLOAD_SIZE", item.appSize);
            bundle.putString("KEY_DOWNLOAD_FILEMD5", item.appMd5);
            bundle.putString("KEY_DOWNLOAD_FILEURL", item.path);
            bundle.putString("KEY_DOWNLOAD_IMAGEURL", item.logo);
            bundle.putString("KEY_DOWNLOAD_SHORTDESC", item.desc);
            bundle.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
            // Keyed by item.downloadId rather than by a template id.
            downloadinterface.startDownload(mContext, item.downloadId, bundle);
        }
    }

    /**
     * Sends the same fields as the AdTemplateItem start call, keyed by the same downloadId.
     */
    public static void pauseDownload(Context mContext, AdTemplateItem item) {
        AppDownloadInterface downloadinterface = NewsSDK.getDownloadInterface();
        if(null != downloadinterface) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_DOWNLOAD_APPNAME", item.appName);
            bundle.putString("KEY_DOWNLOAD_PACKAGENAME", item.appPkg);
            bundle.putString("KEY_DOWNLOAD_VERSIONCODE", String.valueOf(item.appVc));
            bundle.putLong("KEY_DOWNLOAD_SIZE", item.appSize);
            bundle.putString("KEY_DOWNLOAD_FILEMD5", item.appMd5);
            bundle.putString("KEY_DOWNLOAD_FILEURL", item.path);
            bundle.putString("KEY_DOWNLOAD_IMAGEURL", item.logo);
            bundle.putString("KEY_DOWNLOAD_SHORTDESC", item.desc);
            bundle.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
            downloadinterface.pauseDownload(mContext, item.downloadId, bundle);
        }
    }

    /**
     * Sends the same bundle as the pause call for this source, but to cancelDownload.
     */
    public static void cancelDownload(Context mContext, AdTemplateItem item) {
        AppDownloadInterface downloadinterface = NewsSDK.getDownloadInterface();
        if(null != downloadinterface) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_DOWNLOAD_APPNAME", item.appName);
            bundle.putString("KEY_DOWNLOAD_PACKAGENAME", item.appPkg);
            bundle.putString("KEY_DOWNLOAD_VERSIONCODE", String.valueOf(item.appVc));
            bundle.putLong("KEY_DOWNLOAD_SIZE", item.appSize);
            bundle.putString("KEY_DOWNLOAD_FILEMD5", item.appMd5);
            bundle.putString("KEY_DOWNLOAD_FILEURL", item.path);
            bundle.putString("KEY_DOWNLOAD_IMAGEURL", item.logo);
            bundle.putString("KEY_DOWNLOAD_SHORTDESC", item.desc);
            bundle.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
            downloadinterface.cancelDownload(mContext, item.downloadId, bundle);
        }
    }
}
