/*
 * Plays a news video in a FrameLayout that either floats over a card in a scrolling list or fills
 * the screen in landscape. The factory methods inflate the layout and size the containers.
 * createAutoScroll pins the video box to a tracked view inside a ScrollView or AbsListView and
 * adds the player to the window's decor view; scroll callbacks then move the box and pause or stop
 * playback when it is mostly hidden. Playback runs through the STATUS values (PREPARING, PREPARED,
 * PLAYING, PAUSING, COMPLETED), and WeakHandler messages drive progress polling, control hiding,
 * the switch to playing and a loading timeout. Orientation changes arrive through
 * onConfigurationChanged, which swaps between the saved small layout params and match-parent ones,
 * and play events go to ReportHelper tagged with playerPlace and the referer.
 */
package com.qihoo360.newssdk.video.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.util.TimeFormatter;
import com.qihoo360.newssdk.video.comment.AsyncTaskHelper;
import com.qihoo360.newssdk.video.model.VideoInfoResult;
import com.qihoo360.newssdk.ui.common.DialogPopupWindow;
import com.qihoo360.newssdk.view.impl.ContainerNews9;

/**
 * The player is its own completion, error, prepared, click, touch, seek-bar and handler-message
 * listener. initViews wires all of these, so every callback below runs against the child views
 * looked up there.
 */
public class ScreenVideoPlayer extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, WeakHandler.IWeakHandleMsg {

    /**
     * Read once when the view is built; it gates both logDebug output and the stack traces printed
     * by the surface callback.
     */
    private final boolean debugEnabled = NewsSDK.isDebug();

    /**
     * Playback state kept in playStatus. setLoadingStatus sets INITED, doPlay and prepareVideo set
     * PREPARING, onPrepared sets PREPARED, MSG_PREPARED, resumePlay and rePlay set PLAYING, pause
     * sets PAUSING and MSG_COMPLETED sets COMPLETED.
     */
    public enum STATUS {
        INITED(0), PREPARING(1), PREPARED(5), PLAYING(2), PAUSING(3), COMPLETED(4);
        private int code;

        STATUS(int code) {
            this.code = code;
        }
    }
    /**
     * Message codes handled by handleMsg. The prepared and completed codes are sent from
     * MediaPlayer callbacks, so the UI work for those events runs through the handler.
     */
    private final int MSG_PROGRESS_UPDATE = 1;
    private final int MSG_HIDE_CONTROLS = 2;
    private final int MSG_SHOW_CONTROLS = 3;
    private final int MSG_PREPARED = 4;
    private final int MSG_COMPLETED = 5;
    private final int MSG_LOADING_TIMEOUT = 6;

    /**
     * Visible area of the scrolling parent in screen coordinates. setPosition, initSize and the
     * margin math all treat it as the frame of reference for the video box.
     */
    private Rect parentRect;
    /**
     * Current video box in screen coordinates. setPosition updates it after each move.
     */
    private Rect videoRect;
    /**
     * Reusable buffer that getGlobalVisibleRect fills with the tracked view's visible bounds.
     */
    private Rect trackRect;
    /**
     * Filled by getGlobalVisibleRect with the tracked view's global offset, which setPosition uses
     * as the new top-left of the video box.
     */
    private Point touchOffset;

    private ViewGroup ccContainer;
    private FrameLayout.LayoutParams containerParams;
    private ViewGroup videoContainer;
    private FrameLayout.LayoutParams videoContainerParams;
    private View trackView;
    private VideoView videoView;
    private VideoSeekProgressView seekProgressView;
    private ValumeProgressView volumeProgressView;
    private VideoPlayData playData;
    private VideoInfoResult templateInfo;
    private String uniqueId;

    private ImageView shadowView;
    private ImageView playButton;
    private TextView titleView;
    private ImageView closeButton;
    
    private View progressContainer;
    private View replayContainer;
    private View replayButton;
    private SeekBar progressBar;
    private ProgressBar miniProgressBar;
    private TextView progressText;
    private TextView durationText;
    private ImageView switchScreenButton;
    private View loadingView;

    private GestureDetector gestureDetector;
    /**
     * True while the user drags the seek bar, so setSeekProgress leaves the thumb where the finger
     * puts it.
     */
    private boolean seeking = false;
    /**
     * Position in ms from the previous progress poll, or -1 right after prepare or replay. Stall
     * detection, resuming after surface loss and frame capture all use it.
     */
    private int lastPosition = -1;
    /**
     * Both progress bars use a 0..1000 scale. For example, 30000 ms of a 120000 ms video maps to
     * 250.
     */
    private final float PROGRESS_MAX = 1000f;
    /**
     * Cached duration in ms; 0 means not yet known, and getVideoDuration fills it in.
     */
    private int videoDuration;

    private final int CONTROL_HIDE_DELAY = 3000;

    private STATUS playStatus;
    /**
     * Set by onPagePause so onPageResume acts only after a page-driven pause, using
     * statusBeforePage to decide whether to resume.
     */
    private boolean pausedByPage;
    private STATUS statusBeforePage;
    /**
     * Both sizes are "width,height" strings. onPrepared compares them to decide whether the
     * surface is already the right size or MSG_PREPARED should wait.
     */
    private String preparedSize = "";
    private String surfaceSize = "";

    private WeakHandler handler;
    private VideoReceiver receiver;
    private AudioManager audioManager;
    private DialogPopupWindow netDialog;
    /**
     * Once the user accepts the mobile-data dialog, none of the play, resume, replay or
     * connectivity paths ask again for this player.
     */
    private boolean netTipConfirmed;

    /**
     * Snapshot of the frame at lastPosition, shown in shadowView when the surface is recreated so
     * the box does not flash empty.
     */
    private Bitmap frameBitmap;

    private int maxVolume;
    /**
     * -999 marks that no orientation has been saved yet. doPlay stores the activity's requested
     * orientation here once, and destory restores it.
     */
    private int savedOrientation = -999;
    private OrientationEventListener orientationListener;
    /**
     * -2 tells the orientation listener to take its next reading as the baseline.
     */
    private int lastOrientation;
    /**
     * The observer and listener pair registered by doPlay and removed by stop; setPositionChangeL
     * supplies them.
     */
    private ViewTreeObserver treeObserver;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Copy of the window attributes taken on entering full screen and reapplied on returning to
     * normal mode.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * destroyed and stopped make destory and stop run their teardown once; doPlay clears both so
     * the player can start again.
     */
    private boolean destroyed;
    private boolean stopped;
    private boolean autoOrientation = true;
    private boolean changeScreenSupported = false;
    /**
     * Allows a single "finishvideo" report per playback. reportVideoPlayTime clears it, and rePlay
     * or a new uri in setVideoPlayData set it again.
     */
    private boolean reportPending = true;
    /**
     * Changed only by applyScreenMode; isWholeScreen returns its negation.
     */
    private boolean normalScreen = true;
    private boolean showTitle = false;
    private String playerPlace = "default";
    private String refer;

