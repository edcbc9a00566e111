/*
 * Maps a news JSON record to a numeric report type and a hashed link for reporting. resolveType
 * branches on the source field "s". Within several sources it then looks at "style", or, when
 * style is empty, at how many "|"-separated parts the "i" field has. resolveLink uses the type
 * that resolveType produced to choose which field to hash.
 */
package com.qihoo360.newssdk.core.template.helper;

import android.text.TextUtils;

import com.qihoo360.newssdk.util.HashUtil;

import org.json.JSONObject;

/**
 * 根据登记,判断上报时的type
 */
public class ReportTypeResolver {

    /**
     * Returns -1 when "s" is empty or unknown, or when no rule matches. Within a source the checks
     * are separate ifs, so a later match overwrites an earlier one. Example: s="t", style empty,
     * i="a|b|c" gives count 3 and type 1203. s="t" with style "5" matches nothing and stays -1.
     */
    public static int resolveType(JSONObject object, String dScene) {
        String i = object.optString("i");
        String s = object.optString("s");
        String style = object.optString("style");
        String sgif = object.optString("sgif");
        int count = countParts(i);
        int type = -1;

        if (!TextUtils.isEmpty(s)) {

            // With style set, only its value decides. With style empty, count chooses 1201 (no
            // parts), 1202 (1 or 2 parts) or 1203 (3 or more).
            if (s.equals("t")) {//头条新闻,需要分序列
                if ((!TextUtils.isEmpty(style) && style.equals("4")) ||
                        (TextUtils.isEmpty(style) && count == 0)) {
                    type = 1201;//新闻
                }
                if ((!TextUtils.isEmpty(style) && style.equals("3")) ||
                        (TextUtils.isEmpty(style) && (count > 0 && count < 3))) {
                    type = 1202;//图集
                }
                if ((!TextUtils.isEmpty(style) && style.equals("6")) ||
                        (TextUtils.isEmpty(style) && count >= 3)) {
                    type = 1203;//组图
                }
                if (!TextUtils.isEmpty(style) && style.equals("1")) {
                    type = 1204;//广告
                }
            }
            else if (s.equals("p")) {//陪你上报,需要分序列
                if ((!TextUtils.isEmpty(style) && style.equals("3")) ||
                        (TextUtils.isEmpty(style) && (count > 0 && count < 3))) {
                    type = 1205;//图集
                }
                if ((!TextUtils.isEmpty(style) && style.equals("6")) ||
                        (TextUtils.isEmpty(style) && count >= 3)) {
                    type = 1206;//组图
                }
                if (!TextUtils.isEmpty(style) && style.equals("1")) {
                    type = 1207;//陪你广告
                }
                if (!TextUtils.isEmpty(style) && style.equals("9")) {
                    type = 1226;//VR
                }
            }
            else if (s.equals("y")) {//秒拍,需要分序列
                if ((!TextUtils.isEmpty(style) && style.equals("3")) ||
                        (TextUtils.isEmpty(style) && count > 0)) {
                    type = 1208;//妙拍视频
                }
                if (!TextUtils.isEmpty(style) && style.equals("1")) {
                    type = 1209;//妙拍广告
                }
                // This is checked last, so dScene "video" gives 1221 whatever the style is.
                if (!TextUtils.isEmpty(dScene) && dScene.equals("video")) {
                    type = 1221;//秒拍
                }
            }
            else if (s.equals("zhuanti")) {//专题
                type = 1210;//专题
            }
            else if (s.equals("y_zhuanti")) {// 秒拍专题
                type = 1229;//专题
            }
            else if (s.equals("kuaibao")) {//快报
                type = 1211;//快报
            }
            else if (s.equals("intexplore_card")) {//国际新闻卡片
                type = 1212;
            }
            else if (s.equals("intexplore_news")) {
                type = 1213;//国际新闻列表
            }
            else if (s.equals("v")) {//小视频
                type = 1217;//小视频
                // Style "11" overrides the default 1217 set just above.
                if (!TextUtils.isEmpty(style) && style.equals("11")) {
                    type = 1228;//外部
                }
            }
            else if (s.equals("duanzi")) {//段子
                type = 1214;//段子
            }
            else if (s.equals("g")) {//Gif
                type = 1215;
            }
            else if (s.equals("q")) {//趣图
                // A "q" record with a non-empty sgif is reported with the same type as "g".
                if (!TextUtils.isEmpty(sgif)) {
                    type = 1215;
                }
                else {
                    type = 1216;
                }
            }
            else if (s.equals("follow_card")) {//短视频推荐
                type = 1222;//短视频推荐
            }
            else if (s.equals("follow_news")) {//短视频推荐
                type = 1223;//短视频推荐
            }
            else if (s.equals("btime_live")){//直播
                if ((!TextUtils.isEmpty(style) && style.equals("3")) ||
                        (TextUtils.isEmpty(style) && count > 0)) {
                    type = 1224;
                }

                if ((!TextUtils.isEmpty(style) && style.equals("7"))) {
                    type = 1225;
                }
            }
        }

        return type;
    }

    /**
     * Type 1221 hashes the "u" field; every other type, -1 included, hashes "r".
     */
    public static String resolveLink(JSONObject object, int type) {
        if (type == 1221) {
            return HashUtil.hash(object.optString("u"));
        }
        return HashUtil.hash(object.optString("r"));
    }

    /**
     * Null or empty gives 0. Example: "a|b" gives 2. Because String.split drops trailing empty
     * pieces, "a|b|" also gives 2.
     */
    private static int countParts(String value) {
        if (!TextUtils.isEmpty(value)) {
            String [] parts = value.split("\\|");
            if (parts != null) {
                return parts.length;
            }
        }
        return 0;
    }
}
