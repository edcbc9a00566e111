/*
 * Renders one app-promotion card from the first AppItem of an AppTemplate and drives its
 * download-and-open button. updateView binds a new template once, then applyColors, bindTexts,
 * bindImage and bindClickListeners style the views, turn adItem.status into the progress button's
 * text and look, size the image and wire the taps. Taps go through handleAppClick, handleAdClick
 * or handleAppDetailClick into DownloadHelper, IntentLauncher or ActivityLauncher, and first
 * clicks, pauses, cancels and opens are each reported once per template through flags on the
 * template. Download events arrive through the DownloadListener2 callbacks, which update adItem
 * status and progress for the matching download id and rebind the texts in a posted Runnable.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.qihoo360.newssdk.view.action.NewsItemBinder;
import com.qihoo360.newssdk.view.action.TextPatchHelper;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

/**
 * Acts as its own download listener and ignore-menu listener, so both kinds of event come back
 * into this view and mutate the shared template and adItem fields.
 */
public class ContainerApullApp49 extends ThemedContainerView implements DownloadListener2, IgnorePopupHelper.IgnoreClickListener {
    private ImageView largeImage;
    private TextView typeText;
    private TextView nameText;
    private TextView shortDescText;
    private View ignoreView;
    private AppDetailTextProgressBar progressBar;
    private AppTemplate template;
    private AppItem adItem;
    private ViewGroup rootLayout;
    /**
     * Minimum gap in uptime milliseconds between two accepted handleAppClick calls; see
     * isClickThrottled.
     */
    private long clickIntervalMs = 500;
    /**
     * Uptime of the last click that passed the throttle; it starts at 0 and is updated only when a
     * click is accepted.
     */
    private long lastClickTime;
    /**
     * Read once when the class is initialized, so a later change to the SDK debug setting does not
     * switch this view's logging on or off.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();
    /**
     * Static, so every instance posts to one Handler, which is bound to the looper of the thread
     * that first initializes this class.
     */
    private static Handler handler = new Handler();

