/*
 * Turns share-result broadcasts into ShareListener callbacks, using a static receiver guarded by a
 * permission named after the SDK's package name. Incoming intents are mapped to success or failure
 * and delivered, under the lock on the shared list, to every listener still reachable through its
 * weak reference. Unlike the login path, listeners can also be removed explicitly.
 */
package com.qihoo360.newssdk.control.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo360.newssdk.NewsSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShareManager {

    private static final ArrayList<WeakReference<ShareListener>> listeners = new ArrayList<WeakReference<ShareListener>>();

    private static final BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatch(intent);
        }
    };

    public static final void register(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_QIHOO_NEWSDK_SHARE_FAIL");
            filter.addAction("ACTION_QIHOO_NEWSDK_SHARE_SUCCESS");
            // Any registration error is swallowed, leaving share callbacks silent rather than
            // failing the caller.
            context.registerReceiver(shareReceiver, filter, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST", null);
        } catch (Exception e) {
        }
    }

    public static final void unregister(Context context) {
        try {
            context.unregisterReceiver(shareReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * An object that is already present is not added a second time.
     */
    public static final void addListener(ShareListener listener) {
        synchronized (listeners) {
            purgeListeners();
            for (WeakReference<ShareListener> l : listeners) {
                if (l.get() == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<ShareListener>(listener));
        }
    }

    private static final void dispatch(Intent intent) {
        // event stays 0 for an unknown action, so nothing is delivered; a failure without the
        // error-code extra reports code 0.
        int event = 0, code = 0;

        if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_SHARE_SUCCESS")) {
            event = 1;
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_SHARE_FAIL")) {
            event = 2;
            code = intent.getIntExtra("KEY_ERROR_CODE", 0);
        }

        synchronized (listeners) {
            purgeListeners();
            for (WeakReference<ShareListener> l : listeners) {
                ShareListener listener = l.get();
                if (listener != null) {
                    if (event == 1) {
                        listener.onSuccess();
                    } else if (event == 2) {
                        listener.onFail(code);
                    }
                }
            }
        }
    }

    /**
     * Removes only the first match found from the end, compared by reference identity. Because
     * addListener keeps one entry per object, this removes the listener entirely.
     */
    public static final void removeListener(ShareListener listener) {
        synchronized (listeners) {
            purgeListeners();
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).get() == listener) {
                    listeners.remove(i);
                    return;
                }
            }
        }
    }

    private static final void purgeListeners() {
        // Iterates backward so removals don't shift indices still to be checked; callers hold the
        // lock.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).get() == null) {
                listeners.remove(i);
            }
        }
    }
}
