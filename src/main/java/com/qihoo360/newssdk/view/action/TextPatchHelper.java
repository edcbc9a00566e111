/*
 * Renders a title as HTML, filling each %s placeholder with a colored value read from preferences.
 * formatText splits the title on %s and gets the text_patch array from the JSON through
 * parseTextPatch. The entry at each placeholder's index becomes a font tag whose text
 * resolvePatchValue looks up by key, type and preference file, falling back to the entry's
 * default. Any failure while filling returns the plain title instead.
 */
package com.qihoo360.newssdk.view.action;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.qihoo360.newssdk.pref.PrefHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextPatchHelper {

    public static Spanned formatText(Context context, String title, String textPatchJson) {
        if (TextUtils.isEmpty(title)) {
            // An empty or null title yields an empty Spanned rather than null.
            return Html.fromHtml("");
        }
        if (TextUtils.isEmpty(textPatchJson)) {
            return Html.fromHtml(title);
        }
        if (!title.contains("%s")) {
            return Html.fromHtml(title);
        }
        String result = "";
        boolean isEndStr = false;

        // String.split drops trailing empty strings, so a title ending in %s loses its last empty
        // segment; isEndStr records that so the final segment still gets a value. For example,
        // A%sB splits to [A, B] and renders as A, value 0, B, while A%s splits to [A] and renders
        // as A, value 0.
        if (title.endsWith("%s")) {
            isEndStr = true;
        }

        String[] texts = title.split("%s");
        // A title made only of a placeholder, such as %s, splits to an empty array, so only the
        // first patch entry is rendered. If that array is missing or empty, the method falls
        // through and returns an empty Spanned.
        if (texts != null && texts.length == 0 && title.contains("%s")) {
            try {
                JSONArray jsonArray = parseTextPatch(textPatchJson);
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                    String value = resolvePatchValue(context, jsonObject);
                    String color = jsonObject.optString("color");
                    String valueFont = "<font color='" + color + "'>" + value + "</font>";
                    result = valueFont;
                    return Html.fromHtml(result);
                }
            } catch (Exception e) {
                return Html.fromHtml(title);
            }
        }

        if (texts.length > 0) {
            try {
                JSONArray jsonArray = parseTextPatch(textPatchJson);
                for (int i = 0; i < texts.length; i++) {
                    // Patch entries are used by index, in order. A null array, too few entries or
                    // a non-object entry throws, and the catch below returns the plain title with
                    // %s left in.
                    if (i == texts.length - 1 && !isEndStr) {
                        result = result + texts[i];
                    } else {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String value = resolvePatchValue(context, jsonObject);
                        String color = jsonObject.optString("color");
                        String valueFont = "<font color='" + color + "'>" + value + "</font>";
                        result = result + texts[i] + valueFont;
                    }
                }
            } catch (Exception e) {
                return Html.fromHtml(title);
            }
        }
        return Html.fromHtml(result);
    }

    /**
     * Returns the text_patch array of the JSON object, or null for empty or invalid JSON or a
     * missing key.
     */
    private static JSONArray parseTextPatch(String textPatchJson) {
        if (TextUtils.isEmpty(textPatchJson)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(textPatchJson);
            return jsonObject.optJSONArray("text_patch");
        } catch (JSONException e) {
        }
        return null;
    }

    private static String resolvePatchValue(Context context, JSONObject jsonObject) {
        String value = "";
        if (jsonObject == null) {
            return value;
        }
        String xml = jsonObject.optString("xml");
        String type = jsonObject.optString("type");
        String key = jsonObject.optString("key");
        String def = jsonObject.optString("default");
        // The default is kept unless the stored value differs from the sentinel passed to
        // PrefHelper, so a stored value equal to the sentinel also shows the default.
        value = def;
        if ("int".equals(type)) {
            int resultInt = PrefHelper.getInt(context, key, Integer.MIN_VALUE, xml);
            if (resultInt != Integer.MIN_VALUE) {
                value = String.valueOf(resultInt);
            }
        } else if ("float".equals(type)) {
            // Float.MIN_VALUE is the smallest positive float, not the most negative, so that
            // positive value is the one treated as absent here.
            float resultFloat = PrefHelper.getFloat(context, key, Float.MIN_VALUE, xml);
            if (resultFloat != Float.MIN_VALUE) {
                value = String.valueOf(resultFloat);
            }
        } else if ("long".equals(type)) {
            long resultLong = PrefHelper.getLong(context, key, Long.MIN_VALUE, xml);
            if (resultLong != Long.MIN_VALUE) {
                value = String.valueOf(resultLong);
            }
        } else {
            // Any other type, including a missing one, is read as a string, and an empty stored
            // string keeps the default.
            String resultStr = PrefHelper.getString(context, key, "", xml);
            if (!TextUtils.isEmpty(resultStr)) {
                value = String.valueOf(resultStr);
            }
        }
        return value;
    }
}
