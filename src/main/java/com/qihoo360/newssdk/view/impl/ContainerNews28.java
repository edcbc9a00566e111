/*
 * Renders one NewsItem as a tappable card with a thumbnail, the item's source text in the title
 * slot and a watch-count label parsed from the item's extra JSON. initView inflates the layout and
 * caches the views. updateView binds a new item and installs a click listener that marks the item
 * read, persists it, recolors the text and opens it. Text colors depend on the item's readState
 * and on the theme style in sceneRStyle, with fixed colors kept whenever a theme lookup returns 0.
 * Taps closer together than 500 ms are dropped.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ResourceType")
public class ContainerNews28 extends ThemedContainerView {

    private ViewGroup rootLayout;
    private ImageView thumbnailView;
    private TextView titleView;
    private TextView lookCountView;

    private NewsItem newsItem;
    /**
     * Uptime in milliseconds of the last tap that isFastClick accepted; it stays 0 until the first
     * tap.
     */
    private long lastClickTime = 0l;
    /**
     * Minimum gap in milliseconds between two accepted taps.
     */
    private long clickIntervalMs = 500;

    public ContainerNews28(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerNews28(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews28(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate model) {
        inflate(getContext(), R.layout.newssdk_container_news_28, this);

        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_28);
        titleView = (TextView) findViewById(R.id.huajiao_title_28);
        lookCountView = (TextView) findViewById(R.id.huajiao_look_count);
        thumbnailView = (ImageView) findViewById(R.id.huajiao_image_28A);
    }

    @Override
    public void updateView(BaseTemplate template) {
        // Rebinding the same NewsItem instance does nothing, so a redraw of the same row does not
        // reload the image or replace the click listener. Anything that is not a NewsItem is
        // ignored too.
        if (template == null || !(template instanceof NewsItem) || newsItem == template) {
            return;
        }

        newsItem = (NewsItem) template;

        // 必须在主线程中调用
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }
        // Image, text and colors are bound only after the main-thread check, because each of these
        // steps touches views.
        loadImage();

        bindText();
        applyTextColor(sceneRStyle);

        // The listener reads the newsItem field at tap time, not the item present when it was
        // created, so a later updateView points it at the new item.
        rootLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                if (newsItem != null) {
                    // The item is marked read (readState 1) and persisted before the text is
                    // rebound, so applyTextColor picks the read colors at once and ItemCache keeps
                    // the state for later loads.
                    newsItem.readState = 1;
                    ItemCache.persistItemForce(newsItem);
                    bindText();
                    applyTextColor(sceneRStyle);

                    // The item opens with the "huajiao" launch type, and the click is then
                    // reported for the same item.
                    ActivityLauncher.open(getContext(), "huajiao", newsItem);

                    ReportHelper.reportNewsClickSimple(getContext(), newsItem, null);
                }
            }
        });
    }

    @Override
    public BaseTemplate getTemplate() {
        return newsItem;
    }

    /**
     * Any Throwable from splitting or displaying is swallowed, and the thumbnail keeps whatever it
     * showed before.
     */
    private void loadImage() {
        try {
            if (thumbnailView != null && newsItem != null && !TextUtils.isEmpty(newsItem.imageUrls)) {
                // Example: imageUrls "a.jpg|b.jpg" splits into two entries and only "a.jpg" is
                // displayed. An empty imageUrls skips loading entirely.
                List<String> dataList = StringSplitter.split(newsItem.imageUrls, "|");
                if (dataList.size() >= 1) {
                    ImageDisplayer.getInstance().display(dataList.get(0), thumbnailView,
                            ImageDisplayOptions.getOptionsForType(getContext(), newsItem.type), getTemplate().scene, getTemplate().subscene);
                }
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    private void bindText() {
        // The title view shows the item's source field. An empty source leaves the earlier text in
        // place.
        if (titleView != null && !TextUtils.isEmpty(newsItem.source)) {
            titleView.setText(newsItem.source);
        }

        JSONObject extra = null;
        if (newsItem != null && newsItem.getExtraData() != null) {
            try {
                extra = new JSONObject(newsItem.getExtraData());
                if (extra != null) {
                    // optString returns "" for a missing key, and the label is then emptied.
                    String watchCount = extra.optString("hjnum");
                    // Example: extra {"hjnum":"120"} fills the label from the huajiao_watches
                    // string with "120" as its argument.
                    if (lookCountView != null)
                        lookCountView.setText(TextUtils.isEmpty(watchCount) ? "" : getContext().getString(R.string.huajiao_watches,watchCount));
                }
            } catch (JSONException e) {
                // A malformed extra string is only logged, and the label keeps its earlier text.
                e.printStackTrace();
            }
        }
    }

    /**
     * A readState of 1 selects the read colors and 0 the unread ones; any other value changes no
     * color. Each view first gets a fixed color, which a theme color then replaces unless the
     * lookup returned 0. Only the title differs between the two states, because the count label
     * uses the second-level color in both.
     */
    private void applyTextColor(int sceneRStyle) {
        switch (newsItem.readState) {
            case 1:
                if (titleView != null && !TextUtils.isEmpty(newsItem.source)) {
                    titleView.setTextColor(Color.parseColor("#878787"));
                    int secondColor = getThemeColorSecondLevel(getContext(), sceneRStyle, 0x878787);
                    if (secondColor != 0) {
                        titleView.setTextColor(secondColor);
                    }
                }

                if (lookCountView != null && newsItem.getExtraData() != null) {
                    lookCountView.setTextColor(Color.parseColor("#878787"));
                    int secondColor = getThemeColorSecondLevel(getContext(), sceneRStyle, 0x878787);
                    if (secondColor != 0) {
                        lookCountView.setTextColor(secondColor);
                    }
                }
                break;

            case 0:
                if (titleView != null && !TextUtils.isEmpty(newsItem.source)) {
                    titleView.setTextColor(Color.parseColor("#4d4d4d"));
                    int firstColor = getThemeColor(getContext(), sceneRStyle, 0x4d4d4d);
                    if (firstColor != 0) {
                        titleView.setTextColor(firstColor);
                    }
                }

                if (lookCountView != null && newsItem.getExtraData() != null) {
                    lookCountView.setTextColor(Color.parseColor("#878787"));
                    int secondColor = getThemeColorSecondLevel(getContext(), sceneRStyle, 0x878787);
                    if (secondColor != 0) {
                        lookCountView.setTextColor(secondColor);
                    }
                }
                break;
        }

    }

    /**
     * Looks up the primary font color attribute in the style array named by sceneRStyle and
     * returns defaultValue when the attribute is absent. It returns 0 when the array cannot be
     * obtained, and it recycles the array before returning.
     */
    @SuppressWarnings("deprecation")
    private static int getThemeColor(Context context, int sceneRStyle, int defaultValue) {
        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(sceneRStyle);
        } catch (Exception e) {
        }

        if (array == null) {
            return 0;
        }

        int color = array.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, defaultValue);

        array.recycle();

        return color;
    }

    /**
     * Works like getThemeColor but reads the second-level font color attribute.
     */
    @SuppressWarnings("deprecation")
    private static int getThemeColorSecondLevel(Context context, int sceneRStyle, int defaultValue) {
        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(sceneRStyle);
        } catch (Exception e) {
        }

        if (array == null) {
            return 0;
        }

        int color = array.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, defaultValue);

        array.recycle();

        return color;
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
    public void onFocus(boolean focused) {
    }

    /**
     * Rebinds the text and reapplies the colors with the current sceneRStyle so the card follows
     * the new theme.
     */
    @Override
    public void onThemeChanged() {
        bindText();
        applyTextColor(sceneRStyle);
    }

    /**
     * Reloads the thumbnail on every switch, whatever the new value.
     */
    @Override
    public void onImageEnableChange(boolean enable) {
        loadImage();
    }

    /**
     * Returns true for a tap that comes less than clickIntervalMs after the last accepted one.
     * Rejected taps do not move lastClickTime. Example: taps at 1000, 1300 and 1600 ms give false,
     * true and false, because 1600 is 600 ms after the accepted tap at 1000.
     */
    private boolean isFastClick() {
        long currentTime = SystemClock.uptimeMillis();
        if (Math.abs(currentTime - lastClickTime) < clickIntervalMs) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

}
