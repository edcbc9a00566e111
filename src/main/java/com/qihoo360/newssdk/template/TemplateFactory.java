/*
 * Turns raw server responses into lists of BaseTemplate and restores single templates from stored
 * JSON. Each parse method reads a JSON string, checks "errno" where present, casts the generic
 * Request to the subclass its parser needs and hands the relevant array to that template class.
 * Any exception inside a method, including a wrong Request subtype or a missing object, is logged
 * and turned into a null return. deserialize dispatches on the "tt" key, which must match the
 * templateType each parser assigns.
 */
package com.qihoo360.newssdk.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request.impl.AdSpaceRequest;
import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.request.impl.AppRequest;
import com.qihoo360.newssdk.request.impl.HtmlUrlRequest;
import com.qihoo360.newssdk.request.impl.SceneListUrl;
import com.qihoo360.newssdk.request.impl.TypeRequest;
import com.qihoo360.newssdk.request.impl.VideoDetailUrl;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AdTemplateItem;
import com.qihoo360.newssdk.ad.nativead.AlbumTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.ImageTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.ad.nativead.RelateNewsData;
import com.qihoo360.newssdk.ad.nativead.RelateVideoItem;
import com.qihoo360.newssdk.core.template.helper.ReportBuilder;
import com.qihoo360.newssdk.storage.MediaUpdateCountStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFactory {
    private static final String TAG = "TemplateFactory";

    public static List<BaseTemplate> createFromList(Context ctx, long requestTs, long responseTs, Request request, List<Object> ret) {
        // The cast is outside any try block, so a Request that is not an AdSpaceRequest throws
        // ClassCastException to the caller.
        return AdTemplateItem.buildTemplates(ctx, requestTs, responseTs, (AdSpaceRequest) request, ret);
    }

    public static List<BaseTemplate> createFromJson(Context ctx, long requestTs, long responseTs, Request request, String json) {
        try {
            // A single random uid is generated per response and shared by every template parsed
            // from it, tying all entries of one response together.
            String uid = UUID.randomUUID().toString();
            JSONObject jsonObject = new JSONObject(json);
            // Four arrays are parsed independently; a missing array gives an empty list for the
            // app and activity parsers, so one style type being absent does not stop the others.
            List<BaseTemplate> app_templates =
                    AppTemplate.parseList(ctx, requestTs, responseTs, (ApullRequest) request, jsonObject.optJSONArray("style"), uid);
            List<BaseTemplate> mv_templates =
                    MvTemplate.parseMvList(ctx, requestTs, responseTs, (ApullRequest) request,
                            jsonObject.optJSONArray("mv_style"), uid);
            List<BaseTemplate> activity_templates =
                    ActivityTemplate.parseList(ctx, requestTs, responseTs, (ApullRequest) request,
                            jsonObject.optJSONArray("activity_style"), uid);
            List<BaseTemplate> news_templates =
                    NewsTemplate.parseNewsList(ctx, requestTs, responseTs, (ApullRequest) request,
                            jsonObject.optJSONArray("news_style"), uid);

            // The groups are appended app, mv, activity, news and then sorted by seqId;
            // Collections.sort is stable, so entries with equal seqId keep that group order. For
            // example an app entry with seq_id 3 and a news entry with seq_id 1 end up news first.
            List<BaseTemplate> ret = new ArrayList<BaseTemplate>();
            if (app_templates != null && app_templates.size() > 0) {
                ret.addAll(app_templates);
            }
            if (mv_templates != null && mv_templates.size() > 0) {
                ret.addAll(mv_templates);
            }
            if (activity_templates != null && activity_templates.size() > 0) {
                ret.addAll(activity_templates);
            }
            if (news_templates != null && news_templates.size() > 0) {
                ret.addAll(news_templates);
            }
            Collections.sort(ret, BaseTemplate.BY_SEQ_ID);
            return ret;
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return null;
    }

    public static List<BaseTemplate> parseVideoList(Context ctx, long requestTs, long responseTs, Request request, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "errno" reads as 0 and counts as success.
            int errno = jsonObject.optInt("errno");
            if (0 != errno) {
                return null;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            // A missing "data" object or "video" array, or an empty "video" array, throws and is
            // caught below, so the method returns null; only the first video entry's "values" are
            // used.
            JSONArray video_arr = data.optJSONArray("video");
            JSONObject video = video_arr.getJSONObject(0);
            return RelateVideoItem.parseList(ctx, requestTs, responseTs, (VideoDetailUrl) request, video.optJSONArray("values"));
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return null;
    }

    public static List<BaseTemplate> parseSortedList(Context ctx, long requestTs, long responseTs, Request request, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int errno = jsonObject.optInt("errno");
            if (0 != errno) {
                return null;
            }
            List<BaseTemplate> albumTemplates =
                    AlbumTemplate.parseAlbumList(ctx, requestTs, responseTs, (HtmlUrlRequest) request,
                            jsonObject.optJSONArray("data"));
            // Selection-style pass that orders AlbumTemplate entries by pdate, newest first;
            // non-album entries are skipped in comparisons. A pdate that does not parse as a long
            // throws NumberFormatException and the whole method returns null.
            for (int i = 0; i < albumTemplates.size() - 1; i++) {
                for (int j = i + 1; j < albumTemplates.size(); j++) {
                    if (albumTemplates.get(i) instanceof AlbumTemplate && albumTemplates.get(j) instanceof AlbumTemplate) {
                        AlbumTemplate at1 = (AlbumTemplate) albumTemplates.get(i);
                        AlbumTemplate at2 = (AlbumTemplate) albumTemplates.get(j);
                        if (Long.parseLong(at1.pdate) < Long.parseLong(at2.pdate)) {
                            // Removing at i, inserting at j, then removing at j-1 and inserting at
                            // i swaps positions i and j. Trace with pdates [100, 300, 200]: i=0,
                            // j=1 swaps to [300, 100, 200]; i=1, j=2 swaps to [300, 200, 100].
                            BaseTemplate bv = albumTemplates.remove(i);
                            albumTemplates.add(j, bv);
                            BaseTemplate bv2 = albumTemplates.remove(j - 1);
                            albumTemplates.add(i, bv2);
                        }
                    }
                }
            }

            // Reports are attached only after sorting, so they see the final order; the "moreurl"
            // value is passed through as given.
            ReportBuilder.addReport(albumTemplates, requestTs, responseTs, (HtmlUrlRequest) request,
                    jsonObject.optString("moreurl"));
            // The response's "update_time" is stored only on a successful parse; an earlier
            // failure leaves the stored value unchanged.
            MediaUpdateCountStore.setRequestHtm(ctx, jsonObject.optString("update_time"));

            return albumTemplates;
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return null;
    }

    public static List<BaseTemplate> parseAppList(Context ctx, long requestTs, long responseTs, Request request, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int errno = jsonObject.optInt("errno");
            if (0 != errno) {
                return null;
            }
            JSONArray arr = jsonObject.optJSONArray("data");
            if (null == arr) {
                return null;
            }
            List<BaseTemplate> ret = new ArrayList<BaseTemplate>();
            // The loop always runs ten times, so at most ten templates are produced; indices past
            // the array end give a null item from optJSONObject, which is passed on to
            // ImageTemplate.parseItem.
            for (int i = 0; i < 10; i++) {
                JSONObject item = arr.optJSONObject(i);
                ImageTemplate temp = ImageTemplate.parseItem(ctx, i, requestTs, responseTs, (AppRequest) request, item);
                // Only non-null results are kept, so the list can hold fewer than ten entries.
                if (null != temp)
                    ret.add(temp);
            }
            return ret;
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return null;
    }

    public static List<BaseTemplate> parseResList(Context ctx, long requestTs, long responseTs, Request request, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int errno = jsonObject.optInt("errno");
            if (0 != errno)
                return null;
            JSONObject data = jsonObject.optJSONObject("data");
            // "res" sits under "data" while "sid" is read from the top level; a missing "data"
            // object throws and the method returns null.
            JSONArray res = data.optJSONArray("res");
            String sid = jsonObject.optString("sid");
            return NewsItem.parseList(ctx, requestTs, responseTs, (SceneListUrl) request, res, sid);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return null;
    }

    public static List<BaseTemplate> parseTypeList(Context ctx, long requestTs, long responseTs, Request request, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int errno = jsonObject.optInt("errno");
            if (0 != errno) {
                return null;
            }
            JSONArray arr = jsonObject.optJSONArray("data");
            // The "data" array may be null here; it is passed on as is.
            return RelateNewsData.parseList(ctx, requestTs, responseTs, (TypeRequest) request, arr);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return null;
    }

    /**
     * Returns null for a null or empty string, an unknown "tt" value or a JSONException; the
     * numbers here must match the templateType each class sets, e.g. 1 for AppTemplate and 8 for
     * ActivityTemplate.
     */
    public static BaseTemplate deserialize(String jsonStr) {
        BaseTemplate ret = null;
        if (TextUtils.isEmpty(jsonStr))
            return ret;
        try {
            // The string is parsed once only to read "tt"; each branch hands the original string
            // to a type-specific parser, which parses it again.
            JSONObject jsonObj = new JSONObject(jsonStr);
            int templateType = jsonObj.optInt("tt");
            if (templateType == 1) {
                ret = AppTemplate.fromJson(jsonStr);
            } else if (templateType == 3) {
                ret = NewsItem.fromJson(jsonStr);
            } else if (templateType == 4) {
                ret = RelateVideoItem.fromJson(jsonStr);
            } else if (templateType == 5) {
                ret = AlbumTemplate.parse(jsonStr);
            } else if (templateType == 6) {
                ret = MvTemplate.parse(jsonStr);
            } else if (templateType == 7) {
                ret = ImageTemplate.fromJson(jsonStr);
            } else if (templateType == 8) {
                ret = ActivityTemplate.fromJson(jsonStr);
            } else if (templateType == 9) {
                ret = NewsTemplate.parse(jsonStr);
            } else if (templateType == 10) {
                ret = AdTemplateItem.parse(jsonStr);
            } else if (templateType == 11) {
                ret = RelateNewsData.fromJson(jsonStr);
            }else if (templateType == 12) {
                // Type 12 goes to a different NewsItem class from type 3, in the request.tt
                // package.
                ret = com.qihoo360.newssdk.request.tt.NewsItem.parseJson(jsonStr);
            }
        } catch (JSONException e) {
            Log.e(TAG, "" + e);
        }
        return ret;
    }
}
