package com.qihoo360.newssdk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splitting on literal separators ("|", "!@#$%^&*") and the url-based ids derived from HashUtil.
 */
public class StringSplitter {

    /**
     * 按字面分隔符（不是正则）切分；空输入返回空列表，不返回null。空段保留。
     */
    public static List<String> split(String str, String separator) {
        List<String> result = new ArrayList<String>();
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        if (TextUtils.isEmpty(separator)) {
            result.add(str);
            return result;
        }
        int start = 0;
        int index;
        while ((index = str.indexOf(separator, start)) >= 0) {
            result.add(str.substring(start, index));
            start = index + separator.length();
        }
        result.add(str.substring(start));
        return result;
    }

    public static String digest(String str) {
        return HashUtil.hash(str);
    }

    /**
     * 由url生成uniqueId
     */
    public static String toUniqueId(String url) {
        return HashUtil.hash(url);
    }

    public static String makeUniqueId(String url) {
        return toUniqueId(url);
    }
}
