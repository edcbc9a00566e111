/*
 * Builds and persists feed entries that each hold a list of activity items parsed from a server
 * response. parseList walks a JSON array and hands each object to parseItem, which keeps the entry
 * only if it yields at least one activity, then copies the request's scene context onto it. toJson
 * and fromJson write and read the same flat key set, with the type tag under "tt" so
 * TemplateFactory.deserialize can route a stored string back to fromJson. One uid is passed in
 * from outside and stored unchanged on each entry.
 */
package com.qihoo360.newssdk.ad.nativead;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.c.a.a.activity.ActivityItem;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTemplate extends BaseTemplate {
    public List<ActivityItem> activities;
    public String uid;
    public boolean skipReported = false;

    /**
     * A missing array returns Collections.emptyList(), which is immutable, so callers must not add
     * to it. A failed arr.get or a non-object entry is skipped through the empty handler.
     */
    public static List<BaseTemplate> parseList(Context ctx, long requestTs, long responseTs, ApullRequest request,
                                               JSONArray arr, String uid) {
        if (null == arr) {
            return Collections.emptyList();
        }
        List<BaseTemplate> ret = new ArrayList<BaseTemplate>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                // The cast throws ClassCastException for a non-object element, and the catch below
                // turns that into a skipped entry rather than a failed list.
                JSONObject item = (JSONObject) arr.get(i);
                ActivityTemplate temp = parseItem(ctx, i, requestTs, responseTs, request, item, uid);
                // parseItem returns null for entries without activities; those are dropped here,
                // so the result can be shorter than the input array.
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
     * Returns null when the item is null or its "activity_list" parses to no activities, so every
     * returned template has at least one activity and the get(0) below cannot go out of range.
     */
    static ActivityTemplate parseItem(Context ctx, int index, long requestTs, long responseTs, ApullRequest request,
                                      JSONObject item, String uid) {
        if (null == item) {
            return null;
        }
        ActivityTemplate ret = new ActivityTemplate();
        ret.activities = ActivityItem.parseList(ctx, request, item.optJSONArray("activity_list"));
        if (0 == ret.activities.size()) {
            return null;
        }
        // The value 8 is the tag that TemplateFactory.deserialize matches to call
        // ActivityTemplate.fromJson, so the two must stay equal.
        ret.templateType = 8;
        // seqId drives BaseTemplate.BY_SEQ_ID, which TemplateFactory uses to interleave this entry
        // with other template kinds; a missing "seq_id" gives 0 and sorts it first.
        ret.seqId = item.optInt("seq_id");
        ret.requestTs = requestTs;
        ret.responseTs = responseTs;
        // Scene fields are copied from the request so the template keeps its display context on
        // its own once stored or deserialized.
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
        // These four flags are looked up from scene and subscene once, at parse time; later
        // changes in ViewStateManager do not reach a template already built or restored from JSON.
        ret.forceHideIgnoreButton = ViewStateManager.isForceHideIgnoreButton(request.sceneData.scene, request.sceneData.subscene);
        ret.forceJumpVideoDetail = ViewStateManager.isForceJumpVideoDetail(request.sceneData.scene, request.sceneData.subscene);
        ret.forceShowOnTop = ViewStateManager.isForceShowOnTop(request.sceneData.scene, request.sceneData.subscene);
        ret.forceShowFullscreen = ViewStateManager.isForceShowFullscreen(request.sceneData.scene, request.sceneData.subscene);
        ret.action = request.actionType;
        ret.channel = request.newsCode;
        ret.type = item.optInt("type");
        // The id is the hash of the first activity's activityId only, so two responses whose lists
        // start with the same activity get the same uniqueId even if later items differ.
        ret.uniqueId = HashUtil.hash(ret.activities.get(0).activityId);
        ret.uid = uid;
        return ret;
    }

    @Override
    public String toJsonString() {
        // toJson below always builds a new object, so this path returns its string form.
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
        // Keys here must match those read in fromJson; seqId is stored as "index" and templateType
        // as "tt", which deserialize reads to choose the parser.
        JsonUtils.putJsonArray(jsonObject, "activity_list", ActivityItem.toJsonArray(activities));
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
        // Only skipReported is persisted among the reporting flags; the base-class
        // impressionReported, clickReported, exposed and hidden are not written and come back
        // false after a round trip.
        JsonUtils.putBoolean(jsonObject, "skip_reported", skipReported);
        return jsonObject;
    }

    /**
     * Any failure, including a null or malformed string, is caught and yields null. A missing key
     * falls back to the org.json defaults: 0 for numbers, false for booleans and the empty string
     * for strings.
     */
    public static ActivityTemplate fromJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            ActivityTemplate ret = new ActivityTemplate();
            // The activity list is rebuilt from the stored array as written, without the non-empty
            // check that parseItem applies.
            ret.activities = ActivityItem.fromJsonArray(jsonObject.optJSONArray("activity_list"));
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
            ret.skipReported = jsonObject.optBoolean("skip_reported");
            return ret;
        } catch (Throwable throwable) {
            return null;
        }
    }
}
