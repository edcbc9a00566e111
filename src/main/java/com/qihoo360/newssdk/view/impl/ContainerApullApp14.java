/*
 * Renders one app promotion card from the first AppItem of an AppTemplate, with images, texts and
 * a combined download/progress button, and drives the download, pause, cancel and open flow from
 * clicks. initView must run before updateView, because updateView stores the template and item and
 * then calls updateTitleColor, bindTexts, loadImages and setClickListeners, which all use the
 * views that initView looks up. The container registers itself for download events in initView.
 * Each event whose id matches template.downloadId writes a new adItem.status (and progress, or
 * item type) and posts bindTexts to redraw. adItem.status is the shared state: click handlers read
 * it to choose download, pause or open, and bindTexts reads it to choose the button label and
 * style, while flags on the template stop repeat reports.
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
import android.widget.RelativeLayout;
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
import com.qihoo360.newssdk.view.action.NewsItemBinder;
import com.qihoo360.newssdk.view.action.TextPatchHelper;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

/**
 * Implements DownloadListener2 to receive download and install events, and
 * IgnorePopupHelper.IgnoreClickListener so the ignore popup can call back into onIgnoreClick.
 */
public class ContainerApullApp14 extends ThemedContainerView implements DownloadListener2, IgnorePopupHelper.IgnoreClickListener {

    /**
     * Read once when the class is initialized and gates only the debug log lines; the two log
     * calls in openApp run regardless of it.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();
    
    public ContainerApullApp14(Context context, BaseTemplate data2) {
        super(context, data2);
    }

    public ContainerApullApp14(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp14(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The bound template. updateView compares against it by reference to skip rebinding the same
     * object, and every download callback matches its downloadId.
     */
    private AppTemplate template;
    /**
     * First element of template.apps. Clicks and download callbacks change its status, progress
     * and itemType fields in place, and bindTexts reads them back.
     */
    private AppItem adItem;
    private ViewGroup rootLayout;
    private ImageView defaultImage;
    private ImageView largeImage;
    private TextView adTitleView;
    private TextView adDescView;
    private TextView installView;
    private TextView shortDescView;
    private View ignoreView;
    private AppDetailTextProgressBar progressBar;
    private TextView nameView;


