/*
 * Fetches a simple request and passes the raw response body to the callback, dropping the fetch
 * status and timing.
 */
package com.qihoo360.newssdk.request;

import android.content.Context;

import com.qihoo360.newssdk.network.task.GetFetchTask;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request2.RequestFactory;

public class ConfigFetcher {
	public interface ConfigCallback {
		public void onConfig(String config);
	};

	public static void fetchConfig(Context context, final ConfigCallback callback) {
		final Request req = RequestFactory.createSimpleRequest();
		// When the factory returns no request, nothing is fetched and the callback is never
		// called.
		if (req != null) {
			new GetFetchTask(context, req, new GetFetchTask.Callback() {
				@Override
				public void onFetchFinished(Context context, long start, long end, Request request, String content,
						int status) {
					callback.onConfig(content);
				}
			}).start();
		}
	}
}
