// Stand-in for the ad SDK's com.ak.android.engine.nav.NativeAd:
// a plain stand-in with only the members the news SDK calls. Tests and the example subclass it
// and hand their ads to AKAD.putAds; the news SDK casts a NativeAd to Na.
package com.ak.android.engine.nav;

import com.ak.android.other.news.Na;

import org.json.JSONObject;

public abstract class NativeAd implements Na {

    /** Ad fields: title, desc, logo, contentimg, btntext, ext_text, w, h. */
    public abstract JSONObject getContent();

    /** 1 = app download ad (see getAPPInfo), other values open a page. */
    public abstract int getActionType();

    public abstract String getAdSpaceId();

    /** App fields of a download ad: app_name, app_pkg, app_vc. */
    public abstract JSONObject getAPPInfo();
}
