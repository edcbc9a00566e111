package com.qihoo360.newssdk.request2;

public abstract class Request {

    public String buildUrl() {
        return null;
    }

    public String getUrl() {
        return buildUrl();
    }

    public String getUri() {
        return getUrl();
    }
}
