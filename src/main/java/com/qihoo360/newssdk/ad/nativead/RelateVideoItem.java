package com.qihoo360.newssdk.ad.nativead;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.request.impl.VideoDetailUrl;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Related video row of the video page (templateType 4), from data.video[0].values of the relate
 * list. Fields are read under their own names; videoInfo is the nested {duration, playCount}.
 */
public class RelateVideoItem extends BaseTemplate {

    public String title;
    public String source;
    public String imageUrl;
    public String itemId;
    public String relateUrl;
    public String reportInfo;
    public boolean reported;
    public VideoInfo videoInfo;

    public static class VideoInfo {
        public String duration;
        public long playCount;
    }

    public static List<BaseTemplate> parseList(Context context, long requestTs, long responseTs, VideoDetailUrl request,
                                               JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<BaseTemplate> list = new ArrayList<BaseTemplate>();
        for (int i = 0; i < array.length(); i++) {
            RelateVideoItem item = parseItem(context, i, requestTs, responseTs, request, array.optJSONObject(i));
            if (item != null) {
                if (FetchTask.DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + item.uniqueId);
                }
                list.add(item);
            }
        }
        return list;
    }

    static RelateVideoItem parseItem(Context context, int index, long requestTs, long responseTs, VideoDetailUrl request,
                                     JSONObject object) {
        if (object == null) {
            return null;
        }
        RelateVideoItem item = new RelateVideoItem();
        readFields(item, object);

        item.templateType = 4;
        item.seqId = index;
        item.requestTs = requestTs;
        item.responseTs = responseTs;
        item.scene = request.sceneComm.scene;
        item.subscene = request.sceneComm.subscene;
        item.referScene = request.sceneComm.referScene;
        item.referSubscene = request.sceneComm.referSubscene;
        item.rootScene = request.sceneComm.rootScene;
        item.rootSubscene = request.sceneComm.rootSubscene;
        item.customViewWidth = request.sceneComm.customViewWidth;
        item.forceIgnorePadding = request.sceneComm.forceIgnorePadding;
        item.showBottomDivider = request.sceneComm.showBottomDivider;
        item.stype = request.sceneComm.stype;
        item.forceHideIgnoreButton = ViewStateManager.isForceHideIgnoreButton(item.scene, item.subscene);
        item.forceJumpVideoDetail = ViewStateManager.isForceJumpVideoDetail(item.scene, item.subscene);
        item.forceShowOnTop = ViewStateManager.isForceShowOnTop(item.scene, item.subscene);
        item.forceShowFullscreen = ViewStateManager.isForceShowFullscreen(item.scene, item.subscene);
        item.action = request.action;
        item.channel = request.category;
        item.uniqueId = HashUtil.hash(item.relateUrl);
        return item;
    }

    private static void readFields(RelateVideoItem item, JSONObject object) {
        item.title = object.optString("title");
        item.source = object.optString("source");
        item.imageUrl = object.optString("imageUrl");
        item.itemId = object.optString("itemId");
        item.relateUrl = object.optString("relateUrl");
        item.reportInfo = object.optString("reportInfo");
        item.reported = object.optBoolean("reported");
        JSONObject info = object.optJSONObject("videoInfo");
        if (info != null) {
            item.videoInfo = new VideoInfo();
            item.videoInfo.duration = info.optString("duration");
            item.videoInfo.playCount = info.optLong("playCount");
        }
    }

    @Override
    public String toJsonString() {
        JSONObject object = toJson();
        if (object != null) {
            return object.toString();
        }
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        JsonUtils.putString(object, "title", title);
        JsonUtils.putString(object, "source", source);
        JsonUtils.putString(object, "imageUrl", imageUrl);
        JsonUtils.putString(object, "itemId", itemId);
        JsonUtils.putString(object, "relateUrl", relateUrl);
        JsonUtils.putString(object, "reportInfo", reportInfo);
        JsonUtils.putBoolean(object, "reported", reported);
        if (videoInfo != null) {
            JSONObject info = new JSONObject();
            JsonUtils.putString(info, "duration", videoInfo.duration);
            JsonUtils.putLong(info, "playCount", videoInfo.playCount);
            JsonUtils.putJsonObject(object, "videoInfo", info);
        }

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
        return object;
    }

    /**
     * Reads the toJson form. Any failure returns null.
     */
    public static RelateVideoItem fromJson(String content) {
        try {
            JSONObject object = new JSONObject(content);

            RelateVideoItem item = new RelateVideoItem();
            readFields(item, object);

            item.templateType = object.optInt("tt");
            item.seqId = object.optInt("index");
            item.requestTs = object.optLong("requestTs");
            item.responseTs = object.optLong("responseTs");
            item.scene = object.optInt("scene");
            item.subscene = object.optInt("subscene");
            item.referScene = object.optInt("referScene");
            item.referSubscene = object.optInt("referSubscene");
            item.rootScene = object.optInt("rootScene");
            item.rootSubscene = object.optInt("rootSubscene");
            item.customViewWidth = object.optInt("customViewWidth");
            item.forceIgnorePadding = object.optBoolean("forceIgnorePadding");
            item.showBottomDivider = object.optBoolean("showBottomDivider");
            item.stype = object.optString("stype");
            item.forceHideIgnoreButton = object.optBoolean("forceHideIgnoreButton");
            item.forceJumpVideoDetail = object.optBoolean("forceJumpVideoDetail");
            item.forceShowOnTop = object.optBoolean("forceShowOnTop");
            item.forceShowFullscreen = object.optBoolean("forceShowFullscreen");
            item.action = object.optInt("action");
            item.channel = object.optString("channel");
            item.type = object.optInt("type");
            item.uniqueId = object.optString("uniqueid");
            return item;
        } catch (Throwable ignored) {
        }
        return null;
    }
}
