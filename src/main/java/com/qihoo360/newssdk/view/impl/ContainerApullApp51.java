/*
 * Renders one app-promotion card from an AppTemplate: the first app's name, its image, and a
 * progress button whose label, fill and colours follow the item's numeric status. initView
 * inflates the layout and registers the view for download broadcasts. updateView binds a new
 * template and then runs bindText, loadImage and bindClicks in turn. Download callbacks keep only
 * events whose id matches the bound template, overwrite appItem.status (and progress), and post
 * bindText to a shared handler so the button is redrawn. Taps route by formType and bannerClick
 * into an ad launch, the detail page, a download start or pause, or opening the app, and a long
 * press offers to cancel; each report is sent only while its template flag is still false, and
 * that flag is set and persisted first.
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
import com.qihoo360.newssdk.view.action.IntentLauncher;
import com.qihoo360.newssdk.view.action.TextPatchHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

/**
 * appItem and appTemplate are set together in updateView and are read by every bind, click and
 * download method below.
 */
public class ContainerApullApp51 extends ThemedContainerView implements DownloadListener2 {
    private ViewGroup rootLayout;
    private ImageView defaultImage;
    private TextView appNameView;
    private AppDetailTextProgressBar progressBar;

    private AppItem appItem;
    private AppTemplate appTemplate;

    /**
     * Read once when the class is initialised, so changing the SDK debug setting later does not
     * affect this class's logging.
     */
    private final static boolean debug = NewsSDK.isDebug();

    /**
     * Created without a Looper argument, so it is tied to the Looper of the thread that
     * initialises the class; every instance shares it for postRefresh.
     */
    private static Handler handler = new Handler();

    /**
     * Minimum gap, in uptime milliseconds, between two accepted button actions in isDoubleClick;
     * lastClickTime holds the time of the last accepted one.
     */
    private long clickIntervalMs = 500;
    private long lastClickTime = 0;

    public ContainerApullApp51(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp51(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullApp51(Context context, BaseTemplate brandTemplate) {
        super(context, brandTemplate);
    }

    @Override
    public void initView(BaseTemplate brandTemplate) {
        // Passing this as the root attaches the inflated children to this container, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.newssdk_container_apull_app_51, this);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout_51);
        defaultImage = (ImageView) findViewById(R.id.app_default_image_51);
        appNameView = (TextView) findViewById(R.id.app_name_51);
        progressBar = (AppDetailTextProgressBar) findViewById(R.id.app_progress_51);
        // The listener is not filtered by app here, so this view receives broadcasts for every
        // download and each callback compares downloadId itself.
        DownloadReceiverManager.addListener(this);

    }

    @Override
    public void updateView(BaseTemplate brandTemplate) {
        // Only AppTemplate instances are bound; any other template leaves the current binding and
        // visibility as they are.
        if (brandTemplate == null || !(brandTemplate instanceof AppTemplate)) {
            return;
        }
        // Passing the same template object again is a no-op, so drawables, text and listeners are
        // not rebuilt for it.
        if (brandTemplate == this.appTemplate) {
            return;
        }
        setVisibility(VISIBLE);
        this.appTemplate = (AppTemplate) brandTemplate;
        // Only the first app in the template is shown; the list must hold at least one item or
        // get(0) throws.
        this.appItem = appTemplate.apps.get(0);

        progressBar.setVisibility(VISIBLE);
        progressBar.setTextColor(getResources().getColor(R.color.common_font_color_5));
        // Both button drawables share a 5.5dp corner radius converted to pixels; the background
        // passes 0 and false where the progress drawable passes a fill colour and true.
        Drawable normalProgress = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 5.5f), getResources().getColor(R.color.common_font_color_5),
                0, false);
        progressBar.setBackgroundDrawable(normalProgress);

        Drawable progressDrawable = ImageUtils.createRoundedDrawable(getContext(),
                DensityUtils.dipToPx(getContext(), 5.5f), getResources().getColor(R.color.common_font_color_5), Color.parseColor("#e0f3de"), true);

        progressBar.setProgressDrawable(progressDrawable);
        progressBar.setTextDimen(DensityUtils.dipToPx(getContext(), 12));

        // With bannerClick 3 or 4 the button is hidden and the card tap does the work: 3 opens the
        // detail page and 4 calls handleAppClick(0).
        if (appItem.bannerClick == 3 || appItem.bannerClick == 4) {
            progressBar.setVisibility(GONE);
        }

        // Order matters only in that loadImage reads getTemplate(), which needs appTemplate
        // assigned above.
        bindText();
        loadImage();
        bindClicks();
    }

