/*
 * Renders one promoted-app feed card: a short description, a large image, the app name as source,
 * a type label and a combined download/progress button. initView inflates the layout and registers
 * this view as a listener for all download broadcasts. updateView then binds a new AppTemplate by
 * taking its first app item, applying theme colours, and calling bindTexts, bindImage and
 * bindClickListeners. Taps are routed by formType, bannerClick and the item's status to download,
 * pause, cancel, open, detail-page or ad-intent actions. Download callbacks keep only this
 * template's downloadId, update appInfo.status and progress, and post bindTexts, which redraws the
 * button from that status.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.control.broadcast.DownloadListener2;
import com.qihoo360.newssdk.control.broadcast.DownloadReceiverManager;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.request.ReportHelper;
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
import com.qihoo360.newssdk.view.action.IntentLauncher;
import com.qihoo360.newssdk.view.action.NewsItemBinder;
import com.qihoo360.newssdk.view.action.TextPatchHelper;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

/**
 * One instance is both the download listener and the ignore-menu listener for its own card, so
 * broadcasts and dislike choices come straight back to the view that shows them.
 */
public class ContainerApullApp52 extends ThemedContainerView implements DownloadListener2, IgnorePopupHelper.IgnoreClickListener {

    /**
     * Shared by every instance. A Handler built with no arguments binds to the looper of the
     * thread that first loads this class, and postRefresh uses it so bindTexts runs there rather
     * than on the thread delivering download events.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Read once at class load; it gates only the verbose Log.d calls, not behaviour.
     */
    private final static boolean debug = NewsSDK.isDebug();
    private ViewGroup rootLayout;
    private TextView shortDescView, typeView, sourceView;
    private ImageView largeImage;
    private View ignoreView;
    /**
     * The bound template; updateView compares against it by reference to skip rebinding the same
     * instance.
     */
    private AppTemplate template;
    /**
     * The template's first app item, mutated in place by clicks and callbacks (status, progress,
     * itemType, autoOpenedInUi), so persisting the template also captures this live state.
     */
    private AppItem appInfo;

    private AppDetailTextProgressBar progressBar;

    public ContainerApullApp52(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerApullApp52(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp52(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_apull_app_52, this);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout_52);
        shortDescView = (TextView) findViewById(R.id.app_short_desc_52);
        largeImage = (ImageView) findViewById(R.id.app_large_image_52);
        typeView = (TextView) findViewById(R.id.app_type_52);
        sourceView = (TextView) findViewById(R.id.app_source_52);
        ignoreView = findViewById(R.id.app_ignore_52);
        progressBar = (AppDetailTextProgressBar) findViewById(R.id.app_progress_52);
        // The listener receives events for every download, not only this card's, which is why each
        // callback below first compares IDs.
        DownloadReceiverManager.addListener(this);
    }

