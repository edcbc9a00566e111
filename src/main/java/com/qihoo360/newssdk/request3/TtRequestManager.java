package com.qihoo360.newssdk.request3;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.task.NetStats;
import com.qihoo360.newssdk.network.task.PostFetchTask;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request.tt.NewsItem;
import com.qihoo360.newssdk.request.tt.TtNewsRequest;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.security.SecureRandom;
import java.util.List;

import org.json.JSONObject;

public class TtRequestManager {
    
    private static final boolean debug = NewsSDK.isDebug();

    private static TtRequestManager instance = new TtRequestManager();
    
    public static TtRequestManager getInstance() {
        return instance;
    }
    
    public void requestArticle(SceneCommData sceneCommData,String scene, int feedType, final PolicyApply.PolicyListener listener) {
        final TtNewsRequest request = new TtNewsRequest(sceneCommData, scene, feedType);
        new PostFetchTask(NewsSDK.getContext(), request, new PostFetchTask.Callback() {

            @Override
            public void onFetchFinished(Context context, long requestTime, long responseTime, Request request, String response, int code) {
                if (debug) {
                    Logger.logLongString("TtRequestManager", "requestArticle=", response);
                }
                if (listener != null) {
                    List<BaseTemplate> articles = parseArticles(context, requestTime, responseTime, request, response);
                    int status = code;
                    // an empty successful response is reported as unknown
                    if (code == NetStats.Sample.STATUS_OK && (articles == null || articles.size() == 0)) {
                        status = NetStats.Sample.STATUS_UNKNOWN;
                    }
                    listener.onResponse(request, (List<BaseTemplate>) articles, status);
                }
            }}).start();
    }
    
    public static List<BaseTemplate> parseArticles(Context context, long requestTime, long responseTime, Request request, String res) {
        try {
            JSONObject json = new JSONObject(res);
            if (json.optInt("ret") != 0) {
                return null;
            }
            return NewsItem.parseList(context, requestTime, responseTime, (TtNewsRequest)request, json.optJSONArray("data"), json.optString("req_id"));
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
            return null;
        }
    }
    
    public static String buildSignedQuery() {
        String timestamp = System.currentTimeMillis() / 1000 + "";
        int nonce = new SecureRandom().nextInt();
        String secretKey = NewsSDK.getTtSecretKey();
        // the signature covers timestamp, nonce and secret key, sorted and concatenated
        List<String> list = new ArrayList<String>();
        list.add("" + timestamp);
        list.add("" + nonce);
        list.add(secretKey);
        Collections.sort(list);
        String origin = "";
        for (String str : list) {
            origin = origin + str;
        }
        String sign = HashUtil.hash(origin);
        return "signature=" + sign + "&" + "timestamp=" + timestamp + "&" + "nonce=" + nonce + "&" + "partner=" + NewsSDK.getTtParter();
    }
}
