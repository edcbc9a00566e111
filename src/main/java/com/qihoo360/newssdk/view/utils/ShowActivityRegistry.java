package com.qihoo360.newssdk.view.utils;

import android.util.SparseArray;

import com.qihoo360.newssdk.view.ContainerConst;

/**
 * Template type → name of the SDK Activity that its card opens on a tap when the item carries no
 * switch of its own. Types whose tap opens no SDK page have no entry.
 */
public class ShowActivityRegistry {

    public static final SparseArray<String> supportedShowActivities = new SparseArray<String>();

    static {
        int base = ContainerConst.TYPE_NEWS_BASE;
        register(ContainerConst.ACTIVITY_WEBVIEW_PAGE, base + 1, base + 2, base + 3, base + 4, base + 10, base + 14,
                base + 15, base + 16, base + 18, base + 19, base + 22, base + 23, base + 24, base + 25, base + 29);
        register(ContainerConst.ACTIVITY_IMAGE_PAGE, base + 5, base + 6, base + 7, base + 20, base + 26);
        register(ContainerConst.ACTIVITY_VIDEO_PAGE, base + 8, base + 9, base + 21);
        register(ContainerConst.ACTIVITY_APP_DETAIL_PAGE, ContainerConst.TYPE_APULL_APP_8, ContainerConst.TYPE_APULL_APP_14,
                ContainerConst.TYPE_APULL_APP_20, ContainerConst.TYPE_APULL_APP_49, ContainerConst.TYPE_APULL_APP_51,
                ContainerConst.TYPE_APULL_APP_52, ContainerConst.TYPE_APULL_APP_58, ContainerConst.TYPE_APULL_MV_505,
                ContainerConst.TYPE_APULL_MV_506, ContainerConst.TYPE_APULL_MV_509);
        register(ContainerConst.ACTIVITY_ADWEBVIEW_PAGE, ContainerConst.TYPE_APULL_NEWS_1002, ContainerConst.TYPE_APULL_NEWS_1003,
                ContainerConst.TYPE_TT_NEWS_1601, ContainerConst.TYPE_TT_NEWS_1602, ContainerConst.TYPE_TT_NEWS_1603,
                ContainerConst.TYPE_TT_NEWS_1604, ContainerConst.TYPE_MV_SDK_1701, ContainerConst.TYPE_MV_SDK_1702);
    }

    private static void register(String activity, int... types) {
        for (int type : types) {
            supportedShowActivities.put(type, activity);
        }
    }
}
