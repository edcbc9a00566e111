/*
 * Turns download and install broadcasts into calls on DownloadListener2 objects registered in this
 * process. register hooks one shared BroadcastReceiver to eleven actions. Each delivered intent
 * goes through dispatch, which maps its action to an event number, reads the download id and any
 * extra value from the extras, and calls the matching method on every live listener. Listeners sit
 * in one static list of weak references that addListener, removeListener and dispatch share under
 * the same lock, and each of them first purges entries whose referent was collected. register must
 * run before events can arrive, and unregister stops delivery.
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

public class DownloadReceiverManager {

    /**
     * Held weakly, so a caller must keep its own strong reference to a listener; once the listener
     * is collected, its entry is dropped at the next purge and no more events reach it.
     */
    private static final ArrayList<WeakReference<DownloadListener2>> listeners = new ArrayList<WeakReference<DownloadListener2>>();

    /**
     * One receiver instance serves the whole class, so unregister removes exactly what register
     * added, and calling register twice reuses the same object.
     */
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            dispatch(intent);
        }
    };

    public static final void register(final Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD");
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONPROGRESSUPDATE");
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFINISHED");
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED");
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADPAUSEED");
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADRESUMEED");
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADCANCELED");
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONSTARTINSTALLAPK");
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONINSTALLINGAPK");
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLED");
            filter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLFAILED");
            // Only senders holding the package-prefixed NEWS_SDK_BROADCAST permission reach this
            // receiver. With a null Handler, onReceive, and so every listener callback, runs on
            // the main thread. Any failure here is swallowed, which leaves no receiver registered.
            context.registerReceiver(receiver, filter, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST", null);
        } catch (Exception e) {
        }
    }

    public static final void unregister(final Context context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the empty catch absorbs, so a second call does nothing.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    public static final void addListener(DownloadListener2 listener) {
        synchronized (listeners) {
            // Adding the same object twice does nothing, because the identity check below returns
            // early, so a listener gets each event once.
            purgeListeners();
            for (WeakReference<DownloadListener2> r : listeners) {
                DownloadListener2 l = r.get();
                if (l == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<DownloadListener2>(listener));
        }
    }

    public static final void removeListener(DownloadListener2 listener) {
        synchronized (listeners) {
            purgeListeners();
            // Walks backward so that removing an index never shifts entries still to be visited.
            // Only the first match is removed, which is enough because addListener keeps
            // references unique.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                DownloadListener2 l = listeners.get(i).get();
                if (l == listener) {
                    listeners.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Handles each event in two steps: decode the intent into local values, then call listeners
     * while holding the lock. An action not listed leaves eventType at 0, which matches no branch,
     * so the intent is read and ignored.
     */
    private static final void dispatch(Intent intent) {
        int eventType = 0;
        String downloadId = null;
        int progress = 0;
        int errorCode = 0;
        int installType = 0;

        Bundle extras = intent.getExtras();
        // An intent with no extras is dropped entirely, even for events that need only the action
        // and the id.
        if (extras == null || intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD")) {
            eventType = 1;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONPROGRESSUPDATE")) {
            eventType = 2;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
            // A missing value reads as 0, so a progress intent without KEY_PROGRESS reports 0
            // percent rather than being skipped.
            progress = extras.getInt("KEY_PROGRESS", 0);
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFINISHED")) {
            eventType = 3;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED")) {
            eventType = 4;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
            errorCode = extras.getInt("KEY_ERROR_CODE", 0);
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADPAUSEED")) {
            eventType = 5;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADRESUMEED")) {
            eventType = 6;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADCANCELED")) {
            eventType = 7;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONSTARTINSTALLAPK")) {
            eventType = 8;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONINSTALLINGAPK")) {
            eventType = 9;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLED")) {
            eventType = 10;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
            // getInt without a default still yields 0 when KEY_INSTALL_TYPE is absent.
            installType = extras.getInt("KEY_INSTALL_TYPE");
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLFAILED")) {
            eventType = 11;
            downloadId = extras.getString("KEY_DOWNLOAD_ID");
        }

        // Listener calls run under the lock and inside the loop, so a callback must not add a new
        // listener or remove one; changing the list mid-loop would throw
        // ConcurrentModificationException.
        synchronized (listeners) {
            purgeListeners();
            for (WeakReference<DownloadListener2> r : listeners) {
                DownloadListener2 l = r.get();
                if (l != null) {
                    if (eventType == 1) {
                        l.onDownload(downloadId);
                    } else if (eventType == 2) {
                        l.onProgressUpdate(downloadId, progress);
                    } else if (eventType == 3) {
                        l.onDownloadFinished(downloadId);
                    } else if (eventType == 4) {
                        l.onDownloadFailed(downloadId, errorCode);
                    } else if (eventType == 5) {
                        l.onDownloadPaused(downloadId);
                    } else if (eventType == 6) {
                        l.onDownloadResumed(downloadId);
                    } else if (eventType == 7) {
                        l.onDownloadCanceled(downloadId);
                    } else if (eventType == 8) {
                        l.onStartInstallApk(downloadId);
                    } else if (eventType == 9) {
                        l.onInstallingApk(downloadId);
                    } else if (eventType == 10) {
                        l.onApkInstalled(downloadId, installType);
                    } else if (eventType == 11) {
                        l.onApkInstallFailed(downloadId);
                    }
                }
            }
        }
    }

    /**
     * The caller must hold the lock on listeners, and all three callers do. Iterating backward
     * keeps removals from skipping entries.
     */
    private static final void purgeListeners() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            DownloadListener2 l = listeners.get(i).get();
            if (l == null) {
                listeners.remove(i);
            }
        }
    }

}
