/*
 * Renders a container card whose JSON payload holds a title ("name") and a "data" array of child
 * news items, each shown as its own card view stacked inside this layout. updateView parses the
 * payload, rebuilds the child cards through addCards, sets up the ignore button and then applies
 * the theme. applyTheme also passes theme changes on to the child cards. The cardsAdded flag is
 * the state these steps share: it tells updateView that stale child cards must be removed before
 * new ones go in. updateView must run on the main thread.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.request2.RequestFactory;
import com.qihoo360.newssdk.request.impl.SceneListUrl;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.url.ExtUrlParams;
import com.qihoo360.newssdk.video.comment.HttpUtils;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerNews11 extends ThemedContainerView implements IgnorePopupHelper.IgnoreClickListener {
    private static final boolean debug = NewsSDK.isDebug();
    private NewsItem newsTemplate;
    private TextView titleView;
    private View ignoreView;
    private View dividerTop;
    private View dividerBottom;

    /**
     * True once addCards has inserted at least one child card view; cleared when updateView strips
     * those cards, and checked by applyTheme before it forwards the theme to children.
     */
    private boolean cardsAdded;

    public ContainerNews11(Context context, BaseTemplate item) {
        super(context, item);
    }

    public ContainerNews11(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews11(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate item) {
        // The layout is inflated with this view as parent, so its views become direct children;
        // addCards later inserts cards before the last of them.
        inflate(getContext(), R.layout.newssdk_container_news_11, this);
        titleView = (TextView) findViewById(R.id.card_title);
        ignoreView = findViewById(R.id.card_ignore);
        dividerTop = findViewById(R.id.card_divider_top);
        dividerBottom = findViewById(R.id.card_divider_bottom);
    }

    @Override
    public void updateView(BaseTemplate baseItem) {
        // Binding the same instance again is a no-op, so the cards are not rebuilt for an item
        // that is already shown.
        if (baseItem == null || !(baseItem instanceof NewsItem) || newsTemplate == baseItem) {
            return;
        }

        setVisibility(View.VISIBLE);
        newsTemplate = (NewsItem) baseItem;

        // The thread check runs after newsTemplate has been assigned, so a call from another
        // thread still replaces the bound item before throwing.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }
        if (cardsAdded) {
            // Cards were inserted before the last child, so removing index 1 until two children
            // remain strips the cards and keeps the first and last children.
            while (getChildCount() >= 3) {
                removeViewAt(1);
            }
            cardsAdded = false;
        }
        if (newsTemplate != null && !TextUtils.isEmpty(newsTemplate.getDataJson())) {
            // Any parse failure is swallowed, leaving the previous title and no cards, since old
            // cards were already removed above.
            try {
                JSONObject object = new JSONObject(newsTemplate.getDataJson());
                if (object != null) {
                    // A missing or empty "name" clears the title.
                    String title = object.optString("name");
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    } else {
                        titleView.setText("");
                    }
                    JSONArray array = null;
                    array = object.optJSONArray("data");
                    // cardsAdded is false here, either from a first bind or from the cleanup
                    // above, so the cards are rebuilt on every bind of a new item.
                    if (!cardsAdded) {
                        addCards(array);
                    }
                }
            } catch (Throwable e) {
            }
        }
        if (ignoreView != null) {
            ignoreView.setVisibility(View.VISIBLE);
            // The ignore button is hidden when ignoreFlag is "t" or forceHideIgnoreButton is set;
            // addCards sets that flag on every child NewsItem it builds.
            if ((!TextUtils.isEmpty(newsTemplate.ignoreFlag) && newsTemplate.ignoreFlag.equals("t"))
                    || newsTemplate.forceHideIgnoreButton) {
                ignoreView.setVisibility(View.GONE);
            }

            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.showIgnoreMenuSmall(getContext(), ContainerNews11.this, ignoreView,
                            ContainerNews11.this);
                }
            });
        }

        applyTheme();
    }

    @Override
    public BaseTemplate getTemplate() {
        return newsTemplate;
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
    public void onFocus(boolean focus) {
    }

    /**
     * 不感兴趣选项被点击
     */
    @Override
    public void onIgnoreClick(List<String> extra) {
        // Choosing an ignore option launches the bound item through ActivityLauncher, then reports
        // a "dislike" click with the chosen options encoded as an extra parameter.
        ActivityLauncher.launch(newsTemplate);
        // 上报
        ReportHelper.reportNewsClickFrom(getContext(), "dislike", newsTemplate,
                ExtUrlParams.encodeList(extra));
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    private void addCards(JSONArray jsAllCards) {
        if (jsAllCards == null) {
            return;
        }
        // The children are parsed with the container's scene, subscene, refer scene, root scene
        // and stype.
        SceneCommData sceneItemData = new SceneCommData();
        sceneItemData.scene = newsTemplate.scene;
        sceneItemData.subscene = newsTemplate.subscene;
        sceneItemData.referScene = newsTemplate.referScene;
        sceneItemData.referSubscene = newsTemplate.referSubscene;
        sceneItemData.rootScene = newsTemplate.rootScene;
        sceneItemData.rootSubscene = newsTemplate.rootSubscene;
        sceneItemData.stype = newsTemplate.stype;

        // The request object, built from an empty string, zero counts and zero timestamps, is used
        // only to pass scene and channel context to fromJsonArray; the cast relies on the factory
        // returning a SceneListUrl for these arguments.
        SceneListUrl sceneListUrl = (SceneListUrl) RequestFactory.createTimedRequest("",
                sceneItemData, newsTemplate.action, newsTemplate.channel, 0, 0L, 0L);

        List<BaseTemplate> items = NewsItem.fromJsonArray(getContext(), newsTemplate.requestTs,
                newsTemplate.responseTs, sceneListUrl, jsAllCards, newsTemplate.extra);

        if (items != null && items.size() > 0) {
            // 预加载卡片
            CardViewFactory.preloadCards(items);
            int index = 0;
            for (BaseTemplate base : items) {
                // A cached item with the same uniqueId replaces the freshly parsed one, so state
                // kept on the cached instance carries over.
                BaseTemplate fromCache = ItemCache.fetchItem(base.uniqueId);
                if (fromCache != null) {
                    base = fromCache;
                }
                if (base instanceof NewsItem) {
                    NewsItem template = (NewsItem) base;
                    template.forceHideIgnoreButton = true;
                    // 保存父容器类型
                    template.sharedType = newsTemplate.type;
                    // cardIndex is 1-based and counts only NewsItem children: three NewsItems get
                    // 1, 2 and 3.
                    template.cardIndex = ++index;
                    // 判断 item 中 ParamUrl 为空情况
                    if (TextUtils.isEmpty(template.paramUrl) && !TextUtils.isEmpty(newsTemplate.paramUrl)) {
                        String orignUrl = template.linkUrl;
                        String newParamUrl = newsTemplate.paramUrl;
                        try {
                            // 检测 orignUrl 中是否 含有其他url,有则进行fix
                            if (HttpUtils.getParam(orignUrl, "url") != null) {
                                Map<String, String> map = HttpUtils.parseParams(orignUrl);
                                Set<String> keys = map.keySet();
                                for (String k : keys) {
                                    newParamUrl = HttpUtils.replaceParam(newParamUrl, k, map.get(k));
                                }
                            } else {
                                newParamUrl = HttpUtils.replaceParam(newParamUrl, "url",
                                        URLEncoder.encode(orignUrl, "UTF-8"));
                            }
                        } catch (Throwable e) {
                        }


                        // a_id is "0" for contentType "t", "pict" for "p", and the raw contentType
                        // for anything else.
                        String type = template.contentType;
                        if ("t".equals(type)) {
                            type = "0";
                        } else if ("p".equals(type)) {
                            type = "pict";
                        }
                        newParamUrl = HttpUtils.replaceParam(newParamUrl, "a_id", type);

                        template.paramUrl = newParamUrl;
                    }
                }

                ThemedContainerView card = CardViewFactory.createView(getContext(), base);
                if (card != null) {
                    // Inserting at getChildCount() - 1 puts each card before the last child and
                    // after the cards already added, so the cards keep the array's order.
                    addView(card, getChildCount() - 1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    cardsAdded = true;
                }
            }
        }
    }

    // 应用主题
    private void applyTheme() {
        // Each color is first reset to its default, so when ThemeColorHelper returns 0 the default
        // is kept rather than the previous theme's color.
        titleView.setTextColor(Color.parseColor("#989898"));
        int color = ThemeColorHelper.getNewsCardTitleColor(getContext(), sceneRStyle);
        if (color != 0) {
            titleView.setTextColor(color);
        }

        // apply to child cards
        if (cardsAdded) {
            // Each ThemedContainerView child receives this container's theme id and style.
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof ThemedContainerView) {
                    ((ThemedContainerView) view).onThemeChanged(sceneThemeId, sceneRStyle);
                }
            }
        }

        dividerTop.setBackgroundColor(Color.parseColor("#ececec"));
        dividerBottom.setBackgroundColor(Color.parseColor("#ececec"));
        color = ThemeColorHelper.getNewsCardDividerColor(getContext(), sceneRStyle);
        if (color != 0) {
            dividerTop.setBackgroundColor(color);
            dividerBottom.setBackgroundColor(color);
        }
    }

    @Override
    public void onImageEnableChange(boolean isKeep) {
    }
}
