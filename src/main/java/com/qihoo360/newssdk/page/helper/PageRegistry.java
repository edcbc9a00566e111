package com.qihoo360.newssdk.page.helper;

import com.qihoo360.newssdk.page.manager.PageLifecycle2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the lifecycle of an exported view to the pages and cards registered for its scene pair.
 * Listeners are kept weakly under a key (the same key replaces the earlier listener).
 */
public class PageRegistry {

    private static final Map<String, Map<String, WeakReference<PageLifecycle2>>> listeners = new HashMap<>();

    private static String sceneKey(int scene, int subscene) {
        return scene + "_" + subscene;
    }

    public static synchronized void register(int scene, int subscene, String key, PageLifecycle2 listener) {
        String sk = sceneKey(scene, subscene);
        Map<String, WeakReference<PageLifecycle2>> map = listeners.get(sk);
        if (map == null) {
            map = new LinkedHashMap<>();
            listeners.put(sk, map);
        }
        map.put(key, new WeakReference<>(listener));
    }

    public static void bind(int scene, int subscene, String key, PageLifecycle2 listener) {
        register(scene, subscene, key, listener);
    }

    public static void bindView(int scene, int subscene, String key, PageLifecycle2 listener) {
        register(scene, subscene, key, listener);
    }

    private static synchronized List<PageLifecycle2> get(int scene, int subscene) {
        List<PageLifecycle2> list = new ArrayList<>();
        Map<String, WeakReference<PageLifecycle2>> map = listeners.get(sceneKey(scene, subscene));
        if (map != null) {
            for (WeakReference<PageLifecycle2> ref : map.values()) {
                PageLifecycle2 l = ref.get();
                if (l != null) {
                    list.add(l);
                }
            }
        }
        return list;
    }

    public static void onPause(int scene, int subscene) {
        for (PageLifecycle2 l : get(scene, subscene)) {
            l.onPause();
        }
    }

    public static void notifyPause(int scene, int subscene) {
        onPause(scene, subscene);
    }

    public static void dispatchPause(int scene, int subscene) {
        onPause(scene, subscene);
    }

    public static void onResume(int scene, int subscene) {
        for (PageLifecycle2 l : get(scene, subscene)) {
            l.onResume();
        }
    }

    public static void notifyResume(int scene, int subscene) {
        onResume(scene, subscene);
    }

    public static void dispatchResume(int scene, int subscene) {
        onResume(scene, subscene);
    }

    public static void onDestroy(int scene, int subscene) {
        for (PageLifecycle2 l : get(scene, subscene)) {
            l.onDestroy();
        }
        synchronized (PageRegistry.class) {
            listeners.remove(sceneKey(scene, subscene));
        }
    }

    public static void notifyDestroy(int scene, int subscene) {
        onDestroy(scene, subscene);
    }

    public static void dispatchDestroy(int scene, int subscene) {
        onDestroy(scene, subscene);
    }

    public static boolean onBackPressed(int scene, int subscene) {
        boolean handled = false;
        for (PageLifecycle2 l : get(scene, subscene)) {
            if (l.onBackPressed()) {
                handled = true;
            }
        }
        return handled;
    }

    public static boolean notifyBackPressed(int scene, int subscene) {
        return onBackPressed(scene, subscene);
    }

    public static boolean dispatchBackPressed(int scene, int subscene) {
        return onBackPressed(scene, subscene);
    }

    public static void onFocus(int scene, int subscene, boolean focus) {
        for (PageLifecycle2 l : get(scene, subscene)) {
            l.onFocus(focus);
        }
    }

    public static void onFocusChanged(int scene, int subscene, boolean focus) {
        onFocus(scene, subscene, focus);
    }

    public static void notifyFocus(int scene, int subscene, boolean focus) {
        onFocus(scene, subscene, focus);
    }

    public static void dispatchFocus(int scene, int subscene, boolean focus) {
        onFocus(scene, subscene, focus);
    }

    public static void onTimer(int scene, int subscene) {
        for (PageLifecycle2 l : get(scene, subscene)) {
            l.onTimer();
        }
    }

    public static void notifyTimer(int scene, int subscene) {
        onTimer(scene, subscene);
    }
}
