/*
 * Turns album entries from a server response into list-card templates, and converts them to and
 * from a flat JSON form for storage. parseAlbumList walks the response array and hands each object
 * to parseAlbumItem. That method copies the album's own string fields, stamps the fixed card
 * codes, copies scene and layout settings from the request's sceneData, asks ViewStateManager for
 * the per-scene force flags and attaches the request's HTML. toJson writes every field under fixed
 * keys and parse reads the same keys back, so the two must be changed together. Entries that fail
 * to parse are dropped rather than aborting the list.
 */
package com.qihoo360.newssdk.ad.nativead;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.request.impl.HtmlUrlRequest;
import com.qihoo360.newssdk.task.FetchTask;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//type=1218
public class AlbumTemplate extends BaseTemplate {

    /**
     * HTML of the page the album was parsed from. Every item from one request gets the same
     * htmlContent string, and it is stored under the key native_htm.
     */
    public String nativeHtml;
    /**
     * Never set while parsing a response; it only reaches a template through parse, from the
     * native_relative_media key, and toJson writes it back.
     */
    public String nativeRelativeMedia;

    public String id;
    public String name;
    public String pic;
    public String ptitle;
    public String pdate;
    public String update;
    public String url;

    /**
     * Builds one template per array entry, in array order. A null array gives an immutable empty
     * list, so callers must not add to that result. An entry that is not a JSON object or cannot
     * be read is skipped silently, and null results are left out, so the list can be shorter than
     * the array. For an array of three where the second entry is a number, the cast fails for it
     * and the list holds the first and third, with seqId 0 and 2.
     */
    public static List<BaseTemplate> parseAlbumList(Context context, long requestTs, long responseTs, HtmlUrlRequest htmlUrlRequest,
                                                    JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<BaseTemplate> list = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            try {
                AlbumTemplate template = parseAlbumItem(context,i,requestTs,responseTs,htmlUrlRequest,(JSONObject) array.get(i));
                if (template != null) {
                    if (FetchTask.DEBUG) {

                        Log.d("NEWS_SDK_NETWORK", "template type:" + template.type);
                        Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + template.uniqueId);
                    }
                    list.add(template);
                }
            } catch (JSONException | ClassCastException ignored) {
            }
        }
        return list;
    }

    /**
     * Maps one album object onto a new template, or returns null for a null object. htmlUrlRequest
     * and its sceneData are read without a null check, so both must be present. String fields
     * missing from the object become empty strings through optString.
     */
    public static AlbumTemplate parseAlbumItem(Context context, int eventIndex, long requestTs, long responseTs, HtmlUrlRequest htmlUrlRequest, JSONObject object) {
        if (object == null) {
            return null;
        }
        AlbumTemplate albumTemplate= new AlbumTemplate();

        albumTemplate.id = object.optString("id");
        albumTemplate.name = object.optString("name");
        albumTemplate.pic = object.optString("pic");
        albumTemplate.ptitle = object.optString("ptitle");
        albumTemplate.pdate = object.optString("pdate");
        albumTemplate.update = object.optString("update");
        albumTemplate.url = object.optString("url");

        // templateType 5 and type 1218 are the same for every album whatever the JSON holds. seqId
        // is the entry's position in the response array, not a field of the object.
        albumTemplate.templateType = 5;
        albumTemplate.seqId = eventIndex;
        albumTemplate.requestTs = requestTs;
        albumTemplate.responseTs = responseTs;
        albumTemplate.scene = htmlUrlRequest.sceneData.scene;
        albumTemplate.subscene = htmlUrlRequest.sceneData.subscene;
        albumTemplate.referScene = htmlUrlRequest.sceneData.referScene;
        albumTemplate.referSubscene = htmlUrlRequest.sceneData.referSubscene;
        albumTemplate.rootScene = htmlUrlRequest.sceneData.rootScene;
        albumTemplate.rootSubscene = htmlUrlRequest.sceneData.rootSubscene;
        albumTemplate.customViewWidth = htmlUrlRequest.sceneData.customViewWidth;
        albumTemplate.forceIgnorePadding = htmlUrlRequest.sceneData.forceIgnorePadding;
        albumTemplate.showBottomDivider = htmlUrlRequest.sceneData.showBottomDivider;
        albumTemplate.stype = htmlUrlRequest.sceneData.stype;
        // The four force flags are looked up per item from the request's scene and subscene, so
        // all items from one request get the same values.
        albumTemplate.forceHideIgnoreButton = ViewStateManager.isForceHideIgnoreButton(htmlUrlRequest.sceneData.scene, htmlUrlRequest.sceneData.subscene);
        //视频详情是否点击直接跳转
        albumTemplate.forceJumpVideoDetail = ViewStateManager.isForceJumpVideoDetail(htmlUrlRequest.sceneData.scene, htmlUrlRequest.sceneData.subscene);
        //视频详情页是否显示在最前方
        albumTemplate.forceShowOnTop = ViewStateManager.isForceShowOnTop(htmlUrlRequest.sceneData.scene, htmlUrlRequest.sceneData.subscene);
        //视频详情页是否全屏
        albumTemplate.forceShowFullscreen = ViewStateManager.isForceShowFullscreen(htmlUrlRequest.sceneData.scene, htmlUrlRequest.sceneData.subscene);

        albumTemplate.action = htmlUrlRequest.pageType;
        albumTemplate.channel = htmlUrlRequest.channel;
        albumTemplate.type = 1218;
        // uniqueId is a hash of url, so two albums with the same url, or both lacking one, get the
        // same uniqueId.
        albumTemplate.uniqueId= HashUtil.hash(albumTemplate.url);

        albumTemplate.nativeHtml = htmlUrlRequest.htmlContent;
        return albumTemplate;
    }

    /**
     * Returns the text form of toJson, or null if toJson yields no object.
     */
    @Override
    public String toJsonString(){
        JSONObject object = toJson();
        if(object!=null){
            return object.toString();
        }
        return null;
    }

    @Override
    public JSONObject toJson(){
        JSONObject object = new JSONObject();

        JsonUtils.putString(object, "id", id);
        JsonUtils .putString(object, "name", name);
        JsonUtils.putString(object, "pic", pic);
        JsonUtils.putString(object, "ptitle", ptitle);
        JsonUtils.putString(object, "pdate", pdate);
        JsonUtils.putString(object, "update", update);
        JsonUtils.putString(object, "url", url);

        JsonUtils.putInt(object, "tt", templateType);
        JsonUtils.putInt(object, "index", seqId);
        JsonUtils.putLong(object,"requestTs",requestTs);
        JsonUtils.putLong(object,"responseTs",responseTs);
        JsonUtils.putInt(object,"scene",scene);
        JsonUtils.putInt(object,"subscene",subscene);
        JsonUtils.putInt(object,"referScene",referScene);
        JsonUtils.putInt(object,"referSubscene",referSubscene);
        JsonUtils.putInt(object,"rootScene",rootScene);
        JsonUtils.putInt(object,"rootSubscene",rootSubscene);
        JsonUtils.putInt(object,"customViewWidth",customViewWidth);
        JsonUtils.putBoolean(object,"forceIgnorePadding",forceIgnorePadding);
        JsonUtils.putBoolean(object,"showBottomDivider",showBottomDivider);
        JsonUtils.putString(object,"stype",stype);
        JsonUtils.putBoolean(object,"forceHideIgnoreButton",forceHideIgnoreButton);
        JsonUtils.putBoolean(object,"forceJumpVideoDetail",forceJumpVideoDetail);
        JsonUtils.putBoolean(object,"forceShowOnTop",forceShowOnTop);
        JsonUtils.putBoolean(object,"forceShowFullscreen",forceShowFullscreen);
        JsonUtils.putInt(object, "action", action);
        JsonUtils.putString(object, "channel", channel);
        JsonUtils.putInt(object, "type", type);
        JsonUtils.putString(object, "uniqueid", uniqueId);
        JsonUtils.putString(object, "native_htm", nativeHtml);
        JsonUtils.putString(object,"native_relative_media",nativeRelativeMedia);
        return object;
    }

    /**
     * Rebuilds a template from a string made by toJsonString, reading no request. Unlike
     * parseAlbumItem, it takes tt, type, index and uniqueid from the stored JSON instead of
     * deriving them. Missing keys give empty strings, zero or false, and any throwable, such as
     * one from malformed JSON, makes it return null.
     */
    public static AlbumTemplate parse(String content) {
        try {
            JSONObject object = new JSONObject(content);

            AlbumTemplate tplCard = new AlbumTemplate();

            tplCard.id = object.optString("id");
            tplCard.name = object.optString("name");
            tplCard.pic = object.optString("pic");
            tplCard.ptitle = object.optString("ptitle");
            tplCard.pdate = object.optString("pdate");
            tplCard.update = object.optString("update");
            tplCard.url = object.optString("url");

            tplCard.templateType = object.optInt("tt");
            tplCard.seqId = object.optInt("index");
            tplCard.requestTs = object.optLong("requestTs");
            tplCard.responseTs = object.optLong("responseTs");
            tplCard.scene = object.optInt("scene");
            tplCard.subscene = object.optInt("subscene");
            tplCard.referScene = object.optInt("referScene");
            tplCard.referSubscene = object.optInt("referSubscene");
            tplCard.rootScene = object.optInt("rootScene");
            tplCard.rootSubscene = object.optInt("rootSubscene");
            tplCard.customViewWidth = object.optInt("customViewWidth");
            tplCard.forceIgnorePadding = object.optBoolean("forceIgnorePadding");
            tplCard.showBottomDivider = object.optBoolean("showBottomDivider");
            tplCard.stype = object.optString("stype");
            tplCard.forceHideIgnoreButton = object.optBoolean("forceHideIgnoreButton");
//视频详情是否点击直接跳转
            tplCard.forceJumpVideoDetail = object.optBoolean("forceJumpVideoDetail");
            //视频详情页是否显示在最前方
            tplCard.forceShowOnTop = object.optBoolean("forceShowOnTop");
            //视频详情页是否全屏
            tplCard.forceShowFullscreen = object.optBoolean("forceShowFullscreen");
            tplCard.action = object.optInt("action");
            tplCard.channel = object.optString("channel");
            tplCard.type = object.optInt("type");
            tplCard.uniqueId = object.optString("uniqueid");
            tplCard.nativeHtml = object.optString("native_htm");
            tplCard.nativeRelativeMedia = object.optString("native_relative_media");
            return tplCard;
        } catch (Throwable ignored) {
        }
        return null;
    }

}
