/*
 * Turns an install count into a short localized string. Counts below 10,000 are shown as the
 * number itself, counts below 100,000,000 in units of 10,000, and larger counts in units of
 * 100,000,000. The unit forms show one decimal place, which is dropped when it is zero.
 */
package com.qihoo360.newssdk.util;

import android.content.Context;

import com.qihoo360.newssdk.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class InstallCountFormatter {
    /**
     * The pattern "0.0" gives at least one integer digit and exactly one decimal place, which the
     * ".0" checks below rely on.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
    public static NumberFormat numberFormat;

    static {
        // NumberFormat用来根据Locale格式化数字
        numberFormat = NumberFormat.getInstance();
        // 设置允许保留的最大小数位(四舍五入)
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
    }

    public static String formatInstallCount(Context context, long num) {
        try {
            if (num < 10000) {
                return context.getResources().getString(R.string.app_install_number_1, num);
            } else if (num < 100000000) {
                // Example: 125000 gives 12.5 and "12.5". 120000 gives "12.0", which becomes "12"
                // once the trailing ".0" is cut.
                String str = decimalFormat.format(num / 10000.0F);
                if (str.endsWith(".0")) {
                    str = str.substring(0, str.length() - 2);
                }
                return context.getResources().getString(R.string.app_install_number_2, str);
            } else {
                String str = decimalFormat.format(num / 100000000.0F);
                if (str.endsWith(".0")) {
                    str = str.substring(0, str.length() - 2);
                }
                return context.getResources().getString(R.string.app_install_number_3, str);
            }
        } catch (Exception e) {
            // If formatting or the resource lookup throws, the plain number is returned.
            return num + "";
        }
    }
}
