package com.qihoo360.newssdk.ad.nativead;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.core.template.helper.ReportTypeResolver;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request.impl.SceneListUrl;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feed news item of the scene list (templateType 3). The card type comes from
 * ReportTypeResolver; items it cannot place (-1) are dropped. List keys "s", "style", "i", "u" and
 * "r" fill sParam, style, imageUrls, url and rawUrl; every other field is read under its own name.
 * toJson writes the same keys, so fromJson reads both the list item and the stored form.
 * The second name of a field (sourceName, desc, images...) is filled from the same value and only
 * read.
 */
//type=1201-1229
public class NewsItem extends BaseTemplate {

    public String title;
    public String url;
    public String rawUrl;
    public String source;
    public String sourceName;
    public String sParam;
    public String aParam;
    public String cParam;
    public String sessionId;
    public String flags;
    public String extra;
    public String style;
    public String summary;
    public String desc;
    public String description;
    public String tag;
    public String nickname;
    public String avatarUrl;
    public String sourceIconText;
    public String sourceIconUrl;
    public String fromIcon;
    public String category;
    public String extraReasons;
    public String commentKey;
    public String extraUrl;
    public String videoWapUrl;
    public String playUrl;
    public String videoUrl;
    public String infoUrl;
    public String wapUrl;
    public String imageUrls;//"|"分隔
    public String images;
    public String firstImageUrl;
    public String imageUrl;
    public String imageNum;
    public String imageCount;

    // display flags: fromicon/from/time/cmt/p2h5
    public JSONObject extraJson;
    public JSONObject extraObject;
    public JSONObject extJson;
    public JSONObject displayConfig;
    public JSONObject extraInfo;
    public JSONObject displayOptions;
    public JSONObject sourceConfig;
    private String ext;

    public int readState;//0未读 1已读
    public String likesCount;
    public String buryCount;
    public String commentCount;
    public String newsId;
    public String newsKey;
    public String contentId;
    public String actionExtra;
    public String extraId;
    public String jumpType;//"t" 隐藏不感兴趣
    public String ignoreFlag;
    public String recommendFlag;
    public int sourceType;
    public int newsType;
    public String nativeRelativeMedia;

    public boolean listClickReported;
    public boolean recReported;
    public int parentType;
    public int sharedType;
    public int sceneIndex;
    public int cardIndex;
    public String baseUrl;
    public String paramUrl;
    public String targetUrl;
    public String linkUrl;
    public String picType;
    public String contentType;
    public boolean isRelated;
    public String parentUniqueId;
    public String parentSourceId;
    public String sourceId;

    public String tagTitle;
    public String tagAction;
    public String interestState;
    public String tagsJson;
    public String stateJson;
    public String mediaJson;
    public String followState;
    public String videoType;
    public String videoDuration;
    public String videoNum;
    public JSONArray tags;

    public boolean simpleMode;
    public String jumpData;
    public String reportKey;
    public String dislikeReportKey;
    public int position;

    public long timestamp;//showtime
    public long refreshTime;
    public long publishTime;//ms
    public long publishTimeSeconds;

