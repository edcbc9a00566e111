/*
 * Renders one ad from an MvTemplate as a feed card with an image, a source or app name, a
 * description, an ad label and a download progress button. updateView binds the first entry of
 * mvList, applies theme colours, loads the image, fills the text and button from item.status, then
 * attaches click listeners. Taps route by interactionType: 3 goes to the app download flow
 * (handleAppClick, openDetail, long-press cancel), and 2 goes to the link flow in
 * handleButtonClick. The DownloadListener2 callbacks match the download id against the bound
 * template, write a new status into item, and post refreshUi through the static handler.
 * item.status is the state shared by those callbacks, the click handlers and refreshUi.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.control.broadcast.DownloadListener2;
import com.qihoo360.newssdk.control.broadcast.DownloadReceiverManager;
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
import com.qihoo360.newssdk.view.action.IgnorePopupHelper.IgnoreClickListener;
import com.qihoo360.newssdk.view.action.IntentLauncher;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

/**
 * Implements DownloadListener2 so download and install events can update the card, and
 * IgnoreClickListener so the dismiss menu can report back through onIgnoreClick.
 */
public class ContainerApullMv509 extends ThemedContainerView implements DownloadListener2, IgnoreClickListener {
    /**
     * Read once when the class is initialised, and gates most of the verbose Log.d output below.
     */
    private static final boolean debug = NewsSDK.isDebug();

    /**
     * The click handlers and download callbacks read template and item without null checks, so
     * they assume updateView has already bound a template.
     */
    private MvTemplate template;
    /**
     * Always the first element of template.mvList, and its status and progress fields are
     * overwritten by the download callbacks and by handleAppClick.
     */
    private Ad item;

    private ViewGroup rootLayout;
    private TextView sourceView;
    private TextView shortDescView;
    private TextView typeView;
    private ImageView largeImage;
    private AppDetailTextProgressBar progressBar;
    private View ignoreView;

    /**
     * Time of the last click that isClickThrottled accepted, in SystemClock.uptimeMillis units,
     * with clickIntervalMs as the minimum gap in milliseconds.
     */
    private long lastClickTime;
    private long clickIntervalMs = 500;

    /**
     * Static, so every card instance posts its refreshes to this one handler, which is bound to
     * the looper of the thread that first initialised the class.
     */
    private static Handler mainHandler = new Handler();

    public ContainerApullMv509(Context context, BaseTemplate baseTemplate) {
        super(context, baseTemplate);
    }

