/*
 * Holds one comment parsed from JSON: its author, its reply target, a reply count read from an
 * embedded ext JSON string, and nested replies that the same factory parses recursively. The
 * source JSONObject is kept in orgObj and handed back by getOrgJson. Two comments are equal when
 * their ids match; otherwise equality falls back to Object.equals.
 */
package com.qihoo360.newssdk.comment.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表中每一项的实体
 *
 */
public class InfoCommentData {
	
	/**
	 * Starts as an empty string so that equals can call id.equals directly; create then overwrites
	 * it through optString, which returns an empty string rather than null for a missing key.
	 */
	public String 					id = "";
    public String 					pid;
    public String 					page_id;
    public String 					uid;
    public CommentUserInfo 			userInfo;
    public CommentUserInfo 			reply_to;
    public String 					message;
    public int 						likes;
    public String 					ip;
    public int 						status;
    public String 					pdate;
    public String 					anonymous;
    public String 					ext;
    public int						sub_num;
    public List<InfoCommentData> 	sub_comment;
    public int 						sub_next;
    
    public JSONObject orgObj;
    
	public static class CommentUserInfo {
		
		public String 	user_name;
		public String 	nick_name;
		public String 	img_url;
		
		/**
		 * Takes user info as a JSON string, not as a nested object. An empty string, or text that
		 * fails to parse, gives null instead of throwing.
		 */
		public static CommentUserInfo create(String userInfoJsonStr){
            if(!TextUtils.isEmpty(userInfoJsonStr)){
                
                JSONObject userInfoObj = null;
                try {
                    userInfoObj = new JSONObject(userInfoJsonStr);
                } catch (JSONException e) {
                }
                if(userInfoObj == null){
                    return null;
                }
                
                CommentUserInfo obj = new CommentUserInfo();
                obj.user_name = userInfoObj.optString("user_name");
                obj.nick_name = userInfoObj.optString("nick_name");
                obj.img_url = userInfoObj.optString("img_url");
                
                return obj;
            }else{
                return null;
            }
        }
		
		
		
		/**
		 * Uses nick_name when it is non-empty; otherwise falls back to user_name.
		 */
		public String getName() {
			if (!TextUtils.isEmpty(nick_name)) {
				return nick_name;
			} else {
				return user_name;
			}
		}
	}
	
	
    public static InfoCommentData create(JSONObject json){
    	if(json == null){
    		return null;
    	}
    	InfoCommentData data = new InfoCommentData();
    	data.orgObj = json;
    
    	data.id = json.optString("id");
        data.pid = json.optString("pid");
        data.page_id = json.optString("page_id");
        data.uid = json.optString("uid");
        // user_info and reply_to are read with optString, so a nested object arrives as its JSON
        // text and is parsed again by CommentUserInfo.create. A missing key gives an empty string,
        // which yields a null user.
        data.userInfo = CommentUserInfo.create(json.optString("user_info"));
        data.reply_to =  CommentUserInfo.create(json.optString("reply_to"));
        data.message = json.optString("message");
        data.likes = json.optInt("likes");
        data.ip = json.optString("ip");
        data.status = json.optInt("status");
        data.pdate = json.optString("pdate");
        data.anonymous = json.optString("anonymous");
        data.ext = json.optString("ext");
        //从ext中拿到sub_num
        if(data.ext != null){
        	JSONObject jext;
			try {
				jext = new JSONObject(data.ext);
				data.sub_num = jext.optInt("sub_num");
			} catch (Exception e) {
			}
        }
        
        data.sub_next = json.optInt("sub_next");
        JSONArray subCommentArr = json.optJSONArray("sub_comment");
        if(subCommentArr == null || !(subCommentArr.length() > 0)){
        	//为null，或者length=0，时，sub_comment保持为null
        }else{
        	data.sub_comment = new ArrayList<InfoCommentData>();
        	for(int i=0; i<subCommentArr.length(); i++){
        		// Replies go through this same method, so a reply's own sub_comment array is
        		// parsed one level deeper. Non-object elements come back as null and are skipped
        		// here, unlike the top-level list in CommentListReturn.
        		InfoCommentData tempData = InfoCommentData.create(subCommentArr.optJSONObject(i));
        		if(tempData != null){
        			data.sub_comment.add(tempData);
        		}
        	}
        }
        
		return data;
    }
    
    public JSONObject getOrgJson() {
    	return orgObj;
    }
    
    
    
    
    
    /**
     * Two comments with equal id strings are equal even if they are different objects; any other
     * case falls through to reference identity.
     */
    @Override
    public boolean equals(Object o) {
    	try {
    		if (o instanceof InfoCommentData) {
    			InfoCommentData c = (InfoCommentData) o;
    			if (id.equals(c.id)) {
    				return true;
    			}
    		}
    	} catch (Exception e) {
    	}
    	return super.equals(o);
    }
}
