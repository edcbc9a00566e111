package com.qihoo360.newssdk.ad.nativead;

import android.content.Context;

import com.qihoo360.newssdk.request.impl.AppRequest;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.JsonUtils;

import org.json.JSONObject;

/**
 * Related gallery of the image page (templateType 7), from {url, extra_url, img, title}.
 * clickUrl is a second name of url.
 */
//type=1220
public class ImageTemplate extends BaseTemplate {

    public String url;
    public String clickUrl;
    public String extraUrl;
    public String imageUrl;
    public String title;

    /**
     * A null object gives null. The request carries only the list URL, so the scene fields stay 0.
     */
    public static ImageTemplate parseItem(Context context, int index, long requestTs, long responseTs, AppRequest request,
                                          JSONObject object) {
        if (object == null) {
            return null;
        }
        ImageTemplate template = new ImageTemplate();
        template.url = object.optString("url");
        template.clickUrl = template.url;
        template.extraUrl = object.optString("extra_url");
        template.imageUrl = object.optString("img");
        template.title = object.optString("title");

        template.templateType = 7;
        template.seqId = index;
        template.requestTs = requestTs;
        template.responseTs = responseTs;
        template.type = 1220;
        template.uniqueId = HashUtil.hash(template.url);
        return template;
    }

    @Override
    public String toJsonString() {
        JSONObject object = toJson();
        if (object != null) {
            return object.toString();
        }
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        JsonUtils.putString(object, "url", url);
        JsonUtils.putString(object, "extra_url", extraUrl);
        JsonUtils.putString(object, "img", imageUrl);
        JsonUtils.putString(object, "title", title);

        JsonUtils.putInt(object, "tt", templateType);
        JsonUtils.putInt(object, "index", seqId);
        JsonUtils.putLong(object, "requestTs", requestTs);
        JsonUtils.putLong(object, "responseTs", responseTs);
        JsonUtils.putInt(object, "scene", scene);
        JsonUtils.putInt(object, "subscene", subscene);
        JsonUtils.putInt(object, "referScene", referScene);
        JsonUtils.putInt(object, "referSubscene", referSubscene);
        JsonUtils.putInt(object, "rootScene", rootScene);
        JsonUtils.putInt(object, "rootSubscene", rootSubscene);
        JsonUtils.putString(object, "stype", stype);
        JsonUtils.putInt(object, "action", action);
        JsonUtils.putString(object, "channel", channel);
        JsonUtils.putInt(object, "type", type);
        JsonUtils.putString(object, "uniqueid", uniqueId);
        return object;
    }

    /**
     * Reads the toJson form. Any failure returns null.
     */
    public static ImageTemplate fromJson(String content) {
        try {
            JSONObject object = new JSONObject(content);

            ImageTemplate template = new ImageTemplate();
            template.url = object.optString("url");
            template.clickUrl = template.url;
            template.extraUrl = object.optString("extra_url");
            template.imageUrl = object.optString("img");
            template.title = object.optString("title");

            template.templateType = object.optInt("tt");
            template.seqId = object.optInt("index");
            template.requestTs = object.optLong("requestTs");
            template.responseTs = object.optLong("responseTs");
            template.scene = object.optInt("scene");
            template.subscene = object.optInt("subscene");
            template.referScene = object.optInt("referScene");
            template.referSubscene = object.optInt("referSubscene");
            template.rootScene = object.optInt("rootScene");
            template.rootSubscene = object.optInt("rootSubscene");
            template.stype = object.optString("stype");
            template.action = object.optInt("action");
            template.channel = object.optString("channel");
            template.type = object.optInt("type");
            template.uniqueId = object.optString("uniqueid");
            return template;
        } catch (Throwable ignored) {
        }
        return null;
    }
}
