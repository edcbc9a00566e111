/*
 * Turns the outcome of a share into a broadcast. onSuccess sends a success action, and onFail
 * sends a fail action that carries the error code under KEY_ERROR_CODE. Both send only when
 * NewsSDK has a context, and the broadcast names a permission built from the package name.
 */
package com.qihoo360.newssdk.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.util.Logger;

/**分享SDK调用成功，失败的回调方法
 * 
 * 
 */
public class ShareCallback {
	
	private static final boolean debug = NewsSDK.isDebug();

	public static void onSuccess() {
		if (debug) {
			Logger.logDebug("ContentValues", "ShareCallback#onSuccess");
		}
		Intent intent = new Intent("ACTION_QIHOO_NEWSDK_SHARE_SUCCESS");
		Context context = NewsSDK.getContext();
		// With no context, nothing is sent and the outcome is silently dropped.
		if (context != null) {
			context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
		}
	}

	public static void onFail(int errorCode) {
		if (debug) {
			Logger.logDebugFormatted("ContentValues", "ShareCallback#onFail(errorCode=%d)", errorCode);
		}
		Intent intent = new Intent("ACTION_QIHOO_NEWSDK_SHARE_FAIL");
		Bundle bl = new Bundle();
        bl.putInt("KEY_ERROR_CODE", errorCode);
        intent.putExtras(bl);
		Context context = NewsSDK.getContext();
		if (context != null) {
			context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
		}
	}
}
