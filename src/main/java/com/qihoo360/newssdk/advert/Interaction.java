/*
 * Holds an ad's interaction targets (url, deeplink, phone, mail and msg), each mapped to a JSON
 * key of the same name. Both converters return null for null input, so Ad.interaction is null when
 * "interaction_object" is missing. Ad.parse reads url to take a package version.
 */
package com.qihoo360.newssdk.advert;

import com.qihoo360.newssdk.util.JsonUtils;

import org.json.JSONObject;

public class Interaction {

    public String url;

    public String deeplink;

    public String phone;

    public String mail;

    public String msg;

    public static Interaction fromJson(JSONObject jo) {
        if (jo == null) {
            return null;
        }

        Interaction interaction = new Interaction();
        // optString gives an empty string for a missing key, not null, so url can be tested with
        // TextUtils.isEmpty.
        interaction.url = jo.optString("url");
        interaction.deeplink = jo.optString("deeplink");
        interaction.phone = jo.optString("phone");
        interaction.mail = jo.optString("mail");
        interaction.msg = jo.optString("msg");

        return interaction;
    }

    public static JSONObject toJson(Interaction interaction) {
        if (interaction == null) {
            return null;
        }

        JSONObject jo = new JSONObject();
        JsonUtils.putString(jo, "url", interaction.url);
        JsonUtils.putString(jo, "deeplink", interaction.deeplink);
        JsonUtils.putString(jo, "phone", interaction.phone);
        JsonUtils.putString(jo, "mail", interaction.mail);
        JsonUtils.putString(jo, "msg", interaction.msg);

        return jo;
    }

}
