/*
 * Shows one ad from an AdTemplateItem as a feed card: a large image, a title or app name, a
 * description, a type label and, for app ads (actionType 1), a progress bar that starts, pauses,
 * cancels or opens the app. updateView binds a new template, checks installState against the
 * installed packages, applies theme colors, binds text, image and click listeners, and reports the
 * showing to the cached ad. Download events arrive through one of two listener interfaces, chosen
 * in initView by NewsSDK.isSupportCustomMvadDownload(). Each event updates template.installState,
 * which bindViewData renders and the click handlers branch on. initView must run before
 * updateView, because the child views are looked up there.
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
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.util.PackageUtils;
import com.qihoo360.newssdk.page.app.view.AppDetailTextProgressBar;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.ConfirmDialog;
import com.qihoo360.newssdk.view.action.DownloadHelper;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves as the download listener for both download paths and as the ignore-menu
 * listener, so every callback below acts on this view's current template.
 */
public class ContainerMvSdk1701 extends ThemedContainerView implements DownloadListener2, ApkDownloadListener, IgnorePopupHelper.IgnoreClickListener {
    /**
     * Read once when the class loads. Most debug logs are gated on it, but the error logs in the
     * click handlers and the logs in openApp always print.
     */
    private final static boolean debugEnabled = NewsSDK.isDebug();
    private final static String TAG = "ContainerMvSdk1701";

    private ViewGroup rootLayout;
    private ImageView largeImageView;
    private TextView titleView;
    private TextView descView;
    private TextView typeView;
    private TextView appNameView;
    private AppDetailTextProgressBar progressBar;
    private View ignoreView;
    /**
     * Static and built with no Looper argument, so it posts to the looper of whichever thread
     * first loads this class. refreshOnMainThread relies on that thread being the UI thread.
     */
    private static Handler mainHandler = new Handler();
    /**
     * 两次点击之间的最小间隔，单位毫秒
     */
    private long clickIntervalMs = 500;
    /**
     * Shared by the root and progress bar click listeners, so a click on either one blocks the
     * other for clickIntervalMs. It starts at 0, so the first click always passes.
     */
    private long lastClickTime;

    /**
     * Null until the first accepted updateView. Callbacks write installState and downloadState
     * straight into this object, so any other holder of the same template sees those values.
     */
    private AdTemplateItem template;


