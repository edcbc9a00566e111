package com.example.newshost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.exportui.NewsEmbedPortalView;

/**
 * A host app's Activity: it hands the SDK its settings and starts it, shows the news portal for its scene and
 * forwards its lifecycle to it. (The app id, key and secret the SDK uses are its build-time SdkConfig values;
 * the Bundle's count only where SdkConfig leaves them empty.)
 */
public class HostActivity extends Activity {

    /** The host's own number for the place the portal sits in (reports and per-scene settings use it). */
    static final int SCENE = 1;

    private NewsEmbedPortalView portal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle settings = new Bundle();
        settings.putString(NewsSDK.KEY_APP_ID, "YOUR_APP_ID");
        settings.putString(NewsSDK.KEY_APP_KEY, "YOUR_APP_KEY");
        settings.putString(NewsSDK.KEY_APP_SECRET, "YOUR_APP_SECRET");
        settings.putString(NewsSDK.KEY_MARKET, "example");
        settings.putBoolean(NewsSDK.KEY_IS_DEBUG, false);
        settings.putBoolean(NewsSDK.KEY_IS_SUPPORT_DOWNLOAD, false);
        settings.putBoolean(NewsSDK.KEY_IS_SUPPORT_LOGIN, false);
        settings.putBoolean(NewsSDK.KEY_IS_SUPPORT_SHARE_V1, false);
        settings.putBoolean(NewsSDK.KEY_IS_SUPPORT_SHARE_V2, false);
        settings.putBoolean(NewsSDK.KEY_IS_SUPPORT_STARTACTIVITY, false);
        NewsSDK.init(getApplicationContext(), settings);

        portal = new NewsEmbedPortalView(this);
        setContentView(portal);
        Bundle start = new Bundle();
        start.putInt(NewsExportArgsUtil.KEY_SCENE, SCENE);
        start.putInt(NewsExportArgsUtil.KEY_SUBSCENE, 1);
        portal.manualStart(start);
        portal.callOnCreate();
    }

    NewsEmbedPortalView getPortal() {
        return portal;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        portal.callOnNewIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        portal.callOnResume();
    }

    @Override
    protected void onPause() {
        portal.callOnPause();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        portal.callOnFocus(hasFocus);
    }

    @Override
    public void onBackPressed() {
        if (!portal.callOnBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        portal.callOnDestroy();
        super.onDestroy();
    }
}
