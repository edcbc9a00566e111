/*
 * Fetches the channel list with a GET task built from RequestFactory's config request, then hands
 * the parsed Channel list to a listener. Parsing runs inside the task callback: errno 0 gives
 * Channel.parseList of the "data" array, and any other errno gives null.
 */
package com.qihoo360.newssdk.request;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request2.RequestFactory;
import com.qihoo360.newssdk.network.task.GetFetchTask;
import com.qihoo360.newssdk.category.Channel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelRequestManager {

    /**
     * Receives null for a non-zero errno. It is not called at all if parsing throws.
     */
    public interface ChannelListener {
        void onChannelsLoaded(List<Channel> channels);
    }

    public static void requestChannels(final Context context, final ChannelListener listener) {
        Request request = RequestFactory.createConfigRequest();
        // A null request starts nothing, so the listener never hears back.
        if (request != null) {
            new GetFetchTask(context, request, new GetFetchTask.Callback() {
                @Override
                public void onFetchFinished(Context context, long refId, long queueDelay, Request request, String response, int statusCode) {
                    try {
                        if (listener != null) {
                            JSONObject jsonObj = new JSONObject(response);
                            // optInt yields 0 when "errno" is absent, so a response without it is
                            // treated as success.
                            int errno = jsonObj.optInt("errno");
                            if (errno == 0) {
                                JSONArray dataArr = jsonObj.optJSONArray("data");
                                List<Channel> channels = Channel.parseList(context, dataArr);
                                listener.onChannelsLoaded(channels);
                            } else {
                                listener.onChannelsLoaded(null);
                            }
                        }
                    } catch (Exception e) {
                        // Only the exception text is logged. The listener is not notified, and an
                        // exception thrown by the listener itself also ends up here.
                        Log.e("ChannelRequestManager", "" + e);
                    }
                }
            }).start();
        }
    }
}
