/*
 * Builds a request URL on SdkConst.getZcAddUrl() for one target URL. The target URL is
 * percent-encoded, while token, type and the numeric action (sent as do) are appended as given,
 * alongside the app key and mid.
 */
package com.qihoo360.newssdk.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.env.constant.SdkConst;

import java.net.URLEncoder;

public class UrlActionUrl extends Request {

    public final String url;
    public final String token;
    public final String type;
    public final int action;

    public UrlActionUrl(String url, String token, String type, int action) {
        this.url = url;
        this.token = token;
        this.type = type;
        this.action = action;
    }

    @Override
    public String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getZcAddUrl());
        sb.append("?url=" + encodeUrl(url));
        sb.append("&token=" + token);
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&uid=" + NewsSDK.getMid());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&sdkv=" + 3);
        sb.append("&type=" + type);
        sb.append("&do=" + action);
        return sb.toString();
    }

    /**
     * Encodes with URLEncoder; if encoding throws, null is returned and the query then carries the
     * text null.
     */
    private String encodeUrl(String plainTextUrl) {
        String url = null;
        try {
            url = URLEncoder.encode(plainTextUrl, "utf8");
        } catch (Exception e) {

        }
        return url;
    }

}
