package com.qihoo360.newssdk.page.manager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the portal's tab selection to the pages and cards of a scene pair (weakly held).
 */
public class PageFetcher {

    private static final Map<String, Map<String, WeakReference<PageLifecycle>>> listeners = new HashMap<>();

    private static String sceneKey(int scene, int subscene) {
        return scene + "_" + subscene;
    }

    public static synchronized void register(int scene, int subscene, String key, PageLifecycle listener) {
        String sk = sceneKey(scene, subscene);
        Map<String, WeakReference<PageLifecycle>> map = listeners.get(sk);
        if (map == null) {
            map = new LinkedHashMap<>();
            listeners.put(sk, map);
        }
        map.put(key, new WeakReference<>(listener));
    }

    public static void attach(int scene, int subscene, String key, PageLifecycle listener) {
        register(scene, subscene, key, listener);
    }

    public static void setCurrentChannel(int scene, int subscene, int position, String code) {
        List<PageLifecycle> list = new ArrayList<>();
        synchronized (PageFetcher.class) {
            Map<String, WeakReference<PageLifecycle>> map = listeners.get(sceneKey(scene, subscene));
            if (map == null) {
                return;
            }
            for (WeakReference<PageLifecycle> ref : new ArrayList<>(map.values())) {
                PageLifecycle l = ref.get();
                if (l != null) {
                    list.add(l);
                }
            }
        }
        for (PageLifecycle l : list) {
            l.onTabSelected(position, code);
        }
    }
}
