/*
 * Keeps one info string per channel in the "channel_operator_status" preference group through
 * PrefHelper, keyed by channel name. getChannelInfo and setChannelInfo each read or write a single
 * key. getChannelInfos walks every key the group reports and gathers the values, and
 * copyLocalChannelInfo is built from the two single-key calls.
 */
package com.qihoo360.newssdk.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class ChannelOperatorStatus {
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static String getChannelInfo(Context context, String channel) {

        // A channel with nothing saved yields null, not an empty string.
        String value = PrefHelper.getString(context, channel, null, "channel_operator_status");

        if (DEBUG)
            Log.d("UserChannelOperator", "getLastSceneChannelTemplateList channel:" + channel + " value:" + value);

        return value;
    }

    public static void setChannelInfo(Context context, String channel, String channelInfo) {
        if (DEBUG)
            Log.d("UserChannelOperator", "setUserChannelOperator channel:" + channel + " channelInfo:" + channelInfo);

        PrefHelper.setString(context, channel, channelInfo, "channel_operator_status");
    }

    public static List<String> getChannelInfos(Context context) {
        List<String> ret = new ArrayList<>();

        String[] keys = PrefHelper.getKeys(context, "channel_operator_status");

        if (keys != null && keys.length > 0) {
            for (String key : keys) {

                // Empty keys and empty values are skipped, so the result holds only non-empty
                // strings in the order getKeys gives them. It is an empty list when the group has
                // no keys or getKeys returns null.
                if (TextUtils.isEmpty(key)) continue;

                String value = PrefHelper.getString(context, key, null, "channel_operator_status");
                if (!TextUtils.isEmpty(value)) {
                    ret.add(value);
                }
            }
        }


        return ret;
    }

    // copies the info stored under every key starting with "local" to the given channel key
    public static void copyLocalChannelInfo(Context context, String oldChannel, String channelInfo) {

        String[] keys = PrefHelper.getKeys(context, "channel_operator_status");

        if (keys != null && keys.length > 0) {
            for (int i = 0; i < keys.length; i++) {

                if (TextUtils.isEmpty(keys[i])) continue;

                if (keys[i].startsWith("local")) {
                    // Every match is written into the same key, the channelInfo argument, so when
                    // several keys start with "local" the last one visited decides what is stored
                    // there.
                    setChannelInfo(context, channelInfo, getChannelInfo(context, keys[i]));
                }
            }
        }
    }
}
