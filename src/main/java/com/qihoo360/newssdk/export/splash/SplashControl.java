/*
 * Fetches a splash template for a scene pair and stores it for later display. request asks
 * RequestExport.requestApull for news and looks only at the first result. If that result is an
 * ActivityTemplate that passes SplashUtil's time and frequency checks, its JSON is saved under the
 * formatted scene pair. The item is then cached, its materials start downloading, and onSuccess
 * fires. Otherwise onSplashEmpty fires.
 */
package com.qihoo360.newssdk.export.splash;

import android.content.Context;

import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.storage.SplashStatus;

import java.util.List;

public class SplashControl {

    public interface ResponseListener {
        public void onSuccess(int scene, int subscene);
        public void onSplashEmpty(int scene, int subscene);
        public void onFail(int scene, int subscene);
    }

    public static void request(final Context context, final int scene, final int subscene,
                               final ResponseListener listener) {
        RequestExport.requestApull(context, scene, subscene, 0, null, null, new NewsApi.ResponseCallback() {
            @Override
            public void onResponse(Request request, List<BaseTemplate> results, int retCode) {
                if (results != null && results.size() > 0) {
                    BaseTemplate template = results.get(0);
                    if (template != null && template instanceof ActivityTemplate && SplashUtil.isTimeValid(template)
                            && SplashUtil.isFrequencyValid(template)) {
                        // SplashView.show reads back from this same key, so the scene pair used to
                        // show must match the one used here.
                        SplashStatus.setSplash(context, KeyFormatter.formatPair(scene, subscene), template.toJsonString());
                        ItemCache.persistItem(template);
                        // onSuccess fires without waiting for these download callbacks, so
                        // SplashView.show, which checks isMaterialsDownloaded, may return null
                        // until the files are cached.
                        SplashUtil.downloadMaterials(context, template);
                        if (listener != null) {
                            listener.onSuccess(scene, subscene);
                        }
                        return;
                    }
                }
                // Also reached on a null or empty list, whatever the retCode; this callback never
                // calls onFail.
                if (listener != null) {
                    listener.onSplashEmpty(scene, subscene);
                }
            }
        });
    }
}
