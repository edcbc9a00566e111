/*
 * Keeps background settings for each scene in memory, loaded from SceneBackgroundStatus and looked
 * up by a key built with formatPair from the scene type and scene id. Each stored value is a JSON
 * string that parse turns into an immutable SceneBackground.
 */
package com.qihoo360.newssdk.control.display;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.storage.SceneBackgroundStatus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SceneBackgroundManager {

    private static final Map<String/*key*/, WeakReference<Object>> callbacks = new HashMap<String, WeakReference<Object>>();
    private static final Map<String/*key*/, SceneBackground> backgrounds = new HashMap<String, SceneBackground>();

    public static void loadBackgrounds() {
        try {
            List<SceneBackgroundStatus.BackgroundEntry> list = SceneBackgroundStatus.getBackgroundStatuses(NewsSDK.getContext());
            if (list != null && list.size() > 0) {
                for (SceneBackgroundStatus.BackgroundEntry e : list) {
                    if (!TextUtils.isEmpty(e.key) && !TextUtils.isEmpty(e.value)) {
                        // parse returns null for bad JSON or invalid fields, and that null is
                        // stored, so getBackground returns null both for unknown scenes and for
                        // unusable entries. An error partway through reading keeps the entries
                        // loaded so far.
                        backgrounds.put(e.key, SceneBackground.parse(e.value));
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    public static void clear() {
        // do nothing
    }

    // 获取背景
    public static SceneBackground getBackground(int sceneType, int sceneId) {
        // Reads only the in-memory map, so it returns null for every scene until loadBackgrounds
        // has run.
        return backgrounds.get(KeyFormatter.formatPair(sceneType, sceneId));
    }

    public static class SceneBackground {
        // 背景类型
        public final int type;
        public final String background;

        public SceneBackground(int backgroundType, String background) {
            this.type = backgroundType;
            this.background = background;
        }

        /**
         * Worked cases: {"backgroundType":2,"background":"x"} gives type 2 with background "x". A
         * missing backgroundType reads as 0, which still passes the check. A negative type, or an
         * empty or absent background, returns null.
         */
        public static SceneBackground parse(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int backgroundType = jsonObject.optInt("backgroundType");
                String background = jsonObject.optString("background");
                if (backgroundType >= 0 && !TextUtils.isEmpty(background)) {
                    return new SceneBackground(backgroundType, background);
                }
            } catch (Throwable e) {
            }
            return null;
        }
    }
}