    public static List<BaseTemplate> parseList(Context context, long requestTs, long responseTs, SceneListUrl request,
                                               JSONArray array, String sid) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<BaseTemplate> list = new ArrayList<BaseTemplate>();
        for (int i = 0; i < array.length(); i++) {
            NewsItem item = parseItem(context, i, requestTs, responseTs, request, array.optJSONObject(i), sid);
            if (item != null) {
                if (FetchTask.DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "template type:" + item.type);
                    Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + item.uniqueId);
                }
                list.add(item);
            }
        }
        return list;
    }

    public static List<BaseTemplate> fromJsonArray(Context context, long requestTs, long responseTs, SceneListUrl request,
                                                   JSONArray array, String sid) {
        return parseList(context, requestTs, responseTs, request, array, sid);
    }

    /**
     * Returns null for a missing item or one whose type ReportTypeResolver cannot resolve (-1).
     */
    static NewsItem parseItem(Context context, int index, long requestTs, long responseTs, SceneListUrl request,
                              JSONObject object, String sid) {
        if (object == null) {
            return null;
        }
        int type = ReportTypeResolver.resolveType(object, request.category);
        if (type == -1) {
            return null;
        }
        NewsItem item = new NewsItem();
        readFields(item, object);

        item.templateType = 3;
        item.seqId = index;
        item.position = index;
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
        //视频详情是否点击直接跳转
        item.forceJumpVideoDetail = ViewStateManager.isForceJumpVideoDetail(item.scene, item.subscene);
        //视频详情页是否显示在最前方
        item.forceShowOnTop = ViewStateManager.isForceShowOnTop(item.scene, item.subscene);
        //视频详情页是否全屏
        item.forceShowFullscreen = ViewStateManager.isForceShowFullscreen(item.scene, item.subscene);
        item.action = request.action;
        item.channel = request.category;
        item.type = type;
        item.uniqueId = ReportTypeResolver.resolveLink(object, type);
        item.sessionId = sid;
        item.fillAliases();
        return item;
    }

    /**
     * The item fields shared by the list JSON and the toJson form.
     */
    private static void readFields(NewsItem item, JSONObject object) {
        item.sParam = object.optString("s");
        item.style = object.optString("style");
        item.imageUrls = object.optString("i");
        item.url = object.optString("u");
        item.rawUrl = object.optString("r");

        item.title = object.optString("title");
        item.source = object.optString("source");
        item.aParam = object.optString("aParam");
        item.cParam = object.optString("cParam");
        item.summary = object.optString("summary");
        item.description = object.optString("description");
        item.tag = object.optString("tag");
        item.nickname = object.optString("nickname");
        item.avatarUrl = object.optString("avatarUrl");
        item.sourceIconText = object.optString("sourceIconText");
        item.sourceIconUrl = object.optString("sourceIconUrl");
        item.category = object.optString("category");
        item.extraReasons = object.optString("extraReasons");
        item.commentKey = object.optString("commentKey");
        item.extraUrl = object.optString("extraUrl");
        item.videoWapUrl = object.optString("videoWapUrl");
        item.playUrl = object.optString("playUrl");
        item.wapUrl = object.optString("wapUrl");
        item.imageUrl = object.optString("imageUrl");
        item.imageNum = object.optString("imageNum");
        item.extraJson = object.optJSONObject("extraJson");
        item.ext = object.optString("ext");

        item.readState = object.optInt("readState");
        item.likesCount = object.optString("likesCount");
        item.buryCount = object.optString("buryCount");
        item.commentCount = object.optString("commentCount");
        item.newsId = object.optString("newsId");
        item.contentId = object.optString("contentId");
        item.jumpType = object.optString("jumpType");
        item.nativeRelativeMedia = object.optString("nativeRelativeMedia");

        item.listClickReported = object.optBoolean("listClickReported");
        item.recReported = object.optBoolean("recReported");
        item.parentType = object.optInt("parentType");
        item.sharedType = object.optInt("sharedType");
        item.sceneIndex = object.optInt("sceneIndex");
        item.cardIndex = object.optInt("cardIndex");
        item.baseUrl = object.optString("baseUrl");
        item.paramUrl = object.optString("paramUrl");
        item.targetUrl = object.optString("targetUrl");
        item.linkUrl = item.targetUrl;
        item.picType = object.optString("picType");
        item.contentType = item.picType;
        item.isRelated = object.optBoolean("isRelated");
        item.parentUniqueId = object.optString("parentUniqueId");
        item.parentSourceId = object.optString("parentSourceId");
        item.sourceId = object.optString("sourceId");

        item.tagTitle = object.optString("tagTitle");
        item.tagAction = object.optString("tagAction");
        item.interestState = object.optString("interestState");
        item.tagsJson = object.optString("tagsJson");
        item.stateJson = object.optString("stateJson");
        item.mediaJson = object.optString("mediaJson");
        item.followState = object.optString("followState");
        item.videoType = object.optString("videoType");
        item.videoDuration = object.optString("videoDuration");
        item.videoNum = object.optString("videoNum");
        item.tags = object.optJSONArray("tags");

        item.simpleMode = object.optBoolean("simpleMode");
        item.jumpData = object.optString("jumpData");
        item.reportKey = object.optString("reportKey");
        item.dislikeReportKey = object.optString("dislikeReportKey");

        item.timestamp = object.optLong("timestamp");
        item.refreshTime = object.optLong("refreshTime");
        item.publishTime = object.optLong("publishTime");
        item.publishTimeSeconds = object.optLong("publishTimeSeconds");
    }

    /**
     * Second names of one value, for the cards that read them.
     */
    private void fillAliases() {
        sourceName = source;
        flags = sessionId;
        extra = sessionId;
        desc = summary;
        fromIcon = sourceIconUrl;
        videoUrl = playUrl;
        infoUrl = playUrl;
        images = imageUrls;
        firstImageUrl = imageUrls;
        imageCount = imageNum;
        extraObject = extraJson;
        extJson = extraJson;
        displayConfig = extraJson;
        extraInfo = extraJson;
        displayOptions = extraJson;
        sourceConfig = extraJson;
        newsKey = newsId;
        actionExtra = contentId;
        extraId = contentId;
        ignoreFlag = jumpType;
        recommendFlag = jumpType;
        sourceType = type;
        newsType = type;
    }

    /**
     * Raw ext JSON text (totalTimeStr, name, data, text, hjnum, playCnt...).
     */
    public String getExtraString() {
        return ext;
    }

    public String getDurationInfo() {
        return getExtraString();
    }

    public String getDataJson() {
        return getExtraString();
    }

    public String getJsonContent() {
        return getExtraString();
    }

    public String getExtraJson() {
        return getExtraString();
    }

    public String getExtraData() {
        return getExtraString();
    }

    public String getExtraInfo() {
        return getExtraString();
    }

    public String getVideoExtraData() {
        return getExtraString();
    }

    public SceneCommData getSceneCommData() {
        return toSceneComm();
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

        JsonUtils.putString(object, "s", sParam);
        JsonUtils.putString(object, "style", style);
        JsonUtils.putString(object, "i", imageUrls);
        JsonUtils.putString(object, "u", url);
        JsonUtils.putString(object, "r", rawUrl);

        JsonUtils.putString(object, "title", title);
        JsonUtils.putString(object, "source", source);
        JsonUtils.putString(object, "aParam", aParam);
        JsonUtils.putString(object, "cParam", cParam);
        JsonUtils.putString(object, "sid", sessionId);
        JsonUtils.putString(object, "summary", summary);
        JsonUtils.putString(object, "description", description);
        JsonUtils.putString(object, "tag", tag);
        JsonUtils.putString(object, "nickname", nickname);
        JsonUtils.putString(object, "avatarUrl", avatarUrl);
        JsonUtils.putString(object, "sourceIconText", sourceIconText);
        JsonUtils.putString(object, "sourceIconUrl", sourceIconUrl);
        JsonUtils.putString(object, "category", category);
        JsonUtils.putString(object, "extraReasons", extraReasons);
        JsonUtils.putString(object, "commentKey", commentKey);
        JsonUtils.putString(object, "extraUrl", extraUrl);
        JsonUtils.putString(object, "videoWapUrl", videoWapUrl);
        JsonUtils.putString(object, "playUrl", playUrl);
        JsonUtils.putString(object, "wapUrl", wapUrl);
        JsonUtils.putString(object, "imageUrl", imageUrl);
        JsonUtils.putString(object, "imageNum", imageNum);
        JsonUtils.putJsonObject(object, "extraJson", extraJson);
        JsonUtils.putString(object, "ext", ext);

        JsonUtils.putInt(object, "readState", readState);
        JsonUtils.putString(object, "likesCount", likesCount);
        JsonUtils.putString(object, "buryCount", buryCount);
        JsonUtils.putString(object, "commentCount", commentCount);
        JsonUtils.putString(object, "newsId", newsId);
        JsonUtils.putString(object, "contentId", contentId);
        JsonUtils.putString(object, "jumpType", jumpType);
        JsonUtils.putString(object, "nativeRelativeMedia", nativeRelativeMedia);

        JsonUtils.putBoolean(object, "listClickReported", listClickReported);
        JsonUtils.putBoolean(object, "recReported", recReported);
        JsonUtils.putInt(object, "parentType", parentType);
        JsonUtils.putInt(object, "sharedType", sharedType);
        JsonUtils.putInt(object, "sceneIndex", sceneIndex);
        JsonUtils.putInt(object, "cardIndex", cardIndex);
        JsonUtils.putString(object, "baseUrl", baseUrl);
        JsonUtils.putString(object, "paramUrl", paramUrl);
        JsonUtils.putString(object, "targetUrl", targetUrl);
        JsonUtils.putString(object, "picType", picType);
        JsonUtils.putBoolean(object, "isRelated", isRelated);
        JsonUtils.putString(object, "parentUniqueId", parentUniqueId);
        JsonUtils.putString(object, "parentSourceId", parentSourceId);
        JsonUtils.putString(object, "sourceId", sourceId);

        JsonUtils.putString(object, "tagTitle", tagTitle);
        JsonUtils.putString(object, "tagAction", tagAction);
        JsonUtils.putString(object, "interestState", interestState);
        JsonUtils.putString(object, "tagsJson", tagsJson);
        JsonUtils.putString(object, "stateJson", stateJson);
        JsonUtils.putString(object, "mediaJson", mediaJson);
        JsonUtils.putString(object, "followState", followState);
        JsonUtils.putString(object, "videoType", videoType);
        JsonUtils.putString(object, "videoDuration", videoDuration);
        JsonUtils.putString(object, "videoNum", videoNum);
        JsonUtils.putJsonArray(object, "tags", tags);

        JsonUtils.putBoolean(object, "simpleMode", simpleMode);
        JsonUtils.putString(object, "jumpData", jumpData);
        JsonUtils.putString(object, "reportKey", reportKey);
        JsonUtils.putString(object, "dislikeReportKey", dislikeReportKey);
        JsonUtils.putInt(object, "position", position);

        JsonUtils.putLong(object, "timestamp", timestamp);
        JsonUtils.putLong(object, "refreshTime", refreshTime);
        JsonUtils.putLong(object, "publishTime", publishTime);
        JsonUtils.putLong(object, "publishTimeSeconds", publishTimeSeconds);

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
        JsonUtils.putBoolean(object, "click_reported", clickReported);
        return object;
    }

    /**
     * Reads the toJson form. Any failure returns null.
     */
    public static BaseTemplate fromJson(String content) {
        try {
            JSONObject object = new JSONObject(content);

            NewsItem item = new NewsItem();
            readFields(item, object);
            item.sessionId = object.optString("sid");
            item.position = object.optInt("position");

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
            item.clickReported = object.optBoolean("click_reported");
            item.fillAliases();
            return item;
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static BaseTemplate createFromJson(String content) {
        return fromJson(content);
    }

    public static BaseTemplate parse(String content) {
        return fromJson(content);
    }
}
