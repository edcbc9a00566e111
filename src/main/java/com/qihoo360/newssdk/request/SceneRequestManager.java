/*
 * Fetches scene configuration with a GET task and turns each object in the response's "data" array
 * into a SceneConfig. A SceneConfig holds scene ids, a channel, an action, template ids and
 * ad-space entries. SceneConfig also converts a list to a JSON array string and back using the
 * same field names as the server response, so fromJsonArray reads toJsonArray's output through
 * parseScene. The listener receives the request, the parsed list and the status code. Parse
 * failures are not reported; they only shorten or empty the list.
 */
package com.qihoo360.newssdk.request;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request2.RequestFactory;
import com.qihoo360.newssdk.network.task.GetFetchTask;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneRequestManager {

	public interface SceneListener {

		/**
		 * sceneConfigs is never null. It is empty for an empty response, a non-zero errno or a
		 * parse failure before the first item.
		 */
		void onScenesLoaded(Request request, List<SceneConfig> sceneConfigs, int statusCode);

	}

	public static class SceneConfig {
		public int scene;
		public int subscene;
		public String channel;
		public int action;
		public List<Integer> templates;
		public List<NewsSDK.MvAdInfo> mvAdInfos;

		static List<SceneConfig> parseScenes(final Context context, Request request, String response) {
			if (TextUtils.isEmpty(response)) {
				// This empty list is immutable, unlike the ArrayList returned below, so callers
				// must not add to it.
				return Collections.emptyList();
			}
			List<SceneConfig> configs = new ArrayList<SceneConfig>();
			// An exception partway through keeps the items parsed before it. For example, if the
			// third element is not an object, the first two are returned.
			try {
				JSONObject jsonObj = new JSONObject(response);
				int errno = jsonObj.optInt("errno");
				if (errno == 0) {
					JSONArray dataArr = jsonObj.optJSONArray("data");
					if (dataArr != null && dataArr.length() > 0) {
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject itemObj = dataArr.getJSONObject(i);
							SceneConfig config = parseScene(itemObj);
							if (config != null)
								configs.add(config);
						}
					}
				}
			} catch (Exception e) {
			}
			return configs;
		}

		/**
		 * Missing fields fall back to the opt defaults: 0 for the ints, an empty string for
		 * channel, and empty lists.
		 */
		static SceneConfig parseScene(JSONObject itemObj) {
			int scene = 0;
			int subScene = 0;
			String channel = null;
			int action = 0;
			List<Integer> templates;
			List<NewsSDK.MvAdInfo> mvAdInfos;
			scene = itemObj.optInt("scene");
			subScene = itemObj.optInt("subscene");
			channel = itemObj.optString("channel");
			action = itemObj.optInt("action");
			templates = new ArrayList<Integer>();
			JSONArray templateList = itemObj.optJSONArray("templates");
			if (templateList != null && templateList.length() > 0) {
				for (int k = 0; k < templateList.length(); k++) {
					// optInt coerces numeric strings and gives 0 otherwise. For example,
					// [5,"7","x"] becomes [5,7,0].
					templates.add(Integer.valueOf(templateList.optInt(k)));
				}
			}
			mvAdInfos = new ArrayList<NewsSDK.MvAdInfo>();
			JSONArray mvAdInfoList = itemObj.optJSONArray("mvadinfos");
			if (mvAdInfoList != null && mvAdInfoList.length() > 0) {
				for (int k = 0; k < mvAdInfoList.length(); k++) {
					String adSpaceId = null;
					int[] supported_templates = null;
					JSONObject mvAdInfoObj = mvAdInfoList.optJSONObject(k);
					// A non-object entry still adds an MvAdInfo with a null id and null templates,
					// so positions match the source array.
					if (mvAdInfoObj != null) {
						JSONArray supported_templates_list = mvAdInfoObj.optJSONArray("supported_templates");
						adSpaceId = mvAdInfoObj.optString("adspaceid");
						// An absent or empty "supported_templates" leaves the array null, not
						// zero-length.
						if (supported_templates_list != null && supported_templates_list.length() > 0) {
							supported_templates = new int[supported_templates_list.length()];
							for (int ix = 0; ix < supported_templates_list.length(); ix++) {
								supported_templates[ix] = supported_templates_list.optInt(ix);
							}
						}
					}
					mvAdInfos.add(new NewsSDK.MvAdInfo(adSpaceId, supported_templates));
				}
			}
			SceneConfig config = new SceneConfig();
			config.scene = scene;
			config.subscene = subScene;
			config.channel = channel;
			config.action = action;
			config.templates = templates;
			config.mvAdInfos = mvAdInfos;
			return config;
		}

		public JSONObject toJson() {
			JSONObject obj = new JSONObject();
			JsonUtils.putInt(obj, "scene", scene);
			JsonUtils.putInt(obj, "subscene", subscene);
			JsonUtils.putString(obj, "channel", channel);
			// action is an int written with putLong. parseScene reads it back with optInt, so the
			// value is unchanged.
			JsonUtils.putLong(obj, "action", action);
			JSONArray array = new JSONArray();
			if (templates != null && templates.size() > 0) {
				for (Integer template : templates) {
					array.put(template);
				}
			}
			JsonUtils.putJsonArray(obj, "templates", array);

			array = new JSONArray();
			if (mvAdInfos != null && mvAdInfos.size() > 0) {
				for (NewsSDK.MvAdInfo mvAdInfo : mvAdInfos) {
					array.put(mvAdInfo.toJson());
				}
			}
			JsonUtils.putJsonArray(obj, "mvadinfos", array);
			return obj;
		}

		/**
		 * A null or empty list gives "[]".
		 */
		public static String toJsonArray(List<SceneConfig> configs) {
			JSONArray array = new JSONArray();
			if (configs != null && configs.size() > 0) {
				for (SceneConfig config : configs) {
					JsonUtils.addJsonObject(array, config.toJson());
				}
			}
			return array.toString();
		}

		/**
		 * Returns null, not an empty list, for an empty array or unparseable input. Non-object
		 * entries are skipped instead of becoming configs.
		 */
		public static List<SceneConfig> fromJsonArray(String jsonString) {
			try {
				JSONArray array = new JSONArray(jsonString);
				if (array != null && array.length() > 0) {
					List<SceneConfig> configs = new ArrayList<SceneConfig>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						if (obj != null) {
							configs.add(parseScene(obj));
						}
					}
					return configs;
				}
			} catch (Exception e) {
			}
			return null;
		}
	}

	public static void requestScenes(final Context context, final SceneListener listener) {
		// A null request starts nothing, and the listener is never called.
		Request request = RequestFactory.createBasicRequest();
		if (request != null) {
			new GetFetchTask(context, request, new GetFetchTask.Callback() {
				@Override
				public void onFetchFinished(Context context, long refId, long queueDelay, Request request,
						String response, int statusCode) {
					if (listener != null)
						listener.onScenesLoaded(request, SceneConfig.parseScenes(context, request, response),
								statusCode);
				}
			}).start();
		}
	}
}
