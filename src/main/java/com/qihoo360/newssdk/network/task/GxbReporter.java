/*
 * Sends a page-view or click ping whose base URL comes from the JSON extension of an ActivityItem.
 * start queues dispatch on the ReportTask pool; sendRequest parses the extension, takes the pvU or
 * clickU URL from its gxb_ex object, appends device and app parameters from buildQuery, and issues
 * one GET. Parse and network failures are swallowed. The static hasGxbExtra lets callers test an
 * item for a gxb_ex object before creating a reporter.
 */
package com.qihoo360.newssdk.network.task;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.c.a.a.activity.ActivityItem;
import com.qihoo360.newssdk.task.ReportTask;
import com.qihoo360.newssdk.util.DeviceIdUtils;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class GxbReporter extends ReportTask {

    private final Context context;
    private final ActivityItem adData;
    private final String eventType;

    public GxbReporter(Context context, ActivityItem adData, String eventType) {
        this.context = context;
        this.adData = adData;
        this.eventType = eventType;
    }

    public void start() {
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }

    private void dispatch() {
        sendRequest();
    }

    private void sendRequest() {
        if (adData != null) {
            HttpClient client = new DefaultHttpClient();
            // Defaults to the page-view key, so any event type other than "click", null included,
            // reports through pvU.
            String pvU = "pvU";
            if ("pv".equals(eventType)) {
                pvU = "pvU";
            } else if ("click".equals(eventType)) {
                pvU = "clickU";
            }
            try {
                JSONObject extObj = new JSONObject(adData.extension);
                // When gxb_ex is absent, gxbObj is null and the next line throws, which the
                // Throwable catch turns into sending nothing.
                JSONObject gxbObj = extObj.optJSONObject("gxb_ex");
                String reportUrl = gxbObj.optString(pvU);
                if (!TextUtils.isEmpty(reportUrl)) {
                    // A trailing "&" is ensured so the new parameters join the existing query,
                    // e.g. "h?x=1" becomes "h?x=1&an=...".
                    if (!reportUrl.endsWith("&")) {
                        reportUrl += "&";
                    }
                    reportUrl += buildQuery();
                    HttpGet httpGet = new HttpGet(reportUrl);

                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 15000);
                    httpGet.setParams(httpParameters);
                    client.execute(httpGet);
                }
            } catch (Throwable e) {
            } finally {
                // Runs whether or not a request was sent, because the client exists before parsing
                // starts.
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Builds the query in a fixed order; product name, model and device id are URL-encoded, while
     * package name, version and IMEI are appended as they are. Sizes are display pixels, so a
     * 1080x1920 screen gives dh=1920&dw=1080.
     */
    private String buildQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("an=" + encode(NewsSDK.getProduct()));
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        sb.append("&dh=" + screenHeight);
        sb.append("&dw=" + screenWidth);
        sb.append("&ai=" + NewsSDK.getPkgName());
        sb.append("&av=" + NewsSDK.getVersion());

        // A failure while reading the model or identifiers drops the fields not yet appended, but
        // do=0 is still added.
        try {
            sb.append("&dn=" + encode(Build.MODEL));
            String deviceId = DeviceIdUtils.getDeviceId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                sb.append("&dm=" + encode(deviceId));
            }
            if (!TextUtils.isEmpty(NewsSDK.getImei())) {
                sb.append("&dim=" + NewsSDK.getImei());
            }
        } catch (Throwable e) {
        }
        sb.append("&do=0");
        return sb.toString();
    }

    /**
     * Returns null or empty input unchanged and falls back to the raw string if encoding fails; a
     * null product name thus appears as "an=null".
     */
    private String encode(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Throwable e) {
        }
        return str;
    }

    /**
     * Returns false for a null item, an empty extension or malformed JSON, since every Throwable
     * is caught.
     */
    public static boolean hasGxbExtra(ActivityItem item) {
        try {
            if (TextUtils.isEmpty(item.extension)) {
                return false;
            }
            JSONObject json = new JSONObject(item.extension);
            return json.optJSONObject("gxb_ex") != null;
        } catch (Throwable e) {
        }
        return false;
    }

}
