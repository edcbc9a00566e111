/*
 * Sends a protocol report message built by a ProtocolReportRequest to the request's URI and
 * ignores the reply apart from debug logging. start() runs fetchSimple() on the inherited
 * EXECUTOR. There is no callback and no result, so callers learn nothing about success or failure.
 */
package com.qihoo360.newssdk.network.task;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.network.report.ReportRequest;
import com.qihoo360.newssdk.network.report.impl.ProtocolReportRequest;
import com.qihoo360.newssdk.protocol.message.RequestMessage;
import com.qihoo360.newssdk.task.ReportTask;
import com.qihoo360.newssdk.transport.ProtocolClient;

public class SimpleNetworkTask extends ReportTask {

    private final Context appContext;
    private final ReportRequest request;

    public SimpleNetworkTask(Context context, ReportRequest request) {
        appContext = context.getApplicationContext();
        this.request = request;
    }

    public void start() {
        future = EXECUTOR.submit(new Runnable() {

            @Override
            public void run() {
                fetchSimple();
            }
        });
    }

    private void fetchSimple() {
        long startTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_REPORT", "NetworkSimpleV6V11 fetch begin " + startTime);
            Log.d("NEWS_SDK_REPORT", "NetworkSimpleV6V11 fetch uri: " + request.getUri());
        }

        // The request must be a ProtocolReportRequest, and building happens outside the try, so
        // the catch covers only the network call and its failures.
        RequestMessage reqmsg = ((ProtocolReportRequest) request).buildMessage();
        ProtocolClient client = new ProtocolClient(request.getUri(), null, false);
        try {
            ProtocolClient.Response resp = client.request(reqmsg.toByteArray());
            // A non-null body is only logged as success; its content is never parsed.
            if (resp != null && resp.data != null) {
                if (DEBUG) {
                    Log.d("NEWS_SDK_REPORT", "NetworkSimpleV6V11 fetchImpl ok");
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("NEWS_SDK_REPORT", e.toString());
            }
        }

        // Used for logging only, and unlike the fetch task no NetStats sample is recorded here.
        long endTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_REPORT", "NetworkSimpleV6V11 fetch end " + endTime);
        }
    }
}
