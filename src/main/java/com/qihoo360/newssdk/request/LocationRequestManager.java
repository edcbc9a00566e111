/*
 * Runs two GET requests. The first fetches an encrypted location payload, decrypts it with
 * CryptoUtil, caches it through LocationCache and keeps its "enid" in a static field. The second
 * caches the response's "city" array as a JSON string. Both callbacks pass only the status code,
 * with null for the other arguments, so callers read results from LocationCache or getEnId. enId
 * is shared static state, written from the task callback, and stays null until a payload has been
 * decrypted and parsed.
 */
package com.qihoo360.newssdk.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request2.RequestFactory;
import com.qihoo360.newssdk.network.task.GetFetchTask;
import com.qihoo360.newssdk.util.CryptoUtil;
import com.qihoo360.newssdk.util.LocationCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequestManager {

	/**
	 * Shared by all callers. Each successful location response overwrites it.
	 */
	private static String enId;

	public static void requestLocation(final Context ctx, final NewsApi.ResponseCallback callback) {
		Request request = RequestFactory.createEncryptedRequest();
		if (request != null) {
			new GetFetchTask(ctx, request, new GetFetchTask.Callback() {

				@Override
				public void onFetchFinished(Context context, long refId, long queueDelay, Request request,
						String response, int statusCode) {
					// Failures in parsing, decrypting or caching are swallowed. The callback below
					// still runs, and enId keeps its earlier value.
					try {

						JSONObject jsonObj = new JSONObject(response);
						JSONObject dataObj = jsonObj.optJSONObject("data");
						if (dataObj != null) {
							String encString = dataObj.optString("enc");
							if (!TextUtils.isEmpty(encString)) {
								// decrypt the payload, cache it and keep its "enid"
								final String ret = CryptoUtil.decrypt(encString,
										"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpAaTgAwYoyCGIsDSG4pnq0qD9+s7+U/alIZXNaf4Msq8lfF0km9Ji5EUseGLENM9VC4Q2RcINZrsPLEKdhwD8U/j5ZJ8CWfBm5lNvUzwGf45bOR9jjU7eTdRNGRozEJLhfNY28m49ctOOZpJysrnzQkq7DfCqjOl6SD6eduMDYwIDAQAB");

								// The cache is written before enid is parsed. A decrypted payload
								// that is not JSON is therefore still cached, but enId is left
								// unchanged.
								LocationCache.saveRequestLocation(context, ret);
								JSONObject enIdObject = new JSONObject(ret);
								// A missing "enid" sets enId to an empty string rather than
								// leaving the old value.
								enId = enIdObject.optString("enid");

							}

						}
					} catch (Exception e) {
					}

					// Runs on every completion, whether or not decryption succeeded.
					if (callback != null) {
						callback.onResponse(null, null, statusCode);
					}

					// In debug builds the response is parsed and decrypted a second time, only for
					// logging, and errors are ignored.
					if (NewsSDK.isDebug()) {
						Log.d("RequestManager", "responseStr :" + response);
						try {
							final JSONObject jsonObj = new JSONObject(response);
							JSONObject dataObj = jsonObj.optJSONObject("data");
							if (dataObj != null) {

								String encString = dataObj.optString("enc");
								final String ret = CryptoUtil.decrypt(encString,
										"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpAaTgAwYoyCGIsDSG4pnq0qD9+s7+U/alIZXNaf4Msq8lfF0km9Ji5EUseGLENM9VC4Q2RcINZrsPLEKdhwD8U/j5ZJ8CWfBm5lNvUzwGf45bOR9jjU7eTdRNGRozEJLhfNY28m49ctOOZpJysrnzQkq7DfCqjOl6SD6eduMDYwIDAQAB");

								Log.d("RequestManager", "requestLocation responseStr :" + ret);
							}
						} catch (Exception e) {
						}
					}
				}
			}).start();
		}
	}

	public static void requestCityList(final Context ctx, final NewsApi.ResponseCallback callback) {
		Request request = RequestFactory.createCityRequest();
		if (request != null) {
			new GetFetchTask(ctx, request, new GetFetchTask.Callback() {

				@Override
				public void onFetchFinished(Context context, long refId, long queueDelay, Request request,
						String response, int statusCode) {
					if (NewsSDK.isDebug()) {
						Log.d("RequestManager", "requestCityList responseStr :" + response);
					}

					// An empty response returns before the callback, so unlike requestLocation the
					// callback is not called in this case.
					if (TextUtils.isEmpty(response)) {
						return;
					}

					try {
						JSONObject object = new JSONObject(response);
						int errno = object.optInt("errno");
						// A non-zero errno skips caching, but the status code is still reported
						// below.
						if (errno == 0) {
							JSONObject data = object.optJSONObject("data");
							JSONArray citys = data.optJSONArray("city");
							LocationCache.saveCityList(context, citys.toString());
						}
					} catch (JSONException e) {
					}

					if (callback != null) {
						callback.onResponse(null, null, statusCode);
					}
				}
			}).start();

		}
	}

	/**
	 * Returns null until a location response has been decrypted and parsed.
	 */
	public static String getEnId() {
		return enId;
	}

}
