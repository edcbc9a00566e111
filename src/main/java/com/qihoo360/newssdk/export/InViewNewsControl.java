/*
 * Runs an in-view news overlay by exchanging broadcasts with the SDK. init registers one static
 * receiver for the SHOW, OK and CANCEL result actions. showNews stores the caller's Callback in a
 * static map keyed by taskId, then broadcasts the request with the id and the JSON. When a result
 * arrives, dispatchResult finds the callback by id. SHOW leaves the entry in the map, while OK and
 * CANCEL remove it. init has to be called before results can arrive, and uninit stops delivery.
 * Callbacks still in the map stay there until an OK or CANCEL arrives.
 */
package com.qihoo360.newssdk.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类用于控制InView浮层页面。
 */
public class InViewNewsControl{
    
    /**
     * 是否显示Log
     */
    private final static boolean debug = NewsSDK.isDebug();
    
    
    /**
     * 存储回调点的表
     */
    private final static Map<Long, Callback> callbacks = new HashMap<Long, Callback>();
    
    /**
     * 新闻SDK的广播。
     */
    private final static BroadcastReceiver receiver = new BroadcastReceiver(){

        // The receiver is registered with a null scheduler, so onReceive runs on the main thread.
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchResult(intent);
        }
    };
    
    /**
     * 初始化InViewNewsControl类
     */
    public static void init(Context context){
        // Any exception from registration is swallowed, so a failed init gives no sign and later
        // results are simply never delivered.
        try{
            IntentFilter intentFilter=new IntentFilter();
            intentFilter.addAction("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_SHOW");
            intentFilter.addAction("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_OK");
            intentFilter.addAction("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_CANCEL");
            context.registerReceiver(receiver, intentFilter, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST", null);
        }catch(Exception e){
        }
    }
    
    /**
     * 卸载InViewNewsControl类
     */
    public static void uninit(Context context){
        try{
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught here, so calling uninit twice or before init does nothing.
            context.unregisterReceiver(receiver);
        }catch(Exception e){
            
        }
    }
    
    /**
     * 显示新闻
     */
    public static void showNews(long taskId, String jsonStr, Callback callback){
        if(debug){
            Log.d("InViewNewsControl", "InViewNewsControl#showNews taskId:"+taskId);
        }
        // A reused taskId replaces the earlier callback. Entries are removed after ok or cancel.
        callbacks.put(taskId, callback);
        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW");
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_NEWS_ID", taskId);
        bundle.putString("KEY_NEWS_JSON_STR", jsonStr);
        intent.putExtras(bundle);
        // The callback is stored before this check, so if there is no context the request is never
        // sent and the map entry stays until an OK or CANCEL arrives for that id.
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }
    
    /**
     * 将存储的值分发到回调中
     * @param intent
     */
    private final static void dispatchResult(Intent intent){
        int type = 0; // show = 1; ok=2; cancel=3;
        long newsId = 0;
        boolean ret = false;


        Bundle bundle = intent.getExtras();
        // An action that matches none of the three branches leaves type at 0, and no callback is
        // invoked.
        if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_SHOW")){
            type = 1;
            newsId = bundle.getLong("KEY_NEWS_ID", 0);
            // KEY_NEWS_RET defaults to false when it is missing, so a SHOW result without it is
            // reported as a failure.
            ret = bundle.getBoolean("KEY_NEWS_RET", false);
        }else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_OK")){
            type = 2;
            newsId = bundle.getLong("KEY_NEWS_ID", 0);
        }else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_CANCEL")){
            type = 3;
            newsId = bundle.getLong("KEY_NEWS_ID", 0);
        }
        // A result for an id that has no stored callback, or whose entry was already removed by an
        // earlier OK or CANCEL, is ignored.
        Callback callback = callbacks.get(newsId);
        if(callback != null){
            // SHOW leaves the entry in the map so that a later OK or CANCEL for the same id can
            // still reach the callback.
            if(type == 1){
                callback.onShow(newsId, ret);
            }else if(type == 2){
                // The entry is removed before onOk runs, so a callback that calls showNews again
                // with the same id inside onOk keeps its new entry.
                callbacks.remove(newsId);
                callback.onOk(newsId);
            }else if(type ==3 ){
                callbacks.remove(newsId);
                callback.onCancel(newsId);
            }
        }
    }
    
    /**
     * 当使用InView参数时，外部需要使用此回调
     */
    public interface Callback{
        /**
         * 在显示之后调用，success表示成功或者失败。
         *
         * @param newsId
         * @param success
         */
        public void onShow(long newsId, boolean success);
        
        /**
         * 当点击确定按钮之后调用
         * @param newsId
         */
        public void onOk(long newsId);
        
        /**
         * 当点击取消按钮之后调用
         * @param newsId
         */
        public void onCancel(long newsId);
    }
}
