/*
 * Renders one video news item in a feed list as a title, a cover image with a duration badge and
 * an info row, and can play the video inline in the cover area. A single static ScreenVideoPlayer
 * is shared by every instance of this card, and each card compares the player's unique id with its
 * own item before reusing, repositioning or destroying it. updateView binds a NewsItem and
 * registers a timer listener that refreshes the publish time. A tap on the cover or play button
 * either starts inline playback, from VideoInfoCache or by resolving the play link on a background
 * AsyncTask, or marks the item read and opens the detail page. Pause, resume, back and focus-loss
 * events reach the shared player through the PageLifecycle callbacks.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.request.report.dot.PageInfo;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.manager.PageFetcher;
import com.qihoo360.newssdk.page.manager.PageLifecycle;
import com.qihoo360.newssdk.page.manager.PageLifecycle2;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.share.ShareData;
import com.qihoo360.newssdk.share.ShareDialog;
import com.qihoo360.newssdk.share.ShareHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.util.DeviceIdUtils;
import com.qihoo360.newssdk.util.TimeFormatter;
import com.qihoo360.newssdk.video.comment.AsyncTaskHelper;
import com.qihoo360.newssdk.video.comment.HttpUtils;
import com.qihoo360.newssdk.video.comment.LogUtils;
import com.qihoo360.newssdk.video.comment.VideoParser;
import com.qihoo360.newssdk.video.model.VideoInfoCache;
import com.qihoo360.newssdk.video.model.VideoInfoResult;
import com.qihoo360.newssdk.video.widget.ScreenVideoPlayer;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.NewsItemBinder;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import org.json.JSONObject;

/**
 * PageLifecycle is implemented so that, once startVideoPlayer registers this card under the
 * player's class name, page events are forwarded to the shared player.
 */
