/*
 * Builds the GET URL for the config endpoint from SdkConst.getPlaceUrl(), appending the mid, app
 * key, host version, market, SDK version and the NetStats performance string as query parameters.
 */
package com.qihoo360.newssdk.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.task.NetStats;

public class ConfigUrl extends Request {

    @Override
    public String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getPlaceUrl());
        sb.append("?u=" + NewsSDK.getMid());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&version=" + NewsSDK.getVersion());
        sb.append("&market=" + NewsSDK.getMarket());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&performance=" + NetStats.toBase64());
        sb.append("&sdkv=" + 3);
        sb.append("&f=json");
        // The access token is added only in open SDK mode, and in that mode NewsApi.requestToken()
        // is called on every build.
        if (NewsSDK.isOpenSdkMode()) {
            sb.append("&access_token=" + NewsApi.requestToken());
        }
        return sb.toString();
    }

}
