package com.qihoo360.newssdk.page.manager;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of SDK Activities (e.g. the city picker) handed to the views that wait for them, by key
 * (the Activity's name). Listeners are held weakly.
 */
public class ActivityCallbackRegistry {

    public interface Callback {
        void callback(int type, Bundle data);
    }

    private static final Map<String, List<WeakReference<Callback>>> callbacks = new HashMap<>();

    public static synchronized void register(String key, Callback callback) {
        List<WeakReference<Callback>> list = callbacks.get(key);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(key, list);
        }
        for (WeakReference<Callback> ref : list) {
            if (ref.get() == callback) {
                return;
            }
        }
        list.add(new WeakReference<>(callback));
    }

    public static void dispatch(String key, int type, Bundle data) {
        List<Callback> live = new ArrayList<>();
        synchronized (ActivityCallbackRegistry.class) {
            List<WeakReference<Callback>> list = callbacks.get(key);
            if (list == null) {
                return;
            }
            for (int i = list.size() - 1; i >= 0; i--) {
                Callback c = list.get(i).get();
                if (c == null) {
                    list.remove(i);
                } else {
                    live.add(0, c);
                }
            }
        }
        for (Callback c : live) {
            c.callback(type, data);
        }
    }
}
