/*
 * Watches download and install events for ad items and reports each milestone once per item.
 * Callbacks from the download and notification receivers post a message to one lazily created
 * handler, delayed by a random amount under 5 seconds. The handler then looks the item up in
 * ItemCache by id. For AppTemplate and MvTemplate items, it sets a per-milestone flag, persists
 * the item and sends the matching report. registerListeners must run before any events can arrive;
 * the other callbacks only log when debug is on.
 */
package com.qihoo360.newssdk.control;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.control.broadcast.DownloadListener2;
import com.qihoo360.newssdk.control.broadcast.DownloadNotifyListener;
import com.qihoo360.newssdk.control.broadcast.DownloadReceiverManager;
import com.qihoo360.newssdk.control.broadcast.NotifyReceiverManager;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;

import java.util.Random;

public class DownloadMonitor {
	
	/**
	 * Read once when the class loads, so later changes to the SDK debug setting do not affect
	 * logging here.
	 */
	private static final boolean debug = NewsSDK.isDebug();
	
	private static final DownloadStateAdapter downloadListener = new DownloadStateAdapter();
	
	private static final NotifyClickAdapter notifyListener = new NotifyClickAdapter();
	
	/**
	 * Created by the first callback that needs it and shared by all three event types. A Handler
	 * built with the no-argument constructor binds to the Looper of the thread that creates it, so
	 * that callback must run on a thread that has a Looper.
	 */
	private static DownloadHandler handler = null;
	
	public static void registerListeners(){
		DownloadReceiverManager.addListener(downloadListener);
		NotifyReceiverManager.addListener(notifyListener);
	}
	
	/**
	 * Reports a finished download at most once per item. The downloadedReported flag is set and
	 * the item persisted before the report goes out, so a repeated event for the same id finds the
	 * flag already set. Ids missing from the cache, and items of other template types, are
	 * ignored.
	 */
	private static void handleDownloadFinished(String downloadId){
		if(debug){
			Log.d("DownloadMonitor", "handleDownloadFinished downloadid:"+downloadId);
		}
		
		BaseTemplate t = ItemCache.fetchItem(downloadId);
		if(t instanceof AppTemplate){
			if(!((AppTemplate)t).downloadedReported){
				((AppTemplate)t).downloadedReported = true;
				ItemCache.persistItemForce(t);
				ReportHelper.reportDownloaded(NewsSDK.getContext(), t);
			}
		}else if(t instanceof MvTemplate){
			if(!((MvTemplate)t).downloadedReported){
				((MvTemplate)t).downloadedReported = true;
				ItemCache.persistItemForce(t);
				ReportHelper.reportDownloaded(NewsSDK.getContext(), t);
			}
		}
	}
	
	/**
	 * Follows the same once-only pattern as handleDownloadFinished, but keys on installedReported
	 * and sends the install report.
	 */
	private static void handleInstallFinished(String downloadId){
		if(debug){
			Log.d("DownloadMonitor", "handleInstallFinished downloadid:"+downloadId);
		}
		
		BaseTemplate t = ItemCache.fetchItem(downloadId);
		if(t instanceof AppTemplate){
			if(!((AppTemplate)t).installedReported){
				((AppTemplate)t).installedReported = true;
				ItemCache.persistItemForce(t);
				ReportHelper.reportInstalled(NewsSDK.getContext(), t);
			}
		}else if(t instanceof MvTemplate){
			if(!((MvTemplate)t).installedReported){
				((MvTemplate)t).installedReported = true;
				ItemCache.persistItemForce(t);
				ReportHelper.reportInstalled(NewsSDK.getContext(), t);
			}
		}
	}
	
	/**
	 * Follows the same pattern for a click on the installed notification. The id looked up in the
	 * cache here is the package name passed to onInstalledNotifyClicked.
	 */
	private static void handleInstalledNotifyClicked(String downloadId){
		if(debug){
			Log.d("DownloadMonitor", "handleInstalledNotifyClicked downloadid:"+downloadId);
		}
		
		BaseTemplate t = ItemCache.fetchItem(downloadId);
		if(t instanceof AppTemplate){
			if(!((AppTemplate)t).notifyOpenedReported){
				((AppTemplate)t).notifyOpenedReported = true;
				ItemCache.persistItemForce(t);
				ReportHelper.reportNotifyOpened(NewsSDK.getContext(), t);
			}
		}else if(t instanceof MvTemplate){
			if(!((MvTemplate)t).notifyOpenedReported){
				((MvTemplate)t).notifyOpenedReported = true;
				ItemCache.persistItemForce(t);
				ReportHelper.reportNotifyOpened(NewsSDK.getContext(), t);
			}
		}
	}
	
	private static class DownloadStateAdapter implements DownloadListener2 {

