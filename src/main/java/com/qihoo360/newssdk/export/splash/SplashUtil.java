/*
 * Checks and maintains the state that decides whether a stored splash may be shown. The checks and
 * downloadMaterials use only the first ActivityItem of an ActivityTemplate. For null, any other
 * template type or an empty activity list, they return false or do nothing. The time check
 * compares now with the item's begin and end strings. The frequency check compares a per-uniqueId
 * counter in ActionCounter with the item's limit, and addFrequency bumps that same counter. The
 * materials check looks each material URL up in FileDownloadManager's cache.
 */
package com.qihoo360.newssdk.export.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.download.FileDownloadManager;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.c.a.a.activity.ActivityItem;
import com.qihoo360.newssdk.c.a.a.activity.MaterialObject;
import com.qihoo360.newssdk.util.HashUtil;

import java.util.Calendar;

public class SplashUtil {

    private static final boolean debug = NewsSDK.isDebug();

    /**
     * Sets the item's animationStyle to 0 when it names a related activity whose cached template
     * fails any of the time, frequency or materials checks; that template is found by hashing the
     * related id. A null cached template fails all three, because each check returns false on
     * null.
     */
    public static void adjustRelated(Context context, BaseTemplate template) {
        if (debug) Log.d("SplashUtil", "adjustRelated");
        if (template != null && template instanceof ActivityTemplate) {
            if (((ActivityTemplate) template).activities != null && ((ActivityTemplate) template).activities.size() > 0) {
                ActivityItem item = ((ActivityTemplate) template).activities.get(0);
                if (!TextUtils.isEmpty(item.relatedActivityId)) {
                    BaseTemplate relatedTpl = ItemCache.fetchItem(HashUtil.hash(item.relatedActivityId));
                    if (!(isTimeValid(relatedTpl) && isFrequencyValid(relatedTpl) && isMaterialsDownloaded(context, relatedTpl))) {
                        item.animationStyle = 0;
                    }
                }
            }
        }
    }