    @Override
    public void updateView(BaseTemplate template) {

        // Rebinding the same template instance is a no-op, so a repeated bind neither resets the
        // button nor re-runs the one-shot reports; null or non-app templates leave the view
        // untouched.
        if ((template == null) || !(template instanceof AppTemplate) || (template == this.template)) {
            return;
        }

        setVisibility(View.VISIBLE);

        this.template = (AppTemplate) template;
        // Precondition: apps holds at least one item; only the first is ever shown.
        appInfo = this.template.apps.get(0);

        // Visibility is reset before the check so a card that hid the button for one template
        // shows it again for the next; bannerClick 3 and 4 hide it, leaving only the whole-card
        // click.
        progressBar.setVisibility(VISIBLE);
        if (appInfo.bannerClick == 3 || appInfo.bannerClick == 4) {
            progressBar.setVisibility(GONE);
        }

        // Theme runs before bindTexts so statuses 9 to 12, which install their own progress
        // drawable in bindTexts, override the themed one instead of being overwritten by it.
        applyTheme();

        bindTexts();
        bindImage();
        bindClickListeners();
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    // 更新模板中的异步属性，比如状态
    private void bindTexts() {

        // Runs on every bind and on each posted refresh, so it must tolerate repeats: text fields
        // are simply overwritten, and the one-shot side effects below are guarded by flags on the
        // template or app item.
        if ((shortDescView != null) && !TextUtils.isEmpty(appInfo.shortDesc)) {
            shortDescView.setText(TextPatchHelper.formatText(getContext(), appInfo.shortDesc, appInfo.shortDescPatch));
        }

        if (typeView != null) {
            // Horizontal padding is 3dp while top and bottom are negative half a dip, tightening
            // the label vertically inside the 3dp-radius border that applyTheme draws.
            typeView.setPadding(DensityUtils.dipToPx(getContext(), 3), -DensityUtils.dipToPx(getContext(), 0.5f), DensityUtils.dipToPx(getContext(), 3), -DensityUtils.dipToPx(getContext(), 0.5f));
        }

        if ((sourceView != null) && !TextUtils.isEmpty(appInfo.appName)) {
            sourceView.setText(TextPatchHelper.formatText(getContext(), appInfo.appName, appInfo.appNamePatch));
        }

        // Status 3 is what onProgressUpdate sets, so a download already running when the card is
        // bound counts as one click; clickReported is shared with handleAdClick and startDownload,
        // and persistItemForce saves the template with the flag set.
        if (appInfo.status == 3) {
            // 点击
            if (!template.clickReported) {
                template.clickReported = true;
                ItemCache.persistItemForce(template);
                ReportHelper.reportClick(getContext(), template, null);
            }
        }

        if (appInfo.status == 12) {
            if (debug) {
                Log.d("ContainerApullApp52", "iType:" + appInfo.itemType);
                Log.d("ContainerApullApp52", "auto_extra_info_ui:" + appInfo.autoExtraInfoUi);
                Log.d("ContainerApullApp52", "auto_opened_in_ui:" + appInfo.autoOpenedInUi);
            }
        }

        // Status 12 comes from onApkInstalled or from a tap on an installed package; for itemType
        // 2 with launch info the app is opened automatically, once, because autoOpenedInUi is set
        // and persisted before launching and later refreshes then skip this block.
        if (appInfo.status == 12 && appInfo.itemType == 2
                && !TextUtils.isEmpty(appInfo.autoExtraInfoUi) && !appInfo.autoOpenedInUi) {
            appInfo.autoOpenedInUi = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportAutoOpened(getContext(), template);
            IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), appInfo.autoExtraInfoUi, template, appInfo);
        }

