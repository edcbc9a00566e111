/*
 * Renders a news card whose title comes from the pipe-separated tagTitle, with an optional
 * interest toggle and an optional nested sub-card parsed from the item's nativeRelativeMedia JSON.
 * initView inflates the layout and caches the title, tip and background views that every later
 * step uses. updateView must run on the main thread; it binds the title, installs the click
 * listeners, drops any sub-card left from an earlier item, adds a new one, and applies theme
 * colors last. A card click passes a 500 ms debounce and then handleItemAction, which reads the
 * first tagAction field to open a channel or a URL. The interest toggle changes
 * newsItem.interestState on the shared item and reports each change.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.url.ExtUrlParams;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

public class ContainerNews13 extends ThemedContainerView {
    /**
     * Read once when the class loads; it only gates the Log.d calls in jumpToChannel and
     * jumpToUrl.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();
    private NewsItem newsItem;
    private TextView cardTitle;
    private LinearLayout cardLayout;
    private TextView cardTitleTip;
    /**
     * True while a sub-card added by addSubCard is attached. updateView uses it to remove the old
     * sub-card, and applyTheme uses it to pass theme changes to children.
     */
    private boolean childAdded;
    /**
     * Minimum gap in milliseconds between accepted card clicks, compared by isRapidClick against
     * lastClickTime.
     */
    private long clickInterval = 500L;
    private long lastClickTime;

    public ContainerNews13(Context context, BaseTemplate t) {
        super(context, t);
    }

    public ContainerNews13(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews13(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate t) {
        // The layout is attached to this container, so the findViewById calls below find its
        // views.
        inflate(getContext(), R.layout.newssdk_container_news_13, this);
        cardLayout = findViewById(R.id.card_layout);
        cardTitle = findViewById(R.id.card_title);
        cardTitleTip = findViewById(R.id.card_title_tip);
    }

    @Override
    public void updateView(BaseTemplate t) {
        // A null or non-NewsItem template is ignored, and the card keeps showing its current item.
        if(t == null || !(t instanceof NewsItem)) return;
        // Binding the same instance again does nothing, so the title, listeners and sub-card are
        // not rebuilt for an item that is already shown.
        if (newsItem == t) return;
        setVisibility(View.VISIBLE);
        newsItem = (NewsItem) t;
        // This check runs after newsItem is assigned and the card is made visible, so a call from
        // another thread throws with the new item already stored.
        if (Looper.myLooper() == Looper.getMainLooper()) {
        } else {
            throw new RuntimeException("must called in Main thread");
        }
       if(newsItem != null) {
           // The title is cleared first, so a tagTitle that does not split into three parts shows
           // an empty title instead of the previous item's title.
           cardTitle.setText("");
           if(!TextUtils.isEmpty(newsItem.tagTitle)){
               List<String> list = StringSplitter.split(newsItem.tagTitle, (String) "|");
               // tagTitle must split into exactly "prefix|topic|suffix"; for example "A|B|C"
               // renders as A【B】C with the topic colored. Any other part count leaves the title
               // empty.
               if (list.size() == 3) {
                   String topicCont = "【" + list.get(1) + "】";
                   String htmlText ="<font color='#248cd5'>"+topicCont+"</font>";
                   // Html.fromHtml parses the whole string, so any markup in the prefix or suffix
                   // is interpreted as well as the colored topic.
                   cardTitle.setText(Html.fromHtml(list.get(0)+htmlText+list.get(2)));
               }
           }
            // The listener reads newsItem when the click happens, so it always acts on the item
            // bound most recently.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRapidClick()) {
                        return;
                    }
                    handleItemAction();
                }
            });

           //如果一起配置了 就只认第一个字段
           cardTitleTip.setVisibility(View.GONE);
           // The tip is hidden and its listener removed before each bind, so a reused card does
           // not keep the toggle of a previous item.
           cardTitleTip.setOnClickListener(null);
           if(!TextUtils.isEmpty(newsItem.tagAction)) {
               List<String> list = StringSplitter.split(newsItem.tagAction, (String) "|");
               if (list.size() > 0) {
                   // Only the first tagAction field is read, and "3" shows the interest toggle.
                   // Other values leave the toggle hidden.
                   if (list.get(0).equals("3")) {
                       cardTitleTip.setVisibility(View.VISIBLE);

                       // An empty state is written back as "false", so the toggle starts
                       // unselected. A value other than "true" or "false" leaves the tip text and
                       // color unchanged.
                       if(TextUtils.isEmpty(newsItem.interestState)) {
                           newsItem.interestState = "false";
                       }
                       if(!TextUtils.isEmpty(newsItem.interestState)){
                           if (newsItem.interestState.equals("true")) {
                               cardTitleTip.setText(getContext().getString(R.string.has_add_interest));
                               cardTitleTip.setTextColor(Color.parseColor("#878787"));
                           } else if (newsItem.interestState.equals("false")) {
                               cardTitleTip.setText(getContext().getString(R.string.add_interest));
                               cardTitleTip.setTextColor(Color.parseColor("#248cd5"));
                           }
                       }

                       // Each click flips the state on the shared item. For example, "true"
                       // becomes "false", the label switches to add_interest in the blue color,
                       // and a report is sent tagged with the extracted value plus "_cancel". Any
                       // other state ignores the click.
                       cardTitleTip.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               if(!TextUtils.isEmpty(newsItem.interestState)) {
                                   if (newsItem.interestState.equals("true")) {
                                       newsItem.interestState = "false";
                                       cardTitleTip.setText(getContext().getString(R.string.add_interest));
                                       cardTitleTip.setTextColor(Color.parseColor("#248cd5"));

                                       String am = ExtUrlParams.extractExtValue(newsItem.tagTitle);
                                       ReportHelper.reportNewsClickSimple(getContext(), newsItem, am + "_cancel");
                                   } else if (newsItem.interestState.equals("false")) {
                                       newsItem.interestState = "true";
                                       cardTitleTip.setText(getContext().getString(R.string.has_add_interest));
                                       cardTitleTip.setTextColor(Color.parseColor("#878787"));

                                       String am = ExtUrlParams.extractExtValue(newsItem.tagTitle);
                                       ReportHelper.reportNewsClickSimple(getContext(), newsItem, am + "_choose");
                                   }
                               }
                           }
                       });
                   }
               }
           }

           // Children are removed from the front until one is left. addSubCard inserts before the
           // last child, so with children [sub-card, layout] one removal leaves only the layout.
           if(childAdded){
               while (getChildCount()>=2) {//从上往下开始删除
                   removeViewAt(0);
               }
               childAdded = false;
           }

            //关联卡片处理
            if(!TextUtils.isEmpty(newsItem.nativeRelativeMedia)&&!childAdded){
                // childAdded was just cleared, so a non-empty nativeRelativeMedia always gets a
                // fresh sub-card here.
                addSubCard();
            }

        }

        // Runs last so that a sub-card added above also receives onThemeChanged.
        applyTheme();
    }

    @Override
    public BaseTemplate getTemplate() {
        return newsItem;
    }

    private void addSubCard(){
        // If the JSON does not yield a template, nothing is added and childAdded stays false.
        BaseTemplate subTempalte = NewsItem.createFromJson(newsItem.nativeRelativeMedia);

        if(subTempalte != null){
            // A cached item with the same uniqueId replaces the freshly parsed one, so the
            // sub-card shows the cached instance's state.
            BaseTemplate subTempalteCache = ItemCache.fetchItem(subTempalte.uniqueId);
            if (subTempalteCache != null) {
                subTempalte = subTempalteCache;
            }
            if(subTempalte instanceof NewsItem){
                NewsItem subItem = (NewsItem)subTempalte;
                NewsItem referItem = this.newsItem;
                // The sub-item records this card's type and uniqueId as its parent.
                subItem.parentType = referItem.type;
                subItem.parentUniqueId = referItem.uniqueId;
                ThemedContainerView child = CardViewFactory.createView(getContext(), subItem);

                if(child != null){
                    // The sub-card goes in at getChildCount()-1. With one existing child it lands
                    // at index 0, ahead of the inflated layout.
                    addView(child, getChildCount()-1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    childAdded = true;
                }
            }


        }
    }

    /**
     * tagAction is read as "kind|value". For example, "1|news" opens channel "news" and "2|x"
     * opens x as a URL. Any other kind, or a kind with no second field, does nothing.
     */
    private void handleItemAction() {//目前只处理第一个标签
        if(!TextUtils.isEmpty(newsItem.tagAction)) {
            List<String> list = StringSplitter.split(newsItem.tagAction, (String) "|");
            if (list.size() > 0) {
                if (list.get(0).equals("1") && list.size() > 1) {//频道
                    jumpToChannel(list.get(1));
                } else if (list.get(0).equals("2") && list.size() > 1) {//url
                    jumpToUrl(list.get(1));
                }
            }
        }

    }

    private void jumpToChannel(String channelName) {
        if (debugEnabled) {
            Log.d("ContainerNews13", "jumpToChannel");
        }

        if (!TextUtils.isEmpty(channelName)) {
            // The channel opens with the item's scene and subscene, and an empty name opens
            // nothing.
            ActivityLauncher.openChannel(newsItem.scene, newsItem.subscene, channelName);
        }
    }

    /**
     * This function is called to jump to a specific url page
     */
    private void jumpToUrl(String scheme) {
        if (debugEnabled) {
            Log.d("ContainerNews13", "jumpToUrl");
        }
        if (!TextUtils.isEmpty(scheme)) {
            Bundle b = new Bundle();
            // The item's scene data is serialized to JSON and handed to the launched page in the
            // bundle.
            b.putString("extra_key_scene_comm_data", newsItem.toSceneComm().toJsonString());
            ActivityLauncher.openUrl(getContext(), scheme, b);
        }
    }

    private void applyTheme() {
        // A hardcoded default color is set first, and the theme color replaces it only when the
        // helper returns nonzero. The same pattern is used for the background below.
        cardTitle.setTextColor(Color.parseColor("#2c2c2c"));
        int fontColor = ThemeColorHelper.getFontColor(getContext(), sceneRStyle);//主要字体色值
        if(fontColor != 0){
            cardTitle.setTextColor(fontColor);
        }

        int bgColor= ThemeColorHelper.getBottomLayoutBg(getContext(), sceneRStyle);//控制底色

        cardLayout.setBackgroundColor(Color.parseColor("#f3f5f4"));
        if(bgColor != 0){
            cardLayout.setBackgroundColor(bgColor);
        }

        // Every ThemedContainerView child receives this container's theme id and style, which
        // reaches the sub-card.
        if(childAdded){
            View childView;
            for (int i = 0; i < getChildCount(); i++) {
                childView = getChildAt(i);
                if(childView instanceof ThemedContainerView){
                    ((ThemedContainerView) childView).onThemeChanged(sceneThemeId, sceneRStyle);
                }

            }
        }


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
    public void onFocus(boolean isFocus) {

    }

    @Override
    public void onThemeChanged() {
        // Recolors the title and background and passes the theme on to any sub-card.
        applyTheme();
    }

    @Override
    public void onImageEnableChange(boolean isOn) {

    }

    /**
     * Only accepted clicks update lastClickTime, so rapid taps do not extend the window. For
     * example, with a click accepted at 1000 ms, a tap at 1300 is rejected (300 < 500) and a tap
     * at 1550 is accepted.
     */
    private boolean isRapidClick() {
        long current = SystemClock.uptimeMillis();
        long diff = Math.abs(current - lastClickTime);
        if (diff < clickInterval) {
            return true;
        }
        lastClickTime = current;
        return false;
    }
}
