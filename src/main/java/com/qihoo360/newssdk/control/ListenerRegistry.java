/*
 * Keeps two static tables keyed by the string KeyFormatter.formatPair builds from a scene and
 * subscene pair: one holds listeners through weak references, the other holds counts that getCount
 * reads.
 */
package com.qihoo360.newssdk.control;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.request.SceneRequestManager.SceneListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ListenerRegistry {
    private static final boolean debug = NewsSDK.isDebug();
    private static final String TAG = ListenerRegistry.class.getSimpleName();

    /**
     * Weak references let a stored listener be garbage-collected once nothing else holds it, and a
     * later put for the same pair replaces the old reference.
     */
    private static final Map<String, WeakReference<SceneListener>> listenerRefs = new HashMap<String, WeakReference<SceneListener>>();
    private static final Map<String, Integer> counts = new HashMap<String, Integer>();

    public static void putListener(int scene, int subscene, SceneListener listener) {
        // A null listener is ignored, so any earlier entry for the pair stays.
        if (listener != null) {
            listenerRefs.put(KeyFormatter.formatPair(scene, subscene), new WeakReference<SceneListener>(listener));
        }
    }

    public static int getCount(int scene, int subscene) {
        // A pair with no stored count reads as 0.
        if (counts.containsKey(KeyFormatter.formatPair(scene, subscene))) {
            return counts.get(KeyFormatter.formatPair(scene, subscene));
        }
        return 0;
    }
}
