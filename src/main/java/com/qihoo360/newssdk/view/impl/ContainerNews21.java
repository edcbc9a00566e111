/*
 * Binds a video news item to a list card and either plays it inline or opens its detail page.
 * updateView fills the title, cover image, info row, duration and play count from the NewsItem and
 * the JSON in its extra info. Play clicks go through a debounce, then reuse or create the one
 * player held in the static ContainerNews9.VIDEOPLAYER. The video address comes from a cache or
 * from a background task that fills that cache. Page lifecycle, focus and tab callbacks pause,
 * resume or destroy that shared player, and share clicks build a ShareData for the share dialog.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.request.report.dot.PageInfo;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.manager.PageFetcher;
import com.qihoo360.newssdk.page.manager.PageLifecycle;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.share.ShareData;
import com.qihoo360.newssdk.share.ShareDialog;
import com.qihoo360.newssdk.share.ShareHelper;
import com.qihoo360.newssdk.util.DeviceIdUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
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

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Several cards share the static player, so any card here may destroy a player that another card
 * started; each check against the player's unique id decides whether the player belongs to this
 * card's item.
 */
public class ContainerNews21 extends ThemedContainerView implements View.OnClickListener, PageLifecycle {
    /**
     * Read once when the class loads; it gates only the debug log in reportRecommend.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();

    /**
     * Null until the first accepted updateView, and getTemplate returns it, so code that calls
     * getTemplate().uniqueId relies on a bind having happened.
     */
    private NewsItem newsTemplate;


    protected ImageView playButton;

    protected TextView replayButton;

    protected TextView screenSwitchButton;

    protected TextView durationText;

    protected SeekBar progressBar;

    protected LinearLayout shareLayout;

    protected ImageView shareImageButton;

    protected TextView timesWatchedText;


    protected ImageView commentButton;


    private TextView titleText;

    private ImageView imageView;

    private LinearLayout displayLayout;

    private ImageView fromIcon;

    private TextView sourceText;

    private TextView commentNumText;

    /**
     * Allocated once in initView and passed to createAutoScroll together with videoContainer when
     * a player is created.
     */
    private Rect videoRect;

    private RelativeLayout videoContainer;

    /**
     * Written by the background task in loadVideo and by the main thread in showVideo and onClick.
     */
    private VideoInfoResult videoInfo;

    /**
     * At most one load is kept; loadVideo cancels the previous task before starting a new one.
     */
    private AsyncTask<String, Integer, VideoInfoResult> loadTask;

    /**
     * Filled on every bind from displayOptions and passed to bindInfoRow to choose which parts of
     * the info row are shown.
     */
    private boolean showFromIcon, showFrom, showTime, showComment;

    /**
     * bindInfoRow returns this view and receives it again on the next bind, so the footer can
     * carry over between binds.
     */
    private View mFooterView;

    public ContainerNews21(Context context, BaseTemplate tpl) {
        super(context, tpl);
    }

