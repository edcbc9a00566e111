// Stand-in for the ad SDK's com.ak.android.engine.navbase.NativeAdLoader:
// a plain stand-in with only the members the news SDK calls; no network, the ads come from
// AKAD.putAds.
package com.ak.android.engine.navbase;

import android.os.Handler;
import android.os.Looper;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.shell.AKAD;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader {

    /** Code passed to onAdLoadFailed when no ad was put for any of the spaces. */
    public static final int ERROR_NO_AD = 1;

    private final NativeAdLoaderListener listener;
    private final AdSpace[] adSpaces;

    /** Made by AKAD.getNativeAdLoader. */
    public NativeAdLoader(NativeAdLoaderListener listener, AdSpace[] adSpaces) {
        this.listener = listener;
        this.adSpaces = adSpaces == null ? new AdSpace[0] : adSpaces.clone();
    }

    /**
     * Answers later on the main looper: onAdLoadSuccess with the ads put for the spaces, in space
     * order and at most adNum per space, else onAdLoadFailed(ERROR_NO_AD, ...).
     */
    public void loadAds() {
        final ArrayList<NativeAd> ads = new ArrayList<NativeAd>();
        for (AdSpace space : adSpaces) {
            if (space == null) {
                continue;
            }
            List<NativeAd> put = AKAD.getAds(space.adSpaceId);
            int n = space.adNum > 0 ? Math.min(space.adNum, put.size()) : put.size();
            ads.addAll(put.subList(0, n));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ads.isEmpty()) {
                    listener.onAdLoadFailed(ERROR_NO_AD, "no ad");
                } else {
                    listener.onAdLoadSuccess(ads);
                }
            }
        });
    }
}
