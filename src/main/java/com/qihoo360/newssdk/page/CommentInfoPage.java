/*
 * Shows a paged list of comments for one news item (LOADTYPE_MAIN) or of the replies under one
 * parent comment (LOADTYPE_SUB_INFO), and lets the user like the parent and post new comments.
 * launch packs the arguments into a Bundle. onCreate wraps the layout in a drag-to-close
 * container, and initArguments reads the Bundle, configures the chosen mode and calls
 * loadComments. Each load runs an AsyncTask that fetches one page, merges the locally cached
 * comments once, and appends to a single CommentAdapter. The adapter mixes InfoCommentData items
 * with label and status strings, and getItemViewType turns those into row kinds that onScroll also
 * uses for a floating section header. sendComment posts through CommentApi, inserts the result
 * under the section label and prepends it to cachedComments, which onDestroy writes to disk when
 * cacheDirty is set.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.CommentInputDialog;
import com.qihoo360.newssdk.comment.CommentListView;
import com.qihoo360.newssdk.comment.CommentOperationDialog;
import com.qihoo360.newssdk.comment.CommentUtils;
import com.qihoo360.newssdk.comment.InfoCommentItemView;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.display.SceneBackgroundManager;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.EmptyCommentView;
import com.qihoo360.newssdk.ui.common.NetErrorView;
import com.qihoo360.newssdk.ui.photowall.BidirectionalDragLayout;
import com.qihoo360.newssdk.video.comment.CommentApi;
import com.qihoo360.newssdk.video.widget.SimpleBaseAdapter;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;
import com.qihoo360.newssdk.view.launch.IntentArgs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The page is its own listener for clicks, item taps, long presses, scrolling, paging and
 * pull-refresh. Pull-refresh is handled in onRefresh by closing the page, not by reloading it.
 */
