/*
 * Builds one AlbumTemplate from an HTML request's scene data, channel and content, with type 1219
 * and template type 5, and puts it at the head of a template list. If the list already has
 * entries, the new template replaces the first one and carries that entry in serialized form.
 * Otherwise the template is simply added.
 */
package com.qihoo360.newssdk.core.template.helper;

import com.qihoo360.newssdk.request.impl.HtmlUrlRequest;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.AlbumTemplate;
import com.qihoo360.newssdk.util.HashUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportBuilder {

    public static void addReport(List<BaseTemplate> list, long reqTs, long responseTs, HtmlUrlRequest req, String nativeHtml) {
        List<BaseTemplate> finalList = null;
        if (list == null) {
            finalList = new ArrayList<>();
        } else {
            finalList = list;
        }
        AlbumTemplate template = new AlbumTemplate();
        template.url = nativeHtml;
        template.scene = req.sceneData.scene;
        template.subscene = req.sceneData.subscene;
        template.rootScene = req.sceneData.rootScene;
        template.rootSubscene = req.sceneData.rootSubscene;
        template.channel = req.channel;
        template.type = 1219;
        template.templateType = 5;
        // uniqueId is the hash of the nativeHtml argument (template.url). The nativeHtml field
        // below is filled from the request's htmlContent instead.
        template.uniqueId = HashUtil.hash(template.url);
        template.requestTs = reqTs;
        template.responseTs = responseTs;
        template.nativeHtml = req.htmlContent;
        // the new template takes the place of the first entry and keeps it as its related media
        if (finalList.size() > 0) {
            template.nativeRelativeMedia = finalList.get(0).toJsonString();
            finalList.remove(0);
            finalList.add(0, template);
        } else {
            finalList.add(template);
        }
    }

}
