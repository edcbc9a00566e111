/*
 * Relays show-news requests received as broadcasts to registered in-view listeners, then
 * broadcasts the outcome back. registerReceiver must be called before requests arrive, and it only
 * accepts senders holding the package-specific permission. Listeners are held weakly and asked in
 * registration order until one accepts. The reply carries the news id and whether any listener
 * showed it. All access to the listener list is synchronized on the list itself.
 */
package com.qihoo360.newssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * View内部请求展示新闻的接口管理
 *
 */
public class InViewNewsManager {
    
    private static final boolean debug = NewsSDK.isDebug();
    
    private static final ArrayList<WeakReference<InViewNewsListener>> listeners = new ArrayList<>();
    private static final BroadcastReceiver showNewsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchShowNews(intent);
        }
    };
    
    public static void registerReceiver(Context ctx) {
        // Failures to register are swallowed; unregisterReceiver likewise ignores the
        // IllegalArgumentException thrown for a receiver that was never registered.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW");
            ctx.registerReceiver(showNewsReceiver, filter, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST", null);
        } catch (Exception e) {
        }
    }
    
    public static void unregisterReceiver(Context ctx) {
        try {
            ctx.unregisterReceiver(showNewsReceiver);
        } catch (Exception e) {
        }
    }
    
    /**
     * Purges collected entries first, then skips the add if the same listener instance is already
     * present, compared by reference.
     */
    public static void addListener(InViewNewsListener l) {
        synchronized (listeners) {
            removeDeadListeners();
            for (WeakReference<InViewNewsListener> ref : listeners) {
                InViewNewsListener tmp = ref.get();
                if (tmp == l) {
                    return;
                }
            }
            listeners.add(new WeakReference<>(l));
        }
    }
    
    private static final void dispatchShowNews(Intent it) {
        int processId = 0;
        long tid = 0;
        String args = null;
        boolean bShowed = false;
        Bundle bd = it.getExtras();
        // For any other action, processId stays 0, so no listener is called and the reply still
        // goes out with id 0 and false.
        if (it.getAction().equals("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW")) {
            processId = 1;
            tid = bd.getLong("KEY_NEWS_ID");
            args = bd.getString("KEY_NEWS_JSON_STR");
        } 
        synchronized (listeners) {
            removeDeadListeners();
            for (WeakReference<InViewNewsListener> ref : listeners) {
                InViewNewsListener l = ref.get();
                if (l != null) {
                    if (processId == 1) {                        
                        // The first listener that returns true ends the loop, so later listeners
                        // are not asked; with listeners A, B and C where B returns true, C is
                        // never called.
                        bShowed = l.showNews(tid, args);
                        if(debug){
                            Log.d("InViewNewsManager", "taskId:"+tid + " bShowed:"+bShowed);
                        }
                        if (bShowed) {
                            break;
                        }
                    } 
                }
            }
        }
        // The reply is sent even when no listener accepted, with KEY_NEWS_RET false; it is skipped
        // only when the SDK context is null.
        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_SHOW");
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_NEWS_ID", tid);
        bundle.putBoolean("KEY_NEWS_RET", bShowed);
        intent.putExtras(bundle);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }
    
    /**
     * Walks backwards so that removing an index does not shift entries still to be visited.
     * Callers hold the listeners lock while this runs.
     */
    private static final void removeDeadListeners() {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            WeakReference<InViewNewsListener> ref = listeners.get(i);
            if (ref.get() == null) {
                listeners.remove(i);
            }
        }
    }
}
