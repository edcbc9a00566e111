/*
 * Models one ad from a server response and converts it to and from JSON. parseList and parse read
 * the server fields, build the nested Interaction, AdInfo and EventTrack objects, then check
 * whether pkgName is installed and, for some rId values, take the version from the download url;
 * either step can drop the ad. toJson and fromJson form a separate round trip that also carries
 * the local state fields status, progress, interactionCategory and autoOpenedInUi, which parse
 * never reads. toJsonArray and fromJsonArray apply that round trip to lists.
 */
package com.qihoo360.newssdk.advert;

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

public class Ad {

    public String uniqueId;

    public int rId;

    public String grayMarks;

    public String extension;

    public String bannerId;

    public String adspaceId;

    public int openType;

    public int interactionType;

    public Interaction interaction;

    public String pkgName;

    public String versionCode;

    public String packageMd5;

    public int packageSize;

    public String appName;

    public int admType;

    public AdInfo adm;

    public List<EventTrack> eventTracks;

    public int bannerClick;

    public int filterType;

    public String adExtraInfo;

    public String autoExtraInfo;
    public String autoExtraInfoUi;

    /**
     * Starts at 1. parse sets it to 12 (installed) when the package is already present, and only
     * fromJson reads it back from JSON. Being volatile, a write from one thread is visible to
     * readers on other threads.
     */
    public volatile int status = 1;

    public volatile int progress = 0;

    /**
     * Stored in JSON under the key "iType", not under a name that matches the field.
     */
    public volatile int interactionCategory = 0;

    public boolean autoOpenedInUi;

    /**
     * 将接口json转换成Ad对象集合
     */
    public static List<Ad> parseList(Context context, ApullRequest apull, JSONArray array) {

        // Null input gives an immutable empty list. Any other input gives a new mutable list,
        // which can be empty when parse drops every element.
        if (array == null) {
            return Collections.emptyList();
        }

        List<Ad> list = new ArrayList<Ad>();

        List<JSONObject> jsonList = JsonUtils.toList(array);

        for (JSONObject jo : jsonList) {
            Ad ad = Ad.parse(context, apull, jo);
            // parse returns null for entries filtered out as installed or as lacking a usable
            // version, so those are left out instead of being added as nulls.
            if (ad != null) {
                list.add(ad);
            }
        }
        return list;
    }

    /**
     * Unlike fromJson, this reads only the server fields. status, progress, interactionCategory
     * and autoOpenedInUi keep their defaults unless the install check below changes status.
     */
    public static Ad parse(Context context, ApullRequest apull, JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        Ad ad = new Ad();

        ad.uniqueId = jsonObject.optString("unique_id");

        ad.rId = jsonObject.optInt("r_id");
        ad.grayMarks = jsonObject.optString("gray_marks");
        ad.extension = jsonObject.optString("extension");
        ad.bannerId = jsonObject.optString("banner_id");
        ad.adspaceId = jsonObject.optString("adspace_id");
        ad.openType = jsonObject.optInt("open_type");
        ad.interactionType = jsonObject.optInt("interaction_type");
        ad.interaction = Interaction.fromJson(jsonObject.optJSONObject("interaction_object"));
        ad.pkgName = jsonObject.optString("pkgname");
        ad.versionCode = jsonObject.optString("version_code");
        ad.packageMd5 = jsonObject.optString("package_md5");
        ad.packageSize = jsonObject.optInt("package_size");
        ad.appName = jsonObject.optString("app_name");
        ad.admType = jsonObject.optInt("adm_type");
        ad.adm = AdInfo.fromJson(jsonObject.optJSONObject("adm"));

        ad.eventTracks = EventTrack.parseList(jsonObject.optJSONArray("event_track"));
        ad.bannerClick = jsonObject.optInt("banner_click");

        ad.filterType = jsonObject.optInt("filter_type");

        ad.adExtraInfo = jsonObject.optString("ad_extra_info");

        ad.autoExtraInfo = jsonObject.optString("auto_extra_info");
        ad.autoExtraInfoUi = jsonObject.optString("auto_extra_info_ui");

        // Drops the ad when its package is already installed and filterType is 1. For example,
        // pkgName set, package installed and filterType 1 give null.
        if (!TextUtils.isEmpty(ad.pkgName) && PackageUtils.isInstalled(context, ad.pkgName) && ad.filterType == 1) {
            ad = null;
        }

        // For an installed package whose ad is still kept, filterType 2 leaves status at 1, and
        // every other value, 0 included, marks it 12. A package that is not installed, or an empty
        // pkgName, leaves status at 1.
        if (ad != null && !TextUtils.isEmpty(ad.pkgName) && PackageUtils.isInstalled(context, ad.pkgName)) {
            if (ad.filterType == 0) {
                ad.status = 12; // 已安装
            } else if (ad.filterType == 1) {
                ad = null;
            } else if (ad.filterType == 2) {
                // 不处理
            } else {
                ad.status = 12; // 已安装
            }
        }

        // 从安装包url中解析版本号
        if (ad != null && (ad.rId == 2 || ad.rId == 4 || ad.rId == 11)) {
            // The version is the text between the last "_" and the last ".apk". For example,
            // ".../app_105.apk" gives "105". Without both markers in that order the JSON version_code is kept.
            // If the version ends up empty, the ad is dropped.
            if (!TextUtils.isEmpty(ad.interaction.url)) {
                // This runs only when the url is non-empty. An ad with an empty url keeps its JSON
                // version_code, even an empty one, and is not dropped.
                int start = ad.interaction.url.lastIndexOf("_");
                int end = ad.interaction.url.lastIndexOf(".apk");
                if (start != -1 && end != -1 && start < end) {
                    ad.versionCode = ad.interaction.url.substring(start + 1, end);
                }

                if (TextUtils.isEmpty(ad.versionCode)) {
                    ad = null;
                }
            }
        }

        return ad;
    }


