package com.qihoo360.newssdk.request.tt;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request3.TtRequestManager;
import com.qihoo360.newssdk.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class TtNewsRequest  extends Request {

    public String minBehotTime; // 刷新时间
    public String maxBehotTime; // 加载时间
    public String category;
    public String networkType;

    public SceneCommData sceneData;
    public String scene;
    public int feedType;

    public TtNewsRequest(SceneCommData sceneData,String scene,int feedType) {
        this.sceneData = sceneData;
        this.scene = scene;
        this.feedType = feedType;
        category = "__all__";
        minBehotTime = TokenStore.getRefreshTime() + "";
        maxBehotTime = TokenStore.getLoadTime() + "";
        networkType = String.valueOf(NetworkUtils.getNetworkType(NewsSDK.getContext()));
    }

    @Override
    public String buildUrl() {
        String token = fetchAccessToken();
        String url = "http://open.snssdk.com/data/stream/v3/?"
                + TtRequestManager.buildSignedQuery() + "&"
                + "category=" + category + "&"
                + "access_token=" + token + "&"
                + cursorParam() + "&"
                + "ac=" + networkType + "&"
                + "recentApps=" + URLEncoder.encode(recentAppsJson());

        if (NewsSDK.isDebug()) {
            Log.d("RequestTtNews", url);
        }

        return url;
    }

    private String cursorParam() {
        if (this.feedType == 0 || this.feedType == 1) {
            return "min_behot_time=" + minBehotTime;
        }
        return "max_behot_time=" + maxBehotTime;
    }
    
    private String fetchAccessToken() {
        AccessToken accessToken = TokenStore.loadToken();
        // expire test
        if (accessToken == null || accessToken.createTime + accessToken.expiresIn <= System.currentTimeMillis() / 1000) {
            HttpClient client = null;
            try {
                String url = new DeviceTokenRequest().buildUrl();
                client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 5000);
                HttpConnectionParams.setSoTimeout(params, 6000);
                httpPost.setParams(params);
                HttpResponse httpResponse = client.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                String json = builder.toString();
                if (NewsSDK.isDebug()) {
                    Log.d("RequestToken", json);
                }

                JSONObject root = new JSONObject(json);
                if (root.optInt("ret") != 0) {
                    return "";
                }
                JSONObject data = root.optJSONObject("data");
                if(data == null) {
                    return "";
                }
                data.put("createTime", System.currentTimeMillis() / 1000);
                TokenStore.saveToken(data.toString());
                return data.optString("access_token");
            } catch(Exception e) {
                return "";
            } finally {
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        } else {
            return accessToken.accessToken;
        }
    }

    private String recentAppsJson() {
        String result = "[";

        try {
            Intent launch = new Intent(Intent.ACTION_MAIN, null);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> infos = NewsSDK.getContext().getPackageManager().queryIntentActivities(launch, 32);
            for (ResolveInfo info : infos) {
                if(TextUtils.isEmpty(info.activityInfo.packageName)) {
                    continue;
                }
                if(info.activityInfo.applicationInfo == null) {
                    continue;
                }
                if(((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                        && (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    result += "\"" + info.activityInfo.packageName + "\",";
                }
            }
        } catch (Exception e) {
        }
        
        if(result.lastIndexOf(",") > 0) {
            result = result.substring(0, result.lastIndexOf(","));
        }
        
        return result + "]";
    }
}
