/*
 * Forwards a city lookup result to a portal view's handler. When the city has no ID and a level of
 * at least 1, its name goes to the portal as a media-update check.
 */
package com.qihoo360.newssdk.exportui;

import android.os.Message;
import android.util.Log;

import com.qihoo360.newssdk.request.CityModels;
import com.qihoo360.newssdk.request2.Request;

class MediaUpdateCallback {
    NewsEmbedPortalView portal;
    public void onResponse(Request request, CityModels.CityInfo info) {
        // A null result, a nonzero city ID or a level below 1 posts nothing and does not log.
        if (info != null && info.cityId == 0 && info.level >= 1) {
            Message msg = portal.loopHandler.obtainMessage();
            msg.what = NewsEmbedPortalView.LoopHandler.MSG_CHECK_MEDIA_UPDATE;
            msg.obj = info.cityName;
            portal.loopHandler.sendMessage(msg);
            if (NewsEmbedPortalView.debug) {
                Log.d("NewsEmbedPortalView", ",media no update response and no update");
            }
        }
    }

}
