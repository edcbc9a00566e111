/*
 * Renders one app-download card from the first app of an AppTemplate and drives that app's
 * download, install and open flow from taps. updateView binds a new template once, then bindData
 * maps the item's numeric status to the button's label, progress and colours. Click handlers route
 * by formType and bannerClick to a download, pause, the detail page, an ad launch or opening the
 * app. The view registers with DownloadReceiverManager in initView; each download callback checks
 * the template's downloadId, writes a new status into the shared AppItem and reposts bindData
 * through a static Handler. One-shot flags on the template stop the click, pause, cancel and open
 * reports from repeating.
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
import android.widget.RatingBar;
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
import com.qihoo360.newssdk.util.InstallCountFormatter;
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
 * <h1>模板样式-app下载(样式8)</h1>
 */
public class ContainerApullApp8 extends ThemedContainerView implements DownloadListener2, IgnorePopupHelper.IgnoreClickListener {
    /**
     * Read once when the class loads; it gates most of the debug logging in this class.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();
    /**
     * Static, so it is created when the class is first initialised and bound to that thread's
     * Looper; every card of this type posts its rebinds through this one handler.
     */
    private static Handler uiHandler = new Handler();
    /**
     * Minimum gap in milliseconds between two accepted app clicks, compared against
     * SystemClock.uptimeMillis in isClickTooFrequent.
     */
    private long minClickIntervalMs = 500;
    /**
     * Uptime of the last accepted click; it starts at 0 and changes only when a click passes the
     * interval check.
     */
    private long lastClickTime;
    private ViewGroup rootLayout;
    private TextView typeView;
    private TextView nameView;
    private TextView shortDescView;
    private View ignoreView;
    private ImageView defaultImage;
    private AppDetailTextProgressBar progressBar;
    private RatingBar starBar;
    private TextView installView;
    private TextView adTitleView;
    private TextView adDescView;
    /**
     * The template currently bound; updateView compares against it by reference to decide whether
     * to rebind.
     */
    private AppTemplate template;
    /**
     * First entry of template.apps; the click handlers and download callbacks write its status and
     * progress directly, and bindData reads them back to draw the card.
     */
    private AppItem appItem;

