/*
 * Turns native ads from the ad engine into feed templates and lets those templates be saved as
 * JSON and read back. buildTemplates makes one item per ad through createFromNativeAd, then puts
 * each item into the first empty slot whose space ID matches it, so the result follows the
 * request's space ID order. createFromNativeAd copies the ad content and the request's scene data,
 * picks a type from the image size, derives uniqueId, and stores the raw ad in a static map under
 * that ID. getCachedAd reads the raw ad back through the same uniqueId, which toJson and parse
 * carry but the map itself is not serialized.
 */
package com.qihoo360.newssdk.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ak.android.engine.nav.NativeAd;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.request.impl.AdSpaceRequest;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.JsonUtils;
import com.qihoo360.newssdk.util.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdTemplateItem extends BaseTemplate {
    
    public String btnText;
    public String contentImg;
    public String desc;
    public String extText;
    public String logo;
    public String title; // 广告title
    public int actionType;
    public String adSpaceId;
    public int width; // 宽<--w
    public int height; // 高<--h

    public int mode = 1;

    public String appMd5;
    public String appName; // 应用名<--app_name
    public String appPkg; // 包名<--app_pkg
    public long appSize; // app大小<--app_size
    public long appVc; // 版本号<--app_vc
    public String path;
    public String key;

    public String downloadId;

    /**
     * Shared by every instance and keyed by uniqueId; createFromNativeAd adds entries and nothing
     * in this class removes them, so an ad with an equal uniqueId replaces the earlier entry.
     */
    private static final Map<String, Object> adCache = new HashMap<>();

    /**
     * Starts at 1 and becomes 12 in createFromNativeAd when the app's package is already
     * installed; volatile so a write from one thread is seen by reads on another.
     */
    public volatile int installState = 1;
    public volatile int downloadState = 0;
    public volatile int loadState = 0;

    /**
     * One position per requested space ID, holding at most one ad item, so duplicate IDs in the
     * request give one position each.
     */
    static class SpaceSlot {
        public final String spaceId;
        public AdTemplateItem item;

        SpaceSlot(String spaceId) {
            this.spaceId = spaceId;
        }
    }

    /**
     * Returns an empty list when there are no ads, and also when the request has no space IDs,
     * since then no slots exist. Example: space IDs [A, B, A] and ads for A, A, C give slot0 =
     * first A, slot2 = second A, C is dropped and B stays empty, so the result is [ad0, ad1].
     */
    public static List<BaseTemplate> buildTemplates(Context context, long requestTs, long responseTs, AdSpaceRequest adSpaceRequest, List<Object> nativeAds) {
        if (nativeAds == null || nativeAds.size() == 0) {
            return Collections.emptyList();
        }

        List<String> arr = adSpaceRequest.getAdSpaceIds();
        List<SpaceSlot> slots = new ArrayList<>();
        if (arr != null && arr.size() > 0) {
            for (int i = 0; i < arr.size(); i++) {
                String s = arr.get(i);
                slots.add(new SpaceSlot(s));
            }
        }

        // 每个广告放入第一个广告位ID相同且尚未填充的位置
        for (int i = 0; i < nativeAds.size(); i++) {
            Object n = nativeAds.get(i);
            // The loop index becomes seqId, so seqId reflects the ad's position in the incoming
            // list, not its final position; null results are skipped.
            AdTemplateItem t = createFromNativeAd(context, i, requestTs, responseTs, adSpaceRequest, n);
            if (t == null) {
                continue;
            }

            if (FetchTask.DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "template type:" + t.type);
                Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + t.uniqueId);
            }

            // The break makes each ad fill only one slot; without it one ad would fill every empty
            // slot with the same ID.
            for (SpaceSlot slot : slots) {
                if (slot != null && slot.item == null) {
                    if (slot.spaceId.equals(t.adSpaceId)) {
                        slot.item = t;
                        break;
                    }
                }
            }
        }

        List<BaseTemplate> list = new ArrayList<>();
        // Output order is slot order, not ad order, and empty slots are left out.
        for (SpaceSlot slot : slots) {
            if (slot.item != null) {
                list.add(slot.item);
                if (FetchTask.DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "sorted template type:" + slot.item.type);
                    Log.d("NEWS_SDK_NETWORK", "sorted template uniqueid:" + slot.item.uniqueId);
                }
            }
        }

        return list;
    }

    /**
     * nativeAd must be a NativeAd or the cast throws. Returns null when the ad or its content is
     * null, or when an app ad (action type 1) lacks name, package or version.
     */
    public static AdTemplateItem createFromNativeAd(Context context, int index, long requestTs, long responseTs, AdSpaceRequest adSpaceRequest, Object nativeAd) {
        if (nativeAd == null) {
            return null;
        }
        JSONObject jObj = ((NativeAd) nativeAd).getContent();
        if (jObj == null) {
            return null;
        }

        AdTemplateItem t = new AdTemplateItem();
        t.btnText = jObj.optString("btntext");
        t.contentImg = jObj.optString("contentimg");
        t.desc = jObj.optString("desc");
        t.extText = jObj.optString("ext_text");
        t.logo = jObj.optString("logo");
        t.title = jObj.optString("title");

        t.actionType = ((NativeAd) nativeAd).getActionType();
        t.adSpaceId = ((NativeAd) nativeAd).getAdSpaceId();
        t.width = jObj.optInt("w");
        t.height = jObj.optInt("h");

        // Every item built from a native ad gets template type 10.
        t.templateType = 10;
        t.seqId = index;
        t.requestTs = requestTs;
        t.responseTs = responseTs;
        t.scene = adSpaceRequest.sceneData.scene;
        t.subscene = adSpaceRequest.sceneData.subscene;
        t.referScene = adSpaceRequest.sceneData.referScene;
        t.referSubscene = adSpaceRequest.sceneData.referSubscene;
        t.rootScene = adSpaceRequest.sceneData.rootScene;
        t.rootSubscene = adSpaceRequest.sceneData.rootSubscene;
        t.forceIgnorePadding = adSpaceRequest.sceneData.forceIgnorePadding;
        t.showBottomDivider = adSpaceRequest.sceneData.showBottomDivider;
        t.stype = adSpaceRequest.sceneData.stype;
        t.forceHideIgnoreButton = ViewStateManager.isForceHideIgnoreButton(adSpaceRequest.sceneData.scene, adSpaceRequest.sceneData.subscene);
        t.forceJumpVideoDetail = ViewStateManager.isForceJumpVideoDetail(adSpaceRequest.sceneData.scene, adSpaceRequest.sceneData.subscene);
        t.forceShowOnTop = ViewStateManager.isForceShowOnTop(adSpaceRequest.sceneData.scene, adSpaceRequest.sceneData.subscene);
        t.forceShowFullscreen = ViewStateManager.isForceShowFullscreen(adSpaceRequest.sceneData.scene, adSpaceRequest.sceneData.subscene);

        t.action = adSpaceRequest.pageId;
        t.channel = adSpaceRequest.channelName;
        
        // Only these two image sizes pick a type; any other size leaves type as the base class set
        // it.
        if (t.width == 200 && t.height == 150) {
            t.type = 1701;
        } else if (t.width == 1200 && t.height == 627) {
            t.type = 1702;
        }

        // Built from image URL, width and height joined as text, so "a.jpg" at 200x150 hashes
        // "a.jpg200150"; two ads with the same image and size get the same ID.
        t.uniqueId = HashUtil.hash(t.contentImg + t.width + t.height);

        // Caching happens before the app check below, so an ad that is then rejected still stays
        // in the map.
        adCache.put(t.uniqueId, nativeAd);

        if (((NativeAd) nativeAd).getActionType() == 1) {
            JSONObject appInfo = ((NativeAd) nativeAd).getAPPInfo();

            t.appName = appInfo.optString("app_name");
            t.appPkg = appInfo.optString("app_pkg");
            // optLong gives 0 for a missing version, which the check below treats as invalid.
            t.appVc = appInfo.optLong("app_vc");

            // The install check runs before validation, so it is set even on items that are then
            // discarded.
            if (!TextUtils.isEmpty(t.appPkg) && PackageUtils.isPackageInstalled(context, t.appPkg)) {
                // 已安装
                t.installState = 12;
            }

            if (TextUtils.isEmpty(t.appName) || TextUtils.isEmpty(t.appPkg) || t.appVc == 0) {
                return null;
            }
        }

        return t;
    }

    /**
     * Gives the text of toJson; the null branch is never reached through the toJson in this class,
     * which always returns an object.
     */
    @Override
    public String toJsonString() {
        JSONObject json = toJson();
        if (json != null) {
            return json.toString();
        }
        return null;
    }

    /**
     * Keys match those read by parse, with templateType as "tt" and seqId as "index".
     * installState, downloadState, loadState, mode and the cached ad are not written, so a parsed
     * item starts them at their defaults.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.putString(json, "btntext", btnText);
        JsonUtils.putString(json, "contentimg", contentImg);
        JsonUtils.putString(json, "desc", desc);
        JsonUtils.putString(json, "ext_text", extText);
        JsonUtils.putString(json, "logo", logo);
        JsonUtils.putString(json, "title", title);
        JsonUtils.putInt(json, "actionType", actionType);
        JsonUtils.putString(json, "adSpaceId", adSpaceId);
        JsonUtils.putInt(json, "w", width);
        JsonUtils.putInt(json, "h", height);
        JsonUtils.putString(json, "app_md5", appMd5);
        JsonUtils.putString(json, "app_name", appName);
        JsonUtils.putString(json, "app_pkg", appPkg);
        JsonUtils.putLong(json, "app_size", appSize);
        JsonUtils.putLong(json, "app_vc", appVc);
        JsonUtils.putString(json, "path", path);
        JsonUtils.putString(json, "key", key);
        JsonUtils.putString(json, "downloadid", downloadId);
        JsonUtils.putInt(json, "tt", templateType);
        JsonUtils.putInt(json, "index", seqId);
        JsonUtils.putLong(json, "requestTs", requestTs);
        JsonUtils.putLong(json, "responseTs", responseTs);
        JsonUtils.putInt(json, "scene", scene);
        JsonUtils.putInt(json, "subscene", subscene);
        JsonUtils.putInt(json, "referScene", referScene);
        JsonUtils.putInt(json, "referSubscene", referSubscene);
        JsonUtils.putInt(json, "rootScene", rootScene);
        JsonUtils.putInt(json, "rootSubscene", rootSubscene);
        JsonUtils.putBoolean(json, "forceIgnorePadding", forceIgnorePadding);
        JsonUtils.putBoolean(json, "showBottomDivider", showBottomDivider);
        JsonUtils.putString(json, "stype", stype);
        JsonUtils.putBoolean(json, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonUtils.putBoolean(json, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonUtils.putBoolean(json, "forceShowOnTop", forceShowOnTop);
        JsonUtils.putBoolean(json, "forceShowFullscreen", forceShowFullscreen);

        JsonUtils.putInt(json, "action", action);
        JsonUtils.putString(json, "channel", channel);
        JsonUtils.putInt(json, "type", type);
        JsonUtils.putString(json, "uniqueid", uniqueId);

        return json;
    }

    /**
     * Any failure, such as invalid or null input, is swallowed and yields null. Missing keys
     * become empty strings, 0 or false through the opt methods.
     */
    public static AdTemplateItem parse(String value) {
        try {
            JSONObject json = new JSONObject(value);
            AdTemplateItem item = new AdTemplateItem();
            item.btnText = json.optString("btntext");
            item.contentImg = json.optString("contentimg");
            item.desc = json.optString("desc");
            item.extText = json.optString("ext_text");
            item.logo = json.optString("logo");
            item.title = json.optString("title");
            item.actionType = json.optInt("actionType");
            item.adSpaceId = json.optString("adSpaceId");
            item.width = json.optInt("w");
            item.height = json.optInt("h");
            item.appMd5 = json.optString("app_md5");
            item.appName = json.optString("app_name");
            item.appPkg = json.optString("app_pkg");
            item.appSize = json.optLong("app_size");
            item.appVc = json.optLong("app_vc");
            item.path = json.optString("path");
            item.key = json.optString("key");
            
            item.downloadId = json.optString("downloadid");
            
            item.templateType = json.optInt("tt");
            item.seqId = json.optInt("index");
            item.requestTs = json.optLong("requestTs");
            item.responseTs = json.optLong("responseTs");
            item.scene = json.optInt("scene");
            item.subscene = json.optInt("subscene");
            item.referScene = json.optInt("referScene");
            item.referSubscene = json.optInt("referSubscene");
            item.rootScene = json.optInt("rootScene");
            item.rootSubscene = json.optInt("rootSubscene");
            item.forceIgnorePadding = json.optBoolean("forceIgnorePadding");
            item.showBottomDivider = json.optBoolean("showBottomDivider");
            item.stype = json.optString("stype");
            item.forceHideIgnoreButton = json.optBoolean("forceHideIgnoreButton");
            item.forceJumpVideoDetail = json.optBoolean("forceJumpVideoDetail");
            item.forceShowOnTop = json.optBoolean("forceShowOnTop");
            item.forceShowFullscreen = json.optBoolean("forceShowFullscreen");

            item.action = json.optInt("action");
            item.channel = json.optString("channel");
            item.type = json.optInt("type");
            item.uniqueId = json.optString("uniqueid");
            return item;
        } catch (Throwable ignored) {

        }
        return null;
    }

    /**
     * Overwrites all app fields from the given JSON, then sets downloadId from package and version
     * joined as text, e.g. "com.x" with version 3 hashes "com.x3"; missing values hash as "" and
     * 0.
     */
    public void applyAppFields(JSONObject json) {
        this.appMd5 = json.optString("app_md5");
        this.appName = json.optString("app_name");
        this.appPkg = json.optString("app_pkg");
        this.appSize = json.optLong("app_size");
        this.appVc = json.optLong("app_vc");
        this.path = json.optString("path");
        this.key = json.optString("key");
        
        this.downloadId = HashUtil.hash(appPkg + appVc);
    }

    /**
     * Only path and key change; downloadId and the other app fields keep their values.
     */
    public void applyPathFields(JSONObject json) {
        this.path = json.optString("path");
        this.key = json.optString("key");
    }

    /**
     * Returns the raw ad stored under this item's uniqueId, or null if none was stored in this
     * process.
     */
    public Object getCachedAd() {
        return adCache.get(uniqueId);
    }
}
