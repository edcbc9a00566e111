/*
 * Builds request URLs for the app-detail, score and comment endpoints. buildUrl adds shared device
 * and version query parameters. The endpoint builders join their arguments as raw text, with no
 * URL encoding. In buildUrl, addOs runs first because it is the only step that chooses between "?"
 * and "&"; each later step appends with "&".
 */
package com.qihoo360.newssdk.page.app.detail;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.qihoo360.newssdk.NewsSDK;

public class ApiUrls {
    /**
     * Host prefix used by getAppDetailUrl.
     */
    private static String baseUrl = "http://api.appstore.example/";

    private static String testBaseUrl = "http://test.appstore.example/";

    /**
     * Already holds a "?" and fixed parameters, so getAppDetailUrl adds pname with "&".
     */
    private static String detailPath = "iservice/getAppDetail?s_stream_app=1&market_id=360market&webp=0&sort=1";

    /**
     * Both values are sent by appendVersion as the v and vc parameters.
     */
    public static String sdkVersion = "2.1.202";
    public static String sdkVersionCode = "201020200";



    /**
     * 软件详情接口
     */
    public static String getAppDetailUrl(String packageName){
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl).append(detailPath);
        sb.append("&pname=");
        sb.append(packageName);
        return sb.toString();
    }

    /**
     * 查询评分
     */
    public static String getScoreUrl(String ids,String type){
        StringBuilder sb = new StringBuilder();
        sb.append("http://reviews.appstore.example");
        sb.append("/comment/getScore?");
        sb.append("objid=");
        sb.append(ids);
        sb.append("&objtype=");
        sb.append(type);
        return sb.toString();
    }


    /**
     * 软件用户评价列表
     */
    public static String getCommentsUrl(String baike, int level,int start,int count){
        // For arguments ("x", 1, 0, 20), the query becomes "baike=x&level=1&start=0&count=20"
        // after the getComments path.
        StringBuilder sb = new StringBuilder();
        sb.append("http://reviews.appstore.example");
        sb.append("/comment/getComments?");
        sb.append("baike=");
        sb.append(baike);
        sb.append("&");
        sb.append("level=");
        sb.append(level);
        sb.append("&");
        sb.append("start=");
        sb.append(start);
        sb.append("&");
        sb.append("count=");
        sb.append(count);
        return sb.toString();
    }

    /**
     * 通用评论接口 获取评论推荐
     * @param count 内容数量
     */
    public static String getWeightCommentsUrl(String objid,String objtype,int count){
        StringBuilder sb = new StringBuilder();
        sb.append("http://reviews.appstore.example");
        sb.append("/comment/getWeightComments?");
        sb.append("objid=");
        sb.append(objid);
        sb.append("&");
        sb.append("objtype=");
        sb.append(objtype);
        sb.append("&");
        sb.append("count=");
        sb.append(String.valueOf(count));
        return sb.toString();
    }

    /**
     * The order of steps matters: the OS parameter must come first so that the URL carries a "?"
     * before the "&"-joined parameters are added.
     */
    public static String buildUrl(String url){
        url = addOs(url);
        url = appendVersion(url);
        url = appendImei(url);
        url = appendImsi(url);
        url = appendScreen(url);
        url = appendSafeParams(url);

        return url;
    }

    /**
     * A null URL becomes "", so the later steps produce a string that starts with "&vc=". A URL
     * that already holds "&os=" is returned unchanged. Otherwise the separator depends on the URL:
     * a trailing "?" takes "os=", "a?b=1" becomes "a?b=1&os=" plus SDK_INT, and a URL with no "?"
     * gets "?os=".
     */
    private static String addOs(String url){
        if(url==null)return "";
        String tag = "&os=";
        if(url.contains(tag))return url;
        if(url.endsWith("?")){
            tag = "os=";
        }else{
            if(url.contains("?")){
                tag = "&os=";
            }else{
                tag = "?os=";
            }
        }
        return url+ tag + android.os.Build.VERSION.SDK_INT;
    }

    private static String appendVersion(String url){
        return url+"&vc="+ ApiUrls.sdkVersionCode+"&v="+ApiUrls.sdkVersion;
    }


    private static String appendImei(String url){
        // The value from NewsSDK is appended as is, with no encoding.
        return url+"&m="+ NewsSDK.getImei();
    }


    private static String appendImsi(String url){
        return url+"&ch="+NewsSDK.getImsi();
    }


    private static String appendScreen(String url){
        // Needs the NewsSDK context to be set. It uses the default display's pixel size, so 1080
        // by 1920 yields "&ppi=1080_1920".
        Display d = ((WindowManager)NewsSDK.getContext().
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int x = d.getWidth();
        int y = d.getHeight();
        return url + "&ppi=" + x + "_" + y;
    }

    private static String appendSafeParams(String url) {
        // Constant flags added to every built URL.
        return url+"&mobilesafe=1&cpc=1";
    }
}
