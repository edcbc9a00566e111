package com.qihoo360.newssdk.request.impl;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request2.Request;

import java.net.URLEncoder;

/**
 * Builds the related-news request of one article. The base is the page-supplied relate_api URL
 * (extra); the article URL (newsCode) and the page size are appended.
 */
public class TypeRequest extends Request {

    public final SceneCommData sceneComm;
    public final int action;
    public final String category;
    public final String extra;
    public final int count;

    public TypeRequest(String requestTag, SceneCommData sceneComm, int action, String newsCode, String extra, int count) {
        this.sceneComm = sceneComm;
        this.action = action;
        this.category = newsCode;
        this.extra = extra;
        this.count = count;
    }

    @Override
    public String buildUrl() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(extra)) {
            sb.append(extra);
        }
        // relate_api may already carry a query string, so the first parameter joins with "&".
        if (sb.indexOf("?") < 0) {
            sb.append("?");
        } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
            sb.append("&");
        }
        try {
            sb.append("url=").append(URLEncoder.encode(category == null ? "" : category, "utf-8"));
        } catch (Exception e) {
        }
        sb.append("&n=").append(count);
        sb.append("&uid=").append(NewsSDK.getMid());
        sb.append("&sign=").append(NewsSDK.getAppKey());
        sb.append("&news_sdk_version=").append(NewsSDK.getNewsSdkVersion());
        sb.append("&sdkv=3");
        sb.append("&f=json");
        return sb.toString();
    }

}