    public ContainerApullApp49(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerApullApp49(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp49(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_apull_app_49, this);

        rootLayout = (ViewGroup) findViewById(R.id.root_layout_49);
        largeImage = (ImageView) findViewById(R.id.app_large_image_49);
        shortDescText = (TextView) findViewById(R.id.app_short_desc_49);
        typeText = (TextView) findViewById(R.id.app_type_49);
        nameText = (TextView) findViewById(R.id.app_name_49);
        ignoreView = (View) findViewById(R.id.app_ignore_49);
        progressBar = (AppDetailTextProgressBar) findViewById(R.id.app_progress_49);

        // Registration happens once per inflated view, so this container then receives events for
        // every download and must filter them by id in each callback.
        DownloadReceiverManager.addListener(this);
    }

    @Override
    public void updateView(BaseTemplate template) {
        // Non-AppTemplate input is ignored and leaves the previous binding in place.
        if (template == null || !(template instanceof AppTemplate)) {
            return;
        }

        // Binding the same template instance again returns early, so the one-time reporting and
        // auto-open checks in bindTexts are not repeated for it.
        if (template == this.template) {
            return;
        }

        setVisibility(View.VISIBLE);

        this.template = (AppTemplate) template;
        // Only the first app of the template is shown; the list is expected to be non-empty.
        adItem = this.template.apps.get(0);

        // The progress bar is made visible first because the view may be reused, then hidden when
        // bannerClick is 3 or 4, for which the whole card is the tap target.
        progressBar.setVisibility(View.VISIBLE);
        if (adItem.bannerClick == 3 || adItem.bannerClick == 4) {
            progressBar.setVisibility(View.GONE);
        }

        // Styling runs before bindTexts so that status cases that override the progress bar colors
        // (9 to 12) are applied on top of the theme defaults.
        applyColors();

        bindTexts();
        bindImage();
        bindClickListeners();
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    /**
     * Fills the texts and sets the progress button's label and progress from adItem.status; it
     * also sends a pending click report and may auto-open the installed app, so it runs on every
     * status change.
     */
    private void bindTexts() {
        if (shortDescText != null && !TextUtils.isEmpty(adItem.shortDesc)) {
            shortDescText.setText(TextPatchHelper.formatText(getContext(), adItem.shortDesc, adItem.shortDescPatch));
        }

        if (typeText != null) {
            typeText.setPadding(DensityUtils.dipToPx(getContext(), 3),
                    -DensityUtils.dipToPx(getContext(), 0.5f),
                    DensityUtils.dipToPx(getContext(), 3),
                    -DensityUtils.dipToPx(getContext(), 0.5f));
        }

        if (nameText != null && !TextUtils.isEmpty(adItem.appName)) {
            nameText.setText(TextPatchHelper.formatText(getContext(), adItem.appName, adItem.appNamePatch));
        }

        // A card that is already in status 3 (the value onProgressUpdate sets) when bound counts
        // as clicked; the flag is set and persisted before reporting so the report is sent only
        // once per template.
        if (adItem.status == 3) {
            if (!template.clickReported) {
                template.clickReported = true;
                ItemCache.persistItemForce(template);
                ReportHelper.reportClick(getContext(), template, null);
            }
        }

        // 自动打开
        if (adItem.status == 12) {
            if (debugEnabled) {
                Log.d("ContainerApullApp49", "iType:" + adItem.itemType);
                Log.d("ContainerApullApp49", "auto_extra_info_ui:" + adItem.autoExtraInfoUi);
                Log.d("ContainerApullApp49", "auto_opened_in_ui:" + adItem.autoOpenedInUi);
            }
        }
        // Auto-open fires only for status 12 with itemType 2 and non-empty launch info;
        // onApkInstalled sets both status and itemType, so a bind that follows installation can
        // trigger this.
        if (adItem.status == 12
                && adItem.itemType == 2
                && !TextUtils.isEmpty(adItem.autoExtraInfoUi) && !adItem.autoOpenedInUi) {

            // The flag is set and persisted before launching, so later rebinds from postBindTexts
            // or a fresh updateView do not open the app a second time.
            adItem.autoOpenedInUi = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportAutoOpened(getContext(), template);

            IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), adItem.autoExtraInfoUi, template, adItem);
        }
        // Each status picks the label and the progress value; for example status 3 with progress
        // 42 shows "42%" and fills the bar to 42, while status 4 shows the resume string but keeps
        // the bar at 42.
        if (progressBar != null) {
            switch (adItem.status) {
                case 1:
                    // Statuses 1 and 3 reapply the theme colors, which undoes the fixed progress
                    // drawable and text color that cases 9 to 12 set when a card moves back to
                    // downloading.
                    applyColors();
                    if (!TextUtils.isEmpty(adItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), adItem.buttonText, adItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                // Status 2 always shows 0% with an empty bar, whatever adItem.progress holds.
                case 2:
                    progressBar.setText("0%", 0);
                    break;
                case 3:
                    applyColors();
                    progressBar.setText(adItem.progress + "%", adItem.progress);
                    break;
                case 4:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_resume), adItem.progress);
                    break;
                case 5:
                    if (!TextUtils.isEmpty(adItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), adItem.buttonText, adItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 6:
                    if (!TextUtils.isEmpty(adItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), adItem.buttonText, adItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(adItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), adItem.buttonText, adItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 8:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                // Cases 9 to 12 share one style: a rounded progress drawable in a fixed color with
                // common_font_color_7 text, differing only in the label string.
                case 9:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), adItem.progress);
                    Drawable progressDrawable9 = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(progressDrawable9);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 10:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_installing), adItem.progress);
                    Drawable progressDrawable10 = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(progressDrawable10);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 11:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), adItem.progress);
                    Drawable progressDrawable11 = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(progressDrawable11);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 12:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_open), adItem.progress);
                    Drawable progressDrawable12 = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(progressDrawable12);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
            }
        }
    }

    /**
     * Defers bindTexts to a later message on the shared handler's looper instead of running it
     * inside the download callback.
     */
    private void postBindTexts() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindTexts();
            }
        });
    }

    private void bindImage() {
        // Image loading failures are swallowed so that the layout sizing below still runs.
        try {
            if (largeImage != null && !TextUtils.isEmpty(adItem.largeImageUrl)) {
                ImageDisplayer.getInstance().display(adItem.largeImageUrl, largeImage, ImageDisplayOptions.getColorOptionsAlt(getContext()), getTemplate().scene, getTemplate().subscene);
            }
        } catch (Throwable e) {
        }

        // The image width depends on how wide the text column is in 70 dp units: for a text width
        // equal to 140 dp in pixels the ratio is 2.0, which is at least 1.7, so the image gets a
        // fixed 7 dp times 16, that is 112 dp, with weight 0; below 1.7 it takes the remaining
        // space with weight 1.
        if (largeImage != null) {
            float hwRatio = NewsItemBinder.getTextWidth(getContext(), getTemplate()) / (float) DensityUtils.dipToPx(getContext(), 70);
            if (hwRatio >= 1.7f) {
                // The cast assumes the image sits directly inside a LinearLayout in the inflated
                // layout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) largeImage.getLayoutParams();
                lp.width = DensityUtils.dipToPx(getContext(), 7) * 16;
                lp.weight = 0;
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) largeImage.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
        }
    }

    private void bindClickListeners() {
        if (ignoreView != null) {
            // Made visible first because the view may be reused for another template, then hidden
            // if this template forces the ignore button off.
            ignoreView.setVisibility(VISIBLE);

            if (template.forceHideIgnoreButton) {
                ignoreView.setVisibility(GONE);
            }

            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.showIgnoreMenu(getContext(), ContainerApullApp49.this, ignoreView, template, ContainerApullApp49.this);
                }
            });
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With formType 0, bannerClick picks the card tap: 0 does nothing, 1 and 4 go to
                // handleAppClick(0), 2 and 3 open the detail page; formType 1 always takes the ad
                // path.
                if (adItem.formType == 0) {
                    if (adItem.bannerClick == 0) {

                    } else if (adItem.bannerClick == 1) {
                        handleAppClick(0);
                    } else if (adItem.bannerClick == 2) {
                        handleAppDetailClick();
                    } else if (adItem.bannerClick == 3) {
                        handleAppDetailClick();
                    } else if (adItem.bannerClick == 4) {
                        handleAppClick(0);
                    }
                } else if (adItem.formType == 1) {
                    handleAdClick();
                }

            }
        });

        // A tap on the progress button passes type 1, which, unlike the card tap, may pause a
        // running download.
        if (progressBar != null) {
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adItem.formType == 0) {
                        handleAppClick(1);
                    } else if (adItem.formType == 1) {
                        handleAdClick();
                    }

                }
            });
            progressBar.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handleAppLongClick();

                    // Returning true consumes the long press, so Android does not also run the
                    // progress bar's click handler when the finger lifts.
                    return true;
                }
            });
        }
    }

    /**
     * The checked keywords are not used here; the template is reported and then handed to
     * ActivityLauncher.applyIgnore.
     */
    @Override
    public void onIgnoreClick(List<String> checkedKeywords) {
        ReportHelper.reportNewsShowFrom(getContext(), null, template, null);

        ActivityLauncher.applyIgnore(template);
    }

    /**
     * Reports the first click once per template, persisting the flag, then launches with
     * adExtraInfo; unlike handleAppClick it is not throttled.
     */
    private void handleAdClick() {
        if (debugEnabled) Log.d("ContainerApullApp49", "handleAdClick");
        if (!template.clickReported) {
            template.clickReported = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportClick(getContext(), template, null);
        }

        IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), adItem.adExtraInfo, template, adItem);

    }

    /**
     * type is 0 for a card tap and 1 for a progress button tap; statuses 1, 4 to 9 and 11 start a
     * download, 2 and 3 pause only when type is not 0, and 12 opens the app.
     */
    private void handleAppClick(int type) {
        if (debugEnabled) Log.d("ContainerApullApp49", "handleAppClick");
        // Throttled taps return before any state changes, so a double tap within 500 ms cannot
        // start and then pause a download.
        if (isClickThrottled()) {
            return;
        }

        // An installed package overrides the stored status to 12 when filterType is 0, so the tap
        // opens the app even if no install event was received.
        if (!TextUtils.isEmpty(adItem.pkgName) && PackageUtils.isPackageInstalled(getContext(), adItem.pkgName) && adItem.filterType == 0) {
            adItem.status = 12;
        }

        if (adItem.status == 1 ||
                adItem.status == 4 ||
                adItem.status == 5 ||
                adItem.status == 6 ||
                adItem.status == 7 ||
                adItem.status == 8 ||
                adItem.status == 9 ||
                adItem.status == 11) {
            handleDownloadStart();
        } else if (adItem.status == 2 ||
                adItem.status == 3) {
            if (type != 0) {
                pauseDownload();
            }
        } else if (adItem.status == 12) {
            openApp();
        }
    }

    /**
     * Offers cancel only for formType 0 in statuses 2, 3, 4 or 7, the download states set by
     * progress, pause and failure events; the download is canceled only after the user confirms.
     */
    private void handleAppLongClick() {
        if (debugEnabled) Log.d("ContainerApullApp49", "handleAppLongClick");
        if (adItem != null &&
                adItem.formType == 0 &&
                (adItem.status == 2 ||
                        adItem.status == 3 ||
                        adItem.status == 4 ||
                        adItem.status == 7)) {
            String title = getContext().getString(R.string.tips_title);
            String content = getContext().getString(R.string.tips_body_cancel_download, adItem.appName);
            ConfirmDialog dlg = new ConfirmDialog(getContext(), title, content, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClickOk() {
                    cancelDownload();
                }

                @Override
                public void onClickCancel() {
                }
            });

            // A failure to show the dialog is caught and ignored, leaving the download as it is.
            try {
                dlg.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Reports the detail view and then opens the detail page for the whole template.
     */
    private void handleAppDetailClick() {
        if (debugEnabled) Log.d("ContainerApullApp49", "handleAppDetailClick");
        ReportHelper.reportAppDetail(getContext(), template);

        ActivityLauncher.launchDetail(getContext(), template);
    }

    /**
     * Without a network only a toast is shown; on a non-Wi-Fi connection the user must confirm
     * first; on Wi-Fi the download starts at once.
     */
    private void handleDownloadStart() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (!NetworkUtils.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String content = getContext().getString(R.string.tips_body_start_download);
                ConfirmDialog dlg = new ConfirmDialog(getContext(), title, content, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClickOk() {
                        startDownload();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });

                try {
                    dlg.showAtLocation(this, Gravity.CENTER, 0, 0);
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
     * The click flag is persisted through ItemCache before reporting, so a first click is not
     * reported again for this template even after it is reloaded from the cache.
     */
    private void startDownload() {
        if (!template.clickReported) {
            template.clickReported = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportClick(getContext(), template, null);
        }

        // Status is not changed here; the card updates only when DownloadHelper's events come back
        // through the listener callbacks.
        DownloadHelper.startDownload(getContext(), template, adItem);
        try {
            Resources resource = getContext().getResources();
            String text = resource.getString(R.string.newssdk_app_start_downloading, adItem.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * The paused flag is set only in memory, unlike the persisted click flag in startDownload.
     */
    private void pauseDownload() {
        if (!template.pausedReported) {
            template.pausedReported = true;
            ReportHelper.reportPaused(getContext(), template);
        }

        DownloadHelper.pauseDownload(getContext(), template, adItem);
        try {
            Resources resource = getContext().getResources();
            String text = resource.getString(R.string.newssdk_app_pause_downloading, adItem.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    /**
     * Reached only from the long-press confirmation dialog; the canceled flag is kept only in
     * memory.
     */
    private void cancelDownload() {
        if (!template.canceledReported) {
            template.canceledReported = true;
            ReportHelper.reportCanceled(getContext(), template);
        }

        DownloadHelper.cancelDownload(getContext(), template, adItem);
        try {
            Resources resource = getContext().getResources();
            String text = resource.getString(R.string.newssdk_app_cancel_downloading, adItem.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * The opened report is sent once per template, before trying to launch.
     */
    protected void openApp() {
        if (!template.openedReported) {
            template.openedReported = true;
            ReportHelper.reportAppOpened(getContext(), template);
        }

        // Launch info gets the first try; only when it reports false does the code fall back to
        // the package's default launch intent.
        boolean applyResult = IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), adItem.adExtraInfo, template, adItem);
        Log.d("ContainerApullApp49", "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(adItem.pkgName);
                // NEW_TASK is needed because the context may not be an Activity; failures while
                // building or starting the intent are caught and ignored below.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);

                Log.d("ContainerApullApp49", "openApp pkgname:" + adItem.pkgName);
            } catch (Exception e) {

            }
        }
    }

//--------------------------------------------------------//
//     interface implementation of DownloadListener2      //
//--------------------------------------------------------//

    @Override
    public void onDownload(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 1 makes bindTexts show the button text or the default download label again.
            adItem.status = 1;
            postBindTexts();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onProgressUpdate(String downloadId, int percent) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status and progress are written before posting, so the posted bindTexts reads the
            // latest percent; several quick updates each post their own rebind.
            adItem.status = 3;
            adItem.progress = percent;
            postBindTexts();
            if (debugEnabled) Log.d("ContainerApullApp49", "onProgressUpdate downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 8 shows the install label with an empty bar.
            adItem.status = 8;
            postBindTexts();
            if (debugEnabled) Log.d("ContainerApullApp49", "onDownloadFinished downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadFailed(String downloadId, int errorCode) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 7 shows the button text and still allows a new start or a long-press cancel.
            adItem.status = 7;
            postBindTexts();
            if (debugEnabled) Log.d("ContainerApullApp49", "onDownloadFailed downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 4 keeps the last progress and shows the resume label; handleAppClick then
            // restarts the download.
            adItem.status = 4;
            postBindTexts();
            if (debugEnabled) Log.d("ContainerApullApp49", "onDownloadPaused downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adItem.status = 1;
            postBindTexts();
            if (debugEnabled) Log.d("ContainerApullApp49", "onDownloadResumed downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adItem.status = 5;
            postBindTexts();
            if (debugEnabled) Log.d("ContainerApullApp49", "onDownloadCanceled downloadid:" + downloadId);
        }
    }

    @Override
    public void onStartInstallApk(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Statuses 9, 10 and 11 all get the fixed-color install style in bindTexts.
            adItem.status = 9;
            postBindTexts();
            if (debugEnabled) Log.d("ContainerApullApp49", "onStartInstallApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onInstallingApk(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adItem.status = 10;
            postBindTexts();
            if (debugEnabled) Log.d("ContainerApullApp49", "onInstallingApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onApkInstalled(String downloadId, int iType) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // itemType is stored together with status 12 because the auto-open check in bindTexts
            // needs itemType 2.
            adItem.status = 12;
            adItem.itemType = iType;
            postBindTexts();
            if (debugEnabled) Log.d("ContainerApullApp49", "onApkInstalled downloadid:" + downloadId);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(template.downloadId)) {
            adItem.status = 11;
            postBindTexts();
            if (debugEnabled) Log.d("ContainerApullApp49", "onApkInstallFailed downloadid:" + downloadid);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Returning false leaves the back press to other handlers.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Compares uptime with the last accepted click: with lastClickTime 10000, a click at 10300
     * gives 300, below 500, and is ignored; one at 10600 gives 600, is accepted and becomes the
     * new lastClickTime.
     */
    private boolean isClickThrottled() {
        long currentTime = SystemClock.uptimeMillis();
        if (Math.abs(currentTime - lastClickTime) < clickIntervalMs) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    /**
     * Sets default styles first, then overrides each with the theme color when ThemeColorHelper
     * returns nonzero; 0 means the theme gives no color, so the defaults stay.
     */
    private void applyColors() {
        int appTitleColor = ThemeColorHelper.getApullAppTitleColor(getContext(), sceneRStyle);
        // The progress bar gets a rounded 4 dp background and a rounded progress drawable, both in
        // one color, and 12 dp text.
        progressBar.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable bg1 = ImageUtils.createRoundedDrawable(getContext(),
                DensityUtils.dipToPx(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        progressBar.setBackgroundDrawable(bg1);
        Drawable progressDrawable1 = ImageUtils.createRoundedDrawable(getContext(),
                DensityUtils.dipToPx(getContext(), 4),
                getResources().getColor(R.color.common_font_color_4),
                Color.parseColor("#14000000"), true);
        progressBar.setProgressDrawable(progressDrawable1);
        progressBar.setTextDimen(DensityUtils.dipToPx(getContext(), 12));

        if (appTitleColor != 0) {
            progressBar.setTextColor(appTitleColor);
            Drawable bg = ImageUtils.createRoundedDrawable(getContext(),
                    DensityUtils.dipToPx(getContext(), 4), appTitleColor, 0, false);
            progressBar.setBackgroundDrawable(bg);
            Drawable progressDrawable = ImageUtils.createRoundedDrawable(getContext(),
                    DensityUtils.dipToPx(getContext(), 4),
                    appTitleColor,
                    Color.parseColor("#14000000"), true);
            progressBar.setProgressDrawable(progressDrawable);
        }

        // The type label uses the same color for its text and a rounded 3 dp outline-style
        // background, again replaced by the theme title color when one exists.
        typeText.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        typeText.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 3), getContext().getResources().getColor(R.color.common_font_color_4), 0, false));

        if (appTitleColor != 0) {
            typeText.setTextColor(appTitleColor);
            typeText.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 3), appTitleColor, 0, false));
        }

        int shortDescTextColor = ThemeColorHelper.getFontColor(getContext(), sceneRStyle);
        // Description and name texts fall back to fixed gray colors unless the theme supplies
        // first- and second-level font colors.
        shortDescText.setTextColor(Color.parseColor("#2c2c2c"));
        if (shortDescTextColor != 0) {
            shortDescText.setTextColor(shortDescTextColor);
        }

        int nameTextColor = ThemeColorHelper.getFontColorSecondLevel(getContext(), sceneRStyle);
        nameText.setTextColor(Color.parseColor("#878787"));
        if (nameTextColor != 0) {
            nameText.setTextColor(nameTextColor);
        }
    }

    /**
     * Only recolors; status texts are not rebound here, so the styles bindTexts sets for statuses
     * 9 to 12 are replaced by the theme colors until the next status change.
     */
    @Override
    public void onThemeChanged() {
        applyColors();
    }

    /**
     * Reloads the image and recomputes its width when image display is switched on or off.
     */
    @Override
    public void onImageEnableChange(boolean imageEnable) {
        bindImage();
    }
    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean isFocused) {
    }
}
