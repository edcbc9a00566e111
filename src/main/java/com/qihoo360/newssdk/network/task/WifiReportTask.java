/*
 * Sends one of two report kinds to fixed endpoints from SdkConst, chosen by the type string given
 * at construction. start() runs dispatch() on the inherited EXECUTOR. A page view is posted as a
 * URL-encoded form, while a click is sent as a GET with the parameters in the query string.
 * Parameters come from the request, which must be a WifiReportRequest. Both paths create a new
 * DefaultHttpClient per call, apply 15-second limits, swallow exceptions and shut the client down
 * afterwards, so nothing is reported back to the caller.
 */
package com.qihoo360.newssdk.network.task;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.network.report.ReportRequest;
import com.qihoo360.newssdk.network.report.impl.WifiReportRequest;
import com.qihoo360.newssdk.task.ReportTask;
import com.qihoo360.newssdk.util.Logger;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WifiReportTask extends ReportTask {

    /**
     * Selects the report kind; only the exact, case-sensitive values "pv" and "click" lead to a
     * request.
     */
    private final String type;
    private final Context appContext;
    private final ReportRequest request;

    public WifiReportTask(Context context, ReportRequest request, String type) {
        appContext = context.getApplicationContext();
        this.request = request;
        this.type = type;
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
        // Any other type value falls through both branches, and the task ends without sending
        // anything.
        if (type.equals("pv")) {
            reportPv();
        } else if (type.equals("click")) {
            reportClick();
        }
    }

    private void reportPv() {
        // The local name shadows the request field, which is why the cast goes through
        // this.request.
        List<NameValuePair> request = ((WifiReportRequest) this.request).getPvParams();
        // An empty parameter list skips the network call entirely and returns before any client is
        // created.
        if (!request.isEmpty()) {
            if (DEBUG) {
                Logger.logLongString("NEWS_SDK_REPORT", "report wifidjpv: request=", request.toString());
            }
        } else {
            if (DEBUG) {
                Log.d("NEWS_SDK_REPORT", "report wifidjpv: request=null");
            }
            return;
        }

        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(SdkConst.getWifiPvUrl());
            // Form-encodes the pairs as UTF-8 into the POST body; for example, a=1 and b="x y"
            // become a=1&b=x+y.
            httpPost.setEntity(new UrlEncodedFormEntity(request, "UTF-8"));
            HttpParams params = new BasicHttpParams();
            // Set the timeouts in milliseconds until a connection is
            // established and while waiting for data.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            httpPost.setParams(params);
            HttpResponse httpResponse = client.execute(httpPost);
            int stateCode = httpResponse.getStatusLine().getStatusCode();
            if (DEBUG) {
                Log.d("NEWS_SDK_REPORT", "report wifidjpv statusCode=" + stateCode);
            }
        } catch (Exception e) {
        } finally {
            // Runs even when execute throws, releasing the connection held by this single-use
            // client.
            client.getConnectionManager().shutdown();
        }
    }

    private void reportClick() {
        List<NameValuePair> request = ((WifiReportRequest) this.request).getClickParams();
        // Unlike the page-view path, a null list is also treated as nothing to send, and no client
        // is created in that case.
        if (request != null && !request.isEmpty()) {
            // URL-encodes the pairs into the query string, so with base URL u and pairs a=1 and
            // b=2 the GET goes to u?a=1&b=2.
            String url = SdkConst.getWifiClickUrl() + "?" + URLEncodedUtils.format(request, "UTF-8");
            if (DEBUG) {
                Log.d("NEWS_SDK_REPORT", "report wifidjclick: request=" + url);
            }

            HttpClient client = new DefaultHttpClient();
            try {
                HttpGet httpGet = new HttpGet(url);
                // Connection and read timeouts use the same value as the page-view POST's
                // connection timeout.
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 15000);
                HttpConnectionParams.setSoTimeout(params, 15000);
                httpGet.setParams(params);
                HttpResponse httpResponse = client.execute(httpGet);
                int stateCode = httpResponse.getStatusLine().getStatusCode();
                if (DEBUG) {
                    Log.d("NEWS_SDK_REPORT", "report wifidjclick: statusCode=" + stateCode);
                }
            } catch (Exception e) {
            } finally {
                // Runs whether or not the GET succeeded; any failure has already been swallowed by
                // the empty catch.
                client.getConnectionManager().shutdown();
            }
        } else {
            if (DEBUG) {
                Log.d("NEWS_SDK_REPORT", "report wifidjclick: request=null");
            }
        }
    }
}
