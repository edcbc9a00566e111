/*
 * Holds SDK-wide status in the "news_sdk_status" preference group under fixed string keys. It
 * stores timestamps of the last news policy query, channel check, location query, city list query
 * and scroll report, the last queried policy and channel strings, and a few boolean UI flags. Each
 * setter writes one key, and its matching getter reads the same literal key, returning 0 for an
 * unset time and null for an unset string. The methods do not depend on one another, so no call
 * order is required.
 */
package com.qihoo360.newssdk.storage;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.PrefHelper;

public class SdkStatusStore {

    /**
     * Evaluated once when the class loads, so switching debug on afterwards does not enable these
     * logs.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static void setLastQueryNewsPolicyTime(Context ctx, long ts) {
        if (DEBUG)
            Log.d("NewsSdkStatus", "setLastQueryNewsPolicyTime ts:" + ts);

        // The key literal must match the one in getLastQueryNewsPolicyTime, or the stored time is
        // never read back.
        PrefHelper.setLong(ctx, "sdk_status_last_query_news_policy_time", ts, "news_sdk_status");
    }

    public static long getLastQueryNewsPolicyTime(Context ctx) {
        long ts = PrefHelper.getLong(ctx, "sdk_status_last_query_news_policy_time", 0, "news_sdk_status");

        if (DEBUG)
            Log.d("NewsSdkStatus", "getLastQueryNewsPolicyTime value:" + ts);
        return ts;
    }

    public static void setLastQueryedNewsPolicys(Context ctx, String policys) {
        if (DEBUG)
            Log.d("NewsSdkStatus", "setLastQueryedNewsPolicys policys:" + policys);

        // Returns nothing and keeps no copy here; getLastQueryedNewsPolicys reads this same key
        // and gives null until it has been written.
        PrefHelper.setString(ctx, "sdk_status_last_queryed_news_policys", policys, "news_sdk_status");
    }

    public static String getLastQueryedNewsPolicys(Context ctx) {
        String policys = PrefHelper.getString(ctx, "sdk_status_last_queryed_news_policys", null, "news_sdk_status");

        if (DEBUG)
            Log.d("NewsSdkStatus", "getLastQueryedNewsPolicys value:" + policys);
        return policys;
    }

    public static void setLastCheckChannelsTime(Context ctx, long ts) {
        if (DEBUG)
            Log.d("NewsSdkStatus", "setLastCheckChannelsTime ts:" + ts);

        // Kept under its own key, apart from the channel strings below, so updating the check time
        // leaves them untouched.
        PrefHelper.setLong(ctx, "sdk_status_last_check_channel_time", ts, "news_sdk_status");
    }

    public static long getLastCheckChannelsTime(Context ctx) {
        long ts = PrefHelper.getLong(ctx, "sdk_status_last_check_channel_time", 0, "news_sdk_status");

        if (DEBUG)
            Log.d("NewsSdkStatus", "getLastCheckChannelsTime value:" + ts);
        return ts;
    }

    public static void setLastQueredChannels(Context ctx, String channels) {
        if (DEBUG)
            Log.d("NewsSdkStatus", "setLastQueredChannels channels:" + channels);

        // The three channel strings live under separate keys. This one carries the "sdk_status_"
        // prefix while the update and ext keys do not, so each getter must use its setter's exact
        // literal.
        PrefHelper.setString(ctx, "sdk_status_last_queryed_channels", channels, "news_sdk_status");
    }

    public static void setLastQueredChannelsUpdate(Context ctx, String channels) {
        if (DEBUG)
            Log.d("NewsSdkStatus", "setLastQueredChannelsUpdate channels:" + channels);

        PrefHelper.setString(ctx, "last_queryed_channels_update", channels, "news_sdk_status");
    }

    public static void setLastQueredChannelsExt(Context ctx, String channels) {
        if (DEBUG)
            Log.d("NewsSdkStatus", "setLastQueredChannelsExt channels:" + channels);

        PrefHelper.setString(ctx, "last_queryed_channels_ext", channels, "news_sdk_status");
    }

    public static String getLastQueredChannels(Context ctx) {
        // Null when no channel list was saved; the string comes back exactly as it was stored.
        String channels = PrefHelper.getString(ctx, "sdk_status_last_queryed_channels", null, "news_sdk_status");

        if (DEBUG)
            Log.d("NewsSdkStatus", "getLastQueredChannels value:" + channels);
        return channels;
    }

    public static String getLastQueredChannelsUpdate(Context ctx) {
        // Reads the key written by setLastQueredChannelsUpdate and gives null until that setter
        // has run.
        String channels = PrefHelper.getString(ctx, "last_queryed_channels_update", null, "news_sdk_status");

        if (DEBUG)
            Log.d("NewsSdkStatus", "getLastQueredChannelsUpdate value:" + channels);
        return channels;
    }

    public static String getLastQueredChannelsExt(Context ctx) {
        // Reads the key written by setLastQueredChannelsExt and gives null until that setter has
        // run.
        String channels = PrefHelper.getString(ctx, "last_queryed_channels_ext", null, "news_sdk_status");

        if (DEBUG)
            Log.d("NewsSdkStatus", "getLastQueredChannelsExt value:" + channels);
        return channels;
    }

    public static void setShowChannelEditRedDot(Context ctx, boolean value) {
        // The red dot and new channel guide flags are separate keys, so setting one does not
        // change the other.
        PrefHelper.setBoolean(ctx, "show_channel_edit_add_red_dot", value, "news_sdk_status");
    }

    public static void setShowChannelEditNewChannelGuide(Context ctx, boolean value) {
        PrefHelper.setBoolean(ctx, "show_channel_edit_add_new_channel_guide", value, "news_sdk_status");
    }

    public static boolean getShowChannelEditNewChannelGuide(Context ctx, boolean defaultValue) {
        return PrefHelper.getBoolean(ctx, "show_channel_edit_add_new_channel_guide", false, "news_sdk_status");
    }


    public static boolean getShowChannelEditRedDot(Context ctx, boolean defaultValue) {
        return PrefHelper.getBoolean(ctx, "show_channel_edit_add_red_dot", false, "news_sdk_status");
    }

    public static void setLastQueriedLocationTime(Context ctx, long ts) {
        if (DEBUG)
            Log.d("NewsSdkStatus", "setLastCheckChannelsTime ts:" + ts);

        // Location and city list times each have their own key, apart from the channel check time.
        PrefHelper.setLong(ctx, "sdk_status_last_queryed_location_time", ts, "news_sdk_status");
    }

    public static long getLastQueriedLocationTime(Context ctx) {
        long ts = PrefHelper.getLong(ctx, "sdk_status_last_queryed_location_time", 0, "news_sdk_status");

        if (DEBUG)
            Log.d("NewsSdkStatus", "getLastCheckChannelsTime value:" + ts);
        return ts;
    }

    public static void setLastQueriedCityListTime(Context ctx, long ts) {
        if (DEBUG)
            Log.d("NewsSdkStatus", "setLastCheckChannelsTime ts:" + ts);

        PrefHelper.setLong(ctx, "sdk_status_last_queryed_city_list_time", ts, "news_sdk_status");
    }

    public static long getLastQueriedCityListTime(Context ctx) {
        long ts = PrefHelper.getLong(ctx, "sdk_status_last_queryed_city_list_time", 0, "news_sdk_status");

        if (DEBUG)
            Log.d("NewsSdkStatus", "getLastCheckChannelsTime value:" + ts);
        return ts;
    }

    public static void setLastScrollReportTime(Context ctx, long ts) {
        if (DEBUG)
            Log.d("NewsSdkStatus", "setLastScrollReportTime ts:" + ts);

        PrefHelper.setLong(ctx, "sdk_status_last_scroll_report_time", ts, "news_sdk_status");
    }

    public static long getLastScrollReportTime(Context ctx) {
        // Gives 0 when no scroll report time has been saved.
        long ts = PrefHelper.getLong(ctx, "sdk_status_last_scroll_report_time", 0, "news_sdk_status");
        if (DEBUG)
            Log.d("NewsSdkStatus", "LAST_SCROLL_REPORT_TIME value:" + ts);

        return ts;
    }

    public static void setLastMediaNoUpdateRequest(Context ctx, String mediaNoUpdate) {
        if (DEBUG)
            Log.d("NewsSdkStatus", "setLastMediaNoUpdateRequest ts:" + mediaNoUpdate);

        // The value is written as a string even though the key ends in "_time", so any reader must
        // fetch it with a string getter.
        PrefHelper.setString(ctx, "last_request_media_no_update_time", mediaNoUpdate, "news_sdk_status");
    }

    public static void setMediaNoReddotShowClicked(Context ctx, boolean value) {
        // The key is spelled "medial_no_reddot_show_clicked"; any reader must use this exact
        // string.
        PrefHelper.setBoolean(ctx, "medial_no_reddot_show_clicked", value, "news_sdk_status");
    }
}
