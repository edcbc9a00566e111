/*
 * Fetches JSON from video endpoints with a plain GET and parses it into model results. Both
 * methods return null on any failure, including an unreadable response.
 */
package com.qihoo360.newssdk.video.comment;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.video.model.IntResult;
import com.qihoo360.newssdk.video.model.VideoInfoResult;

import org.json.JSONObject;

public class VideoParser {
	
	public static VideoInfoResult fetchVideoInfo(String url) {
		if(TextUtils.isEmpty(url)){
			return null;
		}
		try {
			// Sets uid to the SDK's mid; if getMid returns null, replaceParam removes uid
			// altogether.
			String result = HttpUtils.replaceParam(url, "uid", NewsSDK.getMid());
			String json = HttpUtils.fetchText(result, false);
			JSONObject obj = new JSONObject(json);
			return VideoInfoResult.parse(obj);
		} catch (Exception e) {
		}
		return null;
	}
	
	public static IntResult fetchVideoDetail(String url, int type){
		if(!TextUtils.isEmpty(url)){
			// Assumes the URL already has a query: "…?id=3" with type 1 becomes "…?id=3&do=1".
			if(!url.endsWith("&")){
				url = url+"&do="+type;
			}else{
				url = url+"do="+type;
			}
		}
		String json = HttpUtils.fetchText(url, false);
		try {
			JSONObject obj = new JSONObject(json);
			return IntResult.parse(obj);
		} catch (Exception e) {
		}
		return null;
	}

}
