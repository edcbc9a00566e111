/*
 * Turns a video detail JSON response into public fields. It reads errno and errmsg from the top
 * level, video fields and the author (zmt) block from "data", and extra URLs from a top-level
 * "ext" object. Missing strings become "" and missing numbers 0, and absent objects leave zmt, ext
 * and tags null.
 */
package com.qihoo360.newssdk.video.model;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInfoResult {
    public int errno;
    public String errmsg;
    public String redirect;
    public String category;
    public long pubTime;
    public String title;
    public String content;
    public long playCount;
    public String wapUrl;
    public String vid;
    public String type;
    public int width;
    public int height;
    public int duration;
    public String imgUrl;
    public String rptId;
    public String playLink;
    public String description;
    public ArrayList<String> tags;
    public ZmtInfo zmt;
    public ExtInfo ext;
    /**
     * parse never sets uri, counter, zmt.flagged, ext.extra1 or ext.extra2, so these keep their
     * defaults until other code assigns them.
     */
    public Uri uri;
    public int counter;

    public static class ZmtInfo {
        public String id;
        public String pic;
        public String name;
        public String desc;
        public String attAdd; //关注地址
        public String attGet;
        public String portalUrl;
        public boolean flagged;
    }

    public static class ExtInfo {
        public String zcGetUrl;
        public String zcAddUrl;

        public String shareUrl;
        public String relateUrl;

        public int extra1;
        public int extra2;
    }

    public static  VideoInfoResult parse(JSONObject resJson) {
        if(resJson == null) {
            return null;
        }
        VideoInfoResult ret = new VideoInfoResult();
        ret.errno = resJson.optInt("errno");
        ret.errmsg = resJson.optString("errmsg");
        JSONObject dataObj = resJson.optJSONObject("data");
        // Without a "data" object only errno, errmsg and ext are filled.
        if (dataObj != null) {
            ret.redirect = dataObj.optString("redirect");
            ret.category = dataObj.optString("category");
            ret.pubTime = dataObj.optLong("pub_time");
            ret.title = dataObj.optString("title");
            ret.content = dataObj.optString("content");
            ret.description = dataObj.optString("description");
            ret.playCount = dataObj.optLong("playcnt");
            ret.wapUrl = dataObj.optString("wapurl");
            ret.vid = dataObj.optString("vid");
            ret.type = dataObj.optString("type");
            ret.height = dataObj.optInt("height");
            ret.width = dataObj.optInt("width");
            ret.duration = dataObj.optInt("duration");
            ret.imgUrl = dataObj.optString("img_url");
            ret.rptId = dataObj.optString("rptid");
            ret.playLink = dataObj.optString("playLink");

            JSONArray tagsArray = dataObj.optJSONArray("tag");
            // tags stays null for a missing or empty "tag" array rather than becoming an empty
            // list.
            if (tagsArray != null && tagsArray.length() > 0) {
                ret.tags = new ArrayList<String>(tagsArray.length());
                for(int i = 0; i < tagsArray.length(); i++) {
                    ret.tags.add(tagsArray.optString(i));
                }
            }

            JSONObject zmtObj = dataObj.optJSONObject("zmt");
            if (zmtObj != null) {
                ret.zmt = new ZmtInfo();
                ret.zmt.id = zmtObj.optString("id");
                ret.zmt.pic = zmtObj.optString("pic");
                ret.zmt.name = zmtObj.optString("name");
                ret.zmt.desc = zmtObj.optString("desc");
                ret.zmt.attAdd = zmtObj.optString("att_add");
                ret.zmt.attGet = zmtObj.optString("att_get");
                ret.zmt.portalUrl = zmtObj.optString("portal_url");
            }
        }

        // "ext" is read from the response root, beside "data" and not inside it, so it is parsed
        // even when "data" is missing.
        JSONObject extObj = resJson.optJSONObject("ext");
        if (extObj != null) {
            ret.ext = new ExtInfo();
            ret.ext.zcGetUrl = extObj.optString("zc_get");
            ret.ext.zcAddUrl = extObj.optString("zc_add");

            ret.ext.shareUrl = extObj.optString("shareUrl");
            ret.ext.relateUrl = extObj.optString("relateUrl");
        }
        return ret;
    }

}
