/*
 * Runs a video detail screen: a ScreenVideoPlayer sits on top, and a SimpleRefreshListView below
 * holds a header (title, counts, votes, author), then related items, ads and paged comments.
 * onCreate builds the views, and initViews starts loadVideo, whose loadVideoInfo task fetches the
 * info, play link, vote counts and follow state, publishing stages 1 to 4 to the UI thread. Stage
 * 2 starts playback and loadRecommendList, whose result reaches handleMsg through weakHandler;
 * handleMsg then calls loadAdList and, once that result arrives, loadComments. Comments posted
 * here go into cachedComments, guarded by the activity's monitor, and are written to disk when
 * leaving a video. pageState and PageHandler count viewing time in 10-second steps.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.RelateVideoItem;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request.report.dot.PageInfo;
import com.qihoo360.newssdk.comment.CommentOperationDialog;
import com.qihoo360.newssdk.comment.CommentUtils;
import com.qihoo360.newssdk.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.display.SceneBackgroundManager;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.share.ShareData;
import com.qihoo360.newssdk.share.ShareDialog;
import com.qihoo360.newssdk.util.Logger;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.util.TimeFormatter;
import com.qihoo360.newssdk.util.DeviceIdUtils;
import com.qihoo360.newssdk.util.InstallCountFormatter;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.ui.common.AvatarIconView;
import com.qihoo360.newssdk.ui.common.NetErrorView;
import com.qihoo360.newssdk.ui.photowall.BidirectionalDragLayout;
import com.qihoo360.newssdk.video.model.IntResult;
import com.qihoo360.newssdk.video.model.VideoInfoResult;
import com.qihoo360.newssdk.video.adapter.VideoDetailAdapter;
import com.qihoo360.newssdk.video.comment.AsyncTaskHelper;
import com.qihoo360.newssdk.video.comment.CommentApi;
import com.qihoo360.newssdk.video.comment.HttpUtils;
import com.qihoo360.newssdk.video.comment.VideoParser;
import com.qihoo360.newssdk.page.portal.PortalMediaView;
import com.qihoo360.newssdk.video.view.SimpleRefreshListView;
import com.qihoo360.newssdk.video.widget.ScreenVideoPlayer;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;
import com.qihoo360.newssdk.view.launch.IntentArgs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 横、竖屏播放页面。
 */