    /**
     * Keeps a still image across surface loss: on destroy the frame at lastPosition is decoded in
     * the background, and on create that image is shown until the first new frame renders.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                // The ImageView is cleared before the bitmap is recycled so it never draws a
                // recycled bitmap.
                if (frameBitmap != null) {
                    shadowView.setImageBitmap(null);
                    frameBitmap.recycle();
                    frameBitmap = null;
                }
                // A frame is captured only when some position was reached and the player is still
                // alive. lastPosition is in ms and is multiplied by 1000, so 12500 is passed as
                // 12500000.
                if (!destroyed && playData != null && playData.uri != null && lastPosition > 0) {
                    // Values are copied into finals so the worker thread does not read fields that
                    // may change while it runs.
                    final String frameUri = playData.uri.toString();
                    final int framePosition = lastPosition;
                    new Thread(new Runnable() {
                        public void run() {
                            final Bitmap bitmap = ImageUtils.getVideoFrame(frameUri, framePosition * 1000);
                            if (bitmap == null) {
                                return;
                            }
                            // The decoded bitmap is handed back through the handler, so
                            // frameBitmap is only assigned from there.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the player was destroyed or a frame was already stored
                                    // meanwhile, the new bitmap is recycled rather than kept.
                                    if (destroyed || frameBitmap != null) {
                                        bitmap.recycle();
                                        return;
                                    }
                                    frameBitmap = bitmap;
                                }
                            });
                        }
                    }).start();
                }
            } catch (Throwable t) {
                if (debugEnabled) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Covers the new surface with the captured frame; onFirstFrameReady hides shadowView
            // once real video draws.
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                shadowView.setImageBitmap(frameBitmap);
                shadowView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // If prepare already finished and MSG_PREPARED is waiting on its 400 ms delay, the
            // message is re-sent at once now that the surface size is known.
            surfaceSize = width + "," + height;
            if (playStatus == STATUS.PREPARED) {
                handler.removeMessages(MSG_PREPARED);
                handler.sendEmptyMessage(MSG_PREPARED);
            }
        }
    };

    /**
     * Repositions the floating box on every scroll of the tracked view's tree, which may pause or
     * stop playback through setPosition.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        public void onScrollChanged() {
            if (videoContainer != null && trackView != null) {
                refreshPosition();
            }
        }
    };

    /**
     * Input for one video. duration is a display string parsed by TimeFormatter.toSeconds when the
     * player cannot report a length. startPosition is in ms, is applied once by prepareVideo and
     * is then zeroed.
     */
    public static class VideoPlayData {
        public Uri uri;
        public String duration;
        public String title;
        public BaseTemplate template;// 用作上报
        public String wapUrl;
        public String id;

        public int startPosition = 0;
    }

    /**
     * Returns null when trackView is null, or when parentRect is empty and no ScrollView or
     * AbsListView ancestor exists. The caller's parentRect is modified in place.
     */
    public static ScreenVideoPlayer createAutoScroll(Context context, View trackView, @NonNull Rect parentRect) {
        if (trackView == null) {
            return null;
        }
        // 当没有parentRect以及不处在ListView内部时，不能新建videoView
        boolean valid = false;
        // An empty rect first gets a default area from 42dp below the top to the screen bottom. A
        // scrolling ancestor then overwrites it with its own visible bounds; if none is found, the
        // default stays but null is still returned.
        if (parentRect.isEmpty()) {
            int top = DensityUtils.dipToPx(context, 42);
            int bottom = DensityUtils.getScreenHeight(context);
            parentRect.set(0, top, DensityUtils.getScreenWidth(context), bottom);
            ViewParent parent = trackView.getParent();
            while (parent != null) {
                if (parent instanceof ScrollView || parent instanceof AbsListView) {
                    ((ViewGroup) parent).getGlobalVisibleRect(parentRect);
                    valid = true;
                    break;
                }
                parent = parent.getParent();
            }
        } else {
            valid = true;
        }
        if (valid) {
            // Inflation runs onFinishInflate and initViews, so child views exist before
            // initWithTrackView uses them.
            ScreenVideoPlayer videoPlayer = (ScreenVideoPlayer) View.inflate(context, R.layout.newssdk_widget_videoplay, null);
            videoPlayer.initWithTrackView(trackView, parentRect);
            return videoPlayer;
        }
        return null;
    }

    /**
     * Builds a player with no parent rect and no scroll tracking. The outer container is
     * match-parent, and the caller must add the view to a parent.
     */
    public static ScreenVideoPlayer createSimple(Context context, @NonNull Rect initRect) {
        ScreenVideoPlayer videoPlayer = (ScreenVideoPlayer) View.inflate(context, R.layout.newssdk_widget_videoplay, null);
        videoPlayer.initSize(initRect, null, null);
        return videoPlayer;
    }

    /**
     * Returns true only when an Activity window with a decor view is reachable from the view's
     * context or an ancestor's context.
     */
    public static boolean isSupportScreenPlay(View v) {
        Window w = getWindow(v);
        if (w != null) {
            return w.getDecorView() != null;
        }
        return false;
    }

    public ScreenVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenVideoPlayer(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Layout previews skip initViews, which needs system services and child views.
        if (isInEditMode()) {
            return;
        }
        initViews();
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any detach fully tears the player down, including the report, playback release and
        // receiver unregistration.
        destory();
        super.onDetachedFromWindow();
    }

    /**
     * Looks up every child and wires its listeners. Most public methods use these fields without
     * null checks, so the view must be inflated from the player layout before they are called.
     */
    private void initViews() {
        videoView = (VideoView) findViewById(R.id.vp_videov);
        playButton = (ImageView) findViewById(R.id.vp_playbtn);
        progressContainer = findViewById(R.id.vp_progresscontainer);
        titleView = (TextView) findViewById(R.id.vp_title);
        closeButton = (ImageView) findViewById(R.id.vp_closebtn);
        closeButton.setOnClickListener(this);
        replayContainer = findViewById(R.id.vp_replaycontainer);
        replayButton = findViewById(R.id.vp_replay);
        progressBar = (SeekBar) findViewById(R.id.vp_progressbar);
        miniProgressBar = (ProgressBar) findViewById(R.id.vp_progressbarmini);
        progressText = (TextView) findViewById(R.id.vp_progresstext);
        durationText = (TextView) findViewById(R.id.vp_progressduration);
        switchScreenButton = (ImageView) findViewById(R.id.vp_switchscreen);
        loadingView = findViewById(R.id.vp_loading);
        shadowView = (ImageView) findViewById(R.id.vp_shadow);
        seekProgressView = (VideoSeekProgressView) findViewById(R.id.vp_touchprogresscontainer);
        volumeProgressView = (ValumeProgressView) findViewById(R.id.vp_volumecontainer);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setZOrderMediaOverlay(true);
        videoContainer = (ViewGroup) findViewById(R.id.vp_videoContainer);
        ccContainer = (ViewGroup) findViewById(R.id.vp_videocc);

        switchScreenButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        // A thumb offset of 0 and a max of 1000 keep the bar aligned with the PROGRESS_MAX scale
        // used by every progress calculation.
        progressBar.setThumb(getResources().getDrawable(R.drawable.newssdk_ic_seekbarthumb));
        progressBar.setThumbOffset(0);
        progressBar.setMax((int) PROGRESS_MAX);
        miniProgressBar.setMax((int) PROGRESS_MAX);

        playButton.setOnClickListener(this);
        handler = new WeakHandler(this);
        registerNetworkReceiver();

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Seeds the volume overlay with the current fraction of stream 3; for example, volume 6 of
        // max 15 gives 0.4.
        maxVolume = audioManager.getStreamMaxVolume(3);

        int volume = audioManager.getStreamVolume(3);
        volumeProgressView.setProgressPer((volume * 1.0f) / maxVolume);

        initGestureDetector();
        destroyed = false;
        stopped = false;
        initOrientationListener();
        touchOffset = new Point();
    }

