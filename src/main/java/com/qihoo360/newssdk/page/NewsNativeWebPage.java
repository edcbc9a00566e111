/*
 * Hosts a single news article: a web view holds the body as a list header, and related news, ads
 * and comments are appended to the list beneath it. Each render runs as a chain of steps. The
 * page's render message or the first pull-load calls reloadContent, which clears the list and
 * optionally fetches related news. The reply posts MSG_RELATED_READY, whose handler calls
 * loadAdOrComments; that optionally fetches ads and posts MSG_AD_READY, whose handler calls
 * loadComments. Comments load page by page in an AsyncTask that merges server pages with a disk
 * cache, and localComments is shared between that task and the UI thread under the activity's
 * monitor. Lifecycle callbacks drive two repeating handler timers that report viewing time only
 * while the activity is resumed.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.RelateNewsData;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.display.SceneBackgroundManager;
import com.qihoo360.newssdk.control.dialog.PopupHelper;
import com.qihoo360.newssdk.control.InViewNewsListener;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.SecondTimeCalc;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.share.ShareData;
import com.qihoo360.newssdk.share.ShareDialog;
import com.qihoo360.newssdk.request.report.dot.PageInfo;
import com.qihoo360.newssdk.comment.CommentUtils;
import com.qihoo360.newssdk.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.util.FileUtil;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.ui.photowall.BidirectionalDragLayout;
import com.qihoo360.newssdk.video.comment.AsyncTaskHelper;
import com.qihoo360.newssdk.video.comment.CommentApi;
import com.qihoo360.newssdk.video.comment.LogUtils;
import com.qihoo360.newssdk.video.view.SimpleRefreshListView;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;
import com.qihoo360.newssdk.view.launch.IntentArgs;
import com.qihoo360.newssdk.page.adapter.ChannelListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements list item clicks, comment-bar callbacks, the in-view news popup hook, paged loading
 * from the list footer and the weak handler's message sink, so one instance wires every listener
 * to itself.
 */
