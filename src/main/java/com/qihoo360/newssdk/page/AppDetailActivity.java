/*
 * Shows a detail page for the one app carried in the launching intent, which is either an
 * AppTemplate or an MvTemplate, and drives that app's download button. onCreate parses the intent,
 * builds the views and starts an AsyncTask that fetches the app detail JSON. A successful result
 * fills the header, screenshots, description, tags and version rows, then starts the comment,
 * score-summary and recommended-feed requests. Download broadcasts arrive through the
 * DownloadListener2 callbacks; each one rewrites the status field of the current item and repaints
 * the button through refreshUi. Work that would change layout while the body is scrolling is
 * queued, then posted once scrolling stops.
 */
package com.qihoo360.newssdk.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.ViewStateListener;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.broadcast.DownloadListener2;
import com.qihoo360.newssdk.control.broadcast.DownloadReceiverManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.app.comment.CommentAdapter;
import com.qihoo360.newssdk.page.app.comment.CommentItem;
import com.qihoo360.newssdk.page.app.comment.CommentParser;
import com.qihoo360.newssdk.page.app.detail.ApiUrls;
import com.qihoo360.newssdk.page.app.detail.AppInfo;
import com.qihoo360.newssdk.page.app.detail.HttpFetcher;
import com.qihoo360.newssdk.page.app.view.AppDetailTextProgressBar;
import com.qihoo360.newssdk.page.app.view.AppInfoScoreView;
import com.qihoo360.newssdk.page.app.view.AppInfoTagView;
import com.qihoo360.newssdk.page.app.view.CommonScrollView;
import com.qihoo360.newssdk.page.app.view.HorizontalImageView;
import com.qihoo360.newssdk.page.app.view.WrapContentListView;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.photowall.BidirectionalDragLayout;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.InstallCountFormatter;
import com.qihoo360.newssdk.util.JsonUtils;
import com.qihoo360.newssdk.util.Logger;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.util.PackageUtils;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.RecommendCardsView;
import com.qihoo360.newssdk.view.action.ConfirmDialog;
import com.qihoo360.newssdk.view.action.DownloadHelper;
import com.qihoo360.newssdk.view.action.IntentLauncher;
import com.qihoo360.newssdk.view.action.TextPatchHelper;
import com.qihoo360.newssdk.view.launch.IntentArgs;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用详情Activity
 */
