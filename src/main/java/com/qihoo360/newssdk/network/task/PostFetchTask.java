/*
 * Performs one POST for a Request on the FetchTask pool and returns the body text through its own
 * Callback. start queues fetch, which sends the URL without a body, with a gzip accept header and
 * 5 s connect and 6 s read limits, then inflates a gzip-marked response and joins its lines.
 * Unlike the GET task it records nothing in NetStats, so only the callback sees the outcome. The
 * callback runs on the worker thread and gets a null body when sending or reading throws.
 */
package com.qihoo360.newssdk.network.task;

import android.content.Context;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PostFetchTask extends FetchTask {

    /**
     * Same shape as the GET task's callback but a separate type, so a listener must implement this
     * one to be passed here.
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

    public PostFetchTask(Context context, Request request, Callback callback) {
        // The application context is kept so the queued task does not hold an activity, and it is
        // handed back to the callback.
        this.context = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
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
            // No entity is set, so all data the server needs must already be in the URL from
            // getUrl.
            HttpPost httpPost = new HttpPost(uri);

            HttpParams httpParameters = new BasicHttpParams();
            // Tighter than the GET task: 5 s to connect and 6 s between reads, so a slow server
            // fails sooner.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 6000);
            
            httpPost.setParams(httpParameters);

            httpPost.addHeader("Accept-Encoding", "gzip");

            HttpResponse httpResponse = httpClient.execute(httpPost);
            is = httpResponse.getEntity().getContent();
            InputStream jsonStream = is;
            // A Content-Encoding header equal to gzip, ignoring case, switches reading to a
            // GZIPInputStream over the raw entity stream.
            Header[] header = httpResponse.getHeaders("Content-Encoding");
            boolean isGzip = false;
            if (header != null) {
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
            // Line breaks are dropped while joining, so a two-line body "{" and "}" is delivered
            // as "{}".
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
            // Marked OK once the body is read, whatever the HTTP status; a 500 with a body still
            // reports OK.
            netStatus = NetStats.Sample.STATUS_OK;
            statusCode = httpResponse.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Log.e("NEWS_SDK_NETWORK", "" + e);
            // Only connect timeouts map to the timeout code; read timeouts count as general
            // errors.
            if (e instanceof ConnectTimeoutException) {
                netStatus = NetStats.Sample.STATUS_TIMEOUT;
            } else {
                netStatus = NetStats.Sample.STATUS_ERROR;
            }
        } finally {
            try {
                // is or is2 may still be null when the failure came first; the Throwable catch
                // absorbs that.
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

        // Taken after cleanup, so endTime minus startTime includes closing the streams and
        // shutting the client down.
        long endTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "fetch end " + endTime);
        }

        if (callback != null) {
            callback.onFetchFinished(context, startTime, endTime, request, responseString, netStatus);
        }
    }

}