    public ContainerNews21(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews21(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before updateView, because every view field used later is assigned here; click
     * listeners go only on the video container, play button, info row and share area.
     */
    @Override
    public void initView(BaseTemplate tpl) {
        inflate(getContext(), R.layout.newssdk_container_news_21, this);
        titleText = (TextView) this.findViewById(R.id.news_title_21);
        // An alpha of 210 out of 255 leaves the title background partly see-through over the cover
        // image.
        titleText.getBackground().setAlpha(210);
        imageView = (ImageView) this.findViewById(R.id.news_image_21A);

        durationText = (TextView) findViewById(R.id.news_video_duration_21);

        playButton = (ImageView) this.findViewById(R.id.news_video_playbtn_21);

        replayButton = (TextView) this.findViewById(R.id.news_video_replay_21);

        screenSwitchButton = (TextView) this.findViewById(R.id.news_video_screenswitch_21);

        progressBar = (SeekBar) this.findViewById(R.id.news_video_progressbar_21);

        displayLayout = (LinearLayout) this.findViewById(R.id.news_display_21);
        fromIcon = (ImageView) this.findViewById(R.id.news_fromicon_21);
        sourceText = (TextView) this.findViewById(R.id.news_source_21);
        timesWatchedText = (TextView) this.findViewById(R.id.news_times_watched_21);
        commentNumText = (TextView) this.findViewById(R.id.news_commentNum_21);

        commentButton = (ImageView) this.findViewById(R.id.news_commentBtn_21);

        shareImageButton = (ImageView) this.findViewById(R.id.newssdk_shareImageBtn_21);
        shareLayout = (LinearLayout) this.findViewById(R.id.newssdk_share_21);


        videoContainer = (RelativeLayout) this.findViewById(R.id.news_videocontainer_21);
        videoContainer.setOnClickListener(this);

        playButton.setOnClickListener(this);
        displayLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        videoRect = new Rect();

    }

    /**
     * Ignores null, anything that is not a NewsItem, and the same instance bound again, so a
     * repeated bind of one item keeps its player running.
     */
    @Override
    public void updateView(BaseTemplate tpl) {

        if (tpl == null) {
            return;
        }

        if(!(tpl instanceof NewsItem)) {
            return;
        }

        if (newsTemplate == tpl) {
            return;
        }

        // When the card is rebound to a different item, the shared player is destroyed if it has
        // no id or if it belongs to the previous item. Example: the card showed item A, the player
        // plays A, and now item B arrives, so the player is destroyed. A player owned by some
        // other card's item C is left running.
        if(newsTemplate != null && !TextUtils.equals(newsTemplate.uniqueId, tpl.uniqueId)
                && ContainerNews9.VIDEOPLAYER != null
                && (TextUtils.isEmpty(ContainerNews9.VIDEOPLAYER.getUniqueId()) || ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(newsTemplate.uniqueId))) {
            ContainerNews9.VIDEOPLAYER.destory();
        }
        this.setVisibility(View.VISIBLE);

        newsTemplate = (NewsItem) tpl;

        // Each flag is true only when its option is exactly "1". A missing or other value hides
        // that part, while a missing displayOptions object shows all four parts.
        if (newsTemplate.displayOptions != null) {

            String fromicon = newsTemplate.displayOptions.optString("fromicon");
            if (!TextUtils.isEmpty(fromicon) && fromicon.equals("1")) {
                showFromIcon = true;
            } else {
                showFromIcon = false;
            }
            String from = newsTemplate.displayOptions.optString("from");
            if (!TextUtils.isEmpty(from) && from.equals("1")) {
                showFrom = true;
            } else {
                showFrom = false;
            }
            String time = newsTemplate.displayOptions.optString("time");
            if (!TextUtils.isEmpty(time) && time.equals("1")) {
                showTime = true;
            } else {
                showTime = false;
            }
            String cmt = newsTemplate.displayOptions.optString("cmt");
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
        applyTheme(sceneRStyle);
        mFooterView = NewsItemBinder.bindInfoRow(newsTemplate, getContext(), displayLayout, fromIcon, sourceText,
                null, commentNumText, showFromIcon, showFrom, showTime, showComment, mFooterView, sceneRStyle);

        // An empty title leaves the text from any earlier bind in place.
        if (titleText != null && !TextUtils.isEmpty(newsTemplate.title)) {
            titleText.setText(newsTemplate.title);
        }


        // The duration label is hidden first and shown only when totalTimeStr is present and
        // non-empty; unparsable extra info leaves it hidden.
        if (durationText != null) {
            if (newsTemplate != null && !TextUtils.isEmpty(newsTemplate.getExtraInfo())) {
                String timeStr = null;
                durationText.setVisibility(View.GONE);
                try {
                    JSONObject ext = new JSONObject(newsTemplate.getExtraInfo());
                    if (ext != null) {
                        timeStr = ext.optString("totalTimeStr");
                        if (!TextUtils.isEmpty(timeStr)) {
                            durationText.setText(timeStr);
                            durationText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Throwable tr) {
                }
            } else {
                durationText.setVisibility(View.GONE);
            }
        }


        // Works like the duration label: hidden unless playCnt is a non-empty string in the extra
        // info.
        if (timesWatchedText != null) {
            if (newsTemplate != null && !TextUtils.isEmpty(newsTemplate.getExtraInfo())) {
                String timesWatchedStr = null;
                timesWatchedText.setVisibility(View.GONE);
                try {
                    JSONObject ext = new JSONObject(newsTemplate.getExtraInfo());
                    if (ext != null) {
                        timesWatchedStr = ext.optString("playCnt");
                        if (!TextUtils.isEmpty(timesWatchedStr)) {
                            // counts above four digits are shown in units of ten thousand with one decimal
                            if (timesWatchedStr.length() > 4) {
                                String convertStr = "";
                                // Takes the digit right after the ten-thousands part and drops the
                                // rest without rounding, and a zero digit drops the decimal.
                                // Example: "123456" gives "12.3", "120456" gives "12", "99999"
                                // gives "9.9".
                                Character lastChar = timesWatchedStr.charAt(timesWatchedStr.length() - 4);
                                if (lastChar != '0') {
                                    convertStr = timesWatchedStr.substring(0, timesWatchedStr.length() - 4) + "." + timesWatchedStr.charAt(timesWatchedStr.length() - 4);
                                } else {
                                    convertStr = timesWatchedStr.substring(0, timesWatchedStr.length() - 4);
                                }
                                // The news_wan string is appended as the unit, then the result is
                                // placed into the video_timeswatched format.
                                timesWatchedStr = convertStr + getContext().getString(R.string.news_wan);
                            }

                            timesWatchedText.setText(getContext().getString(R.string.video_timeswatched, timesWatchedStr));
                            timesWatchedText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Throwable tr) {
                }
            } else {
                timesWatchedText.setVisibility(View.GONE);
            }
        }

        NewsItemBinder.applyDefaultTextColor(getContext(), timesWatchedText, sceneRStyle);
    }

    /**
     * Returns true with a player owned by this item, or false only when createAutoScroll returns
     * null. A player owned by another item is destroyed and cleared first. A player already owned
     * by this item is only repositioned.
     */
    private boolean ensureVideoPlayer() {

        if (ContainerNews9.VIDEOPLAYER != null && !ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueId)) {
            ContainerNews9.VIDEOPLAYER.destory();
            ContainerNews9.VIDEOPLAYER = null;
        }

        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.refreshPosition();
            return true;
        } else {
            // The player is created inside videoContainer with videoRect, so it plays in place
            // within this card.
            ContainerNews9.VIDEOPLAYER = ScreenVideoPlayer.createAutoScroll(getContext(), videoContainer, videoRect);
            if (ContainerNews9.VIDEOPLAYER != null) {
                ContainerNews9.VIDEOPLAYER.setPlayerPlace("v_list");
                boolean autoOrientationEnabled = NewsSDK.isSupportAutoOrientation();
                ContainerNews9.VIDEOPLAYER.setAutoOrientationEnable(autoOrientationEnabled);
                ContainerNews9.VIDEOPLAYER.setShowTitleEnable(true);
                ContainerNews9.VIDEOPLAYER.setSupportChangeFeture(true);
                ContainerNews9.VIDEOPLAYER.setUniqueId(getTemplate().uniqueId);

                ContainerNews9.VIDEOPLAYER.setOnShareClick(this);
                // Registration happens only when a player is created, so this card receives page
                // lifecycle and fetch callbacks for the scene and subscene of the item that
                // started it.
                PageRegistry.register(this.newsTemplate.scene, this.newsTemplate.subscene, ScreenVideoPlayer.class.getSimpleName(), this);
                PageFetcher.register(this.newsTemplate.scene, this.newsTemplate.subscene, this.newsTemplate.uniqueId, this);
                ContainerNews9.VIDEOPLAYER.initTheme(sceneRStyle);
                return true;
            }
            return false;
        }
    }

    /**
     * Fetches the video metadata and the real play URI off the main thread, then plays the video
     * if the player still belongs to this item. The url is captured by the closure, so the ""
     * argument given to execute is not used.
     */
    private void loadVideo(final String url) {
        AsyncTaskHelper.cancelTask(true, loadTask);
        loadTask = new AsyncTask<String, Integer, VideoInfoResult>() {

            @Override
            protected VideoInfoResult doInBackground(String... params) {

                VideoInfoResult result = null;
                try {
                    result = VideoParser.fetchVideoInfo(url);
                    if (result != null && result.errno == 0) {
                        videoInfo = result;
                        try {
                            // A '|' in the play link is escaped as %7C before the request. The
                            // response's data.url becomes the URI, and any failure in this step
                            // leaves result.uri null.
                            String response = HttpUtils.fetchText(result.playLink.replace("|", "%7C"), false);
                            JSONObject obj = new JSONObject(response);
                            JSONObject body = obj.optJSONObject("data");
                            result.uri = Uri.parse(body.optString("url"));
                            // Caching under the item's unique id lets a later play click start at
                            // once through the cache branch in onClick.
                            VideoInfoCache.getInstance().put(getTemplate().uniqueId, result);
                        } catch (Exception e) {
                            if (LogUtils.debug) {
                                e.printStackTrace();
                            }
                        }


                    }
                } catch (Exception e) {

                }

                return result;
            }

            @Override
            protected void onPreExecute() {
                // Assumes the shared player exists, because loadVideo is only reached after
                // ensureVideoPlayer returned true.
                ContainerNews9.VIDEOPLAYER.setLoadingStatus();
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(VideoInfoResult result) {
                showVideo(result);
            }

            protected void showVideo(VideoInfoResult result) {
                try {
                    // Drops the result if the player was destroyed, or taken over by another item,
                    // while the task ran.
                    if (ContainerNews9.VIDEOPLAYER == null || !ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(newsTemplate.uniqueId)) {
                        return;
                    }
                    if (result != null && result.errno == 0) {
                        videoInfo = result;
                        if (videoInfo.uri != null) {
                            ScreenVideoPlayer.VideoPlayData data = new ScreenVideoPlayer.VideoPlayData();
                            data.uri = videoInfo.uri;
                            // The metadata duration is multiplied by 1000 before formatting, so 95
                            // becomes 95000 milliseconds.
                            data.duration = TimeFormatter.formatDuration(videoInfo.duration * 1000);
                            data.title = videoInfo.title;
                            data.template = newsTemplate;
                            ContainerNews9.VIDEOPLAYER.setVideoPlayData(data);
                            ContainerNews9.VIDEOPLAYER.setTempleteInfoData(videoInfo);
                            ContainerNews9.VIDEOPLAYER.playWithNetCheck();
                        } else {
                            ContainerNews9.VIDEOPLAYER.hideLoading();
                            Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if(ContainerNews9.VIDEOPLAYER != null){
                            ContainerNews9.VIDEOPLAYER.hideLoading();
                        }
                        Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {

                }
                super.onPostExecute(result);
            }
        };
        loadTask.execute("");
    }

    /**
     * Time of the last click that was accepted, from SystemClock.uptimeMillis; read and updated by
     * isFastClick.
     */
    private long lastClickTime = 0;
    /**
     * Clicks closer together than this many milliseconds after the last accepted click are
     * dropped.
     */
    private long clickIntervalMs = 500;


    @Override
    public void onClick(View v) {

        if (isFastClick()) {
            return;
        }

        if (v.getId() == R.id.news_video_playbtn_21 || v.getId() == R.id.news_videocontainer_21) {

            //播放视频
            //直接内部播放或者跳转到详情
            try {
                BaseTemplate tpl = getTemplate();
                // Inline play needs four things: the item does not force the detail page, the SDK
                // supports focus, the channel is "video", and the container supports screen play.
                // Otherwise the detail page opens.
                if(!newsTemplate.forceJumpVideoDetail
                    && NewsSDK.isSupportFocus()
                    && "video".equals(tpl.channel) //视频
                    && ScreenVideoPlayer.isSupportScreenPlay(videoContainer)) {
                    if (ensureVideoPlayer()) {
                        // On a cache hit the player starts at once from videoInfo.counter. On a
                        // miss, loadVideo fetches the URI and plays from the start.
                        videoInfo = VideoInfoCache.getInstance().get(tpl.uniqueId);
                        if (videoInfo != null && videoInfo.uri != null) {
                            ScreenVideoPlayer.VideoPlayData data = new ScreenVideoPlayer.VideoPlayData();
                            data.uri = videoInfo.uri;
                            data.duration = TimeFormatter.formatDuration(videoInfo.duration * 1000);
                            data.wapUrl = newsTemplate.url;
                            data.startPosition = videoInfo.counter;
                            data.title = videoInfo.title;
                            data.template = newsTemplate;
                            ContainerNews9.VIDEOPLAYER.setVideoPlayData(data);
                            ContainerNews9.VIDEOPLAYER.setTempleteInfoData(videoInfo);
                            // A tap on the container goes to onVideoClick. The play button goes to
                            // onVideoClick while playing and to onStartBtnClick otherwise.
                            if (v.getId() == R.id.news_videocontainer_21) {
                                ContainerNews9.VIDEOPLAYER.onVideoClick();
                            } else {
                                if (ContainerNews9.VIDEOPLAYER.isPlaying()) {
                                    ContainerNews9.VIDEOPLAYER.onVideoClick();
                                } else {
                                    ContainerNews9.VIDEOPLAYER.onStartBtnClick();
                                }
                            }
                        } else {
                            loadVideo(((NewsItem) tpl).videoUrl);
                        }
                    }

                    // Reported at most once per item, through the recReported flag.
                    reportRecommend();

                } else {

                    // The playback position is handed to the detail page, and a finished video
                    // passes 0 so the detail page starts from the beginning. The shared player is
                    // destroyed before the launch.
                    int currentPosition = 0;

                    if (ContainerNews9.VIDEOPLAYER != null && ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueId)) {
                        if (!ContainerNews9.VIDEOPLAYER.isCompleteed())
                            currentPosition = ContainerNews9.VIDEOPLAYER.getCurrentPosition();

                        ContainerNews9.VIDEOPLAYER.destory();

                    }

                    ActivityLauncher.launch(getContext(), newsTemplate, currentPosition);

                    reportRecommend();


                }
            } catch(Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.news_title_21 || v.getId() == R.id.news_display_21 || v.getId() == R.id.news_commentBtn_21) {


            // Unlike the play branch, this branch passes the current position even when playback
            // has finished, and it reports the click on every tap instead of once.
            int currentPosition = 0;
            if (ContainerNews9.VIDEOPLAYER != null && ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueId)) {
                currentPosition = ContainerNews9.VIDEOPLAYER.getCurrentPosition();

                ContainerNews9.VIDEOPLAYER.destory();

            }

            ActivityLauncher.launch(getContext(), newsTemplate, currentPosition);

            ReportHelper.reportNewsClickTagged(getContext(), newsTemplate, "", SdkConst.getOpenApiUrl(), "&where=v_list");


        } else if (v.getId() == R.id.newssdk_share_21) {

            shareNews(v, "list_more_video");

        } else if (v.getId() == R.id.vp_reshare) {
            shareNews(v, "list_finishplayer_video");
        }

    }

    @Override
    public void onPause() {
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.onPagePause();
        }
    }

    @Override
    public void onResume() {
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.onPageResume();
        }
    }

    @Override
    public void onDestroy() {
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.destory();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (ContainerNews9.VIDEOPLAYER != null && ContainerNews9.VIDEOPLAYER.onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public BaseTemplate getTemplate() {
        return newsTemplate;
    }

    /**
     * Losing focus destroys any shared player, whichever item it belongs to.
     */
    @Override
    public void onFocus(boolean foucus) {
        if (!foucus && ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.destory();
        }
    }

    /**
     * Any tab selection destroys the shared player, whatever the index or name.
     */
    @Override
    public void onTabSelected(int index, String name) {
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.destory();
        }
    }

    @Override
    public void onThemeChanged() {
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceText, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), commentNumText, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), timesWatchedText, sceneRStyle);
        applyTheme(sceneRStyle);

        if (ContainerNews9.VIDEOPLAYER != null) {
        }
    }

    /**
     * themeId is a typed-array resource; if it cannot be obtained, the method returns and the
     * icons and color stay as they were. The values are read before recycle, so the drawables and
     * color remain usable afterwards.
     */
    private void applyTheme(int themeId) {
        TypedArray a = null;
        try {
            a = this.getContext().getResources().obtainTypedArray(themeId);
        } catch (Exception e) {
        }

        if (a == null) {
            return;
        }

        Drawable commentIcon = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);
        Drawable sharevideoIcon = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_videoshare_white);
        int videodetailtitleColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x979797);

        a.recycle();


        commentButton.setImageDrawable(commentIcon);
        shareImageButton.setImageDrawable(sharevideoIcon);
        commentNumText.setTextColor(videodetailtitleColor);


    }

    private void shareNews(View clickView, String extra) {
        String param = "?";
        if (newsTemplate.url.contains(param)) {
            param = "&";
        }
        String shareUrlTail = param + "sign=" + NewsSDK.getAppKey() + "&sid=" + NewsSDK.getPkgName() + "&wid=" + DeviceIdUtils.getDeviceId(getContext()) + "&version=" + NewsSDK.getVersion() + "&news_sdk_version=" + NewsSDK.getNewsSdkVersion() + "&market=" + NewsSDK.getMarket();
        ShareData shareData = new ShareData();
        shareData.shareUrl = newsTemplate.url + shareUrlTail;
        if (!TextUtils.isEmpty(newsTemplate.tag)) {
            // A non-empty tag is put in brackets before the title, and the summary is used as
            // content when present, with the description as fallback.
            shareData.title = "【" + newsTemplate.tag + "】" + newsTemplate.title;
        } else {
            shareData.title = newsTemplate.title;
        }
        if (!TextUtils.isEmpty(newsTemplate.summary)) {
            shareData.content = newsTemplate.summary;
        } else {
            shareData.content = newsTemplate.description;
        }
        shareData.type = "v_sj";
        shareData.firstImageUrl = ShareHelper.stripSuffix(newsTemplate.images);
        shareData.url = shareData.shareUrl;

        // String.valueOf turns a null videoUrl into the text "null" before encoding, so building
        // the report URL does not throw.
        shareData.claimUrl = "http://video-report.example/report/detail?" + "url=" + URLEncoder.encode(String.valueOf(newsTemplate.videoUrl)) + "&sign=" + NewsSDK.getAppKey() + "&uid=" + DeviceIdUtils.getDeviceId(this.getContext()) + "&device=" + 0 + "&net=" + NetworkUtils.getNetworkType(getContext()) + "&version=" + NewsSDK.getVersion();
        shareData.image = PageInfo.fromItem(newsTemplate);
        // Any throw while encoding the video URL is swallowed, leaving referSource as
        // PageInfo.fromItem set it.
        try {
            shareData.image.referSource = URLEncoder.encode(newsTemplate.videoUrl);
        } catch (Throwable tr) {
        }
        shareData.extra = extra;
        ShareDialog.create(getContext(), clickView, null, true).show2(shareData);

    }

    /**
     * The flag lives on the item, so rebinding the same item to another card does not report it
     * again.
     */
    private void reportRecommend() {
        if(debugEnabled) {
            Log.d("ContainerNews21", "checkRecReport");
        }
        if (!newsTemplate.recReported) {
            ReportHelper.reportNewsClickTagged(getContext(), newsTemplate, "", SdkConst.getOpenApiUrl(), "&where=v_list");
            newsTemplate.recReported = true;
        }
    }

    /**
     * Reloads the cover so a change to the image setting takes effect on the card already bound.
     */
    @Override
    public void onImageEnableChange(boolean isEnable) {
        NewsItemBinder.loadFirstImage(newsTemplate, getContext(), imageView);
    }

    /**
     * A rejected click does not move lastClickTime, so the window counts from the last accepted
     * click. Example: a click accepted at 1000 ms causes a tap at 1300 to be dropped and a tap at
     * 1600 to be accepted. Math.abs also rejects a click whose time is below the stored one by
     * less than the interval.
     */
    private boolean isFastClick(){
        long currentClickTime = SystemClock.uptimeMillis();
        if (Math.abs(currentClickTime - lastClickTime) < clickIntervalMs) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }
}
