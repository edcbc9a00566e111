/*
 * Turns login broadcasts into LoginListener callbacks. register installs a static receiver for the
 * success, failure and logout actions, limited to senders holding a permission named after the
 * SDK's package name, and adds the LoginObserver singleton as a listener. Each received intent is
 * mapped to an event and forwarded, under the lock on the shared weakly referenced listeners list,
 * to every live listener.
 */
package com.qihoo360.newssdk.control.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.login.LoginObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoginManager {

    private static final ArrayList<WeakReference<LoginListener>> listeners = new ArrayList<WeakReference<LoginListener>>();

    private static final BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dispatch(intent);
        }

    };

    public static final void register(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS");
            filter.addAction("ACTION_QIHOO_NEWSDK_LOGIN_FAIL");
            filter.addAction("ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT");
            // Registration failures are swallowed, so a failed call leaves the SDK without login
            // events but still registers the observer below.
            context.registerReceiver(loginReceiver, filter, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST", null);
        } catch (Exception e) {
        }
        LoginObserver.getInstance().registerLoginListener();
    }

    public static final void unregister(Context context) {
        try {
            // Unregistering a receiver that was never registered throws; the exception is caught
            // here, so repeated calls do not propagate errors.
            context.unregisterReceiver(loginReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same identity-based duplicate check as the other managers: one entry per object,
     * with dead references purged first.
     */
    public static final void addListener(LoginListener listener) {
        synchronized (listeners) {
            purgeListeners();
            for (WeakReference<LoginListener> l : listeners) {
                if (l.get() == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<LoginListener>(listener));
        }
    }

    private static final void dispatch(Intent intent) {
        // event 0 means an unrecognized action, which reaches no callback; 1, 2 and 3 select
        // success, failure and logout.
        int event = 0, code = 0;
        Bundle bundle = null;

        if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS")) {
            event = 1;
            bundle = intent.getExtras();
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_LOGIN_FAIL")) {
            event = 2;
            // A failure broadcast without the error-code extra reports code 0.
            code = intent.getIntExtra("KEY_ERROR_CODE", 0);
            bundle = intent.getExtras();
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT")) {
            event = 3;
            bundle = intent.getExtras();
        }

        synchronized (listeners) {
            purgeListeners();
            for (WeakReference<LoginListener> l : listeners) {
                LoginListener listener = l.get();
                if (listener != null) {
                    if (event == 1) {
                        listener.onSuccess(bundle);
                    } else if (event == 2) {
                        listener.onFail(code, bundle);
                    } else if (event == 3) {
                        listener.onLogout(bundle);
                    }
                }
            }
        }
    }

    private static final void purgeListeners() {
        // The backward walk keeps unvisited indices stable while cleared references are removed;
        // callers hold the lock.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).get() == null) {
                listeners.remove(i);
            }
        }
    }
}
