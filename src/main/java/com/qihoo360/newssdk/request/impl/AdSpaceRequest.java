/*
 * Turns the ad placement entries that PolicyConfig holds for one scene, subscene, page id and
 * channel into AdSpace objects, or into a list of their ids. buildAdSpaces and getAdSpaceIds
 * derive the same lookup key from the constructor fields and apply the same filter, so they see
 * the same entries. buildUrl returns null, so callers use the two builder methods instead.
 */
package com.qihoo360.newssdk.request.impl;

import android.text.TextUtils;

import com.ak.android.engine.navbase.AdSpace;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request2.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSpaceRequest extends Request {

    public final SceneCommData sceneData;
    public final String requestTag;
    public final int pageId;
    public final String channelName;

    public AdSpaceRequest(String requestTag, SceneCommData sceneData, int pageId, String channelName) {
        this.requestTag = requestTag;
        this.sceneData = sceneData;
        this.pageId = pageId;
        this.channelName = channelName;
    }

    @Override
    public String buildUrl() {
        return null;
    }

    /**
     * Groups entries by adspaceid. Each repeat replaces the stored AdSpace with one built from the
     * later entry's templates and adds one to that id's count, which becomes setAdNum. For entries
     * A{1701}, A{1702}, B{1701}, A ends with only the 1200x627 size and adNum 2, and B with
     * 200x150 and adNum 1. Result order follows HashMap iteration. Null or empty config yields an
     * empty array, not null.
     */
    public AdSpace[] buildAdSpaces() {
        Map<String, AdSpace> adSpaceMap = new HashMap<String, AdSpace>();
        Map<String, Integer> adNumMap = new HashMap<String, Integer>();
        NewsSDK.MvAdInfo[] adInfos = PolicyConfig.getAdInfos(KeyFormatter.formatTripleWithSuffix(sceneData.scene, sceneData.subscene, pageId, channelName));
        if (adInfos != null && adInfos.length > 0) {
            for (NewsSDK.MvAdInfo mvAdInfo : adInfos) {
                if (null != mvAdInfo
                        && !TextUtils.isEmpty(mvAdInfo.adspaceid)
                        && null != mvAdInfo.supported_templates
                        && mvAdInfo.supported_templates.length > 0) {
                    AdSpace adSpace = new AdSpace(mvAdInfo.adspaceid);
                    // Templates other than 1701 and 1702 add no size, yet the AdSpace is still
                    // kept and counted.
                    for (int tpl : mvAdInfo.supported_templates) {
                        if (tpl == 1701) { //小图广告
                            adSpace.addAdSize(200, 150);
                        } else if (tpl == 1702) { //大图广告
                            adSpace.addAdSize(1200, 627);
                        }
                    }
                    adSpaceMap.put(mvAdInfo.adspaceid, adSpace);
                    Integer count = adNumMap.get(mvAdInfo.adspaceid);
                    if (count == null) {
                        count = 1;
                    } else {
                        count += 1;
                    }
                    adNumMap.put(mvAdInfo.adspaceid, count);
                }
            }
        }
        List<AdSpace> adSpaces = new ArrayList<AdSpace>();
        for (Map.Entry<String, AdSpace> entry : adSpaceMap.entrySet()) {
            final String adspaceid = entry.getKey();
            AdSpace adspace = entry.getValue();
            if (!TextUtils.isEmpty(adspaceid) && adspace != null) {
                Integer adNum = adNumMap.get(adspaceid);
                if (adNum != null && adNum > 0) {
                    adspace.setAdNum(adNum);
                    adSpaces.add(adspace);
                }
            }
        }
        AdSpace[] adSpaceArray = new AdSpace[adSpaces.size()];
        adSpaces.toArray(adSpaceArray);
        return adSpaceArray;
    }

    /**
     * Unlike buildAdSpaces, this keeps duplicate ids and the config order, with one id per entry
     * that passes the filter. It returns an empty list when nothing matches.
     */
    public List<String> getAdSpaceIds() {
        List<String> ids = new ArrayList<>();
        NewsSDK.MvAdInfo[] adInfos = PolicyConfig.getAdInfos(KeyFormatter.formatTripleWithSuffix(sceneData.scene, sceneData.subscene, pageId, channelName));
        if (adInfos != null && adInfos.length > 0) {
            for (NewsSDK.MvAdInfo mvAdInfo : adInfos) {
                if (null != mvAdInfo
                        && !TextUtils.isEmpty(mvAdInfo.adspaceid)
                        && null != mvAdInfo.supported_templates
                        && mvAdInfo.supported_templates.length > 0) {
                    ids.add(mvAdInfo.adspaceid);
                }
            }
        }
        return ids;
    }
}
