package com.qihoo360.newssdk.control.display;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Display customisations read by the loading view, the pull-to-refresh header and the search bar.
 * All are off until set.
 */
public class DisplayConfig {
    // custom loading background
    public static boolean enabled;
    public static Bitmap bitmap;

    // pull-to-refresh frame animation
    public static boolean frameAnimationEnabled;
    public static List<Bitmap> frameBitmaps;

    // search bar hint
    public static boolean searchHintEnabled;
    public static String searchHintText;
}
