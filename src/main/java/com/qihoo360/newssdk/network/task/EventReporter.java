/*
 * Sends tracking pings for a batch of ads on the ReportTask pool. start queues dispatch, which
 * reads the ads from an EventReportParams provider and maps the string event type to a numeric
 * code; reportItem then walks each ad's event tracks and, for every track whose code matches,
 * sendUrl issues one GET per notify URL. All requests of one run go out one after another on the
 * same worker thread, each with its own client shut down in finally. Errors are swallowed per URL,
 * so one failing URL does not stop the rest.
 */
package com.qihoo360.newssdk.network.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.advert.EventTrack;
import com.qihoo360.newssdk.request.report.UrlRequest;
import com.qihoo360.newssdk.request.report.url.EventReportParams;
import com.qihoo360.newssdk.task.ReportTask;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class EventReporter extends ReportTask {
    
    private final Context context;
    /**
     * Must be an EventReportParams at run time, since dispatch casts it.
     */
    private final UrlRequest provider;
    private final String eventType;
    
    public EventReporter(Context context, UrlRequest controller, String eventType) {
        // Kept as given, not switched to the application context as the other tasks here do.
        this.context = context;
        this.provider = controller;
        this.eventType = eventType;
    }
    
    public void start() {
        if (DEBUG) {
            Log.d("NEWS_SDK_REPORT", "fetch");
        }

        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }

    private void dispatch() {
        // A null or empty ad list sends nothing.
        List<Ad> ads = ((EventReportParams) provider).getAds();
        if (ads != null && ads.size() > 0) {
            // event type codes: pv=1, click=2, open=3, begin_download=4, downloaded=5, installed=6, opened=7
            for (Ad ad : ads) {
                // The type is compared again for each ad; an unknown type matches no branch, so
                // every ad is skipped. With "click" and two ads, reportItem runs twice with code
                // 2.
                if (eventType.equals("pv")) {
                    reportItem(ad, 1);
                } else if (eventType.equals("click")) {
                    reportItem(ad, 2);
                } else if (eventType.equals("open")) {
                    reportItem(ad, 3);
                } else if (eventType.equals("begin_download")) {
                    reportItem(ad, 4);
                } else if (eventType.equals("downloaded")) {
                    reportItem(ad, 5);
                } else if (eventType.equals("installed")) {
                    reportItem(ad, 6);
                } else if (eventType.equals("opened")) {
                    reportItem(ad, 7);
                }
            }
        }
    }
    
    /**
     * The int parameter shadows the String field of the same name, so here eventType is the
     * numeric code. With code 2 and tracks (1, [u1]) and (2, [u2, u3]), u2 then u3 are sent.
     */
    private void reportItem(Ad ad, int eventType) {
        if (ad == null || ad.eventTracks == null || ad.eventTracks.size() <= 0) {
            return;
        }
        for(EventTrack et : ad.eventTracks) {
            if(et != null && et.eventType == eventType) {
                if (et.notifyUrls != null && et.notifyUrls.size() > 0) {
                    for (String url : et.notifyUrls) {
                        sendUrl(url);
                    }
                }
            }
        }
    }
    
    private void sendUrl(String url) {
        // Null and empty URLs are skipped before any client is created.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (DEBUG) {
            Log.d("NEWS_SDK_REPORT", "reporttype = " + eventType + " and url = " + url);
        }

        HttpClient httpClient = null;
        try {
            // The system http.agent property becomes the User-Agent of the client params, so every
            // request from this client carries it.
            String agent = System.getProperty("http.agent");
            if (DEBUG) {
                Log.d("NEWS_SDK_REPORT", "ua = " + agent);
            }

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setUserAgent(params, agent);


            HttpGet httpGet = new HttpGet(url);
            // Assigned before execute so finally can shut the client down even when the request
            // throws.
            httpClient = new DefaultHttpClient(params);

            HttpParams httpParameters = new BasicHttpParams();
            // These request params bound the connect wait and the read wait, at 15 s each. The
            // client's User-Agent setting still applies.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            httpGet.setParams(httpParameters);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            if (DEBUG) {
                Log.d("NEWS_SDK_REPORT", "statusCode:" + statusCode);
            }
        } catch (Exception e) {
        } finally {
            if (httpClient != null) {
                // Runs on success and failure alike, releasing the connection before the loop
                // sends the next URL.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

}
