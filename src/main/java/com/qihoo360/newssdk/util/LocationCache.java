/*
 * Stores location JSON strings in the news_sdk_location preference file under five keys and parses
 * them back into ItemKey objects. The five are the city from the last location request, the city
 * the user chose, the city list, the city from the last switch tip and the city to show. Each save
 * ignores empty input, so this class can replace a stored value but never clear it. Each reader
 * returns null when nothing is stored or the text is not valid JSON of the expected kind.
 */
package com.qihoo360.newssdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.core.template.key.ItemKey;
import com.qihoo360.newssdk.pref.PrefHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationCache {

    /**
     * 历史请求定位城市缓存
     */
    public static void saveRequestLocation(Context context, String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            PrefHelper.setString(context, "request_location", jsonString, "news_sdk_location");
        }
    }

    /**
     * 历史请求定位城市缓存
     */
    public static ItemKey getRequestLocation(Context context) {
        // This reader expects the keys city and citycode, whereas the other single-city readers
        // expect name and c. A missing key gives an empty string for that field, not null.
        String itemKeyStr = PrefHelper.getString(context, "request_location", "", "news_sdk_location");
        ItemKey itemKey = null;
        if (!TextUtils.isEmpty(itemKeyStr)) {
            try {
                JSONObject json = new JSONObject(itemKeyStr);
                // The ItemKey is created only after the JSON parses, so malformed text returns
                // null rather than an empty ItemKey.
                itemKey = new ItemKey();
                itemKey.name = json.optString("city");
                itemKey.channel = json.optString("citycode");
            } catch (JSONException e) {

            }
        }
        return itemKey;
    }


    /**
     * 保存用户用户手动选择的城市
     */
    public static void saveUserSelectLocation(Context context, String itemKeyStr) {
        if (!TextUtils.isEmpty(itemKeyStr)) {
            PrefHelper.setString(context, "user_select_location", itemKeyStr, "news_sdk_location");
        }
    }

    /**
     * 获取用户用户手动选择的城市
     */
    public static ItemKey getUserSelectLocation(Context context) {
        String itemKeyStr = PrefHelper.getString(context, "user_select_location", "", "news_sdk_location");
        ItemKey itemKey = null;
        if (!TextUtils.isEmpty(itemKeyStr)) {
            try {
                JSONObject json = new JSONObject(itemKeyStr);
                itemKey = new ItemKey();
                // name goes to ItemKey.name and c to ItemKey.channel, the same mapping that
                // getLastTipLocation and getShowCity use.
                itemKey.name = json.optString("name");
                itemKey.channel = json.optString("c");
            } catch (JSONException e) {

            }
        }
        return itemKey;
    }


    /**
     * 保存城市列表
     */
    public static void saveCityList(Context context, String cityListStr) {
        // The string is stored unchecked. getCityList expects a JSON array of city objects.
        if (!TextUtils.isEmpty(cityListStr)) {
            PrefHelper.setString(context, "city_list", cityListStr, "news_sdk_location");
        }
    }

    /**
     * 获取城市列表
     */
    public static List<ItemKey> getCityList(Context context) {
        // Returns null when nothing is stored or the text is not a JSON array. Otherwise it
        // returns a list, which may be empty.
        String cityListStr = PrefHelper.getString(context, "city_list", "", "news_sdk_location");
        if (!TextUtils.isEmpty(cityListStr)) {
            List<ItemKey> cityList = new ArrayList();
            try {
                JSONArray jsonArray = new JSONArray(cityListStr);
                ItemKey itemKey = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject gives null for entries that are not objects. Any entry for
                    // which parseKey returns null is skipped.
                    itemKey = ItemKey.parseKey(jsonArray.optJSONObject(i));
                    if (itemKey != null) {
                        cityList.add(itemKey);
                    }
                }
            } catch (JSONException e) {
                return null;
            }
            return cityList;
        }
        return null;
    }


    /**
     * 保存上一次切换城市提示,对应的定位城市
     */
    public static void saveLastTipLocation(Context context, String itemKeyStr) {
        if (!TextUtils.isEmpty(itemKeyStr)) {
            PrefHelper.setString(context, "last_tip_location", itemKeyStr, "news_sdk_location");
        }
    }

    /**
     * 获取上一次切换城市提示,对应的定位城市
     */
    public static ItemKey getLastTipLocation(Context context) {
        String itemKeyStr = PrefHelper.getString(context, "last_tip_location", "", "news_sdk_location");
        ItemKey itemKey = null;
        if (!TextUtils.isEmpty(itemKeyStr)) {
            try {
                JSONObject json = new JSONObject(itemKeyStr);
                itemKey = new ItemKey();
                itemKey.name = json.optString("name");
                itemKey.channel = json.optString("c");
            } catch (JSONException e) {

            }
        }
        return itemKey;
    }


    /**
     * 保存当前应该展示的城市
     */
    public static void saveShowCity(Context context, String itemKeyStr) {
        if (!TextUtils.isEmpty(itemKeyStr)) {
            PrefHelper.setString(context, "show_city", itemKeyStr, "news_sdk_location");
        }
    }

    /**
     * 获取当前应该展示的城市
     */
    public static ItemKey getShowCity(Context context) {
        String itemKeyStr = PrefHelper.getString(context, "show_city", "", "news_sdk_location");
        ItemKey itemKey = null;
        if (!TextUtils.isEmpty(itemKeyStr)) {
            try {
                JSONObject json = new JSONObject(itemKeyStr);
                itemKey = new ItemKey();
                itemKey.name = json.optString("name");
                itemKey.channel = json.optString("c");
            } catch (JSONException e) {

            }
        }
        return itemKey;
    }
}
