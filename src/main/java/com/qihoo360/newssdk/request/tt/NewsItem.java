package com.qihoo360.newssdk.request.tt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem extends BaseTemplate {

    public long groupId;
    public long itemId;
    public String tag;
    public String title;
    public String source;
    public String articleUrl;
    public String url;
    public long behotTime;
    public String summary;
    public String shareUrl;
    public boolean hasVideo;
    public long videoWatchCount;
    public int tip;
    public String label;
    public int diggCount;
    public int buryCount;
    public int commentCount;
    public ImageInfo middleImage;
    public List<ImageInfo> largeImageList;
    public List<ImageInfo> imageList;
    public List<FilterWord> filterWords;
    public int adId;
    public JSONObject logExtra;

    public int nativeTextStyle;

    public static List<BaseTemplate> parseList(Context context, long requestTime, long responseTime, TtNewsRequest request, JSONArray data , String reqId) {
        if(data == null) {
            return java.util.Collections.emptyList();
        }

        List<BaseTemplate> r = new ArrayList<BaseTemplate>();
        long refreshTime = 0;
        long loadTime = 0;
        for (int i = 0; i < data.length(); i++) {
            try {
                NewsItem entity = parseItem(
                        context,
                        i,
                        requestTime,
                        responseTime,
                        request,
                        (JSONObject)data.get(i),
                        reqId);
                if (entity != null) {
                    if (FetchTask.DEBUG) {
                        Log.d("NEWS_SDK_NETWORK", "template type:" + entity.type);
                        Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + entity.uniqueId);
                    }
                    // cursor correct
                    if (entity.action == 0) {
                        if(entity.behotTime > refreshTime) {
                            refreshTime = entity.behotTime;                            
                        }
                        if (TokenStore.getLoadTime() == 0) {
                            if(loadTime == 0 || loadTime > entity.behotTime) {
                                loadTime = entity.behotTime;
                            }
                        }
                    } else if (entity.action == 1) {
                        if(entity.behotTime > refreshTime) {
                            refreshTime = entity.behotTime;
                        }
                    } else if (entity.action == 2) {
                        if(entity.behotTime < refreshTime || refreshTime == 0) {
                            refreshTime = entity.behotTime;
                        }
                    } 
                    r.add(entity);
                }
            } catch (JSONException | ClassCastException e) {
            }
        }
        if(request.feedType == 0) {
            if(refreshTime != 0) {            
                TokenStore.saveRefreshTime(refreshTime);
            }
            if(loadTime != 0) {
                TokenStore.saveLoadTime(loadTime);
            }
        } else if(request.feedType == 1) {
            if(refreshTime != 0) {
                TokenStore.saveRefreshTime(refreshTime);
            }
        } else if(request.feedType == 2) {
            // loading older items tracks the oldest behot time in refreshTime
            if(refreshTime != 0) {
                TokenStore.saveLoadTime(refreshTime);
            }
        }
        return r;
    }

    public static NewsItem parseItem(Context context, int index,
                                     long requestTime, long responseTime, TtNewsRequest request, JSONObject data, String reqId) {
        if(data == null) {
            return null;
        }
        NewsItem instance = new NewsItem();
        try {
            instance.groupId = data.optLong("group_id");
            instance.itemId = data.optLong("item_id");
            instance.tag = data.optString("tag");
            instance.title = data.optString("title");
            instance.source = data.optString("source");
            instance.articleUrl = data.optString("article_url");
            instance.url = data.optString("url");
            instance.behotTime = data.optLong("behot_time");
            instance.summary = data.optString("abstract");
            instance.shareUrl = data.optString("share_url");
            instance.hasVideo = data.optBoolean("has_video");
            instance.videoWatchCount = data.optLong("video_watch_count");
            instance.tip = data.optInt("tip");
            instance.label = data.optString("label");
            instance.diggCount = data.optInt("digg_count");
            instance.buryCount = data.optInt("bury_count");
            instance.commentCount = data.optInt("comment_count");
            instance.middleImage = ImageInfo.parse(data.optString("middle_image"));
            instance.largeImageList = parseImages(data.optString("large_image_list"));
            instance.imageList = parseImages(data.optString("image_list"));
            instance.filterWords = parseFilterWords(data.optJSONArray("filter_words"));
            instance.adId = data.optInt("ad_id");
            instance.logExtra = data.optJSONObject("log_extra");

            instance.type = 1601;
            if(instance.largeImageList != null && instance.largeImageList.size() > 0) {
                instance.type = 1602;
            } else if(instance.imageList != null && instance.imageList.size() == 3) {
                instance.type = 1603;
            } else if(instance.middleImage != null) {
                instance.type = 1604;
            }

            instance.templateType = 12;
            instance.seqId = index;
            instance.requestTs = requestTime;
            instance.responseTs = responseTime;
            instance.scene = request.sceneData.scene;
            instance.subscene = request.sceneData.subscene;
            instance.referScene = request.sceneData.referScene;
            instance.referSubscene = request.sceneData.referSubscene;
            instance.customViewWidth = request.sceneData.customViewWidth;
            instance.stype = request.sceneData.stype;
            instance.forceHideIgnoreButton = ViewStateManager.isForceHideIgnoreButton(request.sceneData.scene, request.sceneData.subscene);
            instance.forceJumpVideoDetail = ViewStateManager.isForceJumpVideoDetail(request.sceneData.scene, request.sceneData.subscene);
            instance.forceShowOnTop = ViewStateManager.isForceShowOnTop(request.sceneData.scene, request.sceneData.subscene);
            instance.forceShowFullscreen = ViewStateManager.isForceShowFullscreen(request.sceneData.scene, request.sceneData.subscene);
            instance.action = request.feedType;
            instance.channel = request.scene;
            instance.uniqueId = instance.groupId + "";

        } catch (Exception e) {
        }
        return instance;
    }

    public static NewsItem parseJson(String json) {
        try {
            JSONObject rootJson = new JSONObject(json);
            NewsItem instance = new NewsItem();
            instance.groupId = rootJson.optLong("group_id");
            instance.itemId = rootJson.optLong("item_id");
            instance.tag = rootJson.optString("tag");
            instance.title = rootJson.optString("title");
            instance.source = rootJson.optString("source");
            instance.articleUrl = rootJson.optString("article_url");
            instance.url = rootJson.optString("url");
            instance.behotTime = rootJson.optLong("behot_time");
            instance.summary = rootJson.optString("abstract");
            instance.shareUrl = rootJson.optString("share_url");
            instance.hasVideo = rootJson.optBoolean("has_video");
            instance.videoWatchCount = rootJson.optLong("video_watch_count");
            instance.tip = rootJson.optInt("tip");
            instance.label = rootJson.optString("label");
            instance.diggCount = rootJson.optInt("digg_count");
            instance.buryCount = rootJson.optInt("bury_count");
            instance.commentCount = rootJson.optInt("comment_count");
            instance.middleImage = ImageInfo.parse(rootJson.optString("middle_image"));
            instance.largeImageList = parseImages(rootJson.optString("large_image_list"));
            instance.imageList = parseImages(rootJson.optString("image_list"));
            instance.filterWords = parseFilterWords(rootJson.optJSONArray("filter_words"));
            instance.adId = rootJson.optInt("ad_id");
            instance.logExtra = rootJson.optJSONObject("log_extra");

            instance.type = 1601;
            if(instance.largeImageList != null && instance.largeImageList.size() > 0) {
                instance.type = 1602;
            } else if(instance.imageList != null && instance.imageList.size() == 3) {
                instance.type = 1603;
            } else if(instance.middleImage != null) {
                instance.type = 1604;
            }

            instance.templateType = rootJson.optInt("tt");
            instance.seqId = rootJson.optInt("index");
            instance.requestTs = rootJson.optLong("requestTs");
            instance.responseTs = rootJson.optLong("responseTs");
            instance.scene = rootJson.optInt("scene");
            instance.subscene = rootJson.optInt("subscene");
            instance.referScene = rootJson.optInt("referScene");
            instance.referSubscene = rootJson.optInt("referSubscene");
            instance.customViewWidth = rootJson.optInt("customViewWidth");
            instance.stype = rootJson.optString("stype");
            instance.forceHideIgnoreButton = rootJson.optBoolean("forceHideIgnoreButton");
            instance.forceJumpVideoDetail = rootJson.optBoolean("forceJumpVideoDetail");
            instance.forceShowOnTop = rootJson.optBoolean("forceShowOnTop");
            instance.forceShowFullscreen = rootJson.optBoolean("forceShowFullscreen");
            instance.action = rootJson.optInt("action");
            instance.channel = rootJson.optString("channel");
            instance.type = rootJson.optInt("type");
            instance.uniqueId = rootJson.optString("uniqueid");
            instance.nativeTextStyle = rootJson.optInt("nativeTextStyle");

            return instance;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("group_id", groupId);
            data.putOpt("item_id", itemId);
            data.putOpt("tag", tag);
            data.putOpt("title", title);
            data.putOpt("source", source);
            data.putOpt("article_url", articleUrl);
            data.putOpt("url", url);
            data.putOpt("behot_time", behotTime);
            data.putOpt("abstract", summary);
            data.putOpt("share_url", shareUrl);
            data.putOpt("has_video", hasVideo);
            data.putOpt("video_watch_count", videoWatchCount);
            data.putOpt("tip", tip);
            data.putOpt("label", label);
            data.putOpt("digg_count", diggCount);
            data.putOpt("bury_count", buryCount);
            data.putOpt("comment_count", commentCount);

            if (middleImage != null) {
                data.putOpt("middle_image", middleImage.toJsonString());
            }
            data.putOpt("large_image_list", imagesToJson(largeImageList));
            data.putOpt("image_list", imagesToJson(imageList));
            data.putOpt("filter_words", filterWordsToJson(filterWords));
            data.putOpt("ad_id", adId);
            data.putOpt("log_extra", logExtra);
            JsonUtils.putInt(data, "tt", templateType);
            JsonUtils.putInt(data, "index", seqId);
            JsonUtils.putLong(data, "requestTs", requestTs);
            JsonUtils.putLong(data, "responseTs", responseTs);
            JsonUtils.putInt(data, "scene", scene);
            JsonUtils.putInt(data, "subscene", subscene);
            JsonUtils.putInt(data, "referScene", referScene);
            JsonUtils.putInt(data, "referSubscene", referSubscene);
            JsonUtils.putInt(data, "customViewWidth", customViewWidth);
            JsonUtils.putString(data, "stype", stype);
            JsonUtils.putBoolean(data, "forceHideIgnoreButton", forceHideIgnoreButton);
            JsonUtils.putBoolean(data, "forceJumpVideoDetail", forceJumpVideoDetail);
            JsonUtils.putBoolean(data, "forceShowOnTop", forceShowOnTop);
            JsonUtils.putBoolean(data, "forceShowFullscreen", forceShowFullscreen);
            JsonUtils.putInt(data, "action", action);
            JsonUtils.putString(data, "channel", channel);
            JsonUtils.putInt(data, "type", type);
            JsonUtils.putString(data, "uniqueid", uniqueId);
            data.put("nativeTextStyle", nativeTextStyle);
        } catch (JSONException e) {
        }
        return data;
    }

    static List<FilterWord> parseFilterWords(JSONArray data) {
        if(data == null || data.length() < 1) {
            return null;
        }

        List<FilterWord> r = new ArrayList<FilterWord>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject entity = data.getJSONObject(i);
                if(entity != null) {
                    r.add(FilterWord.parse(entity));
                }
            } catch (JSONException e) {
            }
        }
        return r;
    }

    static JSONArray filterWordsToJson(List<FilterWord> data) {
        if(data == null || data.size() < 1) {
            return null;
        }
        JSONArray r = new JSONArray();
        for(FilterWord entity : data) {
            if(entity != null) {
                JSONObject data1 = new JSONObject();
                try {
                    data1.putOpt("id", entity.id);
                    data1.putOpt("name", entity.name);
                    data1.putOpt("is_selected", entity.selected);
                } catch (JSONException e) {
                }
                r.put(data1);
            }
        }
        return r;
    }

    static List<ImageInfo> parseImages(String data) {
        if(TextUtils.isEmpty(data)) {
            return null;
        }

        List<ImageInfo> images = null;
        try {
            JSONArray entities = new JSONArray(data);
            images = new ArrayList<ImageInfo>();
            for (int i = 0; i < entities.length(); i++) {
                JSONObject entity = entities.optJSONObject(i);
                if (entity != null) {
                    ImageInfo image = ImageInfo.parse(entity.toString());
                    if(image != null) {
                        images.add(image);
                    }
                }
            }
        } catch (Exception e) {
        }
        return images;
    }

    static JSONArray imagesToJson(List<ImageInfo> images) {
        JSONArray r = new JSONArray();
        if(images == null || images.size() < 1) {
            return r;
        }

        for(int i = 0; i < images.size(); i++) {
            ImageInfo image = images.get(i);
            if(image != null) {
                JSONObject entity = image.toJson();
                if(entity != null) {
                    r.put(entity);
                }
            }
        }
        return r;
    }

    @Override
    public String toJsonString() {
        JSONObject data = toJson();
        if(data != null) {
            return data.toString();
        }
        return null;
    }

    public static class ImageInfo {

        public String url;
        int width;
        int height;
        String uri;
        List<String> urlList;

        static ImageInfo parse(String data) {
            if(TextUtils.isEmpty(data)) {
                return null;
            }
            ImageInfo instance = null;
            try {
                JSONObject rootJson = new JSONObject(data);
                instance = new ImageInfo();
                instance.url = rootJson.optString("url");
                instance.uri = rootJson.optString("uri");
                instance.width = rootJson.optInt("width");
                instance.height = rootJson.optInt("height");
                instance.urlList = parseUrlList(rootJson.optJSONArray("url_list"));
            } catch (Exception e) {
            }
            return instance;
        }

        JSONObject toJson() {
            JSONObject data = new JSONObject();
            try {
                data.putOpt("url", url);
                data.putOpt("uri", uri);
                data.putOpt("width", width);
                data.putOpt("height", height);
                data.putOpt("url_list", urlListToJson());
            } catch (JSONException e) {
            }
            return data;
        }

        String toJsonString() {
            JSONObject data = toJson();
            if(data != null) {
                return data.toString();
            }
            return null;
        }

        JSONArray urlListToJson() {
            JSONArray r = new JSONArray();
            if(urlList != null) {
                for(String entity: urlList) {
                    JSONObject data = new JSONObject();
                    try {
                        data.putOpt("url", entity);
                        r.put(data);
                    } catch (JSONException e) {
                    }
                }
            }
            return r;
        }

        static List<String> parseUrlList(JSONArray data) {
            if(data == null || data.length() < 1) {
                return null;
            }

            List<String> r = null;
            try {
                r = new ArrayList<String>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject entity = data.optJSONObject(i);
                    if (entity != null) {
                        r.add(entity.optString("url"));
                    }
                }
            } catch (Exception e) {
            }
            return r;
        }
    }

    public static class FilterWord {

        public String id;
        public String name;
        public boolean selected;

        static FilterWord parse(JSONObject data) {
            FilterWord instance = null;
            if(data != null) {
                instance = new FilterWord();
                instance.id = data.optString("id");
                instance.name = data.optString("name");
                instance.selected = data.optBoolean("is_selected");
            }
            return instance;
        }
    }
}
