package com.qihoo360.newssdk.request.tt;

import org.json.JSONObject;

public class AccessToken {

    public String accessToken = "";
    public long expiresIn;
    public long createTime;
    
    public static AccessToken parse(String json) {
        AccessToken accessToken = null;
        try {
            JSONObject root = new JSONObject(json);
            accessToken = new AccessToken();
            accessToken.accessToken = root.optString("access_token");
            accessToken.expiresIn = root.optLong("expires_in");
            accessToken.createTime = root.optLong("createTime");
        } catch (Exception e) {
            
        }
        return accessToken;
    }
}
