/*
 * Models one news record and converts it between JSON and objects in two forms. parseNewsList and
 * parseNews read server records and leave textStyle and bold at their defaults. toJson writes
 * every field, including "text_style" and "is_bold", and parseNewsSafe and parseNewsArray read
 * that form back. Nested images and media go through ThumbImage, ImageDetail and Media.
 * toJsonArray and parseNewsArray apply the per-item methods to whole lists.
 */
package com.qihoo360.newssdk.news.model;

import android.content.Context;

import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listc新闻对象
 */
public class NewsItem {

    public String uniqueId;
    public int rId;
    public String grayMarks;
    public String extension;
    public String newsId;
    public String publishTime;
    public long publishTs;
    public String title;
    public String url;
    public String srcUrl;
    public String newsType;
    public long userLikes;
    public long userSee;
    public int jumpType;
    public String channelCode;
    public String channelAlias;
    public int textStyle = 0;
    /**
     * Starts as an empty list, but both parse methods replace it with ThumbImage.parseList's
     * result. That result is null when the record has no "thumb_image" array or an empty one. The
     * same holds for imageDetails.
     */
    public List<ThumbImage> thumbImages = new ArrayList<>();
    public List<ImageDetail> imageDetails = new ArrayList<>();
    /**
     * The parse methods add to this list rather than replace it.
     */
    public List<String> tags = new ArrayList<>();
    public Media media;
    public boolean bold;

    /**
     * A null array gives Collections.emptyList(), which cannot be modified. Entries for which
     * parseNews returns null are left out.
     */
    public static List<NewsItem> parseNewsList(Context context,
                                               ApullRequest request, JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }

