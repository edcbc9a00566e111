/*
 * Fans out APK download and install events from the ad engine to any number of registered
 * listeners. register hands one static ApkListener to AKAD. Each engine callback takes the lock on
 * the shared listeners list, drops entries whose referents were collected, and forwards the event
 * to every live listener. Listeners are held through weak references, so a listener stays
 * registered only while something else keeps it reachable.
 */
package com.qihoo360.newssdk.control.broadcast;

import android.content.Context;

import com.ak.android.engine.download.ApkListener;
import com.ak.android.shell.AKAD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ApkDownloadManager {

    /**
     * Shared by all methods and always guarded by synchronizing on itself; weak references let
     * registered listeners be garbage collected without an explicit remove.
     */
    private static final ArrayList<WeakReference<ApkDownloadListener>> listeners =
            new ArrayList<WeakReference<ApkDownloadListener>>();

    /**
     * Single engine-facing listener. Every callback follows the same lock, purge, forward pattern,
     * and listener code runs while the lock is held.
     */
    private static final ApkListener apkListener = new ApkListener() {

        @Override
        public void onApkInstallCompleted(String pkgName, String url) {
            synchronized (listeners) {
                purgeListeners();
                for (WeakReference<ApkDownloadListener> l : listeners) {
                    ApkDownloadListener listener = l.get();
                    if (listener != null) {
                        // The engine passes the package name first, while ApkDownloadListener
                        // takes the URL first, so the arguments are swapped here.
                        listener.onApkInstallCompleted(url, pkgName);
                    }
                }
            }
        }

        @Override
        public void onApkDownloadStart(String item) {
            synchronized (listeners) {
                purgeListeners();
                for (WeakReference<ApkDownloadListener> l : listeners) {
                    ApkDownloadListener listener = l.get();
                    if (listener != null) {
                        listener.onApkDownloadStart(item);
                    }
                }
            }
        }

        @Override
        public void onApkDownloadProgress(String item, int percent) {
            synchronized (listeners) {
                purgeListeners();
                for (WeakReference<ApkDownloadListener> l : listeners) {
                    ApkDownloadListener listener = l.get();
                    if (listener != null) {
                        listener.onApkDownloadProgress(item, percent);
                    }
                }
            }
        }

        @Override
        public void onApkDownloadPaused(String item) {
            synchronized (listeners) {
                purgeListeners();
                for (WeakReference<ApkDownloadListener> l : listeners) {
                    ApkDownloadListener listener = l.get();
                    if (listener != null) {
                        listener.onApkDownloadPaused(item);
                    }
                }
            }
        }

        @Override
        public void onApkDownloadFailed(String item) {
            synchronized (listeners) {
                purgeListeners();
                for (WeakReference<ApkDownloadListener> l : listeners) {
                    ApkDownloadListener listener = l.get();
                    if (listener != null) {
                        listener.onApkDownloadFailed(item);
                    }
                }
            }
        }

        @Override
        public void onApkDownloadContinued(String item) {
            synchronized (listeners) {
                purgeListeners();
                for (WeakReference<ApkDownloadListener> l : listeners) {
                    ApkDownloadListener listener = l.get();
                    if (listener != null) {
                        listener.onApkDownloadContinued(item);
                    }
                }
            }
        }

        @Override
        public void onApkDownloadCompleted(String item) {
            synchronized (listeners) {
                purgeListeners();
                for (WeakReference<ApkDownloadListener> l : listeners) {
                    ApkDownloadListener listener = l.get();
                    if (listener != null) {
                        listener.onApkDownloadCompleted(item);
                    }
                }
            }
        }

        @Override
        public void onApkDownloadCanceled(String item) {
            synchronized (listeners) {
                purgeListeners();
                for (WeakReference<ApkDownloadListener> l : listeners) {
                    ApkDownloadListener listener = l.get();
                    if (listener != null) {
                        listener.onApkDownloadCanceled(item);
                    }
                }
            }
        }

    };

    /**
     * Until this runs, no engine events reach the listeners list; calling it again passes the same
     * static instance to AKAD.
     */
    public static final void register(Context context) {
        AKAD.setApkListener(context, apkListener);
    }

    public static final void unregister(Context context) {
    }

    /**
     * Duplicates are detected by reference identity after purging, so adding the same object twice
     * keeps one entry. A null listener is stored as an already-cleared reference and is removed by
     * the next purge.
     */
    public static final void addListener(ApkDownloadListener listener) {
        synchronized (listeners) {
            purgeListeners();
            for (WeakReference<ApkDownloadListener> l : listeners) {
                if (l.get() == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<ApkDownloadListener>(listener));
        }
    }

    private static final void purgeListeners() {
        // Walks from the end so that removing index i never shifts an index not yet visited. With
        // three entries and index 1 cleared, the removal leaves index 0 in place for the next
        // step. Callers must already hold the lock on listeners.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).get() == null) {
                listeners.remove(i);
            }
        }
    }

}
