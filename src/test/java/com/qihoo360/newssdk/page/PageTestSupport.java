package com.qihoo360.newssdk.page;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.LoginInterface;

/** The start the page tests share: the SDK with login on, and a host that has user "ann" (qid 1) signed in. */
public final class PageTestSupport {

    private PageTestSupport() {
    }

    public static void initSignedIn(Application app, boolean nativeWeb) {
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_LOGIN, true);
        if (nativeWeb) {
            b.putBoolean(NewsSDK.KEY_IS_SUPPORT_NATIVEWEB, true);
        }
        NewsSDK.init(app, b);
        NewsSDK.setLoginInterface(new LoginInterface() {
            public void doLogin(Context context, Bundle bundle) {
            }

            public void doLogout(Context context, Bundle bundle) {
            }

            public Bundle getLoginInfo(Context context, Bundle bundle) {
                Bundle info = new Bundle();
                info.putString(LoginInterface.KEY_LOGININFO_QID, "1");
                info.putString(LoginInterface.KEY_LOGININFO_Q, "ann");
                info.putString(LoginInterface.KEY_LOGININFO_T, "t");
                return info;
            }
        });
    }
}
