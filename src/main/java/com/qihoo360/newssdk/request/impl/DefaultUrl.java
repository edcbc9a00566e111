/*
 * A request whose URL is just the value of SdkConst.getEmptyString(), with no query parameters
 * added.
 */
package com.qihoo360.newssdk.request.impl;

import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.env.constant.SdkConst;

public class DefaultUrl extends Request {

    public DefaultUrl() {
    }

    @Override
    public String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getEmptyString());
        return sb.toString();
    }

}
