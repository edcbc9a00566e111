// Stand-in for the ad SDK's com.ak.android.other.news.ActCallBack:
// a plain stand-in with only the members the news SDK calls.
package com.ak.android.other.news;

import org.json.JSONObject;

/** Answer to Na.onNaAdClick: actionType 0 = open a page, 1 = app download; data = the action's fields. */
public interface ActCallBack {

    void onActionCall(int actionType, JSONObject data);
}
