/*
 * Holds one photo set parsed from a JSON response: its text metadata, links and the image list
 * that PhotoItemView shows one per page.
 */
package com.qihoo360.newssdk.ui.photowall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图集对象
 * 
 */
public class PhotoWallItem {

    public String source;

    public String title;

    public long pubTime;

    public String content;

    public String webUrl;

    public String category;

    public String reportId;

    public int index;

    public List<PhotoImage> images;

    public String relateUrl;
    public String shareUrl;

    public static class PhotoImage {

        public String desc;

        public int width;

        public int height;

        public String url;

        public String title;
        
        public String thumbUrl;
    }

    /**
     * Returns null only for null input; a missing "data" object yields an item with every field at
     * its default. optString gives an empty string for absent keys, so text fields are non-null
     * once "data" exists.
     */
    public static PhotoWallItem fromJson(JSONObject jsonObj){
        if(jsonObj != null){
            PhotoWallItem result = new PhotoWallItem();
            JSONObject dataObj = jsonObj.optJSONObject("data");
            if(dataObj == null){
                return result;
            }
            result.source = dataObj.optString("src");
            result.title = dataObj.optString("title");
            result.pubTime = dataObj.optLong("pub_time");
            result.content = dataObj.optString("content");
            result.webUrl = dataObj.optString("wapurl");
            result.category = dataObj.optString("category");
            result.reportId = dataObj.optString("rptid");
            result.index = dataObj.optInt("index");
            
            JSONArray parent = dataObj.optJSONArray("img_data");
            if(parent != null){
                // Only the first entry of img_data is read; its "img" array supplies the images in
                // order.
                JSONObject first = parent.optJSONObject(0);
                if(first != null){
                    JSONArray imgArray = first.optJSONArray("img");
                    // images stays null when the array is absent or empty, e.g. "img": [] leaves
                    // no list at all.
                    if(imgArray != null && imgArray.length()>0){
                        result.images = new ArrayList<PhotoImage>();
                        for(int i=0;i<imgArray.length();i++){
                            JSONObject imgObj = imgArray.optJSONObject(i);
                            // thumbUrl is not assigned here, so it stays null after parsing.
                            PhotoImage img = new PhotoImage();
                            img.desc = imgObj.optString("desc"); 
                            img.width = imgObj.optInt("width"); 
                            img.height = imgObj.optInt("height");
                            img.url = imgObj.optString("url");
                            img.title = imgObj.optString("title");
                            result.images.add(img);
                        }
                    }
                }
            }
            
            // "ext" sits beside "data" at the top level, not inside it.
            JSONObject extObj = jsonObj.optJSONObject("ext");
            if(extObj != null){
                result.relateUrl = extObj.optString("relateUrl");
                result.shareUrl = extObj.optString("shareUrl");
            }
            return result;
        }
        return null;
    }
}
