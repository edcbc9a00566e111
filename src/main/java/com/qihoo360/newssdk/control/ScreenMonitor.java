/*
 * Listens for the screen turning on and then refreshes the channel manager, the policy config and
 * the request scheduler, in that order. register must run before any event arrives, and unregister
 * removes the single shared receiver.
 */
package com.qihoo360.newssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.location.RequestScheduler;
import com.qihoo360.newssdk.control.policy.PolicyConfig;

public class ScreenMonitor {
    private static final boolean debug = NewsSDK.isDebug();

    /**
     * One static receiver instance is shared, so unregister removes the same object that register
     * added.
     */
    private static final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only screen-on intents trigger the refresh, and any other action is ignored.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                if (debug) {
                    Log.i("ScreenStatusMonitor", "screen-on");
                }

                onScreenOn();
            }
        }
    };

    public static void register(Context context) {
        if (debug) {
            Log.d("ScreenStatusMonitor", "init");
        }

        // Android delivers screen-on broadcasts only to receivers registered at runtime, so the
        // receiver is registered from code; any failure here is swallowed and leaves it
        // unregistered.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void unregister(Context context) {
        try {
            // Android throws when the receiver was never registered, and the catch absorbs that,
            // so calling unregister without register does nothing.
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    // Lets the managers refresh their state once the screen turns on.
    private static void onScreenOn() {
        NewsChannelManager.refresh();
        PolicyConfig.refresh();
        RequestScheduler.syncNow();
    }
}