public class ContainerNews9 extends ThemedContainerView implements
        View.OnClickListener, PageLifecycle {
	
	/**
	 * Set only by updateView, which compares it by reference to skip rebinding the same object.
	 */
	private NewsItem newsTemplate;
    private static final boolean debug = NewsSDK.isDebug();

    private ViewGroup rootLayout;
    private TextView titleView;
    private ImageView imageView;
    protected TextView durationView;
    protected ImageView playButton;
    private RelativeLayout videoContainer;
    protected TextView replayButton;
    /**
     * Static, so every card sees the same player; its unique id records which item owns it, and
     * the checks in updateView, startVideoPlayer, onPostExecute and onClick depend on that id.
     */
    public static ScreenVideoPlayer VIDEOPLAYER;
    protected TextView screenSwitchButton;
    protected SeekBar progressBar;
    /**
     * Allocated once in initView and passed with videoContainer to
     * ScreenVideoPlayer.createAutoScroll for each player this card creates.
     */
    private Rect videoRect;

    private LinearLayout displayLayout;
    private ImageView fromIconView;
    private TextView sourceView;
    private TextView timeView;
    private TextView commentView;
    private View ignoreView;

    /**
     * Recomputed by updateView from extraInfo: each flag is true only when its key holds the
     * string "1", and all four are true when extraInfo is null.
     */
    private boolean showFromIcon;
    private boolean showFrom;
    private boolean showTime;
    private boolean showComment;
    private boolean videoFlag = false;

    /**
     * Only the latest resolve task is kept; loadVideo cancels the previous one before starting
     * another.
     */
    private AsyncTask<String, Integer, VideoInfoResult> loadTask;

    /**
     * Cleared in updateView when the card switches to a different item, and overwritten from the
     * cache or by loadVideo on each play tap.
     */
    private VideoInfoResult videoInfo;

    /**
     * Returned by bindInfoRow and passed back into it on the next bind.
     */
    private View bottomView;
    /**
     * Created once per card, but registered again under the current item's id on every updateView;
     * onTimer is its only callback with a body.
     */
    private PageLifecycle2 pageListener;

    public ContainerNews9(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerNews9(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_news_9, this);
        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_9);
        titleView = (TextView) findViewById(R.id.news_title_9);
        imageView = (ImageView) findViewById(R.id.news_image_9A);
        durationView = (TextView) findViewById(R.id.news_video_duration);
        playButton = (ImageView) findViewById(R.id.news_video_playbtn);
        replayButton = (TextView) findViewById(R.id.news_video_replay);
        screenSwitchButton = (TextView) findViewById(R.id.news_video_screenswitch9);
        progressBar = (SeekBar) findViewById(R.id.news_video_progressbar);

        displayLayout = (LinearLayout) findViewById(R.id.news_display_9);
        fromIconView = (ImageView) findViewById(R.id.news_fromicon_9);
        sourceView = (TextView) findViewById(R.id.news_source_9);
        commentView = (TextView) findViewById(R.id.news_comment_9);
        timeView = (TextView) findViewById(R.id.news_time_9);
        ignoreView = findViewById(R.id.news_ignore_9);
        // The play button and the whole video container both route to onClick, which tells them
        // apart by view id.
        playButton.setOnClickListener(this);

        videoContainer = (RelativeLayout) findViewById(R.id.news_videocontainer_9);
        videoContainer.setOnClickListener(this);

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.newssdk_ic_replay);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        replayButton.setCompoundDrawables(drawable, null, null, null);
        videoRect = new Rect();
    }

    @Override
    public void updateView(BaseTemplate template) {
        // instanceof already rejects null, and a template that is not a NewsItem leaves the card
        // untouched.
        if (template == null || !(template instanceof NewsItem)) {
            return;
        }
        // Rebinding the same object does nothing, so repeated list refreshes do not re-register
        // listeners or reload the image.
        if (template == newsTemplate) {
            return;
        }
        // When the card switches to another item, the shared player is destroyed only if it has no
        // owner or belongs to the previous item; a player owned by another card keeps running.
        if (newsTemplate != null && !TextUtils.equals(newsTemplate.uniqueId, template.uniqueId)) {
            videoInfo = null;
            if (VIDEOPLAYER != null) {
                if (TextUtils.isEmpty(VIDEOPLAYER.getUniqueId()) || VIDEOPLAYER.checkUniqueIdEqual(newsTemplate.uniqueId)) {
                    VIDEOPLAYER.destory();
                }
            }
        }
        this.setVisibility(View.VISIBLE);
        newsTemplate = (NewsItem) template;

        if (pageListener == null) {
            pageListener = new PageLifecycle2() {
                @Override
                public void onDestroy() {
                }

                @Override
                public void onResume() {
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onFocus(boolean focus) {
                }

                @Override
                public boolean onBackPressed() {
                    return false;
                }

                @Override
                public void onTimer() {
                    // Recomputes the displayed publish time on each timer tick, using whichever
                    // item is bound at that moment.
                    NewsItemBinder.bindPublishTime(newsTemplate, getContext(), timeView, sceneRStyle);
                }
            };
        }
        PageRegistry.register(newsTemplate.scene, newsTemplate.subscene, newsTemplate.uniqueId, pageListener);

        // Example: extraInfo {"from":"1","time":"0"} shows the source and hides the time, icon and
        // comment count; optString yields an empty string for a missing key, which counts as off.
        if (newsTemplate.extraInfo != null) {
            String fromicon = newsTemplate.extraInfo.optString("fromicon");
            if (!TextUtils.isEmpty(fromicon) && fromicon.equals("1")) {
                showFromIcon = true;
            } else {
                showFromIcon = false;
            }
            String from = newsTemplate.extraInfo.optString("from");
            if (!TextUtils.isEmpty(from) && from.equals("1")) {
                showFrom = true;
            } else {
                showFrom = false;
            }
            String time = newsTemplate.extraInfo.optString("time");
            if (!TextUtils.isEmpty(time) && time.equals("1")) {
                showTime = true;
            } else {
                showTime = false;
            }
            String cmt = newsTemplate.extraInfo.optString("cmt");
            if (!TextUtils.isEmpty(cmt) && cmt.equals("1")) {
                showComment = true;
            } else {
                showComment = false;
            }
        } else {
            showFromIcon = true;
            showFrom = true;
            showTime = true;
            showComment = true;
        }
        NewsItemBinder.loadFirstImage(newsTemplate, getContext(), imageView);
        bottomView = NewsItemBinder.bindInfoRow(newsTemplate, getContext(), displayLayout, fromIconView,
                sourceView, timeView, commentView, showFromIcon, showFrom, showTime, showComment, bottomView, sceneRStyle);
        NewsItemBinder.bindTitle(newsTemplate, getContext(), titleView, NewsItemBinder.getTextWidthWithView(
                getContext(), getTemplate(), null), sceneRStyle);
        NewsItemBinder.limitTextWidth(getContext(), getTemplate(), displayLayout, sourceView, ignoreView);
        NewsItemBinder.setJumpData(newsTemplate, 3, null);
        NewsItemBinder.bindClickListeners(newsTemplate, getContext(), rootLayout, ignoreView, titleView, this);

        // A single-digit leading part gets a zero, e.g. "3:25" becomes "03:25". If totalTimeStr is
        // empty or the JSON does not parse, the duration view is hidden.
        if (durationView != null) {
            if (newsTemplate != null && !TextUtils.isEmpty(newsTemplate.getDurationInfo())) {
                // Hiding the badge before parsing is what keeps it hidden when the JSON throws,
                // since the catch block does nothing.
                durationView.setVisibility(View.GONE);
                try {
                    JSONObject durationJson = new JSONObject(newsTemplate.getDurationInfo());
                    if (durationJson != null) {
                        String formatTime = durationJson.optString("totalTimeStr");
                        if (!TextUtils.isEmpty(formatTime)) {
                            // An index of 1 means exactly one character precedes the first colon;
                            // "12:05" has its colon at index 2 and is left unchanged.
                            if (formatTime.indexOf(":") == 1) {
                                formatTime = "0" + formatTime;
                            }
                            durationView.setText(formatTime);
                            durationView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Throwable e) {
                }
            } else {
                durationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes sure the shared player belongs to this card's item and returns true when one is ready.
     * A player owned by another item is destroyed and dropped, while a matching one is only
     * repositioned. A new player is created in videoContainer for list playback, tagged with this
     * item's id, and this card is registered as its page listener and attached to PageFetcher.
     * Returns false only when createAutoScroll yields null.
     */
    private boolean startVideoPlayer() {
        if (VIDEOPLAYER != null && !VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueId)) {
            VIDEOPLAYER.destory();
            VIDEOPLAYER = null;
        }
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.refreshPosition();
            return true;
        }

        VIDEOPLAYER = ScreenVideoPlayer.createAutoScroll(getContext(), videoContainer, videoRect);
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.setPlayerPlace("list");
            boolean isSupportChange = NewsSDK.isSupportAutoOrientation();
            VIDEOPLAYER.setAutoOrientationEnable(isSupportChange);
            VIDEOPLAYER.setShowTitleEnable(true);
            VIDEOPLAYER.setSupportChangeFeture(true);// 是否支持切换全屏、分享。
            VIDEOPLAYER.setUniqueId(getTemplate().uniqueId);
            // The player's share button then reaches this card's onClick, where the vp_reshare
            // branch handles it.
            VIDEOPLAYER.setOnShareClick(this);// 设置点击分享
            PageRegistry.register(newsTemplate.scene, newsTemplate.subscene,
                    ScreenVideoPlayer.class.getSimpleName(), this);
            PageFetcher.attach(newsTemplate.scene, newsTemplate.subscene, newsTemplate.uniqueId, this);
            return true;
        }
        return false;
    }

    /**
     * Resolves the play URL in two steps on a background thread and then starts playback:
     * VideoParser.fetchVideoInfo returns metadata and a play link, and the JSON body fetched from
     * that link gives data.url, which becomes info.uri. A failure in the second step leaves uri
     * null, and onPostExecute treats that as a playback failure.
     */
    private void loadVideo(final String url) {
        AsyncTaskHelper.cancelTask(true, loadTask);
        loadTask = new AsyncTask<String, Integer, VideoInfoResult>() {

            @Override
            protected VideoInfoResult doInBackground(String... params) {
                VideoInfoResult info = null;
                try {
                    info = VideoParser.fetchVideoInfo(url);
                    if (info != null && info.errno == 0) {
                        videoInfo = info;
                        try {
                            String urlUtf8 = info.playLink;
                            // Literal pipe characters in the link are percent-encoded as %7C
                            // before the request.
                            urlUtf8 = info.playLink.replace("|", "%7C");

                            String bodyJson = HttpUtils.fetchText(urlUtf8, false);
                            JSONObject body = new JSONObject(bodyJson);
                            // A missing data object makes the next line throw; the inner catch
                            // handles it and info is returned with uri still null.
                            JSONObject detailObject = body.optJSONObject("data");
                            String realvideoUrl = detailObject.optString("url");
                            Uri uri = Uri.parse(realvideoUrl);
                            info.uri = uri;

                        } catch (Exception e) {
                            if (LogUtils.debugEnabled)
                                e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                }
                return info;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the fetch and puts the shared player into its
                // loading state.
                VIDEOPLAYER.setLoadingStatus();
                super.onPreExecute();
            }

            protected void onPostExecute(VideoInfoResult info) {
                try {
                    // The result is dropped if the player was destroyed or handed to another item
                    // while loading, so a late response cannot start playback for the wrong card.
                    if (VIDEOPLAYER == null || !VIDEOPLAYER.checkUniqueIdEqual(newsTemplate.uniqueId)) {
                        return;
                    }
                    if (info != null && info.errno == 0) {
                        videoInfo = info;
                        if (videoInfo.uri != null) {
                            ScreenVideoPlayer.VideoPlayData data = new ScreenVideoPlayer.VideoPlayData();
                            data.uri = videoInfo.uri;
                            // videoInfo.duration is multiplied by 1000 before formatting, so 95
                            // becomes 95000.
                            data.duration = TimeFormatter.formatDuration(videoInfo.duration * 1000);
                            data.title = videoInfo.title;
                            data.template = newsTemplate;
                            VIDEOPLAYER.setVideoPlayData(data);
                            VIDEOPLAYER.setTempleteInfoData(videoInfo);
                            // start
                            VIDEOPLAYER.playWithNetCheck();
                        } else {
                            // Metadata resolved but no stream uri: the loading state is cleared
                            // and a short failure toast is shown.
                            VIDEOPLAYER.hideLoading();
                            Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (VIDEOPLAYER != null) {
                            VIDEOPLAYER.hideLoading();
                        }
                        Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(info);
            }
        };
        // The argument is ignored; doInBackground reads url from the enclosing method's parameter.
        loadTask.execute("");
    }
    
    /**
     * Uptime of the last accepted click, read and updated only by isClickTooFrequent.
     */
    private long lastClickTime;

	private long clickIntervalMs = 500;
	
	/**
	 * Debounced handler for the play button, the video container and the player's share button;
	 * exceptions from any branch are caught here.
	 */
	@Override
    public void onClick(View v) {
    	

		if (isClickTooFrequent()) {
			return;
		}

        try {
            if (v.getId() == R.id.news_video_playbtn || v.getId() == R.id.news_videocontainer_9) {
                try {
                    BaseTemplate bt = getTemplate();
                    // Inline playback needs all four conditions: the item is not flagged to force
                    // the detail page, the host supports focus, the channel is "video", and the
                    // container can host the screen player. If any fails, the detail page opens
                    // instead.
                    if (!newsTemplate.forceJumpVideoDetail && NewsSDK.isSupportFocus() && "video".equals(bt.channel)
                            && ScreenVideoPlayer.isSupportScreenPlay(videoContainer)) {
                        if (startVideoPlayer()) {
                            // A cached result with a uri skips the network resolve; otherwise
                            // loadVideo fetches it and starts playback when it completes.
                            videoInfo = VideoInfoCache.getInstance().get(bt.uniqueId);

                            if (videoInfo != null && videoInfo.uri != null) {
                                ScreenVideoPlayer.VideoPlayData data = new ScreenVideoPlayer.VideoPlayData();
                                data.uri = videoInfo.uri;
                                data.duration = TimeFormatter.formatDuration(videoInfo.duration * 1000);
                                data.wapUrl = newsTemplate.wapUrl;
                                data.title = videoInfo.title;
                                data.template = newsTemplate;
                                VIDEOPLAYER.setVideoPlayData(data);
                                VIDEOPLAYER.setTempleteInfoData(videoInfo);
                                // A container tap is always passed to the player as a video tap; a
                                // play-button tap does the same while playing and starts playback
                                // otherwise.
                                if (v.getId() == R.id.news_videocontainer_9) {
                                    VIDEOPLAYER.onVideoClick();
                                } else if (VIDEOPLAYER.isPlaying()) {
                                    VIDEOPLAYER.onVideoClick();
                                } else {
                                    VIDEOPLAYER.onStartBtnClick();
                                }
                            } else {
                                loadVideo(((NewsItem)bt).playUrl);
                            }
                        }
                        // The click report runs whether or not a player could be started, and
                        // reportShow sends it at most once per item.
                        reportShow();
                    } else {
                        // Read state 1 is persisted at once and the title recolored so it reflects
                        // the new read state.
                        newsTemplate.readState = 1;
                        ItemCache.persistItemForce(newsTemplate);
                        NewsItemBinder.applyTextColor(getContext(), newsTemplate, titleView, sceneRStyle);

                        // If this card's item owns the player, its current position is passed to
                        // the detail page and the inline player is destroyed; otherwise the detail
                        // page starts from 0.
                        int position = 0;
                        if (VIDEOPLAYER != null && VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueId)) {
                            position = VIDEOPLAYER.getCurrentPosition();
                            VIDEOPLAYER.destory();
                        }
                        ActivityLauncher.launch(getContext(), newsTemplate, position);
                        reportShow();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (v.getId() == R.id.vp_reshare) {
                String requestString = "?sign=" + NewsSDK.getAppKey() + "&" + "to=" + "&" + "sid=" +
                        getContext().getPackageName() + "&" + "wid=" + DeviceIdUtils.getDeviceId(getContext());
                // The item's wap URL serves as both shareUrl and url; the first image URL goes
                // through ShareHelper.stripSuffix and extra is set to "list".
                ShareData data = new ShareData();
                data.shareUrl = newsTemplate.wapUrl;
                data.url = data.shareUrl;
                data.title = newsTemplate.title;
                data.type = "video";
                data.firstImageUrl = ShareHelper.stripSuffix(newsTemplate.firstImageUrl);
                data.image = PageInfo.fromItem(newsTemplate);
                data.extra = "list";
                ShareDialog dialog = ShareDialog.create(getContext(), v, null, false);
                dialog.show2(data);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        return newsTemplate;
    }

    /**
     * Pause and resume are forwarded to the shared player whichever item it belongs to.
     */
    @Override
    public void onPause() {
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.onPagePause();
        }
    }

    @Override
    public void onResume() {
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.onPageResume();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only when the player reports that it handled it.
        if (VIDEOPLAYER != null) {
            if (VIDEOPLAYER.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean focus) {
        // Losing focus destroys the shared player; regaining focus does nothing, so playback
        // resumes only after a new tap.
        if (!focus) {
            if (VIDEOPLAYER != null) {
                VIDEOPLAYER.destory();
            }
        }
    }

    /**
     * Any tab switch destroys the shared player.
     */
    @Override
    public void onTabSelected(int index, String tabId) {
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.destory();
        }
    }

    /**
     * Rebinds the title and reapplies the default text colors of the info row for the current
     * scene style.
     */
    @Override
    public void onThemeChanged() {
        NewsItemBinder.bindTitle(newsTemplate, getContext(), titleView, NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(), null), sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), commentView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), timeView, sceneRStyle);
    }

	private void reportShow() {
		// The flag lives on the item itself, so repeated taps, or several cards showing the same
		// item, still produce a single report.
		if (!newsTemplate.listClickReported) {
			ReportHelper.reportNewsClickTagged(getContext(), newsTemplate,
					"", SdkConst.getOpenApiUrl(), "&where=list");
			newsTemplate.listClickReported = true;
		}
	}
	
	@Override
	public void onImageEnableChange(boolean enable) {
		// Reloads the cover when the image setting changes, leaving the other views as they are.
		NewsItemBinder.loadFirstImage(newsTemplate, getContext(), imageView);
	}
	
	// Ignores clicks that follow the previous one within clickIntervalMs
	private boolean isClickTooFrequent() {
		// Example: clicks at 1000 and 1300 ms differ by 300, which is under 500, so the second is
		// ignored and lastClickTime stays 1000; a click at 1600 is accepted and stored.
		long currentTimeMs = SystemClock.uptimeMillis();
		long timeDifferMs = Math.abs(currentTimeMs - lastClickTime);
		if (timeDifferMs < clickIntervalMs) {
			return true;
		}
		lastClickTime = currentTimeMs;
		return false;
	}
}