    public static boolean isTimeValid(BaseTemplate template) {
        if (debug) Log.d("SplashUtil", "isTimeValid");
        if (template != null && template instanceof ActivityTemplate) {
            if (((ActivityTemplate) template).activities != null && ((ActivityTemplate) template).activities.size() > 0) {
                ActivityItem item = ((ActivityTemplate) template).activities.get(0);
                // The emptiness check also keeps null strings away from parseTime, which calls
                // contains on its argument.
                if (TextUtils.isEmpty(item.beginTime) || TextUtils.isEmpty(item.endTime)) {
                    return false;
                }
                Calendar begin = parseTime(item.beginTime);
                Calendar end = parseTime(item.endTime);
                Calendar now = Calendar.getInstance();
                if (begin == null || end == null) {
                    return false;
                }
                // Both bounds are exclusive, so exactly the begin or end instant fails; an empty
                // or unparseable bound makes the item invalid rather than open-ended.
                if (now.after(begin) && now.before(end)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isFrequencyValid(BaseTemplate template) {
        if (debug) Log.d("SplashUtil", "isFrequencyValid");
        if (template != null && template instanceof ActivityTemplate) {
            if (((ActivityTemplate) template).activities != null && ((ActivityTemplate) template).activities.size() > 0) {
                ActivityItem item = ((ActivityTemplate) template).activities.get(0);
                // A limit of zero or less means the template never passes.
                if (item.showTimes <= 0) {
                    return false;
                }
                // The comparison is <=, so with showTimes 3 the counts 0 through 3 pass and 4
                // fails.
                if (ActionCounter.getSplashShowTimes(template.uniqueId) <= item.showTimes) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isTopPosition(BaseTemplate template) {
        if (debug) Log.d("SplashUtil", "isFrequencyValid");
        if (template != null && template instanceof ActivityTemplate) {
            if (((ActivityTemplate) template).activities != null && ((ActivityTemplate) template).activities.size() > 0) {
                ActivityItem item = ((ActivityTemplate) template).activities.get(0);
                // Any other positionType, a non-activity template or an empty list gives false.
                if (item.positionType == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void addFrequency(BaseTemplate template) {
        if (debug) Log.d("SplashUtil", "addFrequency");
        // Precondition: template is non-null, since uniqueId is read directly. The count is read,
        // incremented and written back, so 2 becomes 3.
        int freq = ActionCounter.getSplashShowTimes(template.uniqueId);
        freq += 1;
        ActionCounter.setSplashShowTimes(template.uniqueId, freq);
    }

    /**
     * Starts one download per non-null material URL and only logs the callbacks. Nothing here
     * records completion, so readiness is judged later by isMaterialsDownloaded from the download
     * cache.
     */
    public static void downloadMaterials(Context context, BaseTemplate template) {
        if (debug) Log.d("SplashUtil", "downloadMaterials");
        if (template != null && template instanceof ActivityTemplate) {
            if (((ActivityTemplate) template).activities != null && ((ActivityTemplate) template).activities.size() > 0) {
                ActivityItem item = ((ActivityTemplate) template).activities.get(0);
                if (item != null && item.materialObjects != null && item.materialObjects.size() > 0) {
                    for (MaterialObject materialObject: item.materialObjects) {
                        if (materialObject != null) {
                            FileDownloadManager.getInstance().download(context, materialObject.url, new FileDownloadManager.DownloadCallback() {
                                @Override
                                public void onDownloadSuccess(String fileUrl, String filePath) {
                                    if (debug) Log.d("SplashUtil", "downloadMaterials onDownloadSuccess fileUrl:" + fileUrl);
                                }

                                @Override
                                public void onDownloadStart(String fileUrl) {
                                    if (debug) Log.d("SplashUtil", "downloadMaterials onDownloadStart fileUrl:" + fileUrl);
                                }

                                @Override
                                public void onDownloadFail(String fileUrl) {
                                    if (debug) Log.d("SplashUtil", "downloadMaterials onDownloadFail fileUrl:" + fileUrl);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the item has materials and every non-null one is cached. An empty
     * material list gives false, while a list holding only null entries gives true because the
     * flag is never cleared.
     */
    public static boolean isMaterialsDownloaded(Context context, BaseTemplate template) {
        if (debug) Log.d("SplashUtil", "isMaterialsDownloaded");
        if (template != null && template instanceof ActivityTemplate) {
            if (((ActivityTemplate) template).activities != null && ((ActivityTemplate) template).activities.size() > 0) {
                ActivityItem item = ((ActivityTemplate) template).activities.get(0);
                if (item != null && item.materialObjects != null && item.materialObjects.size() > 0) {
                    boolean downloaded = true;
                    for (MaterialObject materialObject: item.materialObjects) {
                        if (materialObject != null) {
                            String path = FileDownloadManager.getInstance().getCachedFilePath(materialObject.url);
                            if (TextUtils.isEmpty(path)) {
                                downloaded = false;
                                break;
                            }
                            // A path can be found and still fail here; both lookups must pass, and
                            // the first miss ends the loop.
                            if (!FileDownloadManager.getInstance().isCachedFile(path)) {
                                downloaded = false;
                                break;
                            }
                        }
                    }
                    return downloaded;
                }
            }
        }
        return false;
    }

    /**
     * Parses a dash-separated year-month-day-hour-minute-second string, turning the one-based
     * month into Calendar's zero-based one, so month 1 becomes 0. Calendar's default leniency
     * rolls out-of-range fields over, so month 13 becomes January of the next year. Milliseconds
     * keep the current time's value. No dash, a part count other than six, or a non-numeric part
     * gives null.
     */
    private static Calendar parseTime(String time) {
        if (time.contains("-")) {
            String[] timeSplit = time.split("-");
            if (timeSplit != null && timeSplit.length == 6) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Integer.valueOf(timeSplit[0]),
                            Integer.valueOf(timeSplit[1]) - 1,
                            Integer.valueOf(timeSplit[2]),
                            Integer.valueOf(timeSplit[3]),
                            Integer.valueOf(timeSplit[4]),
                            Integer.valueOf(timeSplit[5]));
                    return calendar;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
