/*
 * Builds feed requests through RequestFactory, runs each one with a fetch task, and turns the
 * returned data into BaseTemplate lists that reach a ResponseCallback along with the request and a
 * status. Each loader returns right after starting its task, and a null request means no fetch and
 * no callback. The loaders differ in factory method, task type and parser, and only some of them
 * turn an OK status with an empty parse into STATUS_UNKNOWN. requestToken stands apart: it serves
 * the saved access token while it is unexpired, and otherwise posts a signed URL on the calling
 * thread and saves the new token data.
 */
package com.qihoo360.newssdk.request;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.task.NetStats;
import com.qihoo360.newssdk.network.task.GetFetchTask;
import com.qihoo360.newssdk.network.task.NativeAdFetchTask;
import com.qihoo360.newssdk.network.task.NetworkFetchTask;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request2.RequestFactory;
import com.qihoo360.newssdk.request.impl.SignedRequestUrl;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.news.model.AccessToken;
import com.qihoo360.newssdk.pref.PrefHelper;
import com.qihoo360.newssdk.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class NewsApi {

	/**
	 * Receives the request that was sent, the parsed templates (possibly null or empty) and a
	 * status; every loader skips parsing entirely when no callback is given.
	 */
	public interface ResponseCallback {
		public void onResponse(Request request, List<BaseTemplate> model, int status);
	}

	public static void loadNewsList(Context context, SceneCommData commData, int scene, String subscene, int type,
			long offset, long limit, final ResponseCallback callback) {
		String channelId = NetworkUtils.getChannelId(context);
		// offset and limit go into the timed request unchanged; a null request skips the fetch, so
		// no callback fires.
		final Request request = RequestFactory.createTimedRequest(channelId, commData, scene, subscene, type, offset,
				limit);
		if (request != null) {
			new GetFetchTask(context, request, new GetFetchTask.Callback() {
				@Override
				public void onFetchFinished(Context ctx, long startTs, long endTs, Request request, String jsonStr,
						int status) {
					if (callback != null) {
						List<BaseTemplate> ret = TemplateFactory.parseResList(ctx, startTs, endTs, request, jsonStr);
						// An OK fetch that parses to a null or zero-size list reaches the callback
						// as STATUS_UNKNOWN, while any non-OK status is passed through unchanged.
						if (NetStats.Sample.STATUS_OK == status && (ret == null || ret.size() == 0)) {
							status = NetStats.Sample.STATUS_UNKNOWN; // mark parse error
						}
						callback.onResponse(request, ret, status);

						// clear the cached token on these error codes
						try {
							// Runs after the callback, and only when a callback was supplied; a
							// body that is not JSON falls into the empty catch and leaves the
							// stored token alone.
							JSONObject json = new JSONObject(jsonStr);
							int errNo = json.optInt("errno");
							if (errNo == 50012 || errNo == 50021) {
								// Overwrites the stored token with an empty string in the
								// newssdk_req_token preferences, using the SDK context rather than
								// ctx.
								PrefHelper.setString(NewsSDK.getContext(), "token", "", "newssdk_req_token");
							}
						} catch (Exception e) {
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 直接提交请求到服务器，回调解析后的模板列表
	 * 
	 * @param context
	 * @param commData
	 * @param style
	 * @param ext
	 * @param jason
	 * @param callback
	 */
	public static void loadNewsListByJson(Context context, SceneCommData commData, int style, String ext,
			JSONObject jason, final ResponseCallback callback) {
		String channelId = NetworkUtils.getChannelId(context);
		// The caller's JSON object goes into a pull request; this path uses NetworkFetchTask and
		// createFromJson and never clears the stored token.
		final Request request = RequestFactory.createPullRequest(channelId, commData, style, ext, jason);
		if (request != null) {
			new NetworkFetchTask(context, request, new NetworkFetchTask.ResultCallback() {
				@Override
				public void onResult(Context ctx, long startTs, long endTs, Request request,
						String fetchResultString, int status) {
					if (callback != null) {
						List<BaseTemplate> ret = TemplateFactory.createFromJson(ctx, startTs, endTs, request,
								fetchResultString);
						if (NetStats.Sample.STATUS_OK == status && (ret == null || ret.size() == 0)) {
							// Same rule as loadNewsList: OK plus an empty or null parse is
							// reported as STATUS_UNKNOWN.
							status = NetStats.Sample.STATUS_UNKNOWN; // mark parse
																		// error
						}

						callback.onResponse(request, ret, status);
					}
				}
			}).start();
		}
	}

	/**
	 * 刷新频道
	 * 
	 * @param context
	 * @param commData
	 * @param scene
	 * @param subscene
	 * @param channel
	 * @param page     页码
	 * @param callback
	 */
	public static void loadChannelNews(Context context, SceneCommData commData, int scene, String subscene,
			String channel, int page, final ResponseCallback callback) {
		String channelId = NetworkUtils.getChannelId(context);
		// Passes the channel with a null subchannel slot; loadSubChannelNews passes a null channel
		// and the subchannel instead.
		final Request request = RequestFactory.createPageRequest(channelId, commData, scene, subscene, channel, null, page);
		if (request != null) {
			new GetFetchTask(context, request, new GetFetchTask.Callback() {
				@Override
				public void onFetchFinished(Context ctx, long startTs, long endTs, Request request, String jsonStr,
						int status) {
					if (callback != null) {
						// The fetch status is forwarded as is, so an empty or null list from
						// parseVideoList can arrive with an OK status.
						callback.onResponse(request, TemplateFactory.parseVideoList(ctx, startTs, endTs, request, jsonStr), status);
					}
				}
			}).start();
		}
	}

	/**
	 * 刷新二级频道
	 * 
	 * @param context
	 * @param commData
	 * @param scene
	 * @param subscene
	 * @param subchannel
	 * @param page     页码
	 * @param callback
	 */
	public static void loadSubChannelNews(Context context, SceneCommData commData, int scene, String subscene,
			String subchannel, int page, final ResponseCallback callback) {
		String channelId = NetworkUtils.getChannelId(context);
		// Mirror of loadChannelNews: the channel slot is null and the subchannel fills the next
		// one.
		final Request request = RequestFactory.createPageRequest(channelId, commData, scene, subscene, null, subchannel, page);
		if (request != null) {
			new GetFetchTask(context, request, new GetFetchTask.Callback() {
				@Override
				public void onFetchFinished(Context ctx, long startTs, long endTs, Request request, String jsonStr,
						int status) {
					if (callback != null) {
						callback.onResponse(request, TemplateFactory.parseVideoList(ctx, startTs, endTs, request, jsonStr), status);
					}
				}
			}).start();
		}
	}

	public static void loadNewsByUrl(Context context, String url, final ResponseCallback callback) {
		// The request is built from the URL alone, with no channel id or scene data, and its body
		// is parsed as an app list.
		final Request request = RequestFactory.createNamedRequest(url);
		if (request != null) {
			new GetFetchTask(context, request, new GetFetchTask.Callback() {
				@Override
				public void onFetchFinished(Context ctx, long startTs, long endTs, Request request, String jsonStr,
						int status) {
					if (callback != null) {
						callback.onResponse(request, TemplateFactory.parseAppList(ctx, startTs, endTs, request, jsonStr), status);
					}
				}
			}).start();
		}
	}

	/**
	 * 获取二级频道
	 * 
	 * @param context
	 * @param commData
	 * @param scene
	 * @param subscene
	 * @param channel
	 * @param tags
	 * @param callback
	 */
	public static void loadNewsFeed(Context context, SceneCommData commData, int scene, String subscene, String channel,
			int tags, final ResponseCallback callback) {
		String channelId = NetworkUtils.getChannelId(context);
		final Request request = RequestFactory.createListRequest(channelId, commData, scene, subscene, channel, tags);
		if (request != null) {
			new GetFetchTask(context, request, new GetFetchTask.Callback() {
				@Override
				public void onFetchFinished(Context ctx, long startTs, long endTs, Request request, String jsonStr,
						int status) {
					if (callback != null) {
						// As in loadChannelNews, the status is not adjusted when parseTypeList
						// finds nothing.
						callback.onResponse(request, TemplateFactory.parseTypeList(ctx, startTs, endTs, request, jsonStr), status);
					}
				}
			}).start();
		}
	}

	public static void loadNewsWithExtra(Context context, SceneCommData commData, int scene, String subscene,
			String channel, String refer, String extra, final ResponseCallback callback) {
		String channelId = NetworkUtils.getChannelId(context);
		final Request request = RequestFactory.createHtmlRequest(channelId, commData, scene, subscene, channel, extra);
		if (request != null) {
			// refer is given to the fetch task rather than to the request, while channel and extra
			// go into the HTML request.
			new GetFetchTask(context, request, refer, new GetFetchTask.Callback() {
				@Override
				public void onFetchFinished(Context ctx, long startTs, long endTs, Request request, String html,
						int status) {
					if (callback != null) {
						// The body is handed to parseSortedList as HTML, and the empty-parse rule
						// of loadNewsList applies.
						List<BaseTemplate> ret = TemplateFactory.parseSortedList(ctx, startTs, endTs, request, html);
						if (NetStats.Sample.STATUS_OK == status && (ret == null || ret.size() == 0)) {
							status = NetStats.Sample.STATUS_UNKNOWN; // mark parse
																		// error
						}

						callback.onResponse(request, ret, status);
					}
				}
			}).start();
		}
	}

	public static void loadNewsWithItems(Context context, SceneCommData commData, int scene, String subscene,
			final ResponseCallback callback) {
		String channelId = NetworkUtils.getChannelId(context);
		final Request request = RequestFactory.createAdSpaceRequest(channelId, commData, scene, subscene);
		if (request != null) {
			// The native ad task hands back a list of objects instead of a body string, and
			// createFromList turns it into templates.
			new NativeAdFetchTask(context, request, new NativeAdFetchTask.ListCallback() {
				@Override
				public void onFetched(Context ctx, long startTs, long endTs, Request request,
						List<Object> nativeAdsList) {
					if (callback != null) {
						List<BaseTemplate> ret = TemplateFactory.createFromList(ctx, startTs, endTs, request,
								nativeAdsList);

						// This callback gets no status from the task, so a literal 0 is passed and
						// no empty-list check is made.
						callback.onResponse(request, ret, 0);
					}
				}
			}).start();
		}
	}

	/**
	 * Returns the cached or freshly fetched access token, or an empty string on any failure; the
	 * HTTP post runs on the calling thread.
	 */
	public static String requestToken() {
		AccessToken prev = AccessToken.loadToken();
		if (prev != null) {
			long current = System.currentTimeMillis() / 1000;
			// Times are in seconds: a token with createTs 1000 and expiresIn 7200 is reused while
			// the current time is below 8200, for example at 8000.
			if (prev.createTs + prev.expiresIn > current) {
				return prev.accessToken;
			}
		}

		HttpClient client = null;
		try {
			// Reached with no saved token or an expired one; a new signed URL is built on each
			// such call.
			String uri = (new SignedRequestUrl()).buildUrl();
			if (NewsSDK.isDebug()) {
				Log.d("RequestToken uri", uri);
			}

			client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(uri);
			HttpParams httpParameters = new BasicHttpParams();
			// 5 seconds to connect and 6 seconds of read inactivity; a timeout throws into the
			// catch, and the method returns an empty string.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 6000);
			httpPost.setParams(httpParameters);
			HttpResponse response = client.execute(httpPost);

			InputStream content = response.getEntity().getContent();
			BufferedReader r = new BufferedReader(new InputStreamReader(content, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so a multi-line body is joined into one string before
			// JSON parsing.
			while ((line = r.readLine()) != null) {
				sb.append(line);
			}
			String mString = sb.toString();
			if (NewsSDK.isDebug()) {
				// the body carries the access token, so only its size is logged
				Log.d("RequestToken", "response length " + mString.length());
			}

			JSONObject data = new JSONObject(mString);
			// A nonzero errno or a missing data object returns an empty string and leaves the
			// saved token as it was.
			if (data.optInt("errno") != 0) {
				return "";
			}

			JSONObject json = data.optJSONObject("data");
			if (json == null) {
				return "";
			}

			// The data object is stamped with the save time in seconds, the same unit the expiry
			// check above uses, and is saved whole with that stamp.
			json.put("create_ts", System.currentTimeMillis() / 1000);
			AccessToken.saveToken(json.toString());
			return json.optString("access_token");
		} catch (Exception e) {
		} finally {
			if (client != null) {
				// Runs on every exit, including the early returns, and releases the client's
				// connections.
				client.getConnectionManager().shutdown();
			}
		}

		// Reached only after an exception has been caught.
		return "";
	}

}
