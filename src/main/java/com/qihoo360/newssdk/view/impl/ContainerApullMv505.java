/*
 * Renders one ad card with a title or app name, a description, a type label, a cover image and,
 * for app-download ads, a progress button whose label follows the download and install state.
 * updateView binds a new MvTemplate by taking the first Ad of its mvList into itemData. It then
 * sets visibility, theme colors, image layout, text and click listeners, in that order. Clicks
 * branch on itemData.interactionType and bannerClick into opening a web page, the detail page,
 * starting or pausing a download, or launching the app, with reports sent through ReportHelper.
 * Download and install events from DownloadReceiverManager rewrite itemData.status and progress,
 * then re-run bindData through a posted Runnable so the button shows the new state.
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
import android.widget.RelativeLayout;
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
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

/**
 * Apull MV 模板：标题、描述与一张图片，应用类广告带下载按钮。
 */
public class ContainerApullMv505 extends ThemedContainerView implements DownloadListener2, IgnorePopupHelper.IgnoreClickListener {

    /**
     * Read once when the class loads; it gates the verbose Log.d calls, although openApp logs
     * without checking it.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    private TextView titleView;
    private TextView descView;
    private TextView typeView;
    private ImageView largeImageView;
    private AppDetailTextProgressBar progressButton;
    private TextView appNameView;
    private ViewGroup rootLayout;
    private View ignoreView;
    // 左侧 View 容器
    private View leftView;
    // 左侧容器底部的 View
    private View leftViewBottom;

    /**
     * The template most recently bound by updateView; it is null until the first bind, and the
     * identity check in updateView compares against it.
     */
    private MvTemplate template;
    /**
     * First entry of template.mvList. Click handlers read it and download callbacks mutate it, so
     * it is the single source of the status and progress that bindData renders.
     */
    private Ad itemData;
    /**
     * Uptime of the last click accepted by isClickTooFast, used together with clickIntervalMs to
     * drop rapid repeat clicks on the app actions.
     */
    private long lastClickTime;
    private long clickIntervalMs = 500;
    /**
     * Static, so every instance posts refreshes to the same Handler, bound to the looper of the
     * thread that loaded the class.
     */
    private static Handler mainHandler = new Handler();

    public ContainerApullMv505(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerApullMv505(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullMv505(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout into this container, caches the child views and registers this view as a
     * download listener, so the callbacks at the end of the class start arriving from here on.
     */
    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_apull_mv_505, this);
        // The root is cast to LinearLayout, so the layout must use that type for this id or the
        // cast throws.
        rootLayout = (LinearLayout) findViewById(R.id.mv_root_layout_5);
        titleView = (TextView) findViewById(R.id.mv_title_5);
        descView = (TextView) findViewById(R.id.mv_desc_5);
        largeImageView = (ImageView) findViewById(R.id.mv_large_image_5);
        typeView = (TextView) findViewById(R.id.mv_type_5);
        ignoreView = findViewById(R.id.mv_ignore_5);
        appNameView = (TextView) findViewById(R.id.mv_appname_5);
        progressButton = (AppDetailTextProgressBar) findViewById(R.id.mv_progress_5);
        leftView = findViewById(R.id.mv_left_view);
        leftViewBottom = findViewById(R.id.mv_left_view_bottom);
        DownloadReceiverManager.addListener(this);

    }

    // view的各个字段赋值
    @Override
    public void updateView(BaseTemplate bt) {
        // Anything that is not an MvTemplate, including null, leaves the current content
        // untouched.
        if (bt == null || !(bt instanceof MvTemplate)) {
            return;
        }

        // Binding the same object again is skipped. Status changes made on itemData therefore
        // reach the screen through refreshAsync, not through another updateView call.
        if (template == bt) {
            // 反复赋值，这里过滤掉。
            return;
        }

        setVisibility(View.VISIBLE);
        this.template = (MvTemplate) bt;
        // Assumes mvList holds at least one Ad. get(0) runs before the size check further down.
        itemData = template.mvList.get(0);

        // Reset to the non-app defaults first, so visibility left over from a previous template
        // does not carry over. Example: interactionType 3 with bannerClick 1 ends with the app
        // name and button shown and the title hidden. With bannerClick 3 the title comes back and
        // the button is hidden.
        progressButton.setVisibility(View.GONE);
        appNameView.setVisibility(View.GONE);
        titleView.setVisibility(VISIBLE);
        // 应用下载：显示应用名和下载按钮
        if (itemData.interactionType == 3) {
            titleView.setVisibility(View.GONE);
            appNameView.setVisibility(View.VISIBLE);
            progressButton.setVisibility(View.VISIBLE);
            // bannerClick 为 3 或 4 时仍显示标题，不显示下载按钮
            if (itemData.bannerClick == 3 || itemData.bannerClick == 4) {
                progressButton.setVisibility(View.GONE);
                appNameView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
            }
        }

        // The visibility changes above have already run by the time this check throws on a
        // non-main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // must called in Main thread
            throw new RuntimeException("must called in Main thread");
        }

        // Theme colors go on before bindData, because bindData replaces the button colors for
        // statuses 9 to 12. Reversing the order would wipe those state colors.
        applyTheme();
        if (template != null && template.mvList != null && template.mvList.size() > 0) {
            adjustImageLayout();
            bindData();
        }
        // Listeners are re-attached on every new template. They read the itemData field when a
        // click happens, so they always act on the latest bound ad.
        bindClickListeners();
    }

