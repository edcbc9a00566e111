/*
 * Tracks an update time and a count per key in the "media_update_count" preference group, stored
 * as one string of time, SEPARATOR and count. updateCount reads the previous entry with getValue,
 * merges the new count into it, and writes the result back through appendValue and putValue.
 * getRequestHtm and setRequestHtm use the same group under the fixed key REQUEST_HTM.
 */
package com.qihoo360.newssdk.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.PrefHelper;
import com.qihoo360.newssdk.util.StringSplitter;

import java.util.List;

public class MediaUpdateCountStore {
    private static final boolean DEBUG = NewsSDK.isDebug();

    private static final String REQUEST_HTM = "request_htm";

    /**
     * Joins time and count in stored values; changing it makes existing entries no longer split
     * into two parts.
     */
    private static String SEPARATOR = "!@#$%^&*";

    public static String getRequestHtm(Context ctx) {
        String htm = getValue(ctx, REQUEST_HTM);

        return htm;
    }

    public static void setRequestHtm(Context ctx, String htm) {
        // Null or empty input is ignored, so this method never clears the stored value.
        if (!TextUtils.isEmpty(htm)) {
            putValue(ctx, REQUEST_HTM, htm);
        }
    }

    public static void putValue(Context context, String key, String value) {
        if (DEBUG)
            Log.d("MediaUpdateCount", "put key:" + key + " value:" + value);
        PrefHelper.setString(context, key, value, "media_update_count");
    }

    public static void appendValue(Context context, String key, String updateTime, String count) {
        // Replaces the key's previous value rather than extending it; updateCount later splits it
        // back at SEPARATOR.
        String newValue = updateTime + SEPARATOR + count;
        putValue(context, key, newValue);
    }

    // stored value has the form updateTime + SEPARATOR + count
    public static String updateCount(Context context, String key, String updateTime, String count) {
        String oldValue = getValue(context, key);

        String newCount = count;
        // getValue defaults to "", so a key never written takes the else branch and is stored with
        // count "-2".
        if (!TextUtils.isEmpty(oldValue)) {
            List<String> list = StringSplitter.split(oldValue, SEPARATOR);

            if (list != null && list.size() == 2) {
                // Once "-2" is stored, every later call keeps it, whatever count is passed.
                if (list.get(1).equals("-2")) {
                    newCount = "-2";
                } else {
                    // A non-numeric stored time, updateTime or count throws NumberFormatException
                    // before anything is written.
                    long lastUpdateTime = Long.parseLong(list.get(0));
                    long newUpdateTime = Long.parseLong(updateTime);
                    // Example: with stored "100" + SEPARATOR + "3" and count "2", updateTime "200"
                    // gives "5", while updateTime "50" gives "2". A stored count of "-1" with a
                    // time that is not older gives "0". The passed updateTime is stored in every
                    // case.
                    if (lastUpdateTime > newUpdateTime) {
                        newCount = count;
                    } else if (list.get(1).equals("-1")) {
                        newCount = "0";
                    } else {
                        newCount = Integer.toString(Integer.parseInt(count) + Integer.parseInt(list.get(1)));
                    }
                }
            }
        } else {
            newCount = "-2";
        }
        appendValue(context, key, updateTime, newCount);
        return newCount;
    }

    public static String getValue(Context context, String key) {
        String value = PrefHelper.getString(context, key, "", "media_update_count");

        if (DEBUG)
            Log.d("MediaUpdateCount", "get key:" + key + " value:" + value);
        return value;
    }
}
