package com.qihoo360.newssdk.page.manager;

import com.qihoo360.newssdk.template.BaseTemplate;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The list that shows a card of (scene, subscene, channel) registers here; an ignored card is
 * removed from that list through {@link #remove(BaseTemplate)}.
 */
public class ItemRemoveRegistry {

    public interface ItemRemover {
        void remove(BaseTemplate template);
    }

    private static final Map<String, WeakReference<ItemRemover>> removers = new HashMap<>();

    private static String key(int scene, int subscene, String channel) {
        return scene + "_" + subscene + "_" + channel;
    }

    public static synchronized void register(int scene, int subscene, String channel, ItemRemover remover) {
        removers.put(key(scene, subscene, channel), new WeakReference<>(remover));
    }

    public static void remove(BaseTemplate t) {
        if (t == null) {
            return;
        }
        ItemRemover remover = null;
        synchronized (ItemRemoveRegistry.class) {
            WeakReference<ItemRemover> ref = removers.get(key(t.scene, t.subscene, t.channel));
            if (ref != null) {
                remover = ref.get();
            }
        }
        if (remover != null) {
            remover.remove(t);
        }
    }
}
