/*
 * Shows a news card with a title, a summary and a row of followable media items parsed from the
 * template's mediaJson. updateView binds each new NewsItem instance once, on the UI thread: it
 * registers the view with PageRegistry, sets the texts, rebuilds the media row through
 * loadCareItems and applies theme colors. onResume repeats loadCareItems so each item's state
 * matches CommentApi's followed ids. An item's button starts a background follow or unfollow
 * through toggleFollow, which lets one request run at a time and flips the item only when the
 * server confirms it. Tapping an item opens its url behind a shared 500 ms throttle, and the
 * ignore button opens a dislike menu whose choice reaches onIgnoreClick.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.url.ExtUrlParams;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.AlbumTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.ui.common.CardCareItem;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.video.comment.CommentApi;
import com.qihoo360.newssdk.video.model.IntResult;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerNews22 extends ThemedContainerView implements IgnorePopupHelper.IgnoreClickListener {

    private static final boolean DEBUG = NewsSDK.isDebug();

    private TextView titleView;
    private TextView descView;
    private LinearLayout careContainer;
    private View dividerTop;
    private View dividerBottom;
    private View ignoreView;

    /**
     * The bound news item. updateView compares incoming templates to it by identity, so passing
     * the same instance again does nothing, while a different instance, even with equal content,
     * rebinds everything.
     */
    private NewsItem template;
    /**
     * The most recent follow or unfollow request. toggleFollow won't start a new one until this
     * one reports FINISHED, so taps on any item's button while a request is pending or running are
     * dropped.
     */
    private AsyncTask<String, Integer, IntResult> followTask;

    /**
     * Set once an item has been added to careContainer, which tells the next loadCareItems call to
     * clear the row before rebuilding it.
     */
    private boolean hasCareItems;
    /**
     * Uptime of the last accepted item tap, which isClickThrottled compares against
     * clickIntervalMs (500 ms).
     */
    private long lastClickTime;
    private long clickIntervalMs = 500L;

    public ContainerNews22(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews22(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews22(Context context, BaseTemplate template) {
        super(context, template);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_news_22, this);
        titleView = (TextView)findViewById(R.id.card_interest_title);
        descView = (TextView)findViewById(R.id.card_interest_title_desc);
        ignoreView = findViewById(R.id.card_interest_ignore);
        careContainer = (LinearLayout)findViewById(R.id.card_interest_ll);
        dividerTop = findViewById(R.id.card_divider_top);
        dividerBottom = findViewById(R.id.card_divider_bottom);
    }

    @Override
    public void updateView(BaseTemplate template) {
        if (template != null
                && template instanceof NewsItem
                && this.template != template) {
            setVisibility(View.VISIBLE);
            this.template = (NewsItem)template;

            // 保存SceneComm
            PageRegistry.register(this.template.scene, this.template.subscene,
                    this.template.uniqueId, this);

            // View updates must happen on the UI thread; this check runs only after the template
            // has been stored and registered.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("must called in Main thread");
            }
            if (this.template != null) {
                // An empty title or summary leaves whatever text the view already shows, which may
                // come from a previously bound template.
                if (!TextUtils.isEmpty(this.template.title)) {
                    titleView.setText(this.template.title);
                }

                if (!TextUtils.isEmpty(this.template.summary)) {
                    descView.setText(this.template.summary);
                }

                // Builds the media row from mediaJson and applies each item's current follow
                // state.
                loadCareItems();
            }

            if (ignoreView != null) {
                ignoreView.setVisibility(View.VISIBLE);
                // && binds tighter than ||, so the ignore button is hidden when recommendFlag is
                // exactly "t" or when forceHideIgnoreButton is set.
                if (!TextUtils.isEmpty(this.template.recommendFlag) && this.template.recommendFlag.equals("t")
                        || this.template.forceHideIgnoreButton) {
                    ignoreView.setVisibility(View.GONE);
                }
                ignoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here template is updateView's parameter, the same object that was just
                        // stored in the field.
                        IgnorePopupHelper.showIgnoreMenu(getContext(), ContainerNews22.this, ignoreView, template, ContainerNews22.this);
                    }
                });
            }

            applyTheme();
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    /**
     * Called with the reasons chosen in the ignore menu. The template is first reported as ignored
     * to ActivityLauncher, then a "dislike" click is reported with the reasons packed by
     * ExtUrlParams.encodeList.
     */
    @Override
    public void onIgnoreClick(List<String> selectedItems) {
        ActivityLauncher.onTemplateIgnored(template);

        String ext = ExtUrlParams.encodeList(selectedItems);
        ReportHelper.reportNewsClickFrom(getContext(), "dislike", template, ext);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Rebuilding on resume picks up follows changed elsewhere, because each item's state is
        // read again from CommentApi.containsFollowedId. Before any template is bound,
        // template.mediaJson throws inside loadCareItems' try block, so no items are added.
        loadCareItems();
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
    public void onFocus(boolean bool) {
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    @Override
    public void onImageEnableChange(boolean enable) {
    }

    /**
     * Parses template.mediaJson, an object with a string "attention" and an "imedias" array whose
     * objects carry id, name, pic, desc and url. It rebuilds careContainer with one CardCareItem
     * per parsed media, then sets each item's state from the followed-id list. Example:
     * {"attention":"a","imedias":[{"id":"7","url":"u"}]} yields one item with id "7", shown as
     * followed when "7" is among the followed ids.
     */
    private void loadCareItems() {
        JSONObject jsonObj = null;
        JSONArray imedias = null;
        String attention = null;
        AlbumTemplate media = null;
        List<AlbumTemplate> medias = null;
        try {
            // A missing or malformed mediaJson makes this constructor throw. The catch below
            // swallows the error and medias stays null, so the row ends up empty.
            jsonObj = new JSONObject(template.mediaJson);
            if (jsonObj != null) {
                imedias = jsonObj.optJSONArray("imedias");
                // optString returns "" rather than null when a key is absent, and the same holds
                // for every media field read below.
                attention = jsonObj.optString("attention");
                if (imedias != null) {
                    medias = new ArrayList<AlbumTemplate>();
                    for (int i = 0; i < imedias.length(); i++) {
                        jsonObj = imedias.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so medias, states and the
                        // container's children all share the same indexes.
                        if (jsonObj != null) {
                            media = new AlbumTemplate();
                            media.id = jsonObj.optString("id");
                            media.name = jsonObj.optString("name");
                            media.pic = jsonObj.optString("pic");
                            // The media's "desc" field is stored in ptitle.
                            media.ptitle = jsonObj.optString("desc");
                            media.url = jsonObj.optString("url");
                            medias.add(media);
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
        final String attentionFina = attention;
        // Media with an empty id get a null state, so states[i] always matches child i.
        List<Boolean> states = new ArrayList<Boolean>();
        if (medias != null) {
            for (int i = 0; i < medias.size(); i++) {
                if (!TextUtils.isEmpty(medias.get(i).id)) {
                    states.add(CommentApi.containsFollowedId(medias.get(i).id));
                } else {
                    states.add(null);
                }
            }
        }
        // Clearing first makes every call a full rebuild, so repeated onResume calls don't pile up
        // duplicate items.
        if (hasCareItems) {
            careContainer.removeAllViews();
            hasCareItems = false;
        }
        if (medias != null && medias.size() > 0 && !hasCareItems) {
            for (int i = 0; i < medias.size(); i++) {
                final CardCareItem item = new CardCareItem(getContext());
                item.setMedia(medias.get(i));
                LinearLayout.LayoutParams launcherItemLayoutParam = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Every item after the first gets a 20 dp left gap.
                if (i > 0) {
                    launcherItemLayoutParam.leftMargin = DensityUtils.dpToPx(getContext(),
                            20.0F);
                }

                item.setTag(i);
                item.setBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The follow button sits two levels inside its CardCareItem, so the item
                        // is found through the button's grandparent. With any other nesting the
                        // tap does nothing.
                        if (v.getParent() != null
                                && v.getParent().getParent() instanceof CardCareItem) {
                            CardCareItem item = (CardCareItem)v.getParent().getParent();
                            // ITEMNORMAL marks a media that is not yet followed and sends action 1
                            // (follow); UNITEMNORMAL marks a followed one and sends action 2
                            // (unfollow). The report is tagged "follow_card" with ext
                            // "&ext=<URL-encoded id>_choose" or "_cancel". For example, id "a b"
                            // gives "&ext=a+b_choose". Encoding errors are swallowed.
                            if (item.getState() == CardCareItem.ItemState.ITEMNORMAL) {
                                //关注接口
                                toggleFollow(attentionFina, item.getMedia().id, 1, item);
                                try {
                                    ReportHelper.reportNewsClickTagged(getContext(), template,
                                            "follow_card", SdkConst.getOpenApiC2Url(), "&ext=" + URLEncoder.encode(item.getMedia().id, "utf8") + "_choose");
                                } catch (Exception e) {
                                }
                            } else if (item.getState() == CardCareItem.ItemState.UNITEMNORMAL) {
                                //取消关注接口
                                toggleFollow(attentionFina, item.getMedia().id, 2, item);
                                try {
                                    ReportHelper.reportNewsClickTagged(getContext(), template,
                                            "follow_card", SdkConst.getOpenApiC2Url(), "&ext=" + URLEncoder.encode(item.getMedia().id, "utf8") + "_cancel");
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                });
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All items share one throttle, so a tap within 500 ms of the previous
                        // accepted tap on any item is ignored.
                        if (isClickThrottled()) {
                            return;
                        }
                        if (view instanceof CardCareItem) {
                            CardCareItem item = (CardCareItem)view;
                            // Tapping an item without a url does nothing. Otherwise the template's
                            // scene data is passed to the launched page as JSON under
                            // "extra_key_scene_comm_data".
                            if(item.getMedia()!=null&&!TextUtils.isEmpty(item.getMedia().url)){
                                Bundle extras = new Bundle();
                                extras.putString("extra_key_scene_comm_data", template.toSceneComm()
                                        .toJsonString());
                                ActivityLauncher.launch(getContext(), item.getMedia().url,extras);
                            }
                        }
                    }
                });
                careContainer.addView(item, launcherItemLayoutParam);
                hasCareItems = true;
            }
        }
        // states was built before the rebuild and lines up with the child indexes. A null entry,
        // from a media without an id, leaves that item's state unchanged. Example: ids "5" and ""
        // with "5" followed put child 0 in UNITEMNORMAL and leave child 1 untouched.
        if (states != null && states.size() > 0) {
            for (int i = 0; i < states.size(); i++) {
                CardCareItem item = (CardCareItem)careContainer.getChildAt(i);
                if (item != null && states.get(i) != null) {
                    if (states.get(i)) {
                        item.setItemState(CardCareItem.ItemState.UNITEMNORMAL);
                    } else {
                        item.setItemState(CardCareItem.ItemState.ITEMNORMAL);
                    }
                }
            }
        }
    }

    /**
     * Sends a follow (toggleAction 1) or unfollow (2) request for one media on a background
     * thread. Back on the UI thread, it switches the item only when the server echoes the action:
     * data 1 after a follow makes it UNITEMNORMAL, and data 2 after an unfollow makes it
     * ITEMNORMAL. Any other data leaves the item as it was. So does a failed request, whose null
     * result throws inside handleResult and is swallowed.
     */
    private void toggleFollow(final String attention, final String id, final int toggleAction,
            final CardCareItem item) {
        if (followTask != null) {
            if (followTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
        }
        followTask = new AsyncTask<String, Integer, IntResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected IntResult doInBackground(String... params) {
                return request(params);
            }

            protected IntResult request(String... params) {
                IntResult result = null;
                try {
                    result = CommentApi.setFollowState(getContext(), attention, id, toggleAction);
                } catch (Exception e) {
                }
                return result;
            }

            protected void handleResult(IntResult result) {
                try {
                    if (toggleAction == 1) {
                        if (result.data == 1) {
                            item.setItemState(CardCareItem.ItemState.UNITEMNORMAL);
                        }

                    } else {
                        if (result.data == 2) {
                            item.setItemState(CardCareItem.ItemState.ITEMNORMAL);
                        }

                    }
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onPostExecute(IntResult result) {
                handleResult(result);

            }
        };
        // The "" argument reaches request() but is not used; all inputs come from the captured
        // parameters.
        followTask.execute("");
    }

    /**
     * Each color starts from a fixed default and is replaced by the theme color for sceneRStyle
     * when the helper returns a non-zero value, so 0 means no themed color. The style is then
     * passed on to every CardCareItem in the row.
     */
    private void applyTheme() {
        titleView.setTextColor(Color.parseColor("#2c2c2c"));
        int color = ThemeColorHelper.getFontColor(getContext(), sceneRStyle);
        if (color != 0) {
            titleView.setTextColor(color);
        }

        descView.setTextColor(Color.parseColor("#989898"));
        color = ThemeColorHelper.getNewsCardTitleColor(getContext(), sceneRStyle);
        if(color != 0) {
            descView.setTextColor(color);
        }

        dividerTop.setBackgroundColor(Color.parseColor("#ececec"));
        dividerBottom.setBackgroundColor(Color.parseColor("#ececec"));
        color = ThemeColorHelper.getNewsCardDividerColor(getContext(), sceneRStyle);
        if (color != 0) {
            dividerTop.setBackgroundColor(color);
            dividerBottom.setBackgroundColor(color);
        }

        for (int i = 0; i < careContainer.getChildCount(); i++) {
            View view = careContainer.getChildAt(i);
            if (view != null && view instanceof CardCareItem) {
                ((CardCareItem)view).setTheme(sceneRStyle);
            }
        }
    }

    //判断是否快速点击
    private boolean isClickThrottled() {
        // uptimeMillis does not change when the wall clock is set. A rejected tap does not move
        // lastClickTime, so the window counts from the last accepted tap: after a tap accepted at
        // 1000 ms, a tap at 1300 is rejected and one at 1500 is accepted, since 500 is not less
        // than 500.
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - lastClickTime) < clickIntervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

}
