/*
 * Copies the title and URL of a news item or of like data into a new Bundle under the same keys,
 * KEY_TITLE and KEY_URL, so a receiver reads either kind the same way.
 */
package com.qihoo360.newssdk.util;

import android.os.Bundle;

import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.ad.nativead.NewsItem;

public class BundleUtils {

    public static Bundle buildShareBundle(NewsItem newsItem) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TITLE", newsItem.title);
        bundle.putString("KEY_URL", newsItem.url);
        return bundle;
    }

    public static Bundle buildLikeBundle(LikeData likeData) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TITLE", likeData.title);
        bundle.putString("KEY_URL", likeData.url);
        return bundle;
    }
}
