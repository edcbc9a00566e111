/*
 * Holds errno, errmsg and data from a JSON response; parse returns null for null input and fills
 * missing fields with 0 or an empty string.
 */
package com.qihoo360.newssdk.video.model;

import org.json.JSONObject;

public class IntResult {
    public int errno;
    public String errmsg;
    public int data;

    public static  IntResult parse(JSONObject resJson) {
        if(resJson == null) {
            return null;
        }
        IntResult ret = new IntResult();
        ret.errno = resJson.optInt("errno");
        ret.errmsg = resJson.optString("errmsg");
        ret.data = resJson.optInt("data");
        return ret;
    }
}
