/*
 * Groups news items from a response into one card template, and converts it to and from a flat
 * JSON form. parseNewsList walks the response array, and parseNewsItem parses each object's
 * news_list through NewsItem.parseNewsList, dropping the item when no news results. parseNewsItem
 * also copies scene, layout and force settings from the request. toJson writes fields under fixed
 * keys, and parse reads the same keys back but restores the news list through
 * NewsItem.parseNewsArray. Entries that fail to parse are skipped rather than ending the list.
 */
package com.qihoo360.newssdk.ad.nativead;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.news.model.NewsItem;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTemplate extends BaseTemplate {

    /**
     * News items shown in the card. The list is non-empty after parseNewsItem, and the first
     * item's newsId is the source of uniqueId.
     */
    public List<NewsItem> newsList;
    /**
     * Not set by the parsing methods here, so a template fresh from a response holds 0. toJson and
     * parse carry it under native_keep_top_timestamp.
     */
    public long nativeKeepTopTimestamp;
    /**
     * uid passed in with the response and copied into every template built from it.
     */
    public String uid;


    /**
     * A null array gives an immutable empty list. Entries that throw JSONException or are not JSON
     * objects are skipped, and so are those parseNewsItem rejects. The list keeps array order but
     * may be shorter; with five entries where the last has no news, four templates result.
     */
    public static List<BaseTemplate> parseNewsList(Context context, long requestTs, long responseTs, ApullRequest pullRequest,
                                               JSONArray array, String uid) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<BaseTemplate> list  = new ArrayList<>();
        for(int i = 0;i<array.length();i++){
            try {
                NewsTemplate template = parseNewsItem(context, i, requestTs, responseTs, pullRequest, (JSONObject) array.get(i), uid);
                if (template != null) {
                    list.add(template);
                    if (FetchTask.DEBUG) {

                        Log.d("NEWS_SDK_NETWORK", "template type:" + template.type);
                        Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + template.uniqueId);
                        // When FetchTask.DEBUG is set, the whole template is serialized for the
                        // log, which runs toJson once per item.
                        Log.d("NEWS_SDK_NETWORK", "template :" + template.toJsonString());
                    }
                }
            } catch (JSONException | ClassCastException ignored) {
            }
        }
        return list;
    }

    /**
     * Builds a template from one response object, or returns null for a null object. pullRequest
     * and its sceneData are dereferenced without a check, so both must be present.
     */
    static NewsTemplate parseNewsItem(Context context, int index, long requestTs, long responseTs, ApullRequest pullRequest, JSONObject object, String uid) {
        if (object == null) {
            return null;
        }
        NewsTemplate newsTemplate = new NewsTemplate();

        newsTemplate.newsList = NewsItem.parseNewsList(context, pullRequest, object.optJSONArray("news_list"));
        // Items without parsed news are dropped here, which also keeps the get(0) used for
        // uniqueId from failing.
        if(newsTemplate.newsList.size()==0){
            return null;
        }

        // templateType is fixed at 9. seqId and type come from the object's seq_id and type fields
        // and default to 0 when missing.
        newsTemplate.templateType = 9;
        newsTemplate.seqId = object.optInt("seq_id");
        newsTemplate.requestTs = requestTs;
        newsTemplate.responseTs = responseTs;
        newsTemplate.scene = pullRequest.sceneData.scene;
        newsTemplate.subscene = pullRequest.sceneData.subscene;
        newsTemplate.referScene = pullRequest.sceneData.referScene;
        newsTemplate.referSubscene = pullRequest.sceneData.referSubscene;
        newsTemplate.rootScene = pullRequest.sceneData.rootScene;
        newsTemplate.rootSubscene = pullRequest.sceneData.rootSubscene;
        newsTemplate.customViewWidth = pullRequest.sceneData.customViewWidth;
        newsTemplate.forceIgnorePadding = pullRequest.sceneData.forceIgnorePadding;
        newsTemplate.showBottomDivider = pullRequest.sceneData.showBottomDivider;
        newsTemplate.stype = pullRequest.sceneData.stype;
        newsTemplate.forceHideIgnoreButton = ViewStateManager.isForceHideIgnoreButton(pullRequest.sceneData.scene, pullRequest.sceneData.subscene);
//视频详情是否点击直接跳转
        newsTemplate.forceJumpVideoDetail = ViewStateManager.isForceJumpVideoDetail(pullRequest.sceneData.scene, pullRequest.sceneData.subscene);
        //视频详情页是否显示在最前方
        newsTemplate.forceShowOnTop = ViewStateManager.isForceShowOnTop(pullRequest.sceneData.scene, pullRequest.sceneData.subscene);
        //视频详情页是否全屏
        newsTemplate.forceShowFullscreen = ViewStateManager.isForceShowFullscreen(pullRequest.sceneData.scene, pullRequest.sceneData.subscene);

        newsTemplate.action = pullRequest.actionType;
        newsTemplate.channel = pullRequest.newsCode;

        newsTemplate.type = object.optInt("type");
        // uniqueId hashes the first news item's newsId, so two cards that open with the same news
        // get the same uniqueId.
        newsTemplate.uniqueId = HashUtil.hash(newsTemplate.newsList.get(0).newsId);
        newsTemplate.uid = uid;
        return newsTemplate;
    }

    @Override
    public String toJsonString(){
        JSONObject object = toJson();
        if(object!=null){
            return object.toString();
        }
        return null;
    }

    @Override
    public JSONObject toJson(){
        // Keys must match those read in parse: seqId goes under index and templateType under tt.
        JSONObject object = new JSONObject();

        JsonUtils.putJsonArray(object, "news_list", NewsItem.toJsonArray(newsList));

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
        JsonUtils.putLong(object, "native_keep_top_timestamp", nativeKeepTopTimestamp);
        return object;
    }

    /**
     * Restores a template from a toJsonString string, taking every value, including uniqueid and
     * tt, from the JSON. It does not reject an empty news list. Missing keys yield empty strings,
     * zero or false, and any throwable, such as one from malformed input, yields null.
     */
    public static NewsTemplate parse(String content) {
        try {
            JSONObject object = new JSONObject(content);

            NewsTemplate tplCard = new NewsTemplate();
            tplCard.newsList = NewsItem.parseNewsArray(object.optJSONArray("news_list"));
            tplCard.templateType = object.optInt("tt");
            tplCard.seqId = object.optInt("index");
            tplCard.requestTs = object.optLong("requestTs");
            tplCard.responseTs = object.optLong("responseTs");
            tplCard.scene = object.optInt("scene");
            tplCard.subscene = object.optInt("subscene");
            tplCard.referScene = object.optInt("referScene");
            tplCard.referSubscene = object.optInt("referSubscene");
            tplCard.rootScene = object.optInt("rootScene");
            tplCard.rootSubscene = object.optInt("rootSubscene");
            tplCard.customViewWidth = object.optInt("customViewWidth");
            tplCard.forceIgnorePadding = object.optBoolean("forceIgnorePadding");
            tplCard.showBottomDivider = object.optBoolean("showBottomDivider");
            tplCard.stype = object.optString("stype");
            tplCard.forceHideIgnoreButton = object.optBoolean("forceHideIgnoreButton");
//视频详情是否点击直接跳转
            tplCard.forceJumpVideoDetail = object.optBoolean("forceJumpVideoDetail");
            //视频详情页是否显示在最前方
            tplCard.forceShowOnTop = object.optBoolean("forceShowOnTop");
            //视频详情页是否全屏
            tplCard.forceShowFullscreen = object.optBoolean("forceShowFullscreen");
            tplCard.action = object.optInt("action");
            tplCard.channel = object.optString("channel");
            tplCard.type = object.optInt("type");
            tplCard.uniqueId = object.optString("uniqueid");
            tplCard.uid = object.optString("uid");
            tplCard.nativeKeepTopTimestamp = object.optLong("native_keep_top_timestamp");
            return tplCard;
        } catch (Throwable ignored) {
        }
        return null;
    }

}
