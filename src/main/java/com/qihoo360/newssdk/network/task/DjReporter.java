/*
 * Sends one page-view or click report built from a DjReportParams provider on the shared
 * ReportTask thread pool. start hands dispatch to the executor, dispatch picks the pv or click
 * path from the event type, and each path builds an Apache HttpClient request from the provider's
 * parameters, sends it once, logs the status when debugging and shuts the client down. Failures
 * are caught and dropped, so a report is not retried and the caller learns nothing of the outcome.
 */
package com.qihoo360.newssdk.network.task;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.request.report.UrlRequest;
import com.qihoo360.newssdk.request.report.url.DjReportParams;
import com.qihoo360.newssdk.task.ReportTask;
import com.qihoo360.newssdk.util.Logger;

import java.util.List;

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

public class DjReporter extends ReportTask {

    /**
     * Stored as the application context, so a queued task does not hold on to an activity.
     */
    private final Context context;
    /**
     * Must be a DjReportParams at run time; both report paths cast it, and another UrlRequest
     * subtype makes the cast throw on the pool thread.
     */
    private final UrlRequest provider;
    private final String eventType;

    public DjReporter(Context context, UrlRequest controller, String eventType) {
        this.context = context.getApplicationContext();
        this.provider = controller;
        this.eventType = eventType;
    }

    public void start() {
        // The request runs later on one of the three pool threads, not on the caller's thread; the
        // Future goes into the inherited field.
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }

    private void dispatch() {
        // Any event type other than "pv" or "click" sends nothing; a null eventType throws on the
        // worker.
        if (eventType.equals("pv")) {
            reportPv();
        } else if (eventType.equals("click")) {
            reportClick();
        }
    }

    private void reportPv() {
        List<NameValuePair> request = ((DjReportParams) provider).getPostParams();
        // The list is used without a null check here, so getPostParams must return a list; an
        // empty list skips the request.
        if (!request.isEmpty()) {
            if (DEBUG) {
                Logger.logLongString("NEWS_SDK_REPORT", "report djpv: request=", request.toString());
            }

            try {
                HttpPost httpPost = new HttpPost(SdkConst.getTfPvUrl());
                // The parameters go in the body as a UTF-8 form, so [a=1, b=x y] is sent as
                // a=1&b=x+y.
                httpPost.setEntity(new UrlEncodedFormEntity(request, "UTF-8"));

                HttpClient requestHttpClient = new DefaultHttpClient();
                HttpParams httpParameters = new BasicHttpParams();
                // Only the connect wait is bounded here; no read timeout is set for this POST.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                httpPost.setParams(httpParameters);
                int statusCode = requestHttpClient.execute(httpPost).getStatusLine()
                        .getStatusCode();
                // Reached only when execute returns; if execute throws, control jumps to the catch
                // without this line.
                requestHttpClient.getConnectionManager().shutdown();
                if (DEBUG) {
                    Log.d("NEWS_SDK_REPORT", "report djpv statusCode=" + statusCode);
                }
            } catch (Exception e) {
            }

        } else {
            if (DEBUG) {
                Log.d("NEWS_SDK_REPORT", "report djpv: request=null");
            }
        }
    }

    private void reportClick() {
        List<NameValuePair> request = ((DjReportParams) provider).getClickParams();
        if (request != null && !request.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(SdkConst.getTfClickUrl());
            sb.append("?");
            // Parameters are appended as a UTF-8 query string after a fixed "?", e.g.
            // base?a=1&b=x+y.
            sb.append(URLEncodedUtils.format(request, "UTF-8"));
            String url = sb.toString();

            if (DEBUG) {
                Log.d("NEWS_SDK_REPORT", "report djclick: request=" + url);
            }

            try {
                HttpGet httpGet = new HttpGet(url);
                HttpClient requestHttpClient = new DefaultHttpClient();
                // No timeouts are set on this GET, so the client's defaults apply.
                int statusCode = requestHttpClient.execute(httpGet).getStatusLine().getStatusCode();
                requestHttpClient.getConnectionManager().shutdown();
                if (DEBUG) {
                    Log.d("NEWS_SDK_REPORT", "report djclick: statusCode=" + statusCode);
                }
            } catch (Exception e) {
            }

        } else {
            if (DEBUG) {
                Log.d("NEWS_SDK_REPORT", "report djclick: request=null");
            }
        }
    }
}