public class AppDetailActivity extends Activity implements View.OnClickListener, ViewStateListener,
        DownloadListener2, WeakHandler.IWeakHandleMsg {
    /**
     * Read once when the activity is constructed; when true, the click and download handlers write
     * debug logs.
     */
    private final boolean debugEnabled = NewsSDK.isDebug();
    private final String TAG = "AppDetailActivity";
    // 描述信息是否吧展开了
    private boolean descExpanded = false;

    // "详情"标题
    private CommonTitleBar titleBar;
    // 中间body部分的滚动控件
    private CommonScrollView bodyScrollView;
    // 顶部透明度渐变的view
    private View alphaView;
    // 顶部分割线
    private View headerDivider;

    // 顶部的图片轮播
    private View thumbContainer;
    /**
     * Starts with four empty placeholder entries from initThumbView, and receives the real
     * screenshot lists from fillScreenshots.
     */
    private HorizontalImageView thumbView;

    // 版本信息的上半部分
    private View infoBaseContainer;
    /**
     * These four header views are filled by updateAppHeader, first from the intent template and
     * later from appInfo when the template carried no download info.
     */
    private ImageView appIconView;
    private TextView appTitleView;
    private TextView appSizeView;
    private TextView downloadCountView;

    // 评论view
    private AppInfoScoreView commentAdapter;
    /**
     * Holds the AppInfoScoreView as its header row; its adapter is set only in showComments.
     */
    private WrapContentListView commentListView;

    // 标签view
    private View tagLayoutTitle;
    /**
     * Receives the list_tag string and the app type from fillTags.
     */
    private AppInfoTagView tagView;

    // 版本信息
    private View itemGroupTitle;
    /**
     * versionInfoView1 shows the update time and the corporation on two lines, and
     * versionInfoView2 shows the version name; both stay GONE until fillVersionInfo runs.
     */
    private TextView versionInfoView1;
    private TextView versionInfoView2;

    /**
     * updateDownloadButton makes the cancel and pause buttons visible only for statuses 2, 3 and
     * 4; statuses 1, 5, 6, 7 and the install style hide them again.
     */
    private ImageView cancelDownloadButton;
    private ImageView pauseButton;
    /**
     * Main button whose text and progress reflect the current status; a click on it is routed
     * through onStartBtnClicked.
     */
    private AppDetailTextProgressBar progressButton;

    // 获取回来的app信息
    private AppInfo appInfo;
    // app的评分信息
    private AppInfoScoreView.ScoreInfo commentInfo;
    // 最新评论
    private List<CommentItem> recentComments = new ArrayList<CommentItem>();
    // 热评
    private List<CommentItem> hotComments = new ArrayList<CommentItem>();
    // 最新评论与热评混合,最新评论不足3条时用热评补足
    private List<CommentItem> mergedComments;

    // 标题文字出现的临界值
    private int titleScrollThreshold;
    // 滚动标志
    private boolean scrolling;
    // 等待执行的滚动事件
    private List<Runnable> pendingScrollTasks = new ArrayList<Runnable>();

    // 标题栏文字的top
    private int titleTextTop;
    // 应用图标，应用名，大小，评论数的container的上边位置
    private int infoBaseBottom;

    // 当前页面主题颜色
    private int themeColor;
    // 当前的主题ID
    private int themeId;

    // 回报错误展现相关逻辑
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Set when the detail request fails or parses to no app. Together with loading, it lets the
     * network receiver retry only a failed load, and only when no request is in flight.
     */
    private AtomicBoolean needRetry = new AtomicBoolean(false);
    private View loadingView;
    private View retryLayout;
    /**
     * WeakHandler created in initViews; it carries the recommended feed list to handleMsg as
     * message 241.
     */
    private Handler handler;

    private Handler mainHandler = new Handler();
    // 夜间主题遮罩
    private View nightOverlay;
    /**
     * Each of the four tasks is kept so that onDestroy can cancel it if it has not finished;
     * calling the matching load method again replaces the reference.
     */
    private AsyncTask<String, Integer, JSONObject> appInfoTask;
    private AsyncTask<String, Integer, JSONArray> recommendTask;
    private AsyncTask<String, Integer, JSONObject> commentsTask;
    private AsyncTask<String, Integer, JSONObject> commentSummaryTask;
    // 推荐应用界面容器
    private LinearLayout recommendContainer;
    // 点击View时，记录上次点击View的时间，防止短时间内快速双击
    private long lastClickTime = 0L;

    // 下载相关结构体
    private SceneCommData sceneData;
    /**
     * On an AppTemplate page, downloadApp is the template and downloadAppInfo is its first
     * AppItem. On an MvTemplate page, downloadAppInfo2 is the template and downloadItem is its
     * first Ad. Only one of these pairs is set, and every two-branch method below picks its pair
     * by testing the type of appItem.
     */
    private AppTemplate downloadApp;
    private AppItem downloadAppInfo;
    private MvTemplate downloadAppInfo2;
    private Ad downloadItem;
    /**
     * The template taken from the intent. The instanceof test on it chooses the AppTemplate or
     * MvTemplate path in every two-branch method, and a template of any other type takes neither
     * path.
     */
    private BaseTemplate appItem;

    /**
     * Registered in onResume and unregistered in onPause, so it sees connectivity changes only
     * while the page is in front.
     */
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // EXTRA_NO_CONNECTIVITY is true when the device has lost all connectivity, so only a
            // broadcast that reports a connection can lead to a retry.
            boolean noConn = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConn) {
                // 网络重连
                if (needRetry.get()) {
                    // Retries with the same template only after a failed load and only when no
                    // request is running, so repeated broadcasts do not stack detail requests.
                    if (!loading.get()) {
                        loadAppInfo(appItem);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent fills sceneData, appItem and the download fields that every later step
        // reads.
        if (!parseIntent()) {
            finish();
        }
        // When the scene forces the page on top, the window attributes gain show-when-locked,
        // dismiss-keyguard and fullscreen; the attributes object is changed in place.
        if (sceneData != null && ViewStateManager.isForceShowOnTop(sceneData.scene, sceneData.subscene)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // A scene that forces fullscreen adds only the fullscreen flag.
        if (sceneData != null && ViewStateManager.isForceShowFullscreen(sceneData.scene, sceneData.subscene)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        int rootView = R.layout.newssdk_activity_appdetail_page;
        // The inflated page is wrapped in a BidirectionalDragLayout so that a drag gesture can
        // close the page.
        View layout = View.inflate(this, rootView, null);
        BidirectionalDragLayout views1 = new BidirectionalDragLayout(this);
        views1.addView(layout);
        // Passes true and false to setDirectionEnabled; the listener below finishes the activity
        // only when a drag settles with isRight true.
        views1.setDirectionEnabled(true, false);
        views1.setChangeListener(new BidirectionalDragLayout.DragFinishListener() {

            @Override
            public void onSettled(boolean isRight) {
                if (isRight) {
                    AppDetailActivity.this.finish();
                }
            }
        });
        setContentView(views1);
        // The views must exist before loadAppInfo runs, because its onPreExecute shows loadingView
        // and its result fills the header and body views.
        initViews();
        loadAppInfo(appItem);
        // Adds this activity as a download listener; onDestroy removes it again.
        DownloadReceiverManager.addListener(this);
        // The detail listener is keyed by scene, subscene and the template's uniqueId, and the
        // theme comes from the root scene. Without scene data, or with a template of another type,
        // the theme for scene 0 and subscene 0 is used.
        if (sceneData != null && downloadApp != null) {
            ViewStateManager.registerDetailListener(sceneData.scene, sceneData.subscene, downloadApp.uniqueId, this);
            applyThemeForScene(sceneData.rootScene, sceneData.rootSubscene);
        } else if (sceneData != null && downloadAppInfo2 != null) {
            ViewStateManager.registerDetailListener(sceneData.scene, sceneData.subscene, downloadAppInfo2.uniqueId, this);
            applyThemeForScene(sceneData.rootScene, sceneData.rootSubscene);
        } else {
            applyThemeForScene(0, 0);
        }
    }

    /**
     * Besides storing themeId, only theme 3 has any effect here: it adds a full-screen overlay
     * window.
     */
    private void applyThemeForScene(int scene, int subscene) {
        themeId = ThemeManager.getThemeIdWithScene(scene, subscene);
        // 夜间主题时加一层半透明遮罩
        if (themeId == 3) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // The overlay is a separate application window that can neither take focus nor receive
            // touches, so the page under it stays usable; onDestroy removes it with
            // removeViewImmediate.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.y = 10;
            TextView view = new TextView(this);
            // A half-transparent black fill over the whole page.
            view.setBackgroundColor(0x80000000);
            windowManager.addView(view, layoutParams);
            nightOverlay = view;
        }
    }

    /**
     * Returns true only when the intent carries a template. The first AppItem or first Ad is taken
     * only when the template's list is non-empty; otherwise the download field stays null, and
     * loadAppInfo later shows a toast and finishes.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        sceneData = IntentArgs.getSceneCommData(intent);
        appItem = IntentArgs.getInitialTemplate(intent);
        if (appItem instanceof AppTemplate) {
            downloadApp = (AppTemplate) appItem;
            if (downloadApp != null) {
                if (downloadApp != null && downloadApp.apps != null && downloadApp.apps.size() > 0) {
                    downloadAppInfo = downloadApp.apps.get(0);
                }
            }
        } else if (appItem instanceof MvTemplate) {
            downloadAppInfo2 = (MvTemplate) appItem;
            if (downloadAppInfo2 != null) {
                if (downloadAppInfo2 != null && downloadAppInfo2.mvList != null && downloadAppInfo2.mvList.size() > 0) {
                    downloadItem = downloadAppInfo2.mvList.get(0);
                }
            }
        }
        if (appItem != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregistration in onPause.
        registerNetReceiver();
        // Repaints the download button from the current status; it does nothing until appInfo has
        // loaded.
        refreshUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetReceiver();
    }

    private void registerNetReceiver() {
        // A failure to register is caught and only printed.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetReceiver() {
        if (netReceiver != null)
            unregisterReceiver(netReceiver);
    }

    @Override
    protected void onDestroy() {
        try {
            // Drops pending callbacks so that nothing runs on the activity after it is destroyed.
            mainHandler.removeCallbacksAndMessages(null);
            if (nightOverlay != null) {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).removeViewImmediate(nightOverlay);
                nightOverlay = null;
            }
            // Only tasks that have not reached FINISHED are cancelled, with interruption allowed.
            // Any exception during this cleanup is swallowed, so the listener removal and the
            // super call below still run.
            if (appInfoTask != null && appInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
                appInfoTask.cancel(true);
            }

            if (recommendTask != null && recommendTask.getStatus() != AsyncTask.Status.FINISHED) {
                recommendTask.cancel(true);
            }

            if (commentsTask != null && commentsTask.getStatus() != AsyncTask.Status.FINISHED) {
                commentsTask.cancel(true);
            }

            if (commentSummaryTask != null && commentSummaryTask.getStatus() != AsyncTask.Status.FINISHED) {
                commentSummaryTask.cancel(true);
            }

        } catch (Exception ex) {
        }
        DownloadReceiverManager.removeListener(this);
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 滚动部分
        bodyScrollView = (CommonScrollView) findViewById(R.id.app_info_body_view);
        bodyScrollView.setSmoothScrollingEnabled(true);

        // 初始化标题栏
        initTitleBar();

        // 初始化顶部图片
        initThumbView();
        // color
        initThemeColor();
        // 初始化应用图标、名称等
        initAppBaseViews();

        // 初始化评论
        initCommentViews();

        // 初始化标签
        initTagViews();

        // 初始化版本信息
        initVersionViews();

        // 初始化下载按钮信息
        initDownloadButton();

        // 初始化加载界面
        initLoadingViews();

        // handleMsg adds the recommended-app cards to this container, and scrollToRecommend
        // scrolls to it only while it is visible.
        recommendContainer = (LinearLayout) findViewById(R.id.app_info_body_layout_recommend_apps);

        // Created last; loadAppInfo, which starts after initViews, eventually reaches
        // loadRecommendFeed, which posts through this handler.
        handler = new WeakHandler(this);
    }

    /**
     * The retry layout starts hidden, and a click on it reloads through onClick. The loading view
     * also gets the listener, but onClick has no branch for its id, so its clicks only pass
     * through the click throttle.
     */
    private void initLoadingViews() {
        loadingView = findViewById(R.id.loading);
        retryLayout = findViewById(R.id.common_retry_layout);
        retryLayout.setVisibility(View.GONE);

        loadingView.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
    }

    /**
     * 初始化下载按钮
     */
    private void initDownloadButton() {
        // The text colour, the text size and two rounded drawables are set once here;
        // showInstallButtonStyle later replaces the progress drawable with one in a fixed colour.
        progressButton = (AppDetailTextProgressBar) findViewById(R.id.appinfo_progressbtn);
        progressButton.setTextColor(getResources().getColor(R.color.common_font_color_7));
        progressButton.setTextDimen(getResources().getDimensionPixelSize(R.dimen.download_text_size));
        Drawable background = ImageUtils.createRoundedDrawable(this,
                DensityUtils.dp2px(this, 50.0F), 0, getResources().getColor(R.color.common_font_color_5),
                false);
        progressButton.setBackgroundDrawable(background);
        background = ImageUtils.createRoundedDrawable(this,
                DensityUtils.dp2px(this, 10.0F), 0, getResources().getColor(R.color.progress_white), true);
        progressButton.setProgressDrawable(background);

        cancelDownloadButton = (ImageView) findViewById(R.id.appinfo_canceldown);
        pauseButton = (ImageView) findViewById(R.id.appinfo_pausebtn);

        // All three buttons share onClick, which dispatches on the view id after the 500 ms click
        // throttle.
        progressButton.setOnClickListener(this);
        cancelDownloadButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // 获取标题栏控件
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        // The left button shares onClick with the rest of the page.
        titleBar.setLeftButtonOnClickListener(this);
        // 不能分享，隐藏按钮
        titleBar.hideDividerView();
        titleBar.showRightButton(false);
        titleBar
                .getLeftButtonView()
                .setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.newssdk_appdetail_common_title_icon_bg));
        // The light back icon goes with the hidden title text; updateTitleVisibility switches
        // between this icon and newssdk_news_titlebar_back whenever the scroll crosses the
        // threshold.
        titleBar.setLeftButton(getResources().getDrawable(
                R.drawable.newssdk_news_titlebar_back_light));
        // 获取透明度渐变View
        alphaView = findViewById(R.id.alpha_view);
        // 获取顶部分割线
        headerDivider = findViewById(R.id.header_divider);
        // 设置titlebar上文字即将出现时的逻辑
        ((View) titleBar.getLeftTextView().getParent()).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Runs once, after the first layout. The threshold is infoBaseBottom minus
                        // titleTextTop: for example 300 - 40 = 260, so the title appears once
                        // scrollY reaches 260. The text is hidden first, and the listener then
                        // removes itself, using the older method name before SDK 16.
                        titleTextTop = titleBar.getLeftTextView().getTop();
                        titleScrollThreshold = infoBaseBottom - titleTextTop;
                        titleBar.showLeftTextView(false);
                        // 移除
                        if (Build.VERSION.SDK_INT < 16) {
                            ((View) titleBar.getLeftTextView().getParent()).getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            ((View) titleBar.getLeftTextView().getParent()).getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });
        // The same view as bodyScrollView, looked up again so the listener can capture it as a
        // final local.
        final CommonScrollView scrollView = (CommonScrollView) findViewById(R.id.app_info_body_view);
        scrollView.setOnScrollListener(new CommonScrollView.OnScrollListener() {
            // Each scroll step moves the thumb area and checks the title threshold again.
            @Override
            public void onScrolled(int y) {
                // 滚动
                scrollThumbView(y);
                // 更新标题栏文字和动画
                updateTitleVisibility(y);
            }

            @Override
            public void onScrollStateChanged(int newState) {
                // 0 表示滚动停止
                if (newState == 0) {
                    // State 0 means scrolling has stopped. Every task in pendingScrollTasks is
                    // then posted on the scroll view, so comment and score updates deferred during
                    // a scroll appear afterwards.
                    scrolling = false;
                    for (Runnable task : pendingScrollTasks) {
                        scrollView.post(task);
                    }
                } else {
                    // Any non-zero state counts as scrolling, which makes showComments and
                    // showCommentSummary queue their work instead of posting it.
                    scrolling = true;
                }
            }
        });
        // Starts alphaView fully transparent, to match the hidden title text.
        animateTitleAlpha(0, 0);
    }

    /**
     * A zero-duration AlphaAnimation with fillAfter acts as an instant alpha change that persists
     * after the animation ends.
     */
    private void animateTitleAlpha(float start, float end) {
        if (alphaView != null) {
            AlphaAnimation animation = new AlphaAnimation(start, end);
            animation.setDuration(0);
            animation.setFillAfter(true);
            alphaView.startAnimation(animation);
        }
    }

    /**
     * 初始化thumb轮播控件
     */
    private void initThumbView() {
        // 背景
        thumbContainer = findViewById(R.id.thumb_view_container);
        // 图片轮播
        thumbView = (HorizontalImageView) findViewById(R.id.thumb_view);
        // Four empty entries fill the slider before any screenshots are known; the same list is
        // passed as both the normal list and the HD list.
        ArrayList<String> imagess = new ArrayList<String>();
        while (imagess.size() < 4) {
            imagess.add("");
        }
        thumbView.setImages(imagess, imagess);
    }

    /**
     * 初始化主题颜色
     */
    private void initThemeColor() {
        try {
            // The background colour is read from themeColor, which computeDarkColor sets while
            // pickRandomColor runs. If an exception occurs, the container keeps its existing
            // background.
            pickRandomColor();
            thumbContainer.setBackgroundColor(themeColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 随机一个颜色，并计算其暗色作为顶部的背景色
     */
    private int pickRandomColor() {
        // Builds each channel from the clock. s is 0 to 10 from Math.random, r = 16 + hour * s (16
        // to 246), g = 16 + minute * 2 (16 to 134) and b = 16 + second * 4 (16 to 252). Every
        // channel is at least 16, so each toHexString gives two digits and the colour string has
        // six. Example: hour 10, s 5, minute 30 and second 20 give r 66, g 76 and b 96, which is
        // #424c60.
        int r, g, b;
        double rand = Math.random();
        int s = (int) (rand * 11);
        Calendar cal = Calendar.getInstance();
        r = 16 + (cal.get(Calendar.HOUR_OF_DAY) * s);
        g = 16 + (cal.get(Calendar.MINUTE) * 2);
        b = 16 + (cal.get(Calendar.SECOND) * 4);
        String color = Integer.toHexString(r) + Integer.toHexString(g) + Integer.toHexString(b);
        computeDarkColor(r, g, b);
        return Color.parseColor("#" + color);
    }

    /**
     * Scales each channel by 0.4, truncating, and pads any value below 16 with a leading zero so
     * that each channel takes two hex digits. From 66, 76 and 96 it gets 26, 30 and 38, which is
     * #1a1e26, and stores that in themeColor. The minimum channel, 16, becomes 6, written as 06.
     */
    private void computeDarkColor(int r, int g, int b) {
        r = (int) (r * 0.4);
        g = (int) (g * 0.4);
        b = (int) (b * 0.4);
        String rr = "";
        if (r < 16) {
            rr = "0" + Integer.toHexString(r);
        } else {
            rr = Integer.toHexString(r);
        }
        if (g < 16) {
            rr += "0" + Integer.toHexString(g);
        } else {
            rr += Integer.toHexString(g);
        }

        if (b < 16) {
            rr += "0" + Integer.toHexString(b);
        } else {
            rr += Integer.toHexString(b);
        }
        themeColor = Color.parseColor("#" + rr);
    }

    // 初始化图标，名称，大小，下载量
    private void initAppBaseViews() {
        appIconView = (ImageView) findViewById(R.id.app_icon);
        appTitleView = (TextView) findViewById(R.id.app_title);
        final View titleContainer = findViewById(R.id.app_title_container);
        appSizeView = (TextView) findViewById(R.id.app_size);
        downloadCountView = (TextView) findViewById(R.id.download_count);

        infoBaseContainer = findViewById(R.id.app_info_base_container);
        // infoBaseBottom is the title text's top within the body: the sum of the offsets of the
        // container, the title container and the title view. It is measured once, after the first
        // layout, and is used in the titleScrollThreshold formula.
        infoBaseContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        infoBaseBottom = infoBaseContainer.getTop() + titleContainer.getTop()
                                + appTitleView.getTop();
                        // 移除
                        if (Build.VERSION.SDK_INT < 16) {
                            infoBaseContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            infoBaseContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
        // Fills the header from the intent template right away, before the detail request returns.
        updateAppHeader(appItem);
    }

    private void initCommentViews() {
        // The score view is added as the list's header, so scores and comments share one list. The
        // whole comment container stays GONE until showComments or showCommentSummary makes it
        // visible.
        commentAdapter = new AppInfoScoreView(this);
        commentListView = (WrapContentListView) findViewById(R.id.comment_list);
        commentListView.setDividerHeight(0);
        commentListView.addHeaderView(commentAdapter);
        View container = findViewById(R.id.app_info_comment_container);
        container.setVisibility(View.GONE);
    }

    private void initTagViews() {
        tagLayoutTitle = findViewById(R.id.tag_layout_title);
        tagView = (AppInfoTagView) findViewById(R.id.appinfotagView);
    }

    private void initVersionViews() {
        itemGroupTitle = findViewById(R.id.item_group_img_title_ll);
        versionInfoView1 = (TextView) findViewById(R.id.version_info1);
        versionInfoView2 = (TextView) findViewById(R.id.version_info2);
        // These views stay hidden until fillVersionInfo has an appInfo to show.
        itemGroupTitle.setVisibility(View.GONE);
        versionInfoView1.setVisibility(View.GONE);
        versionInfoView2.setVisibility(View.GONE);
    }

    /**
     * Skipped until appInfo loads. Download callbacks that arrive earlier only update the status
     * field, and the button is painted from that field after the load.
     */
    private void refreshUi() {

        if (appInfo == null)
            return;
        updateDownloadButton(appItem);
    }

    /**
     * Maps the current item's status to the button text, the progress and the visibility of the
     * pause and cancel buttons. Statuses 1, 5, 6 and 7 show the start text with zero progress and
     * hide both small buttons. Status 2 shows the newssdk_app_download_pause text, 3 shows the
     * percentage and 4 shows the resume text, each with both small buttons visible. Statuses 8 to
     * 12 show the install, installing or open text. Any other status leaves the button unchanged.
     */
    protected void updateDownloadButton(BaseTemplate myclass) {
        // APP
        if (myclass instanceof AppTemplate) {
            if (progressButton != null) {
                if (downloadAppInfo != null) {
                    switch (downloadAppInfo.status) {
                        case 1:
                            // A non-empty server button text is formatted with its patch through
                            // TextPatchHelper; otherwise the default start string is used. Cases
                            // 5, 6 and 7 repeat this on the AppTemplate path.
                            if (!TextUtils.isEmpty(downloadAppInfo.buttonText)) {
                                progressButton.setTextAndProgress(TextPatchHelper
                                        .formatText(AppDetailActivity.this, downloadAppInfo.buttonText,
                                                downloadAppInfo.buttonTextPatch).toString(), 0);
                            } else {
                                progressButton.setTextAndProgress(
                                        getResources().getString(R.string.newssdk_app_download_immediately),
                                        0);
                            }
                            pauseButton.setVisibility(View.INVISIBLE);
                            cancelDownloadButton.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_pause), 0);
                            // An unselected pause button means the next click pauses;
                            // onPauseResumeBtnClicked reads the selection to decide.
                            pauseButton.setSelected(false);
                            pauseButton.setImageResource(R.drawable.newssdk_appdetail_sw_pause_n);
                            pauseButton.setEnabled(true);
                            pauseButton.setVisibility(View.VISIBLE);
                            cancelDownloadButton.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            // The progress is shown as the number followed by a percent sign, so
                            // 42 gives 42%, and the bar is driven to the same value.
                            progressButton.setTextAndProgress(downloadAppInfo.progress + "%",
                                    downloadAppInfo.progress);
                            pauseButton.setSelected(false);
                            pauseButton.setImageResource(R.drawable.newssdk_appdetail_sw_pause_n);
                            pauseButton.setEnabled(true);
                            pauseButton.setVisibility(View.VISIBLE);
                            cancelDownloadButton.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_resume),
                                    downloadAppInfo.progress);
                            // The selected state marks a paused download, so the next click on the
                            // pause button resumes it.
                            pauseButton.setSelected(true);
                            pauseButton.setImageResource(R.drawable.newssdk_appdetail_sw_start_n);
                            pauseButton.setEnabled(true);
                            pauseButton.setVisibility(View.VISIBLE);
                            cancelDownloadButton.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            if (!TextUtils.isEmpty(downloadAppInfo.buttonText)) {
                                progressButton.setTextAndProgress(TextPatchHelper
                                        .formatText(AppDetailActivity.this, downloadAppInfo.buttonText,
                                                downloadAppInfo.buttonTextPatch).toString(), 0);
                            } else {
                                progressButton.setTextAndProgress(
                                        getResources().getString(R.string.newssdk_app_download_immediately),
                                        0);
                            }
                            pauseButton.setVisibility(View.INVISIBLE);
                            cancelDownloadButton.setVisibility(View.INVISIBLE);
                            break;
                        case 6:
                            if (!TextUtils.isEmpty(downloadAppInfo.buttonText)) {
                                progressButton.setTextAndProgress(TextPatchHelper
                                        .formatText(AppDetailActivity.this, downloadAppInfo.buttonText,
                                                downloadAppInfo.buttonTextPatch).toString(), 0);
                            } else {
                                progressButton.setTextAndProgress(
                                        getResources().getString(R.string.newssdk_app_download_immediately),
                                        0);
                            }
                            pauseButton.setVisibility(View.INVISIBLE);
                            cancelDownloadButton.setVisibility(View.INVISIBLE);
                            break;
                        case 7:
                            if (!TextUtils.isEmpty(downloadAppInfo.buttonText)) {
                                progressButton.setTextAndProgress(TextPatchHelper
                                        .formatText(AppDetailActivity.this, downloadAppInfo.buttonText,
                                                downloadAppInfo.buttonTextPatch).toString(), 0);
                            } else {
                                progressButton.setTextAndProgress(
                                        getResources().getString(R.string.newssdk_app_download_immediately),
                                        0);
                            }
                            pauseButton.setVisibility(View.INVISIBLE);
                            cancelDownloadButton.setVisibility(View.INVISIBLE);
                            break;
                        // Status 8 sets only the text and the progress; it leaves the small
                        // buttons' visibility and the progress drawable as they are.
                        case 8:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_install),
                                    downloadAppInfo.progress);
                            break;
                        case 9:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_install),
                                    downloadAppInfo.progress);
                            // Statuses 9 to 12 also switch to the install style, which hides the
                            // small buttons.
                            showInstallButtonStyle();
                            break;
                        case 10:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_installing),
                                    downloadAppInfo.progress);
                            showInstallButtonStyle();
                            break;
                        case 11:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_install),
                                    downloadAppInfo.progress);
                            showInstallButtonStyle();
                            break;
                        case 12:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_open),
                                    downloadAppInfo.progress);
                            showInstallButtonStyle();
                            break;
                    }
                }
            }
        }
        // MV
        else if (myclass instanceof MvTemplate) {
            if (progressButton != null) {
                if (downloadItem != null) {
                    // The MvTemplate path mirrors the one above but reads downloadItem, and it
                    // always uses the default start text, because there is no server button text.
                    switch (downloadItem.status) {
                        case 1:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_immediately),
                                    0);
                            pauseButton.setVisibility(View.INVISIBLE);
                            cancelDownloadButton.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_pause), 0);
                            pauseButton.setSelected(false);
                            pauseButton.setImageResource(R.drawable.newssdk_appdetail_sw_pause_n);
                            pauseButton.setEnabled(true);
                            pauseButton.setVisibility(View.VISIBLE);
                            cancelDownloadButton.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            progressButton.setTextAndProgress(downloadItem.progress + "%",
                                    downloadItem.progress);
                            pauseButton.setSelected(false);
                            pauseButton.setImageResource(R.drawable.newssdk_appdetail_sw_pause_n);
                            pauseButton.setEnabled(true);
                            pauseButton.setVisibility(View.VISIBLE);
                            cancelDownloadButton.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_resume),
                                    downloadItem.progress);
                            pauseButton.setSelected(true);
                            pauseButton.setImageResource(R.drawable.newssdk_appdetail_sw_start_n);
                            pauseButton.setEnabled(true);
                            pauseButton.setVisibility(View.VISIBLE);
                            cancelDownloadButton.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_immediately),
                                    0);
                            pauseButton.setVisibility(View.INVISIBLE);
                            cancelDownloadButton.setVisibility(View.INVISIBLE);
                            break;
                        case 6:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_immediately),
                                    0);
                            pauseButton.setVisibility(View.INVISIBLE);
                            cancelDownloadButton.setVisibility(View.INVISIBLE);
                            break;
                        case 7:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_immediately),
                                    0);
                            pauseButton.setVisibility(View.INVISIBLE);
                            cancelDownloadButton.setVisibility(View.INVISIBLE);
                            break;
                        case 8:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_install),
                                    downloadItem.progress);
                            break;
                        case 9:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_install),
                                    downloadItem.progress);
                            showInstallButtonStyle();
                            break;
                        case 10:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_installing),
                                    downloadItem.progress);
                            showInstallButtonStyle();
                            break;
                        case 11:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_install),
                                    downloadItem.progress);
                            showInstallButtonStyle();
                            break;
                        case 12:
                            progressButton.setTextAndProgress(
                                    getResources().getString(R.string.newssdk_app_download_open),
                                    downloadItem.progress);
                            showInstallButtonStyle();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Replaces the progress drawable with a rounded one in a fixed colour, and hides the pause and
     * cancel buttons.
     */
    private void showInstallButtonStyle() {
        Drawable background;
        background = ImageUtils.createRoundedDrawable(this, DensityUtils.dp2px(this, 50.0F), 0,
                Color.parseColor("#eb9e18"), false);
        progressButton.setProgressDrawable(background);
        pauseButton.setVisibility(View.INVISIBLE);
        cancelDownloadButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 根据滚动距离，和临界值，判断是否显示标题文字和透明渐变动画
     *
     * @param scrollY 滚动Y方向距离
     */
    private void updateTitleVisibility(int scrollY) {
        // The visibility checks make each crossing of the threshold act only once. Reaching
        // scrollY at or above the threshold shows the text, the divider and the plain back icon,
        // and fades alphaView in; going back below hides them all.
        if (scrollY >= titleScrollThreshold && titleBar.getLeftTextView().getVisibility() == View.GONE) { // 渐变出现标题文字
            titleBar.showLeftTextView(true);
            headerDivider.setVisibility(View.VISIBLE);
            titleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back));
            animateTitleAlpha(0, 1);
        } else if (scrollY < titleScrollThreshold && titleBar.getLeftTextView().getVisibility() == View.VISIBLE) { // 标题文字隐藏
            titleBar.showLeftTextView(false);
            headerDivider.setVisibility(View.GONE);
            titleBar
                    .setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_light));
            animateTitleAlpha(1, 0);
            // The second call leaves alphaView at alpha 0, the same state that initTitleBar sets.
            animateTitleAlpha(0, 0);
        }
    }

    /**
     * 页面顶部图片随滚动偏移
     *
     * @param scrollY 滚动Y方向距离
     */
    private void scrollThumbView(int scrollY) {
        // Scrolls the thumb container by minus half the body scroll. Java integer division
        // truncates, so a scrollY of 101 gives an offset of -50.
        thumbContainer.scrollTo(0, -scrollY / 2);
    }

    /**
     * 填写简介信息
     */
    private void fillDescription() {
        // Runs only with a non-empty brief; otherwise the description views keep their layout
        // defaults.
        if (appInfo != null && !TextUtils.isEmpty(appInfo.brief)) {
            final TextView detailInfo = (TextView) findViewById(R.id.detail_info);
            final TextView actionText = (TextView) findViewById(R.id.item_text_action);
            String detail = appInfo.brief.trim();
            detailInfo.setVisibility(View.VISIBLE);
            detailInfo.setText(appInfo.brief);
            detailInfo.setMaxLines(3);

            // The length test uses the trimmed brief, while the view shows the untrimmed text. A
            // brief longer than 72 characters gets the expand toggle, and a shorter one hides the
            // action text. For example, a 100-character brief starts at 3 lines, and a click on
            // the brief container shows all of it.
            if (detail.length() > 72) {
                actionText.setVisibility(View.VISIBLE);
                // 描述展开动作
                findViewById(R.id.app_info_brief_container).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // descExpanded flips on each click, switching between 3 lines and no line
                        // limit.
                        if (descExpanded) { // 收起
                            descExpanded = false;
                            detailInfo.setMaxLines(3);
                            actionText.setText(getResources().getString(R.string.text_down_action));
                        } else { // 展开
                            descExpanded = true;
                            detailInfo.setMaxLines(Integer.MAX_VALUE);
                            actionText.setText(getResources().getString(R.string.text_up_action));
                        }
                    }
                });
            } else {
                actionText.setVisibility(View.GONE);
            }
        }
    }

    private void fillTags() {
        // With no tags, the whole tags container is hidden, not only the title and the tag view.
        if (appInfo != null && !TextUtils.isEmpty(appInfo.list_tag)) {
            tagLayoutTitle.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.VISIBLE);
            tagView.setTags(appInfo.list_tag, appInfo.type);
        } else {
            findViewById(R.id.app_info_tags_container).setVisibility(View.GONE);
        }
    }

    /**
     * 填写版本信息
     */
    private void fillVersionInfo() {
        // Builds the update time and the corporation on two lines, plus the version name, each
        // behind its string resource label.
        if (appInfo != null) {
            itemGroupTitle.setVisibility(View.VISIBLE);
            versionInfoView1.setVisibility(View.VISIBLE);
            versionInfoView2.setVisibility(View.VISIBLE);
            String updateTime = getString(R.string.update_time) + formatDate(appInfo.updateTime);
            String corporation = getString(R.string.corporation) + appInfo.corp;
            String version = getString(R.string.app_info_version_text) + appInfo.versionName;
            versionInfoView1.setText(updateTime + "\n" + corporation);
            versionInfoView2.setText(version);
        }
    }

    /**
     * Keeps only the date part of a yyyy-MM-dd HH:mm:ss string. A ParseException yields an empty
     * string, so the label is shown with no date.
     */
    private static String formatDate(String input) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String output = "";
        try {
            output = outputFormat.format(inputFormat.parse(input));
        } catch (ParseException e) {
        }
        return output;
    }

    /**
     * 获取app详细信息
     */
    private void loadAppInfo(final BaseTemplate myclass) {
        String url = "";
        // APP
        if (myclass instanceof AppTemplate) {
            if (downloadAppInfo != null) {
                String packageName = downloadAppInfo.pkgName;
                if (!TextUtils.isEmpty(packageName)) {
                    url = ApiUrls.getAppDetailUrl(packageName);
                }
            } else {
                Toast.makeText(AppDetailActivity.this, getString(R.string.app_info_package_or_id_empty),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        // MV
        else if (myclass instanceof MvTemplate) {
            if (downloadItem != null) {
                String packageName = downloadItem.pkgName;
                if (!TextUtils.isEmpty(packageName)) {
                    url = ApiUrls.getAppDetailUrl(packageName);
                }
            } else {
                Toast.makeText(AppDetailActivity.this, getString(R.string.app_info_package_or_id_empty),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        // onPreExecute and onPostExecute run on the main thread and change views; only
        // doInBackground does the network fetch.
        appInfoTask = new AsyncTask<String, Integer, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... params) {
                return HttpFetcher.fetchJsonObject(params[0]);
            }

            @Override
            protected void onPreExecute() {
                // Shows the spinner, hides the retry layout and marks loading, so that the
                // receiver does not start a second request.
                loadingView.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                loading.set(true);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result != null) {
                    loadingView.setVisibility(View.GONE);
                    // parseAppInfo sets appInfo and fills the body through onAppInfoLoaded;
                    // refreshUi then paints the button, now that appInfo exists.
                    parseAppInfo(result);
                    loading.set(false);
                    refreshUi();
                    // 获取其他内容
                    if (appInfo != null) {
                        retryLayout.setVisibility(View.GONE);
                        needRetry.set(false);
                        // The three follow-up requests start only after a successful parse: the
                        // first comments request (which chains into a second one), the score
                        // summary and the recommended feed.
                        loadRecommendApps();
                        loadCommentSummary();
                        loadRecommendFeed(myclass);
                    } else {
                        // A response that parses to no app shows the retry layout and sets
                        // needRetry, the same as a failed fetch.
                        retryLayout.setVisibility(View.VISIBLE);
                        needRetry.set(true);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    loading.set(false);
                    needRetry.set(true);
                }
                super.onPostExecute(result);
            }
        };
        // The URL is passed through ApiUrls.buildUrl and reaches doInBackground as params[0].
        appInfoTask.execute(ApiUrls.buildUrl(url));
    }

    /**
     * Accepts only errno "0" with a non-empty data array; every element is parsed, but only the
     * first is kept. Errno "1002" shows a no-info toast and finishes. Any other errno leaves
     * appInfo as it was.
     */
    private void parseAppInfo(JSONObject result) {
        String errno = result.optString("errno");
        JSONArray data = result.optJSONArray("data");
        if ("0".equals(errno) && data != null && data.length() > 0) {
            List<AppInfo> appInfos = new ArrayList<AppInfo>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.optJSONObject(i);
                AppInfo app = new AppInfo();
                app.fromJson(json);
                appInfos.add(app);
            }
            if (appInfos.size() > 0) {
                appInfo = appInfos.get(0);
                onAppInfoLoaded();
            }
        } else if (TextUtils.equals("1002", errno)) {
            Toast.makeText(AppDetailActivity.this, R.string.text_no_app_info, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Fetches a JSON array from the weight-comments URL for the app id, with the arguments "0" and
     * 3, and parses it into recentComments. It then starts loadComments whether or not that fetch
     * returned data, so the second comments request always follows the first.
     */
    private void loadRecommendApps() {
        if (appInfo != null) {
            String url = ApiUrls.getWeightCommentsUrl(appInfo.id, "0", 3);
            recommendTask = new AsyncTask<String, Integer, JSONArray>() {

                @Override
                protected JSONArray doInBackground(String... params) {
                    return HttpFetcher.fetchJsonArray(url);
                }

                @Override
                protected void onPostExecute(JSONArray result) {
                    if (result != null) {
                        CommentParser.parseCommentArray(appInfo.name, result, recentComments);
                        loadComments();
                    } else {
                        loadComments();
                    }
                    super.onPostExecute(result);
                }
            };
            recommendTask.execute("");
        }
    }

    /**
     * Fetches the comment list for the app id and replaces hotComments with the parsed result
     * before showing the merged list. A null response or an exception during parsing leaves the
     * comment list unshown.
     */
    private void loadComments() {
        if (appInfo != null) {
            String url = ApiUrls.getCommentsUrl(appInfo.id, 0, 0, 3);
            commentsTask = new AsyncTask<String, Integer, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... params) {
                    return HttpFetcher.fetchJsonObject(ApiUrls.buildUrl(url));
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    try {
                        if (result != null) {
                            hotComments = CommentParser.parseComments(appInfo.name, result);
                            if (recentComments.size() >= 3) {
                                showComments();
                            } else {
                                showComments();
                            }
                        }
                    } catch (Exception ex) {
                    }
                    super.onPostExecute(result);
                }
            };
            commentsTask.execute("");
        }
    }

    /**
     * Needs appInfo to be non-null, which holds because this chain starts only after a successful
     * load. The adapter is set immediately. Making the container visible is posted, or queued
     * while the body scrolls and then posted by the scroll listener when scrolling stops.
     */
    private void showComments() {
        mergeComments();
        final CommentAdapter adapter = new CommentAdapter(this);
        adapter.setAppId(appInfo.id);
        adapter.setItems(mergedComments);
        commentListView.setAdapter(adapter);
        final View container = findViewById(R.id.app_info_comment_container);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        };
        if (!scrolling) {
            container.post(task);
        } else {
            pendingScrollTasks.add(task);
        }
    }

    /**
     * All recent comments come first, in their order. Hot comments are added only while the list
     * has fewer than three entries; any that equal an entry already in the list are skipped, and
     * adding stops at three. For example, one recent comment and hot comments A, B and C give
     * [recent, A, B], while four recent comments use no hot comment and all four stay. Every added
     * item gets type 0.
     */
    private void mergeComments() {
        mergedComments = new ArrayList<CommentItem>();
        for (CommentItem comment : recentComments) {
            comment.setType(0);
            mergedComments.add(comment);
        }
        if (mergedComments.size() < 3) {
            for (CommentItem comment : hotComments) {
                if (!mergedComments.contains(comment)) {
                    comment.setType(0);
                    mergedComments.add(comment);
                } else {
                    continue;
                }
                if (mergedComments.size() == 3) {
                    break;
                }
            }
        }
    }

    /**
     * Fetches the score summary for the app id; a null response hides the summary in the header
     * view.
     */
    private void loadCommentSummary() {
        if (appInfo != null) {
            String url = ApiUrls.getScoreUrl(appInfo.id, "0");
            commentSummaryTask = new AsyncTask<String, Integer, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... params) {
                    return HttpFetcher.fetchJsonObject(ApiUrls.buildUrl(url));
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result != null) {
                        showCommentSummary(result);
                    } else {
                        commentAdapter.hideSummary();
                    }
                    super.onPostExecute(result);
                }
            };
            commentSummaryTask.execute("");
        }
    }

    /**
     * Requests a news list keyed to this app, with rt "3" plus the URL-encoded app name and
     * package. Any exception while encoding is swallowed, and the request goes out with whatever
     * fields had already been set.
     */
    private void loadRecommendFeed(BaseTemplate myclass) {
        // 推荐新闻列表
        JSONObject recommendApp = new JSONObject();
        // APP
        if (myclass instanceof AppTemplate) {
            try {
                JsonUtils.putString(recommendApp, "rt", "3");
                JsonUtils.putString(recommendApp, "content", URLEncoder.encode(downloadAppInfo.appName, "UTF-8"));
                JsonUtils.putString(recommendApp, "package", URLEncoder.encode(downloadAppInfo.pkgName, "UTF-8"));
            } catch (Exception e) {
            }
        }
        // MV
        else if (myclass instanceof MvTemplate) {
            try {
                JsonUtils.putString(recommendApp, "rt", "3");
                JsonUtils.putString(recommendApp, "content", URLEncoder.encode(downloadItem.appName, "UTF-8"));
                JsonUtils.putString(recommendApp, "package", URLEncoder.encode(downloadItem.pkgName, "UTF-8"));
            } catch (Exception e) {
            }
        }
        // The feed uses the SDK's app-info-page scene and subscene, while refer, root and stype
        // are copied from the launching scene, so sceneData must be non-null here.
        SceneCommData appInfoPageCommData = new SceneCommData();
        appInfoPageCommData.scene = NewsSDK.getAppInfoPageScene();
        appInfoPageCommData.subscene = NewsSDK.getAppInfoPageSubscene();
        appInfoPageCommData.referScene = sceneData.referScene;
        appInfoPageCommData.referSubscene = sceneData.referSubscene;
        appInfoPageCommData.rootScene = sceneData.rootScene;
        appInfoPageCommData.rootSubscene = sceneData.rootSubscene;
        appInfoPageCommData.stype = sceneData.stype;
        NewsApi.loadNewsListByJson(this, appInfoPageCommData, 0, "", recommendApp, new NewsApi.ResponseCallback() {

            @Override
            public void onResponse(Request rq, List<BaseTemplate> rsp, int errno) {
                // The response list is forwarded as message 241 through the WeakHandler, and
                // handleMsg does the list work.
                Message msg = handler.obtainMessage();
                // 241: 推荐列表加载完成
                msg.what = 241;
                msg.obj = rsp;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * totalCount is preset to -1, so a response in which fillScores sets no count is treated as
     * having no scores. Only a positive count shows the summary, and binding the scores and
     * showing the container are deferred in the same way as in showComments. A count of zero or
     * less hides the summary.
     */
    private void showCommentSummary(JSONObject result) {
        commentInfo = new AppInfoScoreView.ScoreInfo();
        commentInfo.totalCount = -1;
        CommentParser.fillScores(result, commentInfo);
        if (commentInfo.totalCount > 0) {
            final View container = findViewById(R.id.app_info_comment_container);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    commentAdapter.bindScores(commentInfo);
                    container.setVisibility(View.VISIBLE);
                }
            };
            if (!scrolling) {
                container.post(task);
            } else {
                pendingScrollTasks.add(task);
            }
        } else {
            commentAdapter.hideSummary();
        }
    }

    /**
     * Fills, in order, the header, screenshots, description, tags and version info; each filler
     * also checks appInfo itself.
     */
    private void onAppInfoLoaded() {
        if (appInfo != null) {
            updateAppHeader(appItem);
            fillScreenshots();
            fillDescription();
            fillTags();
            fillVersionInfo();
        }
    }

    /**
     * Uses thrumbSmall when it is present and thrumb otherwise, split on the pipe character.
     * Entries that start with http are kept once each, up to six. For example, p|q|q|r, where q
     * and r start with http, gives [q, r]. If no entry is usable, the placeholder slider stays.
     */
    private void fillScreenshots() {
        if (appInfo != null
                && (!TextUtils.isEmpty(appInfo.thrumb) || !TextUtils.isEmpty(appInfo.thrumbSmall))) {
            String[] urls = null;
            String thrumb = TextUtils.isEmpty(appInfo.thrumbSmall) ? appInfo.thrumb
                    : appInfo.thrumbSmall;
            urls = thrumb.split("\\|");
            ArrayList<String> list = new ArrayList<String>();
            for (String url : urls) {
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    if (!list.contains(url)) {
                        list.add(url);
                    } else {
                        continue;
                    }
                    if (list.size() >= 6) {
                        break;
                    }
                }
            }
            if (list.size() > 0) {
                // 根据当前网络类型选择高清或非高清
                ArrayList<String> hdList = chooseScreenshotUrls(list);
                thumbView.setImages(list, hdList);
            }
        }
    }

    /**
     * Picks the HD list by network type: 1 reads thrumb2g, 2 and 3 read thrumb3g, 4 reads
     * thrumbWifi, and any other type reads nothing. Up to the first six entries are taken as they
     * are, without the http or duplicate filter. An empty result falls back to the thumb list, so
     * the slider always receives a non-empty HD list.
     */
    private ArrayList<String> chooseScreenshotUrls(ArrayList<String> thumbs) {
        ArrayList<String> result = new ArrayList<String>();
        int netType = NetworkUtils.getNetworkType(this);
        String bannerUrls;
        switch (netType) {
            case 1:
                bannerUrls = appInfo.thrumb2g;
                break;
            case 2:
            case 3:
                bannerUrls = appInfo.thrumb3g;
                break;
            case 4:
                bannerUrls = appInfo.thrumbWifi;
                break;
            default:
                bannerUrls = "";
        }

        String[] data = TextUtils.isEmpty(bannerUrls) ? new String[0] : bannerUrls.split("\\|");
        if (data.length != 0) {
            int maxCount = Math.min(data.length, 6);
            for (int i = 0; i < maxCount; i++) {
                result.add(data[i]);
            }
        }
        return result.size() > 0 ? result : thumbs;
    }

    /**
     * Called once from initAppBaseViews, before appInfo exists, and again from onAppInfoLoaded.
     * Server data from appInfo is used only when the intent carried no download info; while
     * appInfo is still null, the template's own fields are shown. When both are present nothing
     * changes here, so the header filled from the template stays.
     */
    private void updateAppHeader(BaseTemplate myclass) {
        // APP
        if (myclass instanceof AppTemplate) {
            try {
                if (appInfo != null) {
                    // 优先使用appItem
                    if (downloadAppInfo == null) {
                        // logoUrl160 is preferred, and logoUrl is used when it is empty.
                        if (!TextUtils.isEmpty(appInfo.logoUrl160)) {
                            ImageLoader.getInstance().displayImage(appInfo.logoUrl160, appIconView);
                        } else {
                            ImageLoader.getInstance().displayImage(appInfo.logoUrl, appIconView);
                        }
                        appTitleView.setText(appInfo.name);
                        appSizeView.setText(appInfo.sizeText);
                        downloadCountView.setText(String.format(
                                getString(R.string.ten_thousand_times_download), appInfo.downloadTimes));
                        titleBar.getLeftTextView().setText(appInfo.name);
                    }
                } else {
                    if (downloadAppInfo != null) {
                        ImageLoader.getInstance().displayImage(downloadAppInfo.imageUrl, appIconView);
                        appTitleView.setText(downloadAppInfo.appName);
                        if (appSizeView != null && downloadAppInfo.size != 0) {
                            // Converts bytes to megabytes with two decimals, then strips trailing
                            // zeros and a bare dot: 5242880 bytes gives 5.00 and then 5, and
                            // 13107200 bytes gives 12.50 and then 12.5. The stripping runs only
                            // when the formatted text contains a dot, which depends on the default
                            // locale's decimal separator.
                            float size = downloadAppInfo.size / 1024.0F / 1024.0F;
                            String s = String.format("%.2f", size);
                            if (s.indexOf(".") > 0) {
                                s = s.replaceAll("0+?$", "");
                                s = s.replaceAll("[.]$", "");
                            }
                            appSizeView.setText(String.format(getResources()
                                    .getString(R.string.app_size), s));
                        }
                        // A non-empty downloadDesc is appended to the formatted count; otherwise
                        // the count is placed in the ten_thousand_times_download pattern.
                        String downloadTimesStr = InstallCountFormatter.formatInstallCount(AppDetailActivity.this, downloadAppInfo.download);
                        if (!TextUtils.isEmpty(downloadAppInfo.downloadDesc)) {
                            downloadTimesStr += downloadAppInfo.downloadDesc;
                        } else {
                            downloadTimesStr = String.format(
                                    getString(R.string.ten_thousand_times_download),
                                    downloadTimesStr);
                        }

                        downloadCountView.setText(downloadTimesStr);
                        titleBar.getLeftTextView().setText(downloadAppInfo.appName);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // MV
        else if (myclass instanceof MvTemplate) {
            try {
                if (appInfo != null) {
                    // 优先使用appItem
                    if (downloadItem == null) {
                        if (!TextUtils.isEmpty(appInfo.logoUrl160)) {
                            ImageLoader.getInstance().displayImage(appInfo.logoUrl160, appIconView);
                        } else {
                            ImageLoader.getInstance().displayImage(appInfo.logoUrl, appIconView);
                        }
                        appTitleView.setText(appInfo.name);
                        appSizeView.setText(appInfo.sizeText);
                        downloadCountView.setText(String.format(
                                getString(R.string.ten_thousand_times_download), appInfo.downloadTimes));
                        titleBar.getLeftTextView().setText(appInfo.name);
                    }
                } else {
                    if (downloadItem != null) {
                        // The MvTemplate branch takes the logo from the Ad's native content and
                        // shows no download count.
                        ImageLoader.getInstance().displayImage(downloadItem.adm.nativeContent.logo, appIconView);
                        appTitleView.setText(downloadItem.appName);
                        if (appSizeView != null && downloadItem.packageSize != 0) {
                            float size = downloadItem.packageSize / 1024.0F / 1024.0F;
                            String s = String.format("%.2f", size);
                            if (s.indexOf(".") > 0) {
                                s = s.replaceAll("0+?$", "");
                                s = s.replaceAll("[.]$", "");
                            }
                            appSizeView.setText(String.format(getResources()
                                    .getString(R.string.app_size), s));
                        }
                        titleBar.getLeftTextView().setText(downloadItem.appName);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void onCancelBtnClicked() {
        if (debugEnabled) {
            Logger.logDebug(TAG, "onCancelBtnClicked");
        }
        cancelDownloadApp(appItem);
    }

    /**
     * Acts on the status: 1, 4, 5, 6, 7, 8, 9 and 11 start a download after the network check, 2
     * and 3 pause it, 12 opens the app, and 10 or any other value does nothing.
     */
    private void onStartBtnClicked(BaseTemplate myclass) {
        // APP
        if (myclass instanceof AppTemplate) {
            if (debugEnabled) {
                Log.d(TAG, "onStartBtnClicked status:" + downloadAppInfo.status);
            }
            // An already installed package with filterType 0 is switched to status 12 before the
            // dispatch, so the click opens the app; other filter types keep their status.
            if (!TextUtils.isEmpty(downloadAppInfo.pkgName) && PackageUtils.isPackageInstalled(AppDetailActivity.this, downloadAppInfo.pkgName)) {
                // 过滤掉已安装
                if (downloadAppInfo.filterType == 0) {
                    downloadAppInfo.status = 12;
                }
            }
            if (downloadAppInfo.status == 1
                    || downloadAppInfo.status == 4
                    || downloadAppInfo.status == 5
                    || downloadAppInfo.status == 6
                    || downloadAppInfo.status == 7
                    || downloadAppInfo.status == 8
                    || downloadAppInfo.status == 9
                    || downloadAppInfo.status == 11) {
                startDownloadWithTips();
            } else if (downloadAppInfo.status == 2
                    || downloadAppInfo.status == 3) {
                pauseDownloadApp(appItem);
            } else if (downloadAppInfo.status == 12) {
                openApp(appItem);
            }
        }
        // MV
        else if (myclass instanceof MvTemplate) {
            // The MvTemplate branch follows the same rules, using downloadItem.
            if (debugEnabled) {
                Log.d(TAG, "onStartBtnClicked status:" + downloadItem.status);
            }
            if (!TextUtils.isEmpty(downloadItem.pkgName) && PackageUtils.isPackageInstalled(AppDetailActivity.this, downloadItem.pkgName)) {
                // 过滤掉已安装
                if (downloadItem.filterType == 0) {
                    downloadItem.status = 12;
                }
            }
            if (downloadItem.status == 1
                    || downloadItem.status == 4
                    || downloadItem.status == 5
                    || downloadItem.status == 6
                    || downloadItem.status == 7
                    || downloadItem.status == 8
                    || downloadItem.status == 9
                    || downloadItem.status == 11) {
                startDownloadWithTips();
            } else if (downloadItem.status == 2
                    || downloadItem.status == 3) {
                pauseDownloadApp(appItem);
            } else if (downloadItem.status == 12) {
                openApp(appItem);
            }
        }
    }

    /**
     * A selected pause button, which status 4 sets, means resume; otherwise the click pauses.
     * Either way, the button shows the pending image and stays disabled until a status callback
     * repaints it through updateDownloadButton, which enables it again for statuses 2, 3 and 4.
     */
    private void onPauseResumeBtnClicked() {
        if (debugEnabled) {
            Log.d(TAG, "onPauseResumeBtnClicked");
        }
        if (!pauseButton.isSelected()) {
            // pause
            pauseDownloadApp(appItem);
            pauseButton.setImageResource(R.drawable.newssdk_appdetail_sw_pending);
            pauseButton.setEnabled(false);
        } else {
            // resume
            startDownloadApp(appItem);
            pauseButton.setImageResource(R.drawable.newssdk_appdetail_sw_pending);
            pauseButton.setEnabled(false);
        }
    }

    /**
     * A click within 500 ms of the last accepted one is dropped first. Any Throwable from a
     * handler is caught, so a failing handler only prints its stack trace.
     */
    @Override
    public void onClick(View view) {
        try {
            if (isClickTooFrequent()) {
                return;
            }
            int id = view.getId();
            if (id == R.id.common_titlebar_left_backimg) {
                finish();
            } else if (id == R.id.appinfo_progressbtn) {
                onStartBtnClicked(appItem);
            } else if (id == R.id.appinfo_canceldown) {
                onCancelBtnClicked();
            } else if (id == R.id.appinfo_pausebtn) {
                onPauseResumeBtnClicked();
            } else if (id == R.id.common_retry_layout) {
                loadAppInfo(appItem);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * For message 241, CardViewFactory prepares the feed list, and each item gets this page's
     * scene and subscene. App cards whose first app has the same package as this page are then
     * removed. A non-empty remainder is shown as a RecommendCardsView in the recommend container,
     * and app or MV items not yet impression-reported get a PV report. Any exception is swallowed.
     */
    @Override
    public void handleMsg(Message msg) {
        try {
            switch (msg.what) {
                // 推荐列表加载完成
                case 241:
                    List<BaseTemplate> mRecommendNewsList = (List<BaseTemplate>) msg.obj;
                    // 获取后的处理
                    CardViewFactory.prepareCards(mRecommendNewsList);
                    if (mRecommendNewsList != null && mRecommendNewsList.size() > 0) {
                        // Iterator.remove lets items be dropped while the list is being walked.
                        for (Iterator<BaseTemplate> iterator = mRecommendNewsList.iterator(); iterator.hasNext(); ) {
                            BaseTemplate info = iterator.next();
                            info.scene = sceneData.scene;
                            info.subscene = sceneData.subscene;
                            if (info != null && info instanceof AppTemplate) {
                                AppTemplate appInfo = (AppTemplate) info;
                                if (appInfo.apps != null && appInfo.apps.size() > 0) {
                                    AppItem app = appInfo.apps.get(0);
                                    // 移除自己
                                    if (appItem instanceof AppTemplate) {
                                        if (!TextUtils.isEmpty(app.pkgName) && app.pkgName.equals(downloadAppInfo.pkgName)) {
                                            iterator.remove();
                                        }
                                    } else if (appItem instanceof MvTemplate) {
                                        if (!TextUtils.isEmpty(app.pkgName) && app.pkgName.equals(downloadItem.pkgName)) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // 设置推荐到界面上
                    if (mRecommendNewsList != null && mRecommendNewsList.size() > 0) {
                        // The view receives the list, the value 3 and 4 dp converted to pixels.
                        // Each delivered list adds another view to the container; none is
                        // replaced.
                        RecommendCardsView recommendView = new RecommendCardsView(
                                this, mRecommendNewsList, 3, DensityUtils.dp2px(this, 4.0F));
                        recommendView.setPadding(0, 0, 0, 0);
                        recommendContainer.setVisibility(View.VISIBLE);
                        if (recommendView != null && recommendContainer != null)
                            recommendContainer.addView(recommendView);
                        for (BaseTemplate info : mRecommendNewsList) {
                            if (info != null
                                    && (info instanceof AppTemplate || info instanceof MvTemplate)) {
                                if (!info.impressionReported) {
                                    ReportHelper.reportPv(AppDetailActivity.this, info, null);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * With no connection, a toast is shown and nothing starts. On a non-Wi-Fi connection,
     * ConfirmDialog asks first and the download starts only on OK; on Wi-Fi it starts immediately.
     * After starting, the body scrolls to the recommended apps.
     */
    private void startDownloadWithTips() {
        if (debugEnabled) {
            Log.d(TAG, "startDownloadAppWithTips");
        }
        if (NetworkUtils.isNetworkConnected(this)) {
            if (!NetworkUtils.isWifiConnected(this)) {
                String tipsTitle = getString(R.string.tips_title);
                String tipsContent = getString(R.string.tips_body_start_download);
                ConfirmDialog notifyDialog = new ConfirmDialog(this, tipsTitle, tipsContent,
                        new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onClickOk() {
                                startDownloadApp(appItem);
                                scrollToRecommend();
                            }

                            @Override
                            public void onClickCancel() {
                            }
                        });
                try {
                    // If the dialog cannot be shown, the error is ignored and the download is not
                    // started.
                    notifyDialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                    // ignore
                }
            } else { // 不含流量
                startDownloadApp(appItem);
                scrollToRecommend();
            }
        } else { // 网络未连接
            Toast.makeText(AppDetailActivity.this, R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The AppTemplate path reports the click at most once per template, guarded by clickReported,
     * and persists the template before reporting. The MvTemplate path reports a download click and
     * a begin-download on every call. Both paths hand the template and the item to DownloadHelper
     * and show a toast with the app name.
     */
    private void startDownloadApp(BaseTemplate myclass) {
        // APP
        if (myclass instanceof AppTemplate) {
            if (debugEnabled) {
                Log.d(TAG, "startDownloadApp");
            }
            if (!downloadApp.clickReported) {
                downloadApp.clickReported = true;
                ItemCache.persistItemForce(downloadApp);
                ReportHelper.reportClick(AppDetailActivity.this, downloadApp, null);
            }
            DownloadHelper.startDownload(this, downloadApp, downloadAppInfo);

            try {
                Toast.makeText(
                        AppDetailActivity.this,
                        getResources().getString(R.string.newssdk_app_start_downloading,
                                downloadAppInfo.appName), Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                // ignore
            }
        }
        // MV
        else if (myclass instanceof MvTemplate) {
            if (debugEnabled) {
                Log.d(TAG, "startDownloadApp");
            }
            ReportHelper.reportDownloadClick(AppDetailActivity.this, downloadAppInfo2);
            ReportHelper.reportBeginDownload(AppDetailActivity.this, downloadAppInfo2);
            DownloadHelper.startDownload(this, downloadAppInfo2, downloadItem);

            try {
                Toast.makeText(
                        AppDetailActivity.this,
                        getResources().getString(R.string.newssdk_app_start_downloading,
                                downloadItem.appName), Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Reports a pause at most once per template through pausedReported, then asks DownloadHelper
     * to pause and shows a toast. The main button's text changes only when the paused callback
     * sets status 4.
     */
    private void pauseDownloadApp(BaseTemplate myclass) {
        // APP
        if (myclass instanceof AppTemplate) {
            if (debugEnabled) {
                Log.d(TAG, "pauseDownloadApp");
            }
            if (!downloadApp.pausedReported) {
                downloadApp.pausedReported = true;
                ReportHelper.reportPaused(AppDetailActivity.this, downloadApp);
            }
            DownloadHelper.pauseDownload(this, downloadApp, downloadAppInfo);

            try {
                Toast.makeText(
                        AppDetailActivity.this,
                        getResources().getString(R.string.newssdk_app_pause_downloading,
                                downloadAppInfo.appName), Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                // ignore
            }
        }
        // MV
        else if (myclass instanceof MvTemplate) {
            if (debugEnabled) {
                Log.d(TAG, "pauseDownloadApp");
            }
            if (!downloadAppInfo2.pausedReported) {
                downloadAppInfo2.pausedReported = true;
                ReportHelper.reportPaused(AppDetailActivity.this, downloadAppInfo2);
            }
            DownloadHelper.pauseDownload(this, downloadAppInfo2, downloadItem);

            try {
                Toast.makeText(
                        AppDetailActivity.this,
                        getResources().getString(R.string.newssdk_app_pause_downloading,
                                downloadItem.appName), Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Reports a cancel at most once per template through canceledReported. The status moves to 5
     * only when onDownloadCanceled arrives.
     */
    private void cancelDownloadApp(BaseTemplate myclass) {
        // APP
        if (myclass instanceof AppTemplate) {
            if (debugEnabled) {
                Log.d(TAG, "cancelDownloadApp");
            }
            if (!downloadApp.canceledReported) {
                downloadApp.canceledReported = true;
                ReportHelper.reportCanceled(AppDetailActivity.this, downloadApp);
            }
            DownloadHelper.cancelDownload(this, downloadApp, downloadAppInfo);

            try {
                Toast.makeText(
                        AppDetailActivity.this,
                        getResources().getString(R.string.newssdk_app_cancel_downloading,
                                downloadAppInfo.appName), Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                // ignore
            }
        }
        // MV
        else if (myclass instanceof MvTemplate) {
            if (debugEnabled) {
                Log.d(TAG, "cancelDownloadApp");
            }
            if (!downloadAppInfo2.canceledReported) {
                downloadAppInfo2.canceledReported = true;
                ReportHelper.reportCanceled(AppDetailActivity.this, downloadAppInfo2);
            }
            DownloadHelper.cancelDownload(this, downloadAppInfo2, downloadItem);

            try {
                Toast.makeText(
                        AppDetailActivity.this,
                        getResources().getString(R.string.newssdk_app_cancel_downloading,
                                downloadItem.appName), Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Reports an open at most once per template. The AppTemplate path first lets IntentLauncher
     * handle the item's adExtraInfo, and falls back to the package's launch intent only when that
     * returns false; the MvTemplate path always uses the launch intent.
     */
    protected void openApp(BaseTemplate myclass) {
        // APP
        if (myclass instanceof AppTemplate) {
            if (debugEnabled) {
                Log.d(TAG, "openApp");
            }
            if (!downloadApp.openedReported) {
                downloadApp.openedReported = true;
                ReportHelper.reportOpened(AppDetailActivity.this, downloadApp);
            }
            if (!IntentLauncher.handleIntentActionWithLaunchInfo(
                    AppDetailActivity.this, downloadAppInfo.adExtraInfo, downloadApp, downloadAppInfo)) {
                try {
                    // 启动应用
                    @SuppressWarnings("unused") Intent intent = new Intent();
                    // getLaunchIntentForPackage returns null for a package without a launch
                    // activity; the resulting exception is caught and nothing opens. The flags
                    // start the app in a new task, reset that task if needed and clear any
                    // activities above the target.
                    intent = getPackageManager().getLaunchIntentForPackage(
                            downloadAppInfo.pkgName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    // app not exist
                }
            }
        }
        // MV
        else if (myclass instanceof MvTemplate) {
            if (debugEnabled) {
                Log.d(TAG, "openApp");
            }
            if (!downloadAppInfo2.openedReported) {
                downloadAppInfo2.openedReported = true;
                ReportHelper.reportOpened(AppDetailActivity.this, downloadAppInfo2);
            }
            try {
                // 启动应用
                @SuppressWarnings("unused") Intent intent = new Intent();
                intent = getPackageManager().getLaunchIntentForPackage(downloadItem.pkgName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception e) {
                // app not exist
            }
        }
    }

    /**
     * Each download callback acts only when downloadId matches the current template's downloadId;
     * it then writes a status and repaints. This one sets status 1, the same status as a fresh
     * item.
     */
    @Override
    public void onDownload(String downloadId) {
        // APP
        if (appItem instanceof AppTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadApp.downloadId)) {
                downloadAppInfo.status = 1;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownload downloadid:" + downloadId);
                }
            }
        }
        // MV
        else if (appItem instanceof MvTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadAppInfo2.downloadId)) {
                downloadItem.status = 1;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownload downloadid:" + downloadId);
                }
            }
        }
    }

    /**
     * Sets status 3 along with the reported progress, so the button shows, for example, 42% with a
     * matching bar.
     */
    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        // APP
        if (appItem instanceof AppTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadApp.downloadId)) {
                downloadAppInfo.status = 3;
                downloadAppInfo.progress = progress;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onProgressUpdate downloadid:" + downloadId);
                }
            }
        }
        // MV
        else if (appItem instanceof MvTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadAppInfo2.downloadId)) {
                downloadItem.status = 3;
                downloadItem.progress = progress;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onProgressUpdate downloadid:" + downloadId);
                }
            }
        }
    }

    /**
     * Sets status 8, which shows the install text without the install style.
     */
    @Override
    public void onDownloadFinished(String downloadId) {
        // APP
        if (appItem instanceof AppTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadApp.downloadId)) {
                downloadAppInfo.status = 8;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownloadFinished downloadid:" + downloadId);
                }
            }
        }
        // MV
        else if (appItem instanceof MvTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadAppInfo2.downloadId)) {
                downloadItem.status = 8;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownloadFinished downloadid:" + downloadId);
                }
            }
        }
    }

    /**
     * Sets status 7, which is shown like a fresh item, with the start text.
     */
    @Override
    public void onDownloadFailed(String downloadId, int errorCode) {
        // APP
        if (appItem instanceof AppTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadApp.downloadId)) {
                downloadAppInfo.status = 7;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownloadFailed downloadid:" + downloadId);
                }
            }
        }
        // MV
        else if (appItem instanceof MvTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadAppInfo2.downloadId)) {
                downloadItem.status = 7;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownloadFailed downloadid:" + downloadId);
                }
            }
        }
    }

    /**
     * Sets status 4, which shows the resume text and selects the pause button, so its next click
     * resumes.
     */
    @Override
    public void onDownloadPaused(String downloadId) {
        // APP
        if (appItem instanceof AppTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadApp.downloadId)) {
                downloadAppInfo.status = 4;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownloadPaused downloadid:" + downloadId);
                }
            }
        }
        // MV
        else if (appItem instanceof MvTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadAppInfo2.downloadId)) {
                downloadItem.status = 4;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownloadPaused downloadid:" + downloadId);
                }
            }
        }
    }

    /**
     * Sets status 1, the same value that onDownload writes.
     */
    @Override
    public void onDownloadResumed(String downloadId) {
        // APP
        if (appItem instanceof AppTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadApp.downloadId)) {
                downloadAppInfo.status = 1;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownloadResumed downloadid:" + downloadId);
                }
            }
        }
        // MV
        else if (appItem instanceof MvTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadAppInfo2.downloadId)) {
                downloadItem.status = 1;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownloadResumed downloadid:" + downloadId);
                }
            }
        }
    }

    /**
     * Sets status 5, which is shown like a fresh item; the small buttons are hidden.
     */
    @Override
    public void onDownloadCanceled(String downloadId) {
        // APP
        if (appItem instanceof AppTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadApp.downloadId)) {
                downloadAppInfo.status = 5;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownloadCanceled downloadid:" + downloadId);
                }
            }
        }
        // MV
        else if (appItem instanceof MvTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadAppInfo2.downloadId)) {
                downloadItem.status = 5;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onDownloadCanceled downloadid:" + downloadId);
                }
            }
        }
    }

    /**
     * Sets status 9: the install text plus the install style.
     */
    @Override
    public void onStartInstallApk(String downloadId) {
        // APP
        if (appItem instanceof AppTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadApp.downloadId)) {
                downloadAppInfo.status = 9;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onStartInstallApk downloadid:" + downloadId);
                }
            }
        }
        // MV
        else if (appItem instanceof MvTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadAppInfo2.downloadId)) {
                downloadItem.status = 9;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onStartInstallApk downloadid:" + downloadId);
                }
            }
        }
    }

    /**
     * Sets status 10: the installing text. onStartBtnClicked does nothing for clicks in this
     * status.
     */
    @Override
    public void onInstallingApk(String downloadId) {
        // APP
        if (appItem instanceof AppTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadApp.downloadId)) {
                downloadAppInfo.status = 10;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onInstallingApk downloadid:" + downloadId);
                }
            }
        }
        // MV
        else if (appItem instanceof MvTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadAppInfo2.downloadId)) {
                downloadItem.status = 10;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onInstallingApk downloadid:" + downloadId);
                }
            }
        }
    }

    /**
     * Sets status 12: the open text, and the next click on the main button opens the app.
     */
    @Override
    public void onApkInstalled(String downloadId, int rtnCode) {
        // APP
        if (appItem instanceof AppTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadApp.downloadId)) {
                downloadAppInfo.status = 12;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onApkInstalled downloadid:" + downloadId);
                }
            }
        }
        // MV
        else if (appItem instanceof MvTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadAppInfo2.downloadId)) {
                downloadItem.status = 12;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onApkInstalled downloadid:" + downloadId);
                }
            }
        }
    }

    /**
     * Sets status 11: the install text, and a click starts the download flow again.
     */
    @Override
    public void onApkInstallFailed(String downloadId) {
        // APP
        if (appItem instanceof AppTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadApp.downloadId)) {
                downloadAppInfo.status = 11;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onApkInstallFailed downloadid:" + downloadId);
                }
            }
        }
        // MV
        else if (appItem instanceof MvTemplate) {
            if (!TextUtils.isEmpty(downloadId) && downloadId.equals(downloadAppInfo2.downloadId)) {
                downloadItem.status = 11;
                refreshUi();
                if (debugEnabled) {
                    Log.d(TAG, "onApkInstallFailed downloadid:" + downloadId);
                }
            }
        }
    }

    @Override
    public void forceShowOnTopNotify(boolean forceShowOnTop) {
        // ignore
    }

    /**
     * Sets or clears FLAG_FULLSCREEN through setAttributes, and adds or clears window flag 512 in
     * the same branch, so the two flags always change together.
     */
    @Override
    public void forceShowFullscreenNotify(boolean fullscreen) {
        if (fullscreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(512);
        } else {
            WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(512);
        }
    }

    @Override
    public void forceJumpVideoDetailNotify(boolean myForceJump) {
        // reserved
    }

    @Override
    public void forceHideIgnoreButtonNotify(boolean myForceHide) {
        // reserved
    }

    // 下滚到'推荐应用'
    private void scrollToRecommend() {
        // Scrolls only while the recommend section is visible. The target is the container's
        // top within the scroll content plus its height, and it is used only when it lies beyond the current
        // scrollY.
        if (recommendContainer != null && recommendContainer.getVisibility() == View.VISIBLE) {
            int location[] = new int[2];
            recommendContainer.getLocationOnScreen(location);
            int height = recommendContainer.getHeight();
            int offsetTop = bodyScrollView.getScrollY();
            int scrollLocation[] = new int[2];
            bodyScrollView.getLocationOnScreen(scrollLocation);
            // Example: the container at screen y 900, the scroll view at y 100, scrollY 200 and a
            // height of 400 give 900 - 100 + 200 + 400 = 1400. That is beyond 200, so the body
            // scrolls toward 1400, which is the container's bottom edge in content coordinates.
            int target = location[1] - scrollLocation[1] + offsetTop + height;
            if (target > offsetTop) {
                bodyScrollView.smoothScrollTo(0, target);
            }
        }
    }

    /**
     * view点击时的防抖动处理
     *
     * @return 是否是快速点击
     */
    private boolean isClickTooFrequent() {
        // A click within 500 ms of the last accepted click returns true without moving
        // lastClickTime. For clicks at 1000, 1300 and 1600 ms of uptime, the first is accepted,
        // the second is dropped (300 ms later) and the third is accepted (600 ms after the first).
        boolean flag = false;
        long curClickTime = SystemClock.uptimeMillis();
        if (Math.abs(curClickTime - lastClickTime) < 500) {
            return true;
        }
        lastClickTime = curClickTime;
        return flag;
    }

    @Override
    public void enableNoImageModeNotify(boolean enabled) {
        // ignore
    }

}
