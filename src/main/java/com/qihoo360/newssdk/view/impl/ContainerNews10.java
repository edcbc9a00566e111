/*
 * Shows a topic card: its first and last children frame a title, a "more" tip and dividers, and
 * between them sit child news cards built from a JSON array in the item's extra string. updateView
 * must run on the main thread. It first undoes the previous bind's child layout using needsRebuild
 * and the saved frame views. It then reads name, extra_tip and data from the extra JSON and
 * inserts one card per parsed item. Tapping the tip tries a channel, then a link, then the detail
 * page; the ignore button opens a dislike menu whose choice is recorded and reported.
 * applyThemeColors recolors the frame and passes the theme on to the child cards.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.url.ExtUrlParams;
import com.qihoo360.newssdk.request2.RequestFactory;
import com.qihoo360.newssdk.request.impl.SceneListUrl;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.video.comment.HttpUtils;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.action.NewsItemBinder;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerNews10 extends ThemedContainerView implements View.OnClickListener, IgnorePopupHelper.IgnoreClickListener {

    private static final boolean DEBUG_LOG = NewsSDK.isDebug();
    private NewsItem template;
    private TextView titleView;
    private View ignoreView;
    private TextView extraTipView;

    /**
     * Uptime of the last accepted tip click; clicks within clickIntervalMs of it are dropped.
     */
    private long lastClickTime;
    private long clickIntervalMs = 500; // 连续点击间隔阈值

    /**
     * True once a child card was inserted or the first and last children were detached; the next
     * updateView uses it to restore the frame, and applyThemeColors uses it to decide whether to
     * theme the children.
     */
    private boolean needsRebuild;
    /**
     * The first and last children, held while a single child card takes the place of the whole
     * frame; null at all other times.
     */
    private View savedFirstView;
    private View savedLastView;

    private View dividerTop;
    private View dividerBottom;
    private View dividerBottomLayout;

    public ContainerNews10(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerNews10(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews10(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(this.getContext(), R.layout.newssdk_container_news_10, this);
        titleView = (TextView) findViewById(R.id.card_title);
        ignoreView = (View) findViewById(R.id.card_ignore);
        extraTipView = (TextView) findViewById(R.id.card_extra_tip_text);
        dividerTop = findViewById(R.id.card_divider_top);
        dividerBottom = findViewById(R.id.card_divider_bottom);
        dividerBottomLayout = findViewById(R.id.card_divider_bottom_layout);
    }

    @Override
    public void updateView(BaseTemplate template) {
        if (template == null || !(template instanceof NewsItem)) {
            return;
        }
        if (this.template == template) {
            return;
        }

        this.setVisibility(VISIBLE);

        this.template = (NewsItem) template;

        // Views may only be changed on the main thread; a call from any other thread gets a
        // RuntimeException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }
        // Undoes the last bind. After a single-item bind the saved frame views are re-added in
        // their order; otherwise every child between the first and the last is removed. Example:
        // [first, c1, c2, last] loses c1, then c2, and ends as [first, last].
        if (needsRebuild) {
            if (savedFirstView != null && savedLastView != null) {
                this.removeAllViews();
                this.addView(savedFirstView);
                this.addView(savedLastView);
                savedFirstView = null;
                savedLastView = null;
            } else {
                while (getChildCount() >= 3) {
                    removeViewAt(1);
                }
            }
            needsRebuild = false;
        }

        // Parse errors in the extra JSON are swallowed; an empty name or tip leaves the previous
        // text, and a missing data array adds no cards.
        if (this.template != null && !TextUtils.isEmpty(this.template.getExtraString())) {
            JSONObject o = null;
            try {
                o = new JSONObject(this.template.getExtraString());
                if (o != null) {
                    String name = o.optString("name");
                    if (!TextUtils.isEmpty(name)) {
                        titleView.setText(name);
                    }

                    String extraTip = o.optString("extra_tip");
                    if (!TextUtils.isEmpty(extraTip)) {
                        extraTipView.setText(extraTip);
                    }

                    JSONArray json = o.optJSONArray("data");
                    if (!needsRebuild) {
                        addSceneViews(json);
                    }

                }
            } catch (Throwable e) {

            }
        }

        // A new listener is set on each bind; it drops clicks that come too fast before jumping.
        extraTipView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isClickTooFast()) {
                    return;
                }
                jumpToMore();
            }
        });
        if (ignoreView != null) {
            ignoreView.setVisibility(VISIBLE);

            // && binds tighter than ||, so the button is hidden when jumpType is "t" or when
            // forceHideIgnoreButton alone is set.
            if (!TextUtils.isEmpty(this.template.jumpType) && this.template.jumpType.equals("t") || this.template.forceHideIgnoreButton) {
                ignoreView.setVisibility(GONE);
            }

            ignoreView.setOnClickListener(this);
        }

        // Colors are applied after the child cards are added, so the new cards get the theme as
        // well.
        applyThemeColors();

    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean hasFocus) {
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();
    }


    @Override
    public void onImageEnableChange(boolean enable) {
    }

    @Override
    public void onClick(View arg0) {
        // Shows the small ignore menu anchored at the tapped view, with this container as the
        // listener for the chosen reasons.
        IgnorePopupHelper.showIgnoreMenuSmall(this.getContext(), this, arg0, this);
    }

    @Override
    public void onIgnoreClick(List<String> ignoreList) {
        // Records the ignore for this item, then reports a dislike click carrying the chosen
        // reasons encoded as one list parameter.
        ActivityLauncher.recordIgnore(template);
        ReportHelper.reportNewsClickFrom(getContext(), "dislike", this.template, ExtUrlParams.encodeList(ignoreList));
    }

    private void addSceneViews(JSONArray sceneArr) {
        if (sceneArr == null) {
            return;
        }
        // Child items take this card's scene, subscene, refer and root scenes and stype through
        // SceneCommData.
        SceneCommData sd = new SceneCommData();
        sd.scene = this.template.scene;
        sd.subscene = this.template.subscene;
        sd.referScene = this.template.referScene;
        sd.referSubscene = this.template.referSubscene;
        sd.rootScene = this.template.rootScene;
        sd.rootSubscene = this.template.rootSubscene;
        sd.stype = this.template.stype;
        List<BaseTemplate> list = null;
        // The data array is parsed with this card's request and response times and its flags.
        list = NewsItem.parseList(getContext(), template.requestTs, template.responseTs,
                (SceneListUrl) RequestFactory.createTimedRequest("", sd, this.template.action, this.template.channel, 0, 0, 0), sceneArr, this.template.flags);

        // An empty list or a null result leaves the layout unchanged.
        if (list == null || list.size() <= 0)
            return;
        CardViewFactory.preload(list);
        // with several items their ignore buttons are hidden; a single item keeps the card's jump data
        boolean hideIgnoreButtons = true;
        // With one item, the first and last children are detached and saved, so the lone card
        // stands alone and the next update can restore them. The last index is removed before
        // index 0 so that the first removal doesn't shift the other index.
        if (list.size() == 1) {
            int index = getChildCount() - 1;
            savedFirstView = this.getChildAt(0);
            savedLastView = this.getChildAt(index);
            this.removeViewAt(index);
            this.removeViewAt(0);
            needsRebuild = true;
            hideIgnoreButtons = false;
        }
        int i = 0;
        for (BaseTemplate t : list) {
            // A cached instance with the same uniqueId replaces the parsed template when one
            // exists.
            BaseTemplate tt = ItemCache.fetchItem(t.uniqueId);
            t = tt != null ? tt : t;
            if (t instanceof NewsItem) {
                NewsItem item = (NewsItem) t;
                if (hideIgnoreButtons) {
                    item.forceHideIgnoreButton = true;
                } else {
                    // The lone item is marked related and gets this card's targetUrl; a jumpType
                    // of "t" still hides its ignore button.
                    NewsItemBinder.setJumpData(item, 4, template.targetUrl);
                    item.isRelated = true;
                    if (!TextUtils.isEmpty(this.template.jumpType) && this.template.jumpType.equals("t")) {
                        item.forceHideIgnoreButton = true;
                    }
                }
                item.parentType = template.type;
                // The 1-based position counts only NewsItem children; other templates don't
                // advance it.
                item.sceneIndex = ++i;
                // Runs only when the child has no baseUrl and this card has one, and fills the
                // card's baseUrl from the child's targetUrl. If targetUrl has a url parameter,
                // each of its parameters is written into the base URL; if not, the whole targetUrl
                // is URL-encoded as UTF-8 and set as url.
                if (TextUtils.isEmpty(item.baseUrl) && !TextUtils.isEmpty(template.baseUrl)) {
                    String bu = template.baseUrl;
                    String iu = item.targetUrl;
                    try {
                        String url = HttpUtils.getParam(iu, "url");
                        if (url != null) {
                            Map<String, String> params = HttpUtils.parseParams(iu);
                            Set<String> keys = params.keySet();
                            for (String p : keys) {
                                String v = params.get(p);
                                bu = HttpUtils.replaceParam(bu, p, v);
                            }
                        } else {
                            bu = HttpUtils.replaceParam(bu, "url", URLEncoder.encode(iu, "UTF-8"));
                        }
                    } catch (Throwable e) {
                    }
                    // picType "t" maps to a_id "0" and "p" maps to "pict"; any other value is
                    // passed through unchanged. Errors caught above don't stop this step; it works
                    // on whatever bu holds.
                    String a_id = item.picType;
                    if ("t".equals(a_id)) {
                        a_id = "0";
                    } else if ("p".equals(a_id)) {
                        a_id = "pict";
                    }

                    bu = HttpUtils.replaceParam(bu, "a_id", a_id);
                    item.baseUrl = bu;
                }

            }

            ThemedContainerView view = CardViewFactory.createCard(getContext(), t);
            if (view != null) {
                // Each card goes just before the last child, so the cards keep list order between
                // the first and last children. With both frame children detached the index is -1,
                // which addView treats as appending at the end.
                int position = getChildCount() - 1;
                this.addView(view, position, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // Set when a card was actually added, so the next update and the theme pass
                // know there are child cards.
                needsRebuild = true;
            }
        }


    }

    private void jumpToMore() {
        // Tries a channel, then a link, then the detail page, and reports which path was taken as
        // jump_3, jump_2 or jump_1.
        if (jumpToChannel()) {
            ReportHelper.reportNewsClickTagged(getContext(), template, "zhuanti_more", SdkConst.getOpenApiUrl(), "&ext=jump_" + 3 + ExtUrlParams.buildListParam());
        } else if (jumpToUrl()) {
            ReportHelper.reportNewsClickTagged(getContext(), template, "zhuanti_more", SdkConst.getOpenApiUrl(), "&ext=jump_" + 2 + ExtUrlParams.buildListParam());
        } else {
            jumpToDetails();
            ReportHelper.reportNewsClickTagged(getContext(), template, "zhuanti_more", SdkConst.getOpenApiUrl(), "&ext=jump_" + 1 + ExtUrlParams.buildListParam());
        }
    }

    private boolean jumpToChannel() {
        if (DEBUG_LOG) {
            Log.d("ContainerNews10", "jumpToChannel");
        }
        // Returns false, so that jumpToMore falls through, when there is no extra JSON, no
        // jump_channel, a parse error, or openChannel itself returns false.
        if (this.template == null || TextUtils.isEmpty(this.template.getExtraString())) return false;

        JSONObject o = null;
        try {
            o = new JSONObject(this.template.getExtraString());
            if (o == null) return false;

            String jumpChannel = o.optString("jump_channel");
            if (TextUtils.isEmpty(jumpChannel)) return false;

            return ActivityLauncher.openChannel(this.template.scene, this.template.subscene, jumpChannel);

        } catch (Throwable e) {
        }
        return false;
    }

    private boolean jumpToUrl() {
        if (DEBUG_LOG) {
            Log.d("ContainerNews10", "jumpToUrl");
        }
        if (this.template == null || TextUtils.isEmpty(this.template.getExtraString())) return false;

        JSONObject o = null;
        try {
            o = new JSONObject(this.template.getExtraString());
            if (o == null) return false;

            String link = o.optString("extra_link");
            if (TextUtils.isEmpty(link)) return false;

            Bundle extra = new Bundle();
            SceneCommData sd = this.template.toSceneComm();
            extra.putString("extra_key_scene_comm_data", sd.toJsonString());

            // Opens extra_link with the item's scene data as JSON under extra_key_scene_comm_data;
            // returns true once openUrl returns without throwing.
            ActivityLauncher.openUrl(getContext(), link, extra);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    //如果无法打开url也无法打开专题，则跳转到详情页
    private void jumpToDetails() {
        if (DEBUG_LOG) {
            Log.d("ContainerNews10", "jumpToDetails");
        }
        ActivityLauncher.openDetail(getContext(), template);
    }

    //点击间隔是否太快
    private boolean isClickTooFast() {
        // uptimeMillis is unaffected by changes to the wall clock. Dropped clicks don't move
        // lastClickTime: clicks at 1000, 1300 and 1600 ms accept the first, drop the second (300 <
        // 500) and accept the third (600).
        long thisClickTime = SystemClock.uptimeMillis();
        if (Math.abs(thisClickTime - lastClickTime) < clickIntervalMs) {// 点击太快
            return true;
        }
        lastClickTime = thisClickTime;

        return false;
    }

    private void applyThemeColors() {
        // Each color starts from a fixed default and is replaced by the theme value only when the
        // helper returns a non-zero color.
        titleView.setTextColor(Color.parseColor("#989898"));
        int color = ThemeColorHelper.getNewsCardTitleColor(this.getContext(), this.sceneRStyle);
        if (color != 0) {
            titleView.setTextColor(color);
        }

        extraTipView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        color = ThemeColorHelper.getApullAppAdColor(this.getContext(), this.sceneRStyle);
        if (color != 0) {
            extraTipView.setTextColor(color);
        }

        // Child cards get the theme only when needsRebuild marks them as present, and only
        // children that are ThemedContainerView receive it.
        if (needsRebuild) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ThemedContainerView) {
                    ((ThemedContainerView) child).onThemeChanged(sceneThemeId, sceneRStyle);
                }
            }
        }
        dividerTop.setBackgroundColor(Color.parseColor("#ececec"));
        dividerBottom.setBackgroundColor(Color.parseColor("#ececec"));
        dividerBottomLayout.setBackgroundColor(Color.parseColor("#ececec"));

        // All three dividers share one color: the fixed default, or the theme's divider color when
        // it is non-zero.
        color = ThemeColorHelper.getNewsCardDividerColor(this.getContext(), this.sceneRStyle);
        if (color != 0) {
            dividerTop.setBackgroundColor(color);
            dividerBottom.setBackgroundColor(color);
            dividerBottomLayout.setBackgroundColor(color);
        }
    }
}
