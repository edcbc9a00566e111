package com.qihoo360.newssdk.page.helper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the list/portal views by (scene, subscene[, channel]); cards and pages switch the
 * portal's channel or send a list to its top through it.
 */
public class PageStarter {

    private static final Map<String, WeakReference<NewsViewCallback>> callbacks = new HashMap<>();

    private static String key(int scene, int subscene, String channel) {
        return scene + "_" + subscene + (channel == null ? "" : "_" + channel);
    }

    public static synchronized void register(int scene, int subscene, String channel, NewsViewCallback callback) {
        callbacks.put(key(scene, subscene, channel), new WeakReference<>(callback));
    }

    public static void start(int scene, int subscene, String code, NewsViewCallback callback) {
        register(scene, subscene, code, callback);
    }

    /** the portal of the scene (no channel) */
    public static void startPage(int scene, int subscene, NewsViewCallback callback) {
        register(scene, subscene, null, callback);
    }

    private static synchronized NewsViewCallback get(int scene, int subscene, String channel) {
        WeakReference<NewsViewCallback> ref = callbacks.get(key(scene, subscene, channel));
        return ref == null ? null : ref.get();
    }

    public static void switchChannel(int scene, int subscene, String code) {
        NewsViewCallback portal = get(scene, subscene, null);
        if (portal != null) {
            portal.jumpToChannelInner(code, false);
        }
    }

    public static void openPage(int scene, int subscene, String channel, boolean refresh) {
        NewsViewCallback callback = channel == null ? null : get(scene, subscene, channel);
        if (callback == null) {
            callback = get(scene, subscene, null);
        }
        if (callback != null) {
            callback.jumpToTopInner(channel, refresh);
        }
    }
}
