/*
 * Renders one ad item in a feed as a card with a title, a description, a large image, a tag label,
 * an ignore button and, for items whose actionType is 1, a progress button that tracks downloading
 * and installing an app. initView inflates the layout and registers the card with one of two
 * download event sources, chosen by NewsSDK.isSupportCustomMvadDownload. The events update
 * template.installState and template.downloadState, then post refreshViews to a shared Handler.
 * The installState code decides both the progress button's label and look in refreshViews and the
 * action taken by handleAppClick: start, pause or open. Clicks pass a shared debounce, and then go
 * through the cached ad object's click callback, whose result code picks between launching a path
 * (0) and handling the app action (1).
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ak.android.other.news.ActCallBack;
import com.ak.android.other.news.DownloadUtil;
import com.ak.android.other.news.Na;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.AdTemplateItem;
import com.qihoo360.newssdk.control.broadcast.ApkDownloadListener;
import com.qihoo360.newssdk.control.broadcast.ApkDownloadManager;
import com.qihoo360.newssdk.control.broadcast.DownloadListener2;
import com.qihoo360.newssdk.control.broadcast.DownloadReceiverManager;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.page.app.view.AppDetailTextProgressBar;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.util.PackageUtils;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.ConfirmDialog;
import com.qihoo360.newssdk.view.action.DownloadHelper;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

import org.json.JSONObject;

/**
 * Listens to both download event interfaces, but initView registers it with only one source, so
 * only one family of callbacks is expected to fire for a given card.
 */
