/*
 * Renders an interest-tag card: a title, a description and a row of tappable tags read from the
 * item's tagsJson. Each tag's on/off selection is kept on the item itself as a JSON array of
 * booleans in stateJson. updateView fills in the texts, parses the tags and states, and creates an
 * all-false stateJson when none exists. It then rebuilds the tag views and restores each tag's
 * visual state from stateJson. A tag click flips the view state, stores the new value through
 * setCardClicked and reports a choose or cancel event; because the selection lives on the item, it
 * is restored when the item is bound again.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.url.ExtUrlParams;
import com.qihoo360.newssdk.ui.common.CardInterestItem;
import com.qihoo360.newssdk.ui.common.CardInterestItem.ItemState;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ContainerNews12 extends ThemedContainerView implements IgnorePopupHelper.IgnoreClickListener {
    private static final boolean debug = NewsSDK.isDebug();
    private NewsItem newsTemplate;

    private TextView titleView;
    private TextView descView;

    private LinearLayout tagContainer;
    private View ignoreView;
    private View dividerTop;
    private View dividerBottom;

    /**
     * True after updateView has added tag views to tagContainer; tells the next bind to clear them
     * before rebuilding.
     */
    private boolean tagsAdded;

    public ContainerNews12(Context context, BaseTemplate item) {
        super(context, item);
    }

    public ContainerNews12(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews12(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate item) {
        inflate(getContext(), R.layout.newssdk_container_news_12, this);
        titleView = (TextView) findViewById(R.id.card_interest_title);
        descView = (TextView) findViewById(R.id.card_interest_title_desc);
        ignoreView = findViewById(R.id.card_interest_ignore);
        tagContainer = (LinearLayout) findViewById(R.id.card_interest_ll);
        dividerTop = findViewById(R.id.card_divider_top);
        dividerBottom = findViewById(R.id.card_divider_bottom);
    }

    @Override
    public void updateView(BaseTemplate baseItem) {
        // Binding the same instance again is a no-op, so tags and their states are not rebuilt for
        // an item already shown.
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

        if (newsTemplate != null) {
            if (!TextUtils.isEmpty(newsTemplate.title)) {
                titleView.setText(newsTemplate.title);
            } else {
                titleView.setText("");
            }
            
            if (!TextUtils.isEmpty(newsTemplate.desc)) {
                descView.setText(newsTemplate.desc);
            } else {
                descView.setText("");
            }

            List<String> tagJsons = null;
            // Only string entries of the tags array are kept; a malformed array leaves whatever
            // tags were collected before the error, possibly none.
            if (!TextUtils.isEmpty(newsTemplate.tagsJson)) {
                tagJsons = new ArrayList<String>();
                try {
                    JSONArray jsonTemp = new JSONArray(newsTemplate.tagsJson);
                    for (int i = 0; i < jsonTemp.length(); ++i) {
                        Object obj = jsonTemp.opt(i);
                        if (obj != null && obj instanceof String) {
                            tagJsons.add((String) obj);
                        }
                    }
                } catch (JSONException ex) {
                }
            }
            
            List<Boolean> stateJsons = null;
            // When an item has tags but no stored state, stateJson becomes one false per tag, e.g.
            // three tags give "[false,false,false]", and existing tag views at those positions are
            // reset to ITEMNORMAL.
            if (TextUtils.isEmpty(newsTemplate.stateJson) && tagJsons != null) {
                JSONArray arrayState = new JSONArray();
                for (int j = 0; j < tagJsons.size(); ++j) {
                    arrayState.put(false);
                    CardInterestItem interestItem = (CardInterestItem) tagContainer.getChildAt(j);
                    if (interestItem != null) {
                        interestItem.setItemState(ItemState.ITEMNORMAL);
                    }
                }
                newsTemplate.stateJson = arrayState.toString();
            }
            
            // Only Boolean entries are kept, so a list index matches a tag index as long as
            // stateJson holds only booleans, as every array written here does.
            if (!TextUtils.isEmpty(newsTemplate.stateJson)) {
                stateJsons = new ArrayList<Boolean>();
                try {
                    JSONArray jsonTemp = new JSONArray(newsTemplate.stateJson);
                    for (int i = 0; i < jsonTemp.length(); ++i) {
                        Object obj = jsonTemp.opt(i);
                        if (obj != null && obj instanceof Boolean) {
                            stateJsons.add((Boolean) obj);
                        }
                    }
                } catch (JSONException ex) {
                }
            }

            // Old tag views are always discarded, so each bind of a new item builds its tags from
            // scratch.
            if (tagsAdded) {
                tagContainer.removeAllViews();
                tagsAdded = false;
            }

            if (tagJsons != null && tagJsons.size() > 0 && !tagsAdded) {
                for (int k = 0; k < tagJsons.size(); ++k) {
                    CardInterestItem interestItem = new CardInterestItem(getContext());
                    interestItem.setText(tagJsons.get(k));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    // Every tag after the first gets a 20dp left margin, converted to pixels for
                    // the screen density.
                    if (k > 0) {
                        lp.leftMargin = DensityUtils.dipToPx(getContext(), 20.0F);
                    }
                    // The view tag holds the tag's position, which the click handler passes to
                    // setCardClicked as the index into stateJson.
                    interestItem.setTag(k);
                    interestItem.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v instanceof CardInterestItem) {
                                CardInterestItem item = (CardInterestItem) v;
                                // ITEMNORMAL is the view state for false in stateJson. A click on
                                // such a tag switches it to UNITEMNORMAL, stores true and reports
                                // a choose parameter built from the tag text; the opposite case
                                // stores false and reports a cancel parameter. A click in any
                                // other state does nothing.
                                if (item.getState() == ItemState.ITEMNORMAL) {
                                    item.setItemState(ItemState.UNITEMNORMAL);
                                    setCardClicked((Integer) item.getTag(), true);
                                    ReportHelper.reportNewsClickTagged(getContext(), newsTemplate,
                                            "intexplore_card", SdkConst.getOpenApiC2Url(),
                                            ExtUrlParams.buildChooseParam(((CardInterestItem) v).getText().toString()));
                                } else if (item.getState() == ItemState.UNITEMNORMAL) {
                                    item.setItemState(ItemState.ITEMNORMAL);
                                    setCardClicked((Integer) item.getTag(), false);
                                    ReportHelper.reportNewsClickTagged(getContext(), newsTemplate,
                                            "intexplore_card", SdkConst.getOpenApiC2Url(),
                                            ExtUrlParams.buildCancelParam(((CardInterestItem) v).getText().toString()));
                                }
                            }
                        }
                    });
                    tagContainer.addView(interestItem, lp);
                    tagsAdded = true;
                }
            }
            
            // Stored states are applied after the rebuild: true shows UNITEMNORMAL and false shows
            // ITEMNORMAL; positions with no tag view are skipped because getChildAt returns null
            // there.
            if (stateJsons != null && stateJsons.size() > 0) {
                for (int k = 0; k < stateJsons.size(); ++k) {
                    CardInterestItem interestItem = (CardInterestItem) tagContainer.getChildAt(k);
                    if (interestItem != null) {
                        if (stateJsons.get(k)) {
                            interestItem.setItemState(ItemState.UNITEMNORMAL);
                        } else {
                            interestItem.setItemState(ItemState.ITEMNORMAL);
                        }
                    }
                }
            }
        }

        if (ignoreView != null) {
            ignoreView.setVisibility(View.VISIBLE);
            // The ignore button is hidden when ignoreFlag is "t" or a parent container has set
            // forceHideIgnoreButton.
            if ((!TextUtils.isEmpty(newsTemplate.ignoreFlag) && newsTemplate.ignoreFlag.equals("t"))
                    || newsTemplate.forceHideIgnoreButton) {
                ignoreView.setVisibility(View.GONE);
            }

            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.showIgnoreMenuSmall(getContext(), ContainerNews12.this, ignoreView,
                            ContainerNews12.this);
                }
            });
        }

        // The theme is applied after the tags are rebuilt, so the new tag views also get the
        // themed color.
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

    /**
     * Re-reads stateJson on each call instead of keeping a parsed copy, so the item's string is
     * the only place the selection is held. Absent state or an index past the list is ignored. The
     * string is rewritten only when the value changes: "[false,false,false]" with which 1 and true
     * becomes "[false,true,false]".
     */
    private void setCardClicked(int which, boolean isClicked) {
        if (debug) {
            Log.d("ContainerNews12", "setClick mNewsTemplate = " + newsTemplate + " which = " + which + " isClicked = "
                    + isClicked);
        }
        List<Boolean> stateJsons = null;
        if (!TextUtils.isEmpty(newsTemplate.stateJson)) {
            stateJsons = new ArrayList<Boolean>();
            try {
                JSONArray jsonTemp = new JSONArray(newsTemplate.stateJson);
                for (int i = 0; i < jsonTemp.length(); ++i) {
                    Object obj = jsonTemp.opt(i);
                    if (obj != null && obj instanceof Boolean) {
                        stateJsons.add((Boolean) obj);
                    }
                }
            } catch (JSONException ex) {
            }
        }
        if (stateJsons == null || which >= stateJsons.size() || stateJsons.get(which) == null) {
            return;
        }
        // The whole array is serialized again, because the stored form is one JSON string rather
        // than individual entries.
        if (stateJsons.get(which) != isClicked) {
            stateJsons.set(which, isClicked);
            JSONArray arrayBoolean = new JSONArray();
            for (int i = 0; i < stateJsons.size(); ++i) {
                arrayBoolean.put(stateJsons.get(i));
            }
            newsTemplate.stateJson = arrayBoolean.toString();
        }
    }

    // 应用主题
    private void applyTheme() {
        // The description, not the title, takes the theme's card-title color; each color is reset
        // to its default first, so a 0 from ThemeColorHelper keeps the default rather than the
        // previous theme's color.
        descView.setTextColor(Color.parseColor("#989898"));
        int color = ThemeColorHelper.getNewsCardTitleColor(getContext(), sceneRStyle);
        if (color != 0) {
            descView.setTextColor(color);
        }

        dividerTop.setBackgroundColor(Color.parseColor("#ececec"));
        dividerBottom.setBackgroundColor(Color.parseColor("#ececec"));
        color = ThemeColorHelper.getNewsCardDividerColor(getContext(), sceneRStyle);
        if (color != 0) {
            dividerTop.setBackgroundColor(color);
            dividerBottom.setBackgroundColor(color);
        }

        // Tags first get a default normal color and are then overridden with the theme's
        // second-level font color if that color is nonzero.
        for (int i = 0; i < tagContainer.getChildCount(); ++i) {
            View view = tagContainer.getChildAt(i);
            if (view != null && view instanceof CardInterestItem) {
                ((CardInterestItem) view).setNormalColor(Color.parseColor("#878787"));
            }
        }
        
        int colorInt = ThemeColorHelper.getFontColorSecondLevel(getContext(), sceneRStyle);
        if (colorInt != 0) {
            for (int i = 0; i < tagContainer.getChildCount(); ++i) {
                View view = tagContainer.getChildAt(i);
                if (view != null && view instanceof CardInterestItem) {
                    ((CardInterestItem) view).setNormalColor(colorInt);
                }
            }
        }
    }

    @Override
    public void onImageEnableChange(boolean isKeep) {
    }
}
