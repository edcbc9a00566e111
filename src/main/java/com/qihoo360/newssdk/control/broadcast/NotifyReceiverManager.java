/*
 * Relays notification-click broadcasts to DownloadNotifyListener objects, keeping them in a static
 * list of weak references. register hooks one shared receiver to two click actions. dispatch reads
 * the download id and calls onDownloadedNotifyClicked or onInstalledNotifyClicked on every live
 * listener while holding the list lock.
 */
package com.qihoo360.newssdk.control.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NotifyReceiverManager {

    /**
     * A listener stays subscribed only while something else holds it strongly; its entry is
     * dropped once the listener has been collected.
     */
    private static final ArrayList<WeakReference<DownloadNotifyListener>> listeners = new ArrayList<WeakReference<DownloadNotifyListener>>();

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            dispatch(intent);
        }
    };

    public static final void register(final Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOADED_NOTIFY_CLICKED");
            filter.addAction("ACTION_QIHOO_NEWSDK_INSTALLED_NOTIFY_CLICKED");
            // Only senders with the package's NEWS_SDK_BROADCAST permission are delivered, and
            // callbacks run on the main thread. Failures are ignored silently.
            context.registerReceiver(receiver, filter, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST", null);
        } catch (Exception e) {
        }
    }

    public static final void unregister(final Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    public static final void addListener(DownloadNotifyListener listener) {
        synchronized (listeners) {
            // Purges collected entries first, then skips an object already present, so each
            // listener appears at most once.
            purgeListeners();
            for (WeakReference<DownloadNotifyListener> r : listeners) {
                DownloadNotifyListener l = r.get();
                if (l == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<DownloadNotifyListener>(listener));
        }
    }

    private static final void dispatch(Intent intent) {
        int eventType = 0;
        String downloadId = null;

        Bundle extras = intent.getExtras();
        // Intents without extras or an action are ignored. An unknown action leaves eventType at
        // 0, so no listener is called.
        if (extras == null || intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOADED_NOTIFY_CLICKED")) {
            eventType = 1;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_INSTALLED_NOTIFY_CLICKED")) {
            eventType = 2;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
        }

        // Callbacks run inside the loop under the lock, so they must not register a new listener;
        // adding to the list mid-iteration would throw ConcurrentModificationException.
        synchronized (listeners) {
            purgeListeners();
            for (WeakReference<DownloadNotifyListener> r : listeners) {
                DownloadNotifyListener l = r.get();
                if (l != null) {
                    if (eventType == 1) {
                        l.onDownloadedNotifyClicked(downloadId);
                    } else if (eventType == 2) {
                        l.onInstalledNotifyClicked(downloadId);
                    }
                }
            }
        }
    }

    /**
     * Expects the caller to hold the listeners lock. It iterates backward so that each removal
     * leaves unvisited indices unchanged.
     */
    private static final void purgeListeners() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            DownloadNotifyListener l = listeners.get(i).get();
            if (l == null) {
                listeners.remove(i);
            }
        }
    }

}
