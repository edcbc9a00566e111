package com.qihoo360.newssdk.ad.nativead;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.request.impl.TypeRequest;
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
 * Related article of a detail page (templateType 11), from the page's relate_api list:
 * {url, title, description, img, news_id, display_type, report_extra}.
 */
public class RelateNewsData extends BaseTemplate {

    public String url;
    public String title;
    public String description;
    public String imageUrl;
    public String newsId;
    public String reportExtra;
    public int displayType;//61 广告

    /**
     * Entries that are not objects are skipped. A null array gives an immutable empty list.
     */
    public static List<BaseTemplate> parseList(Context context, long requestTs, long responseTs, TypeRequest request,
                                               JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<BaseTemplate> list = new ArrayList<BaseTemplate>();
        for (int i = 0; i < array.length(); i++) {
            RelateNewsData data = parseItem(context, i, requestTs, responseTs, request, array.optJSONObject(i));
            if (data != null) {
                if (FetchTask.DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + data.uniqueId);
                }
                list.add(data);
            }
        }
        return list;
    }

    static RelateNewsData parseItem(Context context, int index, long requestTs, long responseTs, TypeRequest request,
                                    JSONObject object) {
        if (object == null) {
            return null;
        }
        RelateNewsData data = new RelateNewsData();
        data.url = object.optString("url");
        data.title = object.optString("title");
        data.description = object.optString("description");
        data.imageUrl = object.optString("img");
        data.newsId = object.optString("news_id");
        data.displayType = object.optInt("display_type");
        data.reportExtra = object.optString("report_extra");

        data.templateType = 11;
        data.seqId = index;
        data.requestTs = requestTs;
        data.responseTs = responseTs;
        data.scene = request.sceneComm.scene;
        data.subscene = request.sceneComm.subscene;
        data.referScene = request.sceneComm.referScene;
        data.referSubscene = request.sceneComm.referSubscene;
        data.rootScene = request.sceneComm.rootScene;
        data.rootSubscene = request.sceneComm.rootSubscene;
        data.customViewWidth = request.sceneComm.customViewWidth;
        data.forceIgnorePadding = request.sceneComm.forceIgnorePadding;
        data.showBottomDivider = request.sceneComm.showBottomDivider;
        data.stype = request.sceneComm.stype;
        data.forceHideIgnoreButton = ViewStateManager.isForceHideIgnoreButton(data.scene, data.subscene);
        data.forceJumpVideoDetail = ViewStateManager.isForceJumpVideoDetail(data.scene, data.subscene);
        data.forceShowOnTop = ViewStateManager.isForceShowOnTop(data.scene, data.subscene);
        data.forceShowFullscreen = ViewStateManager.isForceShowFullscreen(data.scene, data.subscene);
        data.action = request.action;
        data.channel = request.category;
        data.uniqueId = HashUtil.hash(data.url);
        return data;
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
        JsonUtils.putString(object, "url", url);
        JsonUtils.putString(object, "title", title);
        JsonUtils.putString(object, "description", description);
        JsonUtils.putString(object, "img", imageUrl);
        JsonUtils.putString(object, "news_id", newsId);
        JsonUtils.putInt(object, "display_type", displayType);
        JsonUtils.putString(object, "report_extra", reportExtra);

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
    public static RelateNewsData fromJson(String content) {
        try {
            JSONObject object = new JSONObject(content);

            RelateNewsData data = new RelateNewsData();
            data.url = object.optString("url");
            data.title = object.optString("title");
            data.description = object.optString("description");
            data.imageUrl = object.optString("img");
            data.newsId = object.optString("news_id");
            data.displayType = object.optInt("display_type");
            data.reportExtra = object.optString("report_extra");

            data.templateType = object.optInt("tt");
            data.seqId = object.optInt("index");
            data.requestTs = object.optLong("requestTs");
            data.responseTs = object.optLong("responseTs");
            data.scene = object.optInt("scene");
            data.subscene = object.optInt("subscene");
            data.referScene = object.optInt("referScene");
            data.referSubscene = object.optInt("referSubscene");
            data.rootScene = object.optInt("rootScene");
            data.rootSubscene = object.optInt("rootSubscene");
            data.customViewWidth = object.optInt("customViewWidth");
            data.forceIgnorePadding = object.optBoolean("forceIgnorePadding");
            data.showBottomDivider = object.optBoolean("showBottomDivider");
            data.stype = object.optString("stype");
            data.forceHideIgnoreButton = object.optBoolean("forceHideIgnoreButton");
            data.forceJumpVideoDetail = object.optBoolean("forceJumpVideoDetail");
            data.forceShowOnTop = object.optBoolean("forceShowOnTop");
            data.forceShowFullscreen = object.optBoolean("forceShowFullscreen");
            data.action = object.optInt("action");
            data.channel = object.optString("channel");
            data.type = object.optInt("type");
            data.uniqueId = object.optString("uniqueid");
            return data;
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static RelateNewsData createFromJson(String content) {
        return fromJson(content);
    }

    public static RelateNewsData parse(String content) {
        return fromJson(content);
    }
}
