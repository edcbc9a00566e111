/*
 * Sends one protocol request built from an ApullRequest, pulls a Base64 text payload out of the
 * reply and hands it to a ResultCallback with timing and a NetStats status sample. start() runs
 * fetchV6() on the inherited EXECUTOR. The round trip goes through ProtocolClient. Its duration
 * and outcome are recorded with NetStats.add before the callback fires, so the statistic is kept
 * even when no callback is set.
 */
package com.qihoo360.newssdk.network.task;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.protocol.message.RequestMessage;
import com.qihoo360.newssdk.protocol.message.ResponseMessage;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.task.NetStats;
import com.qihoo360.newssdk.transport.ProtocolClient;
import com.qihoo360.newssdk.util.Logger;

public class NetworkFetchTask extends FetchTask {

    public static interface ResultCallback {
        /**
         * json is null when the call threw or the reply held no field117, and sample is the
         * NetStats.Sample status chosen in fetchV6.
         */
        void onResult(Context context, long startTime, long endTime, Request request, String json, int sample);
    }

    private final Context appContext;
    private final Request request;
    private final ResultCallback callback;

    public NetworkFetchTask(Context context, Request request, ResultCallback callback) {
        appContext = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
    }

    public void start() {
        future = EXECUTOR.submit(new Runnable() {

            @Override
            public void run() {
                fetchV6();
            }
        });
    }

    private void fetchV6() {
        long startTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch begin:" + startTime);
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch URI:" + request.getUri());
        }
        String resposne = null;
        // The request must be an ApullRequest, and this message is built before the try, so errors
        // here are not caught by the handler below.
        RequestMessage reqmsg = ((ApullRequest) request).fetch(appContext);
        ProtocolClient client = new ProtocolClient(request.getUri(), null, false);
        // Starts as ERROR and becomes OK only once the request and parse finish without throwing.
        int sample = NetStats.Sample.STATUS_ERROR;

        try {
            if (DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 1");
            }
            ProtocolClient.Response resp = client.request(reqmsg.toByteArray());
            if (DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 2");
            }
            if (resp != null && resp.data != null) {
                if (DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 3");
                }
                ResponseMessage respmsg = ResponseMessage.parseFrom(resp.data);

                if (respmsg.hasField117) {
                    if (DEBUG) {
                        Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 4");
                    }
                    // the payload carries the response text Base64-encoded
                    byte[] bytespayload = respmsg.field117.toByteArray();
                    resposne = new String(Base64.decode(bytespayload, 2));
                    if (DEBUG) {
                        Logger.logLongString("NEWS_SDK_NETWORK", "apullresponse:", resposne);
                    }
                }
            }
            // Reached whether or not a payload was found, so an empty reply or one without
            // field117 still counts as OK with a null response.
            sample = NetStats.Sample.STATUS_OK;
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("NEWS_SDK_NETWORK", e.toString());
            }
        }

        // a failure that took at least 15 seconds counts as a timeout
        if (sample == NetStats.Sample.STATUS_ERROR && System.currentTimeMillis() - startTime >= 15000) {
            // For example, a failure after 16000 ms becomes TIMEOUT, while one after 3000 ms stays
            // ERROR; successful calls are never reclassified however long they took.
            sample = NetStats.Sample.STATUS_TIMEOUT;
        }

        long time = System.currentTimeMillis() - startTime;
        // Records the elapsed milliseconds and final status in the shared NetStats before the
        // callback runs.
        NetStats.add(time, 0, sample);

        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 5");
        }

        // Read again after logging and statistics, so endTime can be slightly later than the end
        // of the duration passed to NetStats.
        long endTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch end:" + endTime);
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch time:" + (endTime - startTime));
        }

        if (callback != null) {
            callback.onResult(appContext, startTime, endTime, request, resposne, sample);
        }
    }
}
