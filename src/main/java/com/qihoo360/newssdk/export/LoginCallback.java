/*
 * Lets the host app tell the SDK about login success, login failure and logout. Each method copies
 * the caller's bundle into an Intent with its own action and broadcasts it from
 * NewsSDK.getContext(), restricted to the SDK broadcast permission. When there is no context, the
 * event is dropped.
 */
package com.qihoo360.newssdk.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.util.Logger;

/**
 * 可以由调用方调用，通知SDK登入登出信息。
 */
public class LoginCallback {

    /**
     * 是否为调试模式
     */
    private final static boolean debug = NewsSDK.isDebug();
    
    
    /**
     * 当登入成功时，调用此方法
     * 
     * @param bundle
     */
	public static void onSuccess(Bundle bundle) {
		if(debug){
			Logger.logDebug("ContentValues", "LoginCallback#onSuccess");
		}
        Intent i = new Intent("ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS");
        // All extras in the caller's bundle are copied into the intent as they are.
        i.putExtras(bundle);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    /**
     * 当登入失败时调用此方法
     * 
     * @param errorCode
     *            错误码
     * @param bundle
     */
    public static void onFail(int errorCode, Bundle bundle) {
    	if(debug){
    		Logger.logDebug("ContentValues", "LoginCallback#onFail");
    	}
    	Intent i = new Intent("ACTION_QIHOO_NEWSDK_LOGIN_FAIL");
    	i.putExtras(bundle);
    	// The error code is added after the bundle's extras, so it overwrites any KEY_ERROR_CODE
    	// the bundle already held.
    	i.putExtra("KEY_ERROR_CODE", errorCode);
	    Context context = NewsSDK.getContext();
	    if (context != null) {
	        context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
	    }
    }

    /**
     * 当登入退出时调用此方法
     * 
     * @param bundle
     */
    public static void onLogout(Bundle bundle) {
    	if(debug){
    		Logger.logDebug("ContentValues", "LoginCallback#onLogout");
    	}
    	Intent i = new Intent("ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT");
    	i.putExtras(bundle);
	    Context context = NewsSDK.getContext();
	    if (context != null) {
	        context.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
	    }
    }
}
