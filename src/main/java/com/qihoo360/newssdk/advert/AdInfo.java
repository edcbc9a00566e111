/*
 * Holds an ad's "adm" content as nested value types. AdInfo carries a source string and a
 * NativeContent, which holds a Text title, an Image, a logo string and a description. Each type
 * has a static fromJson and toJson pair that maps null to null, so an absent JSON object becomes a
 * null field. A null field is likewise handed on as null when writing, and reading cascades
 * downward through optJSONObject.
 */
package com.qihoo360.newssdk.advert;

import com.qihoo360.newssdk.util.JsonUtils;

import org.json.JSONObject;

public class AdInfo {

    public String source;
    public NativeContent nativeContent;

    public static AdInfo fromJson(JSONObject jo) {
        if (jo == null) {
            return null;
        }

        AdInfo adInfo = new AdInfo();

        adInfo.source = jo.optString("source");
        // The JSON key is "native", not the field name. optJSONObject gives null when the key is
        // missing or not an object, and nativeContent is then null.
        adInfo.nativeContent = NativeContent.fromJson(jo.optJSONObject("native"));

        return adInfo;
    }

    /**
     * It is static and accepts null, so Ad.toJson can pass adm straight in even when adm is null.
     */
    public static JSONObject toJson(AdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }

        JSONObject jo = new JSONObject();
        JsonUtils.putString(jo, "source", adInfo.source);
        JsonUtils.putJsonObject(jo, "native", NativeContent.toJson(adInfo.nativeContent));
        return jo;
    }


    public static class NativeContent {
        public Text title;
        public Image image;
        public String logo;
        public String desc;

        public static NativeContent fromJson(JSONObject jo) {
            if (jo == null) {
                return null;
            }

            NativeContent nativeContent = new NativeContent();

            nativeContent.title = Text.fromJson(jo.optJSONObject("title"));
            // Read from the key "img". Ad.getImageUrl relies on this field being null when that
            // key is absent.
            nativeContent.image = Image.fromJson(jo.optJSONObject("img"));
            nativeContent.logo = jo.optString("logo");
            nativeContent.desc = jo.optString("desc");

            return nativeContent;
        }


        public static JSONObject toJson(NativeContent nativeContent) {
            if (nativeContent == null) {
                return null;
            }

            JSONObject jo = new JSONObject();
            JsonUtils.putJsonObject(jo, "title", Text.toJson(nativeContent.title));
            JsonUtils.putJsonObject(jo, "img", Image.toJson(nativeContent.image));
            JsonUtils.putString(jo, "logo", nativeContent.logo);
            JsonUtils.putString(jo, "desc", nativeContent.desc);
            return jo;
        }

    }


    public static class Image {
        public String url;
        public int width;
        public int height;

        public static Image fromJson(JSONObject jo) {
            if (jo == null) {
                return null;
            }

            Image image = new Image();
            image.url = jo.optString("url");
            // A missing or non-numeric width or height becomes 0 through optInt.
            image.width = jo.optInt("width");
            image.height = jo.optInt("height");

            return image;
        }

        public static JSONObject toJson(Image image) {
            if (image == null) {
                return null;
            }
            JSONObject jo = new JSONObject();
            JsonUtils.putString(jo, "url", image.url);
            JsonUtils.putInt(jo, "width", image.width);
            JsonUtils.putInt(jo, "height", image.height);

            return jo;
        }
    }

    /**
     * Wraps the single "text" string of a title object, keeping it nested in the JSON.
     */
    public static class Text {
        public String text;

        public static Text fromJson(JSONObject jo) {
            if (jo == null) {
                return null;
            }

            Text t = new Text();
            t.text = jo.optString("text");

            return t;
        }

        public static JSONObject toJson(Text t) {
            if (t == null) {
                return null;
            }
            JSONObject jo = new JSONObject();
            JsonUtils.putString(jo, "text", t.text);

            return jo;
        }

    }

}
