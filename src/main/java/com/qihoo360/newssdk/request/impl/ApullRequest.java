/*
 * Builds one request for the commercial endpoint. fetch maps the action type. buildQueryJson
 * gathers device, installed-app, plugin and query fields plus the caller's extra JSON into one
 * object. buildRequestMessage wraps that object in a RequestMessage with SDK identity fields, and
 * the JSON travels as Base64 text inside the message payload. buildUrl only supplies the endpoint
 * from SdkConst, and a static counter numbers every message this class builds in the process.
 */
package com.qihoo360.newssdk.request.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.protocol.message.RequestMessage;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.task.NetStats;
import com.qihoo360.newssdk.util.JsonUtils;
import com.qihoo360.newssdk.util.Logger;
import com.qihoo360.newssdk.util.NetworkUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApullRequest extends Request {

    public final SceneCommData sceneData;
    public final int actionType;
    public final String newsCode;
    public final JSONObject extraInfo;
    public final String requestTag;

    /**
     * Shared by all instances and only pre-incremented, so the first message gets id 1. It is
     * never reset.
     */
    private static int requestSeq = 0;

    public ApullRequest(String requestTag, SceneCommData sceneData, int actionType, String newsCode, JSONObject extraInfo) {
        this.requestTag = requestTag;
        this.sceneData = sceneData;
        this.actionType = actionType;
        this.newsCode = newsCode;
        this.extraInfo = extraInfo;
    }

    @Override
    public String buildUrl() {
        return SdkConst.getCommercialUrl();
    }

    /**
     * Only actionType 1 and 2 change the value sent: 1 becomes -1 and 2 becomes 1, while 0, 3, 4
     * and anything else send 0. Each call rebuilds the whole JSON, including the installed-app
     * scan, and takes a new request id.
     */
    public RequestMessage fetch(Context context) {
        int action = 0;
        switch (actionType) {
            case 0: {
                action = 0;
                break;
            }
            case 1: {
                action = -1;
                break;
            }
            case 2: {
                action = 1;
                break;
            }
            case 3: {
                action = 0;
                break;
            }
            case 4: {
                action = 0;
                break;
            }
            default: {
                action = 0;
                break;
            }
        }
        final JSONObject response = buildQueryJson(context, sceneData.scene, sceneData.subscene, action, newsCode, extraInfo);
        // When FetchTask.DEBUG is set, the whole query, including the installed-app list, goes to
        // the log.
        if (FetchTask.DEBUG) {
            Logger.logLongString("NEWS_SDK_NETWORK", "apullrequest:", response.toString());
        }
        return buildRequestMessage(response);
    }

    private static RequestMessage buildRequestMessage(JSONObject jsonObject) {
        RequestMessage.RequestMessageBuilder builder = RequestMessage.builder();
        builder.setRequestId(++requestSeq);
        builder.setMid(NewsSDK.getMid());
        builder.setImei(NewsSDK.getImei());
        builder.setImsi(NewsSDK.getImsi());
        builder.setProduct(NewsSDK.getProduct());
        builder.setCombo(NewsSDK.getCombo());
        builder.setVersion(NewsSDK.getVersion());
        // Type 0 and flag 1 are fixed for every message this class sends.
        builder.setType(0);
        builder.setFlag(1);
        if (FetchTask.DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "mid:" + NewsSDK.getMid());
            Log.d("NEWS_SDK_NETWORK", "product:" + NewsSDK.getProduct());
            Log.d("NEWS_SDK_NETWORK", "imei:" + NewsSDK.getImei());
            Log.d("NEWS_SDK_NETWORK", "imsi:" + NewsSDK.getImsi());
            Log.d("NEWS_SDK_NETWORK", "combo:" + NewsSDK.getCombo());
        }
        String content = jsonObject.toString();
        // The JSON text is turned into bytes and Base64-encoded with NO_WRAP, so no line breaks
        // enter the string. The Base64 text is then stored as UTF-8 bytes, so the receiver must
        // Base64-decode the payload to read the JSON.
        builder.setPayload(ByteString.copyFromUtf8(String.valueOf(Base64.encodeToString(content.getBytes(), Base64.NO_WRAP))));
        return builder.build();
    }

    /**
     * c1 and c2 carry the scene and subscene and are sent as the string fields page_id and
     * sub_page_id. The extra object is used twice: it is first merged into query_info, then given
     * an extra_info entry holding newsCode and sent whole as exts.
     */
    private static JSONObject buildQueryJson(Context context, int c1, int c2, int action, String newsCode, JSONObject extra) {
        JSONObject query_info = new JSONObject();
        JsonUtils.putString(query_info, "rt", "1");
        JsonUtils.putString(query_info, "keyword", "");
        JsonUtils.putString(query_info, "softid", "");
        JsonUtils.putString(query_info, "content", "");
        JsonUtils.putString(query_info, "kwtype", "");
        JsonUtils.putString(query_info, "m2", NewsSDK.getMid());
        JsonUtils.putString(query_info, "devicetype", "1");
        // The merge runs before extra_info is put into extra below, so it sees only the caller's
        // own keys.
        if (extra != null) {
            JsonUtils.mergeJson(query_info, extra);
        }

        JSONArray installedApps = getInstalledApps(context);
        JSONArray pluginInfos = getPluginInfos(context);

        JSONObject result = new JSONObject();
        JsonUtils.putString(result, "channel", NewsSDK.getMarket());
        JsonUtils.putLong(result, "installed_ts", NewsSDK.getInstalledTime());
        JsonUtils.putString(result, "maker", NewsSDK.getMaker());
        JsonUtils.putString(result, "model", NewsSDK.getModel());
        JsonUtils.putString(result, "brand", NewsSDK.getBrand());
        JsonUtils.putString(result, "user_agent", NewsSDK.getUserAgent());
        JsonUtils.putString(result, "os", "android");
        JsonUtils.putString(result, "osv", Build.VERSION.RELEASE);
        JsonUtils.putInt(result, "osv_sdk", Build.VERSION.SDK_INT);
        JsonUtils.putString(result, "carrier", "" + NewsSDK.getCarrier());
        JsonUtils.putString(result, "net", String.valueOf(NetworkUtils.getNetworkType(context)));
        JsonUtils.putInt(result, "screen_width", NewsSDK.getScreenWidth());
        JsonUtils.putInt(result, "screen_height", NewsSDK.getScreenHeight());
        JsonUtils.putFloat(result, "screen_density", NewsSDK.getScreenDensity());
        // Integer.valueOf("1") always yields 1, so plugin_ver is the constant 1.
        JsonUtils.putInt(result, "plugin_ver", Integer.valueOf("1"));
        JsonUtils.putString(result, "news_sdk_version", NewsSDK.getNewsSdkVersion());
        JsonUtils.putString(result, "page_id", String.valueOf(c1));
        JsonUtils.putString(result, "sub_page_id", String.valueOf(c2));
        JsonUtils.putInt(result, "action", action);
        JsonUtils.putJsonObject(result, "query_info", query_info);
        JsonUtils.putJsonArray(result, "installed-app", installedApps);
        JsonUtils.putJsonArray(result, "plugin-info", pluginInfos);
        // A null extra still yields an exts object that holds just extra_info.
        if (extra == null) {
            extra = new JSONObject();
        }

        JSONObject extra_info = new JSONObject();
        JsonUtils.putString(extra_info, "portal_news_c", newsCode);
        // The caller's own extra object, not a copy, is handed to putJsonObject here.
        JsonUtils.putJsonObject(extra, "extra_info", extra_info);
        JsonUtils.putJsonObject(result, "exts", extra);
        // NetStats.toBase64() is read while the query is built, so each request carries the stats
        // current at that moment.
        JsonUtils.putString(result, "performance", NetStats.toBase64());
        return result;
    }

    /**
     * Lists apps that have a launcher activity, with one object per matching activity, so an app
     * with two launcher activities appears twice. system_app is 1 for system or updated-system
     * apps and 0 otherwise. It is left out when applicationInfo is null.
     */
    private static JSONArray getInstalledApps(Context context) {
        JSONArray array = new JSONArray();
        PackageManager pm = context.getPackageManager();
        try {
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, PackageManager.GET_INTENT_FILTERS);
            for (ResolveInfo resolveInfo : apps) {
                if (!TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                    JSONObject appInfo = new JSONObject();
                    JsonUtils.putString(appInfo, "pkgname", resolveInfo.activityInfo.packageName);
                    if (resolveInfo.activityInfo.applicationInfo != null) {
                        if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                                || (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                            JsonUtils.putInt(appInfo, "system_app", 1);
                        } else {
                            JsonUtils.putInt(appInfo, "system_app", 0);
                        }
                    }
                    // getPackageInfo throws if the package cannot be found. Because the catch
                    // wraps the whole loop, any exception ends the scan, and the array holds only
                    // the apps added before it.
                    String versionName = pm.getPackageInfo(resolveInfo.activityInfo.packageName, 0).versionName;
                    JsonUtils.putString(appInfo, "version", versionName);
                    JsonUtils.addJsonObject(array, appInfo);
                }
            }
        } catch (Exception e) {
        }
        return array;
    }

    /**
     * Builds one object per entry of NewsSDK.getPluginInfos(), holding its name and int version,
     * in that map's iteration order.
     */
    private static JSONArray getPluginInfos(Context context) {
        JSONArray array = new JSONArray();
        Map<String, Integer> infos = NewsSDK.getPluginInfos();
        Set<Map.Entry<String, Integer>> entries = infos.entrySet();
        for (Map.Entry<String, Integer> entry : entries) {
            JSONObject info = new JSONObject();
            JsonUtils.putString(info, "plugin_name", entry.getKey());
            JsonUtils.putInt(info, "plugin_version", entry.getValue().intValue());
            JsonUtils.addJsonObject(array, info);
        }
        return array;
    }
}
