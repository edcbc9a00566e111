/*
 * Static helpers that build query-string fragments. Most return text starting with &ext= or
 * &where=, ready to append to a URL, while encodeList, buildAddParam and buildDelParam return bare
 * values. The helpers that call URLEncoder encode caller values as UTF-8.
 */
package com.qihoo360.newssdk.url;

import com.qihoo360.newssdk.control.channel.TemplateUserState;
import com.qihoo360.newssdk.util.StringSplitter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ExtUrlParams {

    /**
     * Each item is followed by a bar, so [a, b] becomes a|b| and then a%7Cb%7C. An empty list
     * gives an empty string, and a null list or an encoding failure gives null.
     */
    public static String encodeList(List<String> list) {
        if (list == null) return null;
        String ext = "";
        for (String item : list) {
            ext += item + "|";
        }
        try {
            String encodeExt = URLEncoder.encode(ext, "utf8");
            return encodeExt;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds no encoding and no leading ampersand: the result is add_ plus the text as given.
     */
    public static String buildAddParam(String params) {
        return "add_" + params;
    }

    public static String buildDelParam(String params) {
        return "del_" + params;
    }

    /**
     * Joins each item's channel.name with a trailing bar, as in encodeList. An empty list or a
     * failed encode leaves just &ext= with no value.
     */
    public static String buildExtFromItems(List<TemplateUserState> items) {
        String ext = "&ext=";
        String val = "";
        for (TemplateUserState item : items) {
            val += item.channel.name + "|";
        }
        try {
            String encodeExt = URLEncoder.encode(val, "utf8");
            ext += encodeExt;
        } catch (Exception e) {
        }
        return ext;
    }

    /**
     * For category 3 and position 5, this yields &ext=native_3_5.
     */
    public static String buildNativeExt(int category, int position) {
        return "&ext=native_" + category + "_" + position;
    }

    public static String buildCommentParam() {
        return "&where=comment";
    }

    public static String buildRelateParam() {
        String ret = "&where=p_detail" + "&s=p";
        ret += "&ext=native";
        ret += "&channel=relate";
        return ret;
    }

    public static String buildNativeDetailParam() {
        String ret = "&where=p_detail" + "&s=p";
        ret += "&ext=native";
        return ret;
    }

    /**
     * 当 '|' 分隔的字段数 > 2 时, 返回编码后的第二个字段作为 ext 参数, 否则返回 null
     */
    public static String extractExtValue(String val) {
        List<String> list = StringSplitter.split(val, "|");
        if (list.size() > 2) {
            try {
                String encodeExt = URLEncoder.encode((String) list.get(1), "utf8");
                return "&ext=" + encodeExt;
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static String buildPositionExt(int pos) {
        return "&ext=position_" + pos;
    }

    public static String buildListParam() {
        return "&where=list";
    }

    /**
     * Only the id is encoded, so the id "a b" gives &ext=a+b_choose. An encoding failure gives an
     * empty string, which adds nothing to the URL.
     */
    public static String buildChooseParam(String id) {
        try {
            String encodeId = URLEncoder.encode(id, "utf8");
            return "&ext=" + encodeId + "_choose";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String buildCancelParam(String id) {
        try {
            String encodeId = URLEncoder.encode(id, "utf8");
            return "&ext=" + encodeId + "_cancel";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

}
