// Stand-in for the ad SDK's com.ak.android.engine.nav.NativeAdLoaderListener:
// a plain stand-in with only the members the news SDK calls.
package com.ak.android.engine.nav;

import java.util.ArrayList;

public interface NativeAdLoaderListener {

    void onAdLoadSuccess(ArrayList<NativeAd> ads);

    void onAdLoadFailed(int code, String message);
}
