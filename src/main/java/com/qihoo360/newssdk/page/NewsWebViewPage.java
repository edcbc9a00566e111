/*
 * Hosts a news web page inside a swipe-to-close container and wires it to a title bar, an optional
 * comment bar, sharing, theming, web file upload and time statistics. onCreate reads the scene
 * data and the page to show from the launch intent, builds webInfo and pageStat, and hands the
 * views to NewsWebView. It also starts two self-repeating handler timers: a 10-second heartbeat
 * and a 2-minute periodic record. activityStatus is set in the lifecycle callbacks and gates both
 * reports and popups, so they count or appear only while resumed (3). File upload flows from a web
 * callback through showOptions and a camera or gallery activity to onActivityResult, which
 * delivers a result, possibly null, to the stored callback and then clears it.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.RelateNewsData;
import com.qihoo360.newssdk.request.report.dot.PageInfo;
import com.qihoo360.newssdk.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.control.SecondTimeCalc;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.InViewNewsListener;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.ViewStateListener;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.dialog.PopupHelper;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.display.SceneBackgroundManager;
import com.qihoo360.newssdk.share.ShareData;
import com.qihoo360.newssdk.share.ShareDialog;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.util.FileUtil;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.util.WebViewHelper;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.ui.photowall.BidirectionalDragLayout;
import com.qihoo360.newssdk.view.launch.IntentArgs;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Implements ViewStateListener to react to scene-level display changes, of which only the
 * fullscreen change does anything here, and InViewNewsListener to show pushed news as a confirm
 * popup.
 */
public class NewsWebViewPage extends Activity implements ViewStateListener, InViewNewsListener {

    private static final boolean isDebug = NewsSDK.isDebug();
    private static final String TAG = NewsWebViewPage.class.getSimpleName();

    /**
     * Intent extra key; when its boolean value is true, updateCommentBar hides the comment bar
     * even if the page asks to show it.
     */
    public static final String KEY_HIDECOMMENTBAR = "hide_commentbar"; // 隐藏评论栏

    /**
     * The handler holds the page through a WeakReference, so pending delayed messages do not keep
     * a finished activity strongly reachable.
     */
    private final PageHandler handler = new PageHandler(this);

    /**
     * Message codes for the two timers; each handler case posts the next message of its own kind,
     * so each timer keeps itself going.
     */
    private static final int MSG_RESET_HEARTBEAT_TIME = 0;
    private static final int MSG_RESET_PERIODIC_TIME = 1;

    /**
     * Written at the start of onCreate, onPause, onResume and onDestroy; onStop leaves it
     * unchanged, so a stopped page still reads 2. reportHeartbeat, reportPeriodic and showNews act
     * only when it is 3.
     */
    private int activityStatus = 0; // 0:init 1:onCreate 2:onPause 3:onResume 4:onDestroy

    private SceneCommData sceneData;
    private NewsWebView.WebInfoData webInfo;

    private View rootView;
    private CommonTitleBar titleBar;
    private InfoPageCommentBar commentBar;

    private ProgressBar progressBar;
    private NewsWebView webView;
    private String emptyText = null;

    // 文件上传
    private ValueCallback<Uri> fileCallback;
    /**
     * fileCallback takes a single Uri from the openFileChooser path and fileCallbacks takes an
     * array from the showFileChooser path; every place that answers one passes a value and then
     * nulls the field, so the same request is not answered twice.
     */
    private ValueCallback<Uri[]> fileCallbacks;
    /**
     * Camera output target: photoPath comes from FileUtil.createPhotoPath and photoUri is its Uri.
     * Both are kept in fields because onActivityResult needs them after the camera activity
     * returns.
     */
    private Uri photoUri;
    private String photoPath;
    private Intent pendingIntent;

    /**
     * Created in initWebInfo only when the resolved URL is non-empty, so it can be null;
     * reportPeriodic sets its time to 120 seconds before each record.
     */
    private SecondTimeCalc.TimeEntry pageStat; // 时长数记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityStatus = 1;

        this.sceneData = IntentArgs.getSceneCommData(getIntent());
        // For scenes that must be forced on top, the window may show over the lock screen, dismiss
        // the keyguard and go fullscreen. The flags are set on the attributes object before
        // setContentView runs.
        if (this.sceneData != null && ViewStateManager.isForceShowOnTop(this.sceneData.scene, this.sceneData.subscene)) {
            LayoutParams params = getWindow().getAttributes();
            params.flags |= LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            params.flags |= LayoutParams.FLAG_DISMISS_KEYGUARD;
            params.flags |= LayoutParams.FLAG_FULLSCREEN;
        }
        if (this.sceneData != null && ViewStateManager.isForceShowFullscreen(this.sceneData.scene, this.sceneData.subscene)) {
            getWindow().getAttributes().flags |= LayoutParams.FLAG_FULLSCREEN;
        }