		@Override
		public void onDownload(String downloadid) {
			if(debug){
				Log.d("DownloadMonitor", "onDownload downloadid:"+downloadid);
			}
		}

		@Override
		public void onProgressUpdate(String downloadid, int progress) {
			if(debug){
				Log.d("DownloadMonitor", "onProgressUpdate downloadid:"+downloadid);
			}
		}

		@Override
		public void onDownloadFinished(String downloadid) {
			if(debug){
				Log.d("DownloadMonitor", "onDownloadFinished downloadid:"+downloadid);
			}
			
			if(handler == null){
				handler = new DownloadHandler();
			}
			if(handler != null){
				Message msg = handler.obtainMessage();
	            msg.what = 0;
	            msg.obj = downloadid;
	            
	            // Picks a delay of 0 to 4999 ms before the lookup and report; for example,
	            // nextInt(5000) returning 1234 posts the message 1.234 s later. The seed is the
	            // current time, so two events seeded in the same millisecond get the same delay.
	            Random random = new Random(System.currentTimeMillis());
	            int delay = random.nextInt(5000);
	            handler.sendMessageDelayed(msg, delay);
			}
		}

		@Override
		public void onDownloadFailed(String downloadid, int error) {
			if(debug){
				Log.d("DownloadMonitor", "onDownloadFailed downloadid:"+downloadid);
			}
		}
		@Override
		public void onDownloadPaused(String downloadid) {
			if(debug){
				Log.d("DownloadMonitor", "onDownloadPaused downloadid:"+downloadid);
			}
		}
		@Override
		public void onDownloadResumed(String downloadid) {
			if(debug){
				Log.d("DownloadMonitor", "onDownloadResumed downloadid:"+downloadid);
			}
		}
		@Override
		public void onDownloadCanceled(String downloadid) {
			if(debug){
				Log.d("DownloadMonitor", "onDownloadCanceled downloadid:"+downloadid);
			}
		}

		@Override
		public void onStartInstallApk(String downloadid) {
			if(debug){
				Log.d("DownloadMonitor", "onStartInstallApk downloadid:"+downloadid);
			}
		}

		@Override
		public void onInstallingApk(String downloadid) {
			if(debug){
				Log.d("DownloadMonitor", "onInstallingApk downloadid:"+downloadid);
			}
		}

		@Override
		public void onApkInstalled(String downloadid, int delay) {
			if(debug){
				Log.d("DownloadMonitor", "onApkInstalled downloadid:"+downloadid);
			}
			
			if(handler == null){
				handler = new DownloadHandler();
			}
			if(handler != null){
				Message msg = handler.obtainMessage();
	            // what=1 routes to handleInstallFinished when the handler runs the message.
	            msg.what = 1;
	            msg.obj = downloadid;
	            
	            Random random = new Random(System.currentTimeMillis());
	            int delay2 = random.nextInt(5000);
	            //随机延时后再处理
	            handler.sendMessageDelayed(msg, delay2);
			}
		}

		@Override
		public void onApkInstallFailed(String packageName) {
			if(debug){
				Log.d("DownloadMonitor", "onApkInstallFailed downloadid:"+packageName);
			}
		}

	}
	
	private static class NotifyClickAdapter implements DownloadNotifyListener {

		@Override
		public void onDownloadedNotifyClicked(String filePath) {
			if(debug){
				Log.d("DownloadMonitor", "onDownloadedNotifyClicked downloadid:"+filePath);
			}
		}

		@Override
		public void onInstalledNotifyClicked(String packageName) {
			if(debug){
				Log.d("DownloadMonitor", "onInstalledNotifyClicked downloadid:"+packageName);
			}
			
			if(handler == null){
				handler = new DownloadHandler();
			}
			if(handler != null){
				Message msg = handler.obtainMessage();
	            // what=2 routes to handleInstalledNotifyClicked; obj carries the package name as
	            // the lookup id.
	            msg.what = 2;
	            msg.obj = packageName;
	            
	            Random random = new Random(System.currentTimeMillis());
	            int delay2 = random.nextInt(5000);
	            //随机延时后再处理
	            handler.sendMessageDelayed(msg, delay2);
			}
		}

	}
	
	static class DownloadHandler extends Handler{
    	
    	public DownloadHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Dispatches on the what value set by the adapters: 0 is a finished download, 1 a
			// finished install and 2 a click on the installed notification. In each case obj is
			// the id string, and any other value is ignored.
			switch (msg.what) {
			case 0://onDownloaded
				
				handleDownloadFinished((String)msg.obj);
				
				break;
			case 1://onInstalled
				
				handleInstallFinished((String)msg.obj);
				
				break;
			case 2://onInstalledNotifyClicked
				
				handleInstalledNotifyClicked((String)msg.obj);
				
				break;
			default:
				break;
			}
		}
	}
}