        // Status values follow the callbacks below: 1 on onDownload or onDownloadResumed, 3 with
        // progress, 4 paused, 5 canceled, 7 failed, 8 finished, 9 install started, 10 installing,
        // 11 install failed, 12 installed. Any other value leaves the button unchanged.
        if (progressBar != null) {
            switch (appInfo.status) {
                case 1:
                    applyTheme();
                    // A custom button text from the item, formatted with its patch, wins over the
                    // default download label; statuses 5, 6 and 7 repeat the same choice.
                    if (!TextUtils.isEmpty(appInfo.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appInfo.buttonText, appInfo.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 2:
                    progressBar.setText("0%", 0);
                    break;
                case 3:
                    applyTheme();
                    // Example: progress 42 gives the label "42%" and passes 42 as the bar value.
                    progressBar.setText(appInfo.progress + "%", appInfo.progress);
                    break;
                case 4:
                    // A paused download keeps its last progress value but swaps the percentage for
                    // the resume label.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_resume), appInfo.progress);
                    break;
                case 5:
                    if (!TextUtils.isEmpty(appInfo.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appInfo.buttonText, appInfo.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 6:
                    if (!TextUtils.isEmpty(appInfo.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appInfo.buttonText, appInfo.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(appInfo.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appInfo.buttonText, appInfo.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 8:
                    // Finished but not yet installing shows the install label with a zero value,
                    // whereas 9 and 11 pass appInfo.progress.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), appInfo.progress);

                    // Statuses 9 to 12 swap in a solid orange rounded progress drawable. Statuses
                    // 1 and 3 call applyTheme to put the themed one back.
                    Drawable disabledDrawable77 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(disabledDrawable77);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 10:
                    // Status 10 appears in none of the branches of handleAppClick, so a tap while
                    // installing does nothing until install succeeds or fails.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_installing), appInfo.progress);

                    Drawable disabledDrawable7 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(disabledDrawable7);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 11:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), appInfo.progress);

                    Drawable disabledDrawable774 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(disabledDrawable774);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 12:
                    // From here a tap reaches openApp through handleAppClick.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_open), appInfo.progress);

                    Drawable disabledDrawable7741 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(disabledDrawable7741);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                default:
                    // 不更新状态
                    break;
            }

        }
    }

    // 触发文字成像
    private void postRefresh() {
        // Posting defers the redraw until after the callback returns; each queued run reads
        // appInfo.status when it executes, so several rapid events all end on the latest status.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bindTexts();
            }
        });
    }

    private void bindImage() {
        // 大图
        try {
            // Loader errors are swallowed so a bad URL or loader failure leaves the card without
            // an image rather than aborting the bind; the height rule below still runs. The
            // template's scene and subscene go to the loader with the URL.
            if (largeImage != null && !TextUtils.isEmpty(appInfo.largeImageUrl)) {
                ImageDisplayer.getInstance().display(appInfo.largeImageUrl,
                        largeImage, ImageDisplayOptions.getColorOptionsB(getContext()), getTemplate().scene, getTemplate().subscene);
            }
        } catch (final Throwable e) {
        }

        if (largeImage != null) {
            // Height depends on how wide the text column is compared with 70dp: wide columns get a
            // 16:10 image, narrow ones a fixed 70dp height.
            int textWidth = NewsItemBinder.getTextWidth(getContext(), getTemplate());
            float ratio = (float) textWidth / DensityUtils.dipToPx(getContext(), 70);
            // Example at density 2: textWidth 700px over 140px is 5.0, so height becomes 700*10/16
            // = 437px by integer division; textWidth 200px gives 1.43, so height stays 140px.
            if (ratio >= 1.7f) {
                ((LinearLayout.LayoutParams) largeImage.getLayoutParams()).height = textWidth * 10 / 16;
            } else {
                ((LinearLayout.LayoutParams) largeImage.getLayoutParams()).height = DensityUtils.dipToPx(getContext(), 70);
            }
        }
    }

    private void bindClickListeners() {

        // The ignore button is shown by default and hidden only when the template forces it; its
        // listener is attached either way.
        if (ignoreView != null) {
            ignoreView.setVisibility(VISIBLE);

            if (template.forceHideIgnoreButton) {
                ignoreView.setVisibility(View.GONE);
            }

            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This container is passed twice; the last argument is the
                    // IgnoreClickListener, so the chosen reasons come back through onIgnoreClick.
                    IgnorePopupHelper.showIgnoreMenu(getContext(),
                            ContainerApullApp52.this,
                            ignoreView,
                            template,
                            ContainerApullApp52.this);
                }
            });
        }

        // Whole-card taps: formType 0 depends on bannerClick, formType 1 goes to the ad intent,
        // and other form types do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appInfo.formType == 0) {
                    // 命中了banner点击区域
                    if (appInfo.bannerClick != 0) {
                        // bannerClick 1 and 4 act like the button but with from 0, so a card tap
                        // can start or open but never pause; 2 and 3 open the detail page; 0
                        // ignores card taps.
                        if (appInfo.bannerClick == 1) {
                            handleAppClick(0);
                        } else if (appInfo.bannerClick == 2) {
                            handleAppDetailClick();
                        } else if (appInfo.bannerClick == 3) {
                            handleAppDetailClick();
                        } else if (appInfo.bannerClick == 4) {
                            handleAppClick(0);
                        }
                    }
                } else if (appInfo.formType == 1) {
                    // 点击广告
                    handleAdClick();
                }
            }
        });

        if (progressBar != null) {
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // from 1 marks a button tap, the only path that may pause an active download.
                    if (appInfo.formType == 0) {
                        handleAppClick(1);
                    } else if (appInfo.formType == 1) {
                        handleAdClick();
                    }
                }
            });

            progressBar.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handleAppLongClick();
                    // Returning true consumes the long press, so the button's click listener
                    // does not also fire when the finger lifts.
                    return true;
                }
            });
        }

    }

    @Override
    public void onIgnoreClick(List<String> ignoreReasons) {
        // 上报dislike展示
        ReportHelper.reportNewsShowFrom(getContext(), null, template, null);

        // The dislike exposure is reported before the feedback page for this template is launched.
        ActivityLauncher.launchFeedback(template);
    }

    /**
     * The lifecycle hooks are empty; download state reaches the card only through the
     * DownloadListener2 callbacks.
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
        // Returning false leaves back handling to the host.
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean gainOrLoseFocus) {

    }

    @Override
    public void onThemeChanged() {
        // Reapplies colours to the button, type label and texts without rebinding content.
        applyTheme();
    }

    @Override
    public void onImageEnableChange(boolean isImageEnable) {
        // Re-runs the whole image binding, which also recomputes the image height.
        bindImage();
    }

    /**
     * Ad-form items skip the download state machine: the click is reported once, then adExtraInfo
     * is handed to IntentLauncher on every tap.
     */
    private void handleAdClick() {
        if (debug) {
            Log.d("ContainerApullApp52", "handleAdClick");
        }

        // 上报
        if (!template.clickReported) {
            template.clickReported = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportClick(getContext(), template, null);
        }
        IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), appInfo.adExtraInfo, template, appInfo);
    }

    private void handleAppClick(int from) {
        if (debug) {
            Log.d("ContainerApullApp52", "handleAppClick");
        }

        // The 500ms debounce applies only to this app path; ad and detail taps are not throttled.
        if(isClickTooFrequent()){
            return;
        }

        // An installed package overrides the stored status so the tap opens the app; when
        // filterType is nonzero the stored status decides instead.
        if (!TextUtils.isEmpty(appInfo.pkgName)) {
            if (PackageUtils.isPackageInstalled(getContext(), appInfo.pkgName)) {
                if (appInfo.filterType == 0) {
                    appInfo.status = 12;
                }
            }
        }
        // 点击开始
        if (appInfo.status == 1
                || appInfo.status == 4
                || appInfo.status == 5
                || appInfo.status == 6
                || appInfo.status == 7
                || appInfo.status == 8
                || appInfo.status == 9
                || appInfo.status == 11) {
            confirmAndStartDownload();
        }
        // 点击停止
        else if (appInfo.status == 2
                || appInfo.status == 3) {
            // A card tap (from 0) on an active download is ignored, so only the button pauses.
            if(from != 0){
                pauseDownload();
            }
        }
        // 点击打开
        else if (appInfo.status == 12) {
            openApp();
        }

    }

    private void handleAppLongClick() {

        if (debug) {
            Log.d("ContainerApullApp52", "handleAppLongClick");
        }

        // 实现长按删除任务(长按)
        if (appInfo != null && appInfo.formType == 0
                && (appInfo.status == 2
                || appInfo.status == 3
                || appInfo.status == 4
                || appInfo.status == 7)) {
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, appInfo.appName);
            final ConfirmDialog cd = new ConfirmDialog(getContext(), title, body,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onClickOk() {
                            cancelDownload();
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });

            try {
                cd.showAtLocation(ContainerApullApp52.this, Gravity.CENTER, 0, 0);
            } catch (final Throwable e) {
                // 可能的异常 android.view.WindowManager$BadTokenException
            }
        }
    }

    private void handleAppDetailClick() {
        if (debug) {
            Log.d("ContainerApullApp52", "handleAppDetailClick");
        }

        // 点击打开页面
        ReportHelper.reportAppDetail(getContext(), template);
        // The detail view is reported on every tap; no once-only flag guards this report.
        ActivityLauncher.launchDetail(getContext(), template);
    }

    private void confirmAndStartDownload() {

        // No network shows a toast and nothing else; mobile data asks for confirmation first;
        // Wi-Fi starts at once.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        } else {

            if (!NetworkUtils.isWifi(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);
                final ConfirmDialog cd = new ConfirmDialog(getContext(), title, body,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onClickOk() {
                                startDownload();
                            }

                            @Override
                            public void onClickCancel() {
                                // 不做处理
                            }
                        });

                try {
                    cd.showAtLocation(ContainerApullApp52.this, Gravity.CENTER, 0, 0);
                } catch (final Throwable e) {
                    // 可能的异常 android.view.WindowManager$BadTokenException
                }

            } else {
                startDownload();
            }
        }
    }

    private void startDownload() {
        // Status is not changed here; the button updates only when the broadcast arrives through
        // onDownload or onProgressUpdate.
        if (!template.clickReported) {
            template.clickReported = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportClick(getContext(), template, null);
        }

        // 启动下载
        DownloadHelper.startDownload(getContext(), template, appInfo);
        try {
            Resources res = getContext().getResources();
            String toastStr = res.getString(R.string.newssdk_app_start_downloading, appInfo.appName);
            // Toast failures are swallowed so they cannot undo a download that has already been
            // started.
            Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void pauseDownload() {
        // pausedReported is set only in memory, unlike clickReported, which is persisted; the
        // pause request is sent on every call regardless.
        if (!template.pausedReported) {
            template.pausedReported = true;
            ReportHelper.reportPaused(getContext(), template);
        }

        // 暂停下载
        DownloadHelper.pauseDownload(getContext(), template, appInfo);
        try {
            Resources res = getContext().getResources();
            String toastStr = res.getString(R.string.newssdk_app_pause_downloading, appInfo.appName);
            Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void cancelDownload() {
        // Status becomes 5 only when onDownloadCanceled arrives; this method itself leaves appInfo
        // unchanged.
        if (!template.canceledReported) {
            template.canceledReported = true;
            ReportHelper.reportCanceled(getContext(), template);
        }

        // 取消下载
        DownloadHelper.cancelDownload(getContext(), template, appInfo);
        try {
            Resources res = getContext().getResources();
            String toastStr = res.getString(R.string.newssdk_app_cancel_downloading, appInfo.appName);
            Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    protected void openApp() {
        // openedReported limits the report to once per template, but the launch below happens on
        // every call.
        if (!template.openedReported) {
            template.openedReported = true;
            ReportHelper.reportAppOpened(getContext(), template);
        }

        // The ad's launch info takes priority; only when IntentLauncher reports failure does the
        // code fall back to the package's launcher activity.
        boolean applyResult = IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), appInfo.adExtraInfo, template, appInfo);
        Log.d("ContainerApullApp52", "openApp applyResult:"+applyResult);
        if (!applyResult) {
            try {
                Intent launchIntent = new Intent();
                PackageManager manager = getContext().getPackageManager();
                // If the package has no launch intent, the flag call on null throws and the catch
                // ends the attempt silently.
                launchIntent = manager.getLaunchIntentForPackage(appInfo.pkgName);
                // NEW_TASK lets startActivity work from a non-Activity context; CLEAR_TOP with
                // RESET_TASK_IF_NEEDED brings an existing task of the app back to its launch
                // state.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(launchIntent);
                Log.d("ContainerApullApp52", "openApp pkgname:"+appInfo.pkgName);
            } catch (Exception e111) {
            }
        }
    }

    // -------------DownloadReceiver---------------------
    @Override
    public void onDownload(String downloadId) {
        // Empty IDs and other templates' downloads are dropped; every callback below applies the
        // same filter before touching appInfo.
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // A started download maps to status 1, as a resume does, so the button reapplies the theme
        // and shows the download label until the first progress event turns it into a percentage.
        appInfo.status = 1;
        postRefresh();
    }

    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Each progress event forces status 3, so the last event received decides what the button
        // shows.
        appInfo.status = 3;
        appInfo.progress = progress;
        postRefresh();
        if (debug) {
            Log.d("ContainerApullApp52", "onProgressUpdate downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Finished maps to 8: install label, zero value, and a tap goes through the start-download
        // path.
        appInfo.status = 8;
        postRefresh();
        if (debug) {
            Log.d("ContainerApullApp52", "onDownloadFinished downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadFailed(String downloadId, int errorCode) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Failed maps to 7: the download label returns, a tap restarts, and a long press still
        // offers cancellation.
        appInfo.status = 7;
        postRefresh();
        if (debug) {
            Log.d("ContainerApullApp52", "onDownloadFailed downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Paused maps to 4, which shows the resume label at the last progress value.
        appInfo.status = 4;
        postRefresh();
        if (debug) {
            Log.d("ContainerApullApp52", "onDownloadPaused downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // A resume maps to status 1, the same as onDownload.
        appInfo.status = 1;
        postRefresh();
        if (debug) {
            Log.d("ContainerApullApp52", "onDownloadResumed downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Canceled maps to 5, which shows the download label again with a zero value.
        appInfo.status = 5;
        postRefresh();
        if (debug) {
            Log.d("ContainerApullApp52", "onDownloadCanceled downloadid:" + downloadId);
        }
    }

    @Override
    public void onStartInstallApk(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Install start maps to 9, one of the statuses that swap in the fixed-colour drawable.
        appInfo.status = 9;
        postRefresh();
        if (debug) {
            Log.d("ContainerApullApp52", "onStartInstallApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onInstallingApk(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Installing maps to 10, in which taps have no effect.
        appInfo.status = 10;
        postRefresh();
        if (debug) {
            Log.d("ContainerApullApp52", "onInstallingApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onApkInstalled(String downloadId, int itemType) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // itemType is stored before the refresh because bindTexts checks for itemType 2 to decide
        // whether to auto-launch the installed app.
        appInfo.status = 12;
        appInfo.itemType = itemType;
        postRefresh();
        if (debug) {
            Log.d("ContainerApullApp52", "onApkInstalled downloadid:" + downloadId);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(template.downloadId)) {
            return;
        }
        // Install failure maps to 11; a tap then goes back through the start-download path.
        appInfo.status = 11;
        postRefresh();
        if (debug) {
            Log.d("ContainerApullApp52", "onApkInstallFailed downloadid:" + downloadId);
        }
    }

    /**
     * Example: a tap at uptime 1000 is accepted; one at 1300 is 300ms later and rejected, leaving
     * lastClickTime at 1000; one at 1600 is 600ms later and accepted.
     */
    private boolean isClickTooFrequent() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - lastClickTime) < clickIntervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Starts at 0, so the first tap is accepted once uptime passes 500ms.
     */
    private long lastClickTime;
    private long clickIntervalMs = 500;

    private void applyTheme() {

        // A zero from ThemeColorHelper means no theme colour: each block below first sets its
        // defaults, then overrides them only when the helper returns nonzero.
        int adBtnStrokeColor = ThemeColorHelper.getApullAppAdColor(getContext(), sceneRStyle);

        // Default button: text and border in font colour 4, with a progress drawable of the same
        // border colour over a fixed overlay colour; a nonzero ad colour replaces all three.
        progressBar.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable disabledDrawable7 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        progressBar.setBackgroundDrawable(disabledDrawable7);
        Drawable disabledDrawable777 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        progressBar.setProgressDrawable(disabledDrawable777);
        // The 12dp text size is converted to pixels for the current density.
        progressBar.setTextDimen(DensityUtils.dipToPx(getContext(), 12));
        if (adBtnStrokeColor != 0) {
            progressBar.setTextColor(adBtnStrokeColor);
            Drawable disabledDrawable777ssss = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), adBtnStrokeColor, 0, false);
            progressBar.setBackgroundDrawable(disabledDrawable777ssss);
            Drawable disabledDrawable777ssssss = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), adBtnStrokeColor, Color.parseColor("#14000000"), true);
            progressBar.setProgressDrawable(disabledDrawable777ssssss);
        }

        // The type label uses a 3dp-radius border in font colour 5 unless the same ad colour is
        // set.
        typeView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_5));
        typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 3), getContext().getResources().getColor(R.color.common_font_color_5), 0, false));
        if (adBtnStrokeColor != 0) {
            typeView.setTextColor(adBtnStrokeColor);
            typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 3), adBtnStrokeColor, 0, false));
        }

        int color2 = ThemeColorHelper.getFontColor(getContext(), sceneRStyle);
        // The description and source texts fall back to fixed colours when the scene gives no
        // first-level or second-level font colour.
        shortDescView.setTextColor(Color.parseColor("#2c2c2c"));
        if (color2 != 0) {
            shortDescView.setTextColor(color2);
        }

        color2 = ThemeColorHelper.getFontColorSecondLevel(getContext(), sceneRStyle);
        sourceView.setTextColor(Color.parseColor("#878787"));
        if (color2 != 0) {
            sourceView.setTextColor(color2);
        }

    }

}
