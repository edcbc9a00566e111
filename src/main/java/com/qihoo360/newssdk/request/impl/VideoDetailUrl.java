/*
 * Builds a request URL on SdkConst.getRelateUrl() for one video URL, unless a ready-made URL was
 * supplied at construction.
 */
package com.qihoo360.newssdk.request.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;

public class VideoDetailUrl extends Request {

    public final String url;
    public final SceneCommData sceneComm;
    public final int action;
    public final String category;
    private final String videoUrl;
    private final String cachedUrl;
    public final int count;

    public VideoDetailUrl(String url, SceneCommData sceneComm, int action, String category, String videoUrl,
            String cachedUrl, int count) {
        this.url = url;
        this.sceneComm = sceneComm;
        this.action = action;
        this.category = category;
        this.videoUrl = videoUrl;
        this.cachedUrl = cachedUrl;
        this.count = count;
    }

    @Override
    public String buildUrl() {
        // TextUtils.isEmpty treats both null and "" as empty, so any non-empty cachedUrl is
        // returned unchanged and none of the parameters below are added.
        if (!TextUtils.isEmpty(cachedUrl)) {
            return cachedUrl;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getRelateUrl());
        // Unlike the other request URLs here, this one sends the mid under wid.
        sb.append("?wid=" + NewsSDK.getMid());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&sdkv=" + 3);
        // Uri.encode percent-encodes the video URL, so its own ? and & characters do not split
        // this query.
        sb.append("&url=" + Uri.encode(videoUrl));
        sb.append("&refer=list");
        sb.append("&rel_pos=0");
        sb.append("&ser=0");
        sb.append("&a_id=video_detail");
        sb.append("&b_id=0");
        sb.append("&f=json");
        return sb.toString();
    }

}
