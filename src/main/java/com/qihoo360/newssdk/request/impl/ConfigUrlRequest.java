/*
 * Builds the GET URL for the tabs endpoint, with the same base fields as the city request but no c
 * parameter. Every value is read from NewsSDK when buildUrl runs, so mode flags take effect on
 * each call.
 */
package com.qihoo360.newssdk.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;

public class ConfigUrlRequest extends Request {

    @Override
    public String buildUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(SdkConst.getTabsUrl());
        builder.append("?u=" + NewsSDK.getMid());
        builder.append("&sign=" + NewsSDK.getAppKey());
        builder.append("&version=" + NewsSDK.getVersion());
        builder.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        builder.append("&device=" + "0");
        builder.append("&sdkv=3");
        builder.append("&tabsv=8");
        builder.append("&market=" + NewsSDK.getMarket());
        if (NewsSDK.isOpenSdkMode()) {
            builder.append("&access_token=" + NewsApi.requestToken());
        }
        // The test-environment and demo flags each add their own parameter independently, so both
        // can appear in one URL.
        if (NewsSDK.isTestEnv()) {
            builder.append("&engaddr=test");
        }
        if (NewsSDK.isDemoMode()) {
            builder.append("&demo=1");
        }
        return builder.toString();
    }
}
