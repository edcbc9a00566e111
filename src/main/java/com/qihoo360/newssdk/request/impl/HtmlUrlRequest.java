/*
 * Builds the GET URL for the attention-all endpoint from the app key, mid, SDK version, an
 * optional token and the HTML content passed in. sceneData, pageType, channel and requestTag are
 * held as public final fields.
 */
package com.qihoo360.newssdk.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request2.Request;

import java.net.URLEncoder;

public class HtmlUrlRequest extends Request {

    public final SceneCommData sceneData;
    public final String token;
    public final String requestTag;
    public final int pageType;
    public final String channel;
    public final String htmlContent;

    public HtmlUrlRequest(String requestTag, SceneCommData sceneData, int pageType, String channel, String token, String htmlContent) {
        this.requestTag = requestTag;
        this.sceneData = sceneData;
        this.pageType = pageType;
        this.channel = channel;
        this.token = token;
        this.htmlContent = htmlContent;
    }

    @Override
    public String buildUrl() {
        StringBuilder builder = new StringBuilder();

        builder.append(SdkConst.getAttentionAllUrl());
        builder.append("?sign=" + NewsSDK.getAppKey());
        builder.append("&wid=" + NewsSDK.getMid());
        builder.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        builder.append("&sdkv=3");
        // A null token leaves out the token parameter. A non-null one is URL-encoded with the
        // platform default charset through the one-argument encode.
        if (token != null) {
            builder.append("&token=" + URLEncoder.encode(token));
        }
        builder.append("&htm=" + htmlContent);
        return builder.toString();
    }

}
