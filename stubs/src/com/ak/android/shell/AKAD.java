// Stand-in for the ad SDK's com.ak.android.shell.AKAD:
// a plain stand-in with only the members the news SDK calls, plus static hooks for tests and
// the example (putAds/getAds, getApkListener). No network.
package com.ak.android.shell;

import android.content.Context;

import com.ak.android.engine.download.ApkListener;
import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AKAD {

    private static final Map<String, List<NativeAd>> ADS = new HashMap<String, List<NativeAd>>();
    private static volatile ApkListener apkListener;

    private AKAD() {
    }

    public static NativeAdLoader getNativeAdLoader(Context context, NativeAdLoaderListener listener, AdSpace[] adSpaces) {
        return new NativeAdLoader(listener, adSpaces);
    }

    /** Keeps the listener; APK events reach it only when a caller fires them (see getApkListener). */
    public static void setApkListener(Context context, ApkListener listener) {
        apkListener = listener;
    }

    /** Test and example hook: the listener last set, or null. */
    public static ApkListener getApkListener() {
        return apkListener;
    }

    /** Test and example hook: the ads answered for adSpaceId from now on; null or empty removes them. */
    public static void putAds(String adSpaceId, List<NativeAd> ads) {
        synchronized (ADS) {
            if (ads == null || ads.isEmpty()) {
                ADS.remove(adSpaceId);
            } else {
                ADS.put(adSpaceId, new ArrayList<NativeAd>(ads));
            }
        }
    }

    /** A copy of the ads put for adSpaceId, empty if none. */
    public static List<NativeAd> getAds(String adSpaceId) {
        synchronized (ADS) {
            List<NativeAd> ads = ADS.get(adSpaceId);
            return ads == null ? Collections.<NativeAd>emptyList() : new ArrayList<NativeAd>(ads);
        }
    }
}
