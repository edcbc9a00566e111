/*
 * Builds a query on SdkConst.getZcUrl() that carries one or more percent-encoded URLs.
 */
package com.qihoo360.newssdk.request.impl;

import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.env.constant.SdkConst;

import java.net.URLEncoder;
import java.util.List;

public class UrlListUrl extends Request {

    public final List<String> urls;

    public UrlListUrl(List<String> urls) {
        this.urls = urls;
    }

    @Override
    public String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getZcUrl());
        // One entry uses url=, and more entries use the array form: two entries a and b give
        // ?url[]=a&url[]=b. The list must hold at least one entry, since get(0) is read in both
        // branches.
        if (urls.size() == 1) {
            sb.append("?url=" + encodeUrl(urls.get(0)));
        } else {
            sb.append("?url[]=" + encodeUrl(urls.get(0)));
            for (int i = 1; i < urls.size(); i++) {
                sb.append("&url[]=" + encodeUrl(urls.get(i)));
            }
        }
        return sb.toString();
    }

    private String encodeUrl(String plainTextUrl) {
        String url = null;
        try {
            url = URLEncoder.encode(plainTextUrl, "utf8");
        } catch (Exception e) {

        }
        return url;
    }

}