    @Override
    public BaseTemplate getTemplate() {
        return appTemplate;
    }

    /**
     * Runs on every updateView and on every posted refresh, so each side effect inside it is
     * guarded by a flag that is set and persisted before the action runs.
     */
    private void bindText() {
        if (appNameView != null && !TextUtils.isEmpty(appItem.appName)) {
            appNameView.setText(TextPatchHelper.formatText(getContext(), appItem.appName, appItem.appNamePatch));
        }

        // Status 3 comes from onProgressUpdate; the first progress shown for a template sends a
        // click report if no click was reported yet.
        if (appItem.status == 3 && !appTemplate.clickReported) {
            appTemplate.clickReported = true;
            ItemCache.persistItemForce(appTemplate);
            ReportHelper.reportClick(getContext(), appTemplate, null);
        }

		if (appItem.status == 12 && debug ) {
            Log.d("ContainerApullApp51", "iType:" + appItem.itemType);
            Log.d("ContainerApullApp51", "auto_extra_info_ui:" + appItem.autoExtraInfoUi);
            Log.d("ContainerApullApp51", "auto_opened_in_ui:" + appItem.autoOpenedInUi);
        }
        // Once the install callback has set status 12 and itemType 2, a non-empty autoExtraInfoUi
        // is launched a single time; autoOpenedInUi is set and persisted first so later refreshes
        // do not launch it again.
        if (appItem.status == 12 && appItem.itemType == 2 &&
                !TextUtils.isEmpty(appItem.autoExtraInfoUi) && !appItem.autoOpenedInUi) {
            appItem.autoOpenedInUi = true;
            ItemCache.persistItemForce(appTemplate);
            ReportHelper.reportAutoOpened(getContext(), appTemplate);
            IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), appItem.autoExtraInfoUi, appTemplate, appItem);

        }

        if (progressBar != null) {
            // Button text and style follow the download status.
            switch (appItem.status) {
                case 1: {
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_5));
                    progressBar.setProgressDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 5.5f),
                            getResources().getColor(R.color.common_font_color_5), Color.parseColor("#e0f3de"), true));
                    if (!TextUtils.isEmpty(appItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appItem.buttonText, appItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                }
                break;
                // Shows 0% with an empty bar; none of the callbacks here set status 2, so it only
                // arrives with the item's data.
                case 2: {
                    progressBar.setText("0%", 0);
                }
                break;
                case 3: {
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_5));
                    progressBar.setProgressDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 5.5f),
                            getResources().getColor(R.color.common_font_color_5), Color.parseColor("#e0f3de"), true));
                    // The same value drives the label and the bar; for progress 42 the text reads
                    // "42%" and the bar is filled to 42.
                    progressBar.setText(appItem.progress + "%", appItem.progress);
                }
                break;
                // Status 4 is set by onDownloadPaused; the bar keeps the last progress while the
                // label switches to resume.
                case 4: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_resume),
                            appItem.progress);
                }
                break;
                // Statuses 5 (cancelled) and 7 (failed) are set by callbacks, and 6 only comes
                // with the item's data; all three show the same label as status 1 but keep
                // whatever drawable and colour are in place.
                case 5: {
                    if (!TextUtils.isEmpty(appItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appItem.buttonText, appItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                }
                break;
                case 6: {
                    if (!TextUtils.isEmpty(appItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appItem.buttonText, appItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                }
                break;
                case 7: {
                    if (!TextUtils.isEmpty(appItem.buttonText)) {
                        progressBar.setText(TextPatchHelper.formatText(getContext(), appItem.buttonText, appItem.buttonTextPatch).toString(), 0);
                    } else {
                        progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                }
                break;
                // Status 8 is set by onDownloadFinished; progress 0 leaves the bar empty under the
                // install label.
                case 8: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                }
                break;
                case 9: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install),
                            appItem.progress);
                    // Statuses 9 to 12 replace the progress drawable and text colour set in
                    // updateView. Statuses 1 and 3 set them back when the app is downloaded again.
                    Drawable installProgress = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(installProgress);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                }
                break;
                case 10: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_installing),
                            appItem.progress);
                    Drawable installingProgress = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(installingProgress);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                }
                break;
                case 11: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install),
                            appItem.progress);
                    Drawable installFailedProgress = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(installFailedProgress);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                }
                break;
                // Status 12 is set by onApkInstalled, or by handleAppClick when the package is
                // found installed; the bar keeps the last progress under the open label.
                case 12: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_open),
                            appItem.progress);
                    Drawable openedProgress = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(openedProgress);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                }
                break;
            }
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

    @Override
    public void onThemeChanged() {
    }

    /**
     * Download callbacks only change appItem fields; the redraw is queued on the shared handler,
     * so each queued bindText reads whatever status is current when it runs.
     */
    private void postRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindText();
            }
        });
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
        // Reloads the image whenever the image setting changes; any check of that setting happens
        // inside ImageDisplayer, since imageEnable is not read here.
        loadImage();
    }

    private void loadImage() {
        // Any error from image loading is swallowed, leaving whatever the image view showed
        // before.
        try {
            // scene and subscene come from the bound template through getTemplate(), so this must
            // run after appTemplate is set.
            if (defaultImage != null && !TextUtils.isEmpty(appItem.imageUrl)) {
                ImageDisplayer.getInstance().display(
                        appItem.imageUrl,
                        defaultImage,
                        ImageDisplayOptions.getColorOptions(getContext()), getTemplate().scene, getTemplate().subscene);
            }
        } catch (Throwable th) {
        }
    }

    private void bindClicks() {
        // Called on each new template; setOnClickListener keeps only the latest listener, so older
        // ones do not stack up.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // formType 0 is handled as an app item and 1 as an ad; any other formType makes
                // the card tap do nothing.
                if (appItem.formType == 0) {
                    if (appItem.bannerClick == 0) {
                        // No action for this banner click type.
                    } else if (appItem.bannerClick == 2) {
                        handleAppDetailClick();
                    } else if (appItem.bannerClick == 3) {
                        handleAppDetailClick();
                    } else if (appItem.bannerClick == 1) {
                        // calltype 0 marks a card tap, which in handleAppClick can start a
                        // download or open the app but never pauses one.
                        handleAppClick(0);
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
                        // calltype 1 marks a button tap, the only route that can pause a running
                        // download.
                        handleAppClick(1);
                    } else if (appItem.formType == 1) {
                        handleAdClick();
                    }
                }
            });

            progressBar.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handleAppLongClick();
                    // Returning true consumes the long press, so the button's click listener
                    // does not fire when the finger lifts.
                    return true;
                }
            });
        }
    }

    /**
     * Ad taps skip the double-click guard and the network checks; the click is reported at most
     * once, but the launch runs on every tap.
     */
    private void handleAdClick() {
        if (debug) Log.d("ContainerApullApp51", "handleAdClick");

        if (!appTemplate.clickReported) {
            appTemplate.clickReported = true;
            ItemCache.persistItemForce(appTemplate);
            ReportHelper.reportClick(getContext(), appTemplate, null);
        }

        IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), appItem.adExtraInfo, appTemplate, appItem);
    }

    private void handleAppClick(int calltype) {
        if (debug) Log.d("ContainerApullApp51", "handleAppClick");

        // A rejected tap does not move lastClickTime, so the 500 ms window is measured from the
        // last accepted tap.
        if (isDoubleClick()) {
            return;
        }

        // An installed package overrides the stored status when filterType is 0, so the tap opens
        // the app even if the button still shows a download label; the button is not redrawn here.
        if (!TextUtils.isEmpty(appItem.pkgName) && PackageUtils.isInstalled(getContext(), appItem.pkgName) && appItem.filterType == 0) {
            appItem.status = 12;
        }

        // Statuses for idle, paused, cancelled, failed, finished and install-pending all restart
        // the download through the network check.
        if (appItem.status == 1 || appItem.status == 4 || appItem.status == 5
                || appItem.status == 6 || appItem.status == 7 || appItem.status == 8 || appItem.status == 9
                || appItem.status == 11) {
            startDownloadWithCheck();
        } else if (appItem.status == 2 || appItem.status == 3) {
            // Status 2 or 3 means a download is running; a button tap (calltype 1) pauses it,
            // while a card tap (calltype 0) leaves it running.
            if (calltype != 0) {
                pauseDownload();
            }
        } else if (appItem.status == 12) {
            openApp();
        }
    }

    private void handleAppLongClick() {
        if (debug) Log.d("ContainerApullApp51", "handleAppLongClick");

        // The null check covers a long press before any template was bound; ad items never offer
        // cancel.
        if (appItem == null || appItem.formType != 0) {
            return;
        }

        // Cancel is offered only for statuses 2, 3, 4 and 7; a long press in any other state is
        // consumed and does nothing.
        if (appItem.status != 2
                && appItem.status != 3 && appItem.status != 4 && appItem.status != 7) {
            return;
        }

        String tip_title = getContext().getString(R.string.tips_title);
        String tip_body = getContext().getString(R.string.tips_body_cancel_download, appItem.appName);
        // The download is cancelled only from the dialog's OK button; its cancel button does
        // nothing.
        ConfirmDialog dialog = new ConfirmDialog(getContext(), tip_title, tip_body, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClickOk() {
                cancelDownload();
            }

            @Override
            public void onClickCancel() {
            }
        });
        // If showing the popup throws, the error is swallowed and the long press has no visible
        // effect.
        try {
            dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
        } catch (Throwable th) {
        }
    }

    private void handleAppDetailClick() {
        if (debug) Log.d("ContainerApullApp51", "handleAppDetailClick");

        // The detail report is sent on every tap, with no flag and no double-click guard.
        ReportHelper.reportAppDetail(getContext(), appTemplate);
        ActivityLauncher.startAppDetail(getContext(), appTemplate);
    }

    private void startDownloadWithCheck() {
        // With no network only a toast is shown; on a non-Wi-Fi connection the user must confirm
        // first; on Wi-Fi the download starts at once.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (!NetworkUtils.isWifiConnected(getContext())) {
                String tip_title = getContext().getString(R.string.tips_title);
                String tip_body = getContext().getString(R.string.tips_body_start_download);
                ConfirmDialog dialog = new ConfirmDialog(getContext(), tip_title, tip_body, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClickOk() {
                        startDownload();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
                try {
                    dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable th) {
                }
            } else {
                startDownload();
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does not change appItem.status itself; the button updates only when the download callbacks
     * below report the new state.
     */
    private void startDownload() {
        if (!appTemplate.clickReported) {
            appTemplate.clickReported = true;
            ItemCache.persistItemForce(appTemplate);
            ReportHelper.reportClick(getContext(), appTemplate, null);
        }

        // The click report above runs first so the flag is persisted before the download is handed
        // off.
        DownloadHelper.startDownload(getContext(), appTemplate, appItem);

        try {
            String msg = getContext().getResources().getString(R.string.newssdk_app_start_downloading, appItem.appName);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }

    /**
     * Reports the pause only once per template, although the pause itself and its toast happen on
     * every call.
     */
    private void pauseDownload() {
        if (!appTemplate.pausedReported) {
            appTemplate.pausedReported = true;
            ItemCache.persistItemForce(appTemplate);
            ReportHelper.reportPaused(getContext(), appTemplate);
        }

        DownloadHelper.pauseDownload(getContext(), appTemplate, appItem);
        try {
            String msg = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, appItem.appName);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }

    /**
     * Runs only from the long-press dialog; like pause, the report is sent once but the cancel
     * runs each time.
     */
    private void cancelDownload() {
        if (!appTemplate.canceledReported) {
            appTemplate.canceledReported = true;
            ItemCache.persistItemForce(appTemplate);
            ReportHelper.reportCanceled(getContext(), appTemplate);
        }

        DownloadHelper.cancelDownload(getContext(), appTemplate, appItem);
        try {
            String msg = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, appItem.appName);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }

    /**
     * The launch info from adExtraInfo is tried first; only when that returns false is the package
     * started through its launcher intent.
     */
    protected void openApp() {
        if (!appTemplate.openedReported) {
            appTemplate.openedReported = true;
            ItemCache.persistItemForce(appTemplate);
            ReportHelper.reportAppOpened(getContext(), appTemplate);
        }
        boolean applyResult = IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), appItem.adExtraInfo, appTemplate, appItem);
        Log.d("ContainerApullApp51", "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(appItem.pkgName);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context, and
                // the other two flags bring an existing task of the app to the front instead of
                // stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d("ContainerApullApp51", "openApp pkgname:" + appItem.pkgName);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Each callback below follows one pattern: ignore empty or foreign ids, set a fixed status,
     * and queue a redraw; for example onDownloadFinished sets 8, onDownloadFailed 7 and
     * onApkInstalled 12.
     */
    @Override
    public void onDownload(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(appTemplate.downloadId)) {
            appItem.status = 1;
            postRefresh();
            if (debug) Log.d("ContainerApullApp51", "onDownload downloadid:" + downloadId);
        }
    }

    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(appTemplate.downloadId)) {
            // Status 3 with the new progress makes bindText show, for example, "42%" and may
            // trigger the one-time click report.
            appItem.status = 3;
            appItem.progress = progress;
            postRefresh();
            if (debug) Log.d("ContainerApullApp51", "onProgressUpdate downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(appTemplate.downloadId)) {
            // Status 8 shows the install label with an empty bar, and a tap on it restarts the
            // download check.
            appItem.status = 8;
            postRefresh();
            if (debug) Log.d("ContainerApullApp51", "onDownloadFinished downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadFailed(String downloadId, int failError) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(appTemplate.downloadId)) {
            // Status 7 lets the user tap to retry or long-press to cancel.
            appItem.status = 7;
            postRefresh();
            if (debug) Log.d("ContainerApullApp51", "onDownloadFailed downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(appTemplate.downloadId)) {
            // Status 4 keeps the last progress and shows the resume label until a tap restarts the
            // download.
            appItem.status = 4;
            postRefresh();
            if (debug) Log.d("ContainerApullApp51", "onDownloadPaused downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(appTemplate.downloadId)) {
            // Resuming sets status 1, not 3, so the download label shows until the next progress
            // callback arrives.
            appItem.status = 1;
            postRefresh();
            if (debug) Log.d("ContainerApullApp51", "onDownloadResumed downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(appTemplate.downloadId)) {
            // Status 5 returns the button to the download label.
            appItem.status = 5;
            postRefresh();
            if (debug) Log.d("ContainerApullApp51", "onDownloadCanceled downloadid:" + downloadId);
        }
    }

    @Override
    public void onStartInstallApk(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(appTemplate.downloadId)) {
            // Status 9 switches the button to the install drawable and colour in bindText.
            appItem.status = 9;
            postRefresh();
            if (debug) Log.d("ContainerApullApp51", "onStartInstallApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onInstallingApk(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(appTemplate.downloadId)) {
            // Status 10 shows the installing label; a tap on it does nothing, since handleAppClick
            // has no branch for 10.
            appItem.status = 10;
            postRefresh();
            if (debug) Log.d("ContainerApullApp51", "onInstallingApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onApkInstalled(String downloadId, int itemType) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(appTemplate.downloadId)) {
            // itemType is stored before the refresh because bindText checks it to decide whether
            // to auto-open the app.
            appItem.status = 12;
            appItem.itemType = itemType;
            postRefresh();
            if (debug) Log.d("ContainerApullApp51", "onApkInstalled downloadid:" + downloadId);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(appTemplate.downloadId)) {
            // Status 11 shows the install label again, and a tap restarts the download check.
            appItem.status = 11;
            postRefresh();
            if (debug) Log.d("ContainerApullApp51", "onApkInstallFailed downloadid:" + downloadId);
        }
    }

    /**
     * For taps at uptime 1000, 1300 and 1600 ms: the first is accepted, the second gives a gap of
     * 300, which is under 500, so it is rejected, and the third gives a gap of 600, so it is
     * accepted.
     */
    private boolean isDoubleClick() {
        long currentTime = SystemClock.uptimeMillis();
        long timeDelta = currentTime - lastClickTime;
        // Math.abs makes a negative gap count by size too, so any tap within 500 ms on either side
        // of lastClickTime is rejected.
        if (Math.abs(timeDelta) < clickIntervalMs) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
