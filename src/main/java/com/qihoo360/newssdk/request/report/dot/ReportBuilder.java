/*
 * Turns a template's items into a JSON report and wraps it in a RequestMessage. report calls
 * buildReportJson, then stamps the message with device and SDK identity and stores the JSON,
 * Base64-encoded, as the payload. buildReportJson picks one item list by the template's concrete
 * type. It emits one object per item, with the shared page fields plus item fields, and puts the
 * four lists into a body with device data. The static reportIndex counter is shared by every call
 * and gives each built message the next request id.
 */
package com.qihoo360.newssdk.request.report.dot;

import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.c.a.a.activity.ActivityItem;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.news.model.NewsItem;
import com.qihoo360.newssdk.protocol.message.RequestMessage;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.util.JsonUtils;
import com.qihoo360.newssdk.util.Logger;

import java.util.List;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportBuilder {
	/**
	 * Pre-incremented before use, so the first message gets id 1 and each later one gets the next
	 * integer.
	 */
	private static int reportIndex = 0;

	/**
	 * Returns null when buildReportJson returns null, which happens for a null template, so
	 * callers must handle a missing message. network becomes the body's net field and act its
	 * dot_type field.
	 */
	public static RequestMessage report(String network, BaseTemplate p, String act) {
		JSONObject json = buildReportJson(network, p, act);
		if (json != null) {
			if (FetchTask.DEBUG) {
				Logger.logLongString("NEWS_SDK_REPORT", "apullreport:", json.toString());
			}
			RequestMessage.RequestMessageBuilder b = RequestMessage.builder();
			b.setRequestId(++reportIndex);
			b.setMid(NewsSDK.getMid());
			b.setImei(NewsSDK.getImei());
			b.setImsi(NewsSDK.getImsi());
			b.setType(0);
			b.setProduct(NewsSDK.getProduct());
			// The _dot suffix tags the combo of this message; the debug log below prints the same
			// suffixed value.
			b.setCombo(NewsSDK.getCombo() + "_dot");
			b.setFlag(1);
			b.setVersion(NewsSDK.getVersion());
			if(FetchTask.DEBUG) {
				Log.d("NEWS_SDK_REPORT", "sMid:" + NewsSDK.getMid());
				Log.d("NEWS_SDK_REPORT", "sImei:" + NewsSDK.getImei());
				Log.d("NEWS_SDK_REPORT", "sImsi:" + NewsSDK.getImsi());
				Log.d("NEWS_SDK_REPORT", "sProduct:" + NewsSDK.getProduct());
				Log.d("NEWS_SDK_REPORT", "sCombo:" + NewsSDK.getCombo() + "_dot");
				Log.d("NEWS_SDK_REPORT", "sClientVersion:" + NewsSDK.getVersion());
			}
			// The JSON text is turned into bytes with the platform default charset and
			// Base64-encoded with flag 2 (NO_WRAP, no line breaks). The resulting ASCII string is
			// stored as UTF-8 bytes.
			b.setPayload(ByteString.copyFromUtf8(String.valueOf(Base64.encodeToString(json.toString().getBytes(), 2))));
			return b.build();
		}
		return null;
	}

	/**
	 * Only one list is filled: the first matching instanceof branch wins. A template of any other
	 * type leaves uid null and all four arrays empty, yet a body is still returned.
	 */
	private static JSONObject buildReportJson(String network, BaseTemplate p, String act) {
		if (p == null) {
			return null;
		}
		String uid = null;
		JSONArray appList = new JSONArray();
		JSONArray newsList = new JSONArray();
		JSONArray mvList = new JSONArray();
		JSONArray activityList = new JSONArray();
		List<AppItem> apps = null;
		List<NewsItem> news = null;
		List<Ad> mv = null;
		List<ActivityItem> activities = null;

		if (p instanceof AppTemplate) {
			uid = ((AppTemplate)p).uid;
			apps = ((AppTemplate)p).apps;
		} else if (p instanceof NewsTemplate) {
			uid = ((NewsTemplate)p).uid;
			news = ((NewsTemplate)p).newsList;
		} else if (p instanceof MvTemplate) {
			uid = ((MvTemplate)p).uid;
			mv = ((MvTemplate)p).mvList;
		} else if (p instanceof ActivityTemplate) {
			uid = ((ActivityTemplate)p).uid;
			activities = ((ActivityTemplate)p).activities;
		}

		// app_list
		if ((apps != null) && (apps.size() > 0)) {
			for (int i = 0; i < apps.size(); i++) {
				AppItem app = apps.get(i);
				JSONObject jo = new JSONObject();
				JsonUtils.putInt(jo, "refer_page_id", p.referScene);
				JsonUtils.putInt(jo, "refer_sub_page_id", p.referSubscene);
				JsonUtils.putInt(jo, "page_id", p.scene);
				JsonUtils.putInt(jo, "sub_page_id", p.subscene);
				JsonUtils.putInt(jo, "action", mapActionCode(p.action));
				JsonUtils.putInt(jo, "location_x", i);
				JsonUtils.putInt(jo, "location_y", p.seqId);
				JsonUtils.putInt(jo, "type", p.type);
				JsonUtils.putString(jo, "unique_id", app.uniqueId);
				JsonUtils.putInt(jo, "r_id", app.rId);
				JsonUtils.putString(jo, "gray_marks", app.grayMarks);
				JsonUtils.putString(jo, "app_id", app.appId);
				JsonUtils.putString(jo, "label", app.appName);
				JsonUtils.putString(jo, "pkgName", app.pkgName);
				JsonUtils.putString(jo, "version", app.version);
				JsonUtils.putLong(jo, "ts", System.currentTimeMillis());
				JsonUtils.putInt(jo, "form_type", app.formType);
				JsonUtils.putInt(jo, "i_type", app.itemType);
				JsonUtils.addJsonObject(appList, jo);
			}
		}

		// news_list
		if ((news != null) && (news.size() > 0)) {
			for (int i = 0; i < news.size(); i++) {
				NewsItem n = news.get(i);
				JSONObject jo = new JSONObject();
				JsonUtils.putInt(jo, "refer_page_id", p.referScene);
				JsonUtils.putInt(jo, "refer_sub_page_id", p.referSubscene);
				JsonUtils.putInt(jo, "page_id", p.scene);
				JsonUtils.putInt(jo, "sub_page_id", p.subscene);
				JsonUtils.putInt(jo, "action", mapActionCode(p.action));
				JsonUtils.putInt(jo, "location_x", i);
				JsonUtils.putInt(jo, "location_y", p.seqId);
				JsonUtils.putInt(jo, "type", p.type);
				JsonUtils.putString(jo, "unique_id", n.uniqueId);
				JsonUtils.putInt(jo, "r_id", n.rId);
				JsonUtils.putString(jo, "gray_marks", n.grayMarks);
				JsonUtils.putString(jo, "news_id", n.newsId);
				JsonUtils.putLong(jo, "ts", System.currentTimeMillis());
				// c and a come from the news item, while channel comes from the template rather
				// than the item.
				JsonUtils.putString(jo, "c", n.channelCode);
				JsonUtils.putString(jo, "a", n.channelAlias);
				JsonUtils.putString(jo, "channel", p.channel);
				JsonUtils.addJsonObject(newsList, jo);
			}
		}

		// mv_list
		if ((mv != null) && (mv.size() > 0)) {
			for (int i = 0; i < mv.size(); i++) {
				Ad m = mv.get(i);
				JSONObject jo = new JSONObject();
				JsonUtils.putInt(jo, "refer_page_id", p.referScene);
				JsonUtils.putInt(jo, "refer_sub_page_id", p.referSubscene);
				JsonUtils.putInt(jo, "page_id", p.scene);
				JsonUtils.putInt(jo, "sub_page_id", p.subscene);
				JsonUtils.putInt(jo, "action", mapActionCode(p.action));
				JsonUtils.putInt(jo, "location_x", i);
				JsonUtils.putInt(jo, "location_y", p.seqId);
				JsonUtils.putInt(jo, "type", p.type);
				JsonUtils.putString(jo, "unique_id", m.uniqueId);
				JsonUtils.putInt(jo, "r_id", m.rId);
				JsonUtils.putString(jo, "gray_marks", m.grayMarks);
				JsonUtils.putString(jo, "banner_id", m.bannerId);
				JsonUtils.putString(jo, "adspace_id", m.adspaceId);
				JsonUtils.putString(jo, "label", m.appName);
				JsonUtils.putString(jo, "pkgName", m.pkgName);
				// Ads carry no version here, so an empty string keeps the same keys as app
				// entries.
				JsonUtils.putString(jo, "version", "");
				// interactionType 3 reports form_type 0; any other value reports 1.
				if (m.interactionType == 3) {
					JsonUtils.putInt(jo, "form_type", 0);
				} else {
					JsonUtils.putInt(jo, "form_type", 1);
				}
				JsonUtils.putInt(jo, "i_type", m.interactionCategory);
				JsonUtils.addJsonObject(mvList, jo);
			}
		}

		// activity_list
		if ((activities != null) && (activities.size() > 0)) {
			for (int i = 0; i < activities.size(); i++) {
				ActivityItem a = activities.get(i);
				JSONObject jo = new JSONObject();
				JsonUtils.putInt(jo, "refer_page_id", p.referScene);
				JsonUtils.putInt(jo, "refer_sub_page_id", p.referSubscene);
				JsonUtils.putInt(jo, "page_id", p.scene);
				JsonUtils.putInt(jo, "sub_page_id", p.subscene);
				JsonUtils.putInt(jo, "action", mapActionCode(p.action));
				JsonUtils.putInt(jo, "location_x", i);
				JsonUtils.putInt(jo, "location_y", p.seqId);
				JsonUtils.putInt(jo, "type", p.type);
				JsonUtils.putString(jo, "unique_id", a.uniqueId);
				JsonUtils.putInt(jo, "r_id", a.rId);
				JsonUtils.putString(jo, "gray_marks", a.grayMarks);
				JsonUtils.putString(jo, "activity_id", a.activityId);
				JsonUtils.putInt(jo, "index_id", a.index);
				// Activity entries always report from_cache as 1, whatever their actual source.
				JsonUtils.putInt(jo, "from_cache", 1);
				JsonUtils.addJsonObject(activityList, jo);
			}
		}

		JSONObject body = new JSONObject();
		// The body-level channel is the SDK market value, unlike the item-level channel taken from
		// the template.
		JsonUtils.putString(body, "channel", NewsSDK.getMarket());
		JsonUtils.putString(body, "maker", NewsSDK.getMaker());
		JsonUtils.putString(body, "model", NewsSDK.getModel());
		JsonUtils.putString(body, "os", NewsSDK.getOs());
		JsonUtils.putString(body, "osv", NewsSDK.getOsv());
		// Concatenating with an empty string turns whatever getCarrier returns into text.
		JsonUtils.putString(body, "carrier", "" + NewsSDK.getCarrier());
		JsonUtils.putString(body, "net", network);
		JsonUtils.putInt(body, "plugin_ver", Integer.valueOf("1"));
		JsonUtils.putString(body, "news_sdk_version", NewsSDK.getNewsSdkVersion());
		JsonUtils.putString(body, "uid", uid);
		JsonUtils.putString(body, "dot_type", act);
		// All four arrays are always put, so the lists the template did not fill appear as empty
		// arrays.
		JsonUtils.putJsonArray(body, "app_list", appList);
		JsonUtils.putJsonArray(body, "news_list", newsList);
		JsonUtils.putJsonArray(body, "mv_list", mvList);
		JsonUtils.putJsonArray(body, "activity_list", activityList);

		return body;
	}

	// Maps the template's action 0, 1, 2 to the report's action code 0, -1, 1
	private static int mapActionCode(int action) {
		if (action == 0) {
			return 0;
		} else if (action == 1) {
			return -1;
		} else if (action == 2) {
			return 1;
		}
		// Any action outside 0 to 2 falls back to 0, the same code as action 0.
		return 0;
	}
}
