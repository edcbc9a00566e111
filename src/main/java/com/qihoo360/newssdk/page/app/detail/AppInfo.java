/*
 * Holds app metadata fields that fromJson fills from one JSON object. Along the way it derives
 * display values: a size text from the byte count, a shortened download count, and a numeric
 * category from the type string. The private helpers support fromJson alone. Missing keys leave
 * empty strings or zeros and do not throw.
 */
package com.qihoo360.newssdk.page.app.detail;

import android.text.TextUtils;

import org.json.JSONObject;

public class AppInfo {
    /*
     * 这里所说的
     * corp：公司名称，如果找不到值为空
     * sizeText：尺寸的文本，如：1.53M
     * downloadTimes：下载次数的文本,如：2万
     */
    public String id;
    public String apkId;
    public String name;
    public String logoUrl;
    public String logoUrl160;
    public long size;
    public String sizeText;
    public String downloadTimes;
    public String versionCode;
    public String versionName;
    public String brief;
    public int type;// 1软件, 2 游戏, 3 电子书, 4 onebox
    public String updateTime;
    public String thrumbSmall;
    public String thrumb;
    public String thrumb3g;
    public String thrumb2g;
    public String thrumbWifi;
    public String list_tag;
    public String corp;

    public void fromJson(JSONObject jsonObject) {
        apkId = jsonObject.optString("apkid");
        name = jsonObject.optString("name");
        logoUrl = jsonObject.optString("logo_url");
        logoUrl160 = jsonObject.optString("logo_url_160");


        // optInt gives 0 when the key is missing or not numeric. The digits are then pulled out of
        // the text, so "12345 B" gives 12345. A digit run beyond the int range makes
        // Integer.valueOf throw, and size stays 0.
        size = jsonObject.optInt("size");
        if (size == 0) {
            String sizeStr = jsonObject.optString("size");
            if (!TextUtils.isEmpty(sizeStr)) {
                try {
                    size = Integer.valueOf(extractDigits(sizeStr));
                } catch (NumberFormatException e) {

                }
            }
        }

        // Runs even when size is 0, giving "0B".
        sizeText = formatSize(size);
        {
            int downloadTimesCount = jsonObject.optInt("download_times");
            // A positive numeric count is shortened with the given patterns. Otherwise the raw
            // text is kept, with the trailing download suffix cut off.
            if (downloadTimesCount > 0) {
                downloadTimes = formatDownloadTimes(downloadTimesCount,"%1$d万","%1$s亿");
            } else {
                downloadTimes = jsonObject.optString("download_times");
                String sub = "次下载";
                if (downloadTimes.endsWith(sub)) {
                    downloadTimes = downloadTimes.substring(0, downloadTimes.indexOf(sub));
                }
            }
        }

        String type_string = jsonObject.optString("type");
        type = parseCategory(type_string);

        versionCode = jsonObject.optString("version_code");
        versionName = jsonObject.optString("version_name");
        brief = jsonObject.optString("brief");

        // The id is filled only when empty, so an id set before the call survives, and "id" takes
        // priority over "soft_id".
        if (TextUtils.isEmpty(id)) {
            id = jsonObject.optString("id");
        }
        if (TextUtils.isEmpty(id)) {
            id = jsonObject.optString("soft_id");
        }

        updateTime = jsonObject.optString("update_time");
        thrumbSmall = jsonObject.optString("thrumb_small");
        thrumb = jsonObject.optString("trumb");
        thrumb3g = jsonObject.optString("thrumb_3g");
        thrumb2g = jsonObject.optString("thrumb_2g");
        thrumbWifi = jsonObject.optString("thrumb_wifi");
        list_tag = jsonObject.optString("list_tag");
        corp = jsonObject.optString("corp");
    }

    /**
     * Uses exact, case-sensitive matching; an empty or unknown string falls back to 1.
     */
    private int parseCategory(String typeString) {
        if (typeString.compareTo("game") == 0) {
            return 2;
        }
        if (typeString.compareTo("soft") == 0) {
            return 1;
        }
        if (typeString.compareTo("book") == 0
                || typeString.compareTo("ebook") == 0) {
            return 3;
        }

        if (typeString.compareTo("onebox") == 0) {
            return 4;
        }

        return 1;// 默认是app
    }

    /**
     * Keeps only ASCII digits and returns "0" when there are none, so callers never pass an empty
     * string to Integer.valueOf.
     */
    private String extractDigits(String in) {
        StringBuilder out = new StringBuilder();
        char c;
        int len = in.length();
        for (int i = 0; i < len; ++i) {
            c = in.charAt(i);
            if (c >= '0' && c <= '9') {
                out.append(c);
            }
        }
        if (out.toString().length() <= 0) {
            return "0";
        }
        return out.toString();
    }

    /**
     * Up to 1024 the size shows as bytes, and up to 10240 as whole KB, truncated (5000 gives
     * "4KB"). Larger sizes are in megabytes with two decimals (1572864 gives "1.50M"). Above 900
     * MB the value switches to G, so 1000 MB gives "0.98G". Every branch formats the same way.
     */
    private String formatSize(long size) {
        if (size <= 1024) {
            return size + "B";
        }
        if (size <= 10 * 1024) {
            return size / 1024 + "KB";
        }

        float f = size * 1.0f;
        f = f / (1024 * 1024);
        String ext = "M";
        if (f > 900) {
            f /= 1024;
            ext = "G";
        }
        String f_s = null;
        if (f < 1) {
            f_s = String.format("%.2f", f);
        } else {
            if (f < 10) {
                f_s = String.format("%.2f", f);
            } else {
                if (f < 100) {
                    f_s = String.format("%.2f", f);
                } else {
                    f_s = String.format("%.2f", f);
                }
            }
        }
        return f_s + ext;
    }

    /**
     * Counts below 10000 print as they are. Below 100000000, the whole ten-thousands fill
     * format10K, so 25000 gives 2. Larger counts are divided by 100000000 and formatted to two
     * decimals before going into format100M, so 150000000 gives "1.50".
     */
    private String formatDownloadTimes(long downloadTimes,String format10K, String format100M) {
        String times = null;
        if (downloadTimes < 10000) {
            times = String.valueOf(downloadTimes);
        } else {
            if (downloadTimes >= 10000 && downloadTimes < 100000000) {
                times = String.format(format10K, downloadTimes / 10000);
            } else {
                float f_times = downloadTimes * 1.0f / 100000000;
                String f_times_s = String.format("%.2f", f_times);
                times = String.format(format100M, f_times_s);
            }
        }

        return times;
    }
}
