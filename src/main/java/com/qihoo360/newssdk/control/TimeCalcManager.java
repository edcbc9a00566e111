/*
 * Sums page time in seconds per scene and subscene pair in four static maps, one for each page
 * type 0 to 3, and reports "pagetime" events in 60-second chunks. addSecond picks the map for the
 * type, adds the seconds under the pair's key, and then scans that map for totals that have
 * reached 60.
 */
package com.qihoo360.newssdk.control;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.export.support.SceneCommData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TimeCalcManager {
    private static final boolean debug = NewsSDK.isDebug();
    private static Map<String, Integer> listTimes = new HashMap<>();
    private static Map<String, Integer> tDetailTimes = new HashMap<>();
    private static Map<String, Integer> pDetailTimes = new HashMap<>();
    private static Map<String, Integer> vDetailTimes = new HashMap<>();

    public static void addSecond(SceneCommData scd, int scene, int time) {
        if (debug) {
            Log.d("TimeCalcManager", "addSecond scene:" + scd.scene + " suscene:" + scd.subscene + " type:" + scene + " time:" + time);
        }

        Map<String, Integer> times = null;
        // Types other than 0 to 3 leave times null, so addToMap and flushOverflow return at once
        // and nothing is recorded.
        if (scene == 0) {
            times = listTimes;
        } else if (scene == 1) {
            times = tDetailTimes;
        } else if (scene == 2) {
            times = pDetailTimes;
        } else if (scene == 3) {
            times = vDetailTimes;
        }

        addToMap(scd, scene, time, times);
        flushOverflow(scd, scene, times);
    }

    public static void checkScene(SceneCommData scd, int type) {
        if (null == scd) {
            return;
        }

    }

    private static void addToMap(SceneCommData scd, int type, int time, Map<String, Integer> times) {
        if (null == scd || null == times) {
            return;
        }

        // Each scene and subscene pair gets one running total per page type.
        String key = KeyFormatter.formatPair(scd.scene, scd.subscene);
        Integer t = times.get(key);
        if (t != null) {
            t += time;
        } else {
            t = time;
        }
        times.put(key, t);
    }

    private static void flushOverflow(SceneCommData scd, final int type, Map<String, Integer> times) {
        if (null == scd || null == times) {
            return;
        }

        // Every key in the map is checked, not only the one just updated, and each report is
        // tagged with the scd passed in.
        Set<Entry<String, Integer>> timesEntrys = times.entrySet();
        Iterator<Entry<String, Integer>> iter = timesEntrys.iterator();
        while (iter.hasNext()) {
            Entry<String, Integer> entry = iter.next();
            String key = entry.getKey();
            Integer value = entry.getValue();
            if (TextUtils.isEmpty(key) || null == value) {
                continue;
            }

            // At most 60 seconds leave each key per scan, so a total of 130 reports 60 and keeps
            // 70. Setting the value through the entry changes the map during iteration without a
            // concurrent modification error.
            if (value >= 60) {
                entry.setValue(value - 60);
                //上报时间
                report(scd, type, 60);
            }
        }
    }

    private static void report(SceneCommData scd, int type, int time) {
        if (debug) {
            Log.d("TimeCalcManager", "report scene:" + scd.scene + " subscene:" + scd.subscene + " type:" + type + " time:" + time);
        }

        String scene = "";
        // Unknown types report with an empty label.
        switch (type) {
            case 0:
                scene = "list";
                break;
            case 1:
                scene = "t_detail";
                break;
            case 2:
                scene = "p_detail";
                break;
            case 3:
                scene = "v_detail";
                break;
            default:
                break;
        }
        ReportHelper.reportSceneClickTagged(NewsSDK.getContext(), scd, "pagetime", scene, "&ext=" + time);
    }
}
