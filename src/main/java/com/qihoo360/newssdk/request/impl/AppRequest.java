package com.qihoo360.newssdk.request.impl;

import com.qihoo360.newssdk.request2.Request;

/**
 * Fetches a URL handed in verbatim, e.g. the related-images URL of an image detail.
 */
public class AppRequest extends Request {

    private final String url;

    public AppRequest(String url) {
        this.url = url;
    }

    @Override
    public String buildUrl() {
        return url;
    }

}
