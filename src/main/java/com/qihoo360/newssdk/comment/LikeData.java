package com.qihoo360.newssdk.comment;

/**
 * Title and url of the page that is liked (handed to the host's FavouriteInterface).
 */
public class LikeData {

    public String title;

    public String url;

    public LikeData(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