    @Override
    public void initView(BaseTemplate baseTemplate) {
        // Inflates with this container as the attached root, so the lookups below search its own
        // children.
        inflate(getContext(), R.layout.newssdk_container_apull_app_14, this);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout_14);
        defaultImage = (ImageView) findViewById(R.id.app_default_image_14);
        largeImage = (ImageView) findViewById(R.id.app_large_image_14);
        shortDescView = (TextView) findViewById(R.id.app_short_desc_14);
        installView = (TextView) findViewById(R.id.app_install_14);
        adTitleView = (TextView) findViewById(R.id.app_ad_title_14);
        adDescView = (TextView) findViewById(R.id.app_ad_desc_14);
        nameView = (TextView) findViewById(R.id.app_name_14);
        ignoreView = findViewById(R.id.app_ignore_14);
        progressBar = (AppDetailTextProgressBar) findViewById(R.id.app_progress_14);
        // Registers this container with the shared download receiver so the on* callbacks below
        // start arriving.
        DownloadReceiverManager.addListener(this);
    }

   
    @Override
    public void updateView(BaseTemplate template1) {
        // Rebinds only for an AppTemplate that is a different object from the current one. Passing
        // the same instance again leaves the view untouched, so later changes to that item reach
        // the screen only through postRefresh.
        if (template1 != null && template1 instanceof AppTemplate && template1 != template) {
            setVisibility(View.VISIBLE);
            template = (AppTemplate) template1;
            // Expects apps to hold at least one item; only the first one is shown.
            adItem = template.apps.get(0);
            progressBar.setVisibility(View.VISIBLE);
            // The text color and drawables are reset on each bind because bindTexts changes them
            // for statuses 9 to 12, and a reused view would otherwise keep those.
            progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));

            Drawable drawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp2px(getContext(), 5.5f), 0, getResources().getColor(R.color.common_font_color_5), false);
            progressBar.setBackgroundDrawable(drawable);

            Drawable mProgressDrawableUp = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp2px(getContext(), 5.5f), 0, getResources().getColor(R.color.progress_white), true);
            progressBar.setProgressDrawable(mProgressDrawableUp);
            progressBar.setTextDimen(getResources().getDimensionPixelSize(R.dimen.common_font_size_e));
            // bannerClick 3 and 4 hide the button entirely; the card's own click listener still
            // handles them, opening the detail page for 3 and running handleAppClick(0) for 4.
            if (adItem.bannerClick == 3 || adItem.bannerClick == 4) {
                progressBar.setVisibility(View.GONE);
            }

            // Order matters: bindTexts may send reports and an auto-launch for the new item, and
            // loadImages and the listeners read template and adItem, which are assigned above.
            updateTitleColor();
            bindTexts();
            loadImages();
            setClickListeners();
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    /**
     * Redraws all status-dependent text and runs again through postRefresh on every matching
     * download event. Any side effect here can therefore repeat many times, so the click report
     * and the auto-open below are guarded by flags stored on the template or item.
     */
    private void bindTexts() {
        // An empty short description or name leaves the previous text in place rather than
        // clearing it.
        if (shortDescView != null && !TextUtils.isEmpty(adItem.shortDesc)) {
            shortDescView.setText(TextPatchHelper.formatText(getContext(), adItem.shortDesc, adItem.shortDescPatch));
        }
        if (nameView != null && !TextUtils.isEmpty(adItem.appName)) {
            nameView.setText(TextPatchHelper.formatText(getContext(), adItem.appName, adItem.appNamePatch));
        }

        // Status 3 is what onProgressUpdate writes, so the first progress event also sends the
        // click report when none was sent yet. The flag is persisted before the report goes out.
        if (adItem.status == 3) {
            if (!template.clickReported) {
                template.clickReported = true;
                ItemCache.persistItemForce(template);
                ReportHelper.reportClick(getContext(), template, null);
            }
        }

        if (adItem.status == 12) {
            if (debugEnabled) {
                Log.d("ContainerApullApp14", "iType:"+ adItem.itemType);
                Log.d("ContainerApullApp14", "auto_extra_info_ui:"+adItem.autoExtraInfoUi);
                Log.d("ContainerApullApp14", "auto_opened_in_ui:"+adItem.autoOpenedInUi);
            }
        }

        // After onApkInstalled sets status 12 and the item type, an itemType of 2 with a non-empty
        // autoExtraInfoUi launches that action once. autoOpenedInUi is set and persisted before
        // the launch, so later refreshes and rebinds of the same item skip it.
        if (adItem.status == 12 && adItem.itemType == 2
                && !TextUtils.isEmpty(adItem.autoExtraInfoUi) && !adItem.autoOpenedInUi) {
            adItem.autoOpenedInUi = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportAutoOpened(getContext(), template);
            IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), adItem.autoExtraInfoUi, template, adItem);
        }

        // A non-empty adTitle switches the card to the ad-label layout and hides the install
        // count; otherwise the install count is shown and both ad views are hidden.
        if (adTitleView != null && adDescView != null && !TextUtils.isEmpty(adItem.adTitle)) {
            // Both views are made visible first and adDescView is hidden again in each case when
            // adDesc is empty, which clears state left by an earlier bind.
            adTitleView.setVisibility(View.VISIBLE);
            adDescView.setVisibility(View.VISIBLE);
            // adType picks the label background and the description color; any value other than 2,
            // 3 or 4 gets the same look as type 1.
            switch (adItem.adType) {
                case 1:
                    adTitleView.setBackgroundResource(R.drawable.newssdk_app_ad_type1);
                    adTitleView.setText(adItem.adTitle);
                    if (!TextUtils.isEmpty(adItem.adDesc)) {
                        adDescView.setTextColor(0xFFF98900);
                        adDescView.setText(adItem.adDesc);
                    } else {
                        adDescView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    adTitleView.setBackgroundResource(R.drawable.newssdk_app_ad_type2);
                    adTitleView.setText(adItem.adTitle);
                    if (!TextUtils.isEmpty(adItem.adDesc)) {
                        adDescView.setTextColor(getResources().getColor(R.color.common_font_color_3));
                        adDescView.setText(adItem.adDesc);
                    } else {
                        adDescView.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    adTitleView.setBackgroundResource(R.drawable.newssdk_app_ad_type3);
                    adTitleView.setText(adItem.adTitle);
                    if (!TextUtils.isEmpty(adItem.adDesc)) {
                        adDescView.setTextColor(getResources().getColor(R.color.common_font_color_6));
                        adDescView.setText(adItem.adDesc);
                    } else {
                        adDescView.setVisibility(View.GONE);
                    }
                    break;
                // Only type 4 also sets the title text color; the other cases keep whatever title
                // color the view already has.
                case 4:
                    adTitleView.setBackgroundResource(R.drawable.newssdk_app_ad_bg_safe_v7_protect);
                    adTitleView.setTextColor(getResources().getColor(R.color.common_font_color_5));
                    adTitleView.setText(adItem.adTitle);
                    if (!TextUtils.isEmpty(adItem.adDesc)) {
                        adDescView.setTextColor(getResources().getColor(R.color.common_font_color_5));
                        adDescView.setText(adItem.adDesc);
                    } else {
                        adDescView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    adTitleView.setBackgroundResource(R.drawable.newssdk_app_ad_type1);
                    adTitleView.setText(adItem.adTitle);
                    if (!TextUtils.isEmpty(adItem.adDesc)) {
                        adDescView.setTextColor(0xFFF98900);
                        adDescView.setText(adItem.adDesc);
                    } else {
                        adDescView.setVisibility(View.GONE);
                    }
                    break;
            }
            if (installView != null) {
                installView.setVisibility(View.GONE);
            }
        } else {
            if (installView != null) {
                // The text is the formatted count of adItem.download followed by downloadDesc, or
                // by the app_install_default string when downloadDesc is empty.
                String value = InstallCountFormatter.formatInstallCount(getContext(), adItem.download);
                if (!TextUtils.isEmpty(adItem.downloadDesc)) {
                    value = value + adItem.downloadDesc;
                } else {
                    value = value + getResources().getString(R.string.app_install_default);
                }

                installView.setText(value);
                installView.setVisibility(View.VISIBLE);
            }

            if (adTitleView != null) {
                adTitleView.setVisibility(View.GONE);
            }
            if (adDescView != null) {
                adDescView.setVisibility(View.GONE);
            }
        }
        if (progressBar != null) {

            // Chooses the button label by status. Statuses 1, 5, 6 and 7 show the patched
            // buttonText, or the default download label, at progress 0. Status 3 shows the
            // percentage, so progress 42 shows "42%" with the bar filled to 42. Status 4 shows the
            // resume label at the kept progress. Statuses 9 to 12 switch to a 4dp-radius drawable
            // in a fixed color and reset the text color.
            switch (adItem.status) {
                case 1:
                    progressBar.setProgressDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp2px(getContext(), 5.5f), 0,
                            getResources().getColor(R.color.progress_white), true));
                    if (!TextUtils.isEmpty(adItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), adItem.buttonText, adItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 2:
                    // Status 2 shows 0% and, like 3, makes a button click pause the download.
                    progressBar.setText("0%", 0);
                    break;
                case 3:
                    progressBar.setProgressDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp2px(getContext(), 5.5f), 0,
                            getResources().getColor(R.color.progress_white), true));
                    progressBar.setText("" + adItem.progress + "%", adItem.progress);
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
                case 9:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), adItem.progress);
                    Drawable drawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp2px(getContext(), 4.0f), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(drawable);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 10:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_installing), adItem.progress);
                    Drawable drawable1 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp2px(getContext(), 4.0f), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(drawable1);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 11:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), adItem.progress);
                    Drawable drawable2 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp2px(getContext(), 4.0f), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(drawable2);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                // Status 12 is set by onApkInstalled or by handleAppClick for an installed
                // package; the label becomes open and the next app click goes to openApp.
                case 12:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_open), adItem.progress);
                    Drawable drawable3 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp2px(getContext(), 4.0f), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(drawable3);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Static, so every instance shares one Handler bound to the Looper of the thread that first
     * initializes this class.
     */
    private static Handler mainHandler = new Handler();

    /**
     * Download callbacks only change adItem fields; posting bindTexts runs the view updates on the
     * handler's thread.
     */
    private void postRefresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bindTexts();
            }
        });
    }

    /**
     * Each image load has its own catch-all, so a failure in one still lets the other load and the
     * height calculation below run.
     */
    private void loadImages() {
        try{
            if (defaultImage != null && !TextUtils.isEmpty(adItem.imageUrl)) {
                ImageDisplayer.getInstance().display(adItem.imageUrl, defaultImage, ImageDisplayOptions.getColorOptions(getContext()),
                    getTemplate().scene, getTemplate().subscene);
            }
        } catch (Throwable e) {
        }

        try{
            if (largeImage != null && !TextUtils.isEmpty(adItem.largeImageUrl)) {
                ImageDisplayer.getInstance().display(adItem.largeImageUrl, largeImage, ImageDisplayOptions.getColorOptionsAlt(getContext()),
                    getTemplate().scene, getTemplate().subscene);
            }
        } catch (Throwable e) {
        }

        // The large image keeps a 1.93 width-to-height ratio unless the text width is already near
        // that ratio against the 170dp default. At 3 px per dp (170dp = 510px), maxWidth 1080
        // gives 2.12, outside 1.83 to 2.03, so height = (int)(1080 / 1.93) = 559. maxWidth 1000
        // gives 1.96, inside the range, so height stays 510.
        int maxWidth = NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(), null);
        if((float) maxWidth/DensityUtils.dp2px(getContext(), 170.0f) >= 2.03f || (float) maxWidth/DensityUtils.dp2px(getContext(), 170.0f) <= 1.83f) {
            ((RelativeLayout.LayoutParams) largeImage.getLayoutParams()).height = (int) (maxWidth / 1.93f);
        } else {
            ((RelativeLayout.LayoutParams) largeImage.getLayoutParams()).height = DensityUtils.dp2px(getContext(), 170.0f);
        }
    }

    /**
     * Runs on every rebind; each setOnClickListener call replaces the listener from the earlier
     * bind, and the listeners read template and adItem at click time.
     */
    private void setClickListeners() {
        if (ignoreView != null) {
            ignoreView.setVisibility(View.VISIBLE);
            // Visibility is set to visible first so a reused view does not stay hidden after a
            // template that forced the button off.
            if (template.forceHideIgnoreButton) {
                ignoreView.setVisibility(View.GONE);
            }
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.showIgnoreMenu(getContext(), ContainerApullApp14.this, ignoreView, template, ContainerApullApp14.this);
                }
            });
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card click with formType 0 follows bannerClick: 0 does nothing, 1 and 4 run the
                // download/open flow without the pause option, and 2 and 3 open the detail page.
                // formType 1 runs the ad's own action, and any other formType does nothing.
                if (adItem.formType == 0) {
                    if (adItem.bannerClick == 0) {
                        // none
                    } else if (adItem.bannerClick == 1) {
                        handleAppClick(0);
                    } else if (adItem.bannerClick == 2) {
                        openAppDetail();
                    } else if (adItem.bannerClick == 3) {
                        openAppDetail();
                    } else if (adItem.bannerClick == 4) {
                        handleAppClick(0);
                    }
                } else if (adItem.formType == 1) {
                    handleAdClick();
                }
            }
        });
        if (progressBar != null) {
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button passes type 1, the only path in handleAppClick that lets a
                    // running download pause.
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
                    handleLongClick();
                    // Returning true consumes the long press, so releasing the finger does not
                    // deliver a click to the button.
                    return true;
                }
            });
        }
    }

    /**
     * Sends a show-from report with null extras and tells ActivityLauncher that this template was
     * ignored.
     */
    @Override
    public void onIgnoreClick(List<String> list) {
        ReportHelper.reportNewsShowFrom(getContext(), null, template, null);
        ActivityLauncher.notifyIgnored(template);
    }


    /**
     * Reports the click at most once per template, with the flag persisted before sending, then
     * runs adExtraInfo through IntentLauncher on every click.
     */
    private void handleAdClick() {
        if (debugEnabled) {
            Log.d("ContainerApullApp14", "handleAdClick");
        }
        if (!template.clickReported) {
            template.clickReported = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportClick(getContext(), template, null);
        }
        IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), adItem.adExtraInfo, template, adItem);
    }


    /**
     * type 0 comes from the card and 1 from the button. A click within 500ms of the last accepted
     * one returns before any state changes.
     */
    private void handleAppClick(int type) {
        if (debugEnabled) {
            Log.d("ContainerApullApp14", "handleAppClick");
        }

        if (isClickTooFrequent()) {
            return;
        }

        // An installed package overrides the stored status with 12 when filterType is 0, so a card
        // bound before installation opens the app. With any other filterType the stored status
        // decides.
        if (!TextUtils.isEmpty(adItem.pkgName) && PackageUtils.isInstalled(getContext(), adItem.pkgName) && adItem.filterType == 0) {
            adItem.status = 12;
        }
        // These statuses start or restart a download: 1 (download or resume event), 4 (paused), 5
        // (canceled), 6, 7 (failed), 8 (finished), 9 (install started) and 11 (install failed).
        // Status 10 matches no branch, so a click during installing does nothing.
        if (adItem.status == 1 || adItem.status == 4
                || adItem.status == 5 || adItem.status == 6
                || adItem.status == 7 || adItem.status == 8
                || adItem.status == 9 || adItem.status == 11) {
            checkNetworkAndDownload();
        } else if (adItem.status == 2 || adItem.status == 3) {
            if (type != 0) {
                pauseDownload();
            }
        } else if (adItem.status == 12) {
            openApp();
        }
    }

    /**
     * A long press offers cancel only for formType 0 items in statuses 2, 3, 4 or 7; other states
     * ignore it. Cancel runs only when the dialog's OK is pressed.
     */
    private void handleLongClick() {
        if (debugEnabled) {
            Log.d("ContainerApullApp14", "handleAppLongClick");
        }

        if (adItem != null && adItem.formType == 0) {
            if (adItem.status == 2
                    || adItem.status == 3
                    || adItem.status == 4
                    || adItem.status == 7) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_cancel_download, adItem.appName);
                ConfirmDialog dialog = new ConfirmDialog(getContext(), title, body, new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onClickOk() {
                        cancelDownload();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                // Any failure to show the dialog is swallowed, and the long press then has no
                // effect.
                try {
                    dialog.showAtLocation(ContainerApullApp14.this, Gravity.CENTER, 0, 0);
                } catch (Throwable t) {
                }
            }
        }
    }


    /**
     * The detail report is sent before the launch call, so it goes out even when the launch itself
     * fails.
     */
    private void openAppDetail() {
        if (debugEnabled) {
            Log.d("ContainerApullApp14", "handleAppDetailClick");
        }
        ReportHelper.reportAppDetail(getContext(), template);
        ActivityLauncher.launch(getContext(), template);
    }

    /**
     * With no network it shows a toast and stops; with a network that is not Wi-Fi it asks for
     * confirmation first; on Wi-Fi it starts at once.
     */
    private void checkNetworkAndDownload() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (!NetworkUtils.isWifi(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);
                ConfirmDialog dialog = new ConfirmDialog(getContext(), title, body, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClickOk() {
                        startDownload();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                try {
                    dialog.showAtLocation(ContainerApullApp14.this, Gravity.CENTER, 0, 0);
                } catch (Throwable t) {
                }
            } else {
                startDownload();
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports the click once per template, starts the download, then shows a toast naming the app.
     * A failing toast is caught and does not affect the download already started.
     */
    private void startDownload() {
        if (!template.clickReported) {
            template.clickReported = true;
            ItemCache.persistItemForce(template);

            ReportHelper.reportClick(getContext(), template, null);
        }
        DownloadHelper.startDownload(getContext(), template, adItem);
        try {
            String text = getContext().getResources().getString(R.string.newssdk_app_start_downloading, adItem.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }

    /**
     * pausedReported is set once and not cleared here, so only the first pause of this template is
     * reported, while every call still pauses the download.
     */
    private void pauseDownload() {
        if (!template.pausedReported) {
            template.pausedReported = true;

            ReportHelper.reportPaused(getContext(), template);
        }
        DownloadHelper.pauseDownload(getContext(), template, adItem);

        try {
            String text = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, adItem.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }

    /**
     * As with pausing, only the first cancel of this template is reported, while every call still
     * cancels the download and shows the toast.
     */
    private void cancelDownload() {
        if (!template.canceledReported) {
            template.canceledReported = true;

            ReportHelper.reportCanceled(getContext(), template);
        }
        DownloadHelper.cancelDownload(getContext(), template, adItem);
        try {
            String text = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, adItem.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }

    /**
     * First tries adExtraInfo through IntentLauncher; only when that returns false does it fall
     * back to the package's launch intent. FLAG_ACTIVITY_NEW_TASK lets startActivity run from a
     * context that is not an Activity.
     */
    protected void openApp() {
        if (!template.openedReported) {
            template.openedReported = true;

            ReportHelper.reportOpened(getContext(), template);
        }

        boolean result = IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), adItem.adExtraInfo, template, adItem);
        Log.d("ContainerApullApp14", "openApp applyResult:" + result);
        if (!result) {
            try {
                Intent it = new Intent();
                // Any exception in the fallback, including a package without a launch intent, is
                // caught, and the click then has no effect.
                it = getContext().getPackageManager().getLaunchIntentForPackage(adItem.pkgName);
                it.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(it);
                Log.d("ContainerApullApp14", "openApp pkgname:" + adItem.pkgName);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Each callback below first matches downloadId against the bound template's id, so events for
     * other downloads are ignored and an empty id never matches. It then writes the status that
     * bindTexts and handleAppClick read, and posts a redraw.
     */
    @Override
    public void onDownload(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adItem.status = 1;
            postRefresh();
        }
    }

    /**
     * Progress is stored on adItem, so a later pause (status 4) keeps the bar at the same fill.
     */
    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adItem.status = 3;
            adItem.progress = progress;
            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullApp14", "onProgressUpdate downloadid:"+downloadId);
            }
        }
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 8 makes the button show the install label, and an app click restarts the
            // download flow through checkNetworkAndDownload.
            adItem.status = 8;
            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullApp14", "onDownloadFinished downloadid:"+downloadId);
            }
        }
    }


    @Override
    public void onDownloadFailed(String downloadId, int errorCode) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 7 shows the item's button text, allows a long-press cancel, and lets a click
            // retry the download.
            adItem.status = 7;
            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullApp14", "onDownloadFailed downloadid:"+downloadId);
            }
        }
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adItem.status = 4;
            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullApp14", "onDownloadPaused downloadid:"+downloadId);
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Resume writes 1, the same status as onDownload, so the button shows the download
            // label until the next progress event sets 3.
            adItem.status = 1;
            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullApp14", "onDownloadResumed downloadid:"+downloadId);
            }
        }
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 5 brings back the download label at progress 0, and a click starts the
            // download again.
            adItem.status = 5;
            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullApp14", "onDownloadCanceled downloadid:"+downloadId);
            }
        }
    }

    @Override
    public void onStartInstallApk(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 9 shows the install label with the stored progress, and a click goes back
            // through checkNetworkAndDownload.
            adItem.status = 9;
            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullApp14", "onStartInstallApk downloadid:"+downloadId);
            }
        }

    }

    @Override
    public void onInstallingApk(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 10 shows the installing label; handleAppClick has no branch for it, so clicks
            // are ignored until the next event.
            adItem.status = 10;
            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullApp14", "onInstallingApk downloadid:"+downloadId);
            }
        }

    }

    /**
     * Stores the item type delivered with the event; bindTexts uses it together with status 12 to
     * decide on the one-time auto-open.
     */
    @Override
    public void onApkInstalled(String downloadId, int iType) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            adItem.status = 12;
            adItem.itemType = iType;
            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullApp14", "onApkInstalled downloadid:"+downloadId);
            }
        }

    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 11 keeps the install label, and a click retries through
            // checkNetworkAndDownload.
            adItem.status = 11;
            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullApp14", "onApkInstallFailed downloadid:"+downloadId);
            }
        }

    }

    /**
     * Minimum gap between accepted app clicks. lastClickTime starts at 0 and uptimeMillis counts
     * from boot, so the first click passes unless it comes within 500ms of boot.
     */
    private long clickIntervalMs = 500;
    private long lastClickTime;

    /**
     * For example, with an accepted click at 10,000ms, a click at 10,300 has a gap of 300, below
     * 500, so it is rejected and lastClickTime stays 10,000. A click at 10,600 has a gap of 600,
     * so it is accepted and stored. Rejected clicks never move the window.
     */
    private boolean isClickTooFrequent() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs((now - lastClickTime)) < clickIntervalMs) {
            return true;
        } else {
            lastClickTime = now;
            return false;
        }

    }

    /**
     * Sets a fixed default color first, then replaces it with the theme font color when
     * ThemeColorHelper returns a non-zero value, so 0 means keep the default.
     */
    private void updateTitleColor() {
        int resource = ThemeColorHelper.getFontColor(getContext(), this.sceneRStyle);
        nameView.setTextColor(Color.parseColor("#2c2c2c"));
        if (resource != 0) {
            nameView.setTextColor(resource);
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

    /**
     * Returning false leaves back-press handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean focus) {

    }

    /**
     * Only the name color follows the theme here; the other texts keep their colors until the next
     * bind.
     */
    @Override
    public void onThemeChanged() {
        updateTitleColor();
    }

    /**
     * Reruns loadImages, which reloads both images and recomputes the large image height.
     */
    @Override
    public void onImageEnableChange(boolean isEnable) {
        loadImages();
    }

}