    private void initGestureDetector() {
        findViewById(R.id.vp_videoContainer).setOnTouchListener(this);
        gestureDetector = new GestureDetector(getContext(), new TouchGestureL());
    }

    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                try {
                    // After a reset to -2, the first reading becomes the baseline, so the
                    // difference starts at 0.
                    if (lastOrientation == -2) {
                        lastOrientation = orientation;
                    }
                    // Takes the shorter way round the circle: readings 350 and 10 give 340, which
                    // becomes 20.
                    int difference = Math.abs(lastOrientation - orientation);
                    if (difference > 180) {
                        difference = 360 - difference;
                    }
                    // Once the device turns more than 30 degrees from the baseline, the listener
                    // turns itself off and, if allowed, hands orientation back to the sensor, so
                    // physical rotation again drives onConfigurationChanged.
                    if (difference > 30) {
                        disable();
                        if (autoOrientation) {
                            Activity parent = getActivity(getContext());
                            if (parent.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                                parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        // Starts disabled; toggleScreenOrientation enables it one second after a manual switch.
        orientationListener.disable();
    }

    public void setAutoOrientationEnable(boolean enable) {
        this.autoOrientation = enable;
    }

    /**
     * Enabling only sets the flag; the title appears at the next doPlay, rePlay or
     * MSG_SHOW_CONTROLS. Disabling hides it at once.
     */
    public void setShowTitleEnable(boolean enable) {
        this.showTitle = enable;
        if (!showTitle && titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the video data. When a different uri replaces the current one, a pending
     * finishvideo report is sent for the old video first and the flag is re-armed.
     */
    public void setVideoPlayData(VideoPlayData data) {
        if (data == null) {
            return;
        }
        try {
            // Passing the same object or the same uri keeps reportPending as it is. Any exception
            // here, such as from a null uri, is swallowed, so the new data is still applied.
            if (playData != null && playData != data && !playData.uri.equals(data.uri)) {
                if (reportPending) {
                    reportVideoPlayTime(videoView.getCurrentPosition());
                }
                reportPending = true;
            }
        } catch (Throwable e) {
            // skip error
        }
        playData = data;
        // Clearing the cache makes the next getVideoDuration ask the player again instead of
        // reusing the old length.
        videoDuration = 0;
        durationText.setText(data.duration + "");
        titleView.setText(playData.title);
    }

    public void setTempleteInfoData(VideoInfoResult infoResult) {
        this.templateInfo = infoResult;
    }

    public VideoPlayData getVideoData() {
        return playData;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        if (uniqueId != null) {
            return uniqueId;
        } else {
            return "";
        }
    }

    /**
     * setUniqueId must have been called first; getUniqueId is the accessor that tolerates a
     * missing id.
     */
    public boolean checkUniqueIdEqual(String checkId) {
        return uniqueId.equals(checkId);
    }

    public void setPlayerPlace(String playerPlace) {
        this.playerPlace = playerPlace;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setSupportChangeFeture(boolean enable) {
        this.changeScreenSupported = enable;
    }

    /**
     * Measures the tracked view and sizes the containers to it, subscribes to scrolling, attaches
     * the player to the decor view and then moves the video box onto the view.
     */
    public void initWithTrackView(View track, Rect parentRect) {
        this.trackView = track;
        if (trackRect == null) {
            trackRect = new Rect();
        }
        trackView.getGlobalVisibleRect(trackRect);
        ViewGroup decorView = (ViewGroup) getWindow(trackView).getDecorView();
        // 处理一个整个View不再视野内的情况
        if (trackRect.height() < trackView.getHeight()) {
            if (trackRect.top < parentRect.top) {
                trackRect.top = trackRect.bottom - trackView.getHeight();
            } else {
                trackRect.bottom = trackRect.top + trackView.getHeight();
            }
        }
        Rect decorRect = new Rect();
        decorView.getGlobalVisibleRect(decorRect);
        initSize(trackRect, parentRect, decorRect);
        // Removing before adding keeps the listener from being registered twice when this runs
        // again for the same view.
        trackView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        trackView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        // The same observer and listener are stored so doPlay can re-register them and stop can
        // remove them.
        setPositionChangeL(trackView.getViewTreeObserver(), scrollChangedListener);
        decorView.addView(this);
        if (this.trackView != null) {
            // Passing touchOffset makes getGlobalVisibleRect also report the view's global offset,
            // which becomes the box's new top-left.
            setPosition(trackView.getGlobalVisibleRect(trackRect, touchOffset), trackRect, touchOffset);
        }
    }

    /**
     * Fits the outer container to the parent area, anchored to the bottom of the decor view, and
     * places the video container at initVideoRect relative to that area. Both params objects are
     * kept so applyScreenMode can restore them after full screen.
     */
    public void initSize(Rect initVideoRect, Rect parent, Rect decorRect) {
        if (initVideoRect == null) {
            return;
        }
        logDebug("initSize");
        parentRect = parent;
        videoRect = new Rect(initVideoRect);
        int ccWidth = -1;
        int ccHeight = -1;
        if (parentRect != null) {
            // Zero sizes become -1, which FrameLayout reads as MATCH_PARENT.
            ccWidth = parentRect.width() == 0 ? -1 : parentRect.width();
            ccHeight = parentRect.height() == 0 ? -1 : parentRect.height();
        }
        containerParams = new FrameLayout.LayoutParams(ccWidth, ccHeight);
        containerParams.gravity = Gravity.BOTTOM;
        // When decorRect is given, parentRect must be non-null. For example, a decor bottom of
        // 1920 and a parent bottom of 1800 give a bottom margin of 120.
        if (decorRect != null && decorRect.height() > 0) {
            containerParams.bottomMargin = Math.max(0, decorRect.bottom - parentRect.bottom);
            containerParams.leftMargin = Math.max(0, parentRect.left - decorRect.left);
            containerParams.rightMargin = Math.max(0, decorRect.right - parentRect.right);
        }
        ccContainer.setLayoutParams(containerParams);

        int videoWidth = initVideoRect.width() == 0 ? -1 : initVideoRect.width();
        int videoHeight = initVideoRect.height() == 0 ? -1 : initVideoRect.height();
        videoContainerParams = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        // For example, a video top of 400 inside a parent whose top is 126 gives a topMargin of
        // 274.
        if (parentRect != null) {
            // 与容器矩形左边距的距离
            videoContainerParams.leftMargin = initVideoRect.left - parentRect.left;
            // 与容器矩形上边距的距离
            videoContainerParams.topMargin = initVideoRect.top - parentRect.top;
            // 与容器矩形右边距的距离
            videoContainerParams.rightMargin = parentRect.right - initVideoRect.right;
        }
        videoContainer.setLayoutParams(videoContainerParams);
    }

    public void setOnShareClick(OnClickListener listener) {
        View btn = findViewById(R.id.vp_reshare);
        if (btn != null) {
            btn.setOnClickListener(listener);
        }
    }

    /**
     * Stores the pair that doPlay registers and stop removes; it is not registered here.
     */
    public void setPositionChangeL(ViewTreeObserver treeObserver, ViewTreeObserver.OnScrollChangedListener listener) {
        this.treeObserver = treeObserver;
        this.scrollListener = listener;
    }

    public void refreshPosition() {
        if (trackView != null) {
            setPosition(trackView.getGlobalVisibleRect(trackRect, touchOffset), trackRect, touchOffset);
        }
    }

    /**
     * Moves the video box to touchOffset and pauses or stops playback when too little of the
     * tracked view is visible. Full-screen mode ignores position updates.
     */
    public void setPosition(boolean visible, Rect rect, Point touchOffset) {
        if (isWholeScreen()) {
            // 全屏时不能改变容器位置
            return;
        }

        // Pushes the box 100 px beyond the parent edge it crossed. For example, a parent top of
        // 126 and a video height of 400 give y = 126 - 400 - 100 = -374, fully off the list area.
        if (touchOffset.x == 0 && touchOffset.y == 0 && rect.height() == videoContainer.getHeight()) { // 原始位置的处理
            if (videoRect.top < parentRect.top) {
                touchOffset.y = parentRect.top - videoRect.height() - 100; // 中间预留100像素
            } else if (videoRect.bottom > parentRect.bottom) {
                touchOffset.y = parentRect.bottom + 100; // 中间预留100像素
            }
        }

        if (rect != null) {
            try {
                // Playback must stop when 3/5 or less of the box height is visible. For a 500 px
                // box the limit is 300, so 280 visible px triggers it.
                boolean needStop = rect.bottom - rect.top <= videoContainer.getHeight() * 3 / 5;
                if (!visible) {
                    needStop = true;
                }
                if (needStop) {
                    // A video still preparing is stopped and hidden, a playing one is paused, and
                    // paused or completed ones are left as they are.
                    switch (playStatus) {
                        case PREPARING:
                        case PREPARED:
                            logDebug("setPosition status === stop -> reset");
                            stop();
                            videoContainer.setVisibility(View.GONE);
                            break;
                        case PLAYING:
                            pause();
                            logDebug("setPosition status === pause");
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {

            }
            // The box keeps its size and moves to the offset. layout() moves it at once, and the
            // margins keep it there on the next layout pass.
            rect.left = touchOffset.x;
            rect.top = touchOffset.y;
            rect.right = rect.left + videoContainer.getWidth();
            rect.bottom = rect.top + videoContainer.getHeight();
            videoRect.set(rect);
            int left = rect.left - parentRect.left;
            int top = rect.top - parentRect.top;
            videoContainer.layout(left, top, left + videoContainer.getWidth(), top + videoContainer.getHeight());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Maps bar units to ms; for example, 500 of 1000 on a 180000 ms video seeks to 90000.
            int ms = (int) ((progress / PROGRESS_MAX) * getVideoDuration());
            videoView.seekTo(ms);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
    }

    @Override
    public void onClick(View v) {
        try {
            // The close button calls the same toggle as the switch button, which leaves full
            // screen.
            if (v.getId() == R.id.vp_playbtn) {
                onStartBtnClick();
            } else if (v.getId() == R.id.vp_replay) {
                rePlayWithNetCheck();
            } else if (v.getId() == R.id.vp_switchscreen) {
                switchScreenPlaySize();
            } else if (v.getId() == R.id.vp_closebtn) {
                switchScreenPlaySize();
            }
        } catch (Exception e) {

        }
    }

    /**
     * A completed video is ignored here because the replay button handles it. Otherwise a tap
     * pauses a playing video, resumes a paused one with a continuevideo report, or starts
     * playback.
     */
    public void onStartBtnClick() {
        if (playStatus == STATUS.COMPLETED) {
            return;
        }
        if (videoView != null && videoView.isPlaying()) {
            pause();
        } else if (isPause()) {
            resumePlayWithNetCheck();
            reportPlayEvent("continuevideo");
        } else {
            playWithNetCheck();
        }
    }

    /**
     * Tries the cache, then the player, then parses playData.duration. For example, if toSeconds
     * gives 150, the duration is 150000 ms. The result is 0 when all three fail.
     */
    private int getVideoDuration() {
        if (videoDuration > 0) {
            return videoDuration;
        }
        videoDuration = videoView.getDuration();
        if (videoDuration > 0) {
            return videoDuration;
        }
        try {
            videoDuration = TimeFormatter.toSeconds(playData.duration) * 1000;
        } catch (Exception e) {
            // ignore
        }
        return videoDuration;
    }

    public int getCurrentPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Reveals the real video: clears the black background, hides the captured frame and stops the
     * loading timeout.
     */
    private void onFirstFrameReady() {
        videoView.setBackgroundColor(Color.TRANSPARENT);
        shadowView.setVisibility(View.GONE);
        hideLoading();
    }

    /**
     * A paused or completed player is left alone. Otherwise the timers are cancelled and the
     * controls are shown with no scheduled auto-hide, so they stay up while paused.
     */
    public void pause() {
        if (playStatus == STATUS.COMPLETED || playStatus == STATUS.PAUSING) {
            return;
        }
        hideLoading();
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.removeMessages(MSG_PROGRESS_UPDATE);
        playButton.setImageResource(R.drawable.newssdk_ic_videoplay);
        handler.sendEmptyMessage(MSG_SHOW_CONTROLS);
        videoView.pause();
        playStatus = STATUS.PAUSING;
        if (playData != null) {
            reportPlayEvent("stopvideo");
        }
    }

    public boolean isPause() {
        return playStatus == STATUS.PAUSING;
    }

    public boolean isPlaying() {
        return playStatus == STATUS.PLAYING;
    }

    public boolean isCompleteed() {
        return playStatus == STATUS.COMPLETED;
    }

    /**
     * On mobile data without prior consent, the dialog decides instead: OK resumes, or replays if
     * the video completed meanwhile, and Cancel keeps the video paused.
     */
    public void resumePlayWithNetCheck() {
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.video_error_net), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isWifi(getContext()) && !netTipConfirmed) {
            showNetWarning(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (playStatus == STATUS.COMPLETED) {
                        rePlay();
                    } else {
                        resumePlay();
                    }
                    netTipConfirmed = true;
                }
            }, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pause();
                }
            });
            return;
        }
        if (playStatus == STATUS.COMPLETED) {
            rePlay();
        } else {
            resumePlay();
        }
    }

    /**
     * Resumes without the data check. Changing the "hasTip" tag to "knowTip" stops showLoading
     * from arming another timeout after the user has already seen the timeout toast.
     */
    public void resumePlay() {
        if (!NetworkUtils.isConnected(getContext())) {
            String errorTip = getResources().getString(R.string.video_error_net);
            Toast.makeText(getContext(), errorTip, Toast.LENGTH_SHORT).show();
            return;
        }

        Object tag = loadingView.getTag();
        if (tag != null && "hasTip".equals(tag)) {
            loadingView.setTag("knowTip");
        }
        playStatus = STATUS.PLAYING;
        videoView.start();
        // If the player lost its position, for example after the surface was recreated, it jumps
        // back to where polling last saw it.
        if (lastPosition > 0 && videoView.getCurrentPosition() == 0) {
            videoView.seekTo(lastPosition);
        }
        fadeOutView(playButton);
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROL_HIDE_DELAY);
        // Restarts the 500 ms polling loop that pause cancelled.
        setSeekProgress();
        playButton.setImageResource(R.drawable.newssdk_ic_videopause);
    }

    /**
     * Starts a fresh play. On mobile data without consent, Cancel calls reset, which puts the play
     * button back.
     */
    public void playWithNetCheck() {
        reportClick();
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.video_error_net), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isWifi(getContext()) && !netTipConfirmed) {
            showNetWarning(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    doPlay();
                    netTipConfirmed = true;
                }
            }, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    reset();
                }
            });
            return;
        }
        doPlay();
    }

    /**
     * Shows the loading spinner on a black background with the controls hidden, and marks the
     * player INITED.
     */
    public void setLoadingStatus() {
        playStatus = STATUS.INITED;
        videoView.setBackgroundColor(Color.BLACK);
        progressContainer.setVisibility(View.GONE);
        miniProgressBar.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts a fresh play of playData: shows the box and controls, arms auto-hide, subscribes to
     * scrolling, opens the uri and, if allowed, lets the sensor choose the orientation.
     */
    public void doPlay() {
        if (playData == null || playData.uri == null) {
            return;
        }
        destroyed = false;
        stopped = false;
        videoContainer.setVisibility(View.VISIBLE);
        playStatus = STATUS.PREPARING;
        progressContainer.setVisibility(View.VISIBLE);
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
            if (isWholeScreen()) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        miniProgressBar.setVisibility(View.GONE);
        videoView.setBackgroundColor(Color.BLACK);
        fadeOutView(replayContainer);
        playButton.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.newssdk_ic_videopause);

        // Removing before adding prevents duplicate surface callbacks across repeated plays.
        videoView.getHolder().removeCallback(surfaceCallback);
        videoView.getHolder().addCallback(surfaceCallback);

        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROL_HIDE_DELAY);

        if (treeObserver != null && scrollListener != null) {
            // 防止外部重复传入相同的OnScrollChangedListener
            treeObserver.removeOnScrollChangedListener(scrollListener);
            treeObserver.addOnScrollChangedListener(scrollListener);
        }

        showLoading();
        if (playData.uri != null) {
            prepareVideo(playData);
        }
        if (autoOrientation) {
            Activity parent = getActivity(getContext());
            // The orientation is saved only the first time, so a later play does not record full
            // sensor as the orientation to restore.
            if (savedOrientation == -999) {
                savedOrientation = parent.getRequestedOrientation();
            }
            if (savedOrientation != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
        reportPlayEvent("playvideo");
    }

    /**
     * Hands the uri to VideoView and starts it; VideoView holds start and seek until the media is
     * prepared. startPosition is consumed so later calls start from the beginning.
     */
    public void prepareVideo(VideoPlayData playData) {
        if (playData.uri != null) {
            videoView.setVideoURI(playData.uri);
            videoView.start();
            if (playData.startPosition > 0) {
                videoView.seekTo(playData.startPosition);
                playData.startPosition = 0;
            }
            playStatus = STATUS.PREPARING;
        }
    }

    /**
     * Cancel is null here, so declining only dismisses the dialog and the replay screen stays.
     */
    public void rePlayWithNetCheck() {
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.video_error_net), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isWifi(getContext()) && !netTipConfirmed) {
            showNetWarning(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    rePlay();
                    netTipConfirmed = true;
                }
            }, null);
            return;
        }
        rePlay();
    }

    /**
     * Restarts from 0 on the current media without preparing again. lastPosition is set to -1 so
     * stall detection starts fresh, and reportPending is re-armed so this run can send its own
     * finishvideo.
     */
    public void rePlay() {
        try {
            reportPending = true;
            progressContainer.setVisibility(View.VISIBLE);
            if (showTitle) {
                titleView.setVisibility(View.VISIBLE);
                if (isWholeScreen()) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
            miniProgressBar.setVisibility(View.GONE);
            fadeOutView(playButton);
            fadeOutView(replayContainer);
            videoView.getHolder().removeCallback(surfaceCallback);
            videoView.getHolder().addCallback(surfaceCallback);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROL_HIDE_DELAY);
            playButton.setImageResource(R.drawable.newssdk_ic_videopause);
            videoView.start();
            videoView.seekTo(0);
            lastPosition = -1;
            setSeekProgress();
            playStatus = STATUS.PLAYING;
            if (playData != null) {
                reportPlayEvent("replayvideo");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the finish report, releases playback, stops scroll tracking and drops every pending
     * message. The stopped flag makes repeat calls no-ops until doPlay clears it.
     */
    public void stop() {
        try {
            if (stopped) {
                return;
            }
            reportVideoPlayTime(videoView.getCurrentPosition());
            videoView.stopPlayback();
            if (treeObserver != null && scrollListener != null) {
                treeObserver.removeOnScrollChangedListener(scrollListener);
            }
            handler.removeCallbacksAndMessages(null);
            stopped = true;
        }catch (Exception e){

        }
    }

    /**
     * Only restores the play button and hides the spinner; status and playback are unchanged.
     */
    public void reset() {
        playButton.setImageResource(R.drawable.newssdk_ic_videoplay);
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * While playing or paused, a tap toggles the controls, and showing them schedules an auto-hide
     * after 3 s. Before playback, a tap starts it unless loading is already showing.
     */
    public void onVideoClick() {
        // skip touch on completed
        if (playStatus == STATUS.COMPLETED) {
            return;
        }
        if (playStatus == STATUS.PLAYING || isPause()) {
            if (progressContainer.getVisibility() == View.VISIBLE) {
                handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
            } else {
                handler.removeMessages(MSG_HIDE_CONTROLS);
                handler.sendEmptyMessage(MSG_SHOW_CONTROLS);
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROL_HIDE_DELAY);
            }
        } else {
            if (!isLoading()) { // avoid play twice
                playWithNetCheck();
            }
        }
    }

    private boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs every 500 ms while playing. It updates both bars and the time text, sends the finish
     * report near the end, and shows or hides the spinner depending on whether the position moved.
     */
    public void setSeekProgress() {
        int progress = getScaledProgress();

        if (!seeking) {
            progressBar.setProgress(progress);
            miniProgressBar.setProgress(progress);
        }

        int current = videoView.getCurrentPosition();
        progressText.setText(TimeFormatter.format(current));
        // Buffer percent runs 0..100 and is scaled to the 0..1000 bars; 45 becomes 450.
        int secondaryProgress = (int) (videoView.getBufferPercentage() * PROGRESS_MAX / 100);
        progressBar.setSecondaryProgress(secondaryProgress);
        miniProgressBar.setSecondaryProgress(secondaryProgress);
        // A progress above 1000 ends the polling loop, which happens when the duration is unknown
        // and the division overflows.
        if (progress <= PROGRESS_MAX) {
            handler.removeMessages(MSG_PROGRESS_UPDATE);
            handler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 500);
        }
        if (reportPending) {
            int duration = getVideoDuration();
            // Sends the finish report once the position is within 3 s of the end; for example,
            // 57500 of 60000 leaves 2500.
            if (duration - current <= 3000) {
                logDebug("reportVideoPlayTime setSeekProgress currentPosition===" + current);
                reportVideoPlayTime(videoView.getCurrentPosition());
            }
        }

        // While paused, neither the spinner nor lastPosition changes, so a resume is not mistaken
        // for a stall.
        if (playStatus == STATUS.PAUSING) {
            return;
        }
        // The same position on two polls while PLAYING counts as buffering. The spinner is cleared
        // only after a real position (lastPosition > 0) has been seen.
        if (lastPosition == videoView.getCurrentPosition() && playStatus == STATUS.PLAYING) {
            showLoading();
        } else if (loadingView.getVisibility() == View.VISIBLE) {
            if (lastPosition > 0) {
                hideLoading();
            }
        }
        lastPosition = videoView.getCurrentPosition();
    }

    /**
     * Arms the loading timeout unless the user already saw the timeout toast. The guard keeps
     * repeated calls from re-arming the timer while the spinner is showing.
     */
    private void showLoading() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            handler.removeMessages(MSG_LOADING_TIMEOUT);
            Object tag = loadingView.getTag();
            if (tag != null && "knowTip".equals(tag)) {
                return;
            }
            // Network type 1 gets 12000 ms; types 2 to 4 and any other value get 6000 ms.
            int delay = 6000;
            byte type = NetworkUtils.getNetworkType(getContext());
            // slower network type gets a longer loading timeout
            switch (type) {
                case 1:
                    delay = 12000;
                    break;
                case 2:
                case 3:
                case 4:
                    delay = 6000;
                    break;
                default:
                    break;

            }
            handler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, delay);
        }
    }

    public void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
        handler.removeMessages(MSG_LOADING_TIMEOUT);
    }

    private int getScaledProgress() {
        // The current position is scaled to the 1000-unit bar; for example, 45000 of 90000 gives
        // 500.
        return (int) ((videoView.getCurrentPosition() * PROGRESS_MAX * 1.0) / getVideoDuration());
    }

    /**
     * Handles every message on the handler. Any exception is swallowed, so a failing step leaves
     * the rest of that case undone.
     */
    @Override
    public void handleMsg(Message msg) {
        try {
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    setSeekProgress();
                    break;
                // Hides the full controls and leaves only the thin mini progress bar showing.
                case MSG_HIDE_CONTROLS:
                    fadeOutView(progressContainer);
                    fadeOutView(playButton);
                    if (titleView.getVisibility() == View.VISIBLE) {
                        fadeOutView(titleView);
                    }
                    closeButton.setVisibility(View.GONE);
                    miniProgressBar.setVisibility(View.VISIBLE);
                    break;
                case MSG_SHOW_CONTROLS:
                    progressContainer.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    miniProgressBar.setVisibility(View.GONE);
                    if (showTitle) {
                        titleView.setVisibility(View.VISIBLE);
                        if (isWholeScreen()) {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Clears every pending message, including polling and the loading timeout, shows
                // the replay screen with full bars, and leaves full screen if it was active.
                case MSG_COMPLETED:
                    playStatus = STATUS.COMPLETED;
                    handler.removeCallbacksAndMessages(null);
                    fadeInView(replayContainer);
                    progressContainer.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    miniProgressBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    progressBar.setProgress((int) PROGRESS_MAX);
                    miniProgressBar.setProgress((int) PROGRESS_MAX);
                    if (isWholeScreen()) {
                        switchScreenPlaySize();
                    }
                    break;
                // Records the surface size for the next prepare, restarts polling from a fresh
                // lastPosition and marks PLAYING. The delayed reveal covers devices that never
                // send the rendering-start info.
                case MSG_PREPARED:
                    logDebug("handlemsg MSGCODE_PREPARDONE");
                    preparedSize = surfaceSize;
                    lastPosition = -1;
                    setSeekProgress();
                    playStatus = STATUS.PLAYING;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            onFirstFrameReady();
                        }
                    }, 400);
                    break;
                // Loading took too long: the video is paused and the toast shown, and the tag
                // makes the next resume stop the timeout from firing again.
                case MSG_LOADING_TIMEOUT:
                    pause();
                    String errorTip = getResources().getString(R.string.video_error_timeout);
                    Toast.makeText(getContext(), errorTip, Toast.LENGTH_SHORT).show();
                    loadingView.setTag("hasTip");
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Does nothing without playData. Each call replaces both button listeners, so the most recent
     * caller decides what OK and Cancel do.
     */
    private void showNetWarning(final OnClickListener onCertainClickL, final OnClickListener onCancelClickL) {
        if (playData == null) {
            return;
        }
        // The dialog is built on the first call only; the listeners of each call are applied.
        if (netDialog == null) {
            String tip = getResources().getString(R.string.video_wifinet_tip);
            String action = "APULL_ACTION_DIALOG_NET:" + playData.duration;
            netDialog = new DialogPopupWindow(getContext(), null, tip, action);
            String certainBtnText = getResources().getString(R.string.video_btn_ok);
            String cancelBtnText = getResources().getString(R.string.video_btn_cancel);
            netDialog.setPopupBtnText(certainBtnText, cancelBtnText);
            netDialog.setPopupTitleVisibility(View.GONE);
        }
        netDialog.setPopupCertainClickL(onCertainClickL);
        netDialog.setPopupCancelClickL(onCancelClickL);
        try {
            netDialog.showAtLocation(videoView, Gravity.CENTER, 0, 0);
        } catch (Throwable t) {

        }
    }

    /**
     * Acts only on visible views and sets them GONE at once, so the visibility checks elsewhere
     * see the new state immediately.
     */
    private void fadeOutView(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(300);
            animation.setFillAfter(false);
            v.startAnimation(animation);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on views that are not visible; fill-after keeps the faded-in alpha.
     */
    private void fadeInView(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);
            animation.setFillAfter(true);
            v.startAnimation(animation);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * UI cleanup is posted through the handler. Returning true marks the error as handled, so
     * VideoView shows no dialog of its own and does not call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String tip = getResources().getString(R.string.video_error_notsupport);
                    Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                    reset();
                    handler.removeCallbacksAndMessages(null);
                    videoView.setBackgroundColor(Color.BLACK);
                } catch (Exception e) {

                }

            }
        });
        // -1005: connection lost
        if (extra != MediaPlayer.MEDIA_ERROR_IO && extra != -1005) {
            reportVideoError();
        }
        return true;
    }

    /**
     * Installs the rendering-start hook for the reveal. If the user paused or the video completed
     * meanwhile, the status is kept. Otherwise MSG_PREPARED is sent at once when the surface size
     * matches the last prepare, or after 400 ms so surfaceChanged can send it sooner.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == null) {
            return;
        }
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                logDebug("onInfo what ==" + what);
                // The reveal waits 100 ms after the first frame renders instead of running inside
                // the info callback.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onFirstFrameReady();
                        }
                    }, 100);
                    return true;
                }
                return false;
            }
        });
        if (playStatus == STATUS.PAUSING || playStatus == STATUS.COMPLETED) {
            return;
        }
        logDebug("onPrepared currentStatus ==" + playStatus);
        playStatus = STATUS.PREPARED;

        handler.removeMessages(MSG_PREPARED);
        if (surfaceSize.equals(preparedSize)) {
            handler.sendEmptyMessage(MSG_PREPARED);
        } else {
            handler.sendEmptyMessageDelayed(MSG_PREPARED, 400);
        }
    }

    /**
     * Removing first keeps a single completion message in the queue.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeMessages(MSG_COMPLETED);
        handler.sendEmptyMessage(MSG_COMPLETED);
        logDebug("onCompletion");
    }

    /**
     * Tears down in order: leave full screen, restore the saved orientation, store lastPosition in
     * templateInfo.counter, stop playback, unregister the receiver, disable the sensor, hide the
     * box, drop the captured frame and clear the static player reference. The destroyed flag makes
     * this run once.
     */
    public void destory() {
        try {
            if (destroyed) {
                return;
            }
            destroyed = true;
            if (isWholeScreen()) {
                toggleScreenOrientation();
            }
            if (savedOrientation != -999) {
                Activity parent = getActivity(getContext());
                if (parent != null && parent.getRequestedOrientation() != savedOrientation) {
                    parent.setRequestedOrientation(savedOrientation);
                }
            }
            if (templateInfo != null) {
                templateInfo.counter = lastPosition;
            }
            logDebug("destory");
            stop();
            if (receiver != null) {
                getContext().unregisterReceiver(receiver);
                receiver = null;
            }
            if (orientationListener != null) {
                orientationListener.disable();
            }
            videoContainer.setVisibility(View.GONE);
            // The player leaves its parent 400 ms later through the view's own queue, not during
            // this call.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(ScreenVideoPlayer.this);
                    }
                }
            }, 400);

            if (frameBitmap != null) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
            if (ContainerNews9.VIDEOPLAYER == this) {
                ContainerNews9.VIDEOPLAYER = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns true when leaving full screen. It only requests portrait or landscape; the layout
     * switch happens in onConfigurationChanged. One second later the sensor listener is re-armed
     * with a fresh baseline so a physical turn of more than 30 degrees returns control to the
     * sensor.
     */
    private boolean toggleScreenOrientation() {
        Activity parent = getActivity(getContext());
        if (isWholeScreen()) {
            parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    lastOrientation = -2;
                    if (autoOrientation) {
                        orientationListener.enable();
                    }
                }

            }, 1000);
            return true;
        } else {
            parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    lastOrientation = -2;
                    if (autoOrientation) {
                        orientationListener.enable();
                    }
                }

            }, 1000);
            return false;
        }
    }

    /**
     * Uses the context if it is an Activity, otherwise walks the view ancestors' contexts. Returns
     * null when none is an Activity.
     */
    private Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        View last = this;
        while (last != null) {
            ViewParent parent = last.getParent();
            if (parent == null || !(parent instanceof View)) {
                return null;
            }
            last = (View) parent;
            Context ctx = last.getContext();
            if (ctx != null && ctx instanceof Activity) {
                return (Activity) ctx;
            }
        }
        return null;
    }

    public boolean isWholeScreen() {
        return !normalScreen;
    }

    public void switchScreenPlaySize() {
        toggleScreenOrientation();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        try {
            if (newConfig == null) {
                return;
            }
            // Any non-portrait orientation counts as full screen.
            applyScreenMode(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        } catch (Exception e) {

        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true when the back press was used to leave full screen.
     */
    public boolean onBackPressed() {
        if (isWholeScreen()) {
            switchScreenPlaySize();
            return true;
        }
        return false;
    }

    /**
     * Remembers the status first so onPageResume knows whether to resume; pause does nothing if
     * already paused or completed.
     */
    public void onPagePause() {
        try {
            statusBeforePage = playStatus;
            pause();
            pausedByPage = true;
        } catch (Exception e) {

        }
    }

    /**
     * Runs only after onPagePause. Playback resumes only if it was playing before. Otherwise a
     * lost surface gets a black background so stale content is not shown.
     */
    public void onPageResume() {
        try {
            if (pausedByPage) {
                pausedByPage = false;
                if (statusBeforePage == STATUS.PLAYING) {
                    resumePlayWithNetCheck();
                } else {
                    SurfaceHolder holder = videoView.getHolder();
                    if (holder != null && !holder.getSurface().isValid()) {
                        videoView.setBackgroundColor(Color.BLACK);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Normal mode restores the saved params and window attributes. Full mode makes both containers
     * match-parent and, when supported, saves the window attributes before making the window full
     * screen. normalScreen is the state read by isWholeScreen.
     */
    private void applyScreenMode(boolean normalMode) {
        try {
            if (normalMode) {
                normalScreen = true;
                ccContainer.setLayoutParams(containerParams);
                videoContainer.setLayoutParams(videoContainerParams);
                switchScreenButton.setSelected(false);
                if (changeScreenSupported) {
                    Activity act = getActivity(getContext());
                    if (windowParams != null) {
                        act.getWindow().setAttributes(windowParams);
                    } else {
                        AsyncTaskHelper.exitFullScreen(act);
                    }
                }
                closeButton.setVisibility(View.GONE);
            } else {
                normalScreen = false;
                ccContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                videoContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                switchScreenButton.setSelected(true);
                titleView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                if (changeScreenSupported) {
                    Activity act = getActivity(getContext());
                    WindowManager.LayoutParams params = act.getWindow().getAttributes();
                    if (params != null) {
                        // copyFrom keeps a separate copy, so later changes to the window
                        // attributes do not alter what is restored.
                        windowParams = new WindowManager.LayoutParams();
                        windowParams.copyFrom(params);
                    }
                    AsyncTaskHelper.enterFullScreen(act);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Registers once per player; destory unregisters it and sets the field back to null.
     */
    private void registerNetworkReceiver() {
        if (receiver == null) {
            try {
                receiver = new VideoReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                getContext().registerReceiver(receiver, filter);
            } catch (Exception e) {

            }
        }
    }

    private void logDebug(String msg) {
        if (debugEnabled) {
            Log.d("VideoPlayActivity", msg);
        }
    }

    public void reportClick() {
    }

    /**
     * The time argument is not used. The first call after reportPending is armed sends
     * finishvideo, and later calls do nothing until it is re-armed.
     */
    public void reportVideoPlayTime(long time) {
        // 上报追加到 reportPlayEvent 方法里
        if (reportPending) {
            reportPending = false;
            if (playData != null) {
                reportPlayEvent("finishvideo");
            }
        }
    }

    public void reportVideoError() {
    }

    /**
     * Gestures work only in full screen. On finger up, a visible seek overlay is applied: the
     * player seeks, the bar syncs, the overlay hides and a stopped video resumes. The volume
     * overlay always hides.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isWholeScreen()) {
            return false;
        }
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    if (seekProgressView.getVisibility() == View.VISIBLE) {
                        // Applies the overlay's 0..1000 value; 250 on a 200000 ms video seeks to
                        // 50000.
                        int ms = (int) ((seekProgressView.getProgress() / PROGRESS_MAX) * getVideoDuration());
                        videoView.seekTo(ms);
                        progressBar.setProgress(seekProgressView.getProgress());
                        seekProgressView.setVisibility(View.GONE);
                        if (!videoView.isPlaying()) {
                            resumePlay();
                        }
                    }
                    volumeProgressView.setVisibility(View.GONE);
                    break;
            }
            return gestureDetector.onTouchEvent(event);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The first scroll past touch slop locks the gesture to horizontal seeking or vertical volume
     * until the next down event resets it.
     */
    private class TouchGestureL implements GestureDetector.OnGestureListener {
        private int scrollDirection = -1;
        public boolean onSingleTapUp(MotionEvent e) {
            onVideoClick();
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                if (scrollDirection == -1) {
                    if (Math.abs(distanceX) < ViewConfiguration.getTouchSlop() && Math.abs(distanceY) < ViewConfiguration.getTouchSlop()) {
                        return true;
                    } else if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        scrollDirection = 0;
                    } else {
                        scrollDirection = 1;
                    }
                }
                // Seeking is ignored until the media is prepared. The first horizontal move opens
                // the overlay at the bar's current position and hides the controls.
                if (scrollDirection == 0 && playStatus != STATUS.INITED && playStatus != STATUS.PREPARING) {
                    if (seekProgressView.getVisibility() != View.VISIBLE) {
                        seekProgressView.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
                        String duration = playData.duration;
                        seekProgressView.setStatus(duration, 1000);
                        seekProgressView.setProgress(distanceX > 0, progressBar.getProgress(), progressText.getText().toString());
                    }else{
                        // distanceX is positive when the finger moves left, so the value drops.
                        // For a 1000 px bar, 50 px left subtracts 50 units.
                        int p = (int) (seekProgressView.getProgress() - 1000f * distanceX / progressBar.getWidth());
                        String text = TimeFormatter.format((int) (videoView.getDuration() * 1f * p / 1000f));
                        seekProgressView.setProgress(e2.getRawX() < e1.getRawX(), p, text);
                    }
                } else if (scrollDirection == 1) {
                    if (volumeProgressView.getVisibility() != View.VISIBLE) {
                        volumeProgressView.setVisibility(View.VISIBLE);
                        int volume = audioManager.getStreamVolume(3);
                        volumeProgressView.setProgressPer((volume * 1.0f) / maxVolume);
                    }
                    // Moving up gives a positive distanceY and raises the volume. 54 px on a 1080
                    // px view adds 0.05; a fraction of 0.45 with max 15 sets volume 6.
                    float per = volumeProgressView.getProgressPer() + 1f * distanceY / videoView.getHeight();
                    volumeProgressView.setProgressPer(per);
                    audioManager.setStreamVolume(3, (int) (per * maxVolume), 0);
                }
            } catch (Exception e) {

            }
            return true;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public boolean onDown(MotionEvent e) {
            scrollDirection = -1;
            return true;
        }
    }

    /**
     * Same walk as getActivity but static; returns the first Activity window found, or null.
     */
    public static Window getWindow(View view) {
        Context context = view.getContext();
        if (context instanceof Activity) {
            return ((Activity) context).getWindow();
        }
        View last = view;
        while (last != null) {
            final ViewParent parent = last.getParent();
            if (parent == null || !(parent instanceof View)) {
                return null;
            }
            last = (View) parent;
            Context ctx = last.getContext();
            if (ctx != null && ctx instanceof Activity) {
                return ((Activity) ctx).getWindow();
            }
        }
        return null;
    }

    /**
     * Nothing is reported without a template. News items use the news click report with the click
     * gif url; other templates use the ad report with wapUrl.
     */
    private void reportPlayEvent(String status) {
        if (playData == null || playData.template == null) {
            return;
        }
        if (playData.template instanceof NewsItem) {
            ReportHelper.reportNewsClickFull(getContext(), (NewsItem) playData.template, status, playerPlace, SdkConst.getClickGifUrl(), getReportRef());
        } else {
            ReportHelper.reportAdClickTagged(getContext(), playData.template, status, playerPlace, playData.wapUrl, getReportRef());
        }
    }

    /**
     * Returns null when no refer is set, otherwise a ready query fragment to append.
     */
    private String getReportRef() {
        if (refer == null) {
            return null;
        }
        return "&referer=" + refer;
    }

    /**
     * When the connection changes while a video plays and the new network is not Wi-Fi, playback
     * pauses and asks for consent, unless consent was already given.
     */
    private class VideoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    if (NetworkUtils.isConnected(context) && videoView.isPlaying()) {
                        if (!NetworkUtils.isWifi(context) && !netTipConfirmed) {
                            pause();
                            showNetWarning(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    resumePlay();
                                    netTipConfirmed = true;
                                }
                            }, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    pause();
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Applies the theme array resId to the seek overlay and both progress bars. The bars change
     * only when both drawables resolve, and the array is recycled afterwards.
     */
    public void initTheme(int resId){
        if(seekProgressView != null){
            seekProgressView.initTheme(resId);
        }
        TypedArray a = getResources().obtainTypedArray(resId);
        if(a != null){
            Drawable miniDrawable = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_videoplayer_progress_drawable),
                    drawable = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_videoplayer_progress_drawable);
            if(miniDrawable!= null && drawable!=null){
                if(miniProgressBar!=null && progressBar!=null) {
                    miniProgressBar.setProgressDrawable(miniDrawable);
                    progressBar.setProgressDrawable(drawable);
                }
            }
            a.recycle();
        }
    }
}
