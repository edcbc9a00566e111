/*
 * Decides which slot template, and which ad info array, applies to a
 * scene/subscene/action/category key. It draws on cloud policies, templates registered locally by
 * the app, or built-in defaults. The cloud policy list is fetched by init or refresh only when the
 * last fetch is more than an hour old. It is saved as JSON in SdkStatusStore and parsed again into
 * cloudTemplates and cloudAdInfos on every getTemplates call. Lookups match by key prefix and try
 * the cloud maps first unless cloud policy is disabled, then the local maps filled by putTemplates
 * and putAdInfos. Templates are SparseArrays keyed by slot index 0..n-1, whose values are the
 * source types PolicyApply requests from.
 */
package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.request.SceneRequestManager;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.task.NetStats;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PolicyConfig {
    private static final boolean DEBUG = NewsSDK.isDebug();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                  策 略 组 件 初 始 化 & 预 热                                //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static void init(Context context) {
        // Only starts the hourly-gated fetch; the cloud maps are filled later, on the first
        // getTemplates call.
        if (DEBUG) {
            Log.d("PolicyConfig", "init");
        }
        fetchPolicyIfStale();
    }

    public static void warmUp(Context context) {

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                       刷 新 & 拉 取 策 略                                    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 刷新请求
     */
    public static void refresh() {
        // Uses the same staleness check as init, so calling it more than once an hour sends
        // nothing.
        fetchPolicyIfStale();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                               Get、Put & 将异步数据put进模板中                              //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 将请求模板论述存储在PolicyConfig的Map中,key为scene/subscene/action/category
     * @param scene 与上层App对应的ID
     * @param subScene  子场景id
     * @param action  页面id
     * @param category 频道id
     * @param templates 调用方法的模板参数
     */
    public static void putTemplates(int scene, int subScene, int action, String category, int[] templates) {
        // A null or empty array is ignored and leaves any earlier entry for the key in place.
        // Array index i becomes key i, the layout dispatchRequest reads back; {1,1,2} gives keys
        // 0,1,2 with values 1,1,2.
        if (templates != null && templates.length > 0) {
            SparseArray<Integer> t = new SparseArray<Integer>();
            for (int i = 0; i < templates.length; i++) {
                t.put(i, templates[i]);
            }
            localTemplates.put(KeyFormatter.formatTripleWithSuffix(scene, subScene, action, category), t);
        }
    }

    /**
     *  Ads模板的存储
     */
    public static void putAdInfos(int scene, int subscene, int action, String category, NewsSDK.MvAdInfo[] infos) {
        // Stores the array as given, null included.
        localAdInfos.put(KeyFormatter.formatTripleWithSuffix(scene, subscene, action, category), infos);
    }

    /**
     * 拿到模板方法的请求key値，寻找云端策略与本地策略的模板
     */
    public static SparseArray<Integer> getTemplates(String key) {
        // Parses the saved policy JSON again on every lookup, so a newly saved policy takes effect
        // on the next request; demo mode is checked only after this.
        loadCloudPolicy();

        if (NewsSDK.isDemoMode()) return DEMO_TEMPLATES;
        if (!NewsSDK.disableCloudPolicy()) {
            // A stored key matches when the lookup key starts with it. Empty keys are skipped
            // because every string starts with one. When several stored keys match, HashMap
            // iteration order decides which one wins.
            Iterator iterator = cloudTemplates.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, SparseArray<Integer>> templateEntry = (Map.Entry<String, SparseArray<Integer>>) iterator.next();
                String cloudKey = templateEntry.getKey();
                if (!TextUtils.isEmpty(cloudKey) && key.startsWith(cloudKey)) {
                    return templateEntry.getValue();
                }
            }
        }
        // Local templates are used when cloud policy is disabled or no cloud key matched.
        Iterator iterator = localTemplates.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SparseArray<Integer>> templateEntry = (Map.Entry<String, SparseArray<Integer>>) iterator.next();
            String localKey = templateEntry.getKey();
            if (!TextUtils.isEmpty(localKey) && key.startsWith(localKey)) {
                return templateEntry.getValue();
            }
        }
        // The fallback is ten type-1 slots, so a page without any policy still asks the cloud-news
        // source for 10 items.
        return DEFAULT_TEMPLATES;
    }

    /**
     * 按key查找云端或本地的广告配置
     */
    public static NewsSDK.MvAdInfo[] getAdInfos(String key) {
        // Uses the same prefix search as getTemplates, but does not reload the cloud policy and
        // ignores demo mode. A matching cloud entry stored as null returns null, and local ad
        // infos are then not consulted.
        if (!NewsSDK.disableCloudPolicy()) {
            Iterator iterator = cloudAdInfos.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, NewsSDK.MvAdInfo[]> templateEntry = (Map.Entry<String, NewsSDK.MvAdInfo[]>) iterator.next();
                String cloudKey = templateEntry.getKey();
                if (!TextUtils.isEmpty(cloudKey) && key.startsWith(cloudKey)) {
                    return templateEntry.getValue();
                }
            }
        }
        Iterator iterator = localAdInfos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, NewsSDK.MvAdInfo[]> templateEntry = (Map.Entry<String, NewsSDK.MvAdInfo[]>) iterator.next();
            String localKey = templateEntry.getKey();
            if (!TextUtils.isEmpty(localKey) && key.startsWith(localKey)) {
                return templateEntry.getValue();
            }
        }
        return null;
    }

    /**
     * 云端策略中是否出现过类型为4的模板
     */
    public static boolean hasApullTemplate = false;


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                             云 端 策 略 的 解 析                                              //
    //            根据云端返回的数据策略更新本地的策略管理 返回模板策略 返回广告策略                   //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     云端下发的策略
     */
    private static Map<String, SparseArray<Integer>> cloudTemplates = new HashMap<String, SparseArray<Integer>>();
    /**
     * Keyed like cloudTemplates; a value is null when its policy had no ad infos.
     */
    private static Map<String, NewsSDK.MvAdInfo[]> cloudAdInfos = new HashMap<String, NewsSDK.MvAdInfo[]>();

    /**
     * Filled only through putTemplates and putAdInfos.
     */
    private static Map<String, SparseArray<Integer>> localTemplates = new HashMap<String, SparseArray<Integer>>();
    private static Map<String, NewsSDK.MvAdInfo[]> localAdInfos = new HashMap<String, NewsSDK.MvAdInfo[]>();

    /**
     * 加载策略
     */
    private static void loadCloudPolicy() {
        String policysStr = SdkStatusStore.getLastQueryedNewsPolicys(NewsSDK.getContext());
        List<SceneRequestManager.SceneConfig> list = SceneRequestManager.SceneConfig.fromJsonArray(policysStr);
        // When parsing gives null or an empty list, the cloud maps keep their earlier contents.
        if (list != null && list.size() > 0) {
            // Entries are added or overwritten but never removed, so a policy missing from a newer
            // saved string stays in effect for the rest of the process.
            for (SceneRequestManager.SceneConfig cfg : list) {
                //解析一条策略并将值存储在cloudTemplates，cloudAdInfos
                SparseArray<Integer> t = parseTemplates(cfg);
                if (t != null) {
                    cloudTemplates.put(KeyFormatter.formatTripleWithSuffix(cfg.scene, cfg.subscene, cfg.action, cfg.channel), t);
                }
                NewsSDK.MvAdInfo[] adInfos = parseAdInfos(cfg);
                // Unlike templates, ad infos are stored even when null.
                cloudAdInfos.put(KeyFormatter.formatTripleWithSuffix(cfg.scene, cfg.subscene, cfg.action, cfg.channel), adInfos);
            }
        }

        if (DEBUG) {
            for (Map.Entry<String, SparseArray<Integer>> t : cloudTemplates.entrySet()) {
                Log.d("PolicyConfig", t.getKey() + " templates:" + t.getValue().toString());
            }
        }
    }

    /**
     * 解析一条云端的策略
     */
    private static SparseArray<Integer> parseTemplates(SceneRequestManager.SceneConfig cfg) {
        // Slot i gets key i, as in putTemplates, and null values are stored as they are. Any value
        // 4 sets hasApullTemplate, which nothing in this class clears.
        if (cfg != null && cfg.templates != null) {
            SparseArray<Integer> sparse = new SparseArray<Integer>();
            for (int i = 0; i < cfg.templates.size(); i++) {
                Integer val = cfg.templates.get(i);
                if (val != null && val.intValue() == 4) {
                    hasApullTemplate = true;
                }
                sparse.put(i, val);
            }
            return sparse;
        }
        return null;
    }

    /**
     * 解析一条云端的Ad
     */
    private static NewsSDK.MvAdInfo[] parseAdInfos(SceneRequestManager.SceneConfig cfg) {
        // Copies the list into an array; an empty or missing list gives null rather than an empty
        // array.
        if (cfg != null && cfg.mvAdInfos != null && cfg.mvAdInfos.size() > 0) {
            NewsSDK.MvAdInfo[] infos = new NewsSDK.MvAdInfo[cfg.mvAdInfos.size()];
            for (int i = 0; i < cfg.mvAdInfos.size(); i++) {
                infos[i] = cfg.mvAdInfos.get(i);
            }
            return infos;
        }
        return null;
    }

    /**
     * 距上次拉取超过1小时则重新拉取策略
     */
    private static void fetchPolicyIfStale() {
        // Compares the saved time of the last fetch attempt against one hour (3600000 ms);
        // Math.abs also triggers a fetch when the clock has moved back by more than an hour.
        long lastQueryTime = SdkStatusStore.getLastQueryNewsPolicyTime(NewsSDK.getContext());
        final long now = System.currentTimeMillis();
        if (Math.abs(now - lastQueryTime) > 3600000L) {
            SceneRequestManager.requestScenes(NewsSDK.getContext(), new SceneRequestManager.SceneListener() {
                @Override
                public void onScenesLoaded(Request request, List<SceneRequestManager.SceneConfig> list, int status) {
                    if (DEBUG) {
                        Log.d("PolicyConfig", "queryNetworkEnterPortal request_status:" + status);
                    }
                    // Only a successful fetch replaces the saved policy JSON.
                    if (status == NetStats.Sample.STATUS_OK) {
                        String policysStr = SceneRequestManager.SceneConfig.toJsonArray(list);
                        if (DEBUG) {
                            Log.d("PolicyConfig", "queryNetworkEnterPortal policysStr:" + policysStr);
                        }
                        SdkStatusStore.setLastQueryedNewsPolicys(NewsSDK.getContext(), policysStr);
                    }
                    // The attempt time is saved whatever the status, so a failed fetch is not
                    // retried for another hour. The value saved is the time taken before the
                    // request, not the time of the response.
                    SdkStatusStore.setLastQueryNewsPolicyTime(NewsSDK.getContext(), now);
                }
            });
        }
    }

    /**
     * 拉取云端策略
     */
    public static void fetchPolicy() {
        // Fetches every time and does not update the saved fetch time, so a later init or refresh
        // still applies its own hourly check.
        SceneRequestManager.requestScenes(NewsSDK.getContext(), new SceneRequestManager.SceneListener() {
            @Override
            public void onScenesLoaded(Request request, List<SceneRequestManager.SceneConfig> list, int status) {
                if (DEBUG) {
                    Log.d("PolicyConfig", "queryNetworkEnterPortal request_status:" + status);
                }
                if (status == NetStats.Sample.STATUS_OK) {
                    String policysStr = SceneRequestManager.SceneConfig.toJsonArray(list);
                    if (DEBUG) {
                        Log.d("PolicyConfig", "queryNetworkEnterPortal policysStr:" + policysStr);
                    }
                    SdkStatusStore.setLastQueryedNewsPolicys(NewsSDK.getContext(), policysStr);
                }
            }
        });
    }

    // 演示模式下使用的模板
    private static final SparseArray<Integer> DEMO_TEMPLATES = new SparseArray<Integer>();
    static {
        // Fifty-one slots with keys 0 to 50: type 2 at slots 4, 6 and 8 and type 1 everywhere
        // else. A demo page therefore asks cloud news for 48 items and sends one apull request.
        DEMO_TEMPLATES.put(0, 1);
        DEMO_TEMPLATES.put(1, 1);
        DEMO_TEMPLATES.put(2, 1);

        DEMO_TEMPLATES.put(3, 1);
        DEMO_TEMPLATES.put(4, 2);
        DEMO_TEMPLATES.put(5, 1);

        DEMO_TEMPLATES.put(6, 2);
        DEMO_TEMPLATES.put(7, 1);
        DEMO_TEMPLATES.put(8, 2);

        DEMO_TEMPLATES.put(9, 1);
        DEMO_TEMPLATES.put(10, 1);
        DEMO_TEMPLATES.put(11, 1);

        DEMO_TEMPLATES.put(12, 1);
        DEMO_TEMPLATES.put(13, 1);
        DEMO_TEMPLATES.put(14, 1);

        DEMO_TEMPLATES.put(15, 1);
        DEMO_TEMPLATES.put(16, 1);
        DEMO_TEMPLATES.put(17, 1);

        DEMO_TEMPLATES.put(18, 1);
        DEMO_TEMPLATES.put(19, 1);
        DEMO_TEMPLATES.put(20, 1);

        DEMO_TEMPLATES.put(21, 1);
        DEMO_TEMPLATES.put(22, 1);
        DEMO_TEMPLATES.put(23, 1);

        DEMO_TEMPLATES.put(24, 1);
        DEMO_TEMPLATES.put(25, 1);
        DEMO_TEMPLATES.put(26, 1);

        DEMO_TEMPLATES.put(27, 1);
        DEMO_TEMPLATES.put(28, 1);
        DEMO_TEMPLATES.put(29, 1);

        DEMO_TEMPLATES.put(30, 1);
        DEMO_TEMPLATES.put(31, 1);
        DEMO_TEMPLATES.put(32, 1);

        DEMO_TEMPLATES.put(33, 1);
        DEMO_TEMPLATES.put(34, 1);
        DEMO_TEMPLATES.put(35, 1);

        DEMO_TEMPLATES.put(36, 1);
        DEMO_TEMPLATES.put(37, 1);
        DEMO_TEMPLATES.put(38, 1);

        DEMO_TEMPLATES.put(39, 1);
        DEMO_TEMPLATES.put(40, 1);
        DEMO_TEMPLATES.put(41, 1);

        DEMO_TEMPLATES.put(42, 1);
        DEMO_TEMPLATES.put(43, 1);
        DEMO_TEMPLATES.put(44, 1);

        DEMO_TEMPLATES.put(45, 1);
        DEMO_TEMPLATES.put(46, 1);
        DEMO_TEMPLATES.put(47, 1);

        DEMO_TEMPLATES.put(48, 1);
        DEMO_TEMPLATES.put(49, 1);
        DEMO_TEMPLATES.put(50, 1);
    }
    // 没有匹配策略时使用的默认模板
    private static final SparseArray<Integer> DEFAULT_TEMPLATES = new SparseArray<Integer>();
    static {
        // Ten slots, all type 1.
        DEFAULT_TEMPLATES.put(0, 1);
        DEFAULT_TEMPLATES.put(1, 1);
        DEFAULT_TEMPLATES.put(2, 1);

        DEFAULT_TEMPLATES.put(3, 1);
        DEFAULT_TEMPLATES.put(4, 1);
        DEFAULT_TEMPLATES.put(5, 1);
        DEFAULT_TEMPLATES.put(6, 1);
        DEFAULT_TEMPLATES.put(7, 1);
        DEFAULT_TEMPLATES.put(8, 1);
        DEFAULT_TEMPLATES.put(9, 1);
    }
}
