package com.example.newshost;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;

/**
 * A host app's Activity: it hands the SDK its settings and starts it. (The app id, key and secret the SDK
 * uses are its build-time SdkConfig values; the Bundle's count only where SdkConfig leaves them empty.)
 */
public class HostActivity extends Activity {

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
    }
}
