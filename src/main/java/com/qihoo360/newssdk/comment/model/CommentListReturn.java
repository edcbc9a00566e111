/*
 * Builds a comment-list result from a JSON response that comes in one of two shapes. create reads
 * a paged layout, where the list sits under data.comments and the paging counters sit beside it.
 * createHot reads a flat layout, where data itself is the array. Both copy errno and message from
 * the top level and turn each array element into an InfoCommentData.
 */
package com.qihoo360.newssdk.comment.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论列表返回实体
 *
 */
public class CommentListReturn {
	
	/**
	 * Stays -1 when the JSON has no errno, because both factories pass -1 as the optInt default.
	 */
	public int 						errno = -1;
	public String 					message;
	
	public int 						next;
	public List<InfoCommentData> 	commentListData;
	public int 						pages;
	public int 						total;
    
    public static CommentListReturn create(JSONObject json){
    	if(json == null){
    		return null;
    	}
    	CommentListReturn data = new CommentListReturn();
    	
    	data.errno = json.optInt("errno", -1);
    	data.message = json.optString("message");
    	
    	JSONObject dataJson = json.optJSONObject("data");
    	if(dataJson != null){
    		JSONArray commentsArr = dataJson.optJSONArray("comments");
    		if(commentsArr != null){
    			data.commentListData = new ArrayList<InfoCommentData>();
    			int length = commentsArr.length();
    			for(int i=0; i<length; i++){
    			    // An element that is not a JSON object makes InfoCommentData.create return
    			    // null, and that null is still added, so the list can hold null entries.
    			    InfoCommentData tempData = InfoCommentData.create(commentsArr.optJSONObject(i));
    			    data.commentListData.add(tempData);
    			}
    		}
    		data.next = dataJson.optInt("next");
    		data.pages = dataJson.optInt("pages");
    		data.total = dataJson.optInt("total");
    	}
    	
		return data;
    }
    
    public static CommentListReturn createHot(JSONObject json){
    	if(json == null){
    		return null;
    	}
    	CommentListReturn data = new CommentListReturn();
    	
    	data.errno = json.optInt("errno", -1);
    	data.message = json.optString("message");
    	
    	JSONArray commentsArr = json.optJSONArray("data");
    	if(commentsArr != null){
    		data.commentListData = new ArrayList<InfoCommentData>();
    		int length = commentsArr.length();
    		for(int i=0; i<length; i++){
    			InfoCommentData tempData = InfoCommentData.create(commentsArr.optJSONObject(i));
    			data.commentListData.add(tempData);
    		}
    		// The hot list has no paging, so next is fixed at 0, pages at 1 and total at the array
    		// length; for example, an array of 5 comments gives total 5. When data is not an
    		// array, these fields keep their default of 0 and commentListData stays null.
    		data.next = 0;
    		data.pages = 1;
    		data.total = commentsArr.length();
    	}
    	
    	return data;
    }
}
