/*
 * Shows a news card whose title is built from a three-part summary with the middle part
 * highlighted. It also has a follow toggle for the first media in the template's mediaJson and,
 * optionally, an embedded related-news card built from nativeRelativeMedia. updateView binds each
 * new NewsItem instance once, on the UI thread: it registers the view under uniqueId +
 * "ContainerNews23", sets the title, refreshes the follow state through updateFollowState,
 * replaces any earlier related card and applies theme colors. The follow state lives in
 * template.followState as "true" or "false". The follow tip's click reads it to choose follow or
 * unfollow, and toggleFollow rewrites it once the server confirms. onResume reads the followed ids
 * again, and onThemeChanged recolors both this card and the embedded one.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.video.comment.CommentApi;
import com.qihoo360.newssdk.video.model.IntResult;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerNews23 extends ThemedContainerView {

    private static final boolean DEBUG = NewsSDK.isDebug();

    private LinearLayout container;
    private TextView titleView;
    private TextView careText;
    private ImageView careImage;
    private RelativeLayout titleTip;

    /**
     * The bound item. Its followState field holds "true" or "false" and decides what a tap on the
     * follow tip does.
     */
    private NewsItem template;
    /**
     * The most recent follow request. toggleFollow drops new taps until this one is FINISHED.
     */
    private AsyncTask<String, Integer, IntResult> followTask;

    /**
     * Set when an embedded related card has been added, so the next rebind removes it and
     * applyTheme forwards theme changes to it.
     */
    private boolean hasRelatedCard;
    private long lastClickTime;
    private long clickIntervalMs = 500L;

    public ContainerNews23(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews23(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews23(Context context, BaseTemplate template) {
        super(context, template);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_news_23, this);
        container = (LinearLayout)findViewById(R.id.card_layout);
        titleView = (TextView)findViewById(R.id.card_title);
        titleTip = (RelativeLayout)findViewById(R.id.card_title_tip);
        careText = (TextView)findViewById(R.id.card_care_text);
        careImage = (ImageView)findViewById(R.id.card_care_image);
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
                    this.template.uniqueId + "ContainerNews23", this);

            // View updates must run on the UI thread; this check comes only after the template has
            // been stored and registered.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("must called in Main thread");
            }
            if (this.template != null) {
                // The title is cleared first so that a summary failing the three-part rule below
                // leaves it blank rather than showing the previous template's text.
                titleView.setText("");
                if (!TextUtils.isEmpty(this.template.summary)) {
                    // The summary must have exactly three "|"-separated parts, otherwise the title
                    // is left empty. Example: "A|B|C" shows A「B」C with B in blue. Every part also
                    // passes through Html.fromHtml.
                    List<String> strings = StringSplitter.split(this.template.summary, "|");
                    if (strings.size() == 3) {
                        String keyValue = "<font color='#3e6294'>「" + strings.get(1) + "」</font>";
                        titleView.setText(Html.fromHtml(strings.get(0) + keyValue + strings.get(2)));
                    }
                }
                // Tapping the title opens the first media's url, behind the same 500 ms throttle.
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isClickThrottled()) {
                            return;
                        }
                        openFirstMedia();
                    }
                });

                // 关注
                updateFollowState();

                // attachRelatedCard inserts the related card just before the last child, so
                // removing from the front until one child remains drops it and keeps the last
                // child. Example: children [related, content] become [content].
                if (hasRelatedCard) {
                    while (getChildCount() >= 2) {
                        removeViewAt(0);
                    }
                    hasRelatedCard = false;
                }

                // 关联新闻
                if (!TextUtils.isEmpty(this.template.nativeRelativeMedia) && !hasRelatedCard) {
                    // After the removal above, hasRelatedCard is false at this point, so a
                    // non-empty nativeRelativeMedia always gets a fresh card.
                    attachRelatedCard();
                }
            }

            applyTheme();
        }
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
        // Reading again on resume picks up a follow changed elsewhere and rebinds the follow tip's
        // click listener.
        updateFollowState();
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
     * Parses nativeRelativeMedia into a NewsItem and prefers the instance ItemCache already holds
     * under the same uniqueId. It links that item to this card through parentSourceId and
     * parentUniqueId, then embeds the card CardViewFactory builds for it. If the parse fails or
     * the factory returns null, nothing is added and hasRelatedCard stays false.
     */
    private void attachRelatedCard() {
        BaseTemplate attachTemplate = NewsItem.parse(template.nativeRelativeMedia);
        if (attachTemplate != null && attachTemplate instanceof NewsItem) {
            final BaseTemplate relatedTemplate = ItemCache.fetchItem(attachTemplate.uniqueId);
            if (relatedTemplate != null) {
                attachTemplate = relatedTemplate;
            }
            final NewsItem newsItem = (NewsItem)attachTemplate;
            newsItem.parentSourceId = this.template.sourceId;
            newsItem.parentUniqueId = this.template.uniqueId;

            final ThemedContainerView container = CardViewFactory.createCard(getContext(), newsItem);
            if (container != null) {
                // Index getChildCount() - 1 places the card before the current last child, which
                // updateView's removal loop relies on.
                addView(container, getChildCount() - 1, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                hasRelatedCard = true;
            }
        }
    }

    /**
     * Only the first entry of mediaJson's "imedias" array is used. Any parse failure is swallowed
     * and nothing opens.
     */
    private void openFirstMedia() {
        JSONObject jsonObj = null;
        JSONArray imedias = null;
        String url = null;
        try {
            jsonObj = new JSONObject(template.mediaJson);
            if (jsonObj != null ) {
                imedias = jsonObj.optJSONArray("imedias");
                if (imedias != null && imedias.length() >= 1) {
                    jsonObj = imedias.optJSONObject(0);
                    if (jsonObj != null) {
                        url = jsonObj.optString("url");
                        jumpToUrl(url);
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * An empty url does nothing. Otherwise the template's scene data is passed to the launched
     * page as JSON under "extra_key_scene_comm_data".
     */
    private void jumpToUrl(String url) {
        if (DEBUG) {
            Log.d("ContainerNews23", "jumpToUrl");
        }
        if (!TextUtils.isEmpty(url)) {
            final Bundle extras = new Bundle();
            extras.putString("extra_key_scene_comm_data",
                    template.toSceneComm().toJsonString());
            ActivityLauncher.launch(getContext(), url, extras);
        }
    }

    /**
     * Reads "attention" and the first media's id from mediaJson. The template is marked followed
     * ("true", red text, added icon) only when that id is non-empty and CommentApi lists it as
     * followed; otherwise it gets "false", grey text and the add icon. The follow tip's listener
     * is then rebound with the values just read. Example: mediaJson without an "imedias" array
     * leaves id null, so the state becomes "false".
     */
    private void updateFollowState() {
        JSONObject jsonObj;
        JSONArray imedias;
        String attention = null;
        String id = null;
        try {
            jsonObj = new JSONObject(template.mediaJson);
            if (jsonObj != null ) {
                imedias = jsonObj.optJSONArray("imedias");
                attention = jsonObj.optString("attention");
                if (imedias != null && imedias.length() >= 1) {
                    jsonObj = imedias.optJSONObject(0);
                    if (jsonObj != null) {
                        id = jsonObj.optString("id");
                    }
                }
            }
        } catch (Throwable t){
        }

        if (!TextUtils.isEmpty(id) && CommentApi.containsFollowedId(id)) {
            template.followState = "true";
            careText.setTextColor(Color.parseColor("#ef5557"));
            careImage.setBackgroundResource(R.drawable.newssdk_care_added);
        } else {
            template.followState = "false";
            careText.setTextColor(Color.parseColor("#979797"));
            careImage.setBackgroundResource(R.drawable.newssdk_care_add);
        }

        final String attentionFin = attention;
        final String idFin = id;
        titleTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty followState ignores the tap. "true" sends an unfollow (action 2) and
                // "false" sends a follow (action 1). Either way a "follow_news" click is reported
                // with ext "&ext=<URL-encoded id>_cancel" or "_choose", and encoding errors are
                // swallowed. The displayed state changes only when toggleFollow's request
                // succeeds.
                if (TextUtils.isEmpty(template.followState)) {
                    return;
                }
                if (template.followState.equals("true")) {
                    //取消关注接口
                    toggleFollow(attentionFin, idFin, 2);
                    try {
                        ReportHelper.reportNewsClickTagged(getContext(), template, "follow_news",
                                SdkConst.getOpenApiC2Url(), "&ext=" + URLEncoder.encode(idFin, "utf8") + "_cancel");
                    } catch (Exception e) {
                    }
                } else if (template.followState.equals("false")) {
                    //关注接口
                    toggleFollow(attentionFin, idFin, 1);
                    try {
                        ReportHelper.reportNewsClickTagged(getContext(), template, "follow_news",
                                SdkConst.getOpenApiC2Url(), "&ext=" + URLEncoder.encode(idFin, "utf8") + "_choose");
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    //判断是否快速点击
    private boolean isClickThrottled() {
        // A tap within 500 ms of the last accepted one is rejected without moving lastClickTime.
        // For example, after a tap accepted at 1000 ms, a tap at 1300 is rejected and one at 1500
        // is accepted.
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - lastClickTime) < clickIntervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The title color and card background start from fixed defaults and take the theme's value for
     * sceneRStyle when the helper returns non-zero or non-null. When a related card is embedded,
     * every ThemedContainerView child receives the theme id and style, so the nested card recolors
     * along with this one.
     */
    private void applyTheme() {
        titleView.setTextColor(Color.parseColor("#2c2c2c"));
        int color = ThemeColorHelper.getFontColor(getContext(), sceneRStyle);
        if (color != 0) {
            titleView.setTextColor(color);
        }

        Drawable drawable = ThemeColorHelper.getNewsCardCareBg(getContext(), sceneRStyle);
        container.setBackgroundResource(R.drawable.newssdk_card_care_bg);
        if (drawable != null) {
            container.setBackgroundDrawable(drawable);
        }

        if (hasRelatedCard) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof ThemedContainerView) {
                        ((ThemedContainerView)view).onThemeChanged(sceneThemeId, sceneRStyle);
                }
            }
        }
    }

    /**
     * Runs CommentApi.setFollowState on a background thread for toggleAction 1 (follow) or 2
     * (unfollow). On the UI thread, it updates template.followState and the care text and icon
     * only when the returned data equals the action: data 1 after a follow gives "true", and data
     * 2 after an unfollow gives "false". Other data leaves everything as it was. A failed request
     * yields null, which throws inside handleResult and is swallowed.
     */
    private void toggleFollow(final String attention, final String id, final int toggleAction) {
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
                            template.followState = "true";
                            careText.setTextColor(Color.parseColor("#ef5557"));
                            careImage.setBackgroundResource(R.drawable.newssdk_care_added);
                        }

                    } else {
                        if (result.data == 2) {
                            template.followState = "false";
                            careText.setTextColor(Color.parseColor("#979797"));
                            careImage.setBackgroundResource(R.drawable.newssdk_care_add);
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
        // The "" argument is ignored by request(); the inputs come from the captured parameters.
        followTask.execute("");
    }

}
