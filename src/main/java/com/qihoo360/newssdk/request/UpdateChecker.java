/*
 * Asks the server, through a search request built from a package name, whether an update exists,
 * and reports the result through UpdateCallback. A JSON body with errno 0 becomes an UpdateInfo.
 * When the factory returns a null request, nothing is fetched and no callback fires.
 */
package com.qihoo360.newssdk.request;

import android.content.Context;

import com.qihoo360.newssdk.network.task.GetFetchTask;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request2.RequestFactory;

import org.json.JSONObject;

public class UpdateChecker {
	
	public interface UpdateCallback {
		public void onUpdateResult(Request request, UpdateInfo info);
	};

	public static void checkUpdate(Context context, String packageName, final UpdateCallback callback) {
		final Request request = RequestFactory.createSearchRequest(packageName);
		if (request != null) {
			new GetFetchTask(context, request, new GetFetchTask.Callback() {
				@Override
				public void onFetchFinished(Context context, long start, long end, Request request, String content,
						int status) {
					// A nonzero errno, a null or non-JSON body calls it with null info.
					try {
						JSONObject json = new JSONObject(content);
						int errno = json.optInt("errno");
						if (errno == 0) {
							JSONObject data = json.optJSONObject("data");

							// fromJson returns null when the data object is absent, so even errno
							// 0 can deliver null info.
							UpdateInfo info = UpdateInfo.fromJson(data);
							if (callback != null) {
								callback.onUpdateResult(request, info);
							}
						} else {
							if (callback != null) {
								callback.onUpdateResult(request, null);
							}
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onUpdateResult(request, null);
						}
					}
				}
			}).start();
		}
	}

	public static class UpdateInfo {
		public String url;
		public boolean ifNew;

		static UpdateInfo fromJson(JSONObject json) {
			if (json == null) {
				return null;
			}

			UpdateInfo data = new UpdateInfo();
			// Missing keys give an empty url and an ifNew of false, the defaults of optString and
			// optBoolean.
			data.url = json.optString("url");
			data.ifNew = json.optBoolean("ifnew");
			return data;
		}
	}
}
