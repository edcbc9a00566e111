package com.qihoo360.newssdk.control.location;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request.LocationRequestManager;
import com.qihoo360.newssdk.storage.SdkStatusStore;

/**
 * Time-gated location and city-list queries. Both requests fill LocationCache; the query time is
 * stamped when the request is sent, so a failed request waits for the next window as well.
 */
public class RequestScheduler {
    private static final boolean DEBUG = NewsSDK.isDebug();

    private static final long LOCATION_INTERVAL = 30 * 60 * 1000L;
    private static final long CITY_LIST_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * Called from NewsSDK.uninit. The requests hold no state between calls (each one finishes on
     * its own fetch thread), so there is nothing to release.
     */
    public static void init(Context context) {
        if (DEBUG) {
            Log.d("RequestScheduler", "init");
        }
    }

    public static void sync(Context context) {
        long now = System.currentTimeMillis();
        if (now - SdkStatusStore.getLastQueriedLocationTime(context) > LOCATION_INTERVAL) {
            SdkStatusStore.setLastQueriedLocationTime(context, now);
            LocationRequestManager.requestLocation(context, null);
        }
        if (now - SdkStatusStore.getLastQueriedCityListTime(context) > CITY_LIST_INTERVAL) {
            SdkStatusStore.setLastQueriedCityListTime(context, now);
            LocationRequestManager.requestCityList(context, null);
        }
    }

    public static void syncNow() {
        sync(NewsSDK.getContext());
    }

    /**
     * Sends both requests now, whatever the last query times are.
     */
    public static void prefetchAll() {
        Context context = NewsSDK.getContext();
        long now = System.currentTimeMillis();
        SdkStatusStore.setLastQueriedLocationTime(context, now);
        LocationRequestManager.requestLocation(context, null);
        SdkStatusStore.setLastQueriedCityListTime(context, now);
        LocationRequestManager.requestCityList(context, null);
    }
}
