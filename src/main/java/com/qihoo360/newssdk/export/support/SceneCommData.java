/*
 * Holds a scene's shared display settings as public mutable fields and round-trips them through
 * JSON text, so one instance can be passed between components as a string. toJson writes all
 * fourteen fields under their own names and createFromJsonString reads them back by the same
 * names. getNewSceneData makes a field-by-field copy of an existing instance.
 */
package com.qihoo360.newssdk.export.support;

import com.qihoo360.newssdk.util.JsonUtils;

import org.json.JSONObject;

public class SceneCommData {
    public int scene;
    public int subscene;
    public int referScene;
    public int referSubscene;
    /**
     * rootScene and rootSubscene are serialized and parsed but not carried over by
     * getNewSceneData.
     */
    public int rootScene;
    public int rootSubscene;
    public boolean enablePullToRefresh;
    public boolean enableInviewSearchbar;
    public int customViewWidth;
    public boolean forceIgnorePadding;
    public boolean showBottomDivider;
    public String stype;
    public boolean supportReturnHome;
    public boolean isPortal;

    public String toJsonString() {
        JSONObject json = toJson();
        if (json != null) {
            return json.toString();
        } else {
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.putInt(json, "scene", scene);
        JsonUtils.putInt(json, "subscene", subscene);
        JsonUtils.putInt(json, "referScene", referScene);
        JsonUtils.putInt(json, "referSubscene", referSubscene);
        JsonUtils.putInt(json, "rootScene", rootScene);
        JsonUtils.putInt(json, "rootSubscene", rootSubscene);
        JsonUtils.putBoolean(json, "enablePullToRefresh", enablePullToRefresh);
        JsonUtils.putBoolean(json, "enableInviewSearchbar", enableInviewSearchbar);
        JsonUtils.putInt(json, "customViewWidth", customViewWidth);
        JsonUtils.putBoolean(json, "forceIgnorePadding", forceIgnorePadding);
        JsonUtils.putBoolean(json, "showBottomDivider", showBottomDivider);
        JsonUtils.putString(json, "stype", stype);
        JsonUtils.putBoolean(json, "supportReturnHome", supportReturnHome);
        JsonUtils.putBoolean(json, "isPortal", isPortal);
        return json;
    }

    /**
     * Missing keys read as 0, false or an empty string through the opt methods, so an absent
     * enablePullToRefresh becomes false even though the Bundle fetch defaults it to true; null or
     * unparsable text lands in the catch and yields null.
     */
    public static SceneCommData createFromJsonString(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            SceneCommData data = new SceneCommData();
            data.scene = obj.optInt("scene");
            data.subscene = obj.optInt("subscene");
            data.referScene = obj.optInt("referScene");
            data.referSubscene = obj.optInt("referSubscene");
            data.rootScene = obj.optInt("rootScene");
            data.rootSubscene = obj.optInt("rootSubscene");
            data.enablePullToRefresh = obj.optBoolean("enablePullToRefresh");
            data.enableInviewSearchbar = obj.optBoolean("enableInviewSearchbar");
            data.customViewWidth = obj.optInt("customViewWidth");
            data.forceIgnorePadding = obj.optBoolean("forceIgnorePadding");
            data.showBottomDivider = obj.optBoolean("showBottomDivider");
            // An absent stype key reads back as an empty string, not null.
            data.stype = obj.optString("stype");
            data.supportReturnHome = obj.optBoolean("supportReturnHome");
            data.isPortal = obj.optBoolean("isPortal");
            return data;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Copies every field except rootScene and rootSubscene, which stay 0 in the new instance; the
     * stype string reference is shared, and a null argument gives null.
     */
    public static SceneCommData getNewSceneData(SceneCommData old) {
        if (old != null) {
            SceneCommData data = new SceneCommData();
            data.scene = old.scene;
            data.subscene = old.subscene;
            data.referScene = old.referScene;
            data.referSubscene = old.referSubscene;
            data.enablePullToRefresh = old.enablePullToRefresh;
            data.enableInviewSearchbar = old.enableInviewSearchbar;
            data.customViewWidth = old.customViewWidth;
            data.forceIgnorePadding = old.forceIgnorePadding;
            data.showBottomDivider = old.showBottomDivider;
            data.stype = old.stype;
            data.supportReturnHome = old.supportReturnHome;
            data.isPortal = old.isPortal;
            return data;
        } else {
            return null;
        }
    }
}
