/*
 * Maps app-download records between server JSON and a mutable object with public fields. parseList
 * and parseItem read a response and apply device-dependent rules. Apps already installed are
 * dropped or marked according to filter_type. For some r_id values a version code is taken from
 * the file URL, and the record is dropped if none results. toJson and fromJson form a separate
 * round trip that also carries status, progress, itemType and autoOpenedInUi, which parseItem
 * never reads; fromJsonArray and toJsonArray wrap these per list and return null for null or empty
 * input.
 */
package com.qihoo360.newssdk.c.a.a.app;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.util.JsonUtils;
import com.qihoo360.newssdk.util.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppItem {

    public String uniqueId;

    public int rId;

    public String grayMarks;

    public String extension;

    public String appId;

    public String asin;

    public int formType;

    public String appName;

    public String appNamePatch;

    public String pkgName;

    public String version;

    public String versionCode;

    public long size;

    public String fileMd5;

    public String fileUrl;

    public String imageUrl;
    
    public String banner;
    
    public String largeImageUrl;

    public long download;

    public String downloadDesc;

    public String shortDesc;

    public String shortDescPatch;

    public String longDesc;

    public String longDescPatch;

    public int adType;

    public String adTitle;

    public String adDesc;

    public String hot;

    public int bannerClick;

    public int filterType;

    public String adExtraInfo;

    public String autoExtraInfo;
    
    public String autoExtraInfoUi;

    public String notifyExtraInfo;

    public String buttonText;

    public String buttonTextPatch;

    /**
     * Parsed with optDouble, so an absent or non-numeric "price" gives NaN rather than 0.
     */
    public double price;
    
    /**
     * Starts at 1. parseItem sets 12 for an installed app whose filter_type is neither 1 nor 2.
     * Volatile, like progress and itemType, so a write on one thread is seen by readers on
     * another.
     */
    public volatile int status = 1;
    
    public volatile int progress = 0;
    
    public volatile int itemType = 0;
    
    /**
     * Not read from the server JSON; it survives only through toJson and fromJson.
     */
    public boolean autoOpenedInUi;

    /**
     * A null array gives an immutable empty list. Records rejected by parseItem are omitted,
     * whether they are installed apps filtered out or records left without a version code, so the
     * result can be shorter than the input.
     */
    public static List<AppItem> parseList(Context context, ApullRequest request, JSONArray jsonArray) {
        if (jsonArray == null) {
            return Collections.emptyList();
        }

        ArrayList<AppItem> list = new ArrayList<AppItem>();
        List<JSONObject> objList = JsonUtils.toList(jsonArray);
        for (JSONObject json : objList) {
            AppItem item = parseItem(context, request, json);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns null for a null object, for an installed app with filter_type 1, and for an r_id 2,
     * 4 or 11 record that ends with an empty versionCode. Other records come back with their
     * parsed fields, with status possibly changed to 12.
     */
    public static AppItem parseItem(Context context, ApullRequest request, JSONObject json) {
        if (json == null) {
            return null;
        }

        AppItem item = new AppItem();
        item.uniqueId = json.optString("unique_id");
        item.rId = json.optInt("r_id");
        item.grayMarks = json.optString("gray_marks");
        item.extension = json.optString("extension");
        item.appId = json.optString("app_id");
        item.asin = json.optString("asin");
        item.formType = json.optInt("form_type");
        item.appName = json.optString("app_name");
        item.appNamePatch = json.optString("app_name_patch");
        item.pkgName = json.optString("pkgname");
        item.version = json.optString("version");
        // optString gives "" when the key is absent. For r_id 2, 4 and 11 this JSON value is only
        // a fallback that the file URL can override.
        item.versionCode = json.optString("version_code");
        item.size = json.optLong("size");
        item.fileMd5 = json.optString("file_md5");
        item.fileUrl = json.optString("file_url");
        item.imageUrl = json.optString("image_url");
        item.banner = json.optString("banner");
        item.largeImageUrl = json.optString("large_image_url");
        item.download = json.optLong("download");
        item.downloadDesc = json.optString("download_desc");
        item.shortDesc = json.optString("short_desc");
        item.shortDescPatch = json.optString("short_desc_patch");
        item.longDesc = json.optString("long_desc");
        item.longDescPatch = json.optString("long_desc_patch");
        item.adType = json.optInt("ad_type");
        item.adTitle = json.optString("ad_title");
        item.adDesc = json.optString("ad_desc");
        item.hot = json.optString("hot");
        item.bannerClick = json.optInt("banner_click");
        item.filterType = json.optInt("filter_type");
        item.adExtraInfo = json.optString("ad_extra_info");
        item.autoExtraInfo = json.optString("auto_extra_info");
        item.autoExtraInfoUi = json.optString("auto_extra_info_ui");
        item.notifyExtraInfo = json.optString("notify_extra_info");
        item.buttonText = json.optString("button_text");
        item.buttonTextPatch = json.optString("button_text_patch");
        item.price = json.optDouble("price");
        
        // 安装了，已经安装设备上的应用过滤掉
        if (!TextUtils.isEmpty(item.pkgName)
                && PackageUtils.isInstalled(context, item.pkgName)
                && item.filterType == 1) {
            // An installed package with filter_type 1 ends here, before status or versionCode are
            // touched.
            return null;
        }

        // Installed apps not dropped above reach this block. filter_type 0 and any value other
        // than 1 or 2 (say 3) set status to 12, while 2 keeps the default 1. A missing filter_type
        // reads as 0, so it also marks an installed app 12.
        if (!TextUtils.isEmpty(item.pkgName) && PackageUtils.isInstalled(context, item.pkgName)) {
            if (item.filterType == 0) {
                // 不过滤，已经安装的状态设为12
                item.status = 12;
            } else if (item.filterType == 1) {
                // 已经安装，直接过滤
                item = null;
            } else if (item.filterType == 2) {
                // 状态保持不变
            } else {
                item.status = 12;
            }
        }
        
        // Only r_id 2, 4 and 11 with a non-empty file URL take the version code from the URL. All
        // other records keep the JSON version_code and skip the empty check below.
        if ((item.rId == 2 || item.rId == 4 || item.rId == 11) && !TextUtils.isEmpty(item.fileUrl)) {// 从文件地址中截取字符串，作为versioncode，规则为最后一个_之后到.apk
            // 之间的字符串
            int lastIndexOfUnderline = item.fileUrl.lastIndexOf("_");
            // The last ".apk" must come after the last "_". With "a.apk_2" the markers are out of
            // order, so, as with a missing marker, the JSON "version_code" is kept.
            int lastIndexOfEndFlag = item.fileUrl.lastIndexOf(".apk");
            {
                if (lastIndexOfUnderline != -1 && lastIndexOfEndFlag != -1 && lastIndexOfUnderline < lastIndexOfEndFlag) {
                    item.versionCode = item.fileUrl.substring(lastIndexOfUnderline + 1, lastIndexOfEndFlag);
                }
            }
            
            if (TextUtils.isEmpty(item.versionCode)) {
                item = null;
            }
            
        }
        return item;
    }

    /**
     * Writes every parsed key plus status, progress, "iType" for itemType and auto_opened_in_ui,
     * so fromJson can restore state that parseItem never sets.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.putString(json, "unique_id", uniqueId);
        JsonUtils.putInt(json, "r_id", rId);
        JsonUtils.putString(json, "gray_marks", grayMarks);
        JsonUtils.putString(json, "extension", extension);
        JsonUtils.putString(json, "app_id", appId);
        JsonUtils.putString(json, "asin", asin);
        JsonUtils.putInt(json, "form_type", formType);
        JsonUtils.putString(json, "app_name", appName);
        JsonUtils.putString(json, "app_name_patch", appNamePatch);
        JsonUtils.putString(json, "pkgname", pkgName);
        JsonUtils.putString(json, "version", version);
        JsonUtils.putString(json, "version_code", versionCode);
        JsonUtils.putLong(json, "size", size);
        JsonUtils.putString(json, "file_md5", fileMd5);
        JsonUtils.putString(json, "file_url", fileUrl);
        JsonUtils.putString(json, "image_url", imageUrl);
        JsonUtils.putString(json, "banner", banner);
        JsonUtils.putString(json, "large_image_url", largeImageUrl);
        JsonUtils.putLong(json, "download", download);
        JsonUtils.putString(json, "download_desc", downloadDesc);
        JsonUtils.putString(json, "short_desc", shortDesc);
        JsonUtils.putString(json, "short_desc_patch", shortDescPatch);
        JsonUtils.putString(json, "long_desc", longDesc);
        JsonUtils.putString(json, "long_desc_patch", longDescPatch);
        JsonUtils.putInt(json, "ad_type", adType);
        JsonUtils.putString(json, "ad_title", adTitle);
        JsonUtils.putString(json, "ad_desc", adDesc);
        JsonUtils.putString(json, "hot", hot);
        JsonUtils.putInt(json, "banner_click", bannerClick);
        JsonUtils.putInt(json, "filter_type", filterType);
        JsonUtils.putString(json, "ad_extra_info", adExtraInfo);
        JsonUtils.putString(json, "auto_extra_info", autoExtraInfo);
        JsonUtils.putString(json, "auto_extra_info_ui", autoExtraInfoUi);
        JsonUtils.putString(json, "notify_extra_info", notifyExtraInfo);
        JsonUtils.putString(json, "button_text", buttonText);
        JsonUtils.putString(json, "button_text_patch", buttonTextPatch);
        JsonUtils.putDouble(json, "price", price);
        JsonUtils.putInt(json, "status", status);
        JsonUtils.putInt(json, "progress", progress);
        JsonUtils.putInt(json, "iType", itemType);
        JsonUtils.putBoolean(json, "auto_opened_in_ui", autoOpenedInUi);

        return json;
    }

    /**
     * Reads the same keys toJson writes but applies none of parseItem's install filtering or
     * version-code rules. A record without "status" gets 0 from optInt, not the field default 1.
     * Any Throwable, such as one from a null argument, yields null.
     */
    public static AppItem fromJson(JSONObject json) {
        try {
            AppItem item = new AppItem();
            item.uniqueId = json.optString("unique_id");
            item.rId = json.optInt("r_id");
            item.grayMarks = json.optString("gray_marks");
            item.extension = json.optString("extension");
            item.appId = json.optString("app_id");
            item.asin = json.optString("asin");
            item.formType = json.optInt("form_type");
            item.appName = json.optString("app_name");
            item.appNamePatch = json.optString("app_name_patch");
            item.pkgName = json.optString("pkgname");
            item.version = json.optString("version");
            item.versionCode = json.optString("version_code");
            item.size = json.optLong("size");
            item.fileMd5 = json.optString("file_md5");
            item.fileUrl = json.optString("file_url");
            item.imageUrl = json.optString("image_url");
            item.banner = json.optString("banner");
            item.largeImageUrl = json.optString("large_image_url");
            item.download = json.optLong("download");
            item.downloadDesc = json.optString("download_desc");
            item.shortDesc = json.optString("short_desc");
            item.shortDescPatch = json.optString("short_desc_patch");
            item.longDesc = json.optString("long_desc");
            item.longDescPatch = json.optString("long_desc_patch");
            item.adType = json.optInt("ad_type");
            item.adTitle = json.optString("ad_title");
            item.adDesc = json.optString("ad_desc");
            item.hot = json.optString("hot");
            item.bannerClick = json.optInt("banner_click");
            item.filterType = json.optInt("filter_type");
            item.adExtraInfo = json.optString("ad_extra_info");
            item.autoExtraInfo = json.optString("auto_extra_info");
            item.autoExtraInfoUi = json.optString("auto_extra_info_ui");
            item.notifyExtraInfo = json.optString("notify_extra_info");
            item.buttonText = json.optString("button_text");
            item.buttonTextPatch = json.optString("button_text_patch");
            item.price = json.optDouble("price");
            item.status = json.optInt("status");
            item.progress = json.optInt("progress");
            item.itemType = json.optInt("iType");
            item.autoOpenedInUi = json.optBoolean("auto_opened_in_ui");
            return item;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns null rather than an empty array for a null or empty list; items are written in list
     * order through toJson.
     */
    public static JSONArray toJsonArray(List<AppItem> items) {
        if (items == null || items.size() <= 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (AppItem item : items) {
            jsonArray.put(item.toJson());
        }

        return jsonArray;
    }

    /**
     * Returns null for a null or empty array, unlike parseList's empty list. A non-JSONObject
     * element makes the cast throw and the catch ends the loop, so only the items before it are
     * returned.
     */
    public static List<AppItem> fromJsonArray(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        List<AppItem> items = new ArrayList<AppItem>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = (JSONObject) jsonArray.get(i);
                items.add(fromJson(json));
            }
        } catch (Exception e) {

        }
        return items;
    }
}
