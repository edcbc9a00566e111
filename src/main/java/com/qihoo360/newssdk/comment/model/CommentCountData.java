/*
 * Parses a comment-count JSON object into two integers read from the "comments" and "m_comments"
 * keys; a null object gives null and a missing key gives 0.
 */
package com.qihoo360.newssdk.comment.model;

import org.json.JSONObject;

/**
 * 评论数目数据实体
 *
 */
public class CommentCountData {
	
    public int                  count;
    public int                  m_count;
    
    public static CommentCountData create(JSONObject json){
    	if(json == null){
    		return null;
    	}
    	CommentCountData data = new CommentCountData();
    	
    	data.count = json.optInt("comments");
    	data.m_count = json.optInt("m_comments");
    	
		return data;
    }
}
