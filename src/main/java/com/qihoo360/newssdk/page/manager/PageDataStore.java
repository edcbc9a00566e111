package com.qihoo360.newssdk.page.manager;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.template.BaseTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The template list shown by a feed page, kept per (scene, subscene, channel) for the life of the
 * process. merge gives the full list to show after a response (0 first load, 1 pull refresh,
 * 2 next page); the host items of insertOnTop stay first over a first load.
 */
public class PageDataStore {
    private static final String TAG = "PageDataStore";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /** trimCache keeps this many of the newest items */
    private static final int MAX_KEEP = 100;

    private static final Map<String, List<BaseTemplate>> caches = new HashMap<>();

    private static String key(int scene, int subscene, String channel) {
        return scene + "_" + subscene + "_" + channel;
    }

    private static List<BaseTemplate> list(int scene, int subscene, String channel) {
        String k = key(scene, subscene, channel);
        List<BaseTemplate> list = caches.get(k);
        if (list == null) {
            list = new ArrayList<>();
            caches.put(k, list);
        }
        return list;
    }

    public static synchronized void register(int scene, int subscene, String channel) {
        list(scene, subscene, channel);
    }

    public static void initChannel(int scene, int subscene, String channel) {
        register(scene, subscene, channel);
    }

    public static synchronized List<BaseTemplate> getCache(int scene, int subscene, String channel) {
        return new ArrayList<>(list(scene, subscene, channel));
    }

    public static List<BaseTemplate> getItems(int scene, int subscene, String channel) {
        return getCache(scene, subscene, channel);
    }

    public static synchronized List<BaseTemplate> merge(int scene, int subscene, String channel, int action, List<BaseTemplate> items) {
        List<BaseTemplate> list = list(scene, subscene, channel);
        if (items == null) {
            items = new ArrayList<>();
        }
        if (DEBUG) Log.d(TAG, "merge channel=" + channel + " action=" + action + " new=" + items.size() + " old=" + list.size());
        if (action == 0) {
            // host items put on top (refreshOnTop stamps them) stay first over a first load
            List<BaseTemplate> top = new ArrayList<>();
            for (BaseTemplate t : list) {
                if ((t instanceof NewsItem && ((NewsItem) t).refreshTime > 0)
                        || (t instanceof NewsTemplate && ((NewsTemplate) t).nativeKeepTopTimestamp > 0)) {
                    top.add(t);
                }
            }
            list.clear();
            list.addAll(top);
            list.addAll(items);
        } else if (action == 1) {
            List<BaseTemplate> old = new ArrayList<>();
            BaseTemplate mark = null;
            for (BaseTemplate t : list) {
                if (t == null || t.marked) {
                    continue;
                }
                if (mark == null && t instanceof NewsItem) {
                    // the strip shows when the previous batch came
                    mark = NewsItem.fromJson(((NewsItem) t).toJsonString());
                    if (mark != null) {
                        mark.marked = true;
                    }
                }
                old.add(t);
            }
            list.clear();
            list.addAll(items);
            if (mark != null && items.size() > 0) {
                list.add(mark);
            }
            list.addAll(old);
        } else {
            list.addAll(items);
        }
        return new ArrayList<>(list);
    }

    public static List<BaseTemplate> mergeItems(int scene, int subscene, String channel, int action, List<BaseTemplate> items) {
        return merge(scene, subscene, channel, action, items);
    }

    public static synchronized List<BaseTemplate> insertOnTop(int scene, int subscene, String channel, List<BaseTemplate> items) {
        List<BaseTemplate> list = list(scene, subscene, channel);
        if (items != null) {
            list.addAll(0, items);
        }
        return new ArrayList<>(list);
    }

    public static synchronized List<BaseTemplate> remove(int scene, int subscene, String channel, BaseTemplate template) {
        List<BaseTemplate> list = list(scene, subscene, channel);
        list.remove(template);
        return new ArrayList<>(list);
    }

    public static List<BaseTemplate> removeItem(int scene, int subscene, String channel, BaseTemplate template) {
        return remove(scene, subscene, channel, template);
    }

    public static synchronized void clearCache(int scene, int subscene, String channel) {
        list(scene, subscene, channel).clear();
    }

    public static void clearItems(int scene, int subscene, String channel) {
        clearCache(scene, subscene, channel);
    }

    public static synchronized void trimCache(int scene, int subscene, String channel) {
        List<BaseTemplate> list = list(scene, subscene, channel);
        while (list.size() > MAX_KEEP) {
            list.remove(list.size() - 1);
        }
    }

    public static void trimItems(int scene, int subscene, String channel) {
        trimCache(scene, subscene, channel);
    }
}
