/*
 * Reads launch arguments from an Intent's extras bundle, and every getter returns null when the
 * intent or its extras are absent. The initial template is deserialized from JSON and, for news
 * items, stamped with the referring scene. Scene data comes from its own JSON string when present,
 * otherwise it is derived from that initial template.
 */
package com.qihoo360.newssdk.view.launch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;

public class IntentArgs {
    public static String getInitialUrl(Intent intent) {
        if (intent!=null) {
            Bundle extras = intent.getExtras();
            if (extras!=null) {
                return NewsExportArgsUtil.fetchInitialUrl(extras);
            }
        }
        return null;
    }

    public static BaseTemplate getInitialTemplate(Intent intent) {
        if (intent!=null) {
            Bundle extras = intent.getExtras();
            if (extras!=null) {
                String _jsonString = NewsExportArgsUtil.fetchInitialTemplate(extras);
                if (!TextUtils.isEmpty(_jsonString)) {
                    BaseTemplate _data = TemplateFactory.deserialize(_jsonString);
                    // The instanceof check inside applyReferScene also skips a null result from
                    // deserialize, so a null template is returned unchanged.
                    applyReferScene(_data, extras);
                    return _data;
                }
            }
        }
        return null;
    }

    private static void applyReferScene(BaseTemplate template, Bundle extras) {
        //把来源场景写入新闻模板
        if(template instanceof NewsItem){
            int referScene = 0;
            int referSubscene = 0;
            referScene = NewsExportArgsUtil.fetchReferScene(extras);
            referSubscene = NewsExportArgsUtil.fetchReferSubscene(extras);
            // Writes only when at least one value is nonzero, so a pair of zeros keeps the
            // template's own scene values instead of clearing them.
            if (referScene != 0 || referSubscene != 0) {
                template.referScene = referScene;
                template.referSubscene = referSubscene;
            }
        }
    }

    public static SceneCommData getSceneCommData(Intent intent) {
        if (intent!=null) {
            Bundle extras = intent.getExtras();
            if (extras!=null) {
                String _jsonString = NewsExportArgsUtil.fetchSceneCommData(extras);
                if (!TextUtils.isEmpty(_jsonString)) {
                    return SceneCommData.createFromJsonString(_jsonString);
                }else{
                    // The fallback deserializes the template again and applies the refer scene to
                    // it. Any template that is not a NewsItem leaves the method returning null.
                    BaseTemplate baseTemplate = getInitialTemplate(intent);
                    if (baseTemplate instanceof NewsItem) {
                        return baseTemplate.toSceneComm();
                    }
                }
            }
        }
        return null;
    }

    public static Bundle getExtras(Intent intent) {
        if (intent!=null) {
            return intent.getExtras();
        }else {
            return null;
        }

    }
}