    public ContainerApullMv509(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullMv509(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(BaseTemplate baseTemplate) {
        inflate(getContext(), R.layout.newssdk_container_apull_app_52, this);

        // The cast requires the layout to declare root_layout_52 as a LinearLayout, or a
        // ClassCastException is thrown here.
        rootLayout = (LinearLayout) findViewById(R.id.root_layout_52);
        sourceView = (TextView) findViewById(R.id.app_source_52);
        shortDescView = (TextView) findViewById(R.id.app_short_desc_52);
        largeImage = (ImageView) findViewById(R.id.app_large_image_52);
        typeView = (TextView) findViewById(R.id.app_type_52);
        ignoreView = findViewById(R.id.app_ignore_52);

        progressBar = (AppDetailTextProgressBar) findViewById(R.id.app_progress_52);
        // Registers for download events as soon as the views exist, so callbacks can arrive before
        // updateView has bound a template.
        DownloadReceiverManager.addListener(this);
    }

    @Override
    public void updateView(BaseTemplate baseTemplate) {
        // Templates of any other type are ignored and the card keeps its current content.
        if (baseTemplate == null || !(baseTemplate instanceof MvTemplate)) {
            return;
        }
        // Compares by identity, so rebinding the same template object skips the image reload, the
        // UI refresh and the listener rebinding.
        if (template == baseTemplate) {
            return;
        }
        setVisibility(VISIBLE);
        template = (MvTemplate) baseTemplate;
        // Only the first ad is shown, and get(0) requires mvList to be non-empty at this point.
        item = template.mvList.get(0);

        // The button shows only for app items whose bannerClick is neither 3 nor 4; for example,
        // type 3 with bannerClick 1 shows it, type 3 with bannerClick 4 hides it, and type 2
        // always hides it.
        progressBar.setVisibility(View.GONE);
        if (this.item.interactionType == 3) {
            progressBar.setVisibility(View.VISIBLE);
            if (this.item.bannerClick == 3 || this.item.bannerClick == 4) {
                progressBar.setVisibility(View.GONE);
            }
        }
        // Views must be touched on the main thread, so binding from any other thread throws here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }
        applyTheme();

        // Load and refresh
        if (template != null && template.mvList != null && template.mvList.size() > 0) {
            loadImage();
            refreshUi();
        }

        // Listeners are re-created for every new template, and because they read the item field
        // when they run, they always act on the item bound at click time.
        bindClickListeners();
    }

    /**
     * Wires the card body, the ignore button and the progress button to their actions according to
     * the current item's interaction settings.
     */
    private void bindClickListeners() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // For app items, bannerClick 0 does nothing, 1 and 4 call handleAppClick(0), and 2
                // and 3 open the detail page; type 2 goes to the link flow, and any other type
                // ignores the tap.
                if (item.interactionType == 3) {
                    if (item.bannerClick == 0) {
                        //do nothing
                    } else if (item.bannerClick == 1) {
                        // Passing 0 marks a body tap, so an active download in status 2 or 3 is
                        // not paused by it.
                        handleAppClick(0);
                    } else if (item.bannerClick == 2) {
                        //detail page
                        openDetail();
                    } else if (item.bannerClick == 3) {
                        //detail page
                        openDetail();
                    } else if (item.bannerClick == 4) {
                        handleAppClick(0);
                    }
                } else if (item.interactionType == 2) {
                    handleButtonClick();
                }
            }
        });
        // The ignore button is shown unless the template forces it hidden, and the menu's choice
        // comes back through onIgnoreClick.
        if (ignoreView != null) {
            ignoreView.setVisibility(VISIBLE);
            if (template.forceHideIgnoreButton) {
                ignoreView.setVisibility(GONE);
            }
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.showIgnoreMenu(getContext(),
                            ContainerApullMv509.this, ignoreView, template, ContainerApullMv509.this);
                }
            });
        }
        if (progressBar != null) {
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.interactionType == 3) {
                        // Passing 1 lets a tap on the button pause a running download, which a
                        // body tap cannot do.
                        handleAppClick(1);
                    } else if (item.interactionType == 2) {
                        handleButtonClick();
                    }
                }
            });
            progressBar.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handleLongClick();
                    // Returning true consumes the long press, so Android does not also deliver
                    // the progress bar's click on release.
                    return true;
                }
            });
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    /**
     * Only native ads (admType 3) with a non-empty image URL are loaded, and any error is
     * swallowed, so the view keeps whatever it showed before.
     */
    private void loadImage() {

        if (this.item.admType == 3 && this.item.adm != null && this.item.adm.nativeContent != null) {
            try {
                if (largeImage != null && this.item.adm.nativeContent.image != null && !TextUtils.isEmpty(this.item.adm.nativeContent.image.url)) {
                    String iconUrl = this.item.adm.nativeContent.image.url;
                    ImageDisplayer.getInstance().display(iconUrl, largeImage, ImageDisplayOptions.getColorOptionsB(getContext()), getTemplate().scene, getTemplate().subscene);

                }
            } catch (Throwable e) {
            }

        }
    }

    /**
     * 刷新页面数据（name、描述、下载进度）
     */
    private void refreshUi() {
        // For native ads, the source and description come from adm; empty values leave the
        // previous text in place rather than clearing it.
        if (this.item.admType == 3 && this.item.adm != null && this.item.adm.nativeContent != null) {
            if (sourceView != null && !TextUtils.isEmpty(this.item.adm.source)) {
                sourceView.setText(this.item.adm.source);
            }

            if (shortDescView != null && !TextUtils.isEmpty(this.item.adm.nativeContent.desc)) {
                shortDescView.setText(this.item.adm.nativeContent.desc);
            }
        }

        // Runs after the native block, so for app items a non-empty appName replaces the source
        // text set above.
        if (item.interactionType == 3 && sourceView != null) {
            // 刷新source
            if (!TextUtils.isEmpty(this.item.appName)) {
                sourceView.setText(this.item.appName);
            }
        }

        // The negative vertical padding of half a dp tightens the ad label around its text.
        if (null != typeView) {
            // ad flag
            typeView.setPadding(DensityUtils.dp2px(getContext(), 3), -DensityUtils.dp2px(getContext(), 0.5f), DensityUtils.dp2px(getContext(), 3), -DensityUtils.dp2px(getContext(), 0.5f));
        }

        if (item.status == 12 && debug) {
            Log.d("ContainerApullMv509", "iType:" + item.interactionCategory);
            Log.d("ContainerApullMv509", "auto_extra_info_ui:" + item.autoExtraInfoUi);
            Log.d("ContainerApullMv509", "auto_opened_in_ui:" + item.autoOpenedInUi);
        }

        // 自动跳转到第三方应用
        if (item.status == 12 &&
                item.interactionCategory == 2 &&
                !TextUtils.isEmpty(item.autoExtraInfoUi) && !item.autoOpenedInUi) {
            // The flag is set and persisted before launching, so later refreshUi runs (for example
            // from further posted refreshes) do not open the target app again. The condition needs
            // status 12, interactionCategory 2 (set in onApkInstalled), a non-empty
            // autoExtraInfoUi, and no earlier auto-open.
            item.autoOpenedInUi = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportAutoOpened(getContext(), template);
            IntentLauncher.handleIntentActionWithFallback(getContext(), item.autoExtraInfoUi, template, item);
        }

        // Maps status to button text and fill. Statuses 1, 5, 6 and 7 show the download label with
        // an empty bar, 2 shows "0%", 3 shows the percentage (progress 42 gives "42%" filled to
        // 42), 4 shows resume at the saved progress, and 8 shows install with an empty bar.
        if (progressBar != null) {
            switch (item.status) {
                case 1: {
                    // Because status 3 also calls applyTheme, every progress event rebuilds the
                    // theme drawables before the text is set.
                    applyTheme();
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;
                case 2: {
                    progressBar.setText("0%", 0);
                }
                break;
                case 3: {
                    applyTheme();
                    progressBar.setText(item.progress + "%", item.progress);
                }
                break;
                case 4: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_resume), item.progress);
                }
                break;
                case 5: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;
                case 6: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;
                case 7: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;
                case 8: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                }
                break;
                case 9: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), item.progress);
                    // Statuses 9 to 12 switch to a solid drawable and a different text colour.
                    // These stay until applyTheme runs again, for example on status 1 or 3.
                    Drawable bg = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dp2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(bg);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                }
                break;
                case 10: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_installing), item.progress);
                    Drawable bg = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dp2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(bg);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                }
                break;
                case 11: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), item.progress);
                    Drawable bg = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dp2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(bg);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                }
                break;
                case 12: {
                    progressBar.setText(getContext().getString(R.string.newssdk_app_open),
                            item.progress);
                    Drawable bg = ImageUtils.createRoundedDrawable(getContext(),
                            DensityUtils.dp2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(bg);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                }
                break;
                // Any other status leaves the button exactly as it was.
                default:
                    break;
            }
        }
    }

    /**
     * refreshUi reads item when the runnable executes, not when it is posted, so two events posted
     * close together both render the latest status.
     */
    private void postRefresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });
    }

    /**
     * Handles taps on link items: it reports the click, then prefers a resolvable deeplink and
     * otherwise opens the URL according to openType.
     */
    private void handleButtonClick() {
        if (debug) {
            Log.d("ContainerApullMv509", "onBtnClick");
        }
        // An unbound template or an empty list stops here, before any click is reported.
        if (template == null || template.mvList == null || template.mvList.size() <= 0) {
            return;
        }
        if (debug) {
            Log.d("ContainerApullMv509", item.toString());
            Log.d("ContainerApullMv509", item.interactionType + "");
            if (item.interaction != null) {
                Log.d("ContainerApullMv509", item.interaction.toString());
                Log.d("ContainerApullMv509", item.interaction.url);
            }
            Log.d("ContainerApullMv509", item.openType + "");
            if (item.interaction != null) {
                Log.d("ContainerApullMv509", item.interaction.url);
            }
        }
        //上报点击数据
        ReportHelper.reportDownloadClick(getContext(), template);
        // Both click reports fire before the URL is checked, so a tap is counted even when nothing
        // can be opened.
        ReportHelper.reportDownloadClickItems(getContext(), template);

        if (item.interactionType == 2) {
            if (item.interaction != null && !TextUtils.isEmpty(item.interaction.url)) {
                // The deeplink is only considered when the plain URL is also non-empty, and it is
                // started only if PackageManager finds at least one default activity for it;
                // otherwise control falls through to openType.
                if (!TextUtils.isEmpty(item.interaction.deeplink)) {
                    Intent browse = new Intent();
                    browse.setAction(Intent.ACTION_VIEW);
                    browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browse.setData(Uri.parse(item.interaction.deeplink));

                    List<ResolveInfo> resolveInfoList = getContext().getPackageManager().queryIntentActivities(browse, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfoList != null && resolveInfoList.size() > 0) {
                        getContext().startActivity(browse);
                        return;
                    }
                }
                // openType 0 and 1 open the URL inside the SDK, 2 hands it to an external
                // ACTION_VIEW activity in a new task with launch errors swallowed, and any other
                // value opens nothing.
                switch (item.openType) {
                    case 0:
                    case 1:
                        ActivityLauncher.openUrl(getContext(), item.interaction.url, template);
                        break;
                    case 2:
                        try {
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                            launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            launchBrowser.setData(Uri.parse(item.interaction.url));
                            getContext().startActivity(launchBrowser);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        }
    }


    /**
     * The selected reasons in the list are not used; the card only reports the event and asks for
     * its template to be hidden.
     */
    @Override
    public void onIgnoreClick(List<String> list) {
        ReportHelper.reportNewsShowFrom(getContext(), null, template, null);
        ActivityLauncher.hideTemplate(template);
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

    /**
     * Only re-applies the default colours, so a card in status 9 to 12 loses its solid button
     * style until refreshUi runs again.
     */
    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Requests the image again whenever image loading is switched on or off, using the same
        // admType and URL checks as the initial load.
        loadImage();
    }


    /**
     * Sets the default button, ad label and text colours, then overrides each one with the scene
     * colour when the helper returns non-zero. It dereferences progressBar, typeView,
     * shortDescView and sourceView without checks, so all four must exist in the layout.
     */
    private void applyTheme() {
        // A value of 0 means no scene colour is configured, and the fixed defaults below are kept.
        int adColor = ThemeColorHelper.getApullAppAdColor(getContext(), sceneRStyle);

        // 下载进度条的样式--按钮
        progressBar.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable bg = ImageUtils.createRoundedDrawable(getContext(),
                DensityUtils.dp2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        progressBar.setBackgroundDrawable(bg);
        Drawable progressBg = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp2px(getContext(),
                4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        progressBar.setProgressDrawable(progressBg);
        // 进度条文字大小
        progressBar.setTextDimen(DensityUtils.dp2px(getContext(), 12));
        // 判断是否有场景配置
        if (adColor != 0) {
            progressBar.setTextColor(adColor);
            Drawable bg2 = ImageUtils.createRoundedDrawable(getContext(),
                    DensityUtils.dp2px(getContext(), 4), adColor, 0, false);
            progressBar.setBackgroundDrawable(bg2);
            progressBg = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp2px(getContext(),
                    4), adColor, Color.parseColor("#14000000"), true);
            progressBar.setProgressDrawable(progressBg);
        }
        // 更改font背景颜色
        // ad flag
        typeView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(),
                DensityUtils.dp2px(getContext(), 3), getContext().getResources().getColor(R.color.common_font_color_4), 0, false));
        if (adColor != 0) {
            typeView.setTextColor(adColor);
            typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(),
                    DensityUtils.dp2px(getContext(), 3), adColor, 0, false));

        }
        // The same variable is reused, first for the description colour and then for the source
        // colour, and 0 keeps the fixed grey in each case.
        int i = ThemeColorHelper.getFontColor(getContext(), sceneRStyle);
        // 一级文字颜色
        shortDescView.setTextColor(Color.parseColor("#2c2c2c"));
        if (i != 0) {
            shortDescView.setTextColor(i);
        }
        // 二级文字颜色
        i = ThemeColorHelper.getFontColorSecondLevel(getContext(), sceneRStyle);
        sourceView.setTextColor(Color.parseColor("#878787"));
        if (i != 0) {
            sourceView.setTextColor(i);
        }
    }

    /**
     * Handles taps on app items. After the throttle check, an installed package can force status
     * 12, then the status picks the action: 1, 4, 5, 6, 7, 8, 9 and 11 start the download flow, 2
     * and 3 pause only when isProgressClick is non-zero, and 12 opens the app; 10 and any other
     * status do nothing.
     */
    private void handleAppClick(final int isProgressClick) {
        if (debug) {
            Log.d("ContainerApullMv509", "handleAppClick");
        }
        // Throttling runs first, so a rejected double tap neither updates the status nor starts
        // anything.
        if (isClickThrottled()) {
            return;
        }
        // When the package is already installed and filterType is 0, the shared item is switched
        // to status 12 so the tap opens the app; the button label changes only on the next
        // refreshUi.
        if (!TextUtils.isEmpty(item.pkgName) && PackageUtils.isPackageInstalled(getContext(),
                item.pkgName) && item.filterType == 0) {
            item.status = 12;
        }
        if (item.status == 1
                || item.status == 4
                || item.status == 5
                || item.status == 6
                || item.status == 7
                || item.status == 8
                || item.status == 9
                || item.status == 11) {
            confirmDownload();
        } else if (item.status == 2
                || item.status == 3) {
            if (isProgressClick != 0) {
                pauseDownload();
            }
        } else if (item.status == 12) {
            // 打开app
            openApp();
        }
    }

    /**
     * 长按进度条（点击取消）
     */
    private void handleLongClick() {
        // Offers cancellation only for app items in status 2, 3, 4 or 7, and cancels only after
        // the dialog's OK; errors while showing the dialog are swallowed.
        if (debug) {
            Log.d("ContainerApullMv509", "handleAppLongClick");
        }
        if (item != null && item.interactionType == 3) {
            if ((item.status == 2)
                    || (item.status == 3)
                    || (item.status == 4)
                    || (item.status == 7)) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_cancel_download, item.appName);
                ConfirmDialog dialog = new ConfirmDialog(getContext(), title, body,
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
                    dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Not throttled, so quick repeated taps each report the click and open the detail page again.
     */
    private void openDetail() {
        if (debug) {
            Log.d("ContainerApullMv509", "handleAppDetailClick");
        }
        ReportHelper.reportAppDetail(getContext(), template);
        ReportHelper.reportDownloadClickItems(getContext(), template);
        ActivityLauncher.openDetailPage(getContext(), template);
    }

    /**
     * 检查网络，非WiFi时先弹窗确认，然后下载
     */
    private void confirmDownload() {
        // With no network it only shows a toast; on a non-Wi-Fi connection it asks first and
        // starts the download on OK; on Wi-Fi it starts at once.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (!NetworkUtils.isWifi(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);
                ConfirmDialog dialog = new ConfirmDialog(getContext(), title, body,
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
                    dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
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
     * Reports the click and download start, then hands off to DownloadHelper. item.status is not
     * changed here; the button updates when onDownload or onProgressUpdate arrives.
     */
    private void startDownload() {
        ReportHelper.reportDownloadClick(getContext(), template);
        ReportHelper.reportDownloadClickItems(getContext(), template);
        ReportHelper.reportBeginDownload(getContext(), template);
        DownloadHelper.startDownload(getContext(), template, item);
        try {
            String tip = getContext().getResources().getString(R.string.newssdk_app_start_downloading,
                    item.appName);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void pauseDownload() {
        // The flag on the template limits the pause report to once per template, while the pause
        // itself runs on every call.
        if (!template.pausedReported) {
            template.pausedReported = true;
            ReportHelper.reportPaused(getContext(), template);
        }
        DownloadHelper.pauseDownload(getContext(), template, item);
        try {
            String tip = getContext().getResources().getString(R.string.newssdk_app_pause_downloading,
                    item.appName);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void cancelDownload() {
        // As with pausing, the cancel report is sent at most once per template, but the cancel
        // runs each time.
        if (!template.canceledReported) {
            template.canceledReported = true;
            ReportHelper.reportCanceled(getContext(), template);
        }
        DownloadHelper.cancelDownload(getContext(), template, item);
        try {
            String tip = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading,
                    item.appName);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * 打开app
     */
    protected void openApp() {
        // Reports the first open only, then tries the SDK intent action in adExtraInfo and falls
        // back to the package's launch intent if that returns false.
        if (!template.openedReported) {
            template.openedReported = true;
            ReportHelper.reportOpened(getContext(), template);
        }
        // 应用内跳转
        boolean applayResult = IntentLauncher.handleIntentActionWithFallback(getContext(),
                item.adExtraInfo, template, item);
        Log.d("ContainerApullMv509", "openApp applyResult:" + applayResult);
        if (!applayResult) {
            try {
                Intent toApp = new Intent();
                // getLaunchIntentForPackage returns null for a package with no launcher activity,
                // and the NullPointerException that follows is swallowed by the catch below.
                toApp = getContext().getPackageManager().getLaunchIntentForPackage(item.pkgName);
                toApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(toApp);
                Log.d("ContainerApullMv509", "openApp package_name:" + item.pkgName);
            } catch (Exception e1) {
            }
        }
    }


    /**
     * Each download callback ignores empty ids and ids that differ from the template's downloadId,
     * then sets a status and posts a refresh. Here the start of a download sets status 1, the same
     * value as a fresh download button.
     */
    @Override
    public void onDownload(String downloadId) {
        //downloadId和template的downloadId一致可刷新
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            item.status = 1;
            postRefresh();
        }
    }

    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        //downloadId和template的downloadId一致可刷新
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 3 with the stored progress makes refreshUi show the percentage; for example,
            // progress 42 shows "42%" with the bar filled to 42.
            item.status = 3;
            item.progress = progress;
            postRefresh();
            if (debug) {
                Log.d("ContainerApullMv509", "onProgressUpdate downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        //downloadId和template的downloadId一致可刷新
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 8 shows the install label on an empty bar, and tapping it goes back through
            // confirmDownload.
            item.status = 8;
            postRefresh();
            if (debug) {
                Log.d("ContainerApullMv509", "onDownloadFinished downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadFailed(String downloadId, int reason) {
        //downloadId和template的downloadId一致可刷新
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // The failure reason is not used; status 7 shows the download label again, lets a tap
            // restart through confirmDownload, and still allows a long-press cancel.
            item.status = 7;
            postRefresh();
            if (debug) {
                Log.d("ContainerApullMv509", "onDownloadFailed downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        //downloadId和template的downloadId一致可刷新
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 4 shows the resume label at the last stored progress, and a tap restarts the
            // download through confirmDownload.
            item.status = 4;
            postRefresh();
            if (debug) {
                Log.d("ContainerApullMv509", "onDownloadPaused downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        //downloadId和template的downloadId一致可刷新
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Resuming sets status 1 rather than 3, so the button shows the download label until
            // the next progress event switches it to a percentage.
            item.status = 1;
            postRefresh();
            if (debug) {
                Log.d("ContainerApullMv509", "onDownloadResumed downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        //downloadId和template的downloadId一致可刷新
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 5 resets the button to the download label with an empty bar.
            item.status = 5;
            postRefresh();
            if (debug) {
                Log.d("ContainerApullMv509", "onDownloadCanceled downloadid:" + downloadId);
            }
        }
    }
    @Override
    public void onStartInstallApk(String downloadId) {
        //downloadId和template的downloadId一致可刷新
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 9 shows the install label on the solid orange button.
            item.status = 9;
            postRefresh();
            if (debug) {
                Log.d("ContainerApullMv509", "onStartInstallApk downloadid:" + downloadId);
            }
        }
    }
    @Override
    public void onInstallingApk(String downloadId) {
        //downloadId和template的downloadId一致可刷新
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Taps in status 10 do nothing, because handleAppClick lists no action for it.
            item.status = 10;
            postRefresh();
            if (debug) {
                Log.d("ContainerApullMv509", "onInstallingApk downloadid:" + downloadId);
            }
        }
    }
    @Override
    public void onApkInstalled(String downloadId, int iType) {
        //downloadId和template的downloadId一致可刷新
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // iType is stored as interactionCategory before the refresh, so a value of 2 lets
            // refreshUi auto-open the installed app once.
            item.status = 12;
            item.interactionCategory = iType;
            postRefresh();
            if (debug) {
                Log.d("ContainerApullMv509", "onApkInstalled downloadid:" + downloadId);
            }
        }
    }
    @Override
    public void onApkInstallFailed(String downloadId) {
        //downloadId和template的downloadId一致可刷新
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Status 11 shows the install label again, and a tap restarts the flow through
            // confirmDownload.
            item.status = 11;
            postRefresh();
            if (debug) {
                Log.d("ContainerApullMv509", "onApkInstallFailed downloadid:" + downloadId);
            }
        }
    }

    /**
     * Rejects a click that comes within clickIntervalMs of the last accepted one, without moving
     * the window forward. For example, clicks at 10000, 10300 and 10600 ms are accepted, rejected
     * and accepted, because 10600 is 600 ms after 10000.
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
}
