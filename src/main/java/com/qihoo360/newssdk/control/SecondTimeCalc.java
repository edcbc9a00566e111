/*
 * Tracks reading time per url in seconds and reports it as "readtime" events. A static map keyed
 * by url holds one TimeEntry per url. resumeCalc starts or restarts that entry's clock, pauseCalc
 * turns the elapsed time into seconds and adds it through addTime, and finishCalc reports whatever
 * total is left and drops the url. Each time addTime brings the running total to 120 or more, it
 * reports a 120-second chunk.
 */
package com.qihoo360.newssdk.control;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.export.support.SceneCommData;

import java.util.HashMap;
import java.util.Map;

public class SecondTimeCalc {
    private static final boolean debug = NewsSDK.isDebug();

    /**
     * Per-url state: type picks the report label, time is the seconds one call adds, totalTime is
     * the unreported seconds so far, and startTime is the millisecond mark of the last clock
     * start.
     */
    public static class TimeEntry {
        public int type;
        public String url;
        public int time;
        public int totalTime;
        public long startTime = 0;

        public TimeEntry(int scene, String url, int time) {
            this.type = scene;
            this.url = url;
            this.time = time;
            this.startTime = System.currentTimeMillis();
        }
    }
    private static Map<String, TimeEntry> urlTimes = new HashMap<>();

    /*
     * Stores the entry under its url.
     * */
    public static void registerUrl(TimeEntry entry) {
        if (null == entry) {
            return;
        }

        // An existing entry for the same url is replaced, and its unreported total is dropped with
        // it.
        urlTimes.put(entry.url, entry);
    }

    /*
     * Adds entry.time to the total kept for its url, restarts the clock
     * and reports a full chunk once enough time has been collected.
     * */
    public static void addTime(SceneCommData scd, TimeEntry entry) {
        if (null == scd || null == entry) {
            return;
        }
        if (debug) {
            Log.d("TimeCalcSecMana", "addTime url:" + entry.url + " time:" + entry.time);
        }

        // When the url is already known, the stored entry collects the time, and the passed entry
        // only carries the url and the seconds.
        TimeEntry oldEntry = urlTimes.get(entry.url);
        if (oldEntry == null) {
            entry.startTime = System.currentTimeMillis();
            urlTimes.put(entry.url, entry);
            entry.totalTime = entry.time;

            if (debug) {
                Log.d("TimeCalcSecMana", "addTime url:" + entry.url + " totalTime:" + entry.totalTime);
            }
        } else {
            oldEntry.totalTime += entry.time;
            oldEntry.startTime = System.currentTimeMillis();

            if (debug) {
                Log.d("TimeCalcSecMana", "addTime url:" + entry.url + " totalTime:" + oldEntry.totalTime);
            }
        }

        // Example: a stored total of 100 plus 30 gives 130, so flushChunk reports 120 and keeps
        // 10.
        flushChunk(scd, oldEntry != null ? oldEntry : entry);
    }

    /*
     * Adds the seconds passed since the last start of the url's clock.
     * */
    public static void pauseCalc(SceneCommData scd, TimeEntry entry) {
        if (null == scd || null == entry) {
            return;
        }

        TimeEntry oldEntry = urlTimes.get(entry.url);
        if (null == oldEntry) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // The millisecond gap is cast to int before the division, so partial seconds are dropped:
        // 2500 ms gives 2.
        int time = (int)(currentTime - oldEntry.startTime) / 1000;

        if (debug) {
            Log.d("TimeCalcSecMana", "pauseCalc url:" + entry.url + " time:" + (currentTime - oldEntry.startTime) / 1000);
        }

        // The seconds travel in the passed entry into addTime, which also restarts the stored
        // clock, so a later pause does not count the same interval again.
        entry.time = time;
        addTime(scd, entry);
    }

    /*
     * Restarts the clock of the url, registering it when unknown.
     * */
    public static void resumeCalc(TimeEntry entry) {
        if (null == entry) {
            return;
        }

        if (debug) {
            Log.d("TimeCalcSecMana", "resumeCalc url:" + entry.url);
        }

        TimeEntry oldEntry = urlTimes.get(entry.url);
        if (null == oldEntry) {
            entry.startTime = System.currentTimeMillis();
            urlTimes.put(entry.url, entry);
        } else {
            oldEntry.startTime = System.currentTimeMillis();
        }
    }

    /*
     * Reports the remaining total of the url and forgets it.
     * */
    public static void finishCalc(SceneCommData scd, TimeEntry entry) {
        if (scd == null || entry == null) {
            return;
        }

        TimeEntry oldEntry = urlTimes.get(entry.url);
        if (oldEntry == null) {
            return;
        }

        // An entry whose startTime is 0 stays in the map and is not reported.
        if (oldEntry.startTime == 0) {
            return;
        }

        // This remainder can be below 120 or even 0, and it is reported as it is.
        int time = oldEntry.totalTime;

        if (debug) {
            Log.d("TimeCalcSecMana", "finish url:" + entry.url + " totalTime:" + time);
        }

        reportTime(scd, oldEntry, time);

        urlTimes.remove(entry.url);
    }

    private static void flushChunk(SceneCommData scd, TimeEntry entry) {
        if (scd == null || entry == null) {
            return;
        }

        // At most one chunk is reported per call: a total of 250 reports 120 and keeps 130 for the
        // next call.
        if (entry.totalTime >= 120) {
            reportTime(scd, entry, 120);
            entry.totalTime -= 120;
        }
    }

    private static void reportTime(SceneCommData scd, TimeEntry entry, int time) {
        if (scd == null || entry == null) {
            return;
        }

        if (debug) {
            Log.d("TimeCalcSecMana", "report scene:" + scd.scene + " subscene:" + scd.subscene + " type:" + entry.type + " url:" + entry.url + " time:" + time);
        }

        String type = "";
        // Types 0 to 4 map to page labels, and any other type sends an empty label.
        switch (entry.type) {
            case 0:
                type = "list";
                break;
            case 1:
                type = "t_detail";
                break;
            case 2:
                type = "p_detail";
                break;
            case 3:
                type = "v_detail";
                break;
            case 4:
                type = "native_detail";
                break;
            default:
                break;
        }
        // The seconds are sent in the extra query part as "&ext=" followed by the number.
        ReportHelper.reportSceneClickFull(NewsSDK.getContext(), scd, "readtime", type, "", entry.url, "&ext=" + time);
    }
}
