/*
 * Loads native ads for the ad spaces a request describes and hands them to a ListCallback with
 * start and end timestamps. start() submits fetchAds() to the inherited EXECUTOR. fetchAds() casts
 * the request to AdSpaceRequest, builds the AdSpace array and passes it to an AKAD native loader.
 * The loader's listener reports success or failure. The callback therefore runs on whatever thread
 * the loader uses, or on the executor thread when no ad spaces exist. Every outcome passes the
 * same request object back, with a list on success and null otherwise.
 */
package com.qihoo360.newssdk.network.task;

import android.content.Context;
import android.util.Log;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdLoader;
import com.ak.android.shell.AKAD;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request.impl.AdSpaceRequest;
import com.qihoo360.newssdk.task.FetchTask;

import java.util.ArrayList;
import java.util.List;

public class NativeAdFetchTask extends FetchTask {

    /**
     * Receives the outcome of one fetch. ads is null when no ad spaces were built or loading
     * failed, and both times are epoch milliseconds from System.currentTimeMillis().
     */
    public static interface ListCallback {
        void onFetched(Context context, long startTime, long endTime, Request request, List<Object> ads);
    }

    private final Context appContext;
    private final Request request;
    private final ListCallback listener;

    public NativeAdFetchTask(Context context, Request request, ListCallback listener) {
        // Keeping the application context rather than the caller's stops a short-lived context
        // such as an Activity from being held by the loader listener.
        appContext = context.getApplicationContext();
        this.request = request;
        this.listener = listener;
    }

    public void start() {
        // The returned future is kept in the inherited field, and the fetch itself runs later on
        // an executor thread.
        future = EXECUTOR.submit(new Runnable() {

            @Override
            public void run() {
                fetchAds();
            }
        });
    }

    private void fetchAds() {
        // Final so the anonymous listener can report this same start time when the asynchronous
        // load finishes.
        final long startTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch begin " + startTime);
        }
        // The cast requires the request given to the constructor to be an AdSpaceRequest; any
        // other type throws ClassCastException on the executor thread.
        AdSpace[] adSpace = ((AdSpaceRequest) request).buildAdSpaces();
        if (adSpace != null && adSpace.length > 0) {
            NativeAdLoader adLoader = AKAD.getNativeAdLoader(appContext,
                    new NativeAdLoaderListener() {
                        @Override
                        public void onAdLoadSuccess(ArrayList<NativeAd> list) {
                            long endTime = System.currentTimeMillis();
                            if (DEBUG) {
                                Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end " + endTime);
                                if (list != null && list.size() > 0) {
                                    for (NativeAd ad : list) {
                                        Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end AdSpaceId:" + ad.getAdSpaceId());
                                        Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end ActionType:" + ad.getActionType());
                                        Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end Content:" + ad.getContent());
                                        Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end APPInfo:" + ad.getAPPInfo());
                                    }
                                }
                            }
                            if (listener != null) {
                                // Copies the NativeAd items into a List<Object>, the element type
                                // the callback declares, because an ArrayList<NativeAd> cannot be
                                // passed as a List<Object>.
                                List<Object> adFinalList = new ArrayList<Object>();
                                adFinalList.addAll(list);
                                listener.onFetched(appContext, startTime, endTime, request, adFinalList);
                            }
                        }

                        @Override
                        public void onAdLoadFailed(int arg0, String arg1) {
                            long endTime = System.currentTimeMillis();
                            if (DEBUG) {
                                Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end " + endTime);
                                Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end arg0:" + arg0);
                                Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end arg1:" + arg1);
                            }
                            if (listener != null) {
                                listener.onFetched(appContext, startTime, endTime, request, null);
                            }
                        }
                    }, adSpace);
            // When no loader is returned, nothing is loaded and the callback is not invoked for
            // this fetch.
            if (adLoader != null) {
                adLoader.loadAds();
            }
        } else {
            // With no ad spaces, the callback fires at once with a null list, so this branch still
            // yields a result.
            long endTime = System.currentTimeMillis();
            if (DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end " + endTime);
            }
            if (listener != null) {
                listener.onFetched(appContext, startTime, endTime, request, null);
            }
        }
    }
}
