/*
 * Chooses the base URL and fixed leading parameters for a news item's request. Type show uses the
 * display or srp gif bases, any other type uses the open API bases, and NewsItem.type 1210 to 1213
 * add their own func values. Every returned builder ends in ? or &, so callers append key=value
 * pairs directly.
 */
package com.qihoo360.newssdk.url;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.ad.nativead.NewsItem;

public class UrlBuilder {

    /**
     * type must not be null, since equals is called on it, and the comparison is case-sensitive.
     */
    public static StringBuilder buildUrl(NewsItem newsItem, String type) {
        StringBuilder builder = null;
        if (type.equals("show")) {
            builder = buildShowUrl(newsItem);
        } else {
            builder = buildDefaultUrl(newsItem);
        }
        return builder;
    }

    private static StringBuilder buildShowUrl(NewsItem newsItem) {
        StringBuilder builder = new StringBuilder();
        // 1210 and 1211 add where=list before func. 1212 and 1213 switch to the srp base and send
        // func alone. All other types get the bare base.
        if (newsItem.type == 1210) {
            builder.append(SdkConst.getDispGifUrl());
            builder.append("?where=list");
            builder.append("&func=zhuanti");
            builder.append("&");
        } else if (newsItem.type == 1211) {
            builder.append(SdkConst.getDispGifUrl());
            builder.append("?where=list");
            builder.append("&func=kuaibao");
            builder.append("&");
        } else if (newsItem.type == 1212) {
            builder.append(SdkConst.getSrpGifUrl());
            builder.append("?func=intexplore_card");
            builder.append("&");
        } else if (newsItem.type == 1213) {
            builder.append(SdkConst.getSrpGifUrl());
            builder.append("?func=intexplore_news");
            builder.append("&");
        } else {
            builder.append(SdkConst.getDispGifUrl() + "?");
        }
        return builder;
    }

    private static StringBuilder buildDefaultUrl(NewsItem newsItem) {
        StringBuilder builder = new StringBuilder();
        // Mirrors buildShowUrl type for type, using getOpenApiUrl in place of the display base and
        // getOpenApiC2Url in place of the srp base.
        if (newsItem.type == 1210) {
            builder.append(SdkConst.getOpenApiUrl());
            builder.append("?where=list");
            builder.append("&func=zhuanti");
            builder.append("&");
        } else if (newsItem.type == 1211) {
            builder.append(SdkConst.getOpenApiUrl());
            builder.append("?where=list");
            builder.append("&func=kuaibao");
            builder.append("&");
        } else if (newsItem.type == 1212) {
            builder.append(SdkConst.getOpenApiC2Url());
            builder.append("?func=intexplore_card");
            builder.append("&");
        } else if (newsItem.type == 1213) {
            builder.append(SdkConst.getOpenApiC2Url());
            builder.append("?func=intexplore_news");
            builder.append("&");
        } else {
            builder.append(SdkConst.getOpenApiUrl() + "?");
        }
        return builder;
    }
}
