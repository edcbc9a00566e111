/*
 * Defers impression (pv) reports for templates until their scene is shown, and sends a scroll
 * ("slip") report at most once while the class is loaded and no more than once per 30 minutes
 * across runs. Templates are queued under a key built from scene, subscene and scene_ex, and held
 * by weak reference so that queued items can still be garbage-collected. notifyPendingListeners
 * drains the queue for one key. Each template is reported at most once, guarded by its
 * impressionReported flag.
 */
package com.qihoo360.newssdk.control;

import android.content.Context;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.template.BaseTemplate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 上报管理器
 *
 */
public class DownloadReportManager {
    
    /**
     * Maps a scene key to its queued templates. Adding the same template twice queues it twice,
     * but impressionReported still limits it to one report.
     */
    private static final Map<String, ArrayList<WeakReference<BaseTemplate>>> pendingListeners = new HashMap<String, ArrayList<WeakReference<BaseTemplate>>>();
    
    private static boolean slipReported = false;
    /**
     * Loaded from storage when the class initializes and never refreshed, so reportSlip compares
     * the current time against the time saved by an earlier run.
     */
    private static long lastActiveTime = SdkStatusStore.getLastScrollReportTime(NewsSDK.getContext());
    
    public static void addPendingListener(int scene, int subscene, String scene_ex, BaseTemplate bt) {
        String kk = KeyFormatter.formatPairWithSuffix(scene, subscene, scene_ex);
        ArrayList<WeakReference<BaseTemplate>> arr = pendingListeners.get(kk);
        if (arr == null) {
            arr = new ArrayList<WeakReference<BaseTemplate>>();
            pendingListeners.put(kk, arr);
        }
        arr.add(new WeakReference<>(bt));
    }
    
    public static void notifyPendingListeners(Context ctx, int scene, int subscene, final String scene_ex) {
        String kk = KeyFormatter.formatPairWithSuffix(scene, subscene, scene_ex);
        ArrayList<WeakReference<BaseTemplate>> arr = pendingListeners.get(kk);
        if (arr != null && arr.size() > 0) {
            Iterator<WeakReference<BaseTemplate>> arrIt = arr.iterator();
            while (arrIt.hasNext()) {
                WeakReference<BaseTemplate> ref = arrIt.next();
                BaseTemplate bt = ref.get();
                if (bt != null) {
                    // 上报pv
                    if (!bt.impressionReported) {
                        ReportHelper.reportPv(ctx, bt, null);
                        bt.impressionReported = true;
                    }
                }
                // Every entry is removed on this pass, whether it was just reported, already
                // reported or collected, so a second call for the same key does nothing until new
                // templates are added.
                arrIt.remove();
            }
        }
    }
    
    /**
     * Reports the given templates immediately, without the pending queue; null entries and
     * templates already reported are skipped.
     */
    public static void notifyListenerList(Context ctx, int scene, int subscene, final String scene_ex, List<BaseTemplate> arr){
        if(arr != null && arr.size() > 0){
            for(BaseTemplate bt:arr){
                if (bt != null && !bt.impressionReported) {
                    ReportHelper.reportPv(ctx, bt, null);
                    bt.impressionReported = true;
                }
            }
        }
    }
    
    public static void reportSlip(Context ctx, SceneCommData scd) {
        if (!slipReported) {
            // The flag is set before the time check, so a call that falls inside the 30-minute
            // window still blocks every later call while the class stays loaded.
            slipReported = true;
            long ntime = System.currentTimeMillis();
            // Math.abs makes the report fire when the stored time lies more than 30 minutes in the
            // future as well as in the past. For example, a last report 31 minutes ago gives
            // 1860000 ms, which passes the 1800000 ms test.
            long dif = Math.abs(ntime - lastActiveTime);
            
            // 距上次上报超过30分钟才上报
            if (dif > 1800000L) {
                SdkStatusStore.setLastScrollReportTime(NewsSDK.getContext(), ntime);
                ReportHelper.reportSceneClick(ctx, scd, "slip", null);
            }
        }
    }
}
