/*
 * Holds the text fields that describe one shareable article, which callers fill directly. It can
 * test whether source details and a claim link are present, and can dump the text fields as a JSON
 * string. Nothing is checked when fields are assigned.
 */
package com.qihoo360.newssdk.share;

import android.text.TextUtils;

import com.qihoo360.newssdk.request.report.dot.PageInfo;
import com.qihoo360.newssdk.util.JsonUtils;

import org.json.JSONObject;

public class ShareData {

    /**
     * 标题
     */
    public String title;
    /**
     * webpage的url
     */
    public String url;
    
    /**
     *分享的url
     */
    public String shareUrl;
    
    /**
     * 描述
     */
    public String content;
    /**
     * 分享来源名称
     */
    public String from;
    /**
     * 主页地址
     */
    public String homeUrl;
    /**
     * claimUrl公号认领地址
     */
    public String claimUrl;
    /**
     * 分享大图的url
     */
    public String firstImageUrl;
    // 图标
    public String iconUrl;
    public String type;
    /**
     * id of article
     */
    public String articleId;

    public String extra;

    public PageInfo image;

    /**
     * True only when from, iconUrl and homeUrl are all non-null and non-empty; title, url and the
     * other fields play no part.
     */
    public boolean isComplete() {
        if ((TextUtils.isEmpty(this.from)) || (TextUtils.isEmpty(this.iconUrl)) || (TextUtils.isEmpty(this.homeUrl))) {
            return false;
        }
        return true;
    }

    /**
     * TextUtils.isEmpty treats null and zero-length alike, so both give false.
     */
    public boolean hasClaimUrl() {
        if (TextUtils.isEmpty(this.claimUrl))
            return false;
        else {
            return true;
        }
    }

    /**
     * Writes the text fields under snake_case keys through JsonUtils.putString; extra and image
     * are never written.
     */
    public String toJson() {
        JSONObject json_obj = new JSONObject();
        JsonUtils.putString(json_obj, "title", title);
        // shareUrl and url are kept as separate keys because the share link can differ from the
        // page address.
        JsonUtils.putString(json_obj, "share_url", shareUrl);
        JsonUtils.putString(json_obj, "url", url);
        JsonUtils.putString(json_obj, "content", content);
        JsonUtils.putString(json_obj, "home_url", homeUrl);
        JsonUtils.putString(json_obj, "claim_url", claimUrl);
        JsonUtils.putString(json_obj, "from", from);
        JsonUtils.putString(json_obj, "first_image_url", firstImageUrl);
        JsonUtils.putString(json_obj, "icon_url", iconUrl);
        JsonUtils.putString(json_obj, "type", type);
        JsonUtils.putString(json_obj, "article_id", articleId);
        return json_obj.toString();
    }

}
