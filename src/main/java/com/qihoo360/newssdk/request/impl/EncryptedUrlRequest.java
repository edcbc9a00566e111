/*
 * Builds the GET URL for the local endpoint from the shared identity fields plus f=json, and
 * appends the output of LocationUtil.buildEncodedParams as enc. Values are gathered from NewsSDK
 * each time buildUrl runs.
 */
package com.qihoo360.newssdk.request.impl;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.location.LocationUtil;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;

public class EncryptedUrlRequest extends Request {

    @Override
    public String buildUrl() {
        StringBuilder builder = new StringBuilder();

        builder.append(SdkConst.getLocalUrl());
        builder.append("?u=" + NewsSDK.getMid());
        builder.append("&sign=" + NewsSDK.getAppKey());
        builder.append("&version=" + NewsSDK.getVersion());
        builder.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        builder.append("&device=" + "0");
        builder.append("&f=json");
        builder.append("&sdkv=3");
        builder.append("&tabsv=8");
        builder.append("&market=" + NewsSDK.getMarket());

        String encodeSrtr = LocationUtil.buildEncodedParams();
        // A null or empty encoded string drops the enc parameter entirely instead of sending an
        // empty one.
        if (!TextUtils.isEmpty(encodeSrtr)) {
            builder.append("&enc=" + encodeSrtr);
        }
        // access_token is added only in open SDK mode, and it comes after enc.
        if (NewsSDK.isOpenSdkMode()) {
            builder.append("&access_token=" + NewsApi.requestToken());
        }
        return builder.toString();
    }
}
