package com.qihoo360.newssdk.view.utils;

import android.util.SparseArray;

/**
 * Template type → name of the Activity class that can show it. Empty until the host fills it.
 */
public class ShowActivityRegistry {

    public static final SparseArray<String> supportedShowActivities = new SparseArray<String>();
}
