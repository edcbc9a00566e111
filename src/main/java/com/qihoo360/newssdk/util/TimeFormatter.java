package com.qihoo360.newssdk.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Relative publish-time text ("刚刚", "N分钟前", "N小时前", "MM-dd") and play-duration text.
 */
public class TimeFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * @param millisText 毫秒时间戳文字
     * @param fallback   时间无法解析或不大于0时返回的文字
     */
    public static String format(Context context, String millisText, String fallback) {
        long millis;
        try {
            millis = Long.parseLong(millisText);
        } catch (Exception e) {
            return fallback;
        }
        return format(context, millis, fallback);
    }

    public static String format(Context context, long millis, String fallback) {
        if (millis <= 0) {
            return fallback;
        }
        return relative(millis);
    }

    public static String format(Context context, long millis, int a, int b, int c) {
        return relative(millis);
    }

    /**
     * 播放时长：毫秒 → "mm:ss"，满一小时为 "h:mm:ss"
     */
    public static String format(int ms) {
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formatDuration(int ms) {
        return format(ms);
    }

    /**
     * "mm:ss" 或 "hh:mm:ss" → 秒数；无法解析时为0
     */
    public static int toSeconds(String text) {
        try {
            String[] parts = text.trim().split(":");
            int seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
            return seconds;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String relative(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        } else if (diff < DAY) {
            return (diff / HOUR) + "小时前";
        }
        return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}
