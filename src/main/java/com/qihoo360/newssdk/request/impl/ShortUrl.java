/*
 * Builds the short-link request URL for one long URL, sending it URL-encoded together with a
 * timestamped token derived from it.
 */
package com.qihoo360.newssdk.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.util.HashUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShortUrl extends Request {

    public final String url;

    public ShortUrl(String url) {
        this.url = url;
    }

    @Override
    public String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getShortUrl());
        sb.append("?uid=" + NewsSDK.getMid());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&sdkv=" + 3);
        try {
            sb.append("&url=" + URLEncoder.encode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        try {
            // Division binds tighter than concatenation, so this is whole seconds: 1234567 ms
            // gives "1234".
            String timestamp = "" + System
                    .currentTimeMillis() / 1000;
            // The same timestamp appears both as the plain prefix and inside the hashed input. The
            // pipe joining them is encoded by URLEncoder as %7C.
            String token = timestamp + "|"
                    + HashUtil.hash("SHORT_URL_TOKEN_SALT_PLACEHOLDER"
                            + timestamp + url);
            sb.append("&token=" + URLEncoder.encode(token, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        sb.append("&f=json");
        return sb.toString();
    }

}
