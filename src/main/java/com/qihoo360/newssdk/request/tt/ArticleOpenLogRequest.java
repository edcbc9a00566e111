package com.qihoo360.newssdk.request.tt;

import com.qihoo360.newssdk.request.report.UrlRequest;
import com.qihoo360.newssdk.request3.TtRequestManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleOpenLogRequest extends UrlRequest {

    private long groupId;
    private String token = "";

    public ArticleOpenLogRequest(long group_id) {
        groupId = group_id;
    }

    @Override
    public String buildUrl() {
        JSONObject events = new JSONObject();
        try {
            events.put("category", "go_detail");
            events.put("tag", "open");
            events.put("label", "click_headline");
            events.put("value", groupId);
            AccessToken accessToken = TokenStore.loadToken();
            if(accessToken != null) {
                token = accessToken.accessToken;
            }
            events.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
        }

        return "http://open.snssdk.com/log/app_log_for_partner/v1/?" + TtRequestManager.buildSignedQuery() + "&"
                + "access_token=" + token + "&" + "events=[" + URLEncoder.encode(events.toString()) + "]";
    }
}
