/*
 * Holds the fields shared by every feed template: type tag, order key, request timing, scene
 * context, display flags and report state. Subclasses supply JSON serialization, BY_SEQ_ID orders
 * mixed template kinds and toSceneComm repackages the scene fields.
 */
package com.qihoo360.newssdk.template;

import com.qihoo360.newssdk.export.support.SceneCommData;

import java.util.Comparator;

import org.json.JSONObject;

public abstract class BaseTemplate {
    public int templateType;//模板类型
    /**
     * Sort key read by BY_SEQ_ID; lower values come first.
     */
    public int seqId;//顺序id，用于排序。
    public boolean marked;
    public boolean hasCache;

    public long requestTs;//请求时间戳
    public long responseTs;//响应时间戳

    public int scene;// 场景标记
    public int subscene;// 场景标记
    public int referScene;
    public int referSubscene;
    public int rootScene;
    public int rootSubscene;
    public int customViewWidth;
    public boolean forceIgnorePadding;
    public boolean showBottomDivider;
    public String stype;

    public boolean forceHideIgnoreButton;
    public boolean forceJumpVideoDetail;
    public boolean forceShowOnTop;
    public boolean forceShowFullscreen;

    public int action;
    public String channel;//频道
    public int type;

    public String uniqueId;

    public boolean impressionReported = false;
    public boolean clickReported = false;

    public boolean exposed = false;//是否曝光过
    public boolean hidden = false;//是否隐藏

    /**
     * Raw Comparator that casts both arguments to BaseTemplate, so sorting a list holding other
     * types throws ClassCastException. Ordering is ascending: seqId 2 against 5 returns -3,
     * putting 2 first.
     */
    public static final Comparator<BaseTemplate> BY_SEQ_ID = new Comparator() {

        public int compareSeqId(final BaseTemplate lhs, final BaseTemplate rhs) {
            return lhs.seqId - rhs.seqId;
        }

        @Override
        public int compare(final Object lhs, final Object rhs) {
            return compareSeqId((BaseTemplate) lhs, (BaseTemplate) rhs);
        }
    };

    public abstract JSONObject toJson();
    public abstract String toJsonString();

    /**
     * Copies only the scene and layout fields into a new SceneCommData; enablePullToRefresh is
     * always set to false, whatever the request had.
     */
    public SceneCommData toSceneComm() {
        SceneCommData sceneComm = new SceneCommData();
        sceneComm.scene = scene;
        sceneComm.subscene = subscene;
        sceneComm.referScene = referScene;
        sceneComm.referSubscene = referSubscene;
        sceneComm.rootScene = rootScene;
        sceneComm.rootSubscene = rootSubscene;
        sceneComm.customViewWidth = customViewWidth;
        sceneComm.forceIgnorePadding = forceIgnorePadding;
        sceneComm.showBottomDivider = showBottomDivider;
        sceneComm.enablePullToRefresh = false;
        sceneComm.stype = stype;
        return sceneComm;
    }
}
