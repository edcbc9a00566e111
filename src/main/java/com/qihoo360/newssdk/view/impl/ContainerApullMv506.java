/*
 * Renders one ad card from the first entry of an MvTemplate: a title, a description, a large
 * image, a type tag, and a text progress bar that also acts as the download, install or open
 * button. updateView stores the template and its entry, applies theme colors, loads and sizes the
 * image, fills the texts and wires click listeners, and it must run on the main thread. Clicks
 * take one of two paths chosen by interactionType: 3 drives an app download through
 * DownloadHelper, and 2 opens a deeplink or a URL. Download and install callbacks that match
 * template.downloadId rewrite the entry's status and queue refreshViews on a shared handler, which
 * turns each status into a button label and look.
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
import com.qihoo360.newssdk.control.broadcast.DownloadListener2;
import com.qihoo360.newssdk.control.broadcast.DownloadReceiverManager;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.view.action.NewsItemBinder;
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
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

/**
 * Implements DownloadListener2 so it can follow the download tied to template.downloadId, and
 * IgnoreClickListener so the ignore menu can remove the card. initView adds the download listener
 * once per view, and each callback filters events by download id.
 */
public class ContainerApullMv506 extends ThemedContainerView implements DownloadListener2, IgnorePopupHelper.IgnoreClickListener {

    // ------------------------------------------------------------------------------------
    private static final boolean debugEnabled = NewsSDK.isDebug();

    // ------------------------------------------------------------------------------------

    // ------------------------------------------------------------------------------------
    private MvTemplate template;
    /**
     * The first element of template.mvList. Every click, refresh and download callback reads and
     * writes status, progress and flags on this same object, so a change made here also shows
     * through any other reference to that list entry.
     */
    private Ad itemInfo;

    /**
     * In milliseconds. A click routed to handleAppClick that comes sooner than this after the last
     * accepted click is dropped.
     */
    private long minClickInterval = 500;
    /**
     * SystemClock.uptimeMillis() of the last accepted click. It starts at 0 and only
     * isClickTooFrequent updates it.
     */
    private long lastClickTime;

    private ViewGroup rootLayout;

    private TextView titleView;
    private TextView descView;
    private ImageView imageView;
    private TextView typeView;

    private View ignoreView;
    private AppDetailTextProgressBar progressBar;

    /**
     * Static, so all instances post refreshes to one handler. The no-argument Handler constructor
     * binds it to the looper of the thread that first loads this class.
     */
    private static Handler mainHandler = new Handler();

    // ------------------------------------------------------------------------------------
    public ContainerApullMv506(Context context, BaseTemplate tpl) {
        super(context, tpl);
    }

