/*
 * Performs one GET for a Request on the FetchTask pool and hands the body text back through a
 * Callback. start queues fetch, which sends the request with 15 s connect and read limits, a gzip
 * accept header and an optional Cookie header, inflates the body when the server marks it gzip,
 * and joins its lines. Each attempt is then recorded in NetStats with its duration, HTTP status
 * and an OK, timeout or error code. The callback runs last, on the worker thread.
 */
package com.qihoo360.newssdk.network.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.task.NetStats;
import com.qihoo360.newssdk.util.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetFetchTask extends FetchTask {

    /**
     * Called once per fetch on the pool thread; if sending or reading the body throws, content
     * stays null and netStatus holds the error or timeout code.
     */
    public interface Callback {
        void onFetchFinished(
                Context context,
                long startTime,
                long endTime,
                Request request,
                String content,
                int netStatus
        );
    }

    private final Context context;
    private final Request request;
    private final Callback callback;
    /**
     * Optional; only the four-argument constructor sets it, and a null or empty value adds no
     * Cookie header.
     */
    private String cookie;

    public GetFetchTask(Context context, Request request, Callback callback) {
        // The application context is kept so the queued task does not hold an activity, and it is
        // passed back in the callback.
        this.context = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
    }

    public GetFetchTask(Context context, Request request, String cookie, Callback callback) {
        this.context = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
        this.cookie = cookie;
    }

    public void start() {
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        });
    }

    private void fetch() {
        long startTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "fetch begin " + startTime);
        }

        // Stays 0 in NetStats when the request fails, because the status is read only after the
        // body has been consumed.
        int statusCode = 0;
        String responseString = null;
        InputStream is = null;
        InputStream is2 = null;
        int netStatus;
        HttpClient httpClient = null;
        try {
            String uri = request.getUrl();
            if (DEBUG) {
                Logger.logLongString("NEWS_SDK_NETWORK", "fetchuri:", uri);
            }
            httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(uri);

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            httpGet.setParams(httpParameters);

            // Because gzip is requested, the Content-Encoding check below is needed to inflate a
            // compressed body before reading it as text.
            httpGet.addHeader("Accept-Encoding", "gzip");

            if (!TextUtils.isEmpty(cookie)) {
                httpGet.addHeader("Cookie", cookie);
            }

            HttpResponse httpResponse = httpClient.execute(httpGet);
            is = httpResponse.getEntity().getContent();
            InputStream jsonStream = is;
            Header[] header = httpResponse.getHeaders("Content-Encoding");
            boolean isGzip = false;
            if (header != null) {
                // A gzip value in any of the Content-Encoding headers, matched case-insensitively,
                // switches reading to decompression.
                for (Header h : header) {
                    if (h != null && "gzip".equalsIgnoreCase(h.getValue())) {
                        isGzip = true;
                        break;
                    }
                }
            }
            if (isGzip) {
                if (DEBUG)
                    Log.d("NEWS_SDK_NETWORK", "is gzip");
                is2 = new GZIPInputStream(is);
                jsonStream = is2;
            }
            // Lines are appended without their terminators, so a body "a\nb" is delivered as "ab".
            BufferedReader reader = new BufferedReader(new InputStreamReader(jsonStream, "UTF-8"),
                    8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            responseString = sb.toString();
            if (DEBUG) {
                Logger.logLongString("NEWS_SDK_NETWORK", "fetchresponse:", responseString);
            }
            // Set only after the whole body is read; a 404 with a body still counts as OK here,
            // with 404 kept in statusCode.
            netStatus = NetStats.Sample.STATUS_OK;
            statusCode = httpResponse.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Log.e("NEWS_SDK_NETWORK", "" + e);
            // Only a connect timeout maps to the timeout code; a read timeout falls into the
            // general error code.
            if (e instanceof ConnectTimeoutException) {
                netStatus = NetStats.Sample.STATUS_TIMEOUT;
            } else {
                netStatus = NetStats.Sample.STATUS_ERROR;
            }
        } finally {
            try {
                // Either stream may still be null when the failure came earlier; the Throwable
                // catch absorbs that.
                is.close();
            } catch (Throwable t) {
            }

            try {
                is2.close();
            } catch (Throwable t) {
            }

            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        // The delay covers everything up to here, including stream cleanup and client shutdown; a
        // start at 1000 ms and now at 1350 ms records 350.
        NetStats.add(System.currentTimeMillis() - startTime, statusCode, netStatus);

        long endTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "fetch end " + endTime);
        }

        // The callback is optional; without one, the NetStats sample is the only trace of the
        // result.
        if (callback != null) {
            callback.onFetchFinished(context, startTime, endTime, request, responseString, netStatus);
        }
    }

}