        List<NewsItem> newsList = new ArrayList<>();
        for (JSONObject object : JsonUtils.<JSONObject>toList(array)) {
            NewsItem news = parseNews(context, request, object);
            if (news != null) {
                newsList.add(news);
            }
        }
        return newsList;
    }

    /**
     * The context and request parameters are not read here.
     */
    public static NewsItem parseNews(Context context, ApullRequest request,
                                     JSONObject object) {
        if (object == null) {
            return null;
        }
        NewsItem news = new NewsItem();
        news.uniqueId = object.optString("unique_id");
        news.rId = object.optInt("r_id");
        news.grayMarks = object.optString("gray_marks");
        news.extension = object.optString("extension");
        news.newsId = object.optString("news_id");
        news.publishTime = object.optString("publish_time");
        news.publishTs = object.optLong("publish_ts");
        news.title = object.optString("title");
        news.url = object.optString("url");
        news.srcUrl = object.optString("src_url");
        news.newsType = object.optString("news_type");
        news.userLikes = object.optLong("user_likes");
        news.userSee = object.optLong("user_see");
        news.jumpType = object.optInt("jump_type");
        news.channelCode = object.optString("c");
        news.channelAlias = object.optString("a");
        news.thumbImages = ThumbImage.parseList(object.optJSONArray("thumb_image"));
        news.imageDetails = ImageDetail.parseList(object.optJSONArray("image_detail"));
        news.media = Media.parse(object.optJSONObject("media"));

        JSONArray tagArray = object.optJSONArray("tags");
        if (tagArray != null && tagArray.length() > 0) {
            for (int i = 0; i < tagArray.length(); i++) {
                try {
                    // Each entry is cast to String inside its own try. A number or JSON null entry
                    // throws ClassCastException and is skipped, while the rest are kept. Example:
                    // ["a", 3, "b"] gives tags [a, b].
                    String tag = (String) tagArray.get(i);
                    if (tag != null) {
                        news.tags.add(tag);
                    }
                } catch (Throwable t) {
                }
            }
        }

        return news;
    }

    /**
     * The reverse of parseNewsSafe rather than parseNews, since it writes "text_style" and
     * "is_bold". Tags are written under "tags" so they survive a toJson then parseNewsSafe round trip.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        JsonUtils.putString(object, "unique_id", uniqueId);
        JsonUtils.putInt(object, "r_id", rId);
        JsonUtils.putString(object, "gray_marks", grayMarks);
        JsonUtils.putString(object, "extension", extension);
        JsonUtils.putString(object, "news_id", newsId);
        JsonUtils.putString(object, "publish_time", publishTime);
        JsonUtils.putLong(object, "publish_ts", publishTs);
        JsonUtils.putString(object, "title", title);
        JsonUtils.putString(object, "url", url);
        JsonUtils.putString(object, "src_url", srcUrl);
        JsonUtils.putString(object, "news_type", newsType);
        JsonUtils.putLong(object, "user_likes", userLikes);
        JsonUtils.putLong(object, "user_see", userSee);
        JsonUtils.putInt(object, "jump_type", jumpType);
        JsonUtils.putString(object, "c", channelCode);
        JsonUtils.putString(object, "a", channelAlias);
        JsonUtils.putJsonArray(object, "thumb_image",
                ThumbImage.toJsonArray(thumbImages));
        JsonUtils.putJsonArray(object, "image_detail",
                ImageDetail.toJsonArray(imageDetails));
        JsonUtils.putJsonObject(object, "media", Media.toJson(media));
        JsonUtils.putInt(object, "text_style", textStyle);
        JsonUtils.putBoolean(object, "is_bold", bold);
        JsonUtils.putJsonArray(object, "tags", new JSONArray(tags));

        return object;
    }

    /**
     * Any exception, including the NullPointerException from a null object, makes this return null
     * instead of a partly filled item.
     */
    public static NewsItem parseNewsSafe(JSONObject object) {
        try {
            NewsItem news = new NewsItem();
            news.uniqueId = object.optString("unique_id");
            news.rId = object.optInt("r_id");
            news.grayMarks = object.optString("gray_marks");
            news.extension = object.optString("extension");
            news.newsId = object.optString("news_id");
            news.publishTime = object.optString("publish_time");
            news.publishTs = object.optLong("publish_ts");
            news.title = object.optString("title");
            news.url = object.optString("url");
            news.srcUrl = object.optString("src_url");
            news.newsType = object.optString("news_type");
            news.userLikes = object.optLong("user_likes");
            news.userSee = object.optLong("user_see");
            news.jumpType = object.optInt("jump_type");
            news.channelCode = object.optString("c");
            news.channelAlias = object.optString("a");
            news.thumbImages = ThumbImage.parseList(object.optJSONArray("thumb_image"));
            news.imageDetails = ImageDetail.parseList(object.optJSONArray("image_detail"));
            news.media = Media.parse(object.optJSONObject("media"));
            // Unlike parseNews, this also reads the style and bold flags that toJson writes;
            // missing keys give 0 and false.
            news.textStyle = object.optInt("text_style");
            news.bold = object.optBoolean("is_bold");

            JSONArray tagArray = object.optJSONArray("tags");
            if (tagArray != null && tagArray.length() > 0) {
                for (int i = 0; i < tagArray.length(); i++) {
                    try {
                        String tag = (String) tagArray.get(i);
                        if (tag != null) {
                            news.tags.add(tag);
                        }
                    } catch (Throwable t) {
                    }
                }
            }
            return news;
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * Returns null for a null or empty list.
     */
    public static JSONArray toJsonArray(List<NewsItem> list) {
        if (list != null && list.size() > 0) {
            JSONArray array = new JSONArray();
            for (NewsItem item : list) {
                array.put(item.toJson());
            }

            return array;
        }

        return null;
    }

    /**
     * Returns null for a null or empty array. The loop sits inside one try, so an entry that is
     * not a JSON object throws and ends it. The list then keeps only the items before that entry.
     * Example: [obj, 5, obj] gives a list of one item.
     */
    public static List<NewsItem> parseNewsArray(JSONArray array) {
        if (array != null && array.length() > 0) {
            List<NewsItem> list = new ArrayList<>();
            try {
                for (int i = 0; i < array.length(); i++) {
                    list.add(NewsItem.parseNewsSafe(
                            (JSONObject) array.get(i)));
                }
            } catch (Exception e) {

            }

            return list;
        }

        return null;
    }
}
