package com.qihoo360.newssdk.util;

import android.content.Context;

public class OperatorUtils {
    /**
     * Title: OperatorUtils<br>
     * Description:判断运营商
     *
     * @param context Context
     * @param imsi    IMSI（可以获取前5或6位 来判断运营商 具有唯一性）
     * @return int 返回类型<br>
     * 0:中国移动<br>
     * 1:中国联通<br>
     * 2:中国电信<br>
     * -1:未知<br>
     */
    public static int getOperatorType(Context context, String imsi) {
        // Only IMSIs that start with country code 460 and have at least 5 characters are
        // classified. Everything else returns -1.
        if (imsi != null && imsi.length() > 4 && imsi.startsWith("460")) {
            // Characters 4–5 are the two-digit network code. Example: "46001..." gives "01", which
            // returns 1.
            String operator = imsi.substring(3, 5);
            if (operator.startsWith("00") || operator.startsWith("02") || operator.startsWith("07")) {
                return 0;
            } else if (operator.startsWith("01") || operator.startsWith("06")) {
                return 1;
            } else if (operator.startsWith("03") || operator.startsWith("05")) {
                return 2;
            }
        }
        return -1;
    }
}