    //处理点击事件
    private void bindClickListeners() {
        // Whole-card click for interactionType 3: bannerClick 1 or 4 goes to the app action with
        // from 0, so a running download is not paused. Values 2 or 3 open the detail page, and 0
        // or any other value does nothing. interactionType 2 takes the web path, and other types
        // ignore the click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemData.interactionType == 3) {
                    if (itemData.bannerClick == 0) {
                        // 不处理
                    } else if (itemData.bannerClick == 1) {
                        handleAppClick(0);
                    } else if (itemData.bannerClick == 2) {
                        handleDetailClick();
                    } else if (itemData.bannerClick == 3) {
                        handleDetailClick();
                    } else if (itemData.bannerClick == 4) {
                        handleAppClick(0);
                    }

                } else if (itemData.interactionType == 2) {
                    handleBtnClick();
                }
            }
        });

        // Shown by default and hidden only when the template sets forceHideIgnoreButton, so the
        // state from a previous template is reset on each bind.
        if (ignoreView != null) {
            ignoreView.setVisibility(View.VISIBLE);
            if (template.forceHideIgnoreButton) {
                ignoreView.setVisibility(View.GONE);
            }
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This view is passed both as the host and as the IgnoreClickListener, so the
                    // chosen result returns through onIgnoreClick.
                    IgnorePopupHelper.showIgnoreMenu(getContext(), ContainerApullMv505.this, ignoreView, template, ContainerApullMv505.this);
                }

            });
        }

        if (progressButton != null) {
            // The button passes from 1 to handleAppClick, which is the only way status 2 or 3
            // leads to a pause.
            progressButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemData.interactionType == 3) {
                        handleAppClick(1);
                    } else if (itemData.interactionType == 2) {
                        handleBtnClick();
                    }
                }
            });

            // 下载渠道：需要手动实现长按撤销状态
            progressButton.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCancelDownloadDialog();
                    // Returning true consumes the long press, so lifting the finger does not
                    // also deliver onClick to the button.
                    return true;
                }
            });
        }
    }


    // 网页类广告的点击：优先 deepLink，否则按打开方式打开 actionUrl
    private void handleBtnClick() {
        // Handles cards whose click target is a URL. A resolvable deeplink wins. Otherwise
        // openType decides between the in-SDK page and an external browser.
        if (DEBUG) {
            Log.d("ContainerApullMv505", "onBtnClick");
        }

        if (template != null) {
            if (template.mvList != null && template.mvList.size() > 0) {
                if (DEBUG) {
                    Log.d("ContainerApullMv505", itemData.toString());
                    Log.d("ContainerApullMv505", itemData.interactionType + "");
                    if (itemData.interaction != null) {
                        Log.d("ContainerApullMv505", itemData.interaction.toString());
                        Log.d("ContainerApullMv505", itemData.interaction.url);
                    }
                    Log.d("ContainerApullMv505", itemData.openType + "");
                    if (itemData.interaction != null) {
                        Log.d("ContainerApullMv505", itemData.interaction.url);
                    }
                }
                // Both click reports are sent before the URL is checked, so a click is counted
                // even when nothing opens.
                ReportHelper.reportDownloadClick(getContext(), template);
                ReportHelper.reportDownloadClickItems(getContext(), template);
                // Nothing opens unless interactionType is 2 and a non-empty url exists. The
                // deeplink is only tried when a url is present as well.
                if (itemData.interactionType == 2 && itemData.interaction != null &&
                        !TextUtils.isEmpty(itemData.interaction.url)) {
                    if (!TextUtils.isEmpty(itemData.interaction.deeplink)) {
                        // 存在着 deeplink ，就用 itemData.interaction.deeplink 这个URI
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(itemData.interaction.deeplink));
                        // MATCH_DEFAULT_ONLY limits the lookup to activities that accept
                        // CATEGORY_DEFAULT. An empty result falls through to the openType handling
                        // instead of risking ActivityNotFoundException.
                        List<ResolveInfo> infos = getContext().getPackageManager().queryIntentActivities(
                                intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (infos != null && infos.size() > 0) {
                            // 有个能接这个URI的activity
                            getContext().startActivity(intent);
                            return;
                        }
                    }

                    // openType 0 and 1 open inside the SDK and 2 opens an external browser. Any
                    // other value opens nothing, although the click was already reported.
                    switch (itemData.openType) {
                        case 0:
                        case 1:
                            // sdk内部打开
                            ActivityLauncher.openUrl(getContext(), this.itemData.interaction.url, template);
                            break;
                        case 2:
                            // 外部浏览器打开
                            try {
                                // NEW_TASK is needed because the context may not be an Activity. A
                                // missing browser or an unparsable url throws, and the catch below
                                // turns that into a silent no-op.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                                flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
                                flags |= Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
                                intent.setFlags(flags);
                                intent.setData(Uri.parse(itemData.interaction.url));
                                getContext().startActivity(intent);
                            } catch (Exception ex) {
                                // do nothing
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onIgnoreClick(List<String> reasons) {
        // Sends the ignore report with null for the other arguments, then asks ActivityLauncher to
        // dismiss the scene tied to this template. The reasons list passed in is not read here.
        ReportHelper.reportNewsShowFrom(getContext(), null, template, null);
        ActivityLauncher.dismissScene(template);

    }


    /**
     * The lifecycle hooks below do no work here. State changes arrive through the download
     * callbacks and updateView instead.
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
        // Returning false leaves the back press for the host to handle.
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean focused) {

    }

    @Override
    public void onThemeChanged() {
        // Only colors and drawables are reapplied; the button text stays. For statuses 9 to 12 the
        // state drawable is replaced by the themed one until bindData runs again.
        applyTheme();
    }

    /**
     * Each widget first gets a default from resources or a hex literal, then a theme color from
     * ThemeColorHelper overrides it when that color is non-zero. A zero return therefore means
     * keep the default. Button corners use a 4dp radius and the type label uses 3dp.
     */
    private void applyTheme() {
        Context context = getContext();
        int color;

        color = ThemeColorHelper.getApullAppAdColor(context, sceneRStyle);
        progressButton.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable buttonBackgroundDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        progressButton.setBackgroundDrawable(buttonBackgroundDrawable);
        Drawable buttonProgressDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        progressButton.setProgressDrawable(buttonProgressDrawable);
        progressButton.setTextDimen(DensityUtils.dipToPx(getContext(), 12));
        if (color != 0) {
            progressButton.setTextColor(color);
            buttonBackgroundDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), color, 0, false);
            progressButton.setBackgroundDrawable(buttonBackgroundDrawable);
            buttonProgressDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), color, Color.parseColor("#14000000"), true);
            progressButton.setProgressDrawable(buttonProgressDrawable);
        }

        // The same app-ad color is fetched again and applied to the type label in the outlined 3dp
        // style.
        color = ThemeColorHelper.getApullAppAdColor(context, sceneRStyle);
        typeView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        Drawable typeBgDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 3), getContext().getResources().getColor(R.color.common_font_color_4), 0, false);
        typeView.setBackgroundDrawable(typeBgDrawable);
        if (color != 0) {
            typeView.setTextColor(color);
            typeBgDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 3), color, 0, false);
            typeView.setBackgroundDrawable(typeBgDrawable);
        }

        // The app name and the title share the second-level font color, while the description
        // takes the primary font color, so the description reads as the main text on this card.
        int appNameColor = ThemeColorHelper.getFontColorSecondLevel(context, sceneRStyle);
        appNameView.setTextColor(Color.parseColor("#878787"));
        if (appNameColor != 0) {
            appNameView.setTextColor(appNameColor);
        }


        int descColor = ThemeColorHelper.getFontColor(context, sceneRStyle);
        descView.setTextColor(Color.parseColor("#2c2c2c"));
        if (descColor != 0) {
            descView.setTextColor(descColor);
        }
        int textSecondColor = ThemeColorHelper.getFontColorSecondLevel(context, sceneRStyle);
        titleView.setTextColor(Color.parseColor("#878787"));
        if (textSecondColor != 0) {
            titleView.setTextColor(textSecondColor);
        }

    }


    @Override
    public void onImageEnableChange(boolean isShowImage) {
        // Re-running the layout pass also reloads the cover image for native content.
        adjustImageLayout();
    }

    private void adjustImageLayout() {
        // The image is loaded only for admType 3 with native content and a non-empty image url.
        // Any failure in the loader is swallowed, so the view just keeps its previous drawable.
        if (itemData.admType == 3 && itemData.adm != null
                && itemData.adm.nativeContent != null) {
            try {
                if (largeImageView != null && itemData.adm.nativeContent.image != null
                        && !TextUtils.isEmpty(itemData.adm.nativeContent.image.url)) {
                    String coverImage = itemData.adm.nativeContent.image.url;
                    ImageDisplayer.getInstance().display(coverImage, largeImageView, ImageDisplayOptions.getColorOptionsAlt(getContext()),
                            getTemplate().scene, getTemplate().subscene);
                }
            } catch (Throwable e) {
            }
        }
        // 按文本区宽度与 70dp 的比例调整图片尺寸和左侧布局
        if (largeImageView != null) {
            // Picks one of three layouts from the ratio of the text-area width to 70dp. Example,
            // with 70dp equal to 140 px: a width of 252 gives 1.8, at least 1.7, so the image gets
            // a fixed size. A width of 196 gives 1.4, at most 1.5, so the narrow layout applies. A
            // width of 224 gives 1.6, so the middle layout applies.
            int width = NewsItemBinder.getTextWidth(getContext(), getTemplate());

            float ratio_min = 1.5f;
            float ratio_max = 1.7f;
            if ((float) width / DensityUtils.dipToPx(getContext(), 70) >= ratio_max) {
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) largeImageView.getLayoutParams();
                // Fixed 112dp by 70dp, a 16:10 box. weight 0 keeps the LinearLayout from
                // stretching it.
                params1.width = DensityUtils.dipToPx(getContext(), 7) * 16;
                params1.weight = 0;
                params1.height = DensityUtils.dipToPx(getContext(), 70);

                ((LinearLayout.LayoutParams) leftView.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams) leftViewBottom.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);

            } else if ((float) width / DensityUtils.dipToPx(getContext(), 70) <= ratio_min) {
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) largeImageView.getLayoutParams();
                // The narrow case lets the image take the spare width through weight 1, and
                // derives the height from the measured width at 16:10. Example: 196 * 10 / 16 =
                // 122 px, because integer division drops the .5.
                params1.width = 0;
                params1.weight = 1;
                params1.height = width * 10 / 16;
                ((LinearLayout.LayoutParams) leftView.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                ((RelativeLayout.LayoutParams) leftViewBottom.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.mv_desc_5);
            } else {
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) largeImageView.getLayoutParams();
                // The middle band fills the spare width but keeps the height at 70dp, so the image
                // is not 16:10 here.
                params1.width = 0;
                params1.weight = 1;
                params1.height = DensityUtils.dipToPx(getContext(), 70);
                ((LinearLayout.LayoutParams) leftView.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams) leftViewBottom.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
            }
        }
    }

    // updateView() 赋值了新的 template 后， 绑定TextView，
    private void bindData() {
        // Text is set only when the native content supplies a non-empty value. Otherwise the view
        // keeps whatever text it held from an earlier bind.
        if (itemData.admType == 3 && itemData.adm != null
                && itemData.adm.nativeContent != null) {

            if (titleView != null && itemData.adm.nativeContent.title != null
                    && !TextUtils.isEmpty(itemData.adm.nativeContent.title.text)) {
                titleView.setText(itemData.adm.nativeContent.title.text);
            }
            if (descView != null && !TextUtils.isEmpty(itemData.adm.nativeContent.desc)) {
                descView.setText(itemData.adm.nativeContent.desc);
            }
        }

        // 应用下载 && 显示appname ：appname
        if (itemData.interactionType == 3 && appNameView != null
                && !TextUtils.isEmpty(itemData.appName)) {
            appNameView.setText(itemData.appName);
        }


        if (typeView != null) {

            // A negative vertical padding of half a dp pulls the label text closer to its rounded
            // border.
            typeView.setPadding(DensityUtils.dipToPx(getContext(), 3),
                    -DensityUtils.dipToPx(getContext(), 0.5f),
                    DensityUtils.dipToPx(getContext(), 3),
                    -DensityUtils.dipToPx(getContext(), 0.5f));
        }
        // Status 12 is set by onApkInstalled, and by handleAppClick when the package is already
        // installed.
        if (itemData.status == 12) {
            if (DEBUG) {
                Log.d("ContainerApullMv505", "iType:" + itemData.interactionCategory);
                Log.d("ContainerApullMv505", "auto_extra_info_ui:" + itemData.autoExtraInfoUi);
                Log.d("ContainerApullMv505", "auto_opened_in_ui:" + itemData.autoOpenedInUi);
            }
            // 安装完成后只自动打开一次
            if (itemData.interactionCategory == 2
                    && !TextUtils.isEmpty(itemData.autoExtraInfoUi)
                    && !itemData.autoOpenedInUi) {
                // The flag is set and persisted before the launch. Later bindData runs, such as
                // those triggered by refreshAsync, then skip the auto-open, so it fires at most
                // once per item.
                itemData.autoOpenedInUi = true;
                ItemCache.persistItemForce(template);
                ReportHelper.reportAutoOpened(getContext(), template);
                IntentLauncher.handleIntentActionWithFallback(getContext(), itemData.autoExtraInfoUi,
                        template, itemData);
            }
        }

        // 显示下载文案：带进度的
        if (progressButton != null) {

            // Maps status to label and fill. Statuses 1, 5, 6 and 7 show the download label at 0,
            // 2 shows "0%", and 3 shows the progress, for example 42 gives "42%". Status 4 shows
            // resume, 8, 9 and 11 show install, 10 shows installing and 12 shows open. Other
            // values leave the button as it was.
            switch (itemData.status) {
                case 1:
                    // Statuses 1 and 3 reapply the theme to undo the orange state colors that
                    // statuses 9 to 12 set on the same button.
                    applyTheme();
                    progressButton.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 2:
                    progressButton.setText("0%", 0);
                    break;
                case 3:
                    applyTheme();
                    progressButton.setText(itemData.progress + "%", itemData.progress);
                    break;
                case 4:
                    progressButton.setText(getContext().getString(R.string.newssdk_app_resume), itemData.progress);
                    break;
                case 5:
                    progressButton.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 6:
                    progressButton.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 7:
                    progressButton.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 8:
                    progressButton.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9: {
                    progressButton.setText(getContext().getString(R.string.newssdk_app_download_install), itemData.progress);
                    Drawable drawableProgressOrange = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    // The orange drawable and color_7 text stay until applyTheme runs again, on
                    // status 1 or 3, the next new template or a theme change.
                    progressButton.setProgressDrawable(drawableProgressOrange);
                    progressButton.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                }
                case 10: {
                    progressButton.setText(getContext().getString(R.string.newssdk_app_download_installing), itemData.progress);
                    Drawable drawableProgressOrange = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressButton.setProgressDrawable(drawableProgressOrange);
                    progressButton.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                }
                case 11: {
                    progressButton.setText(getContext().getString(R.string.newssdk_app_download_install), itemData.progress);
                    Drawable drawableProgressOrange = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressButton.setProgressDrawable(drawableProgressOrange);
                    progressButton.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                }
                case 12: {
                    progressButton.setText(getContext().getString(R.string.newssdk_app_open), itemData.progress);
                    Drawable drawableProgressOrange = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dipToPx(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    progressButton.setProgressDrawable(drawableProgressOrange);
                    progressButton.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                }

            }
        }
    }

    // 在主线程重新绑定数据
    private void refreshAsync() {
        // The posted Runnable calls bindData on the handler's looper and reads itemData when it
        // runs, so several queued refreshes all render the latest status and progress.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bindData();
            }
        });
    }

    /**
     * 处理应用类广告的点击
     *
     * @param from 1:下载按钮
     */
    private void handleAppClick(int from) {
        // from is 0 for whole-card clicks and 1 for the button. Only a button press pauses an
        // active download.
        if (DEBUG) {
            Log.d("ContainerApullMv505", "handleAppClick");
        }

        // Clicks within clickIntervalMs of the last accepted click are dropped.
        if (isClickTooFast()) {
            return;
        }

        // An installed package with filterType 0 is forced to status 12, so the click opens the
        // app whatever the stored status was.
        if (!TextUtils.isEmpty(itemData.pkgName) && PackageUtils.isPackageInstalled(getContext(), itemData.pkgName)) {
            if (itemData.filterType == 0) {
                itemData.status = 12;
            }
        }

        // These statuses start or restart a download. Statuses 2 and 3 pause it, 12 opens the app,
        // and 10 or any other value does nothing.
        if (itemData.status == 1 || itemData.status == 4
                || itemData.status == 5 || itemData.status == 9
                || itemData.status == 6 || itemData.status == 7
                || itemData.status == 8 || itemData.status == 11) {
            // 开始下载
            handleDownloadClick();
        } else if (itemData.status == 2 || itemData.status == 3) {
            // 暂停下载. 点击下载按钮，才暂停下载；点击其他区域，不做任何反应
            if (from != 0) {
                pauseDownload();
            }
        } else if (itemData.status == 12) {
            // 打开应用
            openApp();
        }
    }

    /**
     * 提供取消下载功能
     */
    private void showCancelDownloadDialog() {
        // Offers to cancel only for interactionType 3 while the status is 2, 3, 4 or 7. Other
        // states ignore the long press.
        if (DEBUG) {
            Log.d("ContainerApullMv505", "handleAppLongClick");
        }
        if (itemData != null && itemData.interactionType == 3
                && (itemData.status == 2 || itemData.status == 3
                || itemData.status == 4 || itemData.status == 7)) {
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, itemData.appName);
            ConfirmDialog dlg = new ConfirmDialog(getContext(), title, body, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClickOk() {
                    cancelDownload();
                }

                @Override
                public void onClickCancel() {

                }
            });

            try {
                // A failure to show the popup, for example when the view is not attached to a
                // window, is swallowed and nothing is shown.
                dlg.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable ignored) {
            }
        }
    }

    private void handleDetailClick() {
        // No debounce applies here. Each call reports the detail open and the click, then opens
        // the detail page for the template.
        if (DEBUG) {
            Log.d("ContainerApullMv505", "handleAppDetailClick");
        }

        ReportHelper.reportAppDetail(getContext(), this.template);
        ReportHelper.reportDownloadClickItems(getContext(), template);
        ActivityLauncher.openDetail(getContext(), this.template);
    }

    private void handleDownloadClick() {
        // Offline shows a toast. On Wi-Fi the download starts at once. On any other network the
        // user must confirm in a dialog first, and Cancel does nothing.
        if (NetworkUtils.isNetworkConnected(getContext())) {
            if (!NetworkUtils.isWifi(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);
                ConfirmDialog dlg = new ConfirmDialog(getContext(), title, body, new ConfirmDialog.ConfirmListener() {


                    @Override
                    public void onClickOk() {
                        ContainerApullMv505.this.startDownload();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                try {
                    dlg.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable ignored) {
                }
            } else {
                startDownload();
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: clicks at 1000 and 1300 ms give 300, under 500, so the second is dropped without
     * moving lastClickTime. A click at 1600 gives 600 and is accepted.
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - lastClickTime) < clickIntervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    private void startDownload() {
        // Sends three reports, then hands off to DownloadHelper. The button only changes once
        // DownloadReceiverManager calls back with events for template.downloadId.
        ReportHelper.reportDownloadClick(getContext(), this.template);
        ReportHelper.reportDownloadClickItems(getContext(), template);
        ReportHelper.reportBeginDownload(getContext(), this.template);
        DownloadHelper.startDownload(getContext(), this.template, this.itemData);
        try {
            String text = getContext().getResources().getString(R.string.newssdk_app_start_downloading, itemData.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }

    private void pauseDownload() {
        // pausedReported lives on the template, so the pause report goes out at most once per
        // template, while the pause itself runs on every call.
        if (!this.template.pausedReported) {
            this.template.pausedReported = true;

            ReportHelper.reportPaused(getContext(), this.getTemplate());
        }

        DownloadHelper.pauseDownload(getContext(), this.template, this.itemData);
        try {
            String text = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, itemData.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }

    private void cancelDownload() {
        // canceledReported limits the cancel report to once per template in the same way. The
        // cancel request runs each time the dialog is confirmed.
        if (!this.template.canceledReported) {
            this.template.canceledReported = true;

            ReportHelper.reportCanceled(getContext(), this.getTemplate());
        }

        DownloadHelper.cancelDownload(getContext(), this.template, this.itemData);
        try {
            String text = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, itemData.appName);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        // Returns null before the first successful updateView.
        return this.template;
    }

    protected void openApp() {
        // The open report is sent once per template. The launch itself is tried on every call.
        if (!this.template.openedReported) {
            this.template.openedReported = true;

            ReportHelper.reportOpened(getContext(), template);
        }
        // First tries the intent action carried in adExtraInfo. The launcher-intent fallback runs
        // only when that returns false.
        boolean apply = IntentLauncher.handleIntentActionWithFallback(getContext(), itemData.adExtraInfo, template, itemData);
        Log.d("ContainerApullMv505", "openApp applyResult:" + apply);
        if (!apply) {
            try {
                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null for a package with no launch activity.
                // setFlags then throws, and the catch ends the call silently.
                intent = getContext().getPackageManager().getLaunchIntentForPackage(itemData.pkgName);
                int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
                flags |= Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
                intent.setFlags(flags);
                getContext().startActivity(intent);
                Log.d("ContainerApullMv505", "openApp package_name:" + itemData.pkgName);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDownload(String downloadId) {
        // Every download callback reacts only when the id equals the bound template's downloadId,
        // so events for other cards are ignored. This one marks status 1 and schedules a redraw.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            itemData.status = 1;
            refreshAsync();
        }
    }

    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Progress events move the status to 3 and store the value that bindData shows as a
            // percentage and a fill.
            itemData.status = 3;
            itemData.progress = progress;
            refreshAsync();
            if (DEBUG) {
                Log.d("ContainerApullMv505", "onProgressUpdate downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Download finished sets status 8, which shows the install label and makes the next
            // click call handleDownloadClick again.
            itemData.status = 8;
            refreshAsync();
            if (DEBUG) {
                Log.d("ContainerApullMv505", "onDownloadFinished downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadFailed(String downloadId, int errorCode) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Failure sets status 7. It still allows a restart by click and a cancel by long
            // press.
            itemData.status = 7;
            refreshAsync();
            if (DEBUG) {
                Log.d("ContainerApullMv505", "onDownloadFailed downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Pause sets status 4, which shows the resume label at the stored progress.
            itemData.status = 4;
            refreshAsync();
            if (DEBUG) {
                Log.d("ContainerApullMv505", "onDownloadPaused downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            itemData.status = 1;
            refreshAsync();
            if (DEBUG) {
                Log.d("ContainerApullMv505", "onDownloadResumed downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Cancel sets status 5, which returns the button to the download label at 0.
            itemData.status = 5;
            refreshAsync();
            if (DEBUG) {
                Log.d("ContainerApullMv505", "onDownloadCanceled downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onStartInstallApk(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Install start sets status 9, which shows the install label with the orange fill.
            itemData.status = 9;
            refreshAsync();
            if (DEBUG) {
                Log.d("ContainerApullMv505", "onStartInstallApk downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onInstallingApk(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            itemData.status = 10;
            refreshAsync();
            if (DEBUG) {
                Log.d("ContainerApullMv505", "onInstallingApk downloadid:" + downloadId);
            }

        }
    }

    @Override
    public void onApkInstalled(String packageName, int autoStart) {
        // Here the incoming package name is compared against template.downloadId, not a download
        // id. autoStart is stored in interactionCategory, where bindData treats the value 2 as the
        // signal to auto-open.
        if (!TextUtils.isEmpty(packageName) && packageName.equals(template.downloadId)) {
            itemData.status = 12;
            itemData.interactionCategory = autoStart;
            refreshAsync();
            if (DEBUG) {
                Log.d("ContainerApullMv505", "onApkInstalled downloadid:" + packageName);
            }
        }
    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(template.downloadId)) {
            // Install failure sets status 11, which a click treats as a reason to start the
            // download again.
            itemData.status = 11;
            refreshAsync();
            if (DEBUG) {
                Log.d("ContainerApullMv505", "onApkInstallFailed downloadid:" + downloadId);
            }

        }
    }
}