        // The page layout is wrapped in a drag layout with only the first direction enabled; when
        // a drag settles in the closed state, the activity finishes.
        BidirectionalDragLayout layout = new BidirectionalDragLayout(NewsWebViewPage.this);
        final View dragView = View.inflate(NewsWebViewPage.this, R.layout.newssdk_page_news_webview, null);
        layout.addView(dragView);
        layout.setDirectionEnabled(true, false);
        layout.setChangeListener(new BidirectionalDragLayout.DragFinishListener() {
            @Override
            public void onSettled(boolean closed) {
                if (closed) {
                    finish();
                }
            }
        });
        setContentView(layout);


        progressBar = (ProgressBar) findViewById(R.id.newswebviewpage_pb_progress);
        final View error = findViewById(R.id.newswebviewpage_newswebview_error);
        final LoadingView loading = (LoadingView) findViewById(R.id.newswebviewpage_newswebview_loading);
        rootView = findViewById(R.id.newswebviewpage_root);

        // Must run before the theme, the web view and SecondTimeCalc.registerUrl, because all
        // three read webInfo or pageStat.
        initWebInfo();
        titleBar = (CommonTitleBar) findViewById(R.id.newswebviewpage_newstitlebar);
        commentBar = (InfoPageCommentBar) findViewById(R.id.newswebviewpage_commentbar);

        titleBar.getRootView().setBackgroundColor(getResources().getColor(R.color.common_titlebar_bg));


