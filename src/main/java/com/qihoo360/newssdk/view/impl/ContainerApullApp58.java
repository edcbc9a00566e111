/*
 * Shows one recommended-app card built from the first AppItem of an AppTemplate, and drives that
 * app's download lifecycle through a progress-bar button. updateView binds the template and styles
 * the bar by formType and bannerClick, then updateLabels turns adInfo.status into the button's
 * text, fill level and colors. Clicks go to handleAppClick, handleAdClick or handleAppDetailClick,
 * which start, pause, cancel or open the app through DownloadHelper and IntentLauncher, reporting
 * each kind of event once via flags on the template. Download broadcasts arrive as
 * DownloadListener2 callbacks, which rewrite adInfo.status for the matching downloadId and post
 * updateLabels through one static Handler shared by every instance.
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
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.broadcast.DownloadListener2;
import com.qihoo360.newssdk.control.broadcast.DownloadReceiverManager;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.page.app.view.AppDetailTextProgressBar;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.util.PackageUtils;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.ConfirmDialog;
import com.qihoo360.newssdk.view.action.DownloadHelper;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.action.IntentLauncher;
import com.qihoo360.newssdk.view.action.TextPatchHelper;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

/**
 * Container
 * 推荐下载应用
 */
public class ContainerApullApp58 extends ThemedContainerView implements DownloadListener2, IgnorePopupHelper.IgnoreClickListener {
    /**
     * Read once when the class is initialized, so later changes to NewsSDK.isDebug() do not switch
     * the debug logging in this class on or off.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();

    /**
     * Serves as both status display and action button: its text and fill follow adInfo.status, a
     * click starts, pauses or opens the app, and a long press offers to cancel.
     */
    private AppDetailTextProgressBar progressBar;

    /**
     * 应用图片
     */
    private ImageView defaultImage;

    /**
     * 简短描述
     */
    private TextView shortDescView;

    /**
     * root layout
     */
    private ViewGroup rootLayout;

    /**
     * data template
     */
    private AppTemplate template;

    /**
     * app info
     */
    private AppItem adInfo;

    /**
     * handler
     */
    private static Handler handler = new Handler();


    /**
     * 上次点击时间，避免重复快速点击
     */
    private long lastClickTime;

    /**
     * 点击最小间隔，500毫秒
     */
    private long clickIntervalMs = 500;

