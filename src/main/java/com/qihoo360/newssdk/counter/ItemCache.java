/*
 * Saves templates as JSON in RecordStore keyed by uniqueId and rebuilds them through
 * TemplateFactory. Loaded templates are flagged hasCache so persistItem won't write them back,
 * while persistItemForce always writes.
 */
package com.qihoo360.newssdk.counter;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.ad.nativead.AdTemplateItem;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.storage.counter.store.RecordStore;
import com.qihoo360.newssdk.util.PackageUtils;

public class ItemCache {
	public static void persistItem(BaseTemplate template) {
		if (template.hasCache) {
			return;
		}
		RecordStore.put(template.uniqueId, template.toJsonString());
	}

	public static BaseTemplate fetchItem(String uniqueId) {
		BaseTemplate template = null;
		// The deserialization result may be null; every branch below checks for that before use.
		template = TemplateFactory.deserialize(RecordStore.get(uniqueId));
		try {
			if (template != null && template instanceof AppTemplate) {
				// Only the first app is checked; an empty list throws and is caught below, leaving
				// the template as it was.
				AppItem dbItem = ((AppTemplate) template).apps.get(0);
				if (!TextUtils.isEmpty(dbItem.pkgName)) {
					if (PackageUtils.isInstalled(NewsSDK.getContext(), dbItem.pkgName)) {
						// already installed on the device
						dbItem.status = 12;
					}
				}
			} else if (template != null && template instanceof MvTemplate) {
				Ad item_ = ((MvTemplate) template).mvList.get(0);
				if (!TextUtils.isEmpty(item_.pkgName)) {
					if (PackageUtils.isInstalled(NewsSDK.getContext(), item_.pkgName)) {
						// already installed on the device
						item_.status = 12;
					}
				}
			} else if (template != null && template instanceof AdTemplateItem) {
				// An ad template whose cached ad is gone is treated as a miss and returned as null
				// without the hasCache flag.
				if (((AdTemplateItem)template).getCachedAd()==null) {
					return null;
				}
			}
		} catch (Exception e) {
		}
		if (template != null) {
			// The flag stops persistItem from rewriting data that came from storage.
			template.hasCache = true;
		}
		return template;
	}

	public static void persistItemForce(BaseTemplate template) {
		RecordStore.put(template.uniqueId, template.toJsonString());
	}
}
