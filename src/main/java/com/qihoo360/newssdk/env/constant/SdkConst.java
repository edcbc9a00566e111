/*
 * Supplies the fixed server addresses the SDK calls: ad display and click statistics, news and
 * video lists, related and detail pages, member features, access tokens, event-statistics images,
 * place, tab, local and city queries, and a short-URL service. Every getter returns a string
 * literal and holds no state. The getters that call NewsSDK.isOpenSdkMode() return the same
 * literal from both branches, so the mode has no effect on their result. Changing an endpoint
 * means editing the literal in every branch of its getter.
 */
package com.qihoo360.newssdk.env.constant;

import com.qihoo360.newssdk.NewsSDK;

/**
 * 一些常量数据。
 */
public class SdkConst {

    /**
     * 获取广告展示的数量统计URL
     */
    public final static String getCommercialUrl() {
        // This address counts ad displays; getCommercialDotingUrl uses a sibling path on the same
        // host to monitor display URLs.
        return "http://adstats.example/Commercial";
    }

    /**
     * 广告展示的URL监控
     */
    public final static String getCommercialDotingUrl() {
        return "http://adstats.example/CommercialDoting";
    }

    /**
     * 获取广告展示的统计URL
     */
    public final static String getTfPvUrl() {
        // The two tracking hosts use the same paths: /b/pv for displays here and in getWifiPvUrl,
        // and /b/click for clicks.
        return "http://track-one.example/b/pv";
    }

    /**
     * 获取广告点击的统计URL
     */
    public final static String getTfClickUrl() {
        return "http://track-one.example/b/click";
    }

    /**
     * 获取广告展示的统计URL
     */
    public final static String getWifiPvUrl() {
        return "http://track-two.example/b/pv";
    }

    /**
     * 获取广告点击的统计URL
     */
    public final static String getWifiClickUrl() {
        return "http://track-two.example/b/click";
    }

    /**
     * 获取新闻列表的URL
     */
    public final static String getSdkListUrl() {
        // Both branches hold the same list address, so the result is the same whichever mode is
        // active.
        if(NewsSDK.isOpenSdkMode()){
            return "http://newsapi.example/sdkv2/list";
        }else{
            return "http://newsapi.example/sdkv2/list";
        }
    }

    /**
     * 获取视频列表的URL
     */
    public final static String getVideoListUrl() {
        return "http://media.example/video/list";
    }

    /**
     * 相关内容页面URL
     */
    public final static String getRelateUrl() {
        return "http://portal.example/relate";
    }

    /**
     * 详情页面URL
     */
    public final static String getDetailUrl() {
        return "http://portal.example/detail";
    }

    /**
     * Shares the members host with getZcAddUrl and getAttentionAllUrl; only the last path segment
     * differs.
     */
    public final static String getZcUrl() {
        return "http://members.example/article/zc";
    }

    public final static String getZcAddUrl() {
        return "http://members.example/article/zc_add";
    }

    /**
     * 获取用户关注的所有渠道
     */
    public final static String getAttentionAllUrl() {
        return "http://members.example/attention/getAll";
    }

    /**
     * 获取访问令牌
     */
    public final static String getAccessTokenUrl() {
        // Shares the sdkv2 base path with the list, place, tabs, local and city endpoints.
        return "http://newsapi.example/sdkv2/access_token";
    }

    public final static String getOpenApiUrl(){
        if(NewsSDK.isOpenSdkMode()){
            return "http://content.example/srv/c";
        }else{
            return "http://content.example/srv/c";
        }
    }

    /**
     * 新闻事件统计
     */
    public final static String getDispGifUrl(){
        // The three event-statistics images, disp.gif, click.gif and srp.gif, sit under one path;
        // only the file name differs.
        if(NewsSDK.isOpenSdkMode()){
            return "http://metrics.example/reader_open/disp.gif";
        }else{
            return "http://metrics.example/reader_open/disp.gif";
        }
    }

    /**
     * 新闻事件统计
     */
    public final static String getClickGifUrl(){
        if(NewsSDK.isOpenSdkMode()){
            return "http://metrics.example/reader_open/click.gif";
        }else{
            return "http://metrics.example/reader_open/click.gif";
        }
    }

    /**
     * 新闻事件统计
     */
    public final static String getSrpGifUrl(){
        if(NewsSDK.isOpenSdkMode()){
            return "http://metrics.example/reader_open/srp.gif";
        }else{
            return "http://metrics.example/reader_open/srp.gif";
        }
    }

    /**
     * Differs from getOpenApiUrl only by the final path segment, c2 instead of c.
     */
    public final static String getOpenApiC2Url(){
        if(NewsSDK.isOpenSdkMode()){
            return "http://content.example/srv/c2";
        }else{
            return "http://content.example/srv/c2";
        }
    }

    /**
     * 获取Place
     */
    public final static String getPlaceUrl(){
        if(NewsSDK.isOpenSdkMode()){
            return "http://newsapi.example/sdkv2/place";
        }else{
            return "http://newsapi.example/sdkv2/place";
        }
    }

    /**
     * 获取频道的Tab
     */
    public final static String getTabsUrl(){
        if(NewsSDK.isOpenSdkMode()){
            return "http://newsapi.example/sdkv2/tabs";
        }else{
            return "http://newsapi.example/sdkv2/tabs";
        }
    }

    /**
     * 获取Local频道内容
     */
    public final static String getLocalUrl(){
        if(NewsSDK.isOpenSdkMode()){
            return "http://newsapi.example/sdkv2/local";
        }else{
            return "http://newsapi.example/sdkv2/local";
        }
    }

    /**
     * 获取city查询的频道列表
     */
    public final static String getCityUrl(){
        if(NewsSDK.isOpenSdkMode()){
            return "http://newsapi.example/sdkv2/city";
        }else{
            return "http://newsapi.example/sdkv2/city";
        }
    }

    /**
     * The short-URL service shares its host with the relate and detail pages.
     */
    public final static String getShortUrl(){
        return "http://portal.example/service/shorturl";
    }
    
    /**
     * 得到空字符串。
     */
    public final static String getEmptyString() {
        // Always a new zero-length reference to the interned literal "".
        return "";
    }
}