        if (titleBar != null) {
            titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button first steps back through the web history and leaves the
                    // activity only when there is no page to return to.
                    if (!goBackInWebView()) {
                        onBackPressed();
                    }
                }
            });
            titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareNews(true);
                }
            });
            titleBar.setCloseButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleBar.showRightButton(false);
        }

        // Only with scene data is the page registered for detail-view state notifications, keyed
        // by scene, subscene and the URL's unique id. Without it the theme falls back to scene 0
        // and subscene 0.
        if (webInfo != null && webInfo.sceneData != null) {
            ViewStateManager.registerDetailListener(webInfo.sceneData.scene, webInfo.sceneData.subscene, webInfo.uniqueid, this);
            applyTheme(webInfo.sceneData.scene, webInfo.sceneData.subscene);
        } else {
            applyTheme(0, 0);
        }

        // Tapping the error view reloads the current page, but only while the web view still
        // exists.
        error.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });


        webView = (NewsWebView) findViewById(R.id.newswebviewpage_newswebview);
        // The web view gets the title bar, progress bar, loading view and error view so it can
        // drive them while pages load.
        webView.setNews(webInfo, titleBar, progressBar, loading, error);


        webView.setOnWebMessageListener(new NewsWebView.WebMessageHandler() {
            @Override
            public boolean handleWebMessage(WebView view, String url) {
                // Intercepts a page message of the form "$setCommentbarVisiable:<flag>". For
                // example "$setCommentbarVisiable:1" runs updateCommentBar when native web is
                // supported, while "0" or any other flag hides the bar. Returning true marks the
                // message as handled; any other URL returns false.
                if (url != null && url.startsWith("$setCommentbarVisiable:")) {
                    String visiable = url.substring("$setCommentbarVisiable:".length());


                    final String visiable_true = "1";
                    if (NewsSDK.isSupportNativeWeb() && visiable_true.equals(visiable)) {
                        updateCommentBar();
                    } else {
                        commentBar.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });

        // 选择上传文件图片
        webView.setopenFileChooserLister(new NewsWebView.openFileChooserLister() {
            @Override
            public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
                // The callback is stored before the chooser dialog opens so that onActivityResult
                // or CancelListener can answer it later.
                fileCallback = uploadMsg;
                showOptions();
            }
        });

        // 选择上传文件图片
        webView.setshowFileChooserLister(new NewsWebView.showFileChooserLister() {
            @Override
            public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback) {
                fileCallbacks = filePathCallback;
                showOptions();
            }
        });


        // Both timers start here. The heartbeat is never removed in onPause or onStop, so it keeps
        // firing while the page is in the background, but reportHeartbeat records nothing unless
        // the page is resumed.
        handler.sendEmptyMessageDelayed(MSG_RESET_HEARTBEAT_TIME, 10000L);// 每10秒上报一次
        handler.sendEmptyMessageDelayed(MSG_RESET_PERIODIC_TIME, 2 * DateUtils.MINUTE_IN_MILLIS);// 时长统计，每2分钟记录一次，交给SecondTimeCalc管理


        // pageStat may still be null here when no URL was resolved.
        SecondTimeCalc.registerUrl(pageStat);
        InViewNewsManager.addListener(this);

        // Any exception from WebViewHelper.init is swallowed so the page still opens.
        try {
            WebViewHelper.init(this);
        } catch (Exception e) {
        }
    }


    @Override
    protected void onResume() {
        activityStatus = 3;

        if (webView != null) {
            webView.onActivityResume();
        }
        // onCreate already queued a delayed periodic message. The check avoids queuing a second
        // one on the first resume. After a pause, which removes it, the timer restarts with a full
        // 2-minute delay.
        if (commentBar != null) {
            commentBar.onResume();
        }
        // resumeCalc is tied to re-arming the timer, so it runs only when no periodic message is
        // pending; on the first resume after onCreate the message from onCreate is still queued
        // and both steps are skipped.
        if (!handler.hasMessages(MSG_RESET_PERIODIC_TIME)) {
            handler.sendEmptyMessageDelayed(MSG_RESET_PERIODIC_TIME, 2 * DateUtils.MINUTE_IN_MILLIS);
            SecondTimeCalc.resumeCalc(pageStat);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        activityStatus = 2;
        // Drops the pending periodic message so no 2-minute record is added while paused; onResume
        // re-arms it.
        if (handler != null && handler.hasMessages(MSG_RESET_PERIODIC_TIME)) {
            handler.removeMessages(MSG_RESET_PERIODIC_TIME);
        }

        SecondTimeCalc.pauseCalc(this.sceneData, pageStat);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (handler != null && handler.hasMessages(MSG_RESET_PERIODIC_TIME)) {
            handler.removeMessages(MSG_RESET_PERIODIC_TIME);
        }
        // Repeats the timer removal and pauseCalc from onPause, so a page that goes from paused to
        // stopped calls pauseCalc twice.
        SecondTimeCalc.pauseCalc(this.sceneData, pageStat);
        super.onStop();
    }

    private void updateCommentBar() {
        // Looks the bar up again so this method works on the view even when it is called from the
        // web message callback.
        commentBar = (InfoPageCommentBar) findViewById(R.id.newswebviewpage_commentbar);

        // Hidden when login is unsupported, when there is no webInfo, or when the URL contains
        // "cmnt=0", e.g. "...?cmnt=0&x=1".
        if (!NewsSDK.isSupportLogin() || webInfo == null || webInfo.url.contains("cmnt=0")) {
            commentBar.setVisibility(View.GONE);
            return;
        }

        // 根据参数隐藏评论栏
        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras() && intent.getExtras().getBoolean(KEY_HIDECOMMENTBAR, false)) {
            commentBar.setVisibility(View.GONE);
            return;
        }

        if (null != webInfo) {
            // Loads comment data keyed by the raw URL and rptid, passes the title and URL as like
            // data, then refreshes the comment count.
            commentBar.startInitData(webInfo.rawurl, webInfo.rptid, new LikeData(webInfo.title, webInfo.url));
            commentBar.refreshCommentNum();
        }

        commentBar.setCommentBtnClickL(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != webInfo) {
                    // Opens the comment page; the boolean passed is true when the current comment
                    // count is 0, while the input field below always passes true.
                    CommentInfoPage.launch(NewsWebViewPage.this, 1, null, webInfo.rawurl, webInfo.rptid, commentBar.getCommentNum() == 0, sceneData);
                }
            }
        });

        commentBar.setInputOnclick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != webInfo) {
                    CommentInfoPage.launch(NewsWebViewPage.this, 1, null, webInfo.rawurl, webInfo.rptid, true, sceneData);
                }
            }
        });

        commentBar.setOnShareClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNews(true);
            }
        });

        // The bar becomes visible only after every hiding check above has passed.
        commentBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        activityStatus = 4;

        // The parent is read before destroy so the container can be emptied afterwards. webView is
        // nulled so later error-view taps and share requests skip it.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            webView.destroy();
            webView = null;
            parent.removeAllViews();
        }
        if (this.sceneData != null) {
            // Passes type 1, the same code that reportHeartbeat passes to
            // TimeCalcManager.addSecond.
            TimeCalcManager.checkScene(this.sceneData, 1);
        }
        if (this.sceneData != null && pageStat != null) {
            // The time entry is finished only when both the scene data and the entry exist.
            SecondTimeCalc.finishCalc(this.sceneData, pageStat);
        }
        super.onDestroy();
    }

    private boolean goBackInWebView() {
        // Returns true only when the web view moved back in its own history.
        return webView.tryGoBack();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the web view went back a page; otherwise default
        // handling runs and leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && goBackInWebView()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks the page source in this order: an initial NewsItem template, then an initial URL (url,
     * rawurl and unique id all come from it), then the "key_relateNews" extra parsed as
     * RelateNewsData, then the "key_web_info" extra parsed as JSON.
     */
    private void initWebInfo() {
        final Intent intent = getIntent();
        this.webInfo = new NewsWebView.WebInfoData(this.sceneData);
        final NewsItem initialNews = (NewsItem) IntentArgs.getInitialTemplate(intent);
        if (initialNews == null) {
            String url = IntentArgs.getInitialUrl(intent);
            if (!TextUtils.isEmpty(url)) {
                this.webInfo.url = url;
                this.webInfo.rawurl = url;
                this.webInfo.uniqueid = StringSplitter.toUniqueId(url);
            } else {
                final Bundle b = com.qihoo360.newssdk.view.launch.IntentArgs.getExtras(getIntent());
                if (b != null) {
                    String relateNews = b.getString("key_relateNews");
                    if (!TextUtils.isEmpty(relateNews)) {

                        RelateNewsData rndata = RelateNewsData.parse(relateNews);
                        this.webInfo.parseFrom(rndata);

                    } else {
                        // Unlike the other branches, this one replaces the instance built above
                        // with a new object instead of filling it.
                        this.webInfo = NewsWebView.WebInfoData.createFromJson(b.getString("key_web_info"));
                    }
                }
            }
        } else {
            this.webInfo.parseFrom(initialNews);
        }
        // A time entry is created only for a non-empty final URL; otherwise pageStat stays null
        // and the periodic records are skipped.
        if (!TextUtils.isEmpty(this.webInfo.url)) {
            this.pageStat = new SecondTimeCalc.TimeEntry(1, this.webInfo.url, 0);
        }
    }

    private void applyTheme(int scene, int subscene) {
        // The style resource is chosen from scene and subscene, and its theme attributes are read
        // through a TypedArray that is recycled at the end.
        int style = ThemeManager.getThemeRStyleWithScene(scene, subscene);
        TypedArray array = getResources().obtainTypedArray(style);
        if (null == array) {
            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The fallback 0xffffff has zero alpha, so a missing attribute leaves the root transparent
        // rather than white.
        int bgcolor = array.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0xffffff);
        rootView.setBackgroundColor(bgcolor);

        SceneBackgroundManager.SceneBackground background = SceneBackgroundManager.getBackground(scene, subscene);

        // A scene background overrides the themed color only for the two transparent styles, and
        // only when its value is non-empty.
        final boolean isTransparent = (style == ThemeManager.THEME_R_STYLE_TRANSPARENT
                || style == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE);

        if (isTransparent && background != null && !TextUtils.isEmpty(background.background)) {
            // 0: 颜色背景
            if (background.type == 0) {
                rootView.setBackgroundColor(Color.parseColor(background.background));
            }

            // 1: 图片文件背景
            if (background.type == 1) {
                // Type 1 treats the value as a file path. A missing file keeps the themed color,
                // and any error while decoding sets plain white.
                try {
                    File f = new File(background.background);
                    if (f.exists()) {
                        Bitmap b = BitmapFactory.decodeFile(background.background);
                        Drawable d = new BitmapDrawable(b);
                        rootView.setBackgroundDrawable(d);
                    }
                } catch (Throwable e) {
                    rootView.setBackgroundColor(Color.WHITE);
                }
            }
        }

        // The title bar and comment bar are themed with the same style as the page.
        if (titleBar != null) {
            titleBar.initTheme(style);
        }
        if (commentBar != null) {
            commentBar.initTheme(style);
        }

        if (progressBar != null && array != null) {
            Drawable progress = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_webview_progress_drawable);
            progressBar.setProgressDrawable(progress);
        }
        if (array != null) {
            array.recycle();
        }
    }

    private void shareNews(boolean landscape) {
        // Acts only when the flag is true and the web view still exists; both callers in this
        // class pass true.
        if (landscape && webView != null) {
            ShareData data = webView.getNewsData();
            // PageInfo copies the scene, refer and root scene chain and stype from webInfo for
            // reporting, and is assigned to the share data's image field in both branches.
            PageInfo pi = new PageInfo();
            if (webInfo != null && webInfo.sceneData != null) {
                pi.scene = webInfo.sceneData.scene;
                pi.subscene = webInfo.sceneData.subscene;
                pi.referScene = webInfo.sceneData.referScene;
                pi.referSubscene = webInfo.sceneData.referSubscene;
                pi.rootScene = webInfo.sceneData.rootScene;
                pi.rootSubscene = webInfo.sceneData.rootSubscene;
                pi.stype = webInfo.sceneData.stype;
            }

            if (data != null) {
                data.image = pi;
                data.extra = "detail_top";
                // The web view is handed to the dialog only when the share data has a claim URL;
                // otherwise null is passed.
                if (data.hasClaimUrl()) {
                    ShareDialog.create(this, rootView, webView, landscape).show2(data);
                } else {
                    ShareDialog.create(this, rootView, null, landscape).show2(data);
                }
            } else {
                // No share data from the page: fall back to the web view's current title and URL,
                // used for both url and shareUrl.
                data = new ShareData();
                data.title = webView.getTitle();
                data.url = webView.getUrl();
                data.shareUrl = webView.getUrl();
                data.image = pi;
                data.extra = "detail_top";
                ShareDialog.create(this, rootView, null, landscape).show2(data);
            }
        }
    }

    @Override
    public void forceHideIgnoreButtonNotify(boolean enable) {
    }

    @Override
    public void forceShowOnTopNotify(boolean enable) {
    }

    @Override
    public void forceShowFullscreenNotify(boolean enable) {
        // Sets or clears FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS
        // through addFlags or clearFlags, so disabling reverses exactly what enabling did.
        if (enable) {
            LayoutParams params = getWindow().getAttributes();
            params.flags |= LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            LayoutParams params = getWindow().getAttributes();
            params.flags &= (~LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void enableNoImageModeNotify(boolean enable) {
    }

    @Override
    public void forceJumpVideoDetailNotify(boolean forveJump) {

    }

    @Override
    public boolean showNews(final long taskId, final String newsJsonStr) {
        if (isDebug) {
            Log.d(TAG, "showNews taskId:" + taskId);
            Log.d(TAG, "showNews newsJsonStr:" + newsJsonStr);
            Log.d(TAG, "showNews mActivityStatus:" + activityStatus);
        }
        // The popup is attempted only while resumed; in any other state it returns false without
        // showing anything.
        if (activityStatus == 3) {
            return PopupHelper.showConfirmPopup(NewsWebViewPage.this, rootView, taskId, newsJsonStr);
        }
        return false;
    }

    static class PageHandler extends Handler {

        private final WeakReference<NewsWebViewPage> pageRef;

        public PageHandler(NewsWebViewPage page) {
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped and nothing is reposted,
            // which ends that timer.
            NewsWebViewPage page = this.pageRef.get();
            if (page == null) {
                return;
            }

            switch (msg.what) {
                case MSG_RESET_HEARTBEAT_TIME:
                    // Removing before reposting leaves at most one pending message of each kind,
                    // even if a duplicate had been queued.
                    removeMessages(MSG_RESET_HEARTBEAT_TIME);
                    page.reportHeartbeat();
                    sendEmptyMessageDelayed(MSG_RESET_HEARTBEAT_TIME, 10000L);
                    break;
                case MSG_RESET_PERIODIC_TIME:
                    removeMessages(MSG_RESET_PERIODIC_TIME);
                    page.reportPeriodic();
                    sendEmptyMessageDelayed(MSG_RESET_PERIODIC_TIME, 2 * DateUtils.MINUTE_IN_MILLIS);
                    break;
            }
        }
    }

    private void reportHeartbeat() {
        if (this.sceneData != null && activityStatus == 3) {
            // Adds 10 seconds on each heartbeat, matching the 10-second interval.
            TimeCalcManager.addSecond(this.sceneData, 1, 10);
        }
    }

    private void reportPeriodic() {
        if (this.sceneData != null && activityStatus == 3 && pageStat != null) {
            // 2 × 60000 ms / 1000 = 120 seconds, the same length as the timer period that triggers
            // this record.
            pageStat.time = (int) (2 * DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS);
            SecondTimeCalc.addTime(this.sceneData, pageStat);
        }
    }

    /*
     * 底部弹出一个dialog供用户选择从照相机/相册获取图片
     */
    public void showOptions() {
        // 底部弹出dialog布局
        LayoutInflater inflater = LayoutInflater.from(NewsWebViewPage.this);
        // Builds a bottom-anchored dialog offering camera or gallery. The dialog is shown first,
        // then its window content is replaced with this layout.
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.newssdk_webview_photosdialog, null);

        final AlertDialog dialog = new AlertDialog.Builder(NewsWebViewPage.this).create();
        dialog.show();
        // Cancelling by back or by an outside touch answers the pending callback with null. The
        // dismiss calls after a choice do not trigger this listener, so the callback stays pending
        // until onActivityResult.
        dialog.setOnCancelListener(new CancelListener());
        dialog.getWindow().setContentView(ll);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout pz = (LinearLayout) ll.findViewById(R.id.newssdk_webview_dialog_takephotos); // 拍照
        LinearLayout xc = (LinearLayout) ll.findViewById(R.id.newssdk_webview_dialog_photos); // 相册

        // 拍照
        pz.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 marks a camera result. The photo path and Uri are stored in
                // fields because onActivityResult reads them after the camera returns.
                pendingIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                photoPath = FileUtil.createPhotoPath();
                photoUri = FileUtil.pathToUri(photoPath);
                pendingIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(pendingIntent, 1);
                dialog.dismiss();
            }
        });

        // 相册
        xc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 marks a gallery pick from external image storage.
                pendingIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pendingIntent, 0);
                dialog.dismiss();
            }
        });

    }

    /*
     * dialog弹出选择框 Activity完成跳转后回调函数 requestCode为1表示拍照返回，为0表示从相册选择返回
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK answers both callbacks with null and clears them.
        if (resultCode != RESULT_OK) {
            if (null != fileCallback) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            if (null != fileCallbacks) {
                fileCallbacks.onReceiveValue(null);
                fileCallbacks = null;
            }
            return;
        } else if ((fileCallback == null && (fileCallbacks == null))) {
            return;
        }
        try {
            Uri uri = null;
            if (requestCode == 1) {
                // 拍照
                saveImageToGallery();
                uri = photoUri;
            } else if (requestCode == 0) {
                // For the gallery, the result is null when the chosen file is not a png or jpg.
                uri = getPathFromIntent(data);
            }
            // The array callback is checked first; a null uri yields a null array rather than an
            // empty one.
            if (fileCallbacks != null) {
                fileCallbacks.onReceiveValue(uri == null ? null : new Uri[]{uri});
                fileCallbacks = null;
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(uri);
                fileCallback = null;
            }
        } catch (Exception e) {
            // On any failure the pending callback is still answered with null so the page's file
            // chooser completes.
            e.printStackTrace();
            if (fileCallbacks != null) {
                fileCallbacks.onReceiveValue(null);
                fileCallbacks = null;
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }

    /*
     * 将相机拍摄类型的图片添加至相册中
     */
    private void saveImageToGallery() {
        File file = new File(photoPath);
        insertImageToMediaStore(file);
    }

    /** 将照相获得的文件插入照片库 */
    private void insertImageToMediaStore(File file) {
        ContentValues values = new ContentValues();
        // Registers the file by its absolute path in the "_data" column with a fixed image/jpeg
        // MIME type.
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
    }

    /*
     * 获得选择的文件路径
     */
    private Uri getPathFromIntent(Intent intent) {
        // Resolves the picked content Uri to a file path by reading the "_data" column of the
        // first row returned.
        Uri uri = intent.getData();
        String[] projection = {"_data"};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String str;
        try {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(projection[0]);
            str = cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The extension check is case-sensitive and exact: "a.jpg" and "a.JPG" pass, while "a.Jpg"
        // or "a.jpeg" fail, which shows a toast and returns null.
        if (str == null || !(str.endsWith(".png") || str.endsWith(".PNG") || str.endsWith(".jpg") || str.endsWith(".JPG"))) {
            Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            return FileUtil.pathToUri(str);
        }
    }

    /*
     * 对话框取消时需要把空结果回调给网页的文件选择回调，否则该回调不会结束
     */
    private class CancelListener implements DialogInterface.OnCancelListener {

        /**
         * Answers whichever callbacks are pending with null and clears them, so a cancelled dialog
         * does not leave the page's chooser waiting.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            // 取消时回调空结果
            if (null != fileCallback) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }

            if (null != fileCallbacks) {
                fileCallbacks.onReceiveValue(null);
                fileCallbacks = null;
            }
        }
    }
}