public class NewsNativeWebPage extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, InfoPageCommentBar.OnCommentDone, InViewNewsListener,
        SimpleRefreshListView.OnLoadNextPageListener, WeakHandler.IWeakHandleMsg {
    private final static boolean DEBUG = NewsSDK.isDebug();
    private final static String TAG = NewsNativeWebPage.class.getSimpleName();
    /**
     * Intent extra holding a related-news JSON string; parseIntentData reads it only when neither
     * an initial template nor an initial URL is present.
     */
    public final static String KEY_RELATENEWS = "key_relateNews";
    /**
     * Intent extra holding a serialized WebInfoData; it is consulted only when the related-news
     * extra is empty.
     */
    public final static String KEY_WEB_INFO = "key_web_info";


    private CommonTitleBar titleBar;
    private NewsWebView webView;
    private SimpleRefreshListView listView;
    private ChannelListAdapter adapter;
    private InfoPageCommentBar commentBar;
    private View rootView;
    /**
     * Stays null when the article URL is empty, because parseIntentData creates it only for a
     * non-empty URL.
     */
    private SecondTimeCalc.TimeEntry refreshParams;

    /**
     * Lifecycle marker: 1 after create, 3 while resumed, 2 after pause, 4 after destroy; the stat
     * reporters and showNews act only when it is 3.
     */
    private int activityStatus = 0;

    /**
     * Built in parseIntentData from the intent, and read by almost every loader, so onCreate must
     * call parseIntentData before initViews.
     */
    private NewsWebView.WebInfoData webInfo;
    private SceneCommData sceneComm;
    private ViewGroup headerView;


    /**
     * Guards reloadContent so the page's render message and the first pull-load do not both start
     * a load; MSG_AD_READY clears it again.
     */
    private boolean contentRendered = false;
    /**
     * When false, a pull-load starts the content chain instead of paging comments; it becomes true
     * for the joke and question categories or once ads arrive.
     */
    private boolean commentsMode = false;

    //评论分享相关
    private boolean hasMoreComments = true;
    /**
     * One-based index of the next comment page to fetch; it advances only after a successful page
     * that reports more to come.
     */
    private int commentPage = 1;
    /**
     * Page size for comment requests, and also the cap on how many hot comments are shown.
     */
    private final int COUNT_PER_COMMENT_PAGE = 5;
    /**
     * Ensures the disk cache is merged into only the first comment page loaded in this activity.
     */
    private boolean commentCacheLoaded = false;
    /**
     * Comments posted here plus cached ones, newest first; written back to disk in onDestroy when
     * dirty, and guarded by the activity's monitor.
     */
    private List<InfoCommentData> localComments;
    /**
     * Set when the in-memory list differs from the disk cache, either from a new post or from a
     * merge that changed the cached list.
     */
    private boolean localCommentsDirty = false;
    /**
     * Kept so loadComments can refuse to start while a task is still running and onDestroy can
     * cancel it.
     */
    private AsyncTask<String, CommentListReturn, Object> commentTask;

    /**
     * The four message codes consumed by handleMsg; the two ready messages carry a List of
     * BaseTemplate in obj, or nothing.
     */
    private final int MSG_RELATED_READY = 241;
    private final int MSG_AD_READY = 242;
    private final int MSG_SCENE_REFRESH = 243;
    private final int MSG_STAT_REFRESH = 244;
    /**
     * The scene timer fires every 10 s, and the stat timer every 120 s, which matches the 120
     * written into refreshParams.time.
     */
    private final int SCENE_REPORT_DELAY = 10 * 1000;
    private final int STAT_REPORT_DELAY = 120 * 1000;
    /**
     * Created at the end of initViews, so no message may be posted before initViews has run.
     */
    private WeakHandler handler;

    /**
     * True only when the URL's relate style parses as 2 and webInfo supplies a relate_api; it
     * selects loadRelatedNews over going straight to ads or comments.
     */
    private boolean useRelateApi;
    private boolean useFeedRecommend = true;
    /**
     * Once the read-more row has been expanded, this stays false, so a later re-render shows the
     * full related list without folding it.
     */
    private boolean showMoreEnabled = true;
    /**
     * With 7 related items and folding active, items 0 to 2 are shown and a read-more row stands
     * in for items 3 to 6.
     */
    private final int RECOMMEND_PREVIEW_COUNT = 3;
    /**
     * Retained after rendering so the read-more click can insert the remaining items from it.
     */
    private List<BaseTemplate> recommendList;
    /**
     * Set when the URL contains "cmnt=0"; it hides the comment bar, disables pull-load and makes
     * loadComments a no-op.
     */
    private boolean noComments = false;

    private ProgressBar progressBar;
    private View.OnClickListener leftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Title-bar right button, which opens the share menu in its top variant.
     */
    private View.OnClickListener rightListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showShareMenu(true);
        }
    };

    /**
     * Sets up the window, wraps the inflated layout in a drag layout whose settle callback
     * finishes the activity, then starts the timers and applies the theme.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks creation; reporting stays off until onResume sets the status to 3.
        activityStatus = 1;
        sceneComm = IntentArgs.getSceneCommData(getIntent());
        // For scenes that must show on top, the window is allowed over the lock screen, dismisses
        // the keyguard and goes fullscreen.
        if (sceneComm != null && ViewStateManager.isForceShowOnTop(sceneComm.scene, sceneComm.subscene)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (sceneComm != null && ViewStateManager.isForceShowFullscreen(sceneComm.scene, sceneComm.subscene)) {
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // Keeps the soft keyboard hidden and stops it from resizing the layout; any failure while
        // setting this is ignored.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } catch (Exception e) {
        }
        // The inflated page becomes a child of the drag layout, so the drag layout, not rootView,
        // is the content view.
        BidirectionalDragLayout bidirectionalDragLayout = new BidirectionalDragLayout(this);
        rootView = View.inflate(this, R.layout.newssdk_page_news_native_webview, null);
        bidirectionalDragLayout.addView(rootView);
        // Dragging is enabled for the first direction argument only, and a drag that settles with
        // finish=true closes the page.
        bidirectionalDragLayout.setDirectionEnabled(true, false);
        bidirectionalDragLayout.setChangeListener(new BidirectionalDragLayout.DragFinishListener() {
            @Override
            public void onSettled(boolean finish) {
                if (finish) {
                    NewsNativeWebPage.this.finish();
                }
            }
        });
        setContentView(bidirectionalDragLayout);

        // The order matters: parseIntentData sets webInfo and noComments, which initViews reads,
        // and initViews creates the handler the next two lines post to.
        parseIntentData();
        initViews();
        // Starts both repeating timers; each handler case re-posts its own message, so a single
        // post keeps it running.
        handler.sendEmptyMessageDelayed(MSG_SCENE_REFRESH, SCENE_REPORT_DELAY);
        handler.sendEmptyMessageDelayed(MSG_STAT_REFRESH, STAT_REPORT_DELAY);
        // Registers the URL entry for time tracking; refreshParams may be null here when the URL
        // was empty.
        SecondTimeCalc.registerUrl(refreshParams);
        InViewNewsManager.addListener(this);
        // Themes by the root scene of the opening item, and falls back to scene 0/0 when none is
        // known.
        if (webInfo != null && webInfo.sceneData != null) {
            applyTheme(webInfo.sceneData.rootScene, webInfo.sceneData.rootSubscene);
        } else {
            applyTheme(0, 0);
        }
    }

    /**
     * Re-arms the stat timer only when none is pending, so resuming twice never doubles it, and
     * resumes the time entry together with the timer.
     */
    @Override
    protected void onResume() {
        if (commentBar != null)
            commentBar.onResume();
        activityStatus = 3;
        // Refreshes rows so anything that changed while the page was hidden is redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (webView != null)
            webView.onActivityResume();
        if (handler != null && !handler.hasMessages(MSG_STAT_REFRESH)) {
            handler.sendEmptyMessageDelayed(MSG_STAT_REFRESH, STAT_REPORT_DELAY);
            SecondTimeCalc.resumeCalc(refreshParams);
        }
        super.onResume();
    }

    /**
     * Stops the stat timer and pauses time accounting, so no time is reported while the page is
     * hidden.
     */
    @Override
    protected void onPause() {
        activityStatus = 2;
        if (handler != null && handler.hasMessages(MSG_STAT_REFRESH)) {
            handler.removeMessages(MSG_STAT_REFRESH);
        }
        SecondTimeCalc.pauseCalc(sceneComm, refreshParams);
        super.onPause();
    }

    /**
     * Repeats the pause logic because onStop may be reached without a matching resume.
     */
    @Override
    protected void onStop() {
        if (handler != null && handler.hasMessages(MSG_STAT_REFRESH)) {
            handler.removeMessages(MSG_STAT_REFRESH);
        }
        SecondTimeCalc.pauseCalc(sceneComm, refreshParams);
        super.onStop();
    }

    /**
     * Builds the title bar, list, header, comment bar and adapter, then creates the handler last.
     */
    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.newswebnative_newstitlebar);
        titleBar.setLeftButtonOnClickListener(leftListener);
        titleBar.setRightButtonOnClickListener(rightListener2);

        listView = (SimpleRefreshListView) findViewById(R.id.newswebnative_listview);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        initHeader();
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setOnLoadNextPageListener(this);
        listView.setOnItemClickListener(this);
        listView.setSmoothScrollbarEnabled(true);
        // Forwards the list's scroll to the web page, because the web view scrolls as a list
        // header and not inside itself.
        listView.setOnInterceptScrollListener(new SimpleRefreshListView.OnInterceptScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                try {
                    // Acts only while the web container is the first visible child; its negated
                    // top is the scrolled distance, e.g. a top of -300 sends 300.
                    View child = absListView.getChildAt(0);
                    if (child == null)
                        return;
                    if (child.getId() != R.id.newswebnative_container)
                        return;
                    if (webView != null) {
                        webView.callWebScrollEvent(-child.getTop());
                    }
                } catch (Exception e) {
                }
            }
        });

        // Runs after listView is assigned, because a comment-free article disables the list's
        // pull-load here.
        initCommentBar();

        int theme = 0;
        if (webInfo != null && webInfo.sceneData != null) {
            theme = ThemeManager.getThemeRStyleWithScene(webInfo.sceneData.rootScene, webInfo.sceneData.rootSubscene);
        } else {
            theme = ThemeManager.getThemeRStyleWithScene(0, 0);
        }
        // The adapter is themed the same way as applyTheme and is keyed by the raw URL and rptid
        // for its comment rows.
        adapter = new ChannelListAdapter(this, null, webInfo.rawurl, webInfo.rptid, theme);
        listView.setAdapter(adapter);

        // Until this line runs handler is null, so initHeader's callbacks depend on messages
        // arriving only after initViews completes.
        handler = new WeakHandler(this);
    }

    /**
     * Inflates the header holding the web view and registers the page-message, URL-change and
     * file-chooser hooks before setNews starts loading.
     */
    private void initHeader() {
        headerView = (ViewGroup) View.inflate(this, R.layout.newssdk_nativeweb_header, null);
        webView = (NewsWebView) headerView.findViewById(R.id.newswebnative_newswebview);
        webView.setSupportNativeCmtList(true);
        webView.setOnWebMessageListener(new NewsWebView.WebMessageHandler() {
            @Override
            public boolean handleWebMessage(WebView view, String message) {
                // The first "$contentRendered" message from the page starts the list chain once;
                // returning true marks the message as consumed.
                if (!contentRendered && message != null && message.startsWith("$contentRendered")) {
                    contentRendered = true;
                    reloadContent();
                    return true;
                }
                return false;
            }
        });
        webView.setWebContentChangedListener(new NewsWebView.IWebContentChanged() {
            @Override
            public void onUrlChanged(String url) {
                try {
                    // For the fixed error-page URL, pull-load and the comment bar are disabled;
                    // any other URL re-enables the bar if it had been disabled.
                    if ("http://m.look.360.cn/404.html".equals(url)) {
                        listView.setPullLoadEnable(false);
                        if (commentBar != null) {
                            commentBar.setEnabled(false);
                        }
                    } else {
                        if (commentBar != null && !commentBar.isEnabled()) {
                            commentBar.setEnabled(true);
                        }
                    }
                    // Resets the height to wrap content after each URL change, so the header
                    // resizes to the new page.
                    ViewGroup.LayoutParams params = webView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    webView.setLayoutParams(params);

                } catch (Throwable e) {
                }
            }

            @Override
            public void onTitleChanged(String title) {

            }

            @Override
            public void onPageFinished(String url) {

            }
        });
        // Stores the older single-URI callback and shows the camera or gallery dialog;
        // onActivityResult or the cancel listener later completes it.
        webView.setopenFileChooserLister(new NewsWebView.openFileChooserLister() {
            @Override
            public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadCallback = uploadMsg;
                showOptions();
            }
        });

        // Stores the array variant of the chooser callback; the result path checks this variant
        // first.
        webView.setshowFileChooserLister(new NewsWebView.showFileChooserLister() {

            @Override
            public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback) {
                uploadCallbackArray = filePathCallback;
                showOptions();
            }
        });

        listView.addHeaderView(headerView);
        // Without webInfo, setNews is skipped and the web view is never given content.
        if (webInfo != null) {
            progressBar = (ProgressBar) headerView.findViewById(R.id.newswebnative_pb_progress);
            LoadingView loadingView = (LoadingView) findViewById(R.id.newswebnative_loading);
            View netError = findViewById(R.id.newswebnative_neterror);
            // Tapping the network-error view reloads the web view.
            netError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView != null)
                        webView.reload();
                }
            });
            webView.setNews(webInfo, titleBar, progressBar, loadingView, netError);
        }
    }

    /**
     * Shows the comment bar only when the host supports login and the article allows comments,
     * then seeds it with this article's counts and like data.
     */
    private void initCommentBar() {
        commentBar = (InfoPageCommentBar) findViewById(R.id.newswebnative_commentbar);
        if (!NewsSDK.isSupportLogin()) {
            commentBar.setVisibility(View.GONE);
            return;
        }
        // Pull-load is also disabled here, so a comment-free article never pages comments from the
        // footer.
        if (noComments) {
            listView.setPullLoadEnable(false);
            commentBar.setVisibility(View.GONE);
            return;
        }
        commentBar.setVisibility(View.VISIBLE);

        if (webInfo != null) {
            // Seeds the bar with the article's ids and like data, then fetches the current comment
            // count.
            commentBar.startInitData(webInfo.rawurl, webInfo.rptid, new LikeData(webInfo.title, webInfo.url));
            commentBar.refreshCommentNum();
        }
        //设置回调,在commentBar提交评论成功时会被调用
        commentBar.setCommentDoneListener(this);
        commentBar.setCommentBtnClickL(this);
        commentBar.setOnShareClick(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStatus = 4;

        try {
            // The web view is detached from its parent before destroy, and everything in this
            // block swallows failures, so a teardown error cannot stop the scene accounting below.
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeAllViews();
                webView.destroy();
                webView = null;
            }
            // Saves the merged and locally posted comments, so the next visit can combine them
            // with the server list.
            if (localCommentsDirty && webInfo != null)
                CommentUtils.writeCachetoDisk(this, webInfo.rawurl, localComments);
            // Cancels a comment load still in flight, so it does not post results into a destroyed
            // activity.
            AsyncTaskHelper.cancelTask(true, commentTask);
        } catch (Exception e) {
        }
        // Closes the scene timing and then finishes the URL time entry, but only when the intent
        // supplied scene data.
        if (sceneComm != null) {
            TimeCalcManager.checkScene(sceneComm, 1);
        }
        if (sceneComm != null && refreshParams != null) {
            SecondTimeCalc.finishCalc(sceneComm, refreshParams);
        }

    }

    /**
     * Synchronized on the activity because the comment task adds the cached comments to the same
     * list from a background thread.
     */
    private synchronized void addLocalComment(InfoCommentData comment) {
        if (comment != null) {
            if (localComments == null)
                localComments = new ArrayList<InfoCommentData>();
            // Inserting at index 0 keeps the list newest first, matching the order in which the
            // cache is written.
            localComments.add(0, comment);
            localCommentsDirty = true;
        }
    }

    /**
     * Fills webInfo from the intent, then derives the list mode, the comment switch and the time
     * entry from it.
     */
    private void parseIntentData() {
        final Intent intent = getIntent();
        webInfo = new NewsWebView.WebInfoData(sceneComm);
        String category = "";
        // Sources are tried in order: an initial NewsItem template, an initial URL, a related-news
        // JSON extra, then a WebInfoData JSON extra.
        NewsItem data = (NewsItem) IntentArgs.getInitialTemplate(intent);
        if (data == null) {
            String initUrl = IntentArgs.getInitialUrl(intent);
            if (!TextUtils.isEmpty(initUrl)) {
                webInfo.url = initUrl;
                webInfo.rawurl = initUrl;
                // A bare URL serves as both the display and raw URL, and its unique id is derived
                // from it.
                webInfo.uniqueid = StringSplitter.makeUniqueId(initUrl);
            } else {
                Bundle bundle = IntentArgs.getExtras(getIntent());
                if (bundle != null) {
                    String relateString = bundle.getString(KEY_RELATENEWS);
                    if (!TextUtils.isEmpty(relateString)) {
                        RelateNewsData relate = RelateNewsData.createFromJson(relateString);
                        webInfo.parseFrom(relate);
                    } else {
                        // This replaces the object built above, so webInfo ends up with whatever
                        // createFromJson returns.
                        webInfo = NewsWebView.WebInfoData.createFromJson(bundle.getString(KEY_WEB_INFO));
                    }
                }
            }
        } else {
            webInfo.parseFrom(data);
            category = data.category;
        }
        // The category is set only on the template path; for "duanzi" or "q" the list skips
        // recommendations and ads and goes straight to comments.
        if ("duanzi".equals(category) || "q".equals(category)) {
            useFeedRecommend = false;
            useRelateApi = false;
            commentsMode = true;
        } else {
            useFeedRecommend = true;
            // The relate API is used only when the URL's relate style is 2 and a relate endpoint
            // is known.
            if (ActivityLauncher.parseRelateStyle(webInfo.url) == 2 && !TextUtils.isEmpty(webInfo.relate_api)) {
                useRelateApi = true;
            } else {
                useRelateApi = false;
            }
        }
        // For example, a URL with "?a=1&cmnt=0" sets noComments, which turns comments off for the
        // whole page.
        if (!TextUtils.isEmpty(webInfo.url))
            noComments = webInfo.url.contains("cmnt=0");

        if (!TextUtils.isEmpty(webInfo.url)) {
            refreshParams = new SecondTimeCalc.TimeEntry(4, webInfo.url, 0);
        }
    }

    /**
     * Called every 10 s; it adds time only while resumed, so paused intervals are dropped.
     */
    private void reportSceneStat() {
        if (sceneComm != null && activityStatus == 3) {
            TimeCalcManager.addSecond(sceneComm, 1, 10);
        }
    }

    /**
     * Reports 120 s per tick while resumed, and onPause and onStop cancel the timer so hidden time
     * is excluded.
     */
    private void reportRefreshStat() {
        if (sceneComm != null && activityStatus == 3) {
            refreshParams.time = 120;
            SecondTimeCalc.addTime(sceneComm, refreshParams);
        }
    }

    /**
     * Builds a fresh task for each load, since an AsyncTask can execute only once; loadComments
     * replaces the field on each call.
     */
    private AsyncTask<String, CommentListReturn, Object> createCommentTask() {
        return new AsyncTask<String, CommentListReturn, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                CommentListReturn commentList = null;
                try {
                    // Hot comments are fetched only with the first page, and publishProgress
                    // renders them on the UI thread before the regular list.
                    if (commentPage == 1) {
                        CommentListReturn hotList = CommentApi.getHotCommentList(NewsNativeWebPage.this, webInfo.rawurl, webInfo.rptid);
                        publishProgress(hotList);
                    }

                    // Requests the current page of regular comments, COUNT_PER_COMMENT_PAGE at a
                    // time.
                    commentList = CommentApi.getCommentList(NewsNativeWebPage.this, 1, null, webInfo.rawurl, webInfo.rptid,
                            commentPage, COUNT_PER_COMMENT_PAGE);

                    if (!commentCacheLoaded) {
                        commentCacheLoaded = true;
                        List<InfoCommentData> cached = CommentUtils.getCacheData(NewsNativeWebPage.this, webInfo.rawurl);
                        if (cached != null && cached.size() > 0) {
                            int preSize = cached.size();
                            // Merges the cached comments into the server page; a change in the
                            // cached list's size marks the cache dirty, so onDestroy rewrites it.
                            commentList.commentListData = CommentUtils.combineComments(commentList.commentListData, cached);
                            if (preSize != cached.size())
                                localCommentsDirty = true;
                        }
                        // Comments posted while this load ran (addLocalComment) are already shown,
                        // so they are not merged into the page; they stay in front of the cache.
                        synchronized (NewsNativeWebPage.this) {
                            if (localComments != null && cached != null) {
                                localComments.addAll(cached);
                            } else if (cached != null) {
                                localComments = cached;
                            }
                        }
                    }

                    // The reported total never falls below what is shown or the locally counted
                    // number: e.g. total 3, 5 items and a counter of 7 give 7.
                    if (commentList.total < commentList.commentListData.size())
                        commentList.total = commentList.commentListData.size();
                    int actionCount = ActionCounter.getCommentNum(webInfo.rawurl);
                    commentList.total = Math.max(commentList.total, actionCount);
                } catch (Throwable e) {
                }
                // Any failure ends up here, returning null when the request itself failed, which
                // onPostExecute treats as the end of paging.
                return commentList;
            }

            @Override
            protected void onProgressUpdate(CommentListReturn... result) {
                try {
                    if (result != null && result.length > 0) {
                        CommentListReturn data = result[0];
                        if (data != null && data.commentListData != null && data.commentListData.size() > 0) {
                            // The hot section is headed by a "tagTip_" tag row that is removed
                            // before being re-added, so a repeated first-page load does not
                            // duplicate the heading.
                            String hotCommentTip = "tagTip_" + getString(R.string.news_native_hotcomment);
                            adapter.removeData(hotCommentTip);
                            adapter.addData(hotCommentTip);
                            // Shows at most COUNT_PER_COMMENT_PAGE hot comments: 8 returned shows
                            // the first 5.
                            if (data.commentListData.size() > COUNT_PER_COMMENT_PAGE)
                                adapter.addAll(data.commentListData.subList(0, COUNT_PER_COMMENT_PAGE));
                            else
                                adapter.addAll(data.commentListData);
                            // The display mode is moved to the end of the hot section, which is
                            // where the comment icon scrolls to.
                            adapter.setDisplayMode(adapter.getCount());
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                }
                super.onProgressUpdate(result);
            }

            @Override
            protected void onPostExecute(Object result) {
                try {
                    // The item count before this page is used below to detect a first page that
                    // added nothing.
                    int bakCount = adapter.getCount();
                    // A null result ends paging in the footer with state 2, the same state used
                    // when no more pages exist; state 1 means more remain.
                    if (result == null) {
                        listView.loadFinish(2);
                    } else {
                        CommentListReturn data = (CommentListReturn) result;
                        setNoCommentTip(false);
                        if (data.errno == 0) {
                            // On the first page, a "new comments" heading is placed before the
                            // regular comments and the display mode is moved to just after it.
                            if (commentPage == 1 && data != null && data.commentListData != null && data.commentListData.size() > 0) {
                                String newCommentTip = "tagTip_" + getString(R.string.news_native_newcomment);
                                adapter.removeData(newCommentTip);
                                adapter.addData(newCommentTip);
                                adapter.setDisplayMode(adapter.getCount());
                            }
                            adapter.addAll(data.commentListData);
                            adapter.notifyDataSetChanged();
                            commentBar.setCommentNum(data.total);
                            // Stores the total so a later visit can raise a smaller server total
                            // up to it.
                            ActionCounter.setCommentNum(webInfo.rawurl, data.total);
                            // The page counter advances only when the server signals another page,
                            // so a failed page is never skipped.
                            if (data.next == 0) {
                                listView.loadFinish(2);
                                hasMoreComments = false;
                            } else {
                                commentPage += 1;
                                listView.loadFinish(1);
                            }
                        } else {
                            listView.loadFinish(2);
                            hasMoreComments = false;
                        }
                    }

                    // commentPage is read after the increment, so this fires only when the first
                    // load added no items and did not advance the page; the no-comment tip is then
                    // shown.
                    if (commentPage == 1 && bakCount >= adapter.getCount()) {
                        hasMoreComments = false;
                        setNoCommentTip(true);
                    }

                } catch (Exception e) {

                }
                super.onPostExecute(result);
            }
        };
    }

    /**
     * Starts a comment load unless comments are off or a previous task has not yet finished, so
     * overlapping page requests never run.
     */
    private void loadComments() {
        if (noComments) {
            return;
        }
        if (commentTask != null && (commentTask.getStatus() != AsyncTask.Status.FINISHED))
            return;
        commentTask = createCommentTask();
        commentTask.execute("");
    }

    /**
     * Clears every list item, then restarts the chain either at related news or directly at ads or
     * comments.
     */
    private void reloadContent() {
        if (adapter != null) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
        if (useRelateApi) {
            loadRelatedNews();
        } else {
            loadAdOrComments();
        }
    }

    /**
     * Requests related news with the info-page news subscene, inheriting refer and root scenes
     * from the intent, and hands the reply to handleMsg.
     */
    private void loadRelatedNews() {
        if (webInfo == null)
            return;
        String relate_extra = "";
        if (webInfo.otherData != null && !TextUtils.isEmpty(webInfo.otherData.u)) {
            relate_extra = webInfo.otherData.u;
        }
        SceneCommData sceneData = new SceneCommData();
        sceneData.scene = NewsSDK.getNewsInfoPageScene();
        sceneData.subscene = NewsSDK.getNewsInfoPageSubsceneNews();
        if (sceneComm != null) {
            sceneData.referScene = sceneComm.referScene;
            sceneData.referSubscene = sceneComm.referSubscene;
            sceneData.rootScene = sceneComm.rootScene;
            sceneData.rootSubscene = sceneComm.rootSubscene;
            sceneData.stype = sceneComm.stype;
        }
        sceneData.showBottomDivider = true;

        PolicyApply.requestByType(this, sceneData, 0, relate_extra, 0L, 0L, webInfo.relate_api,
                new PolicyApply.ResponseCallback() {
                    @Override
                    public void onResponse(List<BaseTemplate> obj) {
                        // Posting through the handler moves the result onto the handler's thread,
                        // where handleMsg renders it and continues the chain.
                        Message msg = handler.obtainMessage(MSG_RELATED_READY);
                        msg.obj = obj;
                        msg.sendToTarget();
                    }
                });

    }

    /**
     * Continues the chain: in feed-recommend mode it requests ads, otherwise it loads comments
     * directly.
     */
    private void loadAdOrComments() {
        if (useFeedRecommend) {
            String extra = "";
            if (webInfo != null && webInfo.otherData != null && !TextUtils.isEmpty(webInfo.otherData.u)) {
                if (!TextUtils.isEmpty(webInfo.otherData.u))
                    extra = webInfo.otherData.u;
            }
            // Without sceneData no ad is requested on this path, so MSG_AD_READY is sent empty
            // and comments are loaded from there.
            if (webInfo != null && webInfo.sceneData != null) {
                SceneCommData sceneData = new SceneCommData();
                sceneData.scene = NewsSDK.getNewsInfoPageScene();
                sceneData.subscene = NewsSDK.getNewsInfoPageSubsceneAd();
                sceneData.referScene = webInfo.sceneData.referScene;
                sceneData.referSubscene = webInfo.sceneData.referSubscene;
                sceneData.rootScene = webInfo.sceneData.rootScene;
                sceneData.rootSubscene = webInfo.sceneData.rootSubscene;
                sceneData.stype = webInfo.sceneData.stype;
                // Ads are requested with the info-page ad subscene and the scene lineage from
                // webInfo; the reply is always forwarded, even when empty, so comments still load.
                NewsApi.loadNewsListByJson(this, sceneData, 0,
                        extra, null, new NewsApi.ResponseCallback() {
                            @Override
                            public void onResponse(Request request, List<BaseTemplate> obj, int offset) {
                                Message msg = handler.obtainMessage(MSG_AD_READY);
                                msg.obj = obj;
                                msg.sendToTarget();
                            }
                        });
            } else {
                handler.sendEmptyMessage(MSG_AD_READY);
            }
        } else {
            loadComments();
        }
    }

    /**
     * Adds or removes the no-comment tip row; removing before adding keeps at most one such row.
     */
    private void setNoCommentTip(boolean show) {
        if (show) {
            if (adapter != null) {
                adapter.removeData("暂无评论");
                adapter.addData("暂无评论");
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter != null) {
                adapter.removeData("暂无评论");
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A footer pull starts the content chain when not in comment mode, loads the next comment page
     * while pages remain, and otherwise just closes the footer.
     */
    @Override
    public void onLoadNextPage() {
        if (!commentsMode) {
            if (!contentRendered) {
                contentRendered = true;
                reloadContent();
            }
        } else if (hasMoreComments) {
            loadComments();
        } else {
            listView.loadFinish(2);
        }
    }

    /**
     * The comment icon toggles between jumping to the comment section and returning to the top;
     * the share button opens the bottom share variant.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cbar_commenticon) {
            // The icon is ignored while the loading overlay is visible.
            View view = findViewById(R.id.newswebnative_loading);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return;
            }
            int firstPos = listView.getFirstVisiblePosition();
            int dMode = adapter.getDisplayMode();
            int lastVisible = listView.getLastVisiblePosition();
            // Jumps down only when the comment section starts below the visible range; otherwise
            // it scrolls back to the top.
            if (dMode > firstPos && dMode > lastVisible) {
                // With display mode 6 and one header, the list position is 6, clamped to between 0
                // and the last row.
                int selection = Math.max(0, dMode + listView.getHeaderViewsCount() - 1);
                selection = Math.min(selection, listView.getCount() - 1);
                listView.setSelection(selection);
                LogUtils.log("NewsNativeWebPage setSelection selection ==" + selection);
                // After 200 ms, if the jump has reached the end of the list, the footer is closed
                // in state 2.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getLastVisiblePosition() >= listView.getCount() - 1) {
                            listView.loadFinish(2);
                        }
                    }
                }, 200);

            } else {
                listView.setSelection(0);
                LogUtils.log("NewsNativeWebPage setSelection selection ==" + 0);
            }
        } else if (v.getId() == R.id.cbar_sharebtn) {
            showShareMenu(false);
        }
    }

    /**
     * On a successful post, the comment is inserted at the display-mode index, under the "new
     * comments" heading, which is created when missing.
     */
    @Override
    public void onCommentDone(final CommentSendReturn data) {
        if (data != null && data.errno == 0) {
            String newCommentTip = "tagTip_" + getString(R.string.news_native_newcomment);
            // The heading goes at the display-mode index, and the display mode is then reset to
            // the last index before the comment is inserted there.
            if (!adapter.containData(newCommentTip)) {
                adapter.addData(newCommentTip, adapter.getDisplayMode());
                adapter.setDisplayMode(adapter.getCount() - 1);
            }
            adapter.addData(data.commentData, adapter.getDisplayMode());
            adapter.notifyDataSetChanged();
            // Records the comment for the disk cache and bumps the visible count by one without
            // contacting the server.
            addLocalComment(data.commentData);
            if (commentBar != null)
                commentBar.setCommentNum(commentBar.getCommentNum() + 1);
            setNoCommentTip(false);
        }
    }

    /**
     * Maps the clicked row to an adapter index and acts by the adapter's relative view type;
     * errors are logged only in debug builds.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Header rows are counted in position, so they are subtracted to get the adapter
            // index.
            int pos = position - listView.getHeaderViewsCount();
            switch (adapter.getRelativeViewType(pos)) {
                case 1: // comment item
                    InfoCommentData data = (InfoCommentData) adapter.getItem(pos);
                    // Opens the comment detail page and passes whether the comment has no sub
                    // replies.
                    CommentInfoPage.launch(this, 0, data, webInfo.rawurl, webInfo.rptid, (data.sub_num == 0), sceneComm);
                    break;
                case 2: // "read more" item
                    // Replaces the read-more row with the folded items: with 7 related items,
                    // items 3 to 6 are inserted at its index and the display mode moves by -1+4=3.
                    adapter.removeData(pos);
                    if (recommendList.size() > RECOMMEND_PREVIEW_COUNT) {
                        List<BaseTemplate> objs = recommendList.subList(RECOMMEND_PREVIEW_COUNT, recommendList.size());
                        adapter.addAll(objs, pos);
                        if (objs != null) {
                            adapter.setDisplayMode(adapter.getDisplayMode() - 1 + objs.size());
                        }
                    }
                    // Disables folding for later renders once the reader has expanded it.
                    showMoreEnabled = false;
                    adapter.notifyDataSetChanged();
                    ReportHelper.reportSceneClickFull(this, sceneComm, "read_more", "t_detail", "", "", "");
                    break;
                case 3: // "no comment" tip
                    if (NewsSDK.isSupportLogin()) {
                        // Tapping the no-comment tip opens the comment input, but only where login
                        // is supported.
                        commentBar.showCommentInput();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }
    }

    /**
     * Runs each step of the loading chain and re-arms the repeating timers; any exception is
     * swallowed so a bad payload cannot end the chain.
     */
    @Override
    public void handleMsg(Message msg) {
        try {
            switch (msg.what) {
                case MSG_RELATED_READY:
                    try {
                        recommendList = (List<BaseTemplate>) msg.obj;
                        if (recommendList != null && recommendList.size() > 0) {
                            // findAd becomes true once any related item has displayType 61, and
                            // count is the number of RelateNewsData items; folding applies only
                            // when findAd is true.
                            boolean findAd = false;
                            int count = 0;
                            for (int i = 0; i < recommendList.size(); i++) {
                                BaseTemplate obj = recommendList.get(i);
                                if (obj != null && obj instanceof RelateNewsData) {
                                    count += 1;
                                    RelateNewsData data = (RelateNewsData) obj;
                                    if (findAd == false && data.displayType != 61)
                                        continue;
                                    findAd = true;
                                }
                            }
                            if (count > 0) {
                                String recommendTip = "tagTip_" + getString(R.string.news_native_recommend);
                                adapter.removeData(recommendTip);
                                adapter.addData(recommendTip);
                                // The whole list is shown when folding is disabled or no matching
                                // item exists; otherwise more than three items are folded behind a
                                // read-more row.
                                if (!showMoreEnabled || !findAd) {
                                    adapter.addAll(recommendList);
                                } else {
                                    if (recommendList.size() > RECOMMEND_PREVIEW_COUNT) {
                                        adapter.addAll(recommendList.subList(0, RECOMMEND_PREVIEW_COUNT));
                                        ChannelListAdapter.ReadMoreItem item = new ChannelListAdapter.ReadMoreItem("查看更多");
                                        item.sceneData = sceneComm;
                                        adapter.addData(item);
                                    } else {
                                        adapter.addAll(recommendList);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                adapter.setDisplayMode(adapter.getCount());
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Runs even when the related list is empty or rendering failed, so ads and
                    // comments still load.
                    loadAdOrComments();
                    break;
                case MSG_AD_READY:
                    // Ads finishing switches the page to comment mode and clears contentRendered,
                    // so later pulls page comments.
                    contentRendered = false;
                    commentsMode = true;
                    if (msg.obj != null) {
                        List<BaseTemplate> list = (List<BaseTemplate>) msg.obj;
                        if (list != null && list.size() > 0) {
                            adapter.addAll(list);
                            adapter.notifyDataSetChanged();
                            adapter.setDisplayMode(adapter.getCount());
                        }
                    }
                    loadComments();
                    break;
                case MSG_SCENE_REFRESH:
                    // Pending copies are removed before re-posting, so the timer never runs twice.
                    handler.removeMessages(MSG_SCENE_REFRESH);
                    reportSceneStat();
                    handler.sendEmptyMessageDelayed(MSG_SCENE_REFRESH, SCENE_REPORT_DELAY);
                    break;
                case MSG_STAT_REFRESH:
                    handler.removeMessages(MSG_STAT_REFRESH);
                    reportRefreshStat();
                    handler.sendEmptyMessageDelayed(MSG_STAT_REFRESH, STAT_REPORT_DELAY);
                    break;
                default:
                    break;
            }


        } catch (Exception e) {

        }
    }

    /**
     * Called by the in-view news manager, and shows the confirm popup only while this page is
     * resumed; the return value reports whether it was shown.
     */
    @Override
    public boolean showNews(long taskId, String json) {
        if (DEBUG) {
            Log.d(TAG, "showNews taskId:" + taskId);
            Log.d(TAG, "showNews newsJsonStr:" + json);
            Log.d(TAG, "showNews mActivityStatus:" + activityStatus);
        }
        boolean ret = false;
        if (activityStatus == 3) {
            ret = PopupHelper.showConfirmPopup(this, rootView, taskId, json);
        }
        return ret;
    }

    /**
     * isTop picks the "detail_top" or "detail_bottom" extra; the scene info rides in the image
     * field of the share data.
     */
    private void showShareMenu(boolean isTop) {
        if (webView != null) {
            String extra = isTop ? "detail_top" : "detail_bottom";
            ShareData sd = webView.getNewsData();
            PageInfo info = new PageInfo();
            // Scene fields are copied only when webInfo carries sceneData.
            if (webInfo.sceneData != null) {
                info.scene = webInfo.sceneData.scene;
                info.subscene = webInfo.sceneData.subscene;
                info.referScene = webInfo.sceneData.referScene;
                info.referSubscene = webInfo.sceneData.referSubscene;
                info.rootScene = webInfo.sceneData.rootScene;
                info.rootSubscene = webInfo.sceneData.rootSubscene;
                info.stype = webInfo.sceneData.stype;
            }
            // Share data taken from the page is preferred; with a claim URL the dialog also
            // receives the web view.
            if (sd != null) {
                sd.image = info;
                sd.extra = extra;
                if (sd.hasClaimUrl()) {
                    ShareDialog dialog = ShareDialog.create(this, rootView, webView, isTop);
                    dialog.setNativeOpen(true);
                    dialog.show2(sd);
                } else {
                    ShareDialog dialog = ShareDialog.create(this, rootView, null, isTop);
                    dialog.setNativeOpen(true);
                    dialog.show2(sd);
                }
            } else {
                // Without page data, a minimal share is built from the web view's current title
                // and URL.
                ShareData data = new ShareData();
                data.title = webView.getTitle();
                data.url = webView.getUrl();
                data.shareUrl = webView.getUrl();
                data.image = info;
                data.extra = extra;
                ShareDialog dialog = ShareDialog.create(this, rootView, null, isTop);
                dialog.setNativeOpen(true);
                dialog.show2(data);
            }

        }
    }

    /**
     * Chooser state shared by the dialog, the cancel listener and onActivityResult; each callback
     * is nulled after it receives one value.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackArray;
    private Uri cameraImageUri;
    private String cameraImagePath;
    private Intent chooserIntent;

    /**
     * Shows a bottom dialog offering camera or gallery; each choice starts an activity and closes
     * the dialog, while cancelling completes any pending callback with null.
     */
    public void showOptions() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.newssdk_webview_photosdialog, null);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        // The dialog is shown before its window content is set, so its window exists when
        // setContentView and setGravity are called.
        dialog.show();
        dialog.setOnCancelListener(new FileChooserCancelListener());
        dialog.getWindow().setContentView(linearLayout);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout take_photos = (LinearLayout) linearLayout.findViewById(R.id.newssdk_webview_dialog_takephotos);
        LinearLayout photos = (LinearLayout) linearLayout.findViewById(R.id.newssdk_webview_dialog_photos);

        take_photos.setOnClickListener(new View.OnClickListener() {// 拍照上传


            @Override
            public void onClick(View v) {
                //调用相机
                chooserIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture is written to a fresh file path whose URI goes to the camera;
                // request code 1 marks the camera in onActivityResult.
                cameraImagePath = FileUtil.newCameraImagePath();
                cameraImageUri = FileUtil.getUriForPath(cameraImagePath);
                chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(chooserIntent, 1);

                dialog.dismiss();

            }
        });

        // Request code 0 marks a gallery pick in onActivityResult.
        photos.setOnClickListener(new View.OnClickListener() {//从相册或手机相册上传
            @Override
            public void onClick(View v) {
                chooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(chooserIntent, 0);
                dialog.dismiss();
            }
        });
    }

    /**
     * Delivers the chosen image to whichever chooser callback is pending; a cancelled or failed
     * result delivers null so the page's chooser completes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            if (uploadCallbackArray != null) {
                uploadCallbackArray.onReceiveValue(null);
                uploadCallbackArray = null;
            }
            return;
        }
        // Nothing is pending, for example after a cancel already delivered null, so the result is
        // dropped.
        if (null == uploadCallback && null == uploadCallbackArray)
            return;

        try {
            Uri uri = null;
            // A camera result is first registered with the media store, and the pre-chosen URI is
            // returned; a gallery result is resolved from the picked row.
            if (requestCode == 1) {
                // 相机
                saveCapturedPhoto();
                uri = cameraImageUri;
            } else if (requestCode == 0) {
                // 相册
                uri = getPickedImageUri(data);
            }

            // The array callback is checked first, and a null URI is passed as null rather than as
            // an empty array.
            if (uploadCallbackArray != null) {
                uploadCallbackArray.onReceiveValue(uri == null ? null : new Uri[]{uri});
                uploadCallbackArray = null;
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(uri);
                uploadCallback = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (uploadCallbackArray != null) {
                uploadCallbackArray.onReceiveValue(null);
                uploadCallbackArray = null;
            }
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        }
    }

    /**
     * Completes both callbacks with null when the chooser dialog is dismissed without a choice.
     */
    private class FileChooserCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {

            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            if (uploadCallbackArray != null) {
                uploadCallbackArray.onReceiveValue(null);
                uploadCallbackArray = null;
            }
        }

    }

    // 拍照保存图片
    private void saveCapturedPhoto() {
        // Depends on cameraImagePath having been set by the camera option before the capture
        // started.
        saveImageToGallery(new File(cameraImagePath));
    }

    // Android系统加入拍照的照片到系统图片的数据库
    private void saveImageToGallery(File photoFile) {
        // Adds a media-store row with the file path and a JPEG MIME type, so the photo becomes
        // visible to gallery apps.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
    }

    /**
     * 去查找选择的图片
     */
    private Uri getPickedImageUri(Intent data) {
        // Looks up the picked item's file path through the media store's DATA column.
        Uri selectedImage = data.getData();
        //查询选择图片
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor c = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String picturePath;
        try {
            c.moveToFirst();
            //返回 图片所在的路径
            int columnIndex = c.getColumnIndex(filePathColumn[0]);
            picturePath = c.getString(columnIndex);
        } finally {
            c.close();
        }
        //根据不同的方式选择图片做处理
        if (picturePath != null && (picturePath.endsWith(".png") || picturePath.endsWith(".PNG") || picturePath.endsWith(".jpg") || picturePath.endsWith(".JPG"))) {
            // Only paths ending in .png, .PNG, .jpg or .JPG pass: "a.Jpg" and "a.jpeg" are
            // rejected with a toast and null.
            return FileUtil.getUriForPath(picturePath);
        } else {
            Toast.makeText(NewsNativeWebPage.this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
        }
        return null;

    }


    /**
     * Resolves the theme style from the root scene, applies its background to the root and header,
     * and lets transparent styles take a per-scene color or image.
     */
    private void applyTheme(int rootScene, int rootSubscene) {
        final int style = ThemeManager.getThemeRStyleWithScene(rootScene, rootSubscene);
        TypedArray typedArray = getResources().obtainTypedArray(style);
        if (typedArray == null) {
            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        final int defaultColor = 0xffffff;
        int color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, defaultColor);
        rootView.setBackgroundColor(color);
        headerView.setBackgroundColor(color);
        // The scene background overrides the theme only for the two transparent styles and only
        // when it is non-empty.
        SceneBackgroundManager.SceneBackground bg = SceneBackgroundManager.getBackground(rootScene, rootSubscene);
        if ((style == ThemeManager.THEME_R_STYLE_TRANSPARENT || style == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) && bg != null && !TextUtils.isEmpty(bg.background)) {
            // type 0: color string, type 1: image file path
            if (bg.type == 0) {
                rootView.setBackgroundColor(Color.parseColor(bg.background));
            }
            if (bg.type == 1) {
                // Image backgrounds load only when the file exists; a decode failure falls back to
                // white.
                try {
                    File file = new File(bg.background);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(bg.background);
                        Drawable d = new BitmapDrawable(bitmap);
                        rootView.setBackgroundDrawable(d);
                    }
                } catch (Throwable e) {
                    rootView.setBackgroundColor(Color.WHITE);
                }
            }
        }
        // The list is painted white for every style except night.
        if (style != ThemeManager.THEME_R_STYLE_NIGHT) {
            listView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (titleBar != null)
            titleBar.initTheme(style);
        if (commentBar != null)
            commentBar.initTheme(style);
        // The progress bar takes its drawable from the same theme array, which is recycled
        // afterwards.
        if (progressBar != null && typedArray != null) {
            Drawable progressDrawable = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_webview_progress_drawable);
            progressBar.setProgressDrawable(progressDrawable);
        }
        if (typedArray != null)
            typedArray.recycle();
    }

}
