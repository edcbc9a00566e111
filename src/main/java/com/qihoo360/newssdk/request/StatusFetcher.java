/*
 * Fetches like and dislike counts for one or more ids, and separately a generic info result, each
 * through a GetFetchTask whose JSON body is parsed into small value objects. fetchStatus wraps a
 * single id and delegates to fetchStatusList. Status items reach their callback only when the body
 * parses and errno is 0, while info results reach theirs for any errno. A body that is not JSON
 * produces no callback at all.
 */
package com.qihoo360.newssdk.request;

import android.content.Context;

import com.qihoo360.newssdk.network.task.GetFetchTask;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request2.RequestFactory;
import com.qihoo360.newssdk.request.impl.UrlListUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusFetcher {
	public interface StatusCallback {
		public void onStatus(Request request, List<Item> items);
	};

	public static class Item {
		public String url;
		public String likes;
		public String dislikes;

		/**
		 * Keeps array order and drops failed entries; a null array gives an immutable empty list,
		 * otherwise a new ArrayList is returned.
		 */
		public static List<Item> parseList(Context context, long startTs, long endTs, UrlListUrl req, JSONArray json) {
			if (json == null) {
				return Collections.emptyList();
			}

			List<Item> ret = new ArrayList<Item>();
			int N = json.length();
			for (int i = 0; i < N; ++i) {
				try {
					// A JSONException or a non-object entry skips the element.
					Item item = parseItem(context, i, startTs, endTs, req, (JSONObject) json.get(i));
					if (item != null) {
						ret.add(item);
					}
				} catch (JSONException | ClassCastException e) {
				}
			}

			return ret;
		}

		static Item parseItem(Context context, int index, long startTs, long endTs, UrlListUrl req, JSONObject json) {
			if (json == null) {
				return null;
			}

			Item data = new Item();
			// optString gives an empty string for a missing key, so every field is non-null; likes
			// and dislikes stay strings and are not parsed as numbers.
			data.url = json.optString("url");
			data.likes = json.optString("zan");
			data.dislikes = json.optString("cai");
			return data;
		}
	}

	public static void fetchStatus(Context context, String identity, final StatusCallback callback) {
		List<String> ids = new ArrayList<String>();
		ids.add(identity);
		fetchStatusList(context, ids, callback);
	}

	public static void fetchStatusList(Context context, List<String> ids, final StatusCallback callback) {
		final Request request = RequestFactory.createBatchRequest(ids);
		if (request != null) {
			new GetFetchTask(context, request, new GetFetchTask.Callback() {
				@Override
				public void onFetchFinished(Context context, long start, long end, Request req, String content,
						int status) {
					try {
						JSONObject json = new JSONObject(content);
						int errno = json.optInt("errno");
						// A nonzero errno means no callback; the cast expects createBatchRequest
						// to produce a UrlListUrl, and any exception here ends silently in the
						// catch.
						if (errno == 0) {
							JSONArray data = json.optJSONArray("data");
							List<Item> items = Item.parseList(context, start, end, (UrlListUrl) req, data);
							if (callback != null) {
								callback.onStatus(req, items);
							}
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	public interface InfoCallback {
		public void onResponse(Request request, Result data);
	};

	public static class Result {
		public int errno;
		public String errMsg;
		public String data;

		/**
		 * The opt getters make missing keys yield 0 or an empty string instead of throwing, so
		 * only a null object returns null.
		 */
		static Result fromJson(JSONObject json) {
			if (json == null) {
				return null;
			}

			Result data = new Result();
			data.errno = json.optInt("errno");
			data.errMsg = json.optString("errmsg");
			data.data = json.optString("data");
			return data;
		}
	}

	public static void fetchInfo(Context context, String method, String id, String platform, int version,
			final InfoCallback callback) {
		final Request request = RequestFactory.createKeyedRequest(method, id, platform, version);
		if (request != null) {
			new GetFetchTask(context, request, new GetFetchTask.Callback() {
				@Override
				public void onFetchFinished(Context context, long start, long end, Request req, String content,
						int status) {
					try {
						JSONObject json = new JSONObject(content);
						// Unlike fetchStatusList, the result is delivered whatever its errno, so
						// checking errno is left to the caller.
						Result data = Result.fromJson(json);
						if (callback != null) {
							callback.onResponse(req, data);
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}
}
