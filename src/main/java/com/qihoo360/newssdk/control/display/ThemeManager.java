/*
 * Tracks the display theme chosen for each scene, keyed by scene type and id, and tells interested
 * views when it changes. init fills an in-memory map from SceneThemeStatus. setThemeIdWithScene
 * updates that map, notifies the listeners whose keys start with the scene's key and the app-level
 * ThemeChangeMonitor, then saves the id. The getters read only the map and fall back to the
 * default theme. Listeners are held by weak reference in a second map, so registering does not
 * keep a view alive.
 */
package com.qihoo360.newssdk.control.display;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.ThemeChangeMonitor;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.storage.SceneThemeStatus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThemeManager {

    public static final int THEME_ID_DEFAULT = 0;
    public static final int THEME_ID_TRANSPARENT = 1;
    public static final int THEME_ID_BLUE = 2;
    public static final int THEME_ID_NIGHT = 3;
    public static final int THEME_ID_RED = 4;
    public static final int THEME_ID_TRANSPARENT_BLUE = 5;

    public static final int THEME_R_STYLE_DEFAULT = R.style.DefaultTheme;
    public static final int THEME_R_STYLE_TRANSPARENT = R.style.TransparentTheme;
    public static final int THEME_R_STYLE_BLUE = R.style.BlueTheme;
    public static final int THEME_R_STYLE_NIGHT = R.style.NightTheme;
    public static final int THEME_R_STYLE_RED = R.style.RedTheme;
    public static final int THEME_R_STYLE_TRANSPARENT_BLUE = R.style.TransparentBlueTheme;

    /**
     * One listener per key: registering again with the same key replaces the earlier listener.
     * Cleared references are removed only during a notification for a matching scene.
     */
    private static final Map<String/*key*/, WeakReference<DisplayStateListener>> sceneCallbacks = new HashMap<String, WeakReference<DisplayStateListener>>();
    private static final Map<String/*key*/, ThemeInfo> themeInfos = new HashMap<String, ThemeInfo>();

    public static void init() {
        try {
            List<SceneThemeStatus.ThemeEntry> list = SceneThemeStatus.getThemes(NewsSDK.getContext());
            if (list != null && list.size() > 0) {
                for (SceneThemeStatus.ThemeEntry e : list) {
                    // Entries loaded here trigger no notification; listeners hear only of later
                    // changes made through setThemeIdWithScene.
                    themeInfos.put(e.key, new ThemeInfo(e.value));
                }
            }
        } catch (Throwable e) {
        }
    }

    public static void uninit() {
        // do nothing
    }

    // 注册场景主题变化回调（弱引用）
    public static void registerSceneThemeChange(int sceneType, int sceneId, DisplayStateListener callback) {
        if (callback != null) {
            sceneCallbacks.put(KeyFormatter.formatPair(sceneType, sceneId), new WeakReference<DisplayStateListener>(callback));
        }
    }
    public static void registerSceneThemeChangeByChannel(int sceneType, int sceneId, String channel, DisplayStateListener callback) {
        if (callback != null) {
            sceneCallbacks.put(KeyFormatter.formatPairWithSuffix(sceneType, sceneId, channel), new WeakReference<DisplayStateListener>(callback));
        }
    }
    public static void registerSceneThemeChangeByUniqueid(int sceneType, int sceneId, String uniqueId, DisplayStateListener callback) {
        if (callback != null) {
            sceneCallbacks.put(KeyFormatter.formatPairWithSuffixAlt(sceneType, sceneId, uniqueId), new WeakReference<DisplayStateListener>(callback));
        }
    }

    public static void registerSceneThemeChangeByUniqueidInDetail(int sceneType, int sceneId, String uniqueId, DisplayStateListener callback) {
        if (callback != null) {
            // The _detail suffix gives a detail view its own key, so it can be registered next to
            // an entry with the same uniqueId without replacing it.
            sceneCallbacks.put(KeyFormatter.formatPairWithSuffixAlt(sceneType, sceneId, uniqueId) + "_detail", new WeakReference<DisplayStateListener>(callback));
        }
    }

    // 供外部立即设置场景显示主题
    public static void setThemeIdWithScene(int sceneType, int sceneId, int themeId) {
        // A negative id is ignored entirely: nothing is stored, notified or saved.
        if (themeId >= 0) {
            String key = KeyFormatter.formatPair(sceneType, sceneId);

            // The map is updated before listeners run, so a listener that calls
            // getThemeIdWithScene already sees the new id. Saving comes last.
            ThemeInfo themeInfo = new ThemeInfo(themeId);
            // 设置到map中
            themeInfos.put(key, themeInfo);
            // 立即进行一次通知
            notifySceneChange(sceneType, sceneId, themeInfo);
            // 保存状态
            SceneThemeStatus.putTheme(NewsSDK.getContext(), key, themeId);
        }
    }

    // 获取场景主题id
    public static int getThemeIdWithScene(int sceneType, int sceneId) {
        ThemeInfo themeInfo = themeInfos.get(KeyFormatter.formatPair(sceneType, sceneId));
        if (themeInfo != null) {
            return themeInfo.themeId;
        }
        // A scene that was never set reports THEME_ID_DEFAULT, the same value as an explicit
        // default theme, so callers cannot tell the two apart.
        return THEME_ID_DEFAULT;
    }

    // 获取场景主题对应的style id
    public static int getThemeRStyleWithScene(int sceneType, int sceneId) {
        ThemeInfo themeInfo = themeInfos.get(KeyFormatter.formatPair(sceneType, sceneId));
        if (themeInfo != null) {
            return themeInfo.rStyle;
        }
        return THEME_R_STYLE_DEFAULT;
    }

    // 通知相应场景变化
    private static void notifySceneChange(int sceneType, int sceneId, ThemeInfo themeInfo) {
        // Matching is by string prefix, so keys registered through the channel, unique-id and
        // detail variants for this scene are also notified when their keys begin with this pair
        // key.
        String prefix = KeyFormatter.formatPair(sceneType, sceneId);
        // 种类通知
        {
            Iterator<Map.Entry<String, WeakReference<DisplayStateListener>>> iter = sceneCallbacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, WeakReference<DisplayStateListener>> e = iter.next();
                String key = e.getKey();
                WeakReference<DisplayStateListener> ref = e.getValue();
                if (!TextUtils.isEmpty(key) && key.startsWith(prefix)) {
                    if (ref != null) {
                        DisplayStateListener listener = ref.get();
                        if (listener != null) {
                            listener.onThemeChanged(themeInfo.themeId, themeInfo.rStyle);
                        } else {
                            // Removing through the iterator is what lets dead entries be dropped
                            // during the loop without ConcurrentModificationException. A callback
                            // must not register listeners itself, because changing the map from
                            // outside would break the iteration.
                            iter.remove();
                        }
                    } else {
                        iter.remove();
                    }
                }
            }
        }

        // The monitor is told of every change, after the scene listeners, even when no scene
        // listener matched.
        ThemeChangeMonitor monitor = NewsSDK.getThemeChangeMonitor();
        if (monitor != null) {
            monitor.onSceneThemeChanged(sceneType, sceneId, themeInfo.themeId);
        }
    }

    // 转换到rStyle
    private static int toRStyle(int themeId) {
        // Any id outside 1 to 5 maps to the default style. For example, themeId 7 gives
        // THEME_R_STYLE_DEFAULT while ThemeInfo keeps themeId 7, so getThemeIdWithScene returns 7
        // but the default style is applied.
        if (themeId == THEME_ID_TRANSPARENT) {
            return THEME_R_STYLE_TRANSPARENT;
        } else if (themeId == THEME_ID_BLUE) {
            return THEME_R_STYLE_BLUE;
        } else if (themeId == THEME_ID_NIGHT) {
            return THEME_R_STYLE_NIGHT;
        } else if (themeId == THEME_ID_RED) {
            return THEME_R_STYLE_RED;
        } else if (themeId == THEME_ID_TRANSPARENT_BLUE) {
            return THEME_R_STYLE_TRANSPARENT_BLUE;
        }
        return THEME_R_STYLE_DEFAULT;
    }

    // themeId and rStyle
    public static class ThemeInfo {
        /**
         * Both fields are fixed at construction, with rStyle always derived from themeId, so the
         * two cannot disagree.
         */
        public final int themeId;
        public final int rStyle;

        public ThemeInfo(int themeId) {
            this.themeId = themeId;
            this.rStyle = toRStyle(themeId);
        }
    }

}