public class NewsVideoPage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, InfoPageCommentBar.OnCommentDone, SimpleRefreshListView.OnLoadNextPageListener,
        WeakHandler.IWeakHandleMsg {

    /**
     * Extra key for a playback offset: initViews reads it with getInt and a default of 0, and
     * stage 2 of loadVideoInfo passes it to the player only when it is above 0, then clears it so
     * later videos start from the beginning.
     */
    public static final String KEY_START_POSITION = "key_start_position";

    /**
     * Builds the launch bundle from a template JSON string and scene data. If the string parses,
     * its "tt" field is set to 3 and the re-serialized object is stored; if parsing fails, jo
     * stays null and the original string is passed on unchanged. sceneData must be non-null
     * because toJsonString is called on it without a check.
     */
    public static void startWithData(Context ctx, String jsonString, SceneCommData sceneData) {
        Bundle bundle = new Bundle();

        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonString);
            jo.put("tt", 3);
        } catch (JSONException jex) {
        }

        // Falls back to the caller's raw string when parsing failed, so a malformed template still
        // reaches the page, which then tries to read it through IntentArgs.
        String text = (jo != null) ? jo.toString() : jsonString;
        bundle.putString("extra_key_initial_template", text);
        bundle.putString("extra_key_scene_comm_data", sceneData.toJsonString());

        ActivityLauncher.launch(ctx, bundle);
    }
    /**
     * Lifecycle marker set in the callbacks below: 1 after onCreate, 3 while resumed, 2 after
     * pause, 4 in onDestroy. reportStay adds time only while it is 3.
     */
    private int pageState = 0;
    /**
     * Message codes for weakHandler: related-list results use 241 and ad-list results use 242, and
     * handleMsg dispatches on them.
     */
    private final int MSG_RELATED_LIST = 241;
    private boolean debug = NewsSDK.isDebug();
    private final int MSG_AD_LIST = 242;

    private NewsItem template;
    private int startPosition;
    private VideoInfoResult videoInfo;
    private ScreenVideoPlayer videoPlayer;
    private SimpleRefreshListView listView;
    private VideoDetailAdapter listAdapter;
    private InfoPageCommentBar commentBar;
    /**
     * Last related result; the first RELATED_SHOW_COUNT entries are shown at first, and the expand
     * row in onItemClick inserts the rest from this same list.
     */
    private List<BaseTemplate> relatedList; //相关推荐列表
    /**
     * True until the expand row is clicked; while true, handleMsg shows at most RELATED_SHOW_COUNT
     * related items plus an extra string row, and afterwards it shows up to MAX_LIST_SIZE at once.
     */
    private boolean firstPage = true;
    private ViewGroup videoContainer;
    private BidirectionalDragLayout photoWallLayout;
    private View rootView;
    private NetErrorView netErrorView;
    /**
     * Placeholder row text that showState(2) adds when no comments arrive and showState(0) removes
     * again; the adapter matches it by value.
     */
    private String noCommentText = "暂无评论";
    /**
     * URL and template of the last failed or skipped load, kept so the retry button of
     * netErrorView can call loadVideoInfo again with the same arguments.
     */
    private String retryUrl;
    private BaseTemplate retryData;
    private View headerView;
    private TextView titleView;
    private ImageView titleArrow;
    private TextView playCountView;
    private TextView zanView;
    private View zanAnimView;
    private TextView caiView;
    private View caiAnimView;
    private View titleDetailContainer;
    private TextView publishTimeView;
    private TextView descView;
    private TextView tagView;
    private View authorContainer;
    private View authorDivider;
    private View authorDivider2;
    private AvatarIconView authorAvatar;
    private TextView authorNameView;
    private View authorLoading;
    private TextView attentionView;
    /**
     * False until the first comment page of the current video has merged the disk cache;
     * onItemClick resets it when switching to a related video so that video's cache is merged too.
     */
    private boolean commentsLoaded;
    /**
     * Comments posted on this page, newest first, followed by the disk cache for the video once it
     * has been read; written back to disk when cacheDirty is set. Access is synchronized on the
     * activity.
     */
    private List<InfoCommentData> cachedComments;
    private boolean cacheDirty;
    /**
     * The four background tasks are kept so they can be cancelled together in onDestroy;
     * loadVideoInfo also cancels videoTask before starting a new one.
     */
    private AsyncTask<String, Integer, Object> commentTask;
    private AsyncTask<String, Integer, VideoInfoResult> videoTask;
    private AsyncTask<String, Integer, IntResult> voteTask;
    private AsyncTask<String, Integer, IntResult> attentionTask;
    private WeakHandler weakHandler;
    /**
     * Paging state for comments: hasMoreComments gates onLoadNextPage, and commentPage is the
     * 1-based page sent to the server, reset to 1 in stage 2 of each video load and raised after
     * each page that reports more.
     */
    private boolean hasMoreComments = true;
    private int commentPage = 1;
    /**
     * Comments are requested 5 per page; related items show 8 before the expand row; and no more
     * than 100 related entries are ever added from one result.
     */
    private final int COMMENT_PAGE_SIZE = 5;
    private final int RELATED_SHOW_COUNT = 8;
    private final int MAX_LIST_SIZE = 100;
    private SceneCommData sceneData;

    /**
     * Drives the stay-time ticks; it holds the activity only through a WeakReference, so a pending
     * delayed message does not keep a finished page alive.
     */
    private final PageHandler msgHandler = new PageHandler(this) ;
    /**
     * Sets window flags for the scene, builds the layout wrapped in a drag layout, initialises
     * views and loading, starts the stay-time ticker and applies the theme. initViews must follow
     * setContentView because it looks views up by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageState = 1;
        // initialize sceneData
        sceneData = IntentArgs.getSceneCommData(getIntent());

        // Scene data may be absent here; initViews then tries to take it from the template. The
        // flags are OR'd into the current window attributes before any content is set.
        if (sceneData != null) {
            if (ViewStateManager.isForceShowOnTop(sceneData.scene, sceneData.subscene)) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }

            if (ViewStateManager.isForceShowFullscreen(sceneData.scene, sceneData.subscene)) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
        }

        // Window tweaks are best-effort: any exception is swallowed so the page still opens.
        // FULL_SENSOR allows any rotation, and the landscape or portrait layout differences are
        // applied in onConfigurationChanged.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } catch (Exception ignored) {
        }

        rootView = View.inflate(this, R.layout.newssdk_activity_videoinfo, null);
        // The whole root is wrapped in a drag layout with only its first direction enabled; when a
        // drag settles with true the page finishes, giving a drag-to-close gesture.
        photoWallLayout = new BidirectionalDragLayout(this);
        photoWallLayout.addView(rootView);
        photoWallLayout.setDirectionEnabled(true, false);
        photoWallLayout.setChangeListener(new BidirectionalDragLayout.DragFinishListener() {
            @Override
            public void onSettled(boolean t) {
                if (t) {
                    finish();
                }
            }
        });

        setContentView(photoWallLayout);

        initViews();


        // First stay-time tick after 10 s; PageHandler re-posts itself every 10 s from then on.
        msgHandler.sendEmptyMessageDelayed(0,10*1000);

        // Theme needs the views created in initViews; without scene data the scene 0/0 theme is
        // used.
        if (sceneData != null) {
            applyTheme(sceneData.scene, sceneData.subscene);
        } else {
            applyTheme(0, 0);
        }
    }




    /**
     * Marks the page as resumed so stay ticks count, resumes the player and comment bar, and
     * refreshes the list. The follow button is re-read from the followed-id set in CommentApi,
     * which the author page opened from onClick can change while this page is paused.
     */
    @Override
    protected void onResume() {
        pageState = 3;
        super.onResume();
        try {
            if (videoPlayer != null) {
                videoPlayer.onPageResume();
            }
            if (commentBar != null) {
                commentBar.onResume();
            }
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }

            if (videoInfo != null && videoInfo.zmt != null && !TextUtils.isEmpty(videoInfo.zmt.id)) {
                updateAttentionButton(CommentApi.containsFollowedId(videoInfo.zmt.id));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * State moves to 2 before the player pauses, so a tick arriving during pause adds no time.
     */
    @Override
    protected void onPause() {
        pageState = 2;
        try {
            if (videoPlayer != null) {
                videoPlayer.onPagePause();
            }
        } catch (Exception ignored) {
        }

        super.onPause();
    }

    /**
     * Portrait restores the comment bar (only when login is supported), the close button and the
     * drag-to-close gesture, and hides the player title. Any other orientation hides bar and close
     * button, disables dragging in both directions and lets the player show its title. Failures,
     * such as views not yet created, are ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (newConfig != null) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (NewsSDK.isSupportLogin()) {
                        commentBar.setVisibility(View.VISIBLE);
                    }
                    photoWallLayout.setDirectionEnabled(true, false);
                    findViewById(R.id.vinfo_closebtn).setVisibility(View.VISIBLE);
                    videoPlayer.setShowTitleEnable(false);
                } else {
                    commentBar.setVisibility(View.GONE);
                    photoWallLayout.setDirectionEnabled(false, false);
                    findViewById(R.id.vinfo_closebtn).setVisibility(View.GONE);
                    videoPlayer.setShowTitleEnable(true);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Releases the player, writes cachedComments for the current video to disk if anything
     * changed, and cancels all four tasks. The scene check runs outside the try so it happens even
     * when cleanup throws.
     */
    @Override
    protected void onDestroy() {
        pageState = 4;
        try {
            if (videoPlayer != null) {
                videoPlayer.destory();
            }

            if (cacheDirty && videoInfo != null) {
                CommentUtils.writeCachetoDisk(this, videoInfo.wapUrl, cachedComments);
            }
            AsyncTaskHelper.cancelTasks(true, commentTask, videoTask, voteTask, attentionTask);
        } catch (Exception ignored) {
        }
        if(sceneData!=null){
            TimeCalcManager.checkScene(sceneData,3);
        }
        super.onDestroy();
    }

    /**
     * Order matters: listView is looked up before initHeaderView because the header is added to
     * it, the header is added before setAdapter, and weakHandler exists before any load posts
     * messages. Without a template in the intent the method returns early, so no adapter, player
     * or load is set up.
     */
    private void initViews() {
        videoContainer = (ViewGroup) findViewById(R.id.vinfo_videocontainer);
        listView = (SimpleRefreshListView) findViewById(R.id.vinfo_listview);

        initCommentBar();

        findViewById(R.id.vinfo_closebtn).setOnClickListener(this);
        findViewById(R.id.vinfo_playbtn).setOnClickListener(this);
        findViewById(R.id.vinfo_thumbcontainer).setOnClickListener(this);

        initHeaderView();

        weakHandler = new WeakHandler(this);

        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnLoadNextPageListener(this);

        template = (NewsItem) IntentArgs.getInitialTemplate(getIntent());
        if (template == null) {
            return;
        }
        // Scene data from the intent wins; the template's own scene data is used only when none
        // was passed.
        if (sceneData==null){
            sceneData = template.getSceneCommData();
        }

        //读取startVideoPosition
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                startPosition = bundle.getInt(KEY_START_POSITION, 0);
            }
        }

        // Theme style chosen by scene, with 0/0 as fallback; it is handed to the adapter so rows
        // match applyTheme.
        int rstyle;
        if (sceneData != null) {
            rstyle = ThemeManager.getThemeRStyleWithScene(sceneData.scene, sceneData.subscene);
        } else {
            rstyle = ThemeManager.getThemeRStyleWithScene(0, 0);
        }

        listAdapter = new VideoDetailAdapter(this, null, template, rstyle);
        listView.setAdapter(listAdapter);

        initPlayer();
        titleView.setText(template.title);
        // On any connection other than Wi-Fi the first load is posted 500 ms later through the
        // title view; on Wi-Fi it starts at once.
        if (!NetworkUtils.isWifiConnected(this)) {
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideo();
                }
            }, 500);
        } else {
            loadVideo();
        }
    }


    /**
     * The back key is first offered to the player; when it reports the key as handled (for example
     * leaving its own full-screen mode) the event is consumed and the page stays open.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && videoPlayer != null) {
            if (videoPlayer.onBackPressed()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Single click handler for the header, comment bar and player buttons, branching on view id.
     * Any exception, including missing videoInfo, is swallowed so a click never crashes the page.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.vinfo_closebtn) {
                // While the player is in full-screen mode the close button only switches it back
                // to the smaller size; otherwise it finishes the page.
                if (videoPlayer != null && videoPlayer.isWholeScreen()) {
                    videoPlayer.switchScreenPlaySize();
                } else {
                    finish();
                }
            } else if (v.getId() == R.id.vinfo_playbtn || v.getId() == R.id.vinfo_thumbcontainer) {
                if (videoPlayer == null) {
                    initPlayer();
                }
                videoPlayer.onVideoClick();
            } else if (v.getId() == R.id.cbar_commenticon) {
                // Comment icon jumps to the comments, which sit after the counted related/ad
                // items. Example: 1 header view, itemCount 10 and 15 adapter rows give pos 11,
                // clamped to at most 14; 200 ms later, if the last row is visible, loading is
                // marked finished with 2. When the list already shows that region it scrolls back
                // to the top instead.
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int count = listAdapter.getItemCount();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (count > firstVisiblePosition && count > lastVisiblePosition) {
                    int pos = Math.max(0, count + listView.getHeaderViewsCount());
                    pos = Math.min(pos, listAdapter.getCount() - 1);
                    listView.setSelection(pos);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView.getLastVisiblePosition() >= listAdapter.getCount() - 1) {
                                listView.loadFinish(2);
                            }
                        }
                    }, 200);
                } else {
                    listView.setSelection(0);
                }
            } else if (v.getId() == R.id.vinfo_zan) {
                if (videoInfo != null) {
                    if (videoInfo.ext != null) {
                        voteComment(videoInfo.ext.zcAddUrl, 1);
                    }
                }
            } else if (v.getId() == R.id.vinfo_cai) {
                if (videoInfo != null) {
                    if (videoInfo.ext != null) {
                        voteComment(videoInfo.ext.zcAddUrl, 2);
                    }
                }
            } else if (v.getId() == R.id.cbar_sharebtn) {
                reportShare("detail_bottom_video");
            } else if (v.getId() == R.id.vp_reshare) {
                reportShare("detail_finishplayer_video");
            } else if (v.getId() == R.id.vinfo_titlecontainer) {
                // Title row toggles the detail block; expanding is allowed only when tags exist or
                // a publish time is above 0, so a video with neither keeps it collapsed.
                if (titleDetailContainer.getVisibility() == View.VISIBLE) {
                    titleDetailContainer.setVisibility(View.GONE);
                    titleArrow.setSelected(false);
                } else {
                    if (videoInfo.tags != null || videoInfo.pubTime > 0) {
                        titleDetailContainer.setVisibility(View.VISIBLE);
                        titleArrow.setSelected(true);
                    }
                }
            } else if (v.getId() == R.id.vinfo_zmtattention) {
                // The report uses the selection state before the async toggle finishes: unselected
                // means a follow was requested and "guanzhu" is reported; selected means an
                // unfollow and "guanzhu_c".
                toggleAttention(!attentionView.isSelected());
                if (!attentionView.isSelected()) {
                    ReportHelper.reportAdClickFull(this, template, "guanzhu", "guanzhu_vdetail", SdkConst.getOpenApiC2Url(),
                            "", "&ext=" + videoInfo.zmt.id);
                } else {
                    ReportHelper.reportAdClickFull(this, template, "guanzhu_c", "guanzhu_vdetail", SdkConst.getOpenApiC2Url(),
                            "", "&ext=" + videoInfo.zmt.id);
                }
            } else if (v.getId() == R.id.vinfo_zmtAvatar || v.getId() == R.id.vinfo_zmtname) {
                // Opens the author page: a logged-in user gets the login cookie appended,
                // otherwise a URL-encoded device token; "#video" is added last and the new page is
                // told to hide its comment bar.
                if (!TextUtils.isEmpty(videoInfo.zmt.portalUrl)) {
                    String url;
                    if (CommentApi.checkLogin(this, false)) {
                        String cookie = CommentApi.getLoginCookie(this);
                        url = videoInfo.zmt.portalUrl + "&cookie=" + cookie;
                    } else {
                        url = videoInfo.zmt.portalUrl + "&token=" + URLEncoder.encode(DeviceIdUtils.getToken(this), "UTF-8");
                    }
                    url = url + "#video";
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hide_commentbar", true);
                    if (sceneData != null) {
                        bundle.putString("extra_key_scene_comm_data", sceneData.toJsonString());
                    }

                    ActivityLauncher.launchUrl(this, url, bundle);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a fresh player, destroying any previous one first, so onItemClick can call it before
     * each related video. The rect spans from 0 to the videoinfo_videoheight dimension; left and
     * right stay 0.
     */
    private void initPlayer() {
        if (videoPlayer != null) {
            videoPlayer.destory();
            videoPlayer = null;
        }
        Rect rect = new Rect();
        int dimensionPixelSize = (int) getResources().getDimension(R.dimen.videoinfo_videoheight);
        rect.top = 0;
        rect.bottom = dimensionPixelSize;

        videoPlayer = ScreenVideoPlayer.createSimple(this, rect);
        videoPlayer.setAutoOrientationEnable(true);
        videoPlayer.setSupportChangeFeture(true);
        videoPlayer.setShowTitleEnable(false);
        videoPlayer.setPlayerPlace("v_detail");
        videoPlayer.setOnShareClick(this);
        videoContainer.addView(videoPlayer);
    }

    /**
     * The bar reports posted comments to onCommentDone and routes its comment and share buttons to
     * onClick; it is hidden entirely when the SDK has login support off, and
     * onConfigurationChanged respects the same check.
     */
    private void initCommentBar() {
        commentBar = (InfoPageCommentBar) findViewById(R.id.vinfo_commentbar);
        commentBar.setCommentDoneListener(this);
        commentBar.setCommentBtnClickL(this);
        commentBar.setOnShareClick(this);
        if (!NewsSDK.isSupportLogin()) {
            commentBar.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the list header and keeps references to its views; bindVideoInfo and the vote and
     * follow code update them later.
     */
    private void initHeaderView() {
        View header = View.inflate(this, R.layout.newssdk_view_videoinfo_header, null);

        titleView = (TextView) header.findViewById(R.id.vinfo_titlev);
        titleArrow = (ImageView) header.findViewById(R.id.vinfo_titlearraw);
        playCountView = (TextView) header.findViewById(R.id.vinfo_playcount);
        zanView = (TextView) header.findViewById(R.id.vinfo_zan);
        caiView = (TextView) header.findViewById(R.id.vinfo_cai);
        zanAnimView = header.findViewById(R.id.vinfo_zananiview);
        caiAnimView = header.findViewById(R.id.vinfo_caianiview);

        titleDetailContainer = header.findViewById(R.id.vinfo_ptimecontainer);
        publishTimeView = (TextView) header.findViewById(R.id.vinfo_ptime);
        descView = (TextView) header.findViewById(R.id.vinfo_content);
        tagView = (TextView) header.findViewById(R.id.vinfo_tagv);

        zanView.setOnClickListener(this);
        caiView.setOnClickListener(this);
        header.findViewById(R.id.vinfo_titlecontainer).setOnClickListener(this);

        // setCompoundDrawables draws nothing without bounds, so each icon gets bounds at two
        // thirds of its intrinsic size; a 48 px icon becomes 32 px.
        Drawable cai = getResources().getDrawable(R.drawable.newssdk_ic_cai_selector);
        cai.setBounds(0, 0, cai.getIntrinsicWidth() * 2 / 3, cai.getIntrinsicHeight() * 2 / 3);
        caiView.setCompoundDrawables(cai, null, null, null);

        Drawable zan = getResources().getDrawable(R.drawable.newssdk_ic_zan_selector);
        zan.setBounds(0, 0, zan.getIntrinsicWidth() * 2 / 3, zan.getIntrinsicHeight() * 2 / 3);
        zanView.setCompoundDrawables(zan, null, null, null);

        // Added before initViews calls setAdapter, which older Android versions require for header
        // views.
        listView.addHeaderView(header);
        netErrorView = (NetErrorView) header.findViewById(R.id.vinfo_neterror);
        netErrorView.setOnRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry works only with network; it repeats the stored load and re-enables pull
                // loading, which loadVideo turns off when it starts offline.
                if (!NetworkUtils.isNetworkAvailable(NewsVideoPage.this)) {
                    Toast.makeText(NewsVideoPage.this, R.string.video_error_net, Toast.LENGTH_SHORT).show();
                } else {
                    loadVideoInfo(retryUrl, retryData);
                    listView.setPullLoadEnable(true);
                }
            }
        });

        authorContainer = header.findViewById(R.id.vinfo_zmtcontainer);
        authorDivider = header.findViewById(R.id.vinfo_zmtdivider);
        authorDivider2 = header.findViewById(R.id.vinfo_zmtdivider2);

        authorAvatar = (AvatarIconView) header.findViewById(R.id.vinfo_zmtAvatar);
        authorLoading = header.findViewById(R.id.vinfo_zmtloading);
        authorNameView = (TextView) header.findViewById(R.id.vinfo_zmtname);
        attentionView = (TextView) header.findViewById(R.id.vinfo_zmtattention);
        attentionView.setOnClickListener(this);

        authorAvatar.setOnClickListener(this);
        authorNameView.setOnClickListener(this);

        headerView = header;
    }

    /**
     * Fills the header from a loaded result; null leaves the header untouched. The detail block is
     * collapsed on every bind so switching videos starts closed.
     */
    private void bindVideoInfo(VideoInfoResult r) {
        if (r == null) return;

        titleView.setText(r.title);
        playCountView.setText(InstallCountFormatter.formatInstallCount(this, r.playCount) + "次播放");

        titleDetailContainer.setVisibility(View.GONE);
        titleArrow.setSelected(false);

        // pubTime is passed to SimpleDateFormat.format as a Number, which DateFormat reads as
        // milliseconds since the epoch; a value of 0 or less hides the line.
        if (r.pubTime > 0) {
            publishTimeView.setVisibility(View.VISIBLE);
            String timeFormatter = "yyyy年MM月dd日";
            SimpleDateFormat formatter = new SimpleDateFormat(timeFormatter);
            String ptime = formatter.format(r.pubTime) + "发布";
            publishTimeView.setText(ptime);
        } else {
            publishTimeView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(r.description)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(r.description);
        } else {
            descView.setVisibility(View.GONE);
        }

        // Tags are joined with a trailing space after each. The colour span starts at index 3,
        // just past the three-character prefix, and ends at the builder length; tags "a" and "bc"
        // give length 8 and a span from 3 to 8.
        if (r.tags != null && r.tags.size() > 0) {
            StringBuilder sb = new StringBuilder("标签：");
            for (String tag : r.tags) {
                sb.append(tag).append(" ");
            }
            SpannableString spanStr = new SpannableString(sb);
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#406599")), 3, (sb.length()), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(spanStr);
        } else {
            tagView.setVisibility(View.GONE);
        }

        // 「自媒体」的情况
        if (r.zmt != null) {
            authorContainer.setVisibility(View.VISIBLE);
            authorDivider.setVisibility(View.VISIBLE);
            authorAvatar.clearCache();
            authorAvatar.setDefaultMeasurement(DensityUtils.dip2px(this, 36.0F));
            ImageLoader.getInstance().displayImage(r.zmt.pic, authorAvatar);
            authorNameView.setText(r.zmt.name);
        } else {
            authorContainer.setVisibility(View.GONE);
            authorDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Builds ShareData from the loaded info and opens the share dialog; nothing happens before
     * videoInfo is set. shareType is passed through as extra so the caller's entry point is kept.
     */
    private void reportShare(String shareType) {
        if (videoInfo != null) {
            ShareData sd = new ShareData();
            // A non-empty template source name is put in brackets before the title; otherwise the
            // plain title is used.
            if (!TextUtils.isEmpty(template.sourceName)) {
                sd.title = "【" + template.sourceName + "】" + videoInfo.title;
            } else {
                sd.title = videoInfo.title;
            }
            // the share url, not the wap url
            sd.shareUrl = videoInfo.ext.shareUrl;

            sd.url = sd.shareUrl;
            // Description is preferred as share text, and content is used when the description is
            // empty.
            if (!TextUtils.isEmpty(videoInfo.description)) {
                sd.content = videoInfo.description;
            } else {
                sd.content = videoInfo.content;
            }
            sd.type = "v_sj";
            sd.claimUrl = "http://video-report.example/report/detail?url=" + Uri.encode(videoInfo.wapUrl) + "&sign=" + NewsSDK.getAppKey() + "&uid=" +
                    DeviceIdUtils.getUid(this) + "&device=0";
            try {
                sd.firstImageUrl = videoInfo.imgUrl;
            } catch (Throwable ex) {
            }

            // Page info copies the scene, refer, root, stype and channel fields of the template,
            // and its url is the wap URL encoded with the one-argument URLEncoder.encode.
            sd.image = new PageInfo();
            sd.image.scene = template.scene;
            sd.image.subscene = template.subscene;
            sd.image.referScene = template.referScene;
            sd.image.referSubscene = template.referSubscene;
            sd.image.rootScene = template.rootScene;
            sd.image.rootSubscene = template.rootSubscene;
            sd.image.stype = template.stype;
            sd.image.channel = template.channel;
            try {
                sd.image.url = URLEncoder.encode(videoInfo.wapUrl);
            } catch (Throwable ex) {
            }
            sd.extra = shareType;

            ShareDialog.create(this, listView, null, true).show2(sd);
        }
    }

    /**
     * Positions include header views, so the header count is removed before the adapter is asked
     * for the row type: 1 comment, 2 related video, 3 expand row, 4 comment prompt. Exceptions are
     * printed only in debug mode.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            int realindex = position - listView.getHeaderViewsCount();
            int viewType = listAdapter.getContentViewType(realindex);
            switch (viewType) {
                case 1:
                    InfoCommentData scData = (InfoCommentData) listAdapter.getItem(realindex);
                    // The flag passed last is true when the comment has no replies (sub_num 0).
                    CommentInfoPage.launch(this, 0, scData, videoInfo.wapUrl, videoInfo.rptId, scData.sub_num == 0, sceneData);
                    break;
                case 2:
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        Toast.makeText(this, R.string.video_error_net, Toast.LENGTH_SHORT).show();
                    } else {
                        // Switching to a related video: a new player is created, the current
                        // video's changed comments are flushed to disk, and commentsLoaded is
                        // cleared so the next video's cache is merged on its first page. setRefer
                        // runs on the new player after the load is started.
                        initPlayer();
                        RelateVideoItem data = (RelateVideoItem) listAdapter.getItem(realindex);
                        if (cacheDirty && videoInfo != null) {
                            CommentUtils.writeCachetoDisk(this, videoInfo.wapUrl, cachedComments);
                            cacheDirty = false;
                            commentsLoaded = false;
                        }
                        loadVideoInfo(data.relateUrl, data);
                        ReportHelper.reportAdClickFull(this, template, "relate", "v_detail", SdkConst.getOpenApiUrl(), data.reportInfo, "");
                        videoPlayer.setRefer("relate");
                    }
                    break;
                case 3:
                    // Replaces the expand row with the hidden related items at the same index.
                    // With 20 related items, entries 8 to 19 (12 rows) are inserted and itemCount
                    // grows by 11; with 150, entries 8 to 99 (92 rows) are inserted. With 8 or
                    // fewer, the row is only removed.
                    listAdapter.removeData(realindex);
                    List<BaseTemplate> contentData = null;
                    if (relatedList.size() > MAX_LIST_SIZE) {
                        contentData = relatedList.subList(RELATED_SHOW_COUNT, MAX_LIST_SIZE);
                        listAdapter.addAll(contentData, realindex);
                    } else if (relatedList.size() > RELATED_SHOW_COUNT) {
                        contentData = relatedList.subList(RELATED_SHOW_COUNT, relatedList.size());
                        listAdapter.addAll(contentData, realindex);
                    }
                    if (contentData != null) {
                        listAdapter.setItemCount(listAdapter.getItemCount() - 1 + contentData.size());
                    }
                    firstPage = false;
                    listAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    if (NewsSDK.isSupportLogin()) {
                        commentBar.showCommentInput();
                    }

                    break;
            }
        } catch (Exception ex) {
            if (debug) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads one video on a background task, cancelling any previous one first. On errno 0 it
     * stores the result in the field, then publishes four stages in order: 1 header, 2 playback
     * and follow-up loads, 3 vote counts, 4 follow state. Each later step has its own try, so a
     * failed play-link fetch still lets counts and follow state load.
     */
    private void loadVideoInfo(final String url, final BaseTemplate template) {
        AsyncTaskHelper.cancelTasks(true, videoTask);

        videoTask = new AsyncTask<String, Integer, VideoInfoResult>() {

            @Override
            protected VideoInfoResult doInBackground(String... params) {
                VideoInfoResult videoInfo = null;
                try {
                    videoInfo = VideoParser.fetchVideoInfo(url);
                    template.toJsonString();
                    if (videoInfo != null) {
                        if (videoInfo.errno == 0) {
                            if (debug) Logger.logDebug("NewsVideoPage", "shareUrl:" + videoInfo.ext.shareUrl);
                            // The field is set before publishProgress(1) because onProgressUpdate
                            // reads the field, not the local.
                            NewsVideoPage.this.videoInfo = videoInfo;
                            publishProgress(1);
                            try {
                                // The play link's '|' characters are escaped as %7C before
                                // fetching; the reply's data.url becomes the URI only when it is
                                // non-empty and not the literal text "null", so uri can stay null
                                // and stage 2 then reports failure.
                                String playUrl = videoInfo.playLink.replace("|", "%7C");
                                String retInfo = HttpUtils.fetchText(playUrl, false);
                                final JSONObject obj = new JSONObject(retInfo);
                                JSONObject data = obj.optJSONObject("data");
                                String playUrlString = data.optString("url");
                                if (!TextUtils.isEmpty(playUrlString) && !"null".equals(playUrlString)) {
                                    videoInfo.uri = Uri.parse(playUrlString);
                                }
                            } catch (Exception ex) {
                                if (debug) {
                                    ex.printStackTrace();
                                }
                            }
                            publishProgress(2);

                            try {
                                // Counts default to 0 before the fetch, so a missing zcGetUrl
                                // still shows zeros. The reply's data array is read at index 0 for
                                // the "zan" and "cai" numbers. A failure here skips publishing
                                // stage 3.
                                NewsVideoPage.this.videoInfo.ext.extra1 = 0;
                                NewsVideoPage.this.videoInfo.ext.extra2 = 0;
                                if (!TextUtils.isEmpty(videoInfo.ext.zcGetUrl)) {
                                    String retInfo = HttpUtils.fetchText(videoInfo.ext.zcGetUrl, false);
                                    final JSONArray arr = new JSONObject(retInfo).optJSONArray("data");
                                    JSONObject countObj = arr.optJSONObject(0);
                                    NewsVideoPage.this.videoInfo.ext.extra1 = countObj.optInt("zan");
                                    NewsVideoPage.this.videoInfo.ext.extra2 = countObj.optInt("cai");
                                }
                                publishProgress(3);
                            } catch (Exception ex) {
                                if (debug) {
                                    ex.printStackTrace();
                                }
                            }

                            try {
                                // Follow state is asked from the server only when the author has
                                // an attGet URL; the answer updates the shared followed-id set
                                // that onResume reads.
                                if (NewsVideoPage.this.videoInfo.zmt != null && NewsVideoPage.this.videoInfo.zmt.attGet != null) {
                                    NewsVideoPage.this.videoInfo.zmt.flagged = CommentApi.isFollowing
                                            (NewsVideoPage.this, NewsVideoPage.this.videoInfo.zmt.attGet);
                                    if (NewsVideoPage.this.videoInfo.zmt.flagged) {
                                        CommentApi.addFollowedId(NewsVideoPage.this.videoInfo.zmt.id);
                                    } else {
                                        CommentApi.removeFollowedId(NewsVideoPage.this.videoInfo.zmt.id);
                                    }
                                }
                                publishProgress(4);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                return videoInfo;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                try {
                    int state = values[0];
                    if (state == 1) {
                        bindVideoInfo(videoInfo);
                    } else if (state == 2) {
                        // Stage 2 resets comment paging, sets up the comment bar with the wap URL
                        // and a favourite link built from the share URL, and starts playback when
                        // a URI was resolved. Duration is in seconds, so 90 becomes 90000 ms
                        // before formatting. The recommend load starts whether or not playback
                        // could start.
                        commentPage = 1;

                        if (commentBar != null) {
                            String favoriteUrl = videoInfo.ext.shareUrl + "&notad=1&favorite=1";
                            if (debug) {
                                Logger.logDebug("NewsVideoPage", "favoriteUrl:" + favoriteUrl);
                            }
                            commentBar.startInitData(videoInfo.wapUrl, videoInfo.rptId, new LikeData(videoInfo.title,
                                    favoriteUrl));
                        }
                        listAdapter.setPageInfo(videoInfo.wapUrl, videoInfo.rptId);
                        if (videoInfo.uri != null) {

                            ScreenVideoPlayer.VideoPlayData playData = new ScreenVideoPlayer.VideoPlayData();
                            playData.wapUrl = videoInfo.wapUrl;
                            playData.uri = videoInfo.uri;
                            playData.duration = TimeFormatter.formatDuration(videoInfo.duration * 1000);

                            if (startPosition > 0) {
                                playData.startPosition = startPosition;
                                startPosition = 0;//只播第一次
                            }

                            playData.title = videoInfo.title;
                            playData.template = NewsVideoPage.this.template;
                            videoPlayer.setVideoPlayData(playData);
                            NewsVideoPage.this.template.videoWapUrl = videoInfo.wapUrl;
                            videoPlayer.playWithNetCheck();
                            hasMoreComments = true;
                        } else {
                            videoPlayer.hideLoading();
                            Toast.makeText(NewsVideoPage.this, "视频播放失败", Toast.LENGTH_SHORT).show();
                        }
                        loadRecommendList(videoInfo);
                    } else if (state == 3) {
                        // Shows server counts, then selects at most one button from the vote
                        // stored locally for this URL: 1 selects zan and 2 selects cai;
                        // voteComment refuses a second vote once either is selected.
                        zanView.setText(videoInfo.ext.extra1 + "");
                        caiView.setText(videoInfo.ext.extra2 + "");

                        zanView.setSelected(false);
                        caiView.setSelected(false);

                        int state1 = ActionCounter.getZanCount(videoInfo.wapUrl);
                        if (state1 == 1) {
                            zanView.setSelected(true);
                        } else if (state1 == 2) {
                            caiView.setSelected(true);
                        }
                    } else if (state == 4) {
                        updateAttentionButton(videoInfo.zmt.flagged);
                    }
                } catch (Exception ex) {
                    if (debug) {
                        ex.printStackTrace();
                    }
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                // Before the fetch the player shows loading and any error view or no-comment row
                // from a previous video is cleared.
                videoPlayer.setLoadingStatus();
                showState(0);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(VideoInfoResult videoInfo) {
                try {
                    // A null result or non-zero errno keeps url and template for retry, shows the
                    // error view (which clears the list and resets the player) and hides the
                    // player's loading state.
                    if (videoInfo == null || videoInfo.errno != 0) {
                        retryUrl = url;
                        retryData = template;
                        showState(1);
                        if (videoPlayer != null) {
                            videoPlayer.hideLoading();
                        }

                        Toast.makeText(NewsVideoPage.this, "视频播放失败", Toast.LENGTH_SHORT).show();
                    } else {
                        showState(0);
                    }
                } catch (Exception ignored) {
                }
                super.onPostExecute(videoInfo);
            }
        };

        videoTask.execute("");
    }

    /**
     * Switches list state: 0 hides the error view and drops the no-comment row; 1 shows the error
     * view, clears all rows and resets the player; 2 adds the no-comment row, removing it first so
     * it never appears twice, unless the error view is visible.
     */
    private void showState(int state) {
        if (state == 0) {
            netErrorView.setVisibility(View.GONE);
            listAdapter.removeData(noCommentText);
            listAdapter.notifyDataSetChanged();
        } else if (state == 1) {
            netErrorView.setVisibility(View.VISIBLE);
            if (listAdapter != null) {
                listAdapter.clearData();
                listAdapter.notifyDataSetChanged();
            }

            if (videoPlayer != null) {
                videoPlayer.reset();
            }
        } else if (state == 2) {
            if (netErrorView.getVisibility() != View.VISIBLE) {
                if (listAdapter != null) {
                    listAdapter.removeData(noCommentText);
                    listAdapter.addData(noCommentText);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Offline start shows the error view at once with the template's info URL stored for retry and
     * pull-loading disabled; online it loads that URL directly.
     */
    private void loadVideo() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            retryUrl = template.infoUrl;
            retryData = template;
            showState(1);
            listView.setPullLoadEnable(false);
        } else {
            loadVideoInfo(template.infoUrl, template);
        }
    }

    /**
     * Loads the next comment page unless a comment task is still running, so repeated pull events
     * cannot request the same page twice.
     */
    private void loadComments() {
        if (commentTask != null && commentTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        commentTask = new AsyncTask<String, Integer, Object>() {

            @Override
            protected Object doInBackground(String... params) {
                CommentListReturn r = null;
                try {
                    r = CommentApi.getCommentList(NewsVideoPage.this, 1, null, videoInfo.wapUrl, videoInfo.rptId,
                            commentPage, COMMENT_PAGE_SIZE);
                    if (!commentsLoaded) {
                        commentsLoaded = true;
                        List<InfoCommentData> cached = CommentUtils.getCacheData(NewsVideoPage.this, videoInfo.wapUrl);
                        if (cached != null && cached.size() > 0) {
                            int orgCount = cached.size();
                            // On the first page of a video, comments from the disk cache are
                            // combined with the server page; if combining changed the size of the
                            // cached list, the cache is marked for rewriting.
                            r.commentListData = CommentUtils.combineComments(r.commentListData, cached);
                            if (orgCount != cached.size()) {
                                cacheDirty = true;
                            }
                        }
                        // Comments posted while this load ran (addLocalComment) are already shown,
                        // so they are not merged into the page; they stay in front of the cache.
                        synchronized (NewsVideoPage.this) {
                            if (cachedComments != null && cached != null) {
                                cachedComments.addAll(cached);
                            } else if (cached != null) {
                                cachedComments = cached;
                            }
                        }
                    }

                    // Total is raised to at least the number of rows returned and to at least the
                    // count ActionCounter keeps for this URL. Server total 3 with 5 rows becomes
                    // 5, and a local count of 7 then makes it 7.
                    if (r.total < r.commentListData.size()) {
                        r.total = r.commentListData.size();
                    }

                    //服务器返回的总数小于本地，用本地数量来补充服务器数据
                    int local_num = ActionCounter.getCommentNum(videoInfo.wapUrl);
                    r.total = Math.max(r.total, local_num);
                } catch (Throwable ignored) {
                }
                return r;
            }

            @Override
            protected void onPostExecute(Object r) {
                try {
                    // Row count is taken before adding, so the check at the end can tell whether
                    // this page added anything.
                    int oriItemCount = listAdapter.getCount();
                    if (r != null) {
                        showState(0);
                        CommentListReturn result = (CommentListReturn) r;
                        if (result.errno == 0) {

                            listAdapter.addAll(result.commentListData);
                            listAdapter.notifyDataSetChanged();
                            commentBar.setCommentNum(result.total);
                            // sync comment num
                            ActionCounter.setCommentNum(videoInfo.wapUrl, result.total);
                            // next 0 from the server ends paging; otherwise the page number
                            // advances. A server error also ends paging, while a null result only
                            // stops the current load and leaves hasMoreComments as it was.
                            if (result.next == 0) {
                                listView.loadFinish(2);
                                hasMoreComments = false;
                            } else {
                                listView.loadFinish(1);
                                commentPage++;
                            }

                        } else {

                            listView.loadFinish(2);
                            hasMoreComments = false;
                        }
                    } else {
                        listView.loadFinish(2);
                    }
                    // When the first page added no rows (commentPage still 1), paging stops and
                    // the no-comment row is shown. Example: an empty first page with next 0 leaves
                    // commentPage at 1 and the count unchanged, so the placeholder appears.
                    if (commentPage == 1 && oriItemCount >= listAdapter.getCount()) {
                        listView.loadFinish(2);
                        hasMoreComments = false;
                        showState(2);
                        videoPlayer.hideLoading();
                    }
                } catch (Exception ignored) {
                }
                super.onPostExecute(r);
            }
        };
        commentTask.execute("");
    }

    /**
     * Clears the list, then requests related items for the video page scene, copying refer, root
     * and stype from this page's scene data. The result is handed to handleMsg through weakHandler
     * instead of touching the adapter in the callback.
     */
    private void loadRecommendList(VideoInfoResult videoInfo) {
        if (videoInfo == null) return;
        PolicyApply.ResponseCallback callback = new PolicyApply.ResponseCallback() {
            @Override
            public void onResponse(List<BaseTemplate> danceItems) {
                Message msg = weakHandler.obtainMessage(MSG_RELATED_LIST);
                msg.obj = danceItems;
                msg.sendToTarget();
            }
        };
        listAdapter.clearData();
        listAdapter.notifyDataSetChanged();

        int scene = NewsSDK.getVideoInfoPageScene();
        int subscene = NewsSDK.getVideoInfoPageSubsceneNews();
        SceneCommData data = new SceneCommData();
        data.scene = scene;
        data.subscene = subscene;

        if (sceneData != null) {
            data.referScene = sceneData.referScene;
            data.referSubscene = sceneData.referSubscene;
            data.rootScene = sceneData.rootScene;
            data.rootSubscene = sceneData.rootSubscene;
            data.stype = sceneData.stype;
        }

        // Channel starts as "youlike" but is replaced by the template's channel whenever a
        // template exists, even if that channel is empty.
        String channel = "youlike";
        if (template != null) {
            channel = template.channel;
        }
        // A non-empty relateUrl in ext selects the requestApull path with that URL; otherwise
        // requestMv is used with the wap URL.
        if (videoInfo.ext != null && !TextUtils.isEmpty(videoInfo.ext.relateUrl)) {
            PolicyApply.requestApull(this, data, 0, channel, 0L, 0L, videoInfo.ext.relateUrl, callback);
        } else {
            PolicyApply.requestMv(this, data, 0, channel, 0L, 0L, videoInfo.wapUrl, callback);
        }
    }

    /**
     * Requests ad items for the ad subscene with the template channel, or an empty channel when it
     * has none. The callback posts MSG_AD_LIST even for a null list, so handleMsg still moves on
     * to comments.
     */
    private void loadAdList() {

        String channel = "";
        if (template != null && !TextUtils.isEmpty(template.channel)) {
            channel = template.channel;
        }

        int scene = NewsSDK.getVideoInfoPageScene();
        int subscene = NewsSDK.getVideoInfoPageSubsceneAd();
        SceneCommData data = new SceneCommData();
        data.scene = scene;
        data.subscene = subscene;

        if (sceneData != null) {
            data.referScene = sceneData.referScene;
            data.referSubscene = sceneData.referSubscene;
            data.rootScene = sceneData.rootScene;
            data.rootSubscene = sceneData.rootSubscene;
            data.stype = sceneData.stype;
        }

        NewsApi.loadNewsListByJson(this, data, 0, channel, null, new NewsApi.ResponseCallback() {
            @Override
            public void onResponse(Request danceRequest, List<BaseTemplate> danceItems, int status) {
                Message msg = weakHandler.obtainMessage(MSG_AD_LIST);
                msg.obj = danceItems;
                msg.sendToTarget();
            }
        });
    }

    /**
     * One vote per video: a selected zan or cai button blocks any further vote with a toast. The
     * vote is saved in ActionCounter and the shown count raised by one before the request, so "12"
     * becomes "13"; non-numeric text throws and skips the animation. If a vote request is still
     * running no new one is sent, and the result is not used.
     */
    private void voteComment(String url, final int type) {
        if (caiView.isSelected()) {
            Toast.makeText(this, "已踩过", Toast.LENGTH_SHORT).show();
            return;
        } else if (zanView.isSelected()) {
            Toast.makeText(this, "已赞过", Toast.LENGTH_SHORT).show();
            return;
        }
        final String voteUrl = url;
        try {
            ActionCounter.setZanCount(videoInfo.wapUrl, type);
            if (type == 1) {
                zanView.setSelected(true);
                int f = Integer.valueOf(zanView.getText().toString());
                zanView.setText((f + 1) + "");
            } else {
                caiView.setSelected(true);
                int f = Integer.valueOf(caiView.getText().toString());
                caiView.setText((f + 1) + "");
            }
            showAnim(type);
        } catch (Exception ignored) {
        }
        if (voteTask != null && voteTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        voteTask = new AsyncTask<String, Integer, IntResult>() {

            @Override
            protected IntResult doInBackground(String... params) {
                IntResult result = VideoParser.fetchVideoDetail(voteUrl, type);
                return result;
            }

            @Override
            protected void onPostExecute(IntResult result) {
                super.onPostExecute(result);
            }
        };
        voteTask.execute("");
    }

    /**
     * Both buttons use the same score animation on their own overlay view; fill before and after
     * keep the first and final frames applied around the run.
     */
    private void showAnim(int type) {
        if (type == 1) {
            zanAnimView.setVisibility(View.VISIBLE);
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.newssdk_add_score_anim);
            animationSet.setFillAfter(true);
            animationSet.setFillBefore(true);
            zanAnimView.startAnimation(animationSet);

        } else if (type == 2) {
            caiAnimView.setVisibility(View.VISIBLE);
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.newssdk_add_score_anim);
            animationSet.setFillAfter(true);
            animationSet.setFillBefore(true);
            caiAnimView.startAnimation(animationSet);

        }
    }


    /**
     * Static so it holds no implicit reference to the activity. Message 0 clears any duplicate
     * ticks, reports stay time and schedules the next tick 10 s later; once the activity is
     * collected it returns without re-posting, which ends the loop.
     */
    static class PageHandler extends Handler{

        private final WeakReference<NewsVideoPage> pageRef;

        public PageHandler(NewsVideoPage page) {
            super();
            pageRef = new WeakReference<NewsVideoPage>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsVideoPage t = pageRef.get();
            if(t==null){
                return;
            }
            switch (msg.what) {
                case 0:
                    removeMessages(0);
                    t.reportStay();
                    sendEmptyMessageDelayed(0,10000);
                    break;
            }
        }
    }

    /**
     * Sends follow (1) or unfollow (2) for the author, ignoring calls while a request runs or when
     * there is no author. A reply data of 1 means followed: the flag and the portal channel list
     * are updated on the background thread, then the button and the server message are shown.
     */
    private void toggleAttention(final boolean follow) {
        if (attentionTask != null && attentionTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        if (videoInfo == null || videoInfo.zmt == null) {
            return;
        }
        attentionTask = new AsyncTask<String, Integer, IntResult>() {
            @Override
            protected IntResult doInBackground(String... params) {
                IntResult result = null;
                try {
                    result = CommentApi.setFollowState(NewsVideoPage.this, videoInfo.zmt.attAdd, videoInfo.zmt.id, follow ? 1 : 2);
                    videoInfo.zmt.flagged = (result.data == 1);
                    if (result.data == 1) {
                        PortalMediaView.addChannel(videoInfo.zmt.id);
                    } else {
                        PortalMediaView.removeChannel(videoInfo.zmt.id);
                    }
                } catch (Exception ignored) {
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                authorLoading.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(IntResult result) {
                try {
                    authorLoading.setVisibility(View.GONE);
                    updateAttentionButton(result.data == 1);
                    Toast.makeText(NewsVideoPage.this, result.errmsg, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
                super.onPostExecute(result);
            }
        };
        attentionTask.execute("");
    }

    /**
     * Sets the button text, drawable and selection from the follow state; onClick reads that
     * selection to decide the direction of the next toggle. The check icon needs explicit bounds
     * for setCompoundDrawables.
     */
    private void updateAttentionButton(boolean value) {
        if (value) {
            attentionView.setText("已关注");
            attentionView.setSelected(true);
            Drawable checkBox = getResources().getDrawable(R.drawable.newssdk_ic_attentioned);
            checkBox.setBounds(0, 0, checkBox.getIntrinsicWidth(), checkBox.getIntrinsicHeight());
            attentionView.setCompoundDrawables(checkBox, null, null, null);
        } else {
            attentionView.setText("+ 关注");
            attentionView.setCompoundDrawables(null, null, null, null);
            attentionView.setSelected(false);
        }
        attentionView.setVisibility(View.VISIBLE);
    }

    /**
     * Pull-to-load hook: loads another comment page while more are expected, otherwise reports
     * loading as finished.
     */
    @Override
    public void onLoadNextPage() {
        if (hasMoreComments) {
            loadComments();
        } else {
            listView.loadFinish(2);
        }
    }

    /**
     * A comment sent successfully is inserted at getItemCount(), just after the related and ad
     * rows, so it heads the comment section. It is also stored for the disk cache, the bar count
     * is raised by one and the no-comment row is removed.
     */
    @Override
    public void onCommentDone(CommentSendReturn r) {
        if (r != null) {
            if (r.errno == 0) {
                listAdapter.addData(r.commentData, listAdapter.getItemCount());
                listAdapter.notifyDataSetChanged();
                addLocalComment(r.commentData);
                if (commentBar != null) {
                    commentBar.setCommentNum(commentBar.getCommentNum() + 1);
                }
                showState(0);
            }
        }
    }

    /**
     * Synchronized on the activity, the same monitor as the merge block in loadComments, so a
     * comment posted while that runs is not lost. New comments go to index 0 to keep newest first.
     */
    private synchronized void addLocalComment(InfoCommentData comment) {
        if (comment != null) {
            if (cachedComments == null) {
                cachedComments = new ArrayList<InfoCommentData>();
            }
            cachedComments.add(0, comment);
            cacheDirty = true;
        }
    }

    /**
     * Long press opens the operation dialog for comment rows only; true is returned for every row,
     * so the long press never falls through to a click.
     */
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            position -= listView.getHeaderViewsCount();
            if (listAdapter.getContentViewType(position) == 1) {
                InfoCommentData scData = (InfoCommentData) listAdapter.getItem(position);
                CommentOperationDialog dlg = new CommentOperationDialog(this);
                dlg.setOperationData(scData);
                dlg.show();
            }
        } catch (Exception ignored) {
        }

        return true;
    }

    /**
     * Receives the two load results in sequence: related items then trigger the ad load, and ads
     * then trigger the comment load, whether or not each list was empty or failed.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_RELATED_LIST:
                try {
                    relatedList = (List<BaseTemplate>) msg.obj;
                    if (relatedList != null && relatedList.size() > 0) {
                        // Related items take the template's scene and subscene, replacing whatever
                        // the response set.
                        for (int i = 0; i < relatedList.size(); i++) {
                            relatedList.get(i).scene = template.scene;
                            relatedList.get(i).subscene = template.subscene;
                        }
                        // First view of a video shows up to RELATED_SHOW_COUNT items plus the
                        // expand row: 12 items show 8 plus the row, and 5 show all 5. After the
                        // row has been used, up to MAX_LIST_SIZE items are shown directly.
                        if (firstPage) {
                            if (relatedList.size() > RELATED_SHOW_COUNT) {
                                listAdapter.addAll(relatedList.subList(0, RELATED_SHOW_COUNT));
                                listAdapter.addData("查看更多");
                            } else {
                                listAdapter.addAll(relatedList);
                            }
                        } else {
                            if (relatedList.size() > MAX_LIST_SIZE) {
                                listAdapter.addAll(relatedList.subList(0, MAX_LIST_SIZE));
                            } else {
                                listAdapter.addAll(relatedList);
                            }
                        }
                        listAdapter.notifyDataSetChanged();
                        // itemCount records how many non-comment rows precede the comments;
                        // onCommentDone and the comment icon use it as the start of the comment
                        // section.
                        listAdapter.setItemCount(listAdapter.getCount());
                        listView.setSelection(0);
                    }
                } catch (Exception ignored) {
                }
                loadAdList();
                break;
            case MSG_AD_LIST:
                if (msg.obj != null) {
                    List<BaseTemplate> danceItems = (List<BaseTemplate>) msg.obj;
                    if (danceItems != null && danceItems.size() > 0) {
                        listAdapter.addAll(danceItems);
                        listAdapter.notifyDataSetChanged();
                        listAdapter.setItemCount(listAdapter.getCount());
                    }
                }
                loadComments();
                break;
        }
    }

    /**
     * Adds 10 seconds per tick, matching the PageHandler interval, only while the page is resumed
     * and scene data is known.
     */
    private void reportStay() {
        if (sceneData!=null&&pageState == 3) {
            TimeCalcManager.addSecond(sceneData,3,10);
        }
    }

    /**
     * Applies theme colours from the scene's style, with hard-coded defaults for missing
     * attributes. Transparent themes with a configured scene background override the root: type 0
     * is a colour string, type 1 an image file path, and a decode error falls back to white.
     */
    private void applyTheme(int scene, int subscene) {
        int rstyle = ThemeManager.getThemeRStyleWithScene(scene, subscene);

        TypedArray typedArray = getResources().obtainTypedArray(rstyle);
        if (typedArray == null) return;

        int color;

        color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0xFFFFFF);
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
        SceneBackgroundManager.SceneBackground sb = SceneBackgroundManager.getBackground(scene, subscene);
        if ((rstyle == ThemeManager.THEME_R_STYLE_TRANSPARENT || rstyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) &&
                sb != null && !TextUtils.isEmpty(sb.background)) {
            if(sb.type == 0) {
                rootView.setBackgroundColor(Color.parseColor(sb.background));
            }
            if(sb.type == 1){
                try {
                    File file = new File(sb.background);
                    if (file.exists()) {
                        Bitmap bmp = BitmapFactory.decodeFile(sb.background);
                        rootView.setBackgroundDrawable(new BitmapDrawable(bmp));
                    }
                } catch (Throwable ex) {
                    rootView.setBackgroundColor(Color.WHITE);
                }
            }
        }

        color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_video_adapter_bg, 0xFFFFFF);
        if (headerView != null) {
            headerView.setBackgroundColor(color);
        }
        color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_video_header_title_text, 0x2c2c2c);
        if(titleView != null){
            titleView.setTextColor(color);
        }
        color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_video_header_divider, 0xc8c8c8);
        if (authorDivider != null) {
            authorDivider.setBackgroundColor(color);
        }
        if (authorDivider2 != null) {
            authorDivider2.setBackgroundColor(color);
        }
        typedArray.recycle();

        // Every theme except night gets a white main container, regardless of the root background
        // chosen above.
        if (rstyle != ThemeManager.THEME_R_STYLE_NIGHT) {
            findViewById(R.id.vinfo_maincontainer).setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Only views that exist now are themed, so the player created in initViews gets the style
        // here.
        if (commentBar != null) {
            commentBar.initTheme(rstyle);
        }
        if (videoPlayer != null) {
            videoPlayer.initTheme(rstyle);
        }
    }
}
