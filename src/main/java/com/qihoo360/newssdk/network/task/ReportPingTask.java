/*
 * Fires a one-off HTTP GET at a report URI and discards the result. start() queues sendPing() on
 * the inherited EXECUTOR. sendPing() builds a fresh DefaultHttpClient for each call, sends the
 * request with 15-second limits and logs the status code only when DEBUG is set.
 */
package com.qihoo360.newssdk.network.task;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.network.report.ReportRequest;
import com.qihoo360.newssdk.task.ReportTask;
import com.qihoo360.newssdk.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ReportPingTask extends ReportTask {

    private final Context appContext;
    private final ReportRequest request;

    public ReportPingTask(Context context, ReportRequest request) {
        appContext = context.getApplicationContext();
        this.request = request;
    }

    public void start() {
        future = EXECUTOR.submit(new Runnable() {

            @Override
            public void run() {
                sendPing();
            }
        });
    }

    private void sendPing() {
        // Declared outside the try so the finally block can shut it down, and it stays null if
        // getUri() or logging throws first, hence the null check there.
        HttpClient client = null;
        try {
            String fetchuri = request.getUri();

            if (DEBUG) {
                Logger.logLongString("NEWS_SDK_REPORT", "fetchuri:", fetchuri);
            }

            client = new DefaultHttpClient();

            HttpGet getRequest = new HttpGet(fetchuri);
            HttpParams params = new BasicHttpParams();
            // Limits the connect phase and each read to 15 seconds.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);

            getRequest.setParams(params);
            HttpResponse response = client.execute(getRequest);
            StatusLine status = response.getStatusLine();
            // Read only for debug logging; nothing depends on its value, and a non-2xx status is
            // treated no differently from success.
            int statusCode = status.getStatusCode();

            if (DEBUG) {
                Log.d("NEWS_SDK_REPORT", "status code:" + statusCode);
            }

        } catch (Exception e) {
        } finally {
            // Shutting down the connection manager releases this one-use client's connection even
            // when execute or the status read failed. Because every exception is swallowed, a
            // failed ping never reaches the caller.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }
}
