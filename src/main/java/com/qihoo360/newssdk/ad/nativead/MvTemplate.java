/*
 * Wraps a group of ads from an ad response into one card template, tracks which download and
 * install events have been reported for it, and converts it to and from a flat JSON form.
 * parseMvList walks the response array and passes each object to parseMvItem. That method parses
 * the object's mv_list through Ad.parseList, drops the item when no ad results, then copies scene,
 * layout and force settings from the request. toJson and parse use the same keys, including the
 * report flags, so a template restored from storage keeps those flags.
 */
package com.qihoo360.newssdk.ad.nativead;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvTemplate extends BaseTemplate {
    /**
     * Ads shown by this card. After parseMvItem it holds at least one entry, and the first ad's
     * image url is the source of uniqueId.
     */
    public List<Ad> mvList;

    /**
     * Set equal to uniqueId when parsed from a response, and stored under the key downloadid.
     */
    public String downloadId;

    /**
     * Each report flag starts false. toJson persists it under a snake_case key, alongside
     * clickReported from the base class, and parse restores it.
     */
    public boolean pausedReported = false;
    public boolean canceledReported = false;
    public boolean downloadedReported = false;
    public boolean installedReported = false;
    public boolean openedReported = false;
    /**
     * 本次下载，如果已经上报过打开，则value为true
     */
    public boolean notifyOpenedReported = false;

    /**
     * uid passed in with the response; it is copied into each template and stored as given.
     */
    public String uid;
    

    /**
     * A null array gives an immutable empty list. Templates keep array order, but parseMvItem
     * returns null for entries whose mv_list yields no ads, and those are left out as well. For
     * four entries where the second has an empty mv_list, the result holds three.
     */
    public static List<BaseTemplate> parseMvList(Context context, long requestTs, long responseTs, ApullRequest request,
                                                 JSONArray array, String uid) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<BaseTemplate> list = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            try {
                // An entry that raises JSONException or is not an object is skipped, and the
                // remaining entries are still parsed.
                MvTemplate template = parseMvItem(context, i, requestTs, responseTs, request,
                        (JSONObject) array.get(i), uid);
                if (template != null) {
                    list.add(template);
                    if (FetchTask.DEBUG) {
                        Log.d("NEWS_SDK_NETWORK", "template type:" + template.type);
                        Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + template.uniqueId);
                    }
                }
            } catch (JSONException | ClassCastException ignored) {
            }
        }
        return list;
    }

    /**
     * Builds a template from one response object, or returns null for a null object. pullRequest
     * and its sceneData are read without a null check, so both must be present.
     */
    static MvTemplate parseMvItem(Context context, int index, long requestTs, long responseTs, ApullRequest pullRequest,
                                  JSONObject object, String uid) {
        if (object == null) {
            return null;
        }
        MvTemplate mvTemplate = new MvTemplate();

        mvTemplate.mvList = Ad.parseList(context, pullRequest, object.optJSONArray("mv_list"));
        // An item without any parsed ad is dropped here. This also guarantees that the get(0) used
        // for uniqueId below finds an element.
        if (mvTemplate.mvList.size() == 0) {
            return null;
        }

        // templateType is fixed at 6. seqId comes from the object's seq_id field rather than from
        // the array position, and it becomes 0 when missing, as type does.
        mvTemplate.templateType = 6;
        mvTemplate.seqId = object.optInt("seq_id");
        mvTemplate.requestTs = requestTs;
        mvTemplate.responseTs = responseTs;
        mvTemplate.scene = pullRequest.sceneData.scene;
        mvTemplate.subscene = pullRequest.sceneData.subscene;
        mvTemplate.referScene = pullRequest.sceneData.referScene;
        mvTemplate.referSubscene = pullRequest.sceneData.referSubscene;
        mvTemplate.rootScene = pullRequest.sceneData.rootScene;
        mvTemplate.rootSubscene = pullRequest.sceneData.rootSubscene;
        mvTemplate.customViewWidth = pullRequest.sceneData.customViewWidth;
        mvTemplate.forceIgnorePadding = pullRequest.sceneData.forceIgnorePadding;
        mvTemplate.showBottomDivider = pullRequest.sceneData.showBottomDivider;
        mvTemplate.stype = pullRequest.sceneData.stype;
        mvTemplate.forceHideIgnoreButton = ViewStateManager.isForceHideIgnoreButton(pullRequest.sceneData.scene, pullRequest.sceneData.subscene);
        //视频详情是否点击直接跳转
        mvTemplate.forceJumpVideoDetail = ViewStateManager.isForceJumpVideoDetail(pullRequest.sceneData.scene, pullRequest.sceneData.subscene);
        //视频详情页是否显示在最前方
        mvTemplate.forceShowOnTop = ViewStateManager.isForceShowOnTop(pullRequest.sceneData.scene, pullRequest.sceneData.subscene);
        //视频详情页是否全屏
        mvTemplate.forceShowFullscreen = ViewStateManager.isForceShowFullscreen(pullRequest.sceneData.scene, pullRequest.sceneData.subscene);

        // action and channel come from the request's actionType and newsCode.
        mvTemplate.action = pullRequest.actionType;
        mvTemplate.channel = pullRequest.newsCode;
        mvTemplate.type = object.optInt("type");
        // uniqueId hashes the first ad's image url, so cards whose first ads share an image get
        // the same uniqueId. downloadId then copies that value.
        mvTemplate.uniqueId = HashUtil.hash(mvTemplate.mvList.get(0).getImageUrl());
        mvTemplate.uid = uid;
        mvTemplate.downloadId = mvTemplate.uniqueId;
        return mvTemplate;
    }

    @Override
    public String toJsonString() {
        JSONObject object = toJson();
        if (object != null) {
            return object.toString();
        }
        return null;
    }

    /**
     * Keys must stay in step with parse. The ad list goes out through Ad.toJsonArray and comes
     * back through Ad.fromJsonArray. seqId is written under index, although the response field it
     * came from was seq_id.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        JsonUtils.putJsonArray(object, "mv_list", Ad.toJsonArray(mvList));
        JsonUtils.putInt(object, "tt", templateType);
        JsonUtils.putInt(object, "index", seqId);
        JsonUtils.putLong(object, "requestTs", requestTs);
        JsonUtils.putLong(object, "responseTs", responseTs);
        JsonUtils.putInt(object, "scene", scene);
        JsonUtils.putInt(object, "subscene", subscene);
        JsonUtils.putInt(object, "referScene", referScene);
        JsonUtils.putInt(object, "referSubscene", referSubscene);
        JsonUtils.putInt(object, "rootScene", rootScene);
        JsonUtils.putInt(object, "rootSubscene", rootSubscene);
        JsonUtils.putInt(object, "customViewWidth", customViewWidth);
        JsonUtils.putBoolean(object, "forceIgnorePadding", forceIgnorePadding);
        JsonUtils.putBoolean(object, "showBottomDivider", showBottomDivider);
        JsonUtils.putString(object, "stype", stype);
        JsonUtils.putBoolean(object, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonUtils.putBoolean(object, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonUtils.putBoolean(object, "forceShowOnTop", forceShowOnTop);
        JsonUtils.putBoolean(object, "forceShowFullscreen", forceShowFullscreen);
        JsonUtils.putInt(object, "action", action);
        JsonUtils.putString(object, "channel", channel);
        JsonUtils.putInt(object, "type", type);
        JsonUtils.putString(object, "uniqueid", uniqueId);

        JsonUtils.putString(object, "uid", uid);
        JsonUtils.putString(object, "downloadid", downloadId);

        // Storing the report flags lets a template restored by parse carry the same reported state
        // as the one that was saved.
        JsonUtils.putBoolean(object, "click_reported", clickReported);
        JsonUtils.putBoolean(object, "paused_reported", pausedReported);
        JsonUtils.putBoolean(object, "canceled_reported", canceledReported);
        JsonUtils.putBoolean(object, "downloaded_reported", downloadedReported);
        JsonUtils.putBoolean(object, "installed_reported", installedReported);
        JsonUtils.putBoolean(object, "opened_reported", openedReported);
        JsonUtils.putBoolean(object, "notify_opened_reported", notifyOpenedReported);

        return object;
    }

    /**
     * Restores a template from a toJsonString string, taking every value from the JSON rather than
     * from a request. Unlike parseMvItem, it does not drop a template whose ad list is empty.
     * Missing keys give empty strings, zero or false, and any throwable, such as one from
     * malformed input, yields null.
     */
    public static MvTemplate parse(String content) {
        try {
            JSONObject object = new JSONObject(content);

            MvTemplate mvTemplate = new MvTemplate();
            mvTemplate.mvList = Ad.fromJsonArray(object.optJSONArray("mv_list"));

            mvTemplate.templateType = object.optInt("tt");
            mvTemplate.seqId = object.optInt("index");
            mvTemplate.requestTs = object.optLong("requestTs");
            mvTemplate.responseTs = object.optLong("responseTs");
            mvTemplate.scene = object.optInt("scene");
            mvTemplate.subscene = object.optInt("subscene");
            mvTemplate.referScene = object.optInt("referScene");
            mvTemplate.referSubscene = object.optInt("referSubscene");
            mvTemplate.rootScene = object.optInt("rootScene");
            mvTemplate.rootSubscene = object.optInt("rootSubscene");
            mvTemplate.customViewWidth = object.optInt("customViewWidth");
            mvTemplate.forceIgnorePadding = object.optBoolean("forceIgnorePadding");
            mvTemplate.showBottomDivider = object.optBoolean("showBottomDivider");
            mvTemplate.stype = object.optString("stype");
            mvTemplate.forceHideIgnoreButton = object.optBoolean("forceHideIgnoreButton");
            mvTemplate.forceJumpVideoDetail = object.optBoolean("forceJumpVideoDetail");
            mvTemplate.forceShowOnTop = object.optBoolean("forceShowOnTop");
            mvTemplate.forceShowFullscreen = object.optBoolean("forceShowFullscreen");
            mvTemplate.action = object.optInt("action");
            mvTemplate.channel = object.optString("channel");
            mvTemplate.type = object.optInt("type");
            mvTemplate.uniqueId = object.optString("uniqueid");

            mvTemplate.uid = object.optString("uid");
            mvTemplate.downloadId = object.optString("downloadid");

            mvTemplate.clickReported = object.optBoolean("click_reported");
            mvTemplate.pausedReported = object.optBoolean("paused_reported");
            mvTemplate.canceledReported = object.optBoolean("canceled_reported");
            mvTemplate.downloadedReported = object.optBoolean("downloaded_reported");
            mvTemplate.installedReported = object.optBoolean("installed_reported");
            mvTemplate.openedReported = object.optBoolean("opened_reported");
            mvTemplate.notifyOpenedReported = object.optBoolean("notify_opened_reported");

            return mvTemplate;
        } catch (Throwable ignored) {
        }
        return null;
    }
}
