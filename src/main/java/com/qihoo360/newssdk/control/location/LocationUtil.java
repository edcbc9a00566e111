package com.qihoo360.newssdk.control.location;

public class LocationUtil {

    /**
     * The client sends no position of its own: the server locates the request. An empty result
     * leaves the enc parameter out.
     */
    public static String buildEncodedParams() {
        return "";
    }
}
