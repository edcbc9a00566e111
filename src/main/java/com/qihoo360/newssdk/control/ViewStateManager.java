/*
 * Keeps five boolean display switches for each scene and subscene pair, and pushes every change to
 * registered view listeners. A setter stores its flag under the pair key, then notifies each
 * listener whose key starts with that pair text, including detail-page listeners registered with a
 * "_detail" suffix. The getters return false until a setter has run for the pair. Listeners are
 * held weakly, one per key, so registering again under the same key replaces the earlier listener;
 * collected listeners are dropped during notification.
 */
package com.qihoo360.newssdk.control;

import android.text.TextUtils;

import com.qihoo360.newssdk.format.KeyFormatter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 用于存储状态跳转或控制的管理器
 *
 */
public class ViewStateManager {

    /**
     * Listener keys come from formatPairWithSuffixAlt, while the flag maps and notification
     * matching use formatPair. Notification only reaches a listener whose key begins with the
     * formatPair text.
     */
    private static final Map<String, WeakReference<ViewStateListener>> listeners = new HashMap<>();
    private static final Map<String, Boolean> hideIgnoreButtonFlags = new HashMap<>();
    private static final Map<String, Boolean> jumpVideoDetailFlags = new HashMap<>();
    private static final Map<String, Boolean> showOnTopFlags = new HashMap<>();
    private static final Map<String, Boolean> showFullscreenFlags = new HashMap<>();
    private static final Map<String, Boolean> noImageModeFlags = new HashMap<>();

    public static void init() {
    }

    public static void release() {
    }

    /**
     * Null listeners are ignored. Registering does not replay current flags, so a new view has to
     * read the is* getters to learn state set earlier.
     */
    public static void registerListener(int scene, int subscene, String suffix, ViewStateListener l) {
        if (l != null) {
            listeners.put(KeyFormatter.formatPairWithSuffixAlt(scene, subscene, suffix), new WeakReference<>(l));
        }
    }

    /**
     * 仅用于详情页注册跳转的位置
     */
    public static void registerDetailListener(int scene, int subscene, String suffix, ViewStateListener l) {
        if (l != null) {
            // The "_detail" suffix gives a detail page its own key, so it does not replace a list
            // listener registered with the same scene, subscene and suffix.
            listeners.put(KeyFormatter.formatPairWithSuffixAlt(scene, subscene, suffix) + "_detail", new WeakReference<>(l));
        }
    }

    public static void setForceHideIgnoreButton(int scene, int subscene, boolean hideIgnoreButton) {
        final String pair = KeyFormatter.formatPair(scene, subscene);
        hideIgnoreButtonFlags.put(pair, hideIgnoreButton);
        // processId 1 selects forceHideIgnoreButtonNotify in notifyListeners; the setters use 1 to
        // 5 in the order they are declared.
        notifyListeners(scene, subscene, hideIgnoreButton, 1);
    }

    public static void setForceJumpVideoDetail(int scene, int subscene, boolean concentric) {
        final String pair = KeyFormatter.formatPair(scene, subscene);
        jumpVideoDetailFlags.put(pair, concentric);
        notifyListeners(scene, subscene, concentric, 2);
    }

    public static void setForceShowOnTop(int scene, int subscene, boolean concentric) {
        final String pair = KeyFormatter.formatPair(scene, subscene);
        showOnTopFlags.put(pair, concentric);
        notifyListeners(scene, subscene, concentric, 3);
    }

    public static void setForceShowFullscreen(int scene, int subscene, boolean concentric) {
        final String pair = KeyFormatter.formatPair(scene, subscene);
        showFullscreenFlags.put(pair, concentric);
        notifyListeners(scene, subscene, concentric, 4);
    }

    public static void setEnableNoImageMode(int scene, int subscene, boolean enable) {
        final String pair = KeyFormatter.formatPair(scene, subscene);
        noImageModeFlags.put(pair, enable);
        notifyListeners(scene, subscene, enable, 5);
    }

    public static boolean isForceHideIgnoreButton(int scene, int subscene) {
        // The containsKey check guards the unboxing: a plain get on a missing key returns null,
        // and converting that to boolean would throw a NullPointerException.
        return hideIgnoreButtonFlags.containsKey(KeyFormatter.formatPair(scene, subscene)) ? hideIgnoreButtonFlags.get(KeyFormatter.formatPair(scene, subscene)) : false;
    }

    public static boolean isForceJumpVideoDetail(int scene, int subscene) {
        return jumpVideoDetailFlags.containsKey(KeyFormatter.formatPair(scene, subscene)) ? jumpVideoDetailFlags.get(KeyFormatter.formatPair(scene, subscene)) : false;
    }

    public static boolean isForceShowOnTop(int scene, int subscene) {
        return showOnTopFlags.containsKey(KeyFormatter.formatPair(scene, subscene)) ? showOnTopFlags.get(KeyFormatter.formatPair(scene, subscene)) : false;
    }

    public static boolean isForceShowFullscreen(int scene, int subscene) {
        return showFullscreenFlags.containsKey(KeyFormatter.formatPair(scene, subscene)) ? showFullscreenFlags.get(KeyFormatter.formatPair(scene, subscene)) : false;
    }

    public static boolean isEnableNoImageMode(int scene, int subscene) {
        return noImageModeFlags.containsKey(KeyFormatter.formatPair(scene, subscene)) ? noImageModeFlags.get(KeyFormatter.formatPair(scene, subscene)) : false;
    }

    /**
     * Matches by string prefix, so every listener key that begins with the pair text is notified,
     * whatever follows it. A collected or null reference is removed only when its key matches the
     * pair being notified.
     */
    private static void notifyListeners(int scene, int subscene, boolean param, int processId) {
        final String pair = KeyFormatter.formatPair(scene, subscene);
        Iterator<Map.Entry<String, WeakReference<ViewStateListener>>> it = listeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WeakReference<ViewStateListener>> e = it.next();
            final String key = e.getKey();
            final WeakReference<ViewStateListener> listen = e.getValue();
            if (!TextUtils.isEmpty(key) && key.startsWith(pair)) {
                if (listen != null) {
                    ViewStateListener l = listen.get();
                    if (l != null) {
                        if (processId == 1) {
                            l.forceHideIgnoreButtonNotify(param);
                        } else if (processId == 2) {
                            l.forceJumpVideoDetailNotify(param);
                        } else if (processId == 3) {
                            l.forceShowOnTopNotify(param);
                        } else if (processId == 4) {
                            l.forceShowFullscreenNotify(param);
                        } else if (processId == 5) {
                            l.enableNoImageModeNotify(param);
                        }
                    } else {
                        // Removal goes through the iterator, which HashMap permits during
                        // iteration; removing through the map itself would throw
                        // ConcurrentModificationException on the next step.
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        }
    }
}