    public ContainerApullMv506(Context context,
                               AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerApullMv506(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ------------------------------------------------------------------------------------
    @Override
    public void initView(BaseTemplate tpl) {
        // init ui
        inflate(getContext(), R.layout.newssdk_container_apull_mv_506, this);

        rootLayout = (LinearLayout) findViewById(R.id.mv_root_layout_6);

        titleView = (TextView) findViewById(R.id.mv_title_6);
        descView = (TextView) findViewById(R.id.mv_desc_6);
        imageView = (ImageView) findViewById(R.id.mv_large_image_6);
        typeView = (TextView) findViewById(R.id.mv_type_6);

        ignoreView = findViewById(R.id.mv_ignore_6);
        progressBar = (AppDetailTextProgressBar) findViewById(R.id.mv_progress_6);

        // listen event
        DownloadReceiverManager.addListener(this);
    }

    /**
     * Binds a new template. Null, non-MvTemplate and identical templates return early, so binding
     * the same template again keeps the current status text and listeners.
     */
    @Override
    public void updateView(BaseTemplate tpl) {
        if (tpl == null) {
            return;
        }
        if (!(tpl instanceof MvTemplate)) {
            return;
        }
        if (this.template == tpl) {
            return;
        }

        setVisibility(VISIBLE);

        this.template = (MvTemplate) tpl;
        // Only the first entry of mvList is shown. The later size check only gates the image and
        // text refresh.
        itemInfo = this.template.mvList.get(0);

        // The progress bar appears only for interactionType 3, and even then it stays hidden when
        // bannerClick is 3 or 4. For example, type 3 with bannerClick 1 shows it, and type 2 hides
        // it.
        progressBar.setVisibility(GONE);
        if (itemInfo.interactionType == 3) {
            progressBar.setVisibility(View.VISIBLE);
            if (itemInfo.bannerClick == 3 || itemInfo.bannerClick == 4) {
                progressBar.setVisibility(View.GONE);
            }
        }

        // initData
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        // Theme colors go first because refreshViews, for statuses 9 to 12, overwrites the
        // progress drawable and text color that applyThemeColors sets. Reversing the order would
        // wipe that status look.
        applyThemeColors();

        if (this.template != null) {
            if (this.template.mvList == null || this.template.mvList.size() <= 0) {
                // nothing to do
            } else {
                // Both steps read itemInfo, so they run only when mvList has at least one entry.
                adjustImageHeight();
                refreshViews();
            }
        }

        // Listeners are set again for each new template. Each set call replaces the previous
        // listener, so handlers never stack up.
        bindListeners();
    }

    /**
     * Card body click for interactionType 3 follows bannerClick: 0 does nothing, 1 and 4 go to
     * handleAppClick(0), and 2 and 3 open the app detail page. Type 2 always goes to
     * handleButtonClick. Other types do nothing.
     */
    private void bindListeners() {
        // listen event
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemInfo.interactionType == 3) {
                    if (itemInfo.bannerClick == 0) {
                        // nothing to do
                    } else if (itemInfo.bannerClick == 1) {
                        //主卡区
                        handleAppClick(0);
                    } else if (itemInfo.bannerClick == 2) {
                        openAppDetail();
                    } else if (itemInfo.bannerClick == 3) {
                        openAppDetail();
                    } else if (itemInfo.bannerClick == 4) {
                        handleAppClick(0);
                    }
                } else if (itemInfo.interactionType == 2) {
                    //主卡区
                    handleButtonClick();
                }
            }
        });

        if (ignoreView != null) {
            ignoreView.setVisibility(VISIBLE);
            // The ignore button is shown unless the template forces it hidden. The visibility is
            // reset on each bind, so a hidden state from an earlier template does not carry over.
            if (template.forceHideIgnoreButton) {
                ignoreView.setVisibility(GONE);
            }
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu reports back through onIgnoreClick on this instance.
                    IgnorePopupHelper.showIgnoreMenu(getContext(), ContainerApullMv506.this, ignoreView, template, ContainerApullMv506.this);
                }
            });
        }

        if (progressBar != null) {
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing 1 marks the click as coming from the button, and only that source
                    // may pause an active download in handleAppClick.
                    if (itemInfo.interactionType == 3) {
                        handleAppClick(1);
                    } else if (itemInfo.interactionType == 2) {
                        handleButtonClick();
                    }
                }
            });
            progressBar.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no ordinary click follows it. The
                    // dialog itself appears only for the download statuses that showCancelDialog
                    // checks.
                    showCancelDialog();
                    return true;
                }
            });
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        return this.template;
    }

    /**
     * Despite the name, this also loads the image, and both steps run only when admType is 3 and
     * native content is present. Any exception while starting the image load is swallowed, so the
     * height is still set.
     */
    private void adjustImageHeight() {
        if (itemInfo.admType != 3) {
            return;
        }
        if (itemInfo.adm == null || itemInfo.adm.nativeContent == null) {
            return;
        }

        try {
            if (imageView != null) {
                if (itemInfo.adm.nativeContent.image != null) {
                    if (itemInfo.adm.nativeContent.image.url != null && !TextUtils.isEmpty(itemInfo.adm.nativeContent.image.url)) {
                        final String imageUrl = itemInfo.adm.nativeContent.image.url;
                        ImageDisplayer.getInstance().display(imageUrl, imageView, ImageDisplayOptions.getColorOptionsB(getContext()), getTemplate().scene, getTemplate().subscene);
                    }
                }
            }
        } catch (Throwable th) {
        }

        // image height required
        // - fix:imageWidth=171dp
        // - fix:aspect=1.93(2.03,1.83)
        int imageWidth = NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(), null);
        // With 171dp as the reference width: at density 3, 171dp is 513px. An imageWidth of 1080
        // gives a ratio of about 2.105, which is at least 2.03, so the height becomes (int)(1080 /
        // 1.93) = 559. An imageWidth of 1000 gives about 1.949, which falls inside the band, so
        // the height is fixed at 513px.
        if ((float) imageWidth / DensityUtils.dip2px(getContext(), 171) >= 2.03F
                || (float) imageWidth / DensityUtils.dip2px(getContext(), 171) <= 1.83F) {
            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageLayoutParams.height = (int) (imageWidth / 1.93F);
        } else {
            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageLayoutParams.height = DensityUtils.dip2px(getContext(), 171);
        }
    }

    /**
     * Syncs the texts and button with itemInfo. It runs on each new template and on each download
     * callback through postRefresh, so all of its steps must be safe to repeat.
     */
    private void refreshViews() {
        if (itemInfo.admType == 3 && itemInfo.adm != null && itemInfo.adm.nativeContent != null) {
            if (titleView != null) {
                if (itemInfo.adm.nativeContent.title != null) {
                    if (itemInfo.adm.nativeContent.title.text != null && !TextUtils.isEmpty(itemInfo.adm.nativeContent.title.text)) {
                        titleView.setText(itemInfo.adm.nativeContent.title.text);
                    }
                }
            }
            if (descView != null) {
                if (itemInfo.adm.nativeContent.desc != null && !TextUtils.isEmpty(itemInfo.adm.nativeContent.desc)) {
                    descView.setText(itemInfo.adm.nativeContent.desc);
                }
            }
        }

        // For app downloads the app name replaces any native title set just above. An empty app
        // name leaves the native title in place.
        if (itemInfo.interactionType == 3) {
            if (titleView != null) {
                if (itemInfo.appName != null && !TextUtils.isEmpty(itemInfo.appName)) {
                    titleView.setText(itemInfo.appName);
                }
            }
        }
        if (typeView != null) {
            // 3dp of horizontal padding and -0.5dp of vertical padding. At density 2 that is 6px
            // on each side and -1px at the top and bottom, which pulls the text tighter than its
            // line box.
            typeView.setPadding(DensityUtils.dip2px(getContext(), 3), -DensityUtils.dip2px(getContext(), 0.5f), DensityUtils.dip2px(getContext(), 3), -DensityUtils.dip2px(getContext(), 0.5f));
        }

        if (itemInfo.status == 12) {
            if (debugEnabled) {
                Log.d("ContainerApullMv506", "iType:" + itemInfo.interactionCategory);
                Log.d("ContainerApullMv506", "auto_extra_info_ui:" + itemInfo.autoExtraInfoUi);
                Log.d("ContainerApullMv506", "auto_opened_in_ui:" + itemInfo.autoOpenedInUi);
            }
        }

        // The auto-open fires at most once per entry. It needs an installed status,
        // interactionCategory 2 (set by onApkInstalled), a non-empty action string, and a false
        // autoOpenedInUi.
        if (itemInfo.status == 12
                && itemInfo.interactionCategory == 2
                && !TextUtils.isEmpty(itemInfo.autoExtraInfoUi)
                && !itemInfo.autoOpenedInUi) {
            // The flag is set and persisted before the launch, so later refreshes caused by
            // further callbacks or rebinding cannot open the app again.
            itemInfo.autoOpenedInUi = true;
            ItemCache.persistItemForce(template);
            ReportHelper.reportAutoOpened(getContext(), template);
            IntentLauncher.handleIntentActionWithFallback(getContext(), itemInfo.autoExtraInfoUi, template, itemInfo);
        }

        if (progressBar != null) {
            // Status values come from the callbacks below: 1 started or resumed, 3 progress, 4
            // paused, 5 canceled, 7 failed, 8 finished, 9 install started, 10 installing, 11
            // install failed and 12 installed. handleAppClick can also force 12. Any value without
            // a case leaves the bar as it was.
            switch (itemInfo.status) {
                case 1:
                    applyThemeColors();
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;

                case 2:
                    progressBar.setText("0%", 0);
                    break;

                case 3:
                    applyThemeColors();
                    // The label and the fill both come from progress. For example, 42 shows "42%"
                    // with the bar 42 filled.
                    progressBar.setText(itemInfo.progress + "%", itemInfo.progress);
                    break;

                case 4:
                    // A paused download keeps its partial fill under the resume label.
                    progressBar.setText(getContext().getString(R.string.newssdk_app_resume), itemInfo.progress);
                    break;

                case 5:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;

                case 6:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;

                case 7:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;

                case 8:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;

                case 9:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), itemInfo.progress);
                    // Statuses 9 to 12 swap in a solid drawable filled with one fixed color and a
                    // different text color. applyThemeColors, called for statuses 1 and 3, sets
                    // the themed drawables again.
                    Drawable startInstallDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(startInstallDrawable);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;

                case 10:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_installing), itemInfo.progress);
                    Drawable installingDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(installingDrawable);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;

                case 11:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_download_install), itemInfo.progress);
                    Drawable installFailedDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(installFailedDrawable);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;

                case 12:
                    progressBar.setText(getContext().getString(R.string.newssdk_app_open), itemInfo.progress);
                    Drawable openDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressBar.setProgressDrawable(openDrawable);
                    progressBar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
            }
        }
    }

    /**
     * Refreshes go through mainHandler rather than running inline, so a callback only updates
     * itemInfo and the view work happens when the handler's looper runs the task.
     */
    private void postRefresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });
    }

    /**
     * Link path for interactionType 2. It reports the click first, then tries a deeplink, then
     * opens the URL according to openType. It does nothing unless there is an interaction with a
     * non-empty URL.
     */
    private void handleButtonClick() {
        if (debugEnabled) {
            Log.d("ContainerApullMv506", "onBtnClick");
        }
        if (template != null && template.mvList != null && template.mvList.size() > 0) {
            if (debugEnabled) {
                Log.d("ContainerApullMv506", itemInfo.toString());
                Log.d("ContainerApullMv506", itemInfo.interactionType + "");
                if (itemInfo.interaction != null) {
                    Log.d("ContainerApullMv506", itemInfo.interaction.toString());
                    Log.d("ContainerApullMv506", itemInfo.interaction.url);
                }
                Log.d("ContainerApullMv506", itemInfo.openType + "");
                if (itemInfo.interaction != null) {
                    Log.d("ContainerApullMv506", itemInfo.interaction.url);
                }
            }
            ReportHelper.reportDownloadClick(getContext(), template);
            ReportHelper.reportDownloadClickItems(getContext(), template);

            if (itemInfo.interactionType == 2 && itemInfo.interaction != null && !TextUtils.isEmpty(itemInfo.interaction.url)) {
                // The deeplink is used only when PackageManager finds at least one default
                // activity for it. Otherwise control falls through to the URL, so a deeplink with
                // no matching app still opens the web page.
                if (!TextUtils.isEmpty(itemInfo.interaction.deeplink)) {
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(itemInfo.interaction.deeplink));
                    final PackageManager mgr = getContext().getPackageManager();
                    List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list != null && list.size() > 0) {
                        getContext().startActivity(intent);
                        return;
                    }
                }

                // openType 0 and 1 open the URL through ActivityLauncher. openType 2 hands it to
                // any app that handles ACTION_VIEW, and an exception from that launch is
                // swallowed. Any other openType opens nothing after the reports are sent.
                switch (itemInfo.openType) {
                    case 0:
                    case 1:
                        ActivityLauncher.openUrl(getContext(), itemInfo.interaction.url, template);
                        break;

                    case 2:
                        try {
                            String url = itemInfo.interaction.url;
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            it.setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            it.setData(Uri.parse(url));
                            getContext().startActivity(it);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        }
    }

    /**
     * The chosen words are not used. The card reports and then asks ActivityLauncher to drop this
     * template.
     */
    @Override
    public void onIgnoreClick(List<String> words) {
        ReportHelper.reportNewsShowFrom(getContext(), null, template, null);
        ActivityLauncher.ignoreTemplate(template);
    }

    /**
     * For each view it first sets a fixed default color and then overrides it when
     * ThemeColorHelper returns a non-zero color. A return of 0 therefore means no theme color is
     * available and the default stays.
     */
    private void applyThemeColors() {
        // sceneRStyle comes from the themed base class and selects which scene's colors the helper
        // returns.
        int scene = sceneRStyle;

        // r style
        int color = ThemeColorHelper.getApullAppAdColor(getContext(), scene);

        progressBar.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable background = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        progressBar.setBackgroundDrawable(background);
        // The background and progress drawables share the same rounded 4dp shape. Only the
        // progress layer adds a translucent fill, and its final flag is true where the background
        // passes false.
        Drawable progress = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        progressBar.setProgressDrawable(progress);
        progressBar.setTextDimen(DensityUtils.dip2px(getContext(), 12));

        if (color != 0) {
            progressBar.setTextColor(color);
            Drawable themedBackground = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), color, 0, false);
            progressBar.setBackgroundDrawable(themedBackground);
            Drawable themedProgress = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 4), color, Color.parseColor("#14000000"), true);
            progressBar.setProgressDrawable(themedProgress);
        } else {
            // nothing to do
        }

        typeView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.common_font_color_4), 0, false));
        // The type tag uses the same ad color as the button, as text on a 3dp rounded background.
        if (color != 0) {
            typeView.setTextColor(color);
            typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 3), color, 0, false));
        }

        // The description takes the first-level font color and the title takes the second-level
        // one, each with its own fixed fallback.
        color = ThemeColorHelper.getFontColor(getContext(), scene);
        descView.setTextColor(Color.parseColor("#2c2c2c"));
        if (color != 0) {
            descView.setTextColor(color);
        }

        color = ThemeColorHelper.getFontColorSecondLevel(getContext(), scene);
        titleView.setTextColor(Color.parseColor("#878787"));
        if (color != 0) {
            titleView.setTextColor(color);
        }
    }

    // ------------------------------------------------------------------------------------
    @Override
    public void onPause() {
    }

    /**
     * This hook and onPause, onDestroy, onTimer and onFocus do nothing for this card.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back-press handling to the caller.
        return false;
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean gainFocus) {
    }

    // ------------------------------------------------------------------------------------
    @Override
    public void onThemeChanged() {
        // Only the colors are reapplied. If the status is between 9 and 12, its solid drawable is
        // replaced by the themed one until the next refreshViews.
        applyThemeColors();
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Reloads the image and recomputes its height whatever value enable has.
        adjustImageHeight();
    }

    // ------------------------------------------------------------------------------------
    private void handleAppClick(int from) {
        if (debugEnabled) {
            Log.d("ContainerApullMv506", "handleAppClick");
        }
        // Throttled before anything else, so a rejected tap neither updates the status nor starts
        // an action. The from argument is 0 for the card body and 1 for the progress button.
        if (isClickTooFrequent()) {
            return;
        }
        // When the package is already installed and filterType is 0, the entry jumps straight to
        // status 12, so this click opens the app instead of downloading it again.
        if (!TextUtils.isEmpty(itemInfo.pkgName) && PackageUtils.isPackageInstalled(getContext(), itemInfo.pkgName)) {
            if (itemInfo.filterType == 0) {
                itemInfo.status = 12;
            }
        }
        // Idle, stopped or failed states start or retry the download. An active download (2 or 3)
        // pauses only from the button. Installed (12) opens the app. Status 10 (installing) and
        // any other value do nothing.
        if (itemInfo.status == 1
                || itemInfo.status == 4
                || itemInfo.status == 5
                || itemInfo.status == 6
                || itemInfo.status == 7
                || itemInfo.status == 8
                || itemInfo.status == 9
                || itemInfo.status == 11) {
            startDownloadOrWarn();
        } else if (itemInfo.status == 2
                || itemInfo.status == 3) {
            if (from != 0) {
                pauseDownload();
            }
        } else if (itemInfo.status == 12) {
            openApp();
        } else {
            // nothing to do
        }
    }

    private void showCancelDialog() {
        if (debugEnabled) {
            Log.d("ContainerApullMv506", "handleAppLongClick");
        }
        if (itemInfo == null) {
            return;
        }
        // Canceling is offered only for app downloads that are in progress, paused or failed. An
        // exception from showing the dialog is swallowed, and in that case nothing is canceled.
        if (itemInfo.interactionType == 3
                && (itemInfo.status == 2
                || itemInfo.status == 3
                || itemInfo.status == 4
                || itemInfo.status == 7)) {
            final String alertTitle = getContext().getString(R.string.tips_title);
            final String alertText = getContext().getString(R.string.tips_body_cancel_download, itemInfo.appName);
            final ConfirmDialog dialog = new ConfirmDialog(getContext(), alertTitle, alertText, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClickOk() {
                    cancelDownload();
                }

                @Override
                public void onClickCancel() {
                    // nothing to do
                }
            });
            try {
                dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Sends two reports and then opens the detail page for the whole template. The status and
     * download are left unchanged.
     */
    private void openAppDetail() {
        if (debugEnabled) {
            Log.d("ContainerApullMv506", "handleAppDetailClick");
        }
        ReportHelper.reportAppDetail(getContext(), template);
        ReportHelper.reportDownloadClickItems(getContext(), template);
        ActivityLauncher.openAppDetail(getContext(), template);
    }

    /**
     * With no connection it only shows a toast. On a connected non-Wi-Fi network the user must
     * confirm first. On Wi-Fi the download starts right away.
     */
    private void startDownloadOrWarn() {
        if (NetworkUtils.isConnected(getContext())) {
            if (!NetworkUtils.isWifi(getContext())) {
                final String alertTitle = getContext().getString(R.string.tips_title);
                final String alertText = getContext().getString(R.string.tips_body_start_download);
                final ConfirmDialog dialog = new ConfirmDialog(getContext(), alertTitle, alertText, new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onClickOk() {
                        startDownloadNow();
                    }

                    @Override
                    public void onClickCancel() {
                        // nothing to do
                    }
                });
                try {
                    dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable th) {
                }
            } else {
                startDownloadNow();
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends three reports before the download starts, whether it was started directly or after
     * confirmation. A failure while building or showing the toast is swallowed after the download
     * has already begun.
     */
    private void startDownloadNow() {
        ReportHelper.reportDownloadClick(getContext(), template);
        ReportHelper.reportDownloadClickItems(getContext(), template);
        ReportHelper.reportBeginDownload(getContext(), template);
        DownloadHelper.startDownload(getContext(), template, itemInfo);
        try {
            String downloadToast = getContext().getResources().getString(R.string.newssdk_app_start_downloading, itemInfo.appName);
            Toast.makeText(getContext(), downloadToast, Toast.LENGTH_SHORT).show();
        } catch (Throwable th) {
        }
    }

    private void pauseDownload() {
        // The pause report is sent once per template through this flag, while the pause itself
        // runs on every call.
        if (!template.pausedReported) {
            template.pausedReported = true;
            ReportHelper.reportPaused(getContext(), template);
        }
        DownloadHelper.pauseDownload(getContext(), template, itemInfo);
        try {
            String pauseToast = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, itemInfo.appName);
            Toast.makeText(getContext(), pauseToast, Toast.LENGTH_SHORT).show();
        } catch (Throwable th) {
        }
    }

    private void cancelDownload() {
        // Like pausing, the cancel report is sent once per template but the cancel runs every
        // time. The status changes to 5 only when onDownloadCanceled arrives.
        if (!template.canceledReported) {
            template.canceledReported = true;
            ReportHelper.reportCanceled(getContext(), template);
        }
        DownloadHelper.cancelDownload(getContext(), template, itemInfo);
        try {
            String pauseToast = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, itemInfo.appName);
            Toast.makeText(getContext(), pauseToast, Toast.LENGTH_SHORT).show();
        } catch (Throwable th) {
        }
    }

    /**
     * Tries the ad's own action string through IntentLauncher first. Only when that returns false
     * does it fall back to the package's launch intent. The opened report is sent once per
     * template.
     */
    protected void openApp() {
        if (!template.openedReported) {
            template.openedReported = true;
            ReportHelper.reportOpened(getContext(), template);
        }
        boolean applyResult = IntentLauncher.handleIntentActionWithFallback(getContext(), itemInfo.adExtraInfo, template, itemInfo);
        Log.d("ContainerApullMv506", "openApp applyResult:" + applyResult);
        if (applyResult == false) {
            // Any exception from the fallback, including a package with no launch intent, is
            // swallowed, so the click then opens nothing.
            try {
                // 启动应用
                Intent it = new Intent();
                PackageManager packageManager = getContext().getPackageManager();
                it = packageManager.getLaunchIntentForPackage(itemInfo.pkgName);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(it);
                Log.d("ContainerApullMv506", "openApp package_name:" + itemInfo.pkgName);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each callback ignores empty ids and ids other than template.downloadId, so events for other
     * downloads leave this card's status untouched.
     */
    @Override
    public void onDownload(String to) {
        if (!TextUtils.isEmpty(to) && to.equals(template.downloadId)) {
            itemInfo.status = 1;

            postRefresh();
        }
    }

    @Override
    public void onProgressUpdate(String to, int downloadProgress) {
        if (!TextUtils.isEmpty(to) && to.equals(template.downloadId)) {
            // Progress sets status 3, and the refresh labels the bar with this value, for example
            // 75 becomes "75%".
            itemInfo.status = 3;
            itemInfo.progress = downloadProgress;

            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullMv506", "onProgressUpdate downloadid:" + to);
            }
        }
    }

    @Override
    public void onDownloadFinished(String to) {
        if (!TextUtils.isEmpty(to) && to.equals(template.downloadId)) {
            itemInfo.status = 8;

            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullMv506", "onDownloadFinished downloadid:" + to);
            }
        }
    }

    @Override
    public void onDownloadFailed(String to, int errorCode) {
        if (!TextUtils.isEmpty(to) && to.equals(template.downloadId)) {
            itemInfo.status = 7;

            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullMv506", "onDownloadFailed downloadid:" + to);
            }
        }
    }

    @Override
    public void onDownloadPaused(String to) {
        if (!TextUtils.isEmpty(to) && to.equals(template.downloadId)) {
            itemInfo.status = 4;

            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullMv506", "onDownloadPaused downloadid:" + to);
            }
        }
    }

    @Override
    public void onDownloadResumed(String to) {
        if (!TextUtils.isEmpty(to) && to.equals(template.downloadId)) {
            // Resuming returns to status 1, the same state as a fresh start, so the button shows
            // the download label until the next progress event.
            itemInfo.status = 1;

            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullMv506", "onDownloadResumed downloadid:" + to);
            }
        }
    }

    @Override
    public void onDownloadCanceled(String to) {
        if (!TextUtils.isEmpty(to) && to.equals(template.downloadId)) {
            itemInfo.status = 5;

            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullMv506", "onDownloadCanceled downloadid:" + to);
            }
        }
    }

    @Override
    public void onStartInstallApk(String to) {
        if (!TextUtils.isEmpty(to) && to.equals(template.downloadId)) {
            itemInfo.status = 9;

            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullMv506", "onStartInstallApk downloadid:" + to);
            }
        }
    }

    @Override
    public void onInstallingApk(String to) {
        if (!TextUtils.isEmpty(to) && to.equals(template.downloadId)) {
            itemInfo.status = 10;

            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullMv506", "onInstallingApk downloadid:" + to);
            }
        }
    }

    @Override
    public void onApkInstalled(String to, int interactionCategory) {
        if (!TextUtils.isEmpty(to) && to.equals(template.downloadId)) {
            // interactionCategory is stored here because refreshViews reads it, together with
            // status 12, to decide whether to auto-open the app.
            itemInfo.status = 12;
            itemInfo.interactionCategory = interactionCategory;

            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullMv506", "onApkInstalled downloadid:" + to);
            }
        }
    }

    @Override
    public void onApkInstallFailed(String to) {
        if (!TextUtils.isEmpty(to) && to.equals(template.downloadId)) {
            // Install failure sets status 11, which handleAppClick treats like an idle state and
            // answers with a new download.
            itemInfo.status = 11;

            postRefresh();
            if (debugEnabled) {
                Log.d("ContainerApullMv506", "onApkInstallFailed downloadid:" + to);
            }
        }
    }

    /**
     * Compares against the last accepted click only, and a rejected click does not move
     * lastClickTime. For example, clicks at 1000, 1300 and 1600 ms: 1000 passes, 1300 is rejected
     * (300 < 500), and 1600 passes (600 ≥ 500).
     */
    private boolean isClickTooFrequent() {
        long currentTime = SystemClock.uptimeMillis();
        if (Math.abs(currentTime - lastClickTime) < minClickInterval) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
    // ------------------------------------------------------------------------------------

}
