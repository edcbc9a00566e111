// Stand-in for the ad SDK's com.ak.android.other.news.Na:
// a plain stand-in with only the members the news SDK calls (impression and click of a native ad).
package com.ak.android.other.news;

import android.view.View;

public interface Na {

    void onNaAdShowed(View view, int type);

    /** The news SDK passes null as the first argument. */
    void onNaAdClick(Object activity, View view, int type, ActCallBack callBack);
}