    /**
     * Writes every field, including the local state under "status", "progress", "iType" and
     * "auto_opened_in_ui", so that fromJson can restore the ad as stored. Each nested object goes
     * through its own static toJson, which returns null for a null field.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonUtils.putString(jo, "unique_id", uniqueId);
        JsonUtils.putInt(jo, "r_id", rId);
        JsonUtils.putString(jo, "gray_marks", grayMarks);
        JsonUtils.putString(jo, "extension", extension);
        JsonUtils.putString(jo, "banner_id", bannerId);
        JsonUtils.putString(jo, "adspace_id", adspaceId);
        JsonUtils.putInt(jo, "open_type", openType);
        JsonUtils.putInt(jo, "interaction_type", interactionType);
        JsonUtils.putJsonObject(jo, "interaction_object", Interaction.toJson(interaction));
        JsonUtils.putString(jo, "pkgname", pkgName);
        JsonUtils.putString(jo, "version_code", versionCode);
        JsonUtils.putString(jo, "package_md5", packageMd5);
        JsonUtils.putInt(jo, "package_size", packageSize);
        JsonUtils.putString(jo, "app_name", appName);
        JsonUtils.putInt(jo, "adm_type", admType);
        JsonUtils.putJsonObject(jo, "adm", AdInfo.toJson(adm));
        JsonUtils.putJsonArray(jo, "event_track", EventTrack.toJsonArray(eventTracks));
        JsonUtils.putInt(jo, "banner_click", bannerClick);
        JsonUtils.putInt(jo, "filter_type", filterType);
        JsonUtils.putString(jo, "ad_extra_info", adExtraInfo);
        JsonUtils.putString(jo, "auto_extra_info", autoExtraInfo);
        JsonUtils.putString(jo, "auto_extra_info_ui", autoExtraInfoUi);
        JsonUtils.putInt(jo, "status", status);
        JsonUtils.putInt(jo, "progress", progress);
        JsonUtils.putInt(jo, "iType", interactionCategory);

        JsonUtils.putBoolean(jo, "auto_opened_in_ui", autoOpenedInUi);
        return jo;
    }

    /**
     * 获取原生广告的图片url，没有时返回null
     */
    public final String getImageUrl() {
        // Each link of adm, nativeContent and image is null when its JSON object was absent, so
        // every step is checked before the url is read. An empty url also gives null.
        if (adm != null && adm.nativeContent != null && adm.nativeContent.image != null && !TextUtils.isEmpty(adm.nativeContent.image.url)) {
            return adm.nativeContent.image.url;
        }
        return null;
    }

    /**
     * Unlike parse, this does no install or version filtering. A null jo makes the first optString
     * throw, and the catch turns that into a null result.
     */
    public static Ad fromJson(JSONObject jo) {
        try {
            Ad ad = new Ad();
            ad.uniqueId = jo.optString("unique_id");
            ad.rId = jo.optInt("r_id");
            ad.grayMarks = jo.optString("gray_marks");
            ad.extension = jo.optString("extension");
            ad.bannerId = jo.optString("banner_id");
            ad.adspaceId = jo.optString("adspace_id");
            ad.openType = jo.optInt("open_type");
            ad.interactionType = jo.optInt("interaction_type");
            ad.interaction = Interaction.fromJson(jo.optJSONObject("interaction_object"));
            ad.pkgName = jo.optString("pkgname");
            ad.versionCode = jo.optString("version_code");
            ad.packageMd5 = jo.optString("package_md5");
            ad.packageSize = jo.optInt("package_size");
            ad.appName = jo.optString("app_name");
            ad.admType = jo.optInt("adm_type");
            ad.adm = AdInfo.fromJson(jo.optJSONObject("adm"));
            ad.eventTracks = EventTrack.parseList(jo.optJSONArray("event_track"));
            ad.bannerClick = jo.optInt("banner_click");
            ad.filterType = jo.optInt("filter_type");
            ad.adExtraInfo = jo.optString("ad_extra_info");
            ad.autoExtraInfo = jo.optString("auto_extra_info");
            ad.autoExtraInfoUi = jo.optString("auto_extra_info_ui");

            // Reads back the local state as toJson wrote it. A missing "status" gives 0 through
            // optInt, not the field default of 1.
            ad.status = jo.optInt("status");
            ad.progress = jo.optInt("progress");
            ad.interactionCategory = jo.optInt("iType");
            ad.autoOpenedInUi = jo.optBoolean("auto_opened_in_ui");
            return ad;
        } catch (Throwable t) {

        }
        return null;
    }


    public static JSONArray toJsonArray(List<Ad> adList) {
        // A null or empty list gives null rather than an empty array.
        if (adList == null || adList.size() <= 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();

        for (Ad ad : adList) {
            jsonArray.put(ad.toJson());
        }

        return jsonArray;
    }

    public static List<Ad> fromJsonArray(JSONArray jsonArray) {

        // Null or empty input gives null, unlike the empty list that parseList returns for null.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        List<Ad> list = new ArrayList<Ad>();

        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                // An element that is not a JSON object throws ClassCastException. The catch then
                // ends the loop, so the list holds only the ads that came before that element.
                list.add(fromJson((JSONObject) jsonArray.get(i)));
            }
        } catch (Exception e) {

        }

        return list;
    }
}
