package com.qihoo360.newssdk.control;

import android.content.Context;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.storage.SdkStatusStore;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK for the rule tests of control/*: every query time is stamped "now" first, so
 * init's time-gated fetches (channels, policy, location, city) stay off the network.
 */
public final class CoreTestSupport {
    private CoreTestSupport() {
    }

    public static Context initQuietly() {
        Context ctx = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        SdkStatusStore.setLastCheckChannelsTime(ctx, now);
        SdkStatusStore.setLastQueryNewsPolicyTime(ctx, now);
        SdkStatusStore.setLastQueriedLocationTime(ctx, now);
        SdkStatusStore.setLastQueriedCityListTime(ctx, now);
        Bundle bundle = new Bundle();
        bundle.putString(NewsSDK.KEY_MARKET, "test");
        bundle.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD, true);
        NewsSDK.init(ctx, bundle);
        return ctx;
    }
}