    public ContainerApullApp8(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerApullApp8(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp8(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(BaseTemplate template) {
        // Inflates into this view itself, so each findViewById below searches the freshly inflated
        // layout.
        inflate(getContext(), R.layout.newssdk_container_apull_app_8, this);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout_8);
        defaultImage = (ImageView) findViewById(R.id.app_default_image_8);
        shortDescView = (TextView) findViewById(R.id.app_short_desc_8);
        starBar = (RatingBar) findViewById(R.id.app_star_8);
        // The rating bar works on a 0 to 100 scale, which is what bindData's hot × 10 conversion
        // targets.
        starBar.setMax(100);
        installView = (TextView) findViewById(R.id.app_install_8);
        adTitleView = (TextView) findViewById(R.id.app_ad_title_8);
        adDescView = (TextView) findViewById(R.id.app_ad_desc_8);
        typeView = (TextView) findViewById(R.id.app_type_8);
        nameView = (TextView) findViewById(R.id.app_name_8);
        ignoreView = findViewById(R.id.app_ignore_8);
        progressBar = (AppDetailTextProgressBar) findViewById(R.id.app_progress_8);
        // Registers for every download broadcast, not only this card's; each callback compares its
        // downloadId with the bound template's before changing any state.
        DownloadReceiverManager.addListener(this);
    }

    @Override
    public void updateView(BaseTemplate inTemplate) {
        // A null or non-app template is ignored and the current binding stays as it is.
        if (inTemplate == null || !(inTemplate instanceof AppTemplate)) {
            return;
        }

        // Binding the same template object again is a no-op, so drawables are not rebuilt and
        // bindData does not re-run when the same item is shown again.
        if (inTemplate == this.template) {
            return;
        }

        // Undoes any earlier hiding of this view.
        setVisibility(VISIBLE);

        this.template = (AppTemplate) inTemplate;
        // Only the first app is shown; apps must hold at least one entry or get(0) throws.
        this.appItem = template.apps.get(0);

        // Visibility, text colour and both drawables are reset on every new template. A reused
        // view may still carry a hidden button from bannerClick 3/4 or the orange install drawable
        // set in bindData. postBindData repeats only the colour and cover, for statuses 1 and 3.
        progressBar.setVisibility(VISIBLE);
        progressBar.setTextColor(getResources().getColor(R.color.common_font_color_5));
        Drawable backDrawable =
                ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 5.5f), getResources().getColor(R.color.common_font_color_5), 0, false);
        progressBar.setBackgroundDrawable(backDrawable);

        Drawable coverDrawable =
                ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 5.5f), getResources().getColor(R.color.common_font_color_5),
                        Color.parseColor("#e0f3de"), true);
        progressBar.setProgressDrawable(coverDrawable);

        // bannerClick 3 and 4 hide the button completely; the card-wide click still handles taps,
        // with 3 opening the detail page and 4 running the app flow with from set to 0.
        if (appItem.bannerClick == 3 || appItem.bannerClick == 4) {
            progressBar.setVisibility(GONE);
        }

        // Theme colours are applied before data, so bindData's per-status colours are the last to
        // be set; loadImage and bindListeners read the appItem assigned above.
        applyThemeColors();
        bindData();
        loadImage();
        bindListeners();
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    private void bindData() {
        // Both this text and the name below are only replaced when the new value is non-empty.
        if (shortDescView != null && !TextUtils.isEmpty(appItem.shortDesc)) {
            shortDescView.setText(TextPatchHelper.formatText(getContext(), appItem.shortDesc, appItem.shortDescPatch));
        }

        if (typeView != null) {
            // Sets 3 dp of horizontal and −0.5 dp of vertical padding on the type badge, each
            // converted for screen density by dip2px.
            typeView.setPadding(DensityUtils.dip2px(getContext(), 3), -DensityUtils.dip2px(getContext(), 0.5f), DensityUtils.dip2px(getContext(), 3),
                    -DensityUtils.dip2px(getContext(), 0.5f));
        }

        if (nameView != null && !TextUtils.isEmpty(appItem.appName)) {
            nameView.setText(TextPatchHelper.formatText(getContext(), appItem.appName, appItem.appNamePatch));
        }

        // Status 3 (set by onProgressUpdate) counts as a click when none was reported yet; the
        // flag is set and persisted before reporting, so the stream of rebinds from progress
        // callbacks skips this block.
        if (appItem.status == 3 && !template.clickReported) {
            template.clickReported = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportClick(getContext(), template, null);
        }

        // Debug-only trace of the fields that decide the auto-open below.
        if (appItem.status == 12) {
            if (debugEnabled) {
                Log.d("ContainerApullApp8", "iType:" + appItem.itemType);
                Log.d("ContainerApullApp8", "auto_extra_info_ui:" + appItem.autoExtraInfoUi);
                Log.d("ContainerApullApp8", "auto_opened_in_ui:" + appItem.autoOpenedInUi);
            }
        }

        // Installed app with extra launch info: open it once automatically
        if (appItem.status == 12 &&
                appItem.itemType == 2 &&
                !TextUtils.isEmpty(appItem.autoExtraInfoUi) && !appItem.autoOpenedInUi) {
            // The flag is set and persisted before launching, so the rebinds posted by later
            // download callbacks cannot open the app a second time.
            appItem.autoOpenedInUi = true;
            ItemCache.persistItemForce(template);

            ReportHelper.reportAutoOpened(getContext(), template);
            IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), appItem.autoExtraInfoUi, template, appItem);
        }

        // A non-empty adTitle switches the card to the ad badge layout, which hides rating and
        // install count. Otherwise the badge views are hidden. Each branch makes its own views
        // visible again, since a reused view may have hidden them earlier.
        if (adTitleView != null && adDescView != null && !TextUtils.isEmpty(appItem.adTitle)) {
            adTitleView.setVisibility(VISIBLE);
            adDescView.setVisibility(VISIBLE);
            // adType selects the badge background and the description colour: 2, 3 and 4 use their
            // own drawables, while 1 and any unknown value share one style; only 4 also recolours
            // the title text. In every case an empty adDesc hides the description view.
            switch (appItem.adType) {
                case 1:
                    adTitleView.setBackgroundResource(R.drawable.newssdk_app_ad_type1);
                    adTitleView.setText(appItem.adTitle);
                    if (!TextUtils.isEmpty(appItem.adDesc)) {
                        adDescView.setTextColor(0xFFF98900);
                        adDescView.setText(appItem.adDesc);
                    } else {
                        adDescView.setVisibility(GONE);
                    }
                    break;
                case 2:
                    adTitleView.setBackgroundResource(R.drawable.newssdk_app_ad_type2);
                    adTitleView.setText(appItem.adTitle);
                    if (!TextUtils.isEmpty(appItem.adDesc)) {
                        adDescView.setTextColor(getResources().getColor(R.color.common_font_color_3));
                        adDescView.setText(appItem.adDesc);
                    } else {
                        adDescView.setVisibility(GONE);
                    }
                    break;
                case 3:
                    adTitleView.setBackgroundResource(R.drawable.newssdk_app_ad_type3);
                    adTitleView.setText(appItem.adTitle);
                    if (!TextUtils.isEmpty(appItem.adDesc)) {
                        adDescView.setTextColor(getResources().getColor(R.color.common_font_color_6));
                        adDescView.setText(appItem.adDesc);
                    } else {
                        adDescView.setVisibility(GONE);
                    }
                    break;
                case 4:
                    adTitleView.setBackgroundResource(R.drawable.newssdk_app_ad_bg_safe_v7_protect);
                    adTitleView.setTextColor(getResources().getColor(R.color.common_font_color_5));
                    adTitleView.setText(appItem.adTitle);
                    if (!TextUtils.isEmpty(appItem.adDesc)) {
                        adDescView.setTextColor(getResources().getColor(R.color.common_font_color_5));
                        adDescView.setText(appItem.adDesc);
                    } else {
                        adDescView.setVisibility(GONE);
                    }
                    break;
                default:
                    adTitleView.setBackgroundResource(R.drawable.newssdk_app_ad_type1);
                    adTitleView.setText(appItem.adTitle);
                    if (!TextUtils.isEmpty(appItem.adDesc)) {
                        adDescView.setTextColor(0xFFF98900);
                        adDescView.setText(appItem.adDesc);
                    } else {
                        adDescView.setVisibility(GONE);
                    }
                    break;
            }
            // The ad badge layout takes the place of the rating and install count.
            if (starBar != null) {
                starBar.setVisibility(GONE);
            }

            if (installView != null) {
                installView.setVisibility(GONE);
            }
        } else {
            if (starBar != null) {
                starBar.setVisibility(VISIBLE);
            }

            if (starBar != null && !TextUtils.isEmpty(appItem.hot)) {
                // hot "7.5" becomes 75 of the max 100. hot has to parse as a float.
                starBar.setProgress((int) (Float.parseFloat(appItem.hot) * 10));
            }

            if (installView != null) {
                installView.setVisibility(VISIBLE);
                // The label is the formatted download count followed by downloadDesc, or followed
                // by the default install string when downloadDesc is empty.
                String installCount = InstallCountFormatter.formatInstallCount(getContext(), appItem.download);
                String text = null;
                if (!TextUtils.isEmpty(appItem.downloadDesc)) {
                    text = installCount + appItem.downloadDesc;
                } else {
                    text = installCount + getResources().getString(R.string.app_install_default);
                }
                installView.setText(text);
            }

            if (adTitleView != null) {
                adTitleView.setVisibility(GONE);
            }

            if (adDescView != null) {
                adDescView.setVisibility(GONE);
            }
        }

        if (progressBar != null) {
            // Status values as set by the callbacks below: 1 started or resumed, 3 downloading, 4
            // paused, 5 canceled, 7 failed, 8 finished, 9 install starting, 10 installing, 11
            // install failed, 12 installed. The second setText argument is the fill value, 0 where
            // no progress should show.
            switch (appItem.status) {
                case 1:
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_5));
                    progressBar.setProgressDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 5.5f),
                            getResources().getColor(R.color.common_font_color_5), Color.parseColor("#e0f3de"), true));
                    if (!TextUtils.isEmpty(appItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appItem.buttonText, appItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 2:
                    // Status 2 is never set by this class's callbacks; it shows "0%" with an empty
                    // bar.
                    progressBar.setText("0%", 0);
                    break;
                case 3:
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_5));
                    progressBar.setProgressDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 5.5f),
                            getResources().getColor(R.color.common_font_color_5), Color.parseColor("#e0f3de"), true));
                    // Example: progress 42 gives the label "42%" and a fill of 42.
                    progressBar.setText(appItem.progress + "%", appItem.progress);
                    break;
                case 4:
                    // Paused keeps the filled part at the last progress value and shows the resume
                    // label.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_resume), appItem.progress);
                    break;
                // Statuses 5, 6 and 7 show the same label as status 1 but keep whatever text
                // colour and cover the button already has.
                case 5:
                    if (!TextUtils.isEmpty(appItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appItem.buttonText, appItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 6:
                    if (!TextUtils.isEmpty(appItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appItem.buttonText, appItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(appItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appItem.buttonText, appItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 8:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                // Statuses 9 to 12 swap in a 4 dp rounded filled drawable and a different text
                // colour; 12 shows the open label instead of the install one.
                case 9:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), appItem.progress);
                    Drawable backDrawable =
                            ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    // Statuses 1 and 3 put back the default colour and cover when the app is
                    // downloaded again.
                    progressBar.setProgressDrawable(backDrawable);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 10:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_installing), appItem.progress);
                    Drawable backDrawable2 =
                            ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(backDrawable2);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 11:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), appItem.progress);
                    Drawable backDrawable11 =
                            ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(backDrawable11);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 12:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_open), appItem.progress);
                    Drawable backDrawable12 =
                            ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(backDrawable12);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                default:
                    break;
            }
        }
    }

    private void postBindData() {
        // Callbacks can arrive from the broadcast side; posting runs the whole bindData on the
        // handler's Looper after the status write that preceded it. Each run re-checks the
        // status-3 click report and the auto-open, whose flags keep them from repeating.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                bindData();
            }
        });
    }

    private void loadImage() {
        try {
            // With an empty imageUrl nothing is requested and the view keeps its current image.
            if (defaultImage != null && !TextUtils.isEmpty(appItem.imageUrl)) {
                // The bound template's scene and subscene are passed with the URL; any throwable
                // from display is swallowed so a failed load never breaks binding.
                ImageDisplayer.getInstance().display(appItem.imageUrl, defaultImage, ImageDisplayOptions.getColorOptions(getContext()), getTemplate().scene, getTemplate().subscene);
            }
        } catch (Throwable e) {

        }
    }

    private void bindListeners() {
        if (ignoreView != null) {
            // Reset to visible on every bind, then hidden when the template forces it, so a reused
            // view does not keep an earlier hidden state.
            ignoreView.setVisibility(VISIBLE);
            if (template.forceHideIgnoreButton) {
                ignoreView.setVisibility(GONE);
            }
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This card is both the popup's host and its IgnoreClickListener, so a chosen
                    // reason comes back through onIgnoreClick.
                    IgnorePopupHelper.showIgnoreMenu(getContext(), ContainerApullApp8.this, ignoreView, template, ContainerApullApp8.this);
                }
            });
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For formType 0, bannerClick 0 does nothing, 1 and 4 run the app flow, 2 and 3
                // open the detail page; formType 1 launches the ad; any other formType ignores the
                // tap.
                if (appItem.formType == 0) {
                    if (appItem.bannerClick == 0) {

                    } else if (appItem.bannerClick == 1) {
                        // from 0 marks a card tap, which never pauses a running download in
                        // handleAppClick.
                        handleAppClick(0);
                    } else if (appItem.bannerClick == 2) {
                        showAppDetail();
                    } else if (appItem.bannerClick == 3) {
                        showAppDetail();
                    } else if (appItem.bannerClick == 4) {
                        handleAppClick(0);
                    }
                } else if (appItem.formType == 1) {
                    handleAdClick();
                }

            }
        });

        if (progressBar != null) {
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appItem.formType == 0) {
                        // from 1 marks a button tap, the only path that can pause a download.
                        handleAppClick(1);
                    } else if (appItem.formType == 1) {
                        handleAdClick();
                    }
                }
            });

            progressBar.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handleLongClick();
                    // Returning true consumes the long press, so Android does not also perform
                    // the normal click on release.
                    return true;
                }
            });
        }
    }

    @Override
    public void onIgnoreClick(List<String> reasons) {
        ReportHelper.reportNewsShowFrom(getContext(), null, template, null);
        ActivityLauncher.removeTemplate(template);
    }

    /**
     * Unlike handleAppClick there is no click throttle here; the click report is one-shot, then
     * adExtraInfo goes to IntentLauncher.
     */
    private void handleAdClick() {
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "handleAdClick");
        }
        if (!template.clickReported) {
            template.clickReported = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportClick(getContext(), template, null);
        }
        IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), appItem.adExtraInfo, template, appItem);
    }

    private void handleAppClick(int from) {
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "handleAppClick");
        }
        // Example: an accepted click at 10,000 ms and another at 10,300 ms gives 300 < 500, so the
        // second is dropped; one at 10,600 ms passes.
        if (isClickTooFrequent()) {
            return;
        }

        // Checked on each accepted click: with filterType 0, an installed package forces status 12
        // so the tap opens it whatever the stored status; any other filterType keeps the stored
        // status.
        if (!TextUtils.isEmpty(appItem.pkgName) && PackageUtils.isPackageInstalled(getContext(), appItem.pkgName) && appItem.filterType == 0) {
            appItem.status = 12;
        }

        // These statuses all start a download through the network check; status 10 matches no
        // branch, so taps while installing do nothing.
        if (appItem.status == 1 ||
                appItem.status == 4 ||
                appItem.status == 5 ||
                appItem.status == 6 ||
                appItem.status == 7 ||
                appItem.status == 8 ||
                appItem.status == 9 ||
                appItem.status == 11) {
            startDownloadWithCheck();
        } else if (appItem.status == 2 || appItem.status == 3) {
            // Example: status 3 tapped on the card (from 0) does nothing, tapped on the button
            // (from 1) pauses.
            if (from != 0) {
                pauseDownload();
            }
        } else if (appItem.status == 12) {
            openApp();
        }
    }

    private void handleLongClick() {
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "handleAppLongClick");
        }
        // appItem stays null until the first successful updateView.
        if (appItem == null) {
            return;
        }
        if (appItem.formType == 0) {
            // Cancelling is offered only for statuses 2, 3, 4 and 7, and only after the user
            // confirms in the dialog; a failure to show the dialog is ignored.
            if (appItem.status == 2 || appItem.status == 3 || appItem.status == 4 || appItem.status == 7) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_cancel_download, appItem.appName);
                ConfirmDialog dialog = new ConfirmDialog(getContext(), title, body, new ConfirmDialog.ConfirmListener() {
                    public void onClickOk() {
                        cancelDownload();
                    }

                    public void onClickCancel() {
                    }
                });
                try {
                    dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable t) {
                }
            }
        }
    }

    private void showAppDetail() {
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "handleAppDetailClick");
        }

        ReportHelper.reportAppDetail(getContext(), template);
        ActivityLauncher.openAppDetail(getContext(), template);
    }

    private void startDownloadWithCheck() {
        // Three outcomes: no network shows a toast, a non-Wi-Fi network asks for confirmation
        // first, Wi-Fi starts at once.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (!NetworkUtils.isWifi(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);
                ConfirmDialog dialog = new ConfirmDialog(getContext(), title, body, new ConfirmDialog.ConfirmListener() {
                    public void onClickOk() {
                        startDownload();
                    }

                    public void onClickCancel() {
                    }
                });
                try {
                    dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable t) {
                }
            } else {
                startDownload();
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    private void startDownload() {
        // The click report is one-shot and persisted through ItemCache, so it survives the item
        // being reloaded.
        if (!template.clickReported) {
            template.clickReported = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportClick(getContext(), template, null);
        }
        DownloadHelper.startDownload(getContext(), template, appItem);
        try {
            String toastText = getContext().getResources().getString(R.string.newssdk_app_start_downloading, appItem.appName);
            Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    private void pauseDownload() {
        // Reported once per template object; this flag is not passed to ItemCache here, unlike
        // clickReported.
        if (!template.pausedReported) {
            template.pausedReported = true;
            ReportHelper.reportPaused(getContext(), template);
        }
        DownloadHelper.pauseDownload(getContext(), template, appItem);
        try {
            String toastText = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, appItem.appName);
            Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    private void cancelDownload() {
        // Same one-shot pattern as pausing: the flag is set before reporting and not passed to
        // ItemCache here.
        if (!template.canceledReported) {
            template.canceledReported = true;
            ReportHelper.reportCanceled(getContext(), template);
        }
        DownloadHelper.cancelDownload(getContext(), template, appItem);
        try {
            String toastText = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, appItem.appName);
            Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    protected void openApp() {
        if (!template.openedReported) {
            template.openedReported = true;
            ReportHelper.reportAppOpened(getContext(), template);
        }

        // Launch info is tried first; only when IntentLauncher returns false does this fall back
        // to the package's launch intent.
        boolean applyResult = IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), appItem.adExtraInfo, template, appItem);
        Log.d("ContainerApullApp8", "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null for a package without a launcher entry;
                // the exception that follows, like any failure in startActivity, is caught and
                // nothing opens.
                intent = getContext().getPackageManager().getLaunchIntentForPackage(appItem.pkgName);
                // NEW_TASK is needed to start an activity from a non-Activity context; CLEAR_TOP
                // and RESET_TASK_IF_NEEDED bring an existing task of that app forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d("ContainerApullApp8", "openApp pkgname:" + appItem.pkgName);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDownload(String downloadId) {
        // Every callback starts with this check: an empty id or one belonging to another template
        // is ignored, since all registered cards receive every broadcast.
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Starting and resuming both map to status 1, so the button shows the download label with
        // the default colour and cover.
        appItem.status = 1;
        postBindData();
    }

    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        appItem.status = 3;
        // Progress is stored before posting, so each posted bindData draws the value current when
        // it runs.
        appItem.progress = progress;
        postBindData();
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "onProgressUpdate downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Finished maps to status 8, which the next tap treats as a reason to start the download
        // flow again.
        appItem.status = 8;
        postBindData();
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "onDownloadFinished downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadFailed(String downloadId, int errorCode) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Failed maps to status 7, which both allows a retry tap and keeps the long-press cancel
        // offer.
        appItem.status = 7;
        postBindData();
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "onDownloadFailed downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Paused maps to status 4, shown with the resume label and the last fill.
        appItem.status = 4;
        postBindData();
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "onDownloadPaused downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        appItem.status = 1;
        postBindData();
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "onDownloadResumed downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Canceled maps to status 5, back to the plain download label.
        appItem.status = 5;
        postBindData();
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "onDownloadCanceled downloadid:" + downloadId);
        }
    }

    @Override
    public void onStartInstallApk(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Status 9 switches the button to the install style in bindData.
        appItem.status = 9;
        postBindData();
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "onStartInstallApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onInstallingApk(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Status 10 shows the installing label; taps in this state do nothing.
        appItem.status = 10;
        postBindData();
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "onInstallingApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onApkInstalled(String downloadId, int itemType) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        appItem.status = 12;
        // itemType is stored with status 12 so that the next bindData can run the one-time
        // auto-open when itemType is 2 and autoExtraInfoUi is set.
        appItem.itemType = itemType;
        postBindData();
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "onApkInstalled downloadid:" + downloadId);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Status 11 keeps the install style, and a tap starts the download flow again.
        appItem.status = 11;
        postBindData();
        if (debugEnabled) {
            Log.d("ContainerApullApp8", "onApkInstallFailed downloadid:" + downloadId);
        }
    }

    private boolean isClickTooFrequent() {
        long now = SystemClock.uptimeMillis();
        // The absolute difference is compared, so the check works on the distance between the two
        // uptimes in either direction.
        if (Math.abs(now - lastClickTime) < minClickIntervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    private void applyThemeColors() {
        // A colour of 0 means the theme supplies none; defaults are set first each time, so
        // switching to an unthemed style restores them.
        int color = ThemeColorHelper.getApullAppAdColor(getContext(), sceneRStyle);
        typeView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 3),
                getContext().getResources().getColor(R.color.common_font_color_4), 0, false));
        if (color != 0) {
            typeView.setTextColor(color);
            typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 3), color, 0, false));
        }

        // Same default-then-override pattern for the name text.
        color = ThemeColorHelper.getFontColor(getContext(), sceneRStyle);
        nameView.setTextColor(Color.parseColor("#2c2c2c"));
        if (color != 0) {
            nameView.setTextColor(color);
        }

        // And again for the short description, using the second-level font colour.
        color = ThemeColorHelper.getFontColorSecondLevel(getContext(), sceneRStyle);
        shortDescView.setTextColor(Color.parseColor("#878787"));
        if (color != 0) {
            shortDescView.setTextColor(color);
        }
    }

    /**
     * Lifecycle hooks from the container; this card keeps no state that needs pausing, resuming or
     * releasing here.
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
        // Returns false so the back press is left to the host.
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onThemeChanged() {
        // Only colours are reapplied; text and button state stay as bound.
        applyThemeColors();
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
        // Re-requests the image for the current item; loadImage skips it when the URL is empty.
        loadImage();
    }
}