public class ContainerMvSdk1702 extends ThemedContainerView
        implements DownloadListener2, ApkDownloadListener, IgnorePopupHelper.IgnoreClickListener {
    /**
     * Read once when the class is initialized; it gates only the Log.d calls.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();

    private ViewGroup rootLayout;
    private TextView titleView;
    private TextView descView;
    private ImageView imageView;
    private TextView typeView;
    private View ignoreView;
    private AppDetailTextProgressBar progressBar;

    /**
     * Handler() with no arguments binds to the looper of the thread that initializes this class.
     * Every instance shares it, so postRefresh runs refreshViews on that looper instead of on the
     * thread that delivered the event.
     */
    private static Handler handler = new Handler();

    /**
     * Null until the first updateView with an AdTemplateItem. The download callbacks, refreshViews
     * and the click handlers all read and write this same object, so its installState is the
     * single source of truth for the button.
     */
    private AdTemplateItem template;

    public ContainerMvSdk1702(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerMvSdk1702(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerMvSdk1702(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before updateView, because every view field used later is looked up here from the
     * inflated layout.
     */
    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_mvsdk_1702, this);

        rootLayout = (LinearLayout) findViewById(R.id.mvsdk_root_layout_1702);
        titleView = (TextView) findViewById(R.id.mvsdk_title_1702);
        descView = (TextView) findViewById(R.id.mvsdk_desc_1702);
        imageView = (ImageView) findViewById(R.id.mvsdk_large_image_1702);
        typeView = (TextView) findViewById(R.id.mvsdk_type_1702);
        ignoreView = findViewById(R.id.mvsdk_ignore_1702);
        progressBar = (AppDetailTextProgressBar) findViewById(R.id.mvsdk_progress_1702);

        // The same flag is checked again in startDownload, pauseDownload, cancelDownload and
        // openApp. If its value changes, the actions would go to a different backend than the one
        // this card listens to.
        if (NewsSDK.isSupportCustomMvadDownload()) {
            DownloadReceiverManager.addListener(this);
        } else {
            ApkDownloadManager.addListener(this);
        }
    }

    /**
     * Binds a new item to the card. Calling it again with the same instance does nothing, so the
     * showing report and the listeners are not repeated for an item that is rebound.
     */
    @Override
    public void updateView(BaseTemplate template) {
        // Compares by reference, so an equal but different AdTemplateItem still triggers a full
        // rebind.
        if (template != null && template instanceof AdTemplateItem && template != this.template) {

            setVisibility(View.VISIBLE);

            this.template = (AdTemplateItem) template;

            // Only app items show the progress button. For all others it is hidden, although
            // bindListeners still attaches its click handlers.
            if (this.template.actionType == 1) {
                progressBar.setVisibility(View.VISIBLE);
                // Brings installState in line with the device. If the package is present, the
                // state becomes 12 (open). If the state says 12 but the app has since been
                // uninstalled, it falls back to 1, which shows the download label again.
                if (!TextUtils.isEmpty(this.template.appPkg)
                        && PackageUtils.isPackageInstalled(getContext(), this.template.appPkg)) {
                    this.template.installState = 12;
                }
                if (this.template.installState == 12
                        && !TextUtils.isEmpty(this.template.appPkg)
                        && !PackageUtils.isPackageInstalled(getContext(), this.template.appPkg)) {
                    this.template.installState = 1;
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // applyTheme runs before refreshViews so that the highlight drawable set for states 9
            // to 12 overrides the themed look, not the other way round.
            applyTheme();
            refreshViews();
            loadImage();
            bindListeners();

            // Reported only after the views are filled, and only when a cached ad object exists.
            // Without one, the item is shown without any report.
            Object adObj = this.template.getCachedAd();
            if (adObj != null) {
                Na adCallback = (Na) adObj;
                adCallback.onNaAdShowed(this, 1);
            }
        }
    }

    /**
     * Returns null before the first successful updateView.
     */
    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    /**
     * Called by every download callback after it changes the template, so the text change happens
     * on the Handler's looper.
     */
    private void postRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });
    }

    /**
     * Only sets text for non-empty values. An empty title or description keeps whatever text the
     * view already had, which may come from a previously bound item.
     */
    private void refreshViews() {
        if (titleView != null && !TextUtils.isEmpty(template.title)) {
            titleView.setText(template.title);
        }
        if (descView != null && !TextUtils.isEmpty(template.desc)) {
            descView.setText(template.desc);
        }

        // Symmetric 3dp left and right padding, and a negative 0.5dp top and bottom to tighten the
        // tag label vertically.
        if (typeView != null) {
            typeView.setPadding(
                    DensityUtils.dipToPx(getContext(), 3),
                    -DensityUtils.dipToPx(getContext(), 0.5f),
                    DensityUtils.dipToPx(getContext(), 3),
                    -DensityUtils.dipToPx(getContext(), 0.5f)
            );
        }

        //progressbar
        if (progressBar != null) {
            // installState codes map to labels here. 1, 5, 6 and 7 show download; 2 and 3 show a
            // percentage; 4 shows resume; 8, 9 and 11 show install; 10 shows installing; 12 shows
            // open. Any other value leaves the button unchanged.
            switch (template.installState) {
                case 1:
                    applyTheme();
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 2:
                    // Shows a fixed 0% without reading downloadState.
                    progressBar.setText("0%", 0);
                    break;
                case 3:
                    applyTheme();
                    // For example, downloadState 42 gives the text "42%" and a bar filled to 42.
                    // applyTheme runs first so that a highlight left from states 9 to 12 is
                    // replaced by the themed look.
                    progressBar.setText(template.downloadState + "%", template.downloadState);
                    break;
                case 4:
                    // Keeps the bar at the last downloadState so a paused download still shows how
                    // far it got.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_resume), template.downloadState);
                    break;
                case 5:
                    // Unlike case 1, cases 5 to 7 do not call applyTheme, so the button keeps
                    // whatever drawable and text color it had before.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 6:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 7:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 8:
                    // The install label with an empty bar. Cases 9 and 11 show the same label but
                    // keep the current progress and switch to the highlight look.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), template.downloadState);
                    // Cases 9 to 12 swap in a highlight drawable and text color; applyTheme, called
                    // in cases 1 and 3, restores the themed look.
                    Drawable progressDrawable2 = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(progressDrawable2);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 10:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_installing), template.downloadState);
                    Drawable progressDrawable1 = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(progressDrawable1);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 11:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), template.downloadState);
                    Drawable progressDrawable3 = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(progressDrawable3);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 12:
                    // The open label. handleAppClick maps this state to openApp.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_open), template.downloadState);
                    Drawable progressDrawable4 = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(progressDrawable4);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                // Unknown codes, including the default 0 of a new item, leave the previous label
                // in place.
                default:
                    break;
            }
        }

    }

    /**
     * Does nothing when the item has no contentImg, so a card reused from another item keeps the
     * old image. The scene and subscene of the bound template are passed along to the displayer.
     */
    private void loadImage() {
        if (imageView != null && !TextUtils.isEmpty(template.contentImg)) {
            ImageDisplayer.getInstance().display(
                    template.contentImg,
                    imageView,
                    ImageDisplayOptions.getColorOptionsB(getContext()),
                    getTemplate().scene, getTemplate().subscene);
        }
    }

    /**
     * Runs on every rebind and replaces the listeners set for the previous item. Each handler
     * reads the template field when it fires, not when it was created.
     */
    private void bindListeners() {
        // The whole card is clickable only for non-app items. App items are driven through the
        // progress button instead.
        if (rootLayout != null && template.actionType != 1) {
            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The root and the progress button share lastClickTime, so a tap on one blocks
                    // a tap on the other within the interval.
                    if (isRapidClick()) {
                        return;
                    }

                    Object adObj = template.getCachedAd();
                    if (adObj == null) {
                        return;
                    }
                    Na adCallback = (Na) adObj;
                    adCallback.onNaAdClick(null, ContainerMvSdk1702.this, 1, new ActCallBack() {

                        @Override
                        public void onActionCall(int arg0, JSONObject arg1) {
                            if (debugEnabled) {
                                Log.d("ContainerMvSdk1702", "root onClick arg0:" + arg0 + " arg1:" + arg1);
                            }
                            // A result code of 0 with a JSON payload fills the template's path
                            // fields before launching. Any other code, or a null payload, does
                            // nothing beyond the log.
                            if (arg0 == 0 && arg1 != null) {
                                template.applyPathFields(arg1);
                                ActivityLauncher.launchPath(getContext(), template.path, template);
                            }
                        }
                    });
                }
            });
        }

        // Made visible first so that a card reused from an item with forceHideIgnoreButton set
        // shows the button again.
        if (ignoreView != null) {
            ignoreView.setVisibility(View.VISIBLE);
            if (template.forceHideIgnoreButton) {
                ignoreView.setVisibility(View.GONE);
            }
            // The listener is set even when the button is hidden. It only has an effect while the
            // button is visible.
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.showIgnoreMenu(getContext(), ContainerMvSdk1702.this, ignoreView, template, ContainerMvSdk1702.this);
                }
            });
        }

        // The click goes through the cached ad callback and then handleAppClick. The long press
        // skips both the debounce and the callback and goes straight to the cancel prompt.
        if (progressBar != null) {
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRapidClick()) {
                        return;
                    }

                    Object adObj = template.getCachedAd();
                    if (adObj == null) {
                        return;
                    }
                    Na adCallback = (Na) adObj;
                    adCallback.onNaAdClick(null, ContainerMvSdk1702.this, 1, new ActCallBack() {

                        @Override
                        public void onActionCall(int arg0, JSONObject arg1) {
                            if (debugEnabled) {
                                Log.d("ContainerMvSdk1702", "app onClick arg0:" + arg0 +
                                        " arg1:" + arg1);
                            }

                            // Only result code 1 with a payload applies the app fields and runs
                            // the app action. This differs from the root click, which acts on code
                            // 0.
                            if (arg0 == 1 && arg1 != null) {
                                template.applyAppFields(arg1);
                                handleAppClick();
                            }
                        }
                    });
                }
            });

            progressBar.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handleAppLongClick();
                    // Returning true consumes the long press, so releasing the finger does not
                    // also deliver the normal click.
                    return true;
                }
            });
        }
    }

    /**
     * Sets the default look first and then overrides it with theme colors wherever a helper
     * returns non-zero. The progress bar, the tag, the description and the title each follow this
     * pattern. It dereferences every view field, so it is only valid after initView.
     */
    private void applyTheme() {
        // A value of 0 from the helper means no theme color, and the defaults set below are kept.
        int color = ThemeColorHelper.getApullAppAdColor(getContext(), sceneRStyle);

        //更新下载进度条颜色
        progressBar.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable progressbarBackgroundDrawable =
                ImageUtils.createRoundedDrawable(getContext(),
                        DensityUtils.dipToPx(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        progressBar.setBackgroundDrawable(progressbarBackgroundDrawable);

        Drawable progressDrawable = ImageUtils.createRoundedDrawable(getContext(),
                DensityUtils.dipToPx(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        progressBar.setProgressDrawable(progressDrawable);
        progressBar.setTextDimen(DensityUtils.dipToPx(getContext(), 12));

        // With a theme color, both the outline background and the progress fill are rebuilt in
        // that color, and the text takes it too.
        if (color != 0) {
            progressBar.setTextColor(color);
            Drawable progressbarBackgroundDrawable2 = ImageUtils.createRoundedDrawable(getContext(),
                    DensityUtils.dipToPx(getContext(), 4), color, 0, false);
            progressBar.setBackgroundDrawable(progressbarBackgroundDrawable2);

            Drawable progressDrawable2 = ImageUtils.createRoundedDrawable(getContext(),
                    DensityUtils.dipToPx(getContext(), 4), color, Color.parseColor("#14000000"), true);
            progressBar.setProgressDrawable(progressDrawable2);
        }

        //更新角标 更新颜色
        typeView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));

        Drawable typeDr = ImageUtils.createRoundedDrawable(getContext(),
                DensityUtils.dipToPx(getContext(), 3),
                getContext().getResources().getColor(R.color.common_font_color_4), 0, false);

        typeView.setBackgroundDrawable(typeDr);

        if (color != 0) {

            typeView.setTextColor(color);

            Drawable typeDr2 = ImageUtils.createRoundedDrawable(getContext(),
                    DensityUtils.dipToPx(getContext(), 3), color, 0, false);

            typeView.setBackgroundDrawable(typeDr2);
        }

        //黑色
        int color2 = ThemeColorHelper.getFontColor(getContext(), sceneRStyle);
        // A fixed default color, replaced only when the theme gives a non-zero font color.
        descView.setTextColor(Color.parseColor("#2c2c2c"));
        if (color2 != 0) {
            descView.setTextColor(color2);
        }

        //灰色
        int color3 = ThemeColorHelper.getFontColorSecondLevel(getContext(), sceneRStyle);
        // The title uses the second-level font color of the theme, falling back to a fixed value
        // when the helper returns 0.
        titleView.setTextColor(Color.parseColor("#878787"));
        if (color3 != 0) {
            titleView.setTextColor(color3);
        }
    }

    /**
     * Restyles the views only. The label text and the highlight for states 9 to 12 stay until the
     * next refreshViews.
     */
    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    /**
     * The flag is not read here; the image request is simply reissued for the current item.
     */
    @Override
    public void onImageEnableChange(boolean isImageEnable) {
        loadImage();
    }

    /**
     * The chosen reasons are not used; only the template is handed on.
     */
    @Override
    public void onIgnoreClick(List<String> reasons) {
        ActivityLauncher.handleIgnore(template);
    }


    /**
     * Entry point for a confirmed progress-button click. It checks the required fields, reconciles
     * installState with the device, and then dispatches on the state.
     */
    private void handleAppClick() {
        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "handleAppClick");
        }

        // All four fields must be non-empty. If any is missing, the click is logged and dropped,
        // so the button does nothing.
        if (TextUtils.isEmpty(template.appMd5)
                || TextUtils.isEmpty(template.appName)
                || TextUtils.isEmpty(template.appPkg)
                || TextUtils.isEmpty(template.path)) {
            Log.e("ContainerMvSdk1702", "handleAppClick args wrong");
            return;
        }

        // The same reconciliation as in updateView, repeated because the app may have been
        // installed or removed while the card was on screen.
        if (!TextUtils.isEmpty(template.appPkg)
                && PackageUtils.isPackageInstalled(getContext(), template.appPkg)) {
            this.template.installState = 12;
        }
        if (template.installState == 12
                && !TextUtils.isEmpty(template.appPkg)
                && !PackageUtils.isPackageInstalled(getContext(), template.appPkg)) {
            this.template.installState = 1;
        }

        // Idle, paused, canceled, failed, finished and install-pending states all lead to a
        // download request. States 2 and 3 pause, 12 opens, and 10 (installing) or any unlisted
        // code does nothing.
        if (template.installState == 1
                || template.installState == 4
                || template.installState == 5
                || template.installState == 6
                || template.installState == 7
                || template.installState == 8
                || template.installState == 9
                || template.installState == 11) {
            confirmDownload();
        } else if (template.installState == 2
                || template.installState == 3) {
            pauseDownload();
        } else if (template.installState == 12) {
            openApp();
        }
    }

    /**
     * Offers cancellation only while a download is queued, in progress, paused or failed. Other
     * states ignore the long press.
     */
    private void handleAppLongClick() {
        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "handleAppLongClick");
        }

        if (TextUtils.isEmpty(template.appMd5)
                || TextUtils.isEmpty(template.appName)
                || TextUtils.isEmpty(template.appPkg)
                || TextUtils.isEmpty(template.path)) {
            Log.e("ContainerMvSdk1702", "handleAppLongClick args wrong");
            return;
        }

        // For example, installState 3 with appName set shows the cancel prompt, while installState
        // 8 returns without any dialog.
        if (template.installState == 2
                || template.installState == 3
                || template.installState == 4
                || template.installState == 7) {

            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, template.appName);

            ConfirmDialog box = new ConfirmDialog(getContext(), title, body, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClickOk() {
                    cancelDownload();
                }

                @Override
                public void onClickCancel() {
                }
            });
            // Any failure to show the dialog is swallowed, so the long press then has no visible
            // effect.
            try {
                box.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Without a network connection, a toast is shown and nothing starts. On a connection other
     * than Wi-Fi, the user must confirm first. On Wi-Fi, the download starts immediately.
     */
    private void confirmDownload() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (!NetworkUtils.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);

                ConfirmDialog box = new ConfirmDialog(getContext(), title, body, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClickOk() {
                        startDownload();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });

                // As with the cancel prompt, a dialog that cannot be shown silently drops the
                // request.
                try {
                    box.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                }
            } else {
                startDownload();
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The custom helper takes the whole template, while DownloadUtil is addressed only by mode and
     * key. Those are the same identifiers the two listener families use to match their events.
     */
    private void startDownload() {
        if (NewsSDK.isSupportCustomMvadDownload()) {
            DownloadHelper.startDownload(getContext(), template);
        } else {
            DownloadUtil.startDownload(getContext(), template.mode, template.key);
        }

        // The toast is best effort. Failing to format or show it does not undo the download
        // request made above.
        try {
            String text = getContext().getResources().getString(R.string.newssdk_app_start_downloading, template.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {

        }
    }

    /**
     * Chosen for states 2 and 3. The resulting pause event sets state 4, which turns the label
     * into resume.
     */
    private void pauseDownload() {
        if (NewsSDK.isSupportCustomMvadDownload()) {
            DownloadHelper.pauseDownload(getContext(), template);
        } else {
            DownloadUtil.pauseDownload(getContext(), template.mode, template.key);
        }

        try {
            String text = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, template.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {

        }
    }

    /**
     * Reached only from the long-press dialog's OK button. The canceled event that follows sets
     * state 5.
     */
    private void cancelDownload() {
        if (NewsSDK.isSupportCustomMvadDownload()) {
            DownloadHelper.cancelDownload(getContext(), template);
        } else {
            DownloadUtil.cancelDownload(getContext(), template.mode, template.key);
        }

        try {
            String text = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, template.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {

        }
    }

    /**
     * Both branches start the package's launch activity in a new task, clearing activities above
     * it if it is already running.
     */
    protected void openApp() {
        if (NewsSDK.isSupportCustomMvadDownload()) {
            try {
                // In the custom-download mode, the activation is reported before launching. An
                // exception here also skips the launch, because both share the same try block.
                DownloadUtil.onApkActived(getContext(), template.mode, template.key);
                Intent i = new Intent();
                // The Intent created on the previous line is replaced at once by the launch
                // intent. If no launch intent exists, the exception is caught and nothing opens.
                i = getContext().getPackageManager().getLaunchIntentForPackage(template.appPkg);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(i);
                Log.d("ContainerMvSdk1702", "openApp package_name:" + template.appPkg);
            } catch (Exception e) {
            }
        } else {
            try {
                Intent i = new Intent();
                i = getContext().getPackageManager().getLaunchIntentForPackage(template.appPkg);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(i);
                Log.d("ContainerMvSdk1702", "openApp package_name:" + template.appPkg);
            } catch (Exception e) {
            }
        }

    }

    /**
     * DownloadListener2 callbacks match events by downloadId. Empty ids and ids of other items are
     * ignored, because every card receives every event.
     */
    @Override
    public void onDownload(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // State 1 still shows the download label until the first progress event switches it to 3.
        template.installState = 1;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onDownload downloadid:" + downloadId);
        }
        // Of the DownloadListener2 callbacks, only start, progress, finish, failure and install
        // are forwarded to DownloadUtil. Pause, resume, cancel and the install steps before
        // completion update the card only.
        DownloadUtil.onDownloadStarted(getContext(), template.mode, template.key);
    }

    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Both fields are written before the refresh is posted, so refreshViews reads a consistent
        // pair when it runs.
        template.installState = 3;
        template.downloadState = progress;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onProgressUpdate downloadid:" + downloadId + " progress:" + progress);
        }


        DownloadUtil.onDownloadProgress(getContext(), template.mode, template.key, progress);
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        template.installState = 8;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onDownloadFinished downloadid:" + downloadId);
        }

        DownloadUtil.onDownloadCompleted(getContext(), template.mode, template.key);
    }

    /**
     * Maps to state 7. A later click offers downloading again, and a long press offers cancelling.
     */
    @Override
    public void onDownloadFailed(String downloadId, int reason) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        template.installState = 7;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onDownloadFailed downloadid:" + downloadId);
        }

        // The failure reason is passed on with an empty message string.
        DownloadUtil.onDownloadError(getContext(), template.mode, template.key, reason, "");
    }

    /**
     * Pause gives state 4. The next tap on the button goes to confirmDownload rather than to a
     * separate resume call.
     */
    @Override
    public void onDownloadPaused(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        template.installState = 4;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onDownloadPaused downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        template.installState = 1;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onDownloadResumed downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        template.installState = 5;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onDownloadCanceled downloadid:" + downloadId);
        }
    }

    /**
     * States 9, 10 and 11 use the highlight drawable set in refreshViews. State 10 is the only one
     * that ignores taps.
     */
    @Override
    public void onStartInstallApk(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        template.installState = 9;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onStartInstallApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onInstallingApk(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        template.installState = 10;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onInstallingApk downloadid:" + downloadId);
        }
    }

    /**
     * Also stores loadState on the template. Nothing in this class reads it.
     */
    @Override
    public void onApkInstalled(String downloadId, int loadState) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        template.installState = 12;
        template.loadState = loadState;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onApkInstalled downloadid:" + downloadId);
        }

        DownloadUtil.onApkInstalled(getContext(), template.mode, template.key);
    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        template.installState = 11;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onApkInstallFailed downloadid:" + downloadId);
        }
    }

    /**
     * ApkDownloadListener callbacks match events by template.key instead of downloadId, and they
     * only update the card. None of them reports to DownloadUtil.
     */
    @Override
    public void onApkDownloadStart(String key) {
        if (TextUtils.isEmpty(key) || !key.equals(template.key)) {
            return;
        }
        // As in onDownload, state 1 keeps the download label until progress arrives.
        template.installState = 1;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onApkDownloadStart key:" + key);
        }

    }

    @Override
    public void onApkDownloadProgress(String key, int progress) {
        if (TextUtils.isEmpty(key) || !key.equals(template.key)) {
            return;
        }
        template.installState = 3;
        template.downloadState = progress;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onApkDownloadProgress key:" + key + " progress:" + progress);
        }
    }

    @Override
    public void onApkDownloadPaused(String key) {
        if (TextUtils.isEmpty(key) || !key.equals(template.key)) {
            return;
        }
        template.installState = 4;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onApkDownloadPaused key:" + key);
        }
    }

    @Override
    public void onApkDownloadFailed(String key) {
        if (TextUtils.isEmpty(key) || !key.equals(template.key)) {
            return;
        }
        template.installState = 7;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onApkDownloadFailed key:" + key);
        }
    }

    @Override
    public void onApkDownloadContinued(String key) {
        if (TextUtils.isEmpty(key) || !key.equals(template.key)) {
            return;
        }
        template.installState = 1;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onApkDownloadContinued key:" + key);
        }

    }

    @Override
    public void onApkDownloadCompleted(String key) {
        if (TextUtils.isEmpty(key) || !key.equals(template.key)) {
            return;
        }
        template.installState = 8;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onApkDownloadCompleted key:" + key);
        }
    }

    @Override
    public void onApkDownloadCanceled(String key) {
        if (TextUtils.isEmpty(key) || !key.equals(template.key)) {
            return;
        }
        template.installState = 5;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onApkDownloadCanceled key:" + key);
        }
    }

    /**
     * The appPkg argument is not compared; matching is by key alone.
     */
    @Override
    public void onApkInstallCompleted(String key, String appPkg) {
        if (TextUtils.isEmpty(key) || !key.equals(template.key)) {
            return;
        }
        template.installState = 12;
        postRefresh();

        if (debugEnabled) {
            Log.d("ContainerMvSdk1702", "onApkInstallCompleted key:" + key);
        }
    }

    /**
     * The minimum gap in milliseconds between two accepted clicks on this card.
     */
    private long clickIntervalMs = 500;
    private long lastClickTime = 0;

    /**
     * Uses uptimeMillis, which is not affected by wall-clock changes. With a 500ms interval,
     * clicks at 1000 and 1300 give 300, so the second is rejected and lastClickTime stays 1000. A
     * click at 1600 gives 600, so it is accepted and lastClickTime becomes 1600.
     */
    private boolean isRapidClick() {
        long curTime = SystemClock.uptimeMillis();
        long timeInterval = Math.abs(curTime - lastClickTime);

        // Rejected clicks do not move lastClickTime, so steady tapping cannot keep extending the
        // blocked window.
        if (timeInterval < clickIntervalMs) {
            return true;
        }

        lastClickTime = curTime;
        return false;
    }
}
