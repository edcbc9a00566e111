/*
 * Renders a video NewsItem as a card with a thumbnail, title, video count, source icon and name,
 * an optional colored tag, a play count and a share button. initView inflates the layout and sends
 * clicks from the root, the display row and the share area to onClick, which drops taps less than
 * 500 ms apart and then dispatches on view id. A root tap opens and reports the item. A share tap
 * builds ShareData from the item and SDK identity values and shows a share dialog. updateView
 * binds a new item and ignores repeats of the same instance. onThemeChanged recolors the source
 * text and reloads the share icon.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.request.report.dot.PageInfo;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.manager.PageLifecycle;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.share.ShareData;
import com.qihoo360.newssdk.share.ShareDialog;
import com.qihoo360.newssdk.share.ShareHelper;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.DeviceIdUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.NewsItemBinder;
import com.qihoo360.newssdk.view.action.ViewUtils;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ResourceType")
public class ContainerNews29 extends ThemedContainerView implements View.OnClickListener, PageLifecycle {
    /**
     * Share area and its icon; applyShareIcon replaces the icon drawable whenever the theme
     * changes.
     */
    protected LinearLayout shareLayout;
    protected ImageView shareImage;
    /**
     * Read once from NewsSDK when the class is loaded.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    private ImageView thumbnailView;
    private TextView videoNumView;
    private LinearLayout displayLayout;
    private TextView timesWatchedView;

    private ImageView fromIconView;
    private TextView sourceView;
    private TextView titleView;
    private TextView topTagView;
    private View rootView;

    private NewsItem newsItem;

    /**
     * Uptime of the last accepted tap. All click targets of this card share it, so one debounce
     * covers them all.
     */
    private long lastClickTime = 0l;
    private long clickIntervalMs = 500;

    public ContainerNews29(Context context, BaseTemplate model) {
        super(context, model);
    }

    public ContainerNews29(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews29(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate model) {
        inflate(getContext(), R.layout.newssdk_container_news_29, this);

        rootView = this.findViewById(R.id.news_root_layout_29);
        titleView = (TextView) this.findViewById(R.id.news_title_29);
        thumbnailView = (ImageView) this.findViewById(R.id.news_image_29A);
        videoNumView = (TextView) findViewById(R.id.news_video_num_29);
        displayLayout = (LinearLayout) this.findViewById(R.id.news_display_29);
        timesWatchedView = (TextView) findViewById(R.id.news_times_watched_29);
        fromIconView = (ImageView) findViewById(R.id.news_fromicon_29);
        sourceView = (TextView) findViewById(R.id.news_source_29);
        topTagView = (TextView) this.findViewById(R.id.tv_news_top);
        shareImage = (ImageView) findViewById(R.id.newssdk_shareImageBtn_29);
        shareLayout = (LinearLayout) findViewById(R.id.newssdk_share_29);

        // All three targets use this card as their listener. In onClick only the root and share
        // ids lead to an action.
        displayLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    @Override
    public void updateView(BaseTemplate template) {
        // Rebinding the same instance does nothing, and anything that is not a NewsItem is
        // ignored.
        if (template == null || !(template instanceof NewsItem) || newsItem == template) {
            return;
        }

        newsItem = (NewsItem) template;

        // An empty title leaves the previous text in the view.
        if (titleView != null && !TextUtils.isEmpty(newsItem.title)) {
            titleView.setText(newsItem.title);
        }

        videoNumView.setText(newsItem.videoNum);

        // The whole imageUrls string is passed as one address, with color options built from the
        // NewsSDK context.
        ImageDisplayer.getInstance().display(newsItem.imageUrls, thumbnailView,
                ImageDisplayOptions.getColorOptionsB(NewsSDK.getContext()), newsItem.scene, newsItem.subscene);


        ViewUtils.loadIcon(fromIconView, newsItem.fromIcon, newsItem.scene, newsItem.subscene);
        sourceView.setText(newsItem.source);

        JSONArray array = newsItem.tags;
        // The tag is hidden first, so a reused card never keeps an earlier tag when the new item
        // has no tag or an incomplete one.
        topTagView.setVisibility(View.GONE);
        if (array != null && array.length() > 0) {
            // Only the first tag is used, and only when both content and color are non-empty. The
            // color holds hex digits without "#": "ff6600" becomes "#ff6600" for the text and for
            // the stroke drawable built with 0.5 dp and 2 dp sizes.
            JSONObject obj = array.optJSONObject(0);
            String content = obj.optString("content");
            String color = obj.optString("color");

            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(color)) {
                topTagView.setText(content);
                topTagView.setVisibility(View.VISIBLE);
                topTagView.setTextColor(Color.parseColor("#" + color));

                topTagView.setBackgroundDrawable(ViewUtils.createStrokeDrawable(DensityUtils.dip2px(getContext(), 0.5f), Color.parseColor("#" + color),
                        DensityUtils.dip2px(getContext(), 2.0f)));
            }
        }

        if (timesWatchedView != null) {
            JSONObject extra = null;
            // The play count is shown only when the video extra data is non-empty, and hidden
            // otherwise. If parsing fails, the count stays hidden.
            if (newsItem != null && !TextUtils.isEmpty(newsItem.getVideoExtraData())) {
                timesWatchedView.setVisibility(View.GONE);
                try {
                    extra = new JSONObject(newsItem.getVideoExtraData());
                    if (extra != null) {
                        // formatCount turns the raw playCnt string into the form passed to the
                        // video_timeswatched string.
                        String playCnt = ViewUtils.formatCount(extra.optString("playCnt"));
                        timesWatchedView.setText(NewsSDK.getContext().getString(R.string.video_timeswatched, playCnt));
                        timesWatchedView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            } else {
                timesWatchedView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (isFastClick()) {
            return;
        }
        // A root tap opens the item and reports it against the open API URL with the
        // "&where=v_list" suffix.
        if (view.getId() == R.id.news_root_layout_29) {
            ActivityLauncher.openNews(getContext(), newsItem);
            ReportHelper.reportNewsClickTagged(getContext(), newsItem, "", SdkConst.getOpenApiUrl(), "&where=v_list");
        } else if (view.getId() == R.id.newssdk_share_29) {
            // The tag "list_more_video" ends up in shareData.extra.
            shareNews(view, "list_more_video");
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        return newsItem;
    }


    @Override
    public void onThemeChanged() {
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
        applyShareIcon(sceneRStyle);
    }

    /**
     * Reads the share icon drawable from the style array named by sceneRStyle and recycles the
     * array. If the array cannot be obtained, the icon is left unchanged.
     */
    private void applyShareIcon(int sceneRStyle) {
        TypedArray array = null;
        try {
            array = getContext().getResources().obtainTypedArray(sceneRStyle);
        } catch (Exception e) {
        }

        if (array == null) {
            return;
        }

        Drawable shareDrawable = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_videoshare_white);

        array.recycle();

        shareImage.setImageDrawable(shareDrawable);
    }

    /**
     * Builds the share payload from the item's URL, title, text and image plus the SDK's package
     * name, app key, device id, version and market.
     */
    private void shareNews(View view, String tag) {
        String url = newsItem.url;

        String sid = NewsSDK.getPkgName();
        String wid = DeviceIdUtils.getWid(getContext());
        String sign = NewsSDK.getAppKey();
        String version = NewsSDK.getVersion();

        String postParameters = "";
        // The joining character depends on whether the URL already has a query. Example: "a/b"
        // gets "?sign=…" and "a/b?id=1" gets "&sign=…", so the parameters extend the existing
        // query instead of starting a second one.
        if (url.contains("?")) {
            postParameters = "&sign=" + sign + "&sid=" + sid + "&wid=" + wid + "&version=" + version + "&news_sdk_version=" + NewsSDK.getNewsSdkVersion()
                    + "&market=" + NewsSDK.getMarket();
        } else {
            postParameters = "?sign=" + sign + "&sid=" + sid + "&wid=" + wid + "&version=" + version + "&news_sdk_version=" + NewsSDK.getNewsSdkVersion()
                    + "&market=" + NewsSDK.getMarket();
        }

        ShareData shareData = new ShareData();
        shareData.shareUrl = url + postParameters;
        // Example: source "S" and title "T" give the share title "【S】T". Without a source, only
        // the title is used.
        if (!TextUtils.isEmpty(newsItem.source)) {
            shareData.title = "【" + newsItem.source + "】" + newsItem.title;
        } else {
            shareData.title = newsItem.title;
        }

        // The description is preferred, and the summary is used when the description is empty.
        if (!TextUtils.isEmpty(newsItem.description)) {
            shareData.content = newsItem.description;
        } else {
            shareData.content = newsItem.summary;
        }

        shareData.type = "v_sj";
        shareData.firstImageUrl = ShareHelper.stripSuffix(newsItem.imageUrls);

        // url mirrors shareUrl, appended parameters included.
        shareData.url = shareData.shareUrl;
        // claimUrl carries the URI-encoded rawUrl, the app key, the device id, the network type
        // and the SDK version as query parameters.
        shareData.claimUrl = "http://video.example/report/detail?url=" + Uri.encode(newsItem.rawUrl) + "&sign=" + NewsSDK.getAppKey() + "&uid=" +
                DeviceIdUtils.getWid(getContext()) + "&device=0" + "&net=" + NetworkUtils.getNetType(getContext()) + "&version=" + NewsSDK.getVersion();
        shareData.image = PageInfo.fromItem(newsItem);

        // Any failure while encoding leaves referSource as PageInfo.fromItem set it.
        try {
            shareData.image.referSource = URLEncoder.encode(newsItem.rawUrl);
        } catch (Throwable t) {
        }

        shareData.extra = tag;

        // The dialog is anchored to the tapped share view, and show2 displays it with the
        // assembled data.
        ShareDialog shareDialog = ShareDialog.create(getContext(), view, null, true);
        shareDialog.show2(shareData);
    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

    /**
     * Reports a tap as too fast when it comes less than clickIntervalMs after the last accepted
     * one. Rejected taps do not reset the timer.
     */
    private boolean isFastClick() {
        long currentTime = SystemClock.uptimeMillis();
        if (Math.abs(currentTime - lastClickTime) < clickIntervalMs) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    public void onTabSelected(int pos, String tag) {

    }
}