    /**
     * Constructor used when a card is created for a template; the other two take an AttributeSet
     * and pass everything to ThemedContainerView unchanged.
     */
    public ContainerApullApp58(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerApullApp58(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp58(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate baseTemplate) {
        // Attaches the layout to this view, so the findViewById lookups below search the newly
        // inflated children.
        inflate(getContext(), R.layout.newssdk_container_apull_app_58, this);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout_58);
        defaultImage = (ImageView) findViewById(R.id.app_default_image_58);
        shortDescView = (TextView) findViewById(R.id.app_short_desc_58);
        progressBar = (AppDetailTextProgressBar) findViewById(R.id.app_progress_58);
        // Registers this card for download broadcasts; without it none of the on* download
        // callbacks below would be called for this card.
        DownloadReceiverManager.addListener(this);
    }

    @Override
    public void updateView(BaseTemplate tpl) {
        // Any template that is not an AppTemplate is ignored, and the card keeps whatever it
        // showed before.
        if (tpl == null || !(tpl instanceof AppTemplate)) {
            return;
        }

        // Rebinding the same template object does nothing, so styling, the image load and listener
        // setup are not repeated for it.
        if (tpl == template) {
            return;
        }

        this.setVisibility(View.VISIBLE);
        this.template = (AppTemplate) tpl;
        // Only the first app is shown; apps must hold at least one item, because get(0) throws on
        // an empty list.
        this.adInfo = template.apps.get(0);

        // 进度条
        progressBar.setVisibility(View.VISIBLE);
        // formType 0 draws a fixed 60 by 22 dp button with a rounded 4 dp background and a
        // two-color fill, and hides the right-hand view.
        if (adInfo.formType == 0) {
            progressBar.setTextColor(getResources().getColor(R.color.common_font_color_5));
            Drawable backgroundDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4),
                    getResources().getColor(R.color.common_font_color_5), 0, false);
            progressBar.setBackgroundDrawable(backgroundDrawable);
            Drawable progressDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4),
                    getResources().getColor(R.color.common_font_color_5), Color.parseColor("#e0f3de"), true);
            progressBar.setProgressDrawable(progressDrawable);
            progressBar.setTextDimen(DensityUtils.dip2px(getContext(), 12));
            // The existing LayoutParams object is changed in place rather than replaced, and the
            // new size is used the next time the bar is laid out.
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            params.width = DensityUtils.dip2px(getContext(), 60);
            params.height = DensityUtils.dip2px(getContext(), 22);

            findViewById(R.id.app_progress_58_right).setVisibility(View.GONE);
        } else if (adInfo.formType == 1) {
            progressBar.setTextColor(getResources().getColor(R.color.common_font_color_5));
            progressBar.setBackgroundDrawable(null);
            Drawable progressDrawable = ImageUtils.createRoundedDrawable(getContext(), 0, 0, 0, false);
            progressBar.setProgressDrawable(progressDrawable);
            progressBar.setTextDimen(DensityUtils.dip2px(getContext(), 12));
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            findViewById(R.id.app_progress_58_right).setVisibility(View.VISIBLE);
        }


        // Hiding the bar for bannerClick 3 and 4 leaves the whole-card click as the only action: 3
        // opens the detail page and 4 calls handleAppClick(0).
        if (adInfo.bannerClick == 3 || adInfo.bannerClick == 4) {
            // bannerClick == 3 或 bannerClick == 4 时进度条不显示
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.app_progress_58_right).setVisibility(View.GONE);
        }

        // Colors and labels are set before the image load and the listeners, so the card's text is
        // in place even if loading the image fails.
        updateTextColor();
        updateLabels();
        loadImage();
        setupClickListeners();
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    /**
     * Turns adInfo.status into button text and style. It can also fire the click report and the
     * auto-open as side effects, which makes it run again after every status change posted by the
     * download callbacks.
     */
    private void updateLabels() {
        // 摘要信息
        if (shortDescView != null) {
            // An empty shortDesc leaves whatever text the view already had, because the text is
            // never cleared here.
            if (!TextUtils.isEmpty(adInfo.shortDesc)) {
                shortDescView.setText(TextPatchHelper.formatText(getContext(), adInfo.shortDesc, adInfo.shortDescPatch));
            }
        }

        // 下载中 上报点击
        if (adInfo.status == 3) {
            // The flag is set and the template handed to ItemCache.persistItemForce before
            // reporting, so a card already in status 3 (downloading) reports its click only once,
            // even after rebinding.
            if (!template.clickReported) {
                template.clickReported = true;
                ItemCache.persistItemForce(template);
                ReportHelper.reportClick(getContext(), template, null);
            }
        }

        // Debug output only; it logs the values that the auto-open check below depends on.
        if (adInfo.status == 12) {
            if (debugEnabled) {
                Log.d("ContainerApullApp58", "iType:" + adInfo.itemType);
                Log.d("ContainerApullApp58", "auto_extra_info_ui:" + adInfo.autoExtraInfoUi);
                Log.d("ContainerApullApp58", "auto_opened_in_ui:" + adInfo.autoOpenedInUi);
            }
        }

        // Auto-open runs for installed apps (status 12) with itemType 2 and a non-empty
        // autoExtraInfoUi. Setting autoOpenedInUi first, then persisting, keeps it from launching
        // twice, for example when onApkInstalled posts a second label update.
        if (adInfo.status == 12) {
            if (adInfo.itemType == 2) {
                if (!TextUtils.isEmpty(adInfo.autoExtraInfoUi) && adInfo.autoOpenedInUi == false) {
                    adInfo.autoOpenedInUi = true;
                    ItemCache.persistItemForce(template);
                    ReportHelper.reportAutoOpened(getContext(), template);
                    IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), adInfo.autoExtraInfoUi, template, adInfo);
                }
            }
        }

        // Status values not listed here leave the text unchanged. Only cases 1 and 3 call
        // resetProgressStyle; every other case keeps the drawable and text color that were last
        // applied.
        if (progressBar != null) {
            switch (adInfo.status) {
                // Status 1 is set by onDownload and onDownloadResumed. It shows buttonText,
                // formatted with its patch, or the default download string, with an empty fill.
                case 1:
                    resetProgressStyle();
                    if (!TextUtils.isEmpty(adInfo.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), adInfo.buttonText, adInfo.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 2:
                    // Status 2 shows 0% with an empty fill and keeps the current style.
                    progressBar.setText("0%", 0);
                    break;
                // Status 3 comes from onProgressUpdate; progress 45, for example, shows "45%" with
                // the fill at 45.
                case 3:
                    resetProgressStyle();
                    progressBar.setText(adInfo.progress + "%", adInfo.progress);
                    break;
                case 4:
                    // Status 4 (paused) shows the resume text but keeps the fill at the last
                    // progress, so the bar still shows how far the download got.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_resume), adInfo.progress);
                    break;
                // Statuses 5 (canceled) and 7 (failed) offer the download text again. Status 6 is
                // handled the same way but is never set by the callbacks shown here.
                case 5:
                    if (!TextUtils.isEmpty(adInfo.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), adInfo.buttonText, adInfo.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 6:
                    if (!TextUtils.isEmpty(adInfo.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), adInfo.buttonText, adInfo.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(adInfo.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), adInfo.buttonText, adInfo.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 8:
                    // Status 8 comes from onDownloadFinished and shows the install text with an
                    // empty fill.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                // Statuses 9 to 12 (install started, installing, install failed, installed) switch
                // to a 4 dp rounded drawable with a fixed fill color and a different text color.
                // Cases 1 and 3 undo this through resetProgressStyle.
                case 9:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), adInfo.progress);
                    Drawable p1 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(p1);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 10:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_installing), adInfo.progress);
                    Drawable p2 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(p2);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 11:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), adInfo.progress);
                    Drawable p3 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(p3);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 12:
                    // The fill stays at the last progress value, so an installed app shows the
                    // open text over the bar's last fill level.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_open), adInfo.progress);
                    Drawable p4 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(p4);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
            }
        }
    }

    /**
     * Restores only the text color and fill drawable that updateView applies for the current
     * formType. Background and size are left alone because the orange install styles do not change
     * them.
     */
    private void resetProgressStyle() {
        if (adInfo.formType == 0) {
            progressBar.setTextColor(getResources().getColor(R.color.common_font_color_5));
            progressBar.setProgressDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4),
                    getResources().getColor(R.color.common_font_color_5), Color.parseColor("#e0f3de"), true));
        } else if (adInfo.formType == 1) {
            progressBar.setTextColor(getResources().getColor(R.color.common_font_color_5));
            progressBar.setProgressDrawable(ImageUtils.createRoundedDrawable(getContext(), 0, 0, 0, false));
        }
    }

    /**
     * Lets the download callbacks change adInfo.status immediately while the view is redrawn
     * later, when the shared handler runs the queued updateLabels.
     */
    private void postLabelsUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateLabels();
            }
        });
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // Any error from the image loader is swallowed, and an empty imageUrl skips loading. In
        // both cases the ImageView keeps its previous picture.
        try {
            if (defaultImage != null) {
                if (!TextUtils.isEmpty(adInfo.imageUrl)) {
                    ImageDisplayer.getInstance().display(adInfo.imageUrl, defaultImage,
                            ImageDisplayOptions.getColorOptions(getContext()), getTemplate().scene, getTemplate().subscene);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 设置点击事件
     */
    private void setupClickListeners() {
        // 最外层区域
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For formType 0 the whole-card click depends on bannerClick: 0 does nothing, 1
                // and 4 act like the button with clickSource 0, 2 and 3 open the detail page.
                // formType 1 always goes to the ad intent, and other formType values do nothing.
                if (adInfo.formType == 0) {
                    if (adInfo.bannerClick == 0) {
                        // 不响应
                    } else if (adInfo.bannerClick == 1) {
                        handleAppClick(0);
                    } else if (adInfo.bannerClick == 2) {
                        handleAppDetailClick();
                    } else if (adInfo.bannerClick == 3) {
                        handleAppDetailClick();
                    } else if (adInfo.bannerClick == 4) {
                        handleAppClick(0);
                    }
                } else if (adInfo.formType == 1) {
                    handleAdClick();
                }
            }
        });

        // 点击进度条区域
        if (progressBar != null) {
            // 点击
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the bar passes clickSource 1, which also allows it to pause a
                    // running download; a click on the card area does not.
                    if (adInfo.formType == 0) {
                        handleAppClick(1);
                    } else if (adInfo.formType == 1) {
                        handleAdClick();
                    }
                }
            });

            // 长按
            progressBar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    handleAppLongClick();
                    // Returning true consumes the long press, so lifting the finger does not
                    // fire the progress bar's click listener.
                    return true;
                }
            });
        }
    }

    /**
     * 忽略点击事件
     *
     * @param ignoreIds ignoreIds
     */
    @Override
    public void onIgnoreClick(List<String> ignoreIds) {
        // 上报忽略点击
        ReportHelper.reportNewsShowFrom(getContext(), null, template, null);
        // The ignore is reported first, and then ActivityLauncher.ignoreTemplate is asked to drop
        // this template.
        ActivityLauncher.ignoreTemplate(template);
    }

    /**
     * 处理广告点击
     */
    private void handleAdClick() {
        // Used for formType 1. Unlike handleAppClick it has no click-rate limit and no status
        // check: it reports the click once and launches adExtraInfo.
        if (debugEnabled) Log.d("ContainerApullApp58", "handleAdClick");

        if (!template.clickReported) {
            template.clickReported = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportClick(getContext(), template, null);
        }

        IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), adInfo.adExtraInfo, template, adInfo);
    }

    /**
     * 处理应用点击
     *
     * @param clickSource 0 整体区域, 1 进度条
     */
    private void handleAppClick(int clickSource) {
        // Acts on the button according to the current status, after the rate limit and after
        // correcting the status for apps that are already installed.
        if (debugEnabled) Log.d("ContainerApullApp58", "handleAppClick");

        // 判断点击频率是否过快
        if (isClickTooFrequent()) {
            // A second click within 500 ms of the last accepted one is dropped.
            return;
        }

        // 应用已安装时修正状态
        if (!TextUtils.isEmpty(adInfo.pkgName) && PackageUtils.isInstalled(getContext(), adInfo.pkgName) && adInfo.filterType == 0) {
            // If the package is already installed and filterType is 0, the status is forced to 12
            // (installed), so the click opens the app instead of downloading again.
            adInfo.status = 12;
        }

        // These statuses start or restart the download. Status 2 or 3 pauses only when the bar was
        // clicked (clickSource 1), so a status-3 card clicked with source 0 does nothing. Status
        // 10 (installing) has no action.
        if (adInfo.status == 1 || adInfo.status == 4
                || adInfo.status == 5 || adInfo.status == 6
                || adInfo.status == 7 || adInfo.status == 8
                || adInfo.status == 9 || adInfo.status == 11) {
            handleDownloadClick();
        } else if (adInfo.status == 2 || adInfo.status == 3) {
            if (clickSource != 0) {
                // 暂停下载
                pauseDownload();
            }
        } else if (adInfo.status == 12) {
            openApp();
        }
    }


    /**
     * 长按是否取消下载应用
     */
    private void handleAppLongClick() {
        // Offers to cancel, but only for formType 0 cards in status 2, 3, 4 or 7. Other states
        // ignore the long press, and it is still consumed.
        if (debugEnabled) Log.d("ContainerApullApp58", "handleAppLongClick");

        if (adInfo != null
                && adInfo.formType == 0
                && (adInfo.status == 2
                || adInfo.status == 3
                || adInfo.status == 4
                || adInfo.status == 7)) {
            // cancelDownload runs only if the user confirms; onClickCancel does nothing.
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, adInfo.appName);
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), title, body,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onClickOk() {
                            cancelDownload();
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });
            // Any error while showing the popup is swallowed, and no cancel happens in that case.
            try {
                confirmDialog.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 应用详情
     */
    private void handleAppDetailClick() {
        // The detail view is reported first and then opened through
        // ActivityLauncher.openAppDetail.
        if (debugEnabled) Log.d("ContainerApullApp58", "handleAppDetailClick");

        ReportHelper.reportAppDetail(getContext(), template);
        ActivityLauncher.openAppDetail(getContext(), template);
    }

    /**
     * 处理下载点击
     */
    private void handleDownloadClick() {
        // 判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            // With no network only a toast is shown, and no download or report happens.
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        // 非WiFi弹框提醒
        if (NetworkUtils.isWifi(getContext())) {
            // On Wi-Fi the download starts at once; on other networks the user must confirm in a
            // dialog first, and cancelling it does nothing.
            startDownload();
        } else {
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_start_download);
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), title, body,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onClickOk() {
                            startDownload();
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });
            try {
                // If the dialog cannot be shown, the error is swallowed and the download does not
                // start.
                confirmDialog.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Shares the clickReported flag with handleAdClick and updateLabels, so each template
        // reports at most one click, whichever path comes first.
        if (!template.clickReported) {
            template.clickReported = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportClick(getContext(), template, null);
        }
        // The status is not changed here; the card redraws when onDownload or onProgressUpdate
        // arrives for this template's downloadId.
        DownloadHelper.startDownload(getContext(), template, adInfo);

        // The toast is extra: if it fails, the error is swallowed and the download request has
        // already been sent.
        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_start_downloading, adInfo.appName);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 暂停下载
     */
    private void pauseDownload() {
        // pausedReported is never cleared here, so only the first pause of a template is reported,
        // while every pause still calls DownloadHelper.
        if (!template.pausedReported) {
            template.pausedReported = true;
            ReportHelper.reportPaused(getContext(), template);
        }
        DownloadHelper.pauseDownload(getContext(), template, adInfo);

        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, adInfo.appName);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // As with pause, only the first cancel is reported; later cancels still reach
        // DownloadHelper and show a toast.
        if (!template.canceledReported) {
            template.canceledReported = true;
            ReportHelper.reportCanceled(getContext(), template);
        }
        DownloadHelper.cancelDownload(getContext(), template, adInfo);

        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, adInfo.appName);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 打开应用
     */
    protected void openApp() {
        // Only the first open of this template is reported.
        if (!template.openedReported) {
            template.openedReported = true;
            ReportHelper.reportAppOpened(getContext(), template);
        }

        // The launch described by adExtraInfo is tried first; the package's own launch intent is
        // used only when that call returns false.
        boolean applyResult = IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), adInfo.adExtraInfo, template, adInfo);
        Log.d("ContainerApullApp58", "openApp applyResult:" + applyResult);
        // If the package has no launch activity, getLaunchIntentForPackage returns null, and the
        // resulting exception is caught here, so the tap has no visible effect.
        try {
            if (!applyResult) {
                // 自行启动应用
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(adInfo.pkgName);
                intent.setFlags(337641472);
                getContext().startActivity(intent);
                Log.d("ContainerApullApp58", "openApp pkgname:" + adInfo.pkgName);
            }
        } catch (Exception e) {
        }
    }


    /**
     * 下载广播
     *
     * @param downloadId downloadId
     */
    @Override
    public void onDownload(String downloadId) {
        // Every callback acts only on broadcasts whose downloadId equals this template's, and
        // ignores empty ids. onDownload sets status 1, so the bar shows the download text again
        // until progress arrives.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adInfo.status = 1;
            postLabelsUpdate();
            if (debugEnabled) Log.d("ContainerApullApp58", "onDownload downloadid:" + downloadId);
        }
    }

    /**
     * 下载进度广播
     *
     * @param downloadId downloadId
     * @param progress   progress
     */
    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        // Stores the progress with status 3, and the posted update draws it as "N%" at that fill
        // level.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adInfo.status = 3;
            adInfo.progress = progress;
            postLabelsUpdate();
            if (debugEnabled) Log.d("ContainerApullApp58", "onProgressUpdate downloadid:" + downloadId);
        }
    }

    /**
     * 下载完成广播
     *
     * @param downloadId downloadId
     */
    @Override
    public void onDownloadFinished(String downloadId) {
        // Status 8 makes the next click go through handleDownloadClick, which hands the request
        // back to DownloadHelper.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adInfo.status = 8;
            postLabelsUpdate();
            if (debugEnabled) Log.d("ContainerApullApp58", "onDownloadFinished downloadid:" + downloadId);
        }
    }

    /**
     * 下载失败广播
     *
     * @param downloadId downloadId
     */
    @Override
    public void onDownloadFailed(String downloadId, int err) {
        // Status 7 lets the user retry with a click or cancel with a long press.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adInfo.status = 7;
            postLabelsUpdate();
            if (debugEnabled) Log.d("ContainerApullApp58", "onDownloadFailed downloadid:" + downloadId);
        }
    }


    /**
     * 下载暂停广播
     *
     * @param downloadId downloadId
     */
    @Override
    public void onDownloadPaused(String downloadId) {
        // Status 4 keeps the progress value, so the paused bar still shows how far the download
        // got.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adInfo.status = 4;
            postLabelsUpdate();
            if (debugEnabled) Log.d("ContainerApullApp58", "onDownloadPaused downloadid:" + downloadId);
        }
    }

    /**
     * 下载恢复广播
     *
     * @param downloadId downloadId
     */
    @Override
    public void onDownloadResumed(String downloadId) {
        // Resume sets status 1, as a new download does, until the next progress broadcast sets
        // status 3.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adInfo.status = 1;
            postLabelsUpdate();
            if (debugEnabled) Log.d("ContainerApullApp58", "onDownloadResumed downloadid:" + downloadId);
        }
    }

    /**
     * 下载取消广播
     *
     * @param downloadId downloadId
     */
    @Override
    public void onDownloadCanceled(String downloadId) {
        // Status 5 puts the card back to its download-offer state.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adInfo.status = 5;
            postLabelsUpdate();
            if (debugEnabled) Log.d("ContainerApullApp58", "onDownloadCanceled downloadid:" + downloadId);
        }
    }

    /**
     * 下载安装开始广播
     *
     * @param downloadId downloadId
     */
    @Override
    public void onStartInstallApk(String downloadId) {
        // Status 9 switches the bar to the install styling.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adInfo.status = 9;
            postLabelsUpdate();
            if (debugEnabled) Log.d("ContainerApullApp58", "onStartInstallApk downloadid:" + downloadId);
        }
    }

    /**
     * 安装中广播
     *
     * @param downloadId downloadId
     */
    @Override
    public void onInstallingApk(String downloadId) {
        // Status 10 shows the installing text; handleAppClick has no action for this status.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adInfo.status = 10;
            postLabelsUpdate();
            if (debugEnabled) Log.d("ContainerApullApp58", "onInstallingApk downloadid:" + downloadId);
        }
    }

    /**
     * 应用安装
     *
     * @param downloadId downloadId
     * @param itemType   itemType
     */
    @Override
    public void onApkInstalled(String downloadId, int itemType) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // The itemType is stored along with status 12, so the posted updateLabels can run the
            // one-time auto-open for itemType 2.
            adInfo.status = 12;
            adInfo.itemType = itemType;
            postLabelsUpdate();
            if (debugEnabled) Log.d("ContainerApullApp58", "onApkInstalled downloadid:" + downloadId);
        }
    }

    /**
     * 下载安装失败广播
     *
     * @param downloadId downloadId
     */
    @Override
    public void onApkInstallFailed(String downloadId) {
        // Status 11 shows the install text again, and a click goes through handleDownloadClick.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adInfo.status = 11;
            postLabelsUpdate();
            if (debugEnabled) Log.d("ContainerApullApp58", "onApkInstallFailed downloadid:" + downloadId);
        }
    }

    private boolean isClickTooFrequent() {
        boolean result;

        // uptimeMillis is monotonic, so changes to the wall clock do not affect the interval. A
        // rejected click does not move lastClickTime: with clicks at 10000, 10300 and 10600 ms,
        // the second is dropped (300 < 500) and the third is accepted (600).
        long temp = SystemClock.uptimeMillis();
        if (Math.abs(temp - lastClickTime) < clickIntervalMs) {
            // 小于500ms，为快速点击
            result = true;
        } else {
            // 不为快速点击
            lastClickTime = temp;
            result = false;
        }

        return result;
    }

    private void updateTextColor() {
        // 设置相关文字颜色
        int defaultTextColor = ThemeColorHelper.getFontColor(getContext(), sceneRStyle);
        // The fixed color is set first, and the theme color from sceneRStyle replaces it only when
        // getFontColor returns a non-zero value.
        shortDescView.setTextColor(Color.parseColor("#2c2c2c"));
        if (defaultTextColor != 0) {
            shortDescView.setTextColor(defaultTextColor);
        }
    }

    /**
     * Lifecycle hooks are empty; the card keeps no timers or resources that would need pausing.
     */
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
        // Returning false leaves back-button handling to others.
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
        // A theme change updates only the description color; the progress bar keeps its status
        // colors.
        updateTextColor();
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
        // When image loading is re-enabled, the current imageUrl is requested again.
        loadImage();
    }
}
