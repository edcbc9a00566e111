package com.qihoo360.newssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.qihoo360.newssdk.env.constant.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsSdkParamsTest {

    @Test
    public void sdkConfigValueWinsAndEmptyConfigFallsBackToBundle() {
        Context ctx = RuntimeEnvironment.getApplication();
        Bundle b = new Bundle();
        b.putString(NewsSDK.KEY_APP_KEY, "host_key");
        b.putBoolean(NewsSDK.KEY_OPEN_SDK_MODE, false);
        b.putString(NewsSDK.KEY_TT_PARTENER, "host_partner");
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD, true);
        NewsSDK.updateParams(ctx, b);

        // non-empty SdkConfig literals win over the bundle
        assertEquals(SdkConfig.getAppKey(), NewsSDK.getAppKey());
        assertTrue(NewsSDK.isOpenSdkMode());
        // an empty SdkConfig literal hands the choice to the bundle
        assertEquals("host_partner", NewsSDK.getTtParter());
    }

    @Test
    public void secondCallChangesOnlyWhatItsBundleSupplies() {
        Context ctx = RuntimeEnvironment.getApplication();
        Bundle first = new Bundle();
        first.putString(NewsSDK.KEY_MARKET, "m1");
        first.putString(NewsSDK.KEY_TT_SECRET_KEY, "secret1");
        first.putBoolean(NewsSDK.KEY_IS_SUPPORT_LOGIN, true);
        first.putInt(NewsSDK.KEY_APPINFO_SCENE, 7);
        first.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD, true);
        NewsSDK.updateParams(ctx, first);

        Bundle second = new Bundle();
        second.putString(NewsSDK.KEY_MARKET, "m2");
        NewsSDK.updateParams(ctx, second);

        assertEquals("m2", NewsSDK.getMarket());
        assertEquals("secret1", NewsSDK.getTtSecretKey());
        assertTrue(NewsSDK.isSupportLogin());
        assertEquals(7, NewsSDK.getAppInfoPageScene());
        assertTrue(NewsSDK.isSupportCustomMvadDownload());
    }
}