    public ContainerMvSdk1701(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerMvSdk1701(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerMvSdk1701(Context context, BaseTemplate template) {
        super(context, template);
    }

    @Override
    public void initView(BaseTemplate baseTemplate) {
        // Attaches the layout to this view as its root. It must come before the findViewById
        // calls, which only search this view's children.
        inflate(getContext(), R.layout.newssdk_container_mvsdk_1701, this);

        // Cast to LinearLayout although the field is a ViewGroup, so the layout must declare a
        // LinearLayout under this id or the cast throws.
        rootLayout = (LinearLayout) findViewById(R.id.mvsdk_root_layout_1701);
        titleView = (TextView) findViewById(R.id.mvsdk_title_1701);
        descView = (TextView) findViewById(R.id.mvsdk_desc_1701);
        largeImageView = (ImageView) findViewById(R.id.mvsdk_large_image_1701);
        typeView = (TextView) findViewById(R.id.mvsdk_type_1701);
        ignoreView = findViewById(R.id.mvsdk_ignore_1701);
        appNameView = (TextView) findViewById(R.id.mvsdk_appname_1701);
        progressBar = (AppDetailTextProgressBar) findViewById(R.id.mvsdk_progress_1701);

        // The same flag is checked again in startDownload, pauseDownload, cancelDownload and
        // openApp. DownloadListener2 callbacks match on template.downloadId, and
        // ApkDownloadListener callbacks match on template.key.
        if(NewsSDK.isSupportCustomMvadDownload()) {
            DownloadReceiverManager.addListener(this);
        } else {
            ApkDownloadManager.addListener(this);
        }
    }

    @Override
    public void updateView(BaseTemplate baseTemplate) {

        // Binding the same template instance again returns here. That skips the install check, the
        // recoloring and the show report below.
        if (baseTemplate == null || !(baseTemplate instanceof AdTemplateItem) || baseTemplate == template) {
            return;
        }

        setVisibility(View.VISIBLE);

        template = (AdTemplateItem) baseTemplate;

        // App ads swap the title for the app-name row and the progress bar. Other ads show the
        // title and hide both.
        if (template.actionType == 1) {
            titleView.setVisibility(GONE);
            appNameView.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);

            // 特殊处理
            if (!TextUtils.isEmpty(template.appPkg) && PackageUtils.isPackageInstalled(getContext(), template.appPkg)) {
                template.installState = 12;
            }
            // These two checks reconcile the stored state with the package manager. If the package
            // is installed, any state becomes 12. If the state is 12 but the package is gone, it
            // drops to 1. Example: state 3 with the package installed becomes 12, and the second
            // check leaves it there.
            if (template.installState == 12 && !TextUtils.isEmpty(template.appPkg) &&
                    !PackageUtils.isPackageInstalled(getContext(), template.appPkg)) {
                template.installState = 1;
            }
        } else {
            titleView.setVisibility(VISIBLE);
            appNameView.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }

        // Order matters. bindViewData's cases 9 to 12 set the install colors on the progress bar,
        // and running applyThemeColors after it would overwrite them.
        applyThemeColors();
        bindViewData();
        loadImage();
        bindClickListeners();

        // The show is reported only when a cached ad exists. Because of the early return above, it
        // is reported once per newly bound template.
        Na cachedAd = (Na) template.getCachedAd();
        if (cachedAd != null) {
            cachedAd.onNaAdShowed(this, 1);
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    /**
     * bindViewData reads template when the posted Runnable runs, not when it is posted. If
     * updateView swaps the template in between, the new template is the one drawn.
     */
    private void refreshOnMainThread() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bindViewData();
            }
        });
    }

    /**
     * Empty fields are skipped. An empty title or desc leaves whatever text the view already shows
     * from an earlier bind.
     */
    private void bindViewData() {
        // Set title
        if (titleView != null && !TextUtils.isEmpty(template.title)) {
            titleView.setText(template.title);
        }

        // Set app name
        if (appNameView != null && !TextUtils.isEmpty(template.title)) {
            appNameView.setText(template.title);
        }

        // Set desc
        if (descView != null && !TextUtils.isEmpty(template.desc)) {
            descView.setText(template.desc);
        }

        // Set type view padding
        if (typeView != null) {
            // The horizontal padding is 3 dp. The top and bottom padding is -0.5 dp, which
            // tightens the label vertically. At density 2.0, 0.5 dp is about 1 px.
            typeView.setPadding(
                DensityUtils.dpToPx(getContext(), 3),
                -DensityUtils.dpToPx(getContext(), 0.5f),
                DensityUtils.dpToPx(getContext(), 3),
                -DensityUtils.dpToPx(getContext(), 0.5f)
            );
        }

        // Set progress bar text based on install state (states are set by the download callbacks below)
        if (progressBar != null) {
            // Callbacks in this class set these states: 1 for start, resume and continue; 3 for
            // progress; 4 for paused; 5 for canceled; 7 for failed; 8 for completed; 9 for install
            // start; 10 for installing; 11 for install failed; 12 for installed. States 2 and 6
            // are drawn but never set here. Any value not listed leaves the bar unchanged.
            switch (template.installState) {
                case 1:
                case 5:
                case 6:
                case 7:
                    applyThemeColors();
                    // The download label with an empty fill covers the start, resume, cancel and
                    // failure states alike.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;

                case 2:
                    // Shows zero progress and keeps whatever colors the bar already has.
                    progressBar.setText("0%", 0);
                    break;

                case 3:
                    applyThemeColors();
                    // downloadState is used as both the text and the fill, so it is treated as a 0
                    // to 100 percentage. Example: 42 shows "42%" with the bar 42 filled.
                    progressBar.setText(template.downloadState + "%", template.downloadState);
                    break;

                case 4:
                    // A paused bar keeps its fill at the last reported progress and shows the
                    // resume label.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_resume), template.downloadState);
                    break;

                case 8:
                    // Completed shows the install label with an empty fill and no color change.
                    // That differs from state 9, which has the same label but keeps the fill and
                    // recolors.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;

                case 9:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), template.downloadState);
                    // States 9 to 12 replace the themed drawable and text color.
                    // applyThemeColors, called for states 1, 3, 5, 6 and 7, restores them.
                    Drawable pd = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(pd);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;

                case 10:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_installing), template.downloadState);
                    Drawable pd1 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(pd1);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;

                case 11:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), template.downloadState);
                    Drawable pd2 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(pd2);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;

                case 12:
                    // The fill stays at downloadState, which after a full download holds the last
                    // progress reported.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_open), template.downloadState);
                    Drawable pd3 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(pd3);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
            }
        }
    }

    /**
     * An empty contentImg skips the load and leaves any earlier image in place. The template's
     * scene and subscene go with the request.
     */
    private void loadImage() {
        if (largeImageView != null && !TextUtils.isEmpty(template.contentImg)) {
            ImageDisplayer.getInstance().display(template.contentImg, largeImageView, ImageDisplayOptions.getColorOptionsB(getContext()),
                    getTemplate().scene,
                    getTemplate().subscene);
        }
    }

    /**
     * Only ads whose actionType is not 1 get a root listener. App ads are clicked through the
     * progress bar instead.
     */
    private void bindClickListeners() {
        // Root layout click for non-app ads
        if (rootLayout != null && template.actionType != 1) {
            rootLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isClickThrottled()) {
                        return;
                    }

                    Na cachedAd = (Na) template.getCachedAd();
                    if (cachedAd == null) {
                        return;
                    }
                    // Only actionType 0 with non-null data is acted on. The data is merged into
                    // the template's path fields first, so the launch uses the updated
                    // template.path.
                    cachedAd.onNaAdClick(null, ContainerMvSdk1701.this, 1, new ActCallBack() {
                        @Override
                        public void onActionCall(int actionType, JSONObject data) {
                            if (debugEnabled) Log.d(TAG, "root onClick arg0:" + actionType + " arg1:" + data);

                            if (actionType == 0 && data != null) {
                                template.applyPathFields(data);
                                ActivityLauncher.launch(getContext(), template.path, template);
                            }
                        }
                    });
                }
            });
        }

        // Ignore view click
        if (ignoreView != null) {
            // The button is reset to visible before the hide check, so a view bound earlier to a
            // template with forceHideIgnoreButton shows it again for one without.
            ignoreView.setVisibility(VISIBLE);
            if (template.forceHideIgnoreButton) {
                ignoreView.setVisibility(GONE);
            }
            ignoreView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This view is passed both as the container and as the IgnoreClickListener, so
                    // the menu's result comes back through onIgnoreClick.
                    IgnorePopupHelper.showIgnoreMenu(getContext(), ContainerMvSdk1701.this, ignoreView, template, ContainerMvSdk1701.this);
                }
            });
        }

        // Progress bar click
        if (progressBar != null) {
            progressBar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isClickThrottled()) {
                        return;
                    }

                    Na cachedAd = (Na) template.getCachedAd();
                    if (cachedAd == null) {
                        return;
                    }
                    cachedAd.onNaAdClick(null, ContainerMvSdk1701.this, 1, new ActCallBack() {
                        @Override
                        public void onActionCall(int actionType, JSONObject data) {
                            if (debugEnabled) Log.d(TAG, "app onClick arg0:" + actionType + " arg1:" + data);

                            // Only actionType 1 with non-null data proceeds. handleAppClick then
                            // reads the app fields after applyAppFields has merged this data into
                            // the template.
                            if (actionType == 1 && data != null) {
                                template.applyAppFields(data);
                                handleAppClick();
                            }
                        }
                    });
                }
            });

            // Returning true consumes the long press, so lifting the finger does not also
            // deliver the normal click to the listener above.
            progressBar.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    handleAppLongClick();
                    return true;
                }
            });
        }
    }

    /**
     * Each view first gets a default color, which is replaced when ThemeColorHelper returns a
     * nonzero color for sceneRStyle. Zero means no theme color. Nothing here is null-checked, so
     * initView must have run first.
     */
    private void applyThemeColors() {
        int color = ThemeColorHelper.getApullAppAdColor(getContext(), sceneRStyle);

        // progress bar colors
        progressBar.setTextColor(getResources().getColor(R.color.common_font_color_4));
        // The background and the progress drawable both use a 4 dp corner radius. The progress one
        // differs in its fill argument and its last flag.
        Drawable pd = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        progressBar.setBackgroundDrawable(pd);
        Drawable pd1 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        progressBar.setProgressDrawable(pd1);
        progressBar.setTextDimen(DensityUtils.dpToPx(getContext(), 12));
        // The themed color replaces the text color, background and progress drawable together, so
        // all three always match.
        if (color != 0) {
            progressBar.setTextColor(color);
            Drawable pd2 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 4), color, 0, false);
            progressBar.setBackgroundDrawable(pd2);
            Drawable pd3 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 4), color, Color.parseColor("#14000000"), true);
            progressBar.setProgressDrawable(pd3);
        }

        // type view colors
        int color1 = ThemeColorHelper.getApullAppAdColor(getContext(), sceneRStyle);
        typeView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        // The label gets a 3 dp corner radius, smaller than the progress bar's 4 dp.
        typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 3),
                getContext().getResources().getColor(R.color.common_font_color_4), 0, false));
        if (color1 != 0) {
            typeView.setTextColor(color1);
            typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 3), color1, 0, false));
        }

        // app name colors
        int color2 = ThemeColorHelper.getFontColorSecondLevel(getContext(), sceneRStyle);
        // Fixed fallback colors apply whenever the matching theme lookup returns 0.
        appNameView.setTextColor(Color.parseColor("#878787"));
        if (color2 != 0) {
            appNameView.setTextColor(color2);
        }

        // desc colors
        int color3 = ThemeColorHelper.getFontColor(getContext(), sceneRStyle);
        descView.setTextColor(Color.parseColor("#2c2c2c"));
        if (color3 != 0) {
            descView.setTextColor(color3);
        }

        // title colors
        int color4 = ThemeColorHelper.getFontColorSecondLevel(getContext(), sceneRStyle);
        titleView.setTextColor(Color.parseColor("#878787"));
        if (color4 != 0) {
            titleView.setTextColor(color4);
        }
    }

    @Override
    public void onThemeChanged() {
        // Only colors are reapplied. In states 9 to 12 this replaces the install colors set by
        // bindViewData until bindViewData runs again.
        applyThemeColors();
    }

    @Override
    public void onImageEnableChange(boolean enabled) {
        // The enabled flag is not read. The image is simply requested again under the same
        // conditions as in updateView.
        loadImage();
    }

    @Override
    public void onIgnoreClick(List<String> list) {
        // The selected reasons in list are not passed on. Only the template goes to handleIgnore.
        ActivityLauncher.handleIgnore(template);
    }

    /**
     * Requires appMd5, appName, appPkg and path to be non-empty; otherwise it logs and does
     * nothing. Taps map by state: 1, 4, 5, 6, 7, 8, 9 and 11 start a download; 2 and 3 pause; 12
     * opens the app. State 10 and any other value do nothing. Example: a paused bar (4) resumes,
     * and a bar at 42% (3) pauses.
     */
    private void handleAppClick() {
        if (debugEnabled) Log.d(TAG, "handleAppClick");
        if (TextUtils.isEmpty(template.appMd5) || TextUtils.isEmpty(template.appName) ||
                TextUtils.isEmpty(template.appPkg) || TextUtils.isEmpty(template.path)) {
            Log.e(TAG, "handleAppClick args wrong");
            return;
        }

        // Checked again at click time, because the app may have been installed or removed since
        // the view was bound. The corrected state decides the branch below but is not redrawn
        // here.
        if (!TextUtils.isEmpty(template.appPkg) && PackageUtils.isPackageInstalled(getContext(), template.appPkg)) {
            template.installState = 12;
        }
        if (template.installState == 12 && !TextUtils.isEmpty(template.appPkg) &&
                !PackageUtils.isPackageInstalled(getContext(), template.appPkg)) {
            template.installState = 1;
        }

        if (template.installState == 1 ||
                template.installState == 4 ||
                template.installState == 5 ||
                template.installState == 6 ||
                template.installState == 7 ||
                template.installState == 8 ||
                template.installState == 9 ||
                template.installState == 11) {
            startDownloadWithNetworkCheck();
        } else if (template.installState == 2 ||
                template.installState == 3) {
            pauseDownload();
        } else if (template.installState == 12) {
            openApp();
        }
    }

    /**
     * Long press offers to cancel only in states 2, 3, 4 and 7, and only after the user confirms.
     * Every other state ignores it.
     */
    private void handleAppLongClick() {
        if (debugEnabled) Log.d(TAG, "handleAppLongClick");
        if (TextUtils.isEmpty(template.appMd5) || TextUtils.isEmpty(template.appName) ||
                TextUtils.isEmpty(template.appPkg) || TextUtils.isEmpty(template.path)) {
            Log.e(TAG, "handleAppLongClick args wrong");
            return;
        }

        if (template.installState == 2 ||
                template.installState == 3 ||
                template.installState == 4 ||
                template.installState == 7) {

            String popTitle = getContext().getString(R.string.tips_title);
            String popMessage = getContext().getString(R.string.tips_body_cancel_download, template.appName);

            ConfirmDialog dialog = new ConfirmDialog(getContext(), popTitle, popMessage, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClickOk() {
                    cancelDownload();
                }

                @Override
                public void onClickCancel() {
                }
            });

            try {
                // If the dialog cannot be shown, the error is swallowed and no cancel happens.
                dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable t) {

            }
        }
    }

    /**
     * With no network it shows a toast and stops. On a non-Wi-Fi network the download starts only
     * after the user confirms the dialog. On Wi-Fi it starts at once.
     */
    private void startDownloadWithNetworkCheck() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isWifiAvailable(getContext())) {

            String popTitle = getContext().getString(R.string.tips_title);
            String popMessage = getContext().getString(R.string.tips_body_start_download);

            ConfirmDialog dialog = new ConfirmDialog(getContext(), popTitle, popMessage, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClickOk() {
                    startDownload();
                }

                @Override
                public void onClickCancel() {
                }
            });

            try {
                // A failure to show the dialog is swallowed. The return below still runs, so no
                // download starts.
                dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable t) {

            }
            return;
        }

        startDownload();
    }

    /**
     * The custom path receives the whole template, while the other path receives only mode and
     * key. The toast comes after the download call, and its errors are swallowed so they cannot
     * undo that call.
     */
    private void startDownload() {
        if(NewsSDK.isSupportCustomMvadDownload()) {
            DownloadHelper.startDownload(getContext(), template);
        } else {
            DownloadUtil.startDownload(getContext(), template.mode, template.key);
        }

        try {
            String newString = getContext().getResources().getString(R.string.newssdk_app_start_downloading, template.appName);
            Toast.makeText(getContext(), newString, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {

        }
    }

    /**
     * Routed the same way as startDownload. Only the toast text differs.
     */
    private void pauseDownload() {
        if(NewsSDK.isSupportCustomMvadDownload()) {
            DownloadHelper.pauseDownload(getContext(), template);
        } else {
            DownloadUtil.pauseDownload(getContext(), template.mode, template.key);
        }

        try {
            String newString = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, template.appName);
            Toast.makeText(getContext(), newString, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {

        }
    }

    /**
     * Reached only from the long-press confirmation. It is routed the same way as startDownload.
     */
    private void cancelDownload() {
        if(NewsSDK.isSupportCustomMvadDownload()) {
            DownloadHelper.cancelDownload(getContext(), template);
        } else {
            DownloadUtil.cancelDownload(getContext(), template.mode, template.key);
        }

        try {
            String newString = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, template.appName);
            Toast.makeText(getContext(), newString, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {

        }
    }

    /**
     * Both branches launch the package's launcher intent with NEW_TASK, which starting an activity
     * from a non-Activity context requires. The custom branch first reports the activation through
     * DownloadUtil.onApkActived. If the package has no launch intent, getLaunchIntentForPackage
     * returns null. setFlags then throws, and the catch ends the call without opening anything.
     */
    protected void openApp() {
        if (NewsSDK.isSupportCustomMvadDownload()) {
            try {
                DownloadUtil.onApkActived(getContext(), template.mode, template.key);
                Intent newIntent = new Intent();
                Intent openIntent = getContext().getPackageManager().getLaunchIntentForPackage(template.appPkg);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(openIntent);
                Log.d(TAG, "openApp package_name:" + template.appPkg);
            } catch (Exception e) {

            }
        } else {
            try {
                Intent newIntent = new Intent();
                Intent openIntent = getContext().getPackageManager().getLaunchIntentForPackage(template.appPkg);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(openIntent);
                Log.d(TAG, "openApp package_name:" + template.appPkg);
            } catch (Exception e) {

            }
        }
    }

    // DownloadListener2
    @Override
    public void onDownload(String downloadId) {
        // Each DownloadListener2 callback ignores an empty id or one that does not match
        // template.downloadId, so a view reacts only to its own download. A matching event sets
        // the state and posts a redraw.
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        if (!downloadId.equals(template.downloadId)) {
            return;
        }

        template.installState = 1;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onDownload downloadid:" + downloadId);

        // Start, progress, finish, failure and install are also reported to DownloadUtil with the
        // template's mode and key. Pause, resume, cancel and the install-phase events are not.
        DownloadUtil.onDownloadStarted(getContext(), template.mode, template.key);
    }

    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        if (!downloadId.equals(template.downloadId)) {
            return;
        }

        template.installState = 3;
        // The raw progress value becomes the fill and the text, so it should already be a
        // percentage.
        template.downloadState = progress;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onProgressUpdate downloadid:" + downloadId + " progress:" + progress);

        DownloadUtil.onDownloadProgress(getContext(), template.mode, template.key, progress);
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        if (!downloadId.equals(template.downloadId)) {
            return;
        }
        template.installState = 8;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onDownloadFinished downloadid:" + downloadId);

        DownloadUtil.onDownloadCompleted(getContext(), template.mode, template.key);
    }

    @Override
    public void onDownloadFailed(String downloadId, int reason) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        if (!downloadId.equals(template.downloadId)) {
            return;
        }
        template.installState = 7;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onDownloadFailed downloadid:" + downloadId);

        // The failure reason is passed on, with an empty message string.
        DownloadUtil.onDownloadError(getContext(), template.mode, template.key, reason, "");
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        if (!downloadId.equals(template.downloadId)) {
            return;
        }

        template.installState = 4;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onDownloadPaused downloadid:" + downloadId);
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        if (!downloadId.equals(template.downloadId)) {
            return;
        }

        // A resumed download shows the plain download label until the next progress event moves it
        // to state 3.
        template.installState = 1;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onDownloadResumed downloadid:" + downloadId);
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        if (!downloadId.equals(template.downloadId)) {
            return;
        }

        template.installState = 5;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onDownloadCanceled downloadid:" + downloadId);
    }

    @Override
    public void onStartInstallApk(String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        if (!downloadId.equals(template.downloadId)) {
            return;
        }

        template.installState = 9;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onStartInstallApk downloadid:" + downloadId);
    }

    @Override
    public void onInstallingApk(String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        if (!downloadId.equals(template.downloadId)) {
            return;
        }

        template.installState = 10;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onInstallingApk downloadid:" + downloadId);
    }

    @Override
    public void onApkInstalled(String downloadId, int loadState) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        if (!downloadId.equals(template.downloadId)) {
            return;
        }

        template.installState = 12;
        // loadState is written only here, from the install event.
        template.loadState = loadState;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onApkInstalled downloadid:" + downloadId);

        DownloadUtil.onApkInstalled(getContext(), template.mode, template.key);
    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        if (!downloadId.equals(template.downloadId)) {
            return;
        }

        template.installState = 11;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onApkInstallFailed downloadid:" + downloadId);
    }

    // ApkDownloadListener
    @Override
    public void onApkDownloadStart(String key) {
        // ApkDownloadListener callbacks match on template.key instead of downloadId. None of them
        // reports back to DownloadUtil.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!key.equals(template.key)) {
            return;
        }

        template.installState = 1;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onApkDownloadStart key:" + key);
    }

    /**
     * This callback mirrors onProgressUpdate, setting state 3 and the same progress value.
     */
    @Override
    public void onApkDownloadProgress(String key, int progress) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!key.equals(template.key)) {
            return;
        }

        template.installState = 3;
        template.downloadState = progress;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onApkDownloadProgress key:" + key + " progress:" + progress);
    }

    @Override
    public void onApkDownloadPaused(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!key.equals(template.key)) {
            return;
        }

        template.installState = 4;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onApkDownloadPaused key:" + key);
    }

    @Override
    public void onApkDownloadFailed(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!key.equals(template.key)) {
            return;
        }

        template.installState = 7;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onApkDownloadFailed key:" + key);
    }

    @Override
    public void onApkDownloadContinued(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!key.equals(template.key)) {
            return;
        }

        template.installState = 1;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onApkDownloadContinued key:" + key);
    }

    @Override
    public void onApkDownloadCompleted(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!key.equals(template.key)) {
            return;
        }

        template.installState = 8;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onApkDownloadCompleted key:" + key);
    }

    @Override
    public void onApkDownloadCanceled(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!key.equals(template.key)) {
            return;
        }

        template.installState = 5;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onApkDownloadCanceled key:" + key);
    }

    /**
     * pkg is not read. Matching uses the key alone, and the state goes straight to 12.
     */
    @Override
    public void onApkInstallCompleted(String key, String pkg) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!key.equals(template.key)) {
            return;
        }

        template.installState = 12;
        refreshOnMainThread();

        if (debugEnabled) Log.d(TAG, "onApkInstallCompleted key:" + key);
    }

    /**
     * SystemClock.uptimeMillis is monotonic, so changes to the wall clock cannot affect
     * throttling. A rejected click does not move lastClickTime. Example: clicks at 10000, 10300
     * and 10600 ms give 0 ms since the last accepted click, then 300 (< 500, rejected), then 600
     * (accepted).
     */
    private boolean isClickThrottled() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - lastClickTime) < clickIntervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

}
