/*
 * Wraps three news-request paths behind plain scene arguments. Each method builds a SceneCommData
 * with the given scene and subscene, zero refer scene and subscene, and an empty stype. It then
 * passes it to PolicyApply.requestNews, NewsApi.loadNewsListByJson or NewsApi.loadNewsList, and
 * results come back only through the supplied callback.
 */
package com.qihoo360.newssdk.export.request;

import android.content.Context;

import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request.NewsApi;

import org.json.JSONObject;

/**请求新闻数据的对外接口
 * 
 * 
 */
public class RequestExport {

	/**按策略请求新闻数据
	 */
	public static void requestByPolicy(Context context,
			int scene, int subscene,
			int cacheSize, String channelId,
			PolicyApply.ResponseCallback responseCallback) {

		SceneCommData comm = new SceneCommData();
		comm.scene = scene;
		comm.subscene = subscene;
		comm.referScene = 0;
		comm.referSubscene = 0;
		comm.stype = "";
		// The two zero arguments are fixed here, so callers of this method cannot set them.
		PolicyApply.requestNews(context, comm,
				cacheSize, channelId,
				0, 0,
				responseCallback);
	}

	/**请求新闻数据，并在回调中返回新闻列表
	 */
	public static void requestApull(Context context,
			int scene, int subscene,
			int cacheSize, String channelId,
			JSONObject style, NewsApi.ResponseCallback requestCallback) {

		SceneCommData comm = new SceneCommData();
		comm.scene = scene;
		comm.subscene = subscene;
		comm.referScene = 0;
		comm.referSubscene = 0;
		comm.stype = "";
		// style, channelId and cacheSize pass through unchanged; SplashControl calls this with
		// null, null and 0.
		NewsApi.loadNewsListByJson(context, comm,
				cacheSize, channelId,
				style, requestCallback);
	}

	/**请求新闻数据
	 */
	public static void requestNews(Context context,
			int scene, int subscene,
			int cacheSize, String channelId,
			int apiVer,
			NewsApi.ResponseCallback requestCallback) {

		SceneCommData comm = new SceneCommData();
		comm.scene = scene;
		comm.subscene = subscene;
		comm.referScene = 0;
		comm.referSubscene = 0;
		comm.stype = "";
		// apiVer is the only extra the caller controls here; the two arguments after it are fixed
		// at zero.
		NewsApi.loadNewsList(context, comm,
				cacheSize, channelId,
				apiVer, 0, 0,
				requestCallback);
	}
}
