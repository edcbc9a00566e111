/*
 * Parses the response to a submitted comment. errno (default -1) and message come from the top
 * level, and the returned comment comes from the data object through InfoCommentData.create, which
 * leaves commentData null when data is missing.
 */
package com.qihoo360.newssdk.comment.model;

import org.json.JSONObject;

/**
 * 评论提交返回实体
 *
 */
public class CommentSendReturn {
	
	public int 						errno = -1;
	public String 					message;
	
	public InfoCommentData 			commentData;
	
    public static CommentSendReturn create(JSONObject json){
    	if(json == null){
    		return null;
    	}
    	CommentSendReturn data = new CommentSendReturn();
    	
    	data.errno = json.optInt("errno", -1);
    	data.message = json.optString("message");
    	
    	JSONObject dataJson = json.optJSONObject("data");
    	data.commentData = InfoCommentData.create(dataJson);
    	
		return data;
    }
}
