/*
 * Collects shared integer type codes and class-name strings. Each TYPE_NEWS code is TYPE_NEWS_BASE
 * plus its suffix, giving the consecutive run 1201 to 1229. Every other TYPE code is a literal
 * equal to its suffix. The groups fall in separate ranges, so no two constants here share a value.
 * The ACTIVITY strings are fully qualified class names: ten under com.qihoo360.newssdk.page and
 * three under com.qihoo.haosou.msosdk.
 */
package com.qihoo360.newssdk.view;

public class ContainerConst {

    /**
     * Changing the base shifts every TYPE_NEWS code, since each is derived from it, and the
     * trailing value comments would then be wrong.
     */
    public static final int TYPE_NEWS_BASE = 1200;
    public static final int TYPE_NEWS_1 = TYPE_NEWS_BASE + 1; //1201
    public static final int TYPE_NEWS_2 = TYPE_NEWS_BASE + 2; //1202
    public static final int TYPE_NEWS_3 = TYPE_NEWS_BASE + 3; //1203
    public static final int TYPE_NEWS_4 = TYPE_NEWS_BASE + 4; //1204
    public static final int TYPE_NEWS_5 = TYPE_NEWS_BASE + 5; //1205
    public static final int TYPE_NEWS_6 = TYPE_NEWS_BASE + 6; //1206
    public static final int TYPE_NEWS_7 = TYPE_NEWS_BASE + 7; //1207
    public static final int TYPE_NEWS_8 = TYPE_NEWS_BASE + 8; //1208
    public static final int TYPE_NEWS_9 = TYPE_NEWS_BASE + 9; //1209
    public static final int TYPE_NEWS_10 = TYPE_NEWS_BASE + 10; //1210
    public static final int TYPE_NEWS_11 = TYPE_NEWS_BASE + 11; //1211
    public static final int TYPE_NEWS_12 = TYPE_NEWS_BASE + 12; //1212
    public static final int TYPE_NEWS_13 = TYPE_NEWS_BASE + 13; //1213
    public static final int TYPE_NEWS_14 = TYPE_NEWS_BASE + 14; //1214
    public static final int TYPE_NEWS_15 = TYPE_NEWS_BASE + 15; //1215
    public static final int TYPE_NEWS_16 = TYPE_NEWS_BASE + 16; //1216
    public static final int TYPE_NEWS_17 = TYPE_NEWS_BASE + 17; //1217
    public static final int TYPE_NEWS_18 = TYPE_NEWS_BASE + 18; //1218
    public static final int TYPE_NEWS_19 = TYPE_NEWS_BASE + 19; //1219
    public static final int TYPE_NEWS_20 = TYPE_NEWS_BASE + 20; //1220
    public static final int TYPE_NEWS_21 = TYPE_NEWS_BASE + 21; //1221
    public static final int TYPE_NEWS_22 = TYPE_NEWS_BASE + 22; //1222
    public static final int TYPE_NEWS_23 = TYPE_NEWS_BASE + 23; //1223
    public static final int TYPE_NEWS_24 = TYPE_NEWS_BASE + 24; //1224
    public static final int TYPE_NEWS_25 = TYPE_NEWS_BASE + 25; //1225
    public static final int TYPE_NEWS_26 = TYPE_NEWS_BASE + 26; //1226
    public static final int TYPE_NEWS_27 = TYPE_NEWS_BASE + 27; //1227
    public static final int TYPE_NEWS_28 = TYPE_NEWS_BASE + 28; //1228
    public static final int TYPE_NEWS_29 = TYPE_NEWS_BASE + 29; //1229

    /**
     * These literal codes range from 8 to 58, well below the TYPE_NEWS run, so a code below 1201
     * is never a TYPE_NEWS value.
     */
    public static final int TYPE_APULL_APP_8 = 8;
    public static final int TYPE_APULL_APP_14 = 14;
    public static final int TYPE_APULL_APP_20 = 20;
    public static final int TYPE_APULL_APP_48 = 48;
    public static final int TYPE_APULL_APP_49 = 49;
    public static final int TYPE_APULL_APP_50 = 50;
    public static final int TYPE_APULL_APP_51 = 51;
    public static final int TYPE_APULL_APP_52 = 52;
    public static final int TYPE_APULL_APP_56 = 56;
    public static final int TYPE_APULL_APP_57 = 57;
    public static final int TYPE_APULL_APP_58 = 58;

