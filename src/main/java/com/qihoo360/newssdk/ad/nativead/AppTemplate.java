/*
 * Builds and persists feed entries that each carry a list of downloadable apps plus the state of
 * their download reports. parseList turns each object of a JSON array into an entry through
 * parseItem, which keeps it only when at least one app parses, copies the request's scene context
 * and derives both uniqueId and downloadId from the first app. toJson and fromJson share one key
 * set, including each reported flag, so a stored entry remembers which download events were
 * already sent. The "tt" tag of 1 is what TemplateFactory.deserialize uses to send a stored string
 * back to fromJson.
 */
package com.qihoo360.newssdk.ad.nativead;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppTemplate extends BaseTemplate {
    public List<AppItem> apps;
    public String uid;
    /**
     * Set equal to uniqueId when parsed from the network; fromJson restores it from its own
     * "downloadid" key, so the two may differ only if the stored JSON differs.
     */
    public String downloadId;
    /**
     * Each reported flag below is persisted by toJson and restored by fromJson, so a flag set
     * before the template is stored stays set after it is reloaded.
     */
    public boolean pausedReported = false;
    public boolean canceledReported = false;
    public boolean downloadedReported = false;
    public boolean installedReported = false;
    public boolean openedReported = false;
    public boolean notifyOpenedReported = false;

    /**
     * A missing array returns the immutable Collections.emptyList(). A failed arr.get or a
     * non-object entry is skipped through the empty handler.
     */
    public static List<BaseTemplate> parseList(Context ctx, long requestTs, long responseTs, ApullRequest request,
                                               JSONArray arr, String uid) {
        if (null == arr) {
            return Collections.emptyList();
        }
        List<BaseTemplate> ret = new ArrayList<BaseTemplate>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                // A non-object element raises ClassCastException, caught below so that only that
                // entry is lost.
                JSONObject item = (JSONObject) arr.get(i);
                AppTemplate temp = parseItem(ctx, i, requestTs, responseTs, request, item, uid);
                // Entries for which parseItem returns null (no item or no apps) are left out, so
                // result indices need not match array indices.
                if (null != temp) {
                    ret.add(temp);
                    if (FetchTask.DEBUG) {
                        Log.d("NEWS_SDK_NETWORK", "template type:" + temp.type);
                        Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + temp.uniqueId);
                    }
                }
            } catch (JSONException | ClassCastException e) {
            }
        }
        return ret;
    }

    /**
     * Returns null for a null item or an empty "app_list", which keeps the get(0) calls below in
     * range for every returned template.
     */
    static AppTemplate parseItem(Context ctx, int index, long requestTs, long responseTs, ApullRequest request,
                                 JSONObject item, String uid) {
        if (null == item) {
            return null;
        }
        AppTemplate ret = new AppTemplate();
        ret.apps = AppItem.parseList(ctx, request, item.optJSONArray("app_list"));
        if (0 == ret.apps.size()) {
            return null;
        }
        // 1 is the tag TemplateFactory.deserialize maps to AppTemplate.fromJson; changing it here
        // without changing that mapping would make stored entries unreadable.
        ret.templateType = 1;
        // seqId comes from "seq_id" and sets this entry's place after TemplateFactory sorts the
        // merged lists with BY_SEQ_ID.
        ret.seqId = item.optInt("seq_id");
        ret.requestTs = requestTs;
        ret.responseTs = responseTs;
        ret.scene = request.sceneData.scene;
        ret.subscene = request.sceneData.subscene;
        ret.referScene = request.sceneData.referScene;
        ret.referSubscene = request.sceneData.referSubscene;
        ret.rootScene = request.sceneData.rootScene;
        ret.rootSubscene = request.sceneData.rootSubscene;
        ret.customViewWidth = request.sceneData.customViewWidth;
        ret.forceIgnorePadding = request.sceneData.forceIgnorePadding;
        ret.showBottomDivider = request.sceneData.showBottomDivider;
        ret.stype = request.sceneData.stype;
        // The force flags are resolved from scene and subscene at parse time and then frozen in
        // the template and its JSON.
        ret.forceHideIgnoreButton = ViewStateManager.isForceHideIgnoreButton(request.sceneData.scene, request.sceneData.subscene);
        ret.forceJumpVideoDetail = ViewStateManager.isForceJumpVideoDetail(request.sceneData.scene, request.sceneData.subscene);
        ret.forceShowOnTop = ViewStateManager.isForceShowOnTop(request.sceneData.scene, request.sceneData.subscene);
        ret.forceShowFullscreen = ViewStateManager.isForceShowFullscreen(request.sceneData.scene, request.sceneData.subscene);
        ret.action = request.actionType;
        ret.channel = request.newsCode;
        ret.type = item.optInt("type");
        // The key is the first app's pkgName joined directly to its versionCode, e.g. pkgName
        // "com.example.app" with versionCode 12 hashes the string "com.example.app12"; a new
        // version of the same package therefore gets a new id.
        ret.uniqueId = HashUtil.hash(ret.apps.get(0).pkgName + ret.apps.get(0).versionCode);
        ret.uid = uid;
        // downloadId reuses the uniqueId, so it is tied to the first app's package and version.
        ret.downloadId = ret.uniqueId;
        return ret;
    }

    @Override
    public String toJsonString() {
        // toJson always returns a new object, so this returns its string.
        JSONObject jsonObject = toJson();
        if (jsonObject != null) {
            return jsonObject.toString();
        } else {
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // The key set written here must match the keys read in fromJson; "tt" also drives the
        // dispatch in TemplateFactory.deserialize.
        JsonUtils.putJsonArray(jsonObject, "app_list", AppItem.toJsonArray(apps));
        JsonUtils.putInt(jsonObject, "tt", templateType);
        JsonUtils.putInt(jsonObject, "index", seqId);
        JsonUtils.putLong(jsonObject, "requestTs", requestTs);
        JsonUtils.putLong(jsonObject, "responseTs", responseTs);
        JsonUtils.putInt(jsonObject, "scene", scene);
        JsonUtils.putInt(jsonObject, "subscene", subscene);
        JsonUtils.putInt(jsonObject, "referScene", referScene);
        JsonUtils.putInt(jsonObject, "referSubscene", referSubscene);
        JsonUtils.putInt(jsonObject, "rootScene", rootScene);
        JsonUtils.putInt(jsonObject, "rootSubscene", rootSubscene);
        JsonUtils.putInt(jsonObject, "customViewWidth", customViewWidth);
        JsonUtils.putBoolean(jsonObject, "forceIgnorePadding", forceIgnorePadding);
        JsonUtils.putBoolean(jsonObject, "showBottomDivider", showBottomDivider);
        JsonUtils.putString(jsonObject, "stype", stype);
        JsonUtils.putBoolean(jsonObject, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonUtils.putBoolean(jsonObject, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonUtils.putBoolean(jsonObject, "forceShowOnTop", forceShowOnTop);
        JsonUtils.putBoolean(jsonObject, "forceShowFullscreen", forceShowFullscreen);
        JsonUtils.putInt(jsonObject, "action", action);
        JsonUtils.putString(jsonObject, "channel", channel);
        JsonUtils.putInt(jsonObject, "type", type);
        JsonUtils.putString(jsonObject, "uniqueid", uniqueId);
        JsonUtils.putString(jsonObject, "uid", uid);
        JsonUtils.putString(jsonObject, "downloadid", downloadId);
        // clickReported is a base-class flag; unlike ActivityTemplate, this class persists it
        // alongside its own download-event flags.
        JsonUtils.putBoolean(jsonObject, "click_reported", clickReported);
        JsonUtils.putBoolean(jsonObject, "paused_reported", pausedReported);
        JsonUtils.putBoolean(jsonObject, "canceled_reported", canceledReported);
        JsonUtils.putBoolean(jsonObject, "downloaded_reported", downloadedReported);
        JsonUtils.putBoolean(jsonObject, "installed_reported", installedReported);
        JsonUtils.putBoolean(jsonObject, "opened_reported", openedReported);
        JsonUtils.putBoolean(jsonObject, "notify_opened_reported", notifyOpenedReported);
        return jsonObject;
    }

    /**
     * Catches every Throwable, so a null or malformed string yields null instead of an exception.
     * Keys absent from the JSON fall back to 0, false or the empty string.
     */
    public static AppTemplate fromJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            AppTemplate ret = new AppTemplate();
            // The apps list is restored as stored, with no non-empty check, so code reading
            // apps.get(0) on a restored template relies on the stored array having an entry.
            ret.apps = AppItem.fromJsonArray(jsonObject.optJSONArray("app_list"));
            ret.templateType = jsonObject.optInt("tt");
            ret.seqId = jsonObject.optInt("index");
            ret.requestTs = jsonObject.optLong("requestTs");
            ret.responseTs = jsonObject.optLong("responseTs");
            ret.scene = jsonObject.optInt("scene");
            ret.subscene = jsonObject.optInt("subscene");
            ret.referScene = jsonObject.optInt("referScene");
            ret.referSubscene = jsonObject.optInt("referSubscene");
            ret.rootScene = jsonObject.optInt("rootScene");
            ret.rootSubscene = jsonObject.optInt("rootSubscene");
            ret.customViewWidth = jsonObject.optInt("customViewWidth");
            ret.forceIgnorePadding = jsonObject.optBoolean("forceIgnorePadding");
            ret.showBottomDivider = jsonObject.optBoolean("showBottomDivider");
            ret.stype = jsonObject.optString("stype");
            ret.forceHideIgnoreButton = jsonObject.optBoolean("forceHideIgnoreButton");
            ret.forceJumpVideoDetail = jsonObject.optBoolean("forceJumpVideoDetail");
            ret.forceShowOnTop = jsonObject.optBoolean("forceShowOnTop");
            ret.forceShowFullscreen = jsonObject.optBoolean("forceShowFullscreen");
            ret.action = jsonObject.optInt("action");
            ret.channel = jsonObject.optString("channel");
            ret.type = jsonObject.optInt("type");
            ret.uniqueId = jsonObject.optString("uniqueid");
            ret.uid = jsonObject.optString("uid");
            ret.downloadId = jsonObject.optString("downloadid");
            ret.clickReported = jsonObject.optBoolean("click_reported");
            ret.pausedReported = jsonObject.optBoolean("paused_reported");
            ret.canceledReported = jsonObject.optBoolean("canceled_reported");
            ret.downloadedReported = jsonObject.optBoolean("downloaded_reported");
            ret.installedReported = jsonObject.optBoolean("installed_reported");
            ret.openedReported = jsonObject.optBoolean("opened_reported");
            ret.notifyOpenedReported = jsonObject.optBoolean("notify_opened_reported");
            return ret;
        } catch (Throwable throwable) {
            return null;
        }
    }
}
