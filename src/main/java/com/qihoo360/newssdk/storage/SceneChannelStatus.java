/*
 * Stores three values for each scene in the "scene_channel_status" group: a refresh time, a time
 * and a channel list string. Each is kept under the scene name plus its own suffix. The getters
 * return 0 for an unset time and null for an unset list.
 */
package com.qihoo360.newssdk.storage;

import android.content.Context;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.PrefHelper;

public class SceneChannelStatus {
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static long getRefreshTime(Context context, String scene) {
        // For scene "home" the key is "home_refresh_time". The distinct suffixes keep one scene's
        // three values apart in the shared group.
        return PrefHelper.getLong(context, scene + "_refresh_time", 0, "scene_channel_status");
    }

    public static void setRefreshTime(Context context, String scene, long time) {
        PrefHelper.setLong(context, scene + "_refresh_time", time, "scene_channel_status");
    }

    public static long getTime(Context context, String scene) {
        return PrefHelper.getLong(context, scene + "_time", 0, "scene_channel_status");
    }

    public static void setTime(Context context, String scene, long time) {
        PrefHelper.setLong(context, scene + "_time", time, "scene_channel_status");
    }

    public static String getChannelList(Context context, String scene) {
        return PrefHelper.getString(context, scene + "_list", null, "scene_channel_status");
    }

    public static void setChannelList(Context context, String scene, String channelList) {
        PrefHelper.setString(context, scene + "_list", channelList, "scene_channel_status");
    }
}