    /**
     * The MV codes skip 507 and 508.
     */
    public static final int TYPE_APULL_MV_505 = 505;
    public static final int TYPE_APULL_MV_506 = 506;
    public static final int TYPE_APULL_MV_509 = 509;

    /**
     * This group has only 1002 and 1003, which sit between the app and MV codes below and the
     * TYPE_NEWS run above.
     */
    public static final int TYPE_APULL_NEWS_1002 = 1002;
    public static final int TYPE_APULL_NEWS_1003 = 1003;


    /**
     * The activity codes are 1501 to 1503 and then 1506, skipping 1504 and 1505. The TT codes
     * follow at 1601 to 1604 and the MV_SDK codes at 1701 and 1702, all above the TYPE_NEWS run
     * that ends at 1229.
     */
    public static final int TYPE_APULL_ACTIVITY_1501 = 1501;
    public static final int TYPE_APULL_ACTIVITY_1502 = 1502;
    public static final int TYPE_APULL_ACTIVITY_1503 = 1503;
    public static final int TYPE_APULL_ACTIVITY_1506 = 1506;
    public static final int TYPE_TT_NEWS_1601 = 1601;
    public static final int TYPE_TT_NEWS_1602 = 1602;
    public static final int TYPE_TT_NEWS_1603 = 1603;
    public static final int TYPE_TT_NEWS_1604 = 1604;
    public static final int TYPE_MV_SDK_1701 = 1701;
    public static final int TYPE_MV_SDK_1702 = 1702;
    /**
     * These are plain strings rather than Class references, so this file compiles without
     * referring to those classes, and a renamed or moved class is not caught here.
     */
    public static final String ACTIVITY_ADWEBVIEW_PAGE = "com.qihoo360.newssdk.page.AdWebViewPage"; // 广告页
    public static final String ACTIVITY_WEBVIEW_PAGE = "com.qihoo360.newssdk.page.NewsWebViewPage"; // 新闻webview页
    public static final String ACTIVITY_NATIVE_WEBVIEW_PAGE = "com.qihoo360.newssdk.page.NewsNativeWebPage"; // 新闻native webview页
    public static final String ACTIVITY_IMAGE_PAGE = "com.qihoo360.newssdk.page.NewsImagePage"; // 新闻图集页
    public static final String ACTIVITY_VIDEO_PAGE = "com.qihoo360.newssdk.page.NewsVideoPage"; // 新闻视频播放页
    /**
     * The three search entries sit under a different package root from the other class names.
     */
    public static final String ACTIVITY_SEARCH_PAGE = "com.qihoo.haosou.msosdk.SearchActivity"; // 搜索页面Activity
    public static final String ACTIVITY_SEARCHRESULT_PAGE = "com.qihoo.haosou.msosdk.SearchResultActivity"; // 搜索结果页面Activity
    public static final String ACTIVITY_SEARCHWEBVIEW_PAGE = "com.qihoo.haosou.msosdk.WebviewActivity"; // 搜索webview页面Activity
    public static final String ACTIVITY_APP_DETAIL_PAGE = "com.qihoo360.newssdk.page.AppDetailActivity"; // 新闻APPDETAIL页
    public static final String ACTIVITY_CHANNEL_EDITOR_PAGE = "com.qihoo360.newssdk.page.ChannelEditorPage"; // 频道编辑页
    /**
     * This one has no trailing comment but follows the same fully qualified class-name form.
     */
    public static final String ACTIVITY_COMMENT_INFO_PAGE = "com.qihoo360.newssdk.page.CommentInfoPage";
    public static final String ACTIVITY_SUBCHANNEL_PAGE = "com.qihoo360.newssdk.page.SubChannelActivity"; // 二级频道页
    public static final String ACTIVITY_CITYLIST_PAGE = "com.qihoo360.newssdk.page.CityListActivity"; // 城市列表页

}