public class CommentInfoPage extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        CommentListView.OnInterceptScrollListener,
        CommentListView.OnLoadNextPageListener, CommentListView.OnRefreshListener {

    /**
     * The Bundle is read with a default of 0, so a missing load type gives sub-info mode.
     */
    private static final int LOADTYPE_SUB_INFO = 0;
    private static final int LOADTYPE_MAIN = 1;

    /**
     * The keys are shared between launch, which writes them, and initArguments and onClick, which
     * read them back from the same extras.
     */
    private static final String EXTRA_KEY_COMMENT_LOADTYPE = "comment_info_page_loadtype";
    private static final String EXTRA_KEY_COMMENT_RAWURL = "comment_info_page_rawurl";
    private static final String EXTRA_KEY_COMMENT_RPTID = "comment_info_page_rptid";
    private static final String EXTRA_KEY_COMMENT_DATA = "comment_info_page_comment_data";
    private static final String EXTRA_KEY_INPUT_DIALOG = "comment_info_page_input_outtype";

    /**
     * Builds the extras and starts the page through ActivityLauncher. The parent comment travels
     * as the string form of its original JSON and is rebuilt with InfoCommentData.create in
     * initArguments. sceneData must be non-null because toJsonString is called on it, and it goes
     * under a literal key rather than one of the constants above.
     */
    public static void launch(Activity activity, int loadType, InfoCommentData parentComment,
            String rawUrl, String rptid, boolean inputOutType, SceneCommData sceneData) {
        Bundle intent = new Bundle();
        intent.putInt(EXTRA_KEY_COMMENT_LOADTYPE, loadType);
        intent.putString(EXTRA_KEY_COMMENT_RAWURL, rawUrl);
        intent.putString(EXTRA_KEY_COMMENT_RPTID, rptid);
        // The parent is written only when given; in sub-info mode a missing parent leaves
        // parentComment null, so no header is added.
        if (parentComment != null) {
            intent.putString(EXTRA_KEY_COMMENT_DATA, parentComment.getOrgJson().toString());
        }
        intent.putBoolean(EXTRA_KEY_INPUT_DIALOG, inputOutType);
        intent.putString("extra_key_scene_comm_data", sceneData.toJsonString());
        ActivityLauncher.startCommentInfoPage(activity, intent);
    }

    /**
     * Holds the 1-based page number of the next request. It advances only after a non-empty page
     * arrives, and a value of 1 selects first-page behaviour: the hot fetch, the spinner, the
     * sortLabel row and the empty row.
     */
    private int pageIndex = 1;
    /**
     * Sets the rows requested per page, and also the minimum server total for which load-more
     * stays enabled in onPostExecute.
     */
    private final int pageSize = 5;
    /**
     * Both tasks are kept so that a new load or send request returns early while the previous one
     * has not reached FINISHED.
     */
    private AsyncTask<String, String, Object> sendTask;
    private AsyncTask<String, CommentListReturn, Object> loadTask;
    private CommentListView commentListView;
    private CommentAdapter commentAdapter;
    private InfoCommentItemView headerItemView;
    private TextView inputHintView;
    private TextView zanButton;
    private CommentInputDialog inputDialog;
    private BidirectionalDragLayout rootContainer;
    private TextView sectionTipView;
    /**
     * Stores the adapter index (headers excluded) of the last label row that onScroll showed in
     * the floating tip. Scrolling back to or above it hides the tip.
     */
    private int sectionTipPosition;
    private int loadType;
    private String rawUrl;
    private String rptId;
    private InfoCommentData parentComment;
    /**
     * Set by an item tap in sub-info mode and cleared when the input dialog is dismissed; when
     * non-null its id is sent as the reply target.
     */
    private InfoCommentData replyToComment;
    /**
     * Holds the comments posted on this page, newest first, followed by the disk cache read on the
     * first load. It is touched from the load task's background thread and from the UI thread, so
     * both sides lock on the Activity.
     */
    private List<InfoCommentData> cachedComments;
    /**
     * Set to rawUrl in main mode and to the parent comment id in sub-info mode, inside the
     * background load, before the cache is read.
     */
    private String cacheKey;
    /**
     * Ensures the disk cache is read and merged only once per Activity instance, on the first page
     * that loads.
     */
    private boolean cacheLoaded;
    /**
     * Marks that cachedComments differs from what is on disk; only then does onDestroy rewrite it.
     */
    private boolean cacheDirty;

    /**
     * These strings are both the text shown and the markers that the adapter matches with equals
     * to choose row types. Changing one to equal another changes how rows are typed, added and
     * removed. sortLabel is reassigned per mode in initArguments.
     */
    private String sortLabel = "最新评论";
    private String hotLabel = "热门评论";
    private final String networkErrorText = "网络不给力";
    private final String emptyText = "暂无评论";

    private SceneCommData sceneData;

    private int themeStyle;
    private CommonTitleBar commonTitleBar;
    private View rootView;

    /**
     * Order matters here. themeStyle must be set before initArguments, which reads theme colours
     * from it, and initViews must run before initArguments, which configures those views.
     * applyTheme runs last and reads sceneData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sceneData = IntentArgs.getSceneCommData(getIntent());

        // The flags are set on the live attributes object before setContentView, so the window is
        // created with them.
        if (sceneData != null && ViewStateManager.isForceShowOnTop(sceneData.scene, sceneData.subscene)) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            attrs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        if (sceneData != null && ViewStateManager.isForceShowFullscreen(sceneData.scene, sceneData.subscene))
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        if (sceneData != null)
            themeStyle = ThemeManager.getThemeRStyleWithScene(sceneData.scene, sceneData.subscene);
        else
            themeStyle = ThemeManager.getThemeRStyleWithScene(0, 0);

        // Failures here are ignored. ADJUST_NOTHING keeps the layout fixed when the keyboard
        // opens, since text entry happens in the separate input dialog.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }

        // The inflated layout is placed inside a BidirectionalDragLayout. Its settled callback
        // finishes the Activity when a drag ends in the closed state.
        rootView = View.inflate(this, R.layout.newssdk_activity_commentlist, null);
        rootContainer = new BidirectionalDragLayout(this);
        rootContainer.addView(rootView);
        rootContainer.setDirectionEnabled(true, false);
        rootContainer.setChangeListener(new BidirectionalDragLayout.DragFinishListener() {
            @Override
            public void onSettled(boolean isClose) {
                if (isClose)
                    finish();
            }
        });
        setContentView(rootContainer);

        initViews();
        initArguments();

        // The entry animation fills before and after, so the container holds the start frame until
        // it runs and the end frame afterwards.
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.newssdk_activity_right_in);
        animation.setFillAfter(true);
        animation.setFillBefore(true);
        rootContainer.startAnimation(animation);

        applyTheme(themeStyle);
    }

    /**
     * Rebinds every visible row against current item data each time the page returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        if (commentAdapter != null)
            commentAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Writes the cache only when it changed, covering both the merged disk entries and the
     * comments posted here.
     */
    @Override
    protected void onDestroy() {
        if (cacheDirty)
            CommentUtils.writeCachetoDisk(this, cacheKey, cachedComments);
        super.onDestroy();
    }

    /**
     * Sets up the title bar with a back button wired to onClick, the bottom input views, and the
     * list with all of this page's listeners. It also finds the floating section tip that onScroll
     * drives.
     */
    private void initViews() {
        commonTitleBar = (CommonTitleBar) findViewById(R.id.commentlist_title_bar);
        commonTitleBar.getRootView().setBackgroundColor(Color.WHITE);
        commonTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_back_button_image_detail));
        commonTitleBar.setLeftButtonOnClickListener(this);
        commonTitleBar.getSolidTextView().setTextColor(getResources().getColor(R.color.common_titlebar_solidtext));
        commonTitleBar.getSolidTextView().setTextSize(17.0f);
        commonTitleBar.setSolidTextView(getResources().getString(R.string.comment_info));
        commonTitleBar.showRightButton(false);
        commonTitleBar.hideDividerView();

        initInputViews();

        commentListView = (CommentListView) findViewById(R.id.commentlist_refreshlist);
        commentListView.setOnRefreshListener(this);
        commentListView.setOnLoadNextPageListener(this);
        commentListView.setFooterDividersEnabled(false);
        commentListView.setOnItemClickListener(this);
        commentListView.setOnItemLongClickListener(this);
        commentListView.setOnInterceptScrollListener(this);
        sectionTipView = (TextView) findViewById(R.id.commentlist_typetip);
    }

    /**
     * When login is not supported the whole bottom bar is hidden, so the hint text and like button
     * cannot be used.
     */
    private void initInputViews() {
        inputHintView = (TextView) findViewById(R.id.commentlist_inputhinttext);
        inputHintView.setHintTextColor(getResources().getColor(R.color.news_comment_inputhint));
        inputHintView.setOnClickListener(this);
        zanButton = (TextView) findViewById(R.id.commentlist_zanbtn);
        zanButton.setOnClickListener(this);

        if(!NewsSDK.isSupportLogin()){
            findViewById(R.id.commentlist_bottombar).setVisibility(View.GONE);
        }
    }

    /**
     * Any exception here, such as parent JSON that fails to parse, returns before loadComments,
     * leaving the page without a first load. The TypedArray is obtained from themeStyle as an
     * array resource and recycled after both branches.
     */
    private void initArguments() {
        try {
            Bundle intent = IntentArgs.getExtras(getIntent());
            if (intent != null) {
                loadType = intent.getInt(EXTRA_KEY_COMMENT_LOADTYPE, 0);
                rawUrl = intent.getString(EXTRA_KEY_COMMENT_RAWURL);
                rptId = intent.getString(EXTRA_KEY_COMMENT_RPTID);
                String parentData = intent.getString(EXTRA_KEY_COMMENT_DATA);
                if (!TextUtils.isEmpty(parentData))
                    parentComment = InfoCommentData.create(new JSONObject(parentData));
            }
            TypedArray ta = getResources().obtainTypedArray(themeStyle);

            // Sub-info mode puts the parent comment in a header, disables pull-refresh, shows the
            // like button and uses the gray background for both the list and the floating tip.
            if (loadType == LOADTYPE_SUB_INFO) {
                addHeaderComment(parentComment);
                commentListView.setPullRefreshEnable(false);
                zanButton.setVisibility(View.VISIBLE);
                int bgcolor = getResources().getColor(R.color.news_comment_bg_gray);
                if (ta != null) {
                    bgcolor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf4f4f5);
                }
                commentListView.setBackgroundColor(bgcolor);
                sectionTipView.setBackgroundColor(bgcolor);
                sortLabel = "全部评论";
                commonTitleBar.setSolidTextView(getResources().getString(R.string.comment_info));
            } else {
                // Main mode enables pull-refresh, which here closes the page, hides the like
                // button and clears the title.
                zanButton.setVisibility(View.GONE);
                commentListView.setPullRefreshEnable(true);
                commonTitleBar.setSolidTextView("");
                int bgcolor = getResources().getColor(R.color.news_comment_bg);
                if (ta != null) {
                    bgcolor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_adapter_bg, 0xffffff);
                }
                commentListView.setBackgroundColor(bgcolor);
                sectionTipView.setBackgroundColor(bgcolor);
                sortLabel = "最新评论";
            }
            if (ta != null)
                ta.recycle();
            // Reads the flag straight from the intent extras. Opening the dialog is posted 100 ms
            // later on the hint view, so it runs after the current layout pass.
            if (getIntent().getExtras().getBoolean(EXTRA_KEY_INPUT_DIALOG)) {
                inputHintView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInputDialog();
                    }
                }, 100);
            }
        } catch (Exception e) {
            return;
        }
        loadComments();
    }

    /**
     * Creates the input dialog once and reuses it. The send listener requires login through
     * CommentApi.checkLogin, then passes the current reply target, which may be null. The dismiss
     * listener clears that target, so the next dialog opened from the bottom bar posts a top-level
     * comment. The night or day style is applied after every show.
     */
    private void showInputDialog() {
        if (inputDialog == null) {
            Activity activity = findActivity(this);
            inputDialog = new CommentInputDialog(activity);
            inputDialog.setOnCommentListener(new CommentInputDialog.OnCommentSendListener() {
                @Override
                public void onSendClick(String content) {
                    if (CommentApi.checkLogin(CommentInfoPage.this, true)) {
                        if (replyToComment != null) {
                            sendComment(replyToComment, content);
                        } else {
                            sendComment(null, content);
                        }
                    }
                }
            });
            inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    replyToComment = null;
                }
            });
        }
        inputDialog.show();

        if (themeStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
            inputDialog.setStyle(true);
        } else {
            inputDialog.setStyle(false);
        }
    }

    /**
     * Called with the page itself, so the first branch returns it at once. Otherwise it walks up
     * the parents of commentListView to the first View whose context is an Activity, and returns
     * null if the chain ends first.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            Activity a = null;
            View view = commentListView;
            while (view != null) {
                ViewParent vp = view.getParent();
                if (vp != null && vp instanceof View) {
                    Context ctx = ((View) vp).getContext();
                    if (ctx != null && ctx instanceof Activity) {
                        a = (Activity) ctx;
                        break;
                    }
                    view = (View) vp;
                } else {
                    view = null;
                }
            }
            return a;
        }
    }

    /**
     * Builds the header from the parent comment shown with up to 200 content lines, followed by a
     * 1 px divider. A like made on the header selects the bottom like button, and the button
     * starts in the header's liked state. The adapter is set only after addHeaderView; older
     * ListView versions reject a header added after the adapter.
     */
    private void addHeaderComment(InfoCommentData data) {
        if (data != null) {
            LinearLayout parentCommentDetailItem = new LinearLayout(this);
            parentCommentDetailItem.setBackgroundResource(R.color.white);
            parentCommentDetailItem.setOrientation(LinearLayout.VERTICAL);
            headerItemView = InfoCommentItemView.create(this);
            headerItemView.setContentMaxline(200);
            headerItemView.setVisibility(View.VISIBLE);
            headerItemView.setIsParentMode(true);
            headerItemView.setCommentItemData(this.rawUrl, rptId, data, themeStyle);
            headerItemView.setZanListener(new InfoCommentItemView.OnZanListener() {
                @Override
                public void onZanAdd() {
                    zanButton.setSelected(true);
                }
            });
            zanButton.setSelected(headerItemView.isZaned());
            parentCommentDetailItem.addView(headerItemView);

            View divider1 = new View(this);
            divider1.setBackgroundColor(Color.parseColor("#e7e7e7"));
            divider1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            parentCommentDetailItem.addView(divider1);

            // The night theme overrides the white header and the light divider set just above.
            if (themeStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
                parentCommentDetailItem.setBackgroundColor(Color.parseColor("#252525"));
                headerItemView.setBackgroundColor(Color.parseColor("#252525"));
                divider1.setBackgroundColor(Color.parseColor("#19ffffff"));
            }

            commentListView.addHeaderView(parentCommentDetailItem);

            commentAdapter = new CommentAdapter();
            commentListView.setAdapter(commentAdapter);
        }
    }

    /**
     * Returns at once while a previous load is still running, so repeated paging callbacks cannot
     * start parallel requests that share pageIndex.
     */
    private void loadComments() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        loadTask = new AsyncTask<String, CommentListReturn, Object>() {
            @Override
            protected void onPreExecute() {
                // Removes any empty-state row before loading; the spinner shows only for the first
                // page.
                showEmptyState(false);

                if (pageIndex == 1)
                    showLoading();
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(String... params) {
                return loadCommentPage(params);
            }

            // In main mode the first page also fetches hot comments and publishes them at once, so
            // that section appears above the sorted list. The second argument to getCommentList is
            // 1 in main mode and 2 in sub-info mode. Any exception is swallowed and whatever ret
            // holds is returned, so a failure before the page arrives yields null and
            // onPostExecute takes the failure branch.
            private Object loadCommentPage(String... params) {
                CommentListReturn ret = null;
                try {
                    if (loadType == LOADTYPE_MAIN) {
                        if (pageIndex == 1) {
                            CommentListReturn hot = CommentApi.getHotCommentList(CommentInfoPage.this, rawUrl, rptId);
                            publishProgress(hot);
                        }

                        ret = CommentApi.getCommentList(CommentInfoPage.this, 1,
                                null, rawUrl, rptId, pageIndex, pageSize);
                        cacheKey = rawUrl;
                    } else {
                        ret = CommentApi.getCommentList(CommentInfoPage.this, 2,
                                parentComment.id, rawUrl, rptId, pageIndex, pageSize);
                        cacheKey = parentComment.id;
                    }

                    // merge locally cached comments into the first loaded page
                    if (!cacheLoaded) {
                        cacheLoaded = true;
                        List<InfoCommentData> cached = CommentUtils.getCacheData(CommentInfoPage.this, cacheKey);
                        if (cached != null && cached.size() > 0) {
                            // cacheDirty is set when combineComments changed the size of the
                            // cached list it was given, so the altered cache is written back on
                            // destroy.
                            int cacheSize = cached.size();
                            ret.commentListData = CommentUtils.combineComments(ret.commentListData, cached);
                            if (cacheSize != cached.size()) cacheDirty = true;
                        }
                        // Comments posted while this load ran (insertComment) are already shown,
                        // so they are not merged into the page; they stay in front of the cache.
                        synchronized (CommentInfoPage.this) {
                            // The disk entries go after any comments already posted in this
                            // session, keeping newest-first order.
                            if (cachedComments != null && cached != null) cachedComments.addAll(cached);
                            else if (cached != null) cachedComments = cached;
                        }
                    }
                } catch (Exception e) {
                }
                return ret;
            }

            // Runs on the UI thread with the hot result published by the background fetch.
            @Override
            protected void onProgressUpdate(CommentListReturn... values) {
                showLoadedComments(values);
                super.onProgressUpdate(values);
            }

            // Adds the hot label and at most 5 hot comments. setTipPosition stores the count plus
            // one. For example, with the label at index 0 and comments at 1 to 5, the count is 6
            // and the stored value is 7. The sortLabel appended next lands at 6, and
            // getItemViewType later also sets 7, the first row under it, which is where
            // sendComment places new comments.
            protected void showLoadedComments(CommentListReturn... values) {
                try {
                    if (values != null && values.length > 0) {
                        CommentListReturn hotc = values[0];
                        if (hotc != null && hotc.commentListData != null
                                && hotc.commentListData.size() > 0) {
                            commentAdapter.addData(hotLabel);
                            if (hotc.commentListData.size() > 5) {
                                commentAdapter.addAll(hotc.commentListData.subList(0, 5));
                            } else {
                                commentAdapter.addAll(hotc.commentListData);
                            }
                            commentAdapter.setTipPosition(commentAdapter.getCount());
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Runs on the UI thread. It hides the spinner and then takes the success path for a
            // non-empty page, or the failure path for an empty or null result.
            @Override
            protected void onPostExecute(Object result) {
                try {
                    hideLoading();

                    if (result != null) {
                        CommentListReturn data = (CommentListReturn) result;
                        if (data.commentListData != null && data.commentListData.size() > 0) {
                            showEmptyState(false);

                            if (commentAdapter == null) {
                                commentAdapter = new CommentAdapter();
                                commentListView.setAdapter(commentAdapter);
                            }
                            // The section label is added only once, ahead of the first page's
                            // comments.
                            if (pageIndex == 1) {
                                commentAdapter.addData(sortLabel);
                            }

                            commentAdapter.addAll(data.commentListData);
                            commentAdapter.notifyDataSetChanged();

                            // The page is advanced only here, so an empty or failed page is
                            // requested again by the next load.
                            pageIndex++;

                            // Loading more stays on only while the server total is at least one
                            // page and exceeds the rows shown. The row count includes the sortLabel
                            // row but not the hot section above it.
                            // Example in sub-info: total 12, label plus 5 comments gives 6, so
                            // loading stays on. After the third page the count is 13, so it turns
                            // off.
                            int shownRows = commentAdapter.getCount();
                            for (int i = 0; i < commentAdapter.getCount(); i++) {
                                if (sortLabel.equals(commentAdapter.getItem(i))) {
                                    shownRows -= i;
                                    break;
                                }
                            }
                            if (data.total >= pageSize && data.total > shownRows) {
                                commentListView.setPullLoadEnable(true);
                            } else {
                                commentListView.setPullLoadEnable(false);
                            }

                            // The stored comment count never decreases: a server total below the
                            // locally incremented count (see sendInBackground) keeps the local
                            // value.
                            if (loadType == LOADTYPE_MAIN) {
                                int savedNum = ActionCounter.getCommentNum(rawUrl);
                                int number = Math.max(data.total, savedNum);
                                ActionCounter.setCommentNum(rawUrl, number);
                            }
                            // loadFinish receives 1 after a non-empty page and 2 after an empty or
                            // failed one.
                            commentListView.loadFinish(1);
                        } else {
                            commentListView.setPullLoadEnable(false);
                            commentListView.loadFinish(2);
                            // An empty first page shows the empty row. A later empty page shows
                            // the network-error row instead, and its retry button re-enables
                            // paging.
                            if (pageIndex == 1) {
                                showEmptyState(true);
                            } else {
                                commentAdapter.addData(networkErrorText);
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        commentListView.setPullLoadEnable(false);
                        commentListView.loadFinish(2);
                        if (pageIndex == 1) {
                            showEmptyState(true);
                        } else {
                            commentAdapter.addData(networkErrorText);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }
        };
        loadTask.execute("");

    }

    /**
     * Creates the adapter if none exists yet, then adds or removes the single emptyText row,
     * matching it by string equality.
     */
    private void showEmptyState(boolean show) {
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter();
            commentListView.setAdapter(commentAdapter);
        }
        if (show) {
            commentAdapter.addData(emptyText);
        } else {
            commentAdapter.removeData(emptyText);
        }
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * The spinner is a separate view in the layout, outside the list.
     */
    private void showLoading() {
        findViewById(R.id.commentlist_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.commentlist_loading).setVisibility(View.GONE);
    }

    /**
     * Checks, in order, network, blank text and a 200-character limit, each with a toast, then
     * silently ignores a send while one is already running. The comment argument is the reply
     * target, or null for a top-level post.
     */
    private void sendComment(final InfoCommentData comment, final String content) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.tip_comment_nonet),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, getResources().getString(R.string.tip_inputnone),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() > 200) {
            Toast.makeText(this, getResources().getString(R.string.tip_comment_maxlength),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.sendTask != null && this.sendTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        this.sendTask = new AsyncTask<String, String, Object>() {
            @Override
            protected void onPreExecute() {
                // The dialog shows progress while the request runs and hides it in onPostExecute.
                if (inputDialog != null)
                    inputDialog.showProgress();
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(String... params) {
                return sendInBackground(params);
            }

            // Sub-info mode posts under the parent id, with the tapped comment's id as the reply
            // target, or null when replying to the parent itself. Main mode sends null for both. A
            // result with errno 0 increments the stored comment count for rawUrl on this
            // background thread.
            private Object sendInBackground(String... params) {
                CommentSendReturn ret = null;
                try {
                    if (loadType == LOADTYPE_SUB_INFO) {
                        String reply_id = null;
                        if (comment != null) {
                            reply_id = comment.id;
                        }
                        ret = CommentApi.sendComment(CommentInfoPage.this, parentComment.id, rawUrl, rptId, reply_id, content);
                    } else {
                        ret = CommentApi.sendComment(CommentInfoPage.this, null, rawUrl, rptId, null, content);
                    }
                    if (ret != null && ret.errno == 0) {
                        int savedNum = ActionCounter.getCommentNum(rawUrl);
                        savedNum++;
                        ActionCounter.setCommentNum(rawUrl, savedNum);
                    }
                } catch (Exception e) {
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Object result) {
                try {
                    if (inputDialog != null)
                        inputDialog.hideProgress();

                    // Only errno 0 counts as success. Any other code shows the server message, or
                    // a default text when the message is empty.
                    if (result != null) {
                        CommentSendReturn data = (CommentSendReturn) result;
                        if (data.errno == 0) {
                            if (commentAdapter == null) {
                                commentAdapter = new CommentAdapter();
                                commentListView.setAdapter(commentAdapter);
                            }
                            // A successful send proves the network works, so a network-error row
                            // is removed and paging is turned back on.
                            if (commentAdapter.removeData(networkErrorText))
                                commentListView.setPullLoadEnable(true);
                            // On an empty list or one showing the empty row, sortLabel is added
                            // first, so the new comment appears under a section label.
                            if (commentAdapter.removeData(emptyText) || commentAdapter.getCount() == 0) {
                                commentAdapter.addData(sortLabel);
                                // setTipPosition(count - 1) stores count, which is the index just
                                // after the label appended above. For example, with an empty
                                // adapter the label is added at 0, count is 1, and the new comment
                                // goes to index 1.
                                commentAdapter.setTipPosition(commentAdapter.getCount() - 1);
                            }
                            commentAdapter.addData(data.commentData,
                                    commentAdapter.getTipPosition());
                            commentAdapter.notifyDataSetChanged();
                            // The posted comment is also kept for the disk cache, so it is not
                            // lost if the server list is cached or slow to include it.
                            insertComment(data.commentData);

                            showEmptyState(false);

                            // Increments the reply count shown on the parent header, which exists
                            // only in sub-info mode.
                            if (headerItemView != null)
                                headerItemView.addReply(1);

                            if (data.errno == 0) {
                                Toast.makeText(
                                        CommentInfoPage.this,
                                        getResources().getString(
                                                R.string.tip_comment_success),
                                        Toast.LENGTH_SHORT).show();
                                if (inputDialog != null)
                                    inputDialog.onSendDone();
                            }
                        } else {
                            String msg = data.message;
                            if (TextUtils.isEmpty(msg)) {
                                msg = getResources().getString(R.string.tip_comment_fail);
                            }
                            Toast.makeText(CommentInfoPage.this, msg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(CommentInfoPage.this,
                                getResources().getString(R.string.tip_comment_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }
        };
        sendTask.execute("");
    }

    /**
     * Synchronized on the Activity, the same monitor that the load task uses when appending the
     * disk cache. The newest comment goes to index 0 and marks the cache for writing.
     */
    private synchronized void insertComment(InfoCommentData data) {
        if (data != null) {
            if (cachedComments == null)
                cachedComments = new ArrayList<InfoCommentData>();
            cachedComments.add(0, data);
            cacheDirty = true;
        }
    }

    /**
     * Pull-down does not reload. It plays the bottom-out animation and finishes the Activity when
     * the animation ends.
     */
    @Override
    public void onRefresh() {
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.newssdk_activity_bottom_out);
        animation.setFillAfter(true);
        animation.setFillBefore(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });
        rootContainer.startAnimation(animation);

    }

    /**
     * pageIndex was already advanced by the last successful page, so this requests the following
     * one; it does nothing while a load is running.
     */
    @Override
    public void onLoadNextPage() {
        loadComments();
    }

    /**
     * Handles the back image, the like button and the input hint. Exceptions are swallowed.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.common_titlebar_left_backimg) {
                finish();
            } else if (v.getId() == R.id.commentlist_zanbtn) {
                // A like is sent only once: after the button is selected, a further press only
                // shows a toast. The header performs the actual like request.
                if (!zanButton.isSelected()) {
                    zanButton.setSelected(true);
                    if (headerItemView != null)
                        headerItemView.doAddLike();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.comment_zanguo), Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.commentlist_inputhinttext) {
                // replyToComment was cleared on the last dismiss, so this opens a top-level
                // comment with a generic hint.
                showInputDialog();
                inputDialog.setInputHint("写评论...");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Header rows are counted in the list position, so their count is subtracted to get the
     * adapter index. Label and status rows are not InfoCommentData and are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        try {
            int pos = arg2 - commentListView.getHeaderViewsCount();
            Object obj = commentAdapter.getItem(pos);
            // In sub-info mode a tapped reply becomes the reply target, and the hint names its
            // author when user info is present.
            if (loadType == LOADTYPE_SUB_INFO && obj != null && obj instanceof InfoCommentData) {
                replyToComment = (InfoCommentData) obj;
                showInputDialog();
                if (replyToComment.userInfo != null) {
                    inputDialog.setInputHint("回复 " + replyToComment.userInfo.getName() + ":");
                }
            } else if (obj != null && obj instanceof InfoCommentData) {
                InfoCommentData data = (InfoCommentData) obj;
                // In main mode the tap opens this page in sub-info mode for that comment, with the
                // input dialog opened automatically when it has no replies yet.
                if (data.sub_num == 0) {
                    launch(this, LOADTYPE_SUB_INFO, data, rawUrl, rptId, true, sceneData);
                } else {
                    launch(this, LOADTYPE_SUB_INFO, data, rawUrl, rptId, false, sceneData);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the operation dialog for a comment row. It returns true even for non-comment rows, so
     * a long press never also fires onItemClick.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        try {
            int pos = arg2 - commentListView.getHeaderViewsCount();
            Object obj = commentAdapter.getItem(pos);
            if (obj != null && obj instanceof InfoCommentData) {
                InfoCommentData data = (InfoCommentData) obj;
                CommentOperationDialog dialog = new CommentOperationDialog(this);
                dialog.setOperationData(data);
                dialog.show();
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Keeps the floating tip in step with the last label row that reached the top. For example, in
     * main mode the hot label at 0 shows its text and position 0 is recorded; comments 1 to 5 keep
     * it shown. When sortLabel at 6 reaches the top the text switches and 6 is recorded. Scrolling
     * back to 5 hides the tip, which stays hidden until a label row is at the top again.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (commentAdapter == null) return;

        // A negative value means the header is still at the top, so no tip is shown.
        int position = firstVisibleItem - commentListView.getHeaderViewsCount();
        if (position < 0) {
            sectionTipView.setVisibility(View.GONE);
            return;
        }

        if (position <= sectionTipPosition)
            sectionTipView.setVisibility(View.GONE);

        int type = commentAdapter.getItemViewType(position);
        if (type == 1) {
            Object obj = commentAdapter.getItem(position);
            if (obj != null) {
                sectionTipView.setVisibility(View.VISIBLE);
                sectionTipView.setText(obj.toString());
                sectionTipPosition = position;
            }
        }
    }

    /**
     * The items are plain Objects: InfoCommentData for comments, or one of the page's marker
     * strings. Row type decides which view is built or reused.
     */
    private class CommentAdapter extends SimpleBaseAdapter<Object> {
        /**
         * Holds the adapter index where sendComment inserts new comments, one past the sortLabel
         * row; -1 until a label has been placed.
         */
        private int tipPosition = -1;
        private boolean enabled = true;

        @Override
        public int getViewTypeCount() {
            // Five types are declared, more than the four mapped below, to leave room for the base
            // adapter's default type.
            return 5;
        }

        /**
         * Besides mapping items to types (0 for comments, 1 for labels, 2 for network error, 3 for
         * empty), seeing sortLabel moves tipPosition to the row after it. Any call from getView or
         * onScroll can therefore update where new comments go.
         */
        @Override
        public int getItemViewType(int position) {
            Object obj = getItem(position);
            if (obj instanceof InfoCommentData)
                return 0;
            else if (sortLabel.equals(obj)) {
                tipPosition = position + 1;
                return 1;
            } else if (hotLabel.equals(obj)) {
                return 1;
            } else if (networkErrorText.equals(obj)) {
                return 2;
            } else if (emptyText.equals(obj)) {
                return 3;
            } else
                return super.getItemViewType(position);
        }

        public int getTipPosition() {
            return tipPosition;
        }

        /**
         * Stores the given value plus one, so callers can pass either the label's index or the
         * current count before the label is appended.
         */
        public void setTipPosition(int tipPosition) {
            this.tipPosition = tipPosition + 1;
        }

        /**
         * Builds a new view for each row type when convertView is null, and otherwise reuses it,
         * relying on the list to pass only a view of the same type. A TypedArray is obtained and
         * recycled on each call. On an exception it returns whatever view had been chosen so far.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cv = convertView;
            try {
                if (!enabled) return convertView;

                int type = getItemViewType(position);

                TextView ctv;
                InfoCommentItemView civ;

                TypedArray ta = getResources().obtainTypedArray(themeStyle);

                switch (type) {
                    case 0:
                        if (convertView == null) {
                            civ = InfoCommentItemView.create(CommentInfoPage.this);
                            civ.setBackgroundColor(getResources().getColor(R.color.transparent));
                            // Comment rows show up to 200 lines in sub-info mode and 8 in main
                            // mode, where tapping opens the full thread.
                            if (loadType == LOADTYPE_SUB_INFO)
                                civ.setContentMaxline(200);
                            else
                                civ.setContentMaxline(8);
                            cv = civ;
                        } else
                            cv = (InfoCommentItemView) convertView;

                        civ = (InfoCommentItemView) cv;
                        civ.setCommentItemData(rawUrl, rptId, (InfoCommentData) getItem(position), themeStyle);
                        if (ta != null) {
                            cv.setBackgroundColor(ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_adapter_bg, 0xffffff));
                        }
                        break;
                    // Label rows use the same per-mode background as the floating tip, so the tip
                    // matches the row it covers.
                    case 1:
                        if (convertView == null) {
                            ctv = new TextView(CommentInfoPage.this);
                            ctv.setGravity(Gravity.CENTER_VERTICAL);
                            ctv.setPadding(DensityUtils.dip2px(CommentInfoPage.this, 15.0f), DensityUtils.dip2px(CommentInfoPage.this, 5.0f), 0, 0);
                            if (loadType == LOADTYPE_SUB_INFO) {
                                int bgcolor = getResources().getColor(R.color.news_comment_bg_gray);
                                if (ta != null) {
                                    bgcolor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf4f4f5);
                                }
                                ctv.setBackgroundColor(bgcolor);
                            } else {
                                int bgcolor = getResources().getColor(R.color.news_comment_bg);
                                if (ta != null) {
                                    bgcolor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_adapter_bg, 0xffffff);
                                }
                                ctv.setBackgroundColor(bgcolor);
                            }
                            ctv.setTextColor(getResources().getColor(R.color.comment_commontext));
                            ctv.setTextSize(16);
                            cv = ctv;
                        } else
                            cv = (TextView) convertView;
                        ctv = (TextView) cv;
                        ctv.setText(getItem(position).toString());
                        break;
                    case 2:
                        if (convertView == null) {
                            NetErrorView cneterror = new NetErrorView(CommentInfoPage.this);
                            cneterror.setContentGravity(Gravity.CENTER);
                            // Retry checks connectivity first. It then re-enables paging, removes
                            // this error row and asks the list to load the next page, which uses
                            // the pageIndex left unchanged by the failed load.
                            cneterror.setOnRetryClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!NetworkUtils.isNetworkConnected(CommentInfoPage.this)) {
                                        Toast.makeText(CommentInfoPage.this, getResources().getString(R.string.net_no_connect_tips), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    commentListView.setPullLoadEnable(true);
                                    commentAdapter.removeData(networkErrorText);
                                    commentAdapter.notifyDataSetChanged();
                                    commentListView.manualLoadNext();
                                }
                            });
                            cv = cneterror;
                        } else {
                            cv = convertView;
                        }
                        if (ta != null) {
                            cv.setBackgroundColor(ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf4f4f5));
                        }
                        break;

                    case 3:
                        if (convertView == null) {
                            EmptyCommentView cneterror = new EmptyCommentView(CommentInfoPage.this);
                            cneterror.setContentGravity(Gravity.CENTER);
                            // Tapping the empty view opens the input dialog only when login is
                            // supported, matching the hidden bottom bar.
                            cneterror.setOnRetryClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if(NewsSDK.isSupportLogin()){
                                            showInputDialog();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            // The minimum height is half the list's height at the time the view is
                            // created; reused views keep it.
                            cneterror.setMinimumHeight(commentListView.getHeight() / 2);
                            cv = cneterror;
                        } else {
                            cv = convertView;
                        }
                        if (ta != null) {
                            cv.setBackgroundColor(ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf4f4f5));
                        }
                        break;
                    default:
                        cv = convertView;
                        break;
                }
                if (ta != null)
                    ta.recycle();
                return cv;
            } catch (Exception e) {
                return cv;
            }
        }

    }

    /**
     * Starts from the theme's root background. For the two transparent themes, a scene background
     * replaces it: type 0 is parsed as a colour string and type 1 as an image file path, and any
     * Throwable while decoding the image falls back to white. Finally it applies night or day
     * colours to the dividers and input area and passes the theme to the title bar. sceneData is
     * dereferenced here, so it must be non-null.
     */
    private void applyTheme(int themeStyle) {
        TypedArray ta = getResources().obtainTypedArray(themeStyle);
        if (ta == null)
            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        int webBgColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0xffffff);
        ta.recycle();
        rootView.setBackgroundColor(webBgColor);

        SceneBackgroundManager.SceneBackground sceneBackground = SceneBackgroundManager.getBackground(sceneData.scene, sceneData.subscene);

        if ((themeStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT || themeStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) && sceneBackground != null && !TextUtils.isEmpty(sceneBackground.background)) {

            // Both type checks are evaluated independently; a type other than 0 or 1 keeps the
            // theme colour.
            if (sceneBackground.type == 0) {
                rootView.setBackgroundColor(Color.parseColor(sceneBackground.background));
            }
            if (sceneBackground.type == 1) {

                try {
                    File file = new File(sceneBackground.background);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(sceneBackground.background);
                        @SuppressWarnings("deprecation")
                        Drawable d = new BitmapDrawable(bitmap);
                        rootView.setBackgroundDrawable(d);
                    }
                } catch (Throwable t) {
                    rootView.setBackgroundColor(Color.WHITE);
                }
            }
        }

        // The night theme uses translucent white dividers and the dark input background, while the
        // day theme uses fixed gray dividers.
        if (themeStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
            findViewById(R.id.commentlist_divider).setBackgroundColor(Color.parseColor("#19ffffff"));
            findViewById(R.id.commentlist_divider1).setBackgroundColor(Color.parseColor("#19ffffff"));
            findViewById(R.id.commentlist_box).setBackgroundColor(getResources().getColor(R.color.commentbar_bg_black));
            inputHintView.setBackgroundResource(R.drawable.newssdk_hint_bg_black);
        } else {
            findViewById(R.id.commentlist_divider).setBackgroundColor(Color.parseColor("#c8c8c8"));
            findViewById(R.id.commentlist_divider1).setBackgroundColor(Color.parseColor("#e7e7e7"));
            findViewById(R.id.commentlist_box).setBackgroundColor(getResources().getColor(R.color.news_comment_bg));
            inputHintView.setBackgroundResource(R.drawable.newssdk_hint_whitebg);
        }

        if (commonTitleBar != null) {
            commonTitleBar.initTheme(themeStyle);
        }
    }

}
