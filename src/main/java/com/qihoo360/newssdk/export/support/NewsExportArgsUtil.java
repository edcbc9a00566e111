/*
 * Reads typed options from an Android Bundle under fixed string keys, falling back to a per-option
 * default when the bundle is null or lacks the key. It also converts string lists to and from one
 * JSON-array string so they can travel in a Bundle. Callers write values under the KEY_ constants
 * and read them back through the matching fetch method, so writer and reader must agree on the
 * value type, since each fetch calls getInt, getBoolean or getString. getSceneKey builds a
 * fixed-width string from a scene and subscene pair.
 */
package com.qihoo360.newssdk.export.support;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NewsExportArgsUtil {
    /**
     * Key strings are the contract between whoever fills the Bundle and the fetch methods;
     * renaming one makes existing bundles read as absent and fall back to the default.
     */
    public static final String KEY_SCENE = "extra_key_scene";
    public static final String KEY_SUBSCENE = "extra_key_subscene";
    public static final String KEY_CHANNEL = "extra_key_channel";
    public static final String KEY_REFER_SCENE = "extra_key_refer_scene";
    public static final String KEY_REFER_SUBSCENE = "extra_key_refer_subscene";
    public static final String KEY_SCENE_TITLE_POS = "extra_key_scene_title_pos";
    public static final String KEY_SCENE_THEME = "extra_key_scene_theme";

    public static final String KEY_ENABLE_PULL_TO_REFRESH = "extra_key_enable_pull_to_refresh";
    public static final String KEY_ENABLE_INVIEW_SEARCHBAR = "extra_key_enable_inview_searchbar";
    public static final String KEY_FORCE_HIDE_IGNORE_BUTTON = "extra_key_force_hide_ignore_button";
    public static final String KEY_FORCE_JUMP_VIDEO_DETAIL = "extra_key_force_jump_video_detail";
    public static final String KEY_FORCE_SHOW_ON_TOP = "extra_key_force_show_on_top";
    public static final String KEY_FORCE_SHOW_FULLSCREEN = "extra_key_force_show_fullscreen";
    public static final String KEY_ENABLE_NO_IMAGE_MODE = "extra_key_enable_no_image_mode";

    public static final String KEY_CUSTOM_VIEW_WIDTH = "extra_key_custom_view_width";
    public static final String KEY_FORCE_IGNORE_PADDING = "extra_key_force_ignore_padding";
    public static final String KEY_CUSTOM_STYPE = "extra_key_custom_stype";

    public static final String KEY_INITIAL_TEMPLATE_LIST = "extra_key_initial_template_list";
    public static final String KEY_INITIAL_TEMPLATE = "extra_key_initial_template";
    public static final String KEY_INITIAL_URL = "extra_key_initial_url";

    public static final String KEY_SCENE_COMM_DATA = "extra_key_scene_comm_data";

    /**
     * The containsKey test matters only where the default differs from the 0 or false a Bundle
     * returns for a missing key; here both are 0, but the same pattern yields 100, -1 or true
     * below.
     */
    public static int fetchScene(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_SCENE) ? bundle.getInt(KEY_SCENE) : 0;
    }

    public static int fetchSubscene(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_SUBSCENE) ? bundle.getInt(KEY_SUBSCENE) : 0;
    }

    public static String fetchChannel(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_CHANNEL) ? bundle.getString(KEY_CHANNEL) : null;
    }

    public static int fetchReferScene(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_REFER_SCENE) ? bundle.getInt(KEY_REFER_SCENE) : 0;
    }

    public static int fetchReferSubscene(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_REFER_SUBSCENE) ? bundle.getInt(KEY_REFER_SUBSCENE) : 0;
    }

    public static int fetchSceneTitlePos(Bundle bundle) {
        // An absent key gives 100, not 0, so a title position of 0 must be stored explicitly.
        return bundle != null && bundle.containsKey(KEY_SCENE_TITLE_POS) ? bundle.getInt(KEY_SCENE_TITLE_POS) : 100;
    }

    public static int fetchSceneTheme(Bundle bundle) {
        // An absent key gives -1, which stays distinct from any theme stored as 0 or higher.
        return bundle != null && bundle.containsKey(KEY_SCENE_THEME) ? bundle.getInt(KEY_SCENE_THEME) : -1;
    }

    public static boolean fetchEnablePullToRefresh(Bundle bundle) {
        // Pull-to-refresh is on unless the bundle explicitly stores false; every other boolean
        // fetch here defaults to false.
        return bundle != null && bundle.containsKey(KEY_ENABLE_PULL_TO_REFRESH) ? bundle.getBoolean(KEY_ENABLE_PULL_TO_REFRESH) : true;
    }

    public static boolean fetchEnableInviewSearchbar(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_ENABLE_INVIEW_SEARCHBAR) ? bundle.getBoolean(KEY_ENABLE_INVIEW_SEARCHBAR) : false;
    }

    public static boolean fetchForceHideIgnoreButton(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_FORCE_HIDE_IGNORE_BUTTON) ? bundle.getBoolean(KEY_FORCE_HIDE_IGNORE_BUTTON) : false;
    }

    public static boolean fetchForceJumpVideoDetail(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_FORCE_JUMP_VIDEO_DETAIL) ? bundle.getBoolean(KEY_FORCE_JUMP_VIDEO_DETAIL) : false;
    }

    public static boolean fetchForceShowOnTop(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_FORCE_SHOW_ON_TOP) ? bundle.getBoolean(KEY_FORCE_SHOW_ON_TOP) : false;
    }

    public static boolean fetchForceShowFullscreen(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_FORCE_SHOW_FULLSCREEN) ? bundle.getBoolean(KEY_FORCE_SHOW_FULLSCREEN) : false;
    }

    public static boolean fetchEnableNoImageMode(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_ENABLE_NO_IMAGE_MODE) ? bundle.getBoolean(KEY_ENABLE_NO_IMAGE_MODE) : false;
    }

    public static int fetchCustomViewWidth(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_CUSTOM_VIEW_WIDTH) ? bundle.getInt(KEY_CUSTOM_VIEW_WIDTH) : 0;
    }

    public static boolean fetchForceIgnorePadding(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_FORCE_IGNORE_PADDING) ? bundle.getBoolean(KEY_FORCE_IGNORE_PADDING) : false;
    }

    public static String fetchCustomStype(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_CUSTOM_STYPE) ? bundle.getString(KEY_CUSTOM_STYPE) : null;
    }

    public static String fetchInitialTemplateList(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_INITIAL_TEMPLATE_LIST) ? bundle.getString(KEY_INITIAL_TEMPLATE_LIST) : null;
    }

    public static String fetchInitialTemplate(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_INITIAL_TEMPLATE) ? bundle.getString(KEY_INITIAL_TEMPLATE) : null;
    }

    public static String fetchInitialUrl(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_INITIAL_URL) ? bundle.getString(KEY_INITIAL_URL) : null;
    }

    public static String fetchSceneCommData(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_SCENE_COMM_DATA) ? bundle.getString(KEY_SCENE_COMM_DATA) : null;
    }

    /**
     * Puts each string in as one element of a JSON array, so the list a, b becomes the text
     * ["a","b"]; a null or empty list gives null rather than "[]", which the reverse method maps
     * back to null, not to an empty list.
     */
    public static String conventListDataToJsonString(List<String> listData) {
        if (listData != null && listData.size() > 0) {
            JSONArray arr = new JSONArray();
            for (String json : listData) {
                arr.put(json);
            }
            return arr.toString();
        } else {
            return null;
        }
    }

    /**
     * Parses the text as a JSON array of strings; null or empty input gives null, while text that
     * fails to parse gives an empty list, or the elements read before the failure, because the
     * exception is swallowed.
     */
    public static List<String> conventJsonStringToListData(String jsonListData) {
        if (!TextUtils.isEmpty(jsonListData)) {
            List<String> listData = new ArrayList<String>();
            try {
                JSONArray arr = new JSONArray(jsonListData);
                if (arr != null && arr.length() > 0) {
                    for (int i=0; i<arr.length(); i++) {
                        listData.add(arr.getString(i));
                    }
                }
            } catch (Exception e){}
            return listData;
        } else {
            return null;
        }
    }

    // Scene and subscene, each zero-padded to eight digits
    public static String getSceneKey(int scene, int subscene) {
        // For scene 12 and subscene 3 the key is "0000001200000003"; a value over eight digits
        // widens its field, so such keys no longer split cleanly at position eight.
        return String.format("%08d%08d", scene, subscene);
    }


}
