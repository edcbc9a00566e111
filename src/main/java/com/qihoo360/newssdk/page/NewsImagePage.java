/*
 * A full-screen swipeable image gallery Activity that runs in one of four modes, chosen from the
 * launching intent: a news gallery, a related-image gallery, a single image detail passed as JSON,
 * or a plain list of image URLs. parseIntent picks the mode and sets contentType. It then either
 * builds the ImagePagerAdapter at once or calls loadDetail, whose background task fetches a
 * PhotoWallItem and then wires up the adapter, the comment bar, the comment count and the per-page
 * view reports. onPageSelected keeps the description, page number and bars in step with the pager,
 * and asks for related recommendations near the end of the gallery; they arrive through msgHandler
 * and handleMsg as one extra page. The window can be dismissed by a rightward swipe from the first
 * page or by the drag callbacks, and pageState (set by the lifecycle methods) gates the periodic
 * heartbeat and timer statistics sent by PageTimerHandler.
 */
package com.qihoo360.newssdk.page;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.share.ShareData;
import com.qihoo360.newssdk.share.ShareDialog;
import com.qihoo360.newssdk.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.control.SecondTimeCalc;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.request.report.dot.PageInfo;
import com.qihoo360.newssdk.url.ExtUrlParams;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.ImageTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.storage.DefaultPrefs;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.NetErrorView;
import com.qihoo360.newssdk.ui.photowall.DragLayout;
import com.qihoo360.newssdk.ui.photowall.ImageOperationDialog;
import com.qihoo360.newssdk.ui.photowall.ImagePagerAdapter;
import com.qihoo360.newssdk.ui.photowall.PhotoItemView;
import com.qihoo360.newssdk.ui.photowall.PhotoViewAttacher;
import com.qihoo360.newssdk.ui.photowall.PhotoWallItem;
import com.qihoo360.newssdk.ui.photowall.SliderViewPager;
import com.qihoo360.newssdk.ui.photowall.VerticalDragLayout;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.video.comment.AsyncTaskHelper;
import com.qihoo360.newssdk.video.comment.CommentApi;
import com.qihoo360.newssdk.video.comment.HttpUtils;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.video.widget.WeakHandler.IWeakHandleMsg;
import com.qihoo360.newssdk.view.RelateImageView;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;
import com.qihoo360.newssdk.view.launch.IntentArgs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides being the Activity, the page is its own pager listener, save-button click listener,
 * long-press listener for image views, drag listener for photo pages, tap listener and WeakHandler
 * message target, so the adapter and the views call back into these methods.
 */
public class NewsImagePage extends Activity implements OnPageChangeListener, OnClickListener, OnLongClickListener, DragLayout.DragListener,
        PhotoViewAttacher.OnPhotoTapListener, IWeakHandleMsg {

    /**
     * Read once when the class loads; gates the onResume debug log.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();
    private static final String logTag = NewsImagePage.class.getSimpleName();

    /**
     * What codes for timerHandler: MSG_HEARBEAT repeats every 10 seconds and MSG_TIMER every 120
     * seconds; each message reschedules itself when handled.
     */
    private static final int MSG_HEARBEAT = 0;
    private static final int MSG_TIMER = 1;

    private CommonTitleBar titleBar;
    private TextView descriptionView, pageNumView;
    private SliderViewPager viewPager;
    private ImagePagerAdapter imageAdapter;
    /**
     * Whether the title and bottom bars should be showing. onPageSelected uses it to restore bar
     * visibility for each new page in modes 1 and 3.
     */
    private boolean barsVisible = true;
    private View bottomBar, tipContainer;
    private NetErrorView netErrorView;
    /**
     * Last page URL and resolved API URL that loadDetail recorded, so the network-error retry can
     * repeat the same request.
     */
    private String lastUrl, lastApiUrl;

    private AsyncTask<String, Integer, PhotoWallItem> loadTask;
    private InfoPageCommentBar commentBar;
    private AsyncTask<String, Integer, Integer> commentCountTask;

    private ViewGroup imageListContainer;
    private View dragTipView; // 引导下滑查看推荐图片

    private int touchStartX, minFlingVelocity, maxFlingVelocity; // 滑动手势操作参数
    private VelocityTracker velocityTracker; // 速度检测器，用于滑动手势操作
    /**
     * Screen height in pixels, read in initViews; setFadeAlpha divides the drag offset by it.
     */
    private int screenHeight;

    private AsyncTask<String, Integer, File> saveTask;

    private List<BaseTemplate> relateList; //recommend list
    private int pageState = 0, contentType; // 当前界面状态；内容类型 1:资讯图集，2：图片详情，3：推荐图集，4：简单图集
    private BaseTemplate newsItem = new NewsItem(); //initial item template

    /**
     * Reading-time entry for SecondTimeCalc. parseIntent creates it only for modes 1 and 3 with a
     * non-empty URL, so it can be null in the lifecycle calls that take it.
     */
    private SecondTimeCalc.TimeEntry statsParam;
    /**
     * Scene and subscene of the launch, read from the intent in onCreate; it drives the
     * lock-screen and fullscreen flags and is attached to statistics and dialogs.
     */
    private SceneCommData sceneData;
    /**
     * Created when the instance is built, so the delayed messages sent in onCreate have a handler
     * ready.
     */
    private final PageTimerHandler timerHandler = new PageTimerHandler(this);

    // 3 setResume,  2 setPause, 1 initial, 4, destroy,
    static class PageTimerHandler extends Handler {
        /**
         * Held weakly so pending delayed messages do not keep a destroyed page reachable;
         * handleMessage drops a message once the page has been collected.
         */
        private final WeakReference<NewsImagePage> pageRef;

        public PageTimerHandler(NewsImagePage chatPage) {
            pageRef = new WeakReference<>(chatPage);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsImagePage chatPage = pageRef.get();
            // The page has been collected, so the message is dropped and not rescheduled, which
            // ends the loop.
            if (chatPage == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HEARBEAT:
                    // Clearing any queued copy first keeps exactly one pending heartbeat, even if
                    // a message was also sent from elsewhere.
                    removeMessages(MSG_HEARBEAT);
                    chatPage.sendHeartbeat();
                    sendEmptyMessageDelayed(MSG_HEARBEAT, 10 * 1000);
                    break;
                case MSG_TIMER:
                    // As with the heartbeat: remove the queued copy, record the 120-second block,
                    // then schedule the next one, so only one timer message is ever pending.
                    removeMessages(MSG_TIMER);
                    chatPage.sendTimedStat();
                    sendEmptyMessageDelayed(MSG_TIMER, 120 * 1000);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Starts the page in single-image-detail mode (contentType 2): imageDetail must be
     * PhotoWallItem JSON, which parseIntent parses under the "extra_key_imagedetail" key.
     */
    public static void startPageWithImageDetail(Context context, String imageDetail, String sceneCommData) {
        Bundle extras = null;
        extras = new Bundle();
        extras.putString("extra_key_imagedetail", imageDetail);
        extras.putString("extra_key_scene_comm_data", sceneCommData);
        ActivityLauncher.startImagePage(context, extras);
    }

    /**
     * Starts the page in related-gallery mode (contentType 3). The template is sent as JSON and
     * rebuilt by ImageTemplate.fromJson, and its scene data travels alongside for statistics.
     */
    public static void startPageWithRelateImage(Context context, ImageTemplate newsItem) {
        Bundle extras = null;
        extras = new Bundle();
        extras.putString("extra_key_relateimage", newsItem.toJsonString());
        extras.putString("extra_key_scene_comm_data", newsItem.toSceneComm().toJsonString());
        ActivityLauncher.startImagePage(context, extras);
    }


    /**
     * 进入简单图集
     */
    public static void startPageSimpleType(Context context, ArrayList<String> subThumb, ArrayList<String> subUrls, int selectedIndex) {
        // The extras built here are picked up by the last branch of parseIntent and shown as mode
        // 4 with no title bar, bottom bar or tip container.
        Bundle extras = null;
        extras = new Bundle();

        // A null list becomes empty so the "extra_key_simpletype" key is still present and
        // parseIntent still chooses mode 4, which then shows no pages.
        if (subUrls == null) {
            subUrls = new ArrayList<>();
        }
        extras.putSerializable("extra_key_simpletype", subUrls);
        // Thumbnails are optional. parseIntent matches them to URLs by index and leaves thumbUrl
        // unset for any URL past the end of this list.
        if (subThumb != null && subThumb.size() > 0) {
            extras.putSerializable("extra_key_subthumb", subThumb);
        }

        // Index 0 is left out because Bundle.getInt returns 0 for a missing key, so the page opens
        // on the first image either way.
        if (selectedIndex > 0) {
            extras.putInt("extra_key_subposoiton", selectedIndex);
        }

        ActivityLauncher.startImagePage(context, extras);
    }

    /**
     * onCreate has to run in this order: window flags before content, dragLayout before initViews
     * (which sets its listener), and initViews before parseIntent (which uses viewPager and the
     * bars). The statistics timers start only after parseIntent has had the chance to create
     * statsParam.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageState follows the lifecycle: 1 created, 2 paused, 3 resumed, 4 destroyed.
        // sendHeartbeat and sendTimedStat count time only while it is 3.
        pageState = 1;
        sceneData = IntentArgs.getSceneCommData(getIntent());
        WindowManager.LayoutParams lp = null;
        // For scenes that must show on top, the page can appear over the lock screen, dismiss a
        // non-secure keyguard and go fullscreen. The flags are OR-ed into the window's current
        // attributes before setContentView.
        if (sceneData != null && ViewStateManager.isForceShowOnTop(sceneData.scene, sceneData.subscene)) {
            lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            lp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // 设置全屏Flag
        if (sceneData != null && ViewStateManager.isForceShowFullscreen(sceneData.scene, sceneData.subscene)) {
            // The fullscreen-only scene check is separate from the show-on-top check, so a scene
            // can ask for fullscreen without the lock-screen flags.
            lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // A translucent pixel format lets what lies behind show through while the background view
        // is faded or the decor view is scrolled aside. A failure here is ignored.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
        } catch (Exception e) {
        }

        // The gallery layout is wrapped in a VerticalDragLayout that becomes the content view. Its
        // drag is enabled only while the recommendation page is showing, and finishing that drag
        // closes the page.
        imageListContainer = (ViewGroup) View.inflate(this, R.layout.newssdk_page_news_imagelist, null);
        dragLayout = new VerticalDragLayout(this);
        dragLayout.addView(imageListContainer);
        setContentView(dragLayout);

        // 滑动手势操作参数
        minFlingVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
        // System fling thresholds in pixels per second, used by the first-page swipe-to-close
        // gesture in the pager's touch listener.
        maxFlingVelocity = ViewConfiguration.get(this).getScaledMaximumFlingVelocity();

        initViews();
        parseIntent();
        // 发送计时器
        timerHandler.sendEmptyMessageDelayed(MSG_HEARBEAT, 10 * 1000);
        // First heartbeat after 10 seconds and first timed statistic after 120 seconds;
        // PageTimerHandler reschedules each one after that.
        timerHandler.sendEmptyMessageDelayed(MSG_TIMER, 120 * 1000);
        // 注册计时
        SecondTimeCalc.registerUrl(statsParam);
    }

    /**
     * One flag per image, set to true once that page's view has been reported. initReadFlags fills
     * it after a detail load, and reportPageView indexes it with the 1-based page number minus
     * one.
     */
    private List<Boolean> loggedFlags = new ArrayList<>();

    /**
     * Only the 120-second timer is stopped here. Heartbeats keep arriving but add no time while
     * pageState is 2. The SecondTimeCalc entry is paused so onResume can resume it.
     */
    @Override
    protected void onPause() {
        pageState = 2;
        if (null != timerHandler && timerHandler.hasMessages(MSG_TIMER))
            timerHandler.removeMessages(MSG_TIMER);
        SecondTimeCalc.pauseCalc(sceneData, statsParam);
        super.onPause();
    }

    /**
     * Repeats the pause steps, which covers paths where onStop follows without an earlier
     * cancellation.
     */
    @Override
    protected void onStop() {
        if (null != timerHandler && timerHandler.hasMessages(MSG_TIMER))
            timerHandler.removeMessages(MSG_TIMER);
        SecondTimeCalc.pauseCalc(sceneData, statsParam);
        super.onStop();
    }

    /**
     * Resuming raises the shown comment count if the local counter for this gallery URL is now
     * higher; it never lowers it. The timer and time calculation restart only when no MSG_TIMER is
     * pending, so a resume without a pause does not start a second timer.
     */
    @Override
    protected void onResume() {
        pageState = 3;
        // 是否需要刷新评论数
        try {
            if (commentBar != null && imageData != null) {
                int num = ActionCounter.getCommentNum(this.imageData.webUrl);
                if (num > commentBar.getCommentNum()) {
                    commentBar.setCommentNum(num);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (debugEnabled) {
            Log.d(logTag, "onResume");
        }
        if (null != timerHandler && !timerHandler.hasMessages(MSG_TIMER)) {
            timerHandler.sendEmptyMessageDelayed(MSG_TIMER, 120 * 1000);
            SecondTimeCalc.resumeCalc(statsParam);
        }
        super.onResume();
    }

    /**
     * All three background tasks are cancelled before the final statistics are sent, so none of
     * their onPostExecute calls update a destroyed page. The scene check and finishCalc run only
     * when the data they need exists.
     */
    @Override
    protected void onDestroy() {
        pageState = 4;
        // 解除异步任务
        AsyncTaskHelper.cancelTasks(true, loadTask, commentCountTask, saveTask);
        if (sceneData != null) {
            TimeCalcManager.checkScene(sceneData, 2);
        }
        if (sceneData != null && statsParam != null) {
            SecondTimeCalc.finishCalc(sceneData, statsParam);
        }
        super.onDestroy();
    }

    /**
     * Sets up every view that parseIntent and the callbacks rely on. It must run after dragLayout
     * is created and before parseIntent.
     */
    private void initViews() {
        // Cached here for setFadeAlpha; it does not change later even if the screen rotates.
        screenHeight = DensityUtils.getScreenHeight((Context) this);

        // This listener serves the outer drag layout, which is enabled only on the recommendation
        // page. A finished drag closes the page and position changes are ignored. Drags on single
        // photos report to this Activity's own onLocationChange and onFinishScroll instead.
        dragLayout.setChangeListener(new DragLayout.DragListener() {
            @Override
            public void onLocationChange(int x, int y) {
            }

            @Override
            public void onFinishScroll(boolean isFinished) {
                if (isFinished) {
                    finish();
                }
            }
        });

        // Outer drag starts disabled, so vertical drags on ordinary photo pages do not move the
        // whole layout.
        dragLayout.setDragEnable(false);

        // Background view whose alpha setFadeAlpha lowers while a photo is dragged, showing what
        // lies behind through the transparent window.
        alphaBackground = findViewById(R.id.news_image_alphabg);

        titleBar = (CommonTitleBar) findViewById(R.id.news_image_title_bar);
        titleBar.getRootView().setBackgroundColor(getResources().getColor(R.color.news_img_titlebg));

        titleBar.showRightButton(true); // 显示分享按钮
        titleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_setting_button_image));
        titleBar.hideDividerView(); // 隐藏分割线
        titleBar.getCenterTextView().setTextSize(17f);
        titleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_ic_imginfo_back));
        titleBar.getLeftButtonView().setBackground(getResources().getDrawable(R.drawable.newssdk_appdetail_common_title_icon_bg));
        titleBar.setLeftButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The top-right button opens the share dialog, tagged "detail_top" so it can be told apart
        // from the bottom bar's share button.
        titleBar.setRightButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 顶部的分享按钮点击
                reportDetailClick("detail_top");
            }
        });

        descriptionView = (TextView) findViewById(R.id.news_image_description);
        pageNumView = (TextView) findViewById(R.id.news_image_h5pageNum);
        findViewById(R.id.news_image_h5save).setOnClickListener(this);
        bottomBar = findViewById(R.id.news_image_containerbar);
        tipContainer = findViewById(R.id.news_image_h5tipcontainer);
        initCommentBar();

        // Keeping two pages on each side alive lets swipes show neighbouring images without
        // rebuilding their views.
        viewPager = (SliderViewPager) findViewById(R.id.news_image_pager);
        viewPager.setOffscreenPageLimit(2);

        // Wraps the pager's own touch handling to add a rightward swipe-to-close on the first
        // page. The whole decor view is shifted through setScrollX, and on release it is animated
        // either off screen (and finished) or back to 0. Events that are not consumed here still
        // go to viewPager.onTouchEvent.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Obtained on the first touch and reused for every later gesture; each event is
                // added so ACTION_UP can measure the fling speed.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                // The one-time drag-down guide goes away at the first touch on the pager after it
                // is shown.
                if (dragTipView != null) {
                    imageListContainer.removeView(dragTipView);
                    dragTipView = null;
                }

                velocityTracker.addMovement(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw screen coordinates are used because the decor view itself is being
                        // scrolled, and view-relative coordinates would move with it.
                        touchStartX = (int) event.getRawX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (viewPager.getCurrentItem() == 0) {
                            int currentX = (int) event.getRawX();

                            // A touchStartX of 0 means no start is recorded (it is reset to 0 on
                            // release), so the first move becomes the starting point.
                            if (touchStartX == 0) {
                                touchStartX = currentX;
                            }

                            int scroll = currentX - touchStartX;
                            // Only rightward movement is taken over. Returning true hides the move
                            // from the pager, so the window follows the finger instead of the
                            // pager trying to go before page 0.
                            if (scroll > 0) {
                                View contentView = getWindow().getDecorView();
                                if (contentView != null) {
                                    ((ViewGroup) contentView).setScrollX(0 - (currentX - touchStartX));
                                    return true;
                                }
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        View contentView = getWindow().getDecorView();
                        if (viewPager.getCurrentItem() == 0) {
                            if (velocityTracker != null && contentView != null) {
                                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                                //判断速度
                                int velocityX = (int) velocityTracker.getXVelocity(0);
                                // A fast rightward fling closes the page whatever the distance.
                                // getXVelocity(0) reads the pointer with id 0, in pixels per
                                // second, capped at maxFlingVelocity.
                                if (Math.abs(velocityX) > minFlingVelocity && event.getRawX() - touchStartX > 0) {
                                    // ObjectAnimator finds setViewPagerTransX by reflection from
                                    // the property name "viewPagerTransX". Renaming either one
                                    // breaks this animation and the finish at -screenWidth.
                                    ObjectAnimator.ofInt(NewsImagePage.this, "viewPagerTransX", ((ViewGroup) contentView).getScrollX(),
                                            -DensityUtils.getScreenWidth(NewsImagePage.this)).setDuration(300).start();
                                    return true;
                                } else {
                                    // A slow release still closes the page if the window was
                                    // dragged past a third of the screen width: on a 1080-pixel
                                    // screen a scrollX of -400 passes the 360 limit and slides
                                    // out, while -300 springs back to 0.
                                    if (Math.abs(((ViewGroup) contentView).getScrollX()) > DensityUtils.getScreenWidth(NewsImagePage.this) / 3) {
                                        ObjectAnimator.ofInt(NewsImagePage.this, "viewPagerTransX", ((ViewGroup) contentView).getScrollX(),
                                                -DensityUtils.getScreenWidth(NewsImagePage.this)).setDuration(300).start();
                                    } else {
                                        ObjectAnimator.ofInt(NewsImagePage.this, "viewPagerTransX", ((ViewGroup) contentView).getScrollX(), 0).setDuration(300).start();
                                    }
                                }
                            }
                        }
                        // Reset on every release, even off page 0, so the next gesture does not
                        // measure from a stale start.
                        touchStartX = 0;
                        break;
                    }
                    default:
                        break;
                }
                // Every event that is not consumed above still reaches the pager, so ordinary
                // paging and the tap and zoom handling in the page views keep working.
                return viewPager.onTouchEvent(event);
            }
        });

        // Load-more guard for recommendations: set when loadRelatedImages is triggered and checked
        // in onPageSelected, so that request is made at most once here.
        loadingMore = false;
        // Results of the recommendation request come back through this handler into handleMsg,
        // which builds the extra page.
        msgHandler = new WeakHandler(this);

        // 网络错误
        netErrorView = (NetErrorView) findViewById(R.id.news_image_neterror);
        netErrorView.setContentGravity(Gravity.CENTER);
        netErrorView.setStyle(true);
        // Retry checks connectivity first, so it does not flash the error view again, and then
        // repeats the last recorded request. If nothing was recorded, loadDetail receives a null
        // URL and does nothing.
        netErrorView.setOnRetryClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断有没网
                boolean isNetOk = NetworkUtils.isNetworkAvailable(NewsImagePage.this);
                if (!isNetOk) {
                    Toast.makeText(NewsImagePage.this, NewsImagePage.this.getResources().getString
                            (R.string.net_no_connect_tips), Toast.LENGTH_SHORT).show();
                    return;
                }
                loadDetail(lastUrl, lastApiUrl);
            }
        });
    }

    /**
     * Only called by the ObjectAnimators in the touch listener, which is why it is marked unused.
     * Each frame scrolls the decor view. When the value reaches exactly minus the screen width,
     * the final frame of a slide-out, the Activity finishes.
     */
    @SuppressWarnings("unused")
    public void setViewPagerTransX(int i) {
        View v1 = getWindow().getDecorView();
        if (v1 != null) {
            ((ViewGroup) v1).setScrollX(i);
        }
        if (i == -DensityUtils.getScreenWidth(NewsImagePage.this)) {
            this.finish();
        }
    }

    /**
     * The comment bar links to the comment page for the loaded gallery. Its buttons do nothing
     * until imageData exists, and the bar is hidden when the SDK does not support login.
     */
    private void initCommentBar() {
        commentBar = (InfoPageCommentBar) findViewById(R.id.news_image_commentbar);
        commentBar.setStyle(true);
        // The comment button passes true as the sixth argument when the count is 0; the input box
        // always passes true.
        commentBar.setCommentBtnClickL(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageData != null) {
                    CommentInfoPage.launch(NewsImagePage.this, 1, null, imageData.webUrl, imageData.reportId,
                            commentBar.getCommentNum() == 0, sceneData);
                }
            }
        });
        commentBar.setInputOnclick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageData != null) {
                    CommentInfoPage.launch(NewsImagePage.this, 1, null, imageData.webUrl, imageData.reportId,
                            true, sceneData);
                }
            }
        });
        commentBar.setOnShareClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 底部的分享按钮点击
                reportDetailClick("detail_bottom");
            }
        });
        if (!NewsSDK.isSupportLogin()) {
            commentBar.setVisibility(View.GONE);
        }
    }

    // 图集数据
    private PhotoWallItem imageData;
    /**
     * Faded by setFadeAlpha during a photo drag and cleared or restored by onFinishScroll.
     */
    private View alphaBackground;

    /**
     * Chooses the mode by checking, in this order: an initial template in the intent (mode 1),
     * then the relate-image key (3), the image-detail key (2) and the simple-list key (4). Modes 1
     * and 3 load over the network, while modes 2 and 4 build the adapter straight from the extras.
     * Any exception, including missing extras, is swallowed and leaves the page empty.
     */
    private void parseIntent() {
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();

            String url = null, api = null;

            // An initial template in the intent takes precedence over every extras key. Its url
            // and extraUrl give loadDetail the page to fetch.
            NewsItem gallery = (NewsItem) IntentArgs.getInitialTemplate(intent);
            if (gallery != null) {
                contentType = 1;
                url = gallery.url;
                api = gallery.extraUrl;
                newsItem = gallery;
                // The page listener is attached before loading, so it already receives page
                // changes once loadDetail installs the adapter.
                viewPager.setOnPageChangeListener(this);
                loadDetail(url, api);
            } else if (bundle.containsKey("extra_key_relateimage")) {
                String str = bundle.getString("extra_key_relateimage");
                if (!TextUtils.isEmpty(str)) {
                    // If the JSON does not parse into a template, url stays null, loadDetail
                    // returns at once and contentType stays at its default of 0, so none of the
                    // mode-specific bar settings below apply.
                    ImageTemplate relateImage = ImageTemplate.fromJson(str);
                    newsItem = relateImage;
                    if (relateImage != null) {
                        url = relateImage.url;
                        api = relateImage.extraUrl;
                        contentType = 3;
                    }
                }
                viewPager.setOnPageChangeListener(this);
                loadDetail(url, api);
            } else if (bundle.containsKey("extra_key_imagedetail")) {
                try {
                    // A missing or malformed JSON string leaves imageData null and returns early,
                    // with no adapter and no bar changes.
                    String str = bundle.getString("extra_key_imagedetail");
                    imageData = PhotoWallItem.fromJson(new JSONObject(str));
                    contentType = 2;
                } catch (Throwable ignored) {
                }

                if (imageData == null) {
                    return;
                }

                // 图集
                imageAdapter = new ImagePagerAdapter(this, imageData);
                imageAdapter.setOnPhotoTapListener((PhotoViewAttacher.OnPhotoTapListener) this);
                // Detail mode passes a null long-press listener, so a long press opens no
                // image-operation dialog here.
                imageAdapter.setOnLongClickListener((View.OnLongClickListener) null);
                imageAdapter.setDragListener((DragLayout.DragListener) this);

                viewPager.setAdapter(imageAdapter);

                // A stored index is used only when it falls inside the page count. Otherwise the
                // page number shows page 0, e.g. index 12 with 5 images shows "1/5".
                if (imageData.index > 0 && imageData.index < imageAdapter.getCount()) {
                    viewPager.setCurrentItem(imageData.index);
                    showPageNumber(imageData.index);
                } else {
                    showPageNumber(0);
                }
                // Set after the first page: ViewPager reports it before any page view exists.
                viewPager.setOnPageChangeListener(this);

            } else if (bundle.containsKey("extra_key_simpletype")) {
                // 简单图集
                contentType = 4;
                // Builds a PhotoWallItem by hand from the plain URL list, so the adapter can show
                // it the same way as a fetched gallery.
                ArrayList<String> subUrl, subThumb;
                subUrl = bundle.getStringArrayList("extra_key_simpletype");
                subThumb = bundle.getStringArrayList("extra_key_subthumb");

                if (subUrl != null) {
                    imageData = new PhotoWallItem();

                    imageData.images = new ArrayList<>();
                    // One PhotoImage per URL, in order. Thumbnails are matched by the same index.
                    for (int i = 0; i < subUrl.size(); i++) {
                        PhotoWallItem.PhotoImage pi = new PhotoWallItem.PhotoImage();
                        pi.url = subUrl.get(i);
                        if (subThumb != null && i >= 0 && i < subThumb.size()) {
                            pi.thumbUrl = subThumb.get(i);
                        }
                        imageData.images.add(pi);
                    }
                    // Missing from the extras when the caller passed 0 or less, in which case
                    // getInt returns 0.
                    imageData.index = bundle.getInt("extra_key_subposoiton");


                    // Unlike detail mode, the simple list enables the long-press dialog on its
                    // images.
                    imageAdapter = new ImagePagerAdapter(this, imageData);
                    imageAdapter.setOnPhotoTapListener((PhotoViewAttacher.OnPhotoTapListener) this);
                    imageAdapter.setOnLongClickListener((OnLongClickListener) this);
                    imageAdapter.setDragListener((DragLayout.DragListener) this);
                    viewPager.setAdapter(imageAdapter);
                    if (imageData.index > 0 && imageData.index < imageAdapter.getCount()) {
                        viewPager.setCurrentItem(imageData.index);
                        showPageNumber(imageData.index);
                    } else {
                        showPageNumber(0);
                    }
                }
            }

            // Bar layout per mode: the detail mode shows only the tip container, the network modes
            // show the bottom bar with comment and share, and the simple list hides all three.
            if (contentType == 2) {
                titleBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                tipContainer.setVisibility(View.VISIBLE);
            } else if (contentType == 1 || contentType == 3) {
                bottomBar.setVisibility(View.VISIBLE);
                tipContainer.setVisibility(View.GONE);
            } else if (contentType == 4) {
                titleBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                tipContainer.setVisibility(View.GONE);
            }
            if ((contentType == 1 || contentType == 3) && !TextUtils.isEmpty(url)) {
                // Reading time is tracked only for network galleries. The entry is keyed by the
                // page URL and starts at 0 seconds.
                statsParam = new SecondTimeCalc.TimeEntry(2, url, 0);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Appends one unlogged flag per image in the loaded gallery. It runs after a successful detail
     * load and before reportPageView(1), which reads index 0.
     */
    private void initReadFlags() {
        if (imageData == null || imageData.images == null) {
            return;
        }
        for (int i = 0; i < imageData.images.size(); i++) {
            loggedFlags.add(false);
        }
    }

    /**
     * Fetches and parses the gallery detail off the UI thread, then installs it on the UI thread.
     * Any earlier load is cancelled first, so only the latest request can update the page. A null
     * URL starts nothing.
     */
    private void loadDetail(final String url, final String extraUrl) {
        if (url == null) {
            return;
        }
        AsyncTaskHelper.cancelTasks(true, loadTask);
        // On failure (an exception or a null result) the error view with its retry button is
        // shown. On success the adapter is replaced and the first page's description, the comment
        // bar, the comment count, the view flags and the first page's view report are set up.
        loadTask = new AsyncTask<String, Integer, PhotoWallItem>() {

            @Override
            protected PhotoWallItem doInBackground(String... params) {
                try {
                    String api;
                    // A supplied API URL is used as it is, except that its "u" parameter is set to
                    // the device's mid. Otherwise a JSON detail request is built from the SDK's
                    // detail endpoint, the app key as sign, the URL-encoded page URL and the mid.
                    if (!TextUtils.isEmpty(extraUrl)) {
                        api = HttpUtils.replaceParam(extraUrl, "u", NewsSDK.getMid());
                    } else {
                        api = SdkConst.getDetailUrl() +
                                "?f=json&sign=" + NewsSDK.getAppKey() + "&url="
                                + URLEncoder.encode(url, "UTF-8") + "&u=" + NewsSDK.getMid();
                    }
                    // Recorded before the fetch, so a network failure still leaves the retry with
                    // this request. These fields are written on the background thread and read on
                    // the UI thread by the retry button.
                    lastUrl = url;
                    lastApiUrl = api;
                    String str = HttpUtils.fetchText(api, false);
                    PhotoWallItem item = PhotoWallItem.fromJson(new JSONObject(str));
                    return item;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                netErrorView.setVisibility(View.GONE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(PhotoWallItem result) {
                if (result != null) {
                    netErrorView.setVisibility(View.GONE);
                    imageData = result;

                    imageAdapter = new ImagePagerAdapter(NewsImagePage.this, result);
                    imageAdapter.setOnPhotoTapListener((PhotoViewAttacher.OnPhotoTapListener) NewsImagePage.this);
                    // The long-press dialog is turned off only for the detail mode, which matches
                    // the adapter settings used in parseIntent.
                    if (contentType != 2) {
                        imageAdapter.setOnLongClickListener((OnLongClickListener) NewsImagePage.this);
                    }
                    imageAdapter.setDragListener((DragLayout.DragListener) NewsImagePage.this);
                    viewPager.setAdapter(imageAdapter);

                    // The description for page 0 is set here because installing the adapter does
                    // not itself lead to a description update for the first page.
                    showImageInfo(imageData, 0);
                    LikeData likeData = new LikeData(imageData.title, imageData.webUrl);
                    commentBar.startInitData(imageData.webUrl, imageData.reportId, likeData);
                    // The comment bar starts with its own data, and loadCommentCount then fills in
                    // the number from the server and the local counter.
                    loadCommentCount(imageData.webUrl, imageData.reportId);

                    initReadFlags();
                    // Page 1 is the page showing right after the load; later pages are reported
                    // from onPageSelected with their 1-based number.
                    reportPageView(1);

                } else {
                    netErrorView.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(result);
            }
        };
        loadTask.execute("");
    }

    // 设置图集描述
    private void showImageInfo(PhotoWallItem data, int position) {
        // Sets the description text with a position prefix, e.g. page 3 of 10 gives "3/10  "
        // followed by the image's desc; the span over indices 2 to 5 sets "10 " to 12 dp.
        // Scrolling is enabled only when the estimated text height overflows the 200 dp area. Any
        // exception, such as a position past the image list, leaves the old text in place.
        try {
            if (data == null || data.images == null) {
                return;
            }
            int count = data.images.size();
            String prefix = (position + 1) + "/" + count + "  ";
            int fontSize = 12;
            int leftTrim = prefix.indexOf("/") + 1;
            int rightTrim = prefix.length() - 1;
            String text = prefix + data.images.get(position).desc;

            SpannableString ss = new SpannableString(text);
            int fontPx = DensityUtils.dip2px(getApplicationContext(), (float) fontSize);
            ss.setSpan(new AbsoluteSizeSpan(fontPx), leftTrim, rightTrim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Scrolling is cleared first, so a short description after a long one does not keep
            // the scrolling movement method.
            descriptionView.setMovementMethod(null);
            Paint paint = descriptionView.getPaint();
            if (paint != null) {
                Rect rect = new Rect();
                paint.getTextBounds(text, 0, text.length(), rect);
                if (!rect.isEmpty()) {
                    // The width available to the text is the screen width minus 24 dp, taken as
                    // the view's side padding.
                    int alignWidth = DensityUtils.getScreenWidth(NewsImagePage.this) - DensityUtils.dip2px(NewsImagePage.this, 24.0f);
                    int lineHeight = descriptionView.getLineHeight();
                    int realHeight = DensityUtils.dip2px(NewsImagePage.this, 200.0f)
                            - descriptionView.getPaddingTop() - descriptionView.getPaddingBottom() - lineHeight;
                    // Estimated height in pixels: the single-line width divided by the available
                    // width gives a line count, times the line height. For example, 3000 px over a
                    // 1000 px width with a 40 px line height gives 120, which is compared with
                    // realHeight.
                    int lines = (rect.width() * lineHeight / alignWidth);
                    if (lines >= realHeight) { // 这里计算估高，存在误差，故尽量放小些
                        descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
                    }
                }
            }

            // Setting the text and scrolling to 0 makes each page's description start at its first
            // line.
            descriptionView.setText(ss);
            descriptionView.scrollTo(0, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the page number for modes 2 and 4, e.g. item 2 of 10 gives "3/10" with "10" at 12
     * dp. imageData must be set, because its image count is read directly.
     */
    private void showPageNumber(int currentItem) {
        int count = imageData.images.size();
        String s = (currentItem + 1) + "/" + count;
        int fontSize = 12;
        SpannableString ss = new SpannableString(s);
        int leftTrim = s.indexOf("/") + 1;
        int rightTrim = s.length();
        int fontPx = DensityUtils.dip2px(getApplicationContext(), (float) fontSize);
        ss.setSpan(new AbsoluteSizeSpan(fontPx), leftTrim, rightTrim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pageNumView.setText(ss);
    }

    /**
     * 获取评论数量
     */
    private void loadCommentCount(final String webUrl, final String reportId) {
        // Any earlier count request is cancelled first, so an older reply cannot overwrite a newer
        // one.
        AsyncTaskHelper.cancelTasks(true, commentCountTask);
        commentCountTask = new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                // The server count and the local counter are compared and the larger one wins, so
                // a comment counted locally is not hidden by a server count that has not caught
                // up.
                int count = CommentApi.getCommentCount(NewsImagePage.this, webUrl, reportId);
                int localCount = ActionCounter.getCommentNum(webUrl);
                return Math.max(count, localCount);
            }

            @Override
            protected void onPostExecute(Integer result) {
                try {
                    // The shown count is stored back in the local counter, which onResume later
                    // compares with the bar. The catch ignores a result that is null or lands
                    // after teardown.
                    commentBar.setCommentNum(result);
                    ActionCounter.setCommentNum(webUrl, result);
                } catch (Exception ignored) {
                }
                super.onPostExecute(result);
            }
        };
        commentCountTask.execute("");
    }

    private void hideBars() {
        // 隐藏底部bar
        bottomBar.clearAnimation();
        // Both bars share one fade-out animation object. The views are set to GONE right away
        // while the fade still plays over them.
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(300);
        bottomBar.startAnimation(alpha);
        bottomBar.setVisibility(View.GONE);

        titleBar.startAnimation(alpha);
        titleBar.setVisibility(View.GONE);
        barsVisible = false;
    }

    private void showBars() {
        // 显示底部bar
        bottomBar.clearAnimation();
        // The fade-in also shows the description view, which the recommendation page hides in
        // onPageSelected.
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300);
        bottomBar.startAnimation(alpha);
        bottomBar.setVisibility(View.VISIBLE);
        descriptionView.setVisibility(View.VISIBLE);
        titleBar.startAnimation(alpha);
        titleBar.setVisibility(View.VISIBLE);
        barsVisible = true;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float position0ffset, int positionOffsetPixels) {

    }

    /**
     * Updates the chrome for the new page. A page with a PhotoItemView shows its description or
     * page number and, in modes 1 and 3, may trigger the recommendation load and a page-view
     * report. A page with no item view is treated as the recommendation page: it shows the bars
     * with a fixed title, enables dragging down to close, shows the guide once and reports
     * impressions. Errors are swallowed.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            // The adapter looks up the view for this position. A null result sends control to the
            // recommendation-page branch below.
            PhotoItemView view = imageAdapter.getItemView(position);

            if (view != null) {
                // Photo pages handle their own drags through this Activity's DragListener, so the
                // outer drag-to-close is turned off again after leaving the recommendation page.
                dragLayout.setDragEnable(false);
                // 更新图片信息
                if (contentType == 1 || contentType == 3) {
                    // The description uses the data held by this page's view together with the
                    // pager position.
                    showImageInfo(view.getNewsItemData(), position);
                    titleBar.setSolidTextView("");
                    // 恢复状态
                    int solidTextViewVisiable = (titleBar.getVisibility() == View.VISIBLE ? 1 : 0);
                    int bottomBarVisiable = (bottomBar.getVisibility() == View.VISIBLE ? 1 : 0);
                    int barsV = (barsVisible ? 1 : 0);
                    int sum = solidTextViewVisiable + bottomBarVisiable + barsV;
                    // Re-applies the barsVisible state to the views, so the bars shown or hidden
                    // by a tap stay that way after the recommendation page changed them. The
                    // title-bar texts and the share button are restored as well.
                    if (sum != 0 || sum != 3) {
                        if (barsVisible) {
                            bottomBar.setVisibility(View.VISIBLE);
                            descriptionView.setVisibility(View.VISIBLE);
                            titleBar.setVisibility(View.VISIBLE);
                            barsVisible = true;
                            titleBar.setSolidTextView("");
                            titleBar.showRightButton(true);
                            titleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_setting_button_image));
                        } else {
                            bottomBar.setVisibility(View.GONE);
                            titleBar.setVisibility(View.GONE);
                            barsVisible = false;
                        }
                    }
                    // 加载更多
                    if (!loadingMore && position >= imageAdapter.getCount() - 4 &&  position > 0
                            && ((position < (imageAdapter.getCount() / 2) && position < imageAdapter.getCount() - 5) ? false : true)
                            &&  position > 0) {
                        // Reached when no load is running, the position is above 0 and it is
                        // within the last four pages; with 10 pages that means positions 6 to 9.
                        // Setting the flag before the request stops a second load from starting.
                        loadingMore = true;
                        loadRelatedImages();
                    }

                    // Reports are 1-based here, to match the reportPageView(1) sent after loading.
                    reportPageView(position + 1);
                } else {
                    // Modes 2 and 4 show only the page-number view, with no description.
                    showPageNumber(position);
                }

            } else {
                // 滑到推荐页
                dragLayout.setDragEnable(true);
                // On the recommendation page the bars are always shown, with a fixed title and no
                // share button, and the photo description is hidden.
                titleBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.GONE);
                titleBar.setSolidTextView(getResources().getString(R.string.news_imagerecommend));
                titleBar.setTitleSolidTextViewColor(getResources().getColor(R.color.white));
                titleBar.showRightButton(false);
                // 添加下滑引导效果
                if (!DefaultPrefs.getBoolean(this, "image_guided", false)) {
                    // The preference is written before the guide is shown, so the guide appears at
                    // most once for as long as the preference is kept, even if this page closes
                    // right away.
                    DefaultPrefs.putBoolean(this, "image_guided", true);
                    // The guide is 190 dp tall across the full width and is added over the
                    // gallery. The pager's touch listener removes it at the next touch.
                    dragTipView = View.inflate(this, R.layout.newssdk_tip_dragdown, null);
                    dragTipView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            DensityUtils.dip2px(NewsImagePage.this, 190.0f)));
                    imageListContainer.addView(dragTipView);
                    AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.newssdk_imgguide_in);
                    dragTipView.startAnimation(animation);
                }
                // 上报相关推荐展现
                ReportHelper.reportAdShow(NewsImagePage.this, newsItem, "relate",
                        ExtUrlParams.buildNativeDetailParam());
                // The relate block's show is reported each time this page is selected, but each
                // recommended item's own impression is reported only once, guarded by its
                // impressionReported flag. Each item is cast to ImageTemplate for its URL.
                if (relateList != null && relateList.size() > 0) {
                    for (BaseTemplate item : relateList) {
                        if (!item.impressionReported) {
                            ReportHelper.reportAdShowTagged(NewsImagePage.this, item, "relate",
                                    "", ((ImageTemplate) item).url, ExtUrlParams.buildRelateParam());
                            item.impressionReported = true; // report once;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 图集单击关闭图集页和显示隐藏顶部状态栏
     */
    @Override
    public void onPhotoTap(View view, float x, float y) {
        // In the network modes a tap toggles both bars, based on whether the title bar is showing.
        // In every other mode a tap closes the page.
        if (contentType == 1 || contentType == 3) {
            if (titleBar.getVisibility() == View.VISIBLE) {
                hideBars();
            } else {
                showBars();
            }
        } else {
            finish();
        }

    }

    /**
     * Never cleared after the request in this class, so the recommendation request is made at most
     * once per page instance.
     */
    private boolean loadingMore;

    /**
     * 加载相关推荐
     */
    private void loadRelatedImages() {
        // With no relate URL no request is made. loadingMore stays true, so this is not tried
        // again.
        if (imageData == null || TextUtils.isEmpty(imageData.relateUrl)) {
            return;
        }
        // The callback only posts the list to msgHandler; all view work happens in handleMsg.
        NewsApi.loadNewsByUrl(this, imageData.relateUrl, new NewsApi.ResponseCallback() {

            @Override
            public void onResponse(Request request, List<BaseTemplate> list, int what) {
                Message msg = msgHandler.obtainMessage();
                msg.what = MSG_RECOMMEND;
                msg.obj = list;
                msgHandler.sendMessage(msg);

            }
        });
    }

    /**
     * Message code for recommendation results on msgHandler, kept apart from the timer codes,
     * which belong to a different handler.
     */
    private static final int MSG_RECOMMEND = 241;
    private Handler msgHandler;

    /**
     * Turns a non-empty recommendation list into one scrollable page appended to the adapter, and
     * keeps the list in relateList for impression reporting. A null or empty list adds nothing.
     * Failures, such as an unexpected message object, are swallowed.
     */
    @Override
    public void handleMsg(Message msg) {
        try {
            switch (msg.what) {
                case MSG_RECOMMEND:
                    List<BaseTemplate> tmps = (List<BaseTemplate>) msg.obj;

                    if (tmps != null && tmps.size() > 0) {
                        relateList = tmps;
                        // Builds the recommendation grid from the templates, with a 4 dp spacing
                        // value converted to pixels.
                        RelateImageView imageWidget =
                                new RelateImageView(NewsImagePage.this, tmps, 2, DensityUtils.dip2px(this, 4.0f));

                        ScrollView scroll = new ScrollView(NewsImagePage.this);
                        scroll.addView(imageWidget);
                        scroll.setVerticalScrollBarEnabled(false);
                        // Top padding equal to the title bar's current height and 46 dp at the
                        // bottom keep the grid clear of the bars, which stay visible on this page.
                        scroll.setPadding(0, titleBar.getHeight(), 0,
                                DensityUtils.dip2px(NewsImagePage.this, 46.0f)); // padding bottombar 高度

                        if (imageWidget != null)
                            imageAdapter.addRecommendView(scroll);

                    }

                    break;

                default:
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles only the save button. It needs a network connection and saves the image at the
     * pager's current position.
     */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.news_image_h5save) {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(NewsImagePage.this, getString(R.string.video_error_net), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The current pager position indexes imageData.images directly. Any exception from
                // that lookup is swallowed by the catch.
                int index = viewPager.getCurrentItem();
                if (imageData != null) {
                    String url = imageData.images.get(index).url;
                    if (!TextUtils.isEmpty(url)) {
                        saveImage(url); // save image
                        // The save click is reported with this page's scene data and the image
                        // URL.
                        ReportHelper.reportSceneClickFull(this, sceneData, "pic_save",
                                "p_detail", SdkConst.getOpenApiUrl(), url, "");
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 保存图片
     *
     * @param imageUrl，图片链接地址
     */
    private void saveImage(final String imageUrl) {
        // A new save cancels any earlier one that has not finished.
        AsyncTaskHelper.cancelTasks(true, saveTask);
        saveTask = new AsyncTask<String, Integer, File>() {
            @Override
            protected File doInBackground(String... params) {
                // Looks up the image's file in ImageUtils' cache off the UI thread. When no file
                // exists, onPostExecute shows nothing.
                return ImageUtils.getCachedImageFile(imageUrl);
            }

            @Override
            protected void onPostExecute(File result) {
                try {
                    if (result != null && result.exists()) {
                        Toast.makeText(NewsImagePage.this, "已保存至sd卡360/images文件夹下", Toast.LENGTH_SHORT).show();
                        // After the confirmation toast, the file's path and name are passed to the
                        // gallery notification so the saved image can show up in the system
                        // gallery.
                        AsyncTaskHelper.notifyGallery(NewsImagePage.this, result.getAbsolutePath(), result.getName());
                    }
                } catch (Exception ignored) {
                }
                super.onPostExecute(result);
            }
        };
        saveTask.execute("");
    }

    /**
     * Builds the share data for the loaded gallery and opens the share dialog anchored to the
     * title bar. from records which button was pressed. With no gallery loaded nothing happens,
     * and exceptions are only printed.
     */
    private void reportDetailClick(String from) {
        try {
            if (imageData != null) {
                // 组装详情页分享数据，调用分享控件
                ShareData sd = new ShareData();
                // Both shareUrl and url get the gallery's share URL, and the type marks the
                // content as a gallery.
                sd.title = imageData.title;
                sd.shareUrl = imageData.shareUrl;
                sd.url = imageData.shareUrl;
                sd.type = "tuji";
                // The first image gives the preview picture and text. An empty image list leaves
                // both unset instead of stopping the share.
                try {
                    sd.firstImageUrl = imageData.images.get(0).url;
                    sd.content = imageData.images.get(0).desc;
                } catch (Throwable ignored) {
                }
                // Statistics context is copied field by field from newsItem, which starts as an
                // empty NewsItem, so in modes 2 and 4 these fields come from that default object.
                sd.image = new PageInfo();
                sd.image.scene = newsItem.scene;
                sd.image.subscene = newsItem.subscene;
                sd.image.referScene = newsItem.referScene;
                sd.image.referSubscene = newsItem.referSubscene;
                sd.image.rootScene = newsItem.rootScene;
                sd.image.rootSubscene = newsItem.rootSubscene;
                sd.image.stype = newsItem.stype;
                sd.image.channel = newsItem.channel;
                sd.extra = from;

                ShareDialog dialog = ShareDialog.create(NewsImagePage.this, titleBar, null, false);
                dialog.show2(sd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1000 means no top has been captured yet. onLocationChange captures the real tops at the
     * first drag callback, and onFinishScroll resets both to this value.
     */
    private int titleBarTop = -1000;
    private int bottomBarTop = -1000;
    /**
     * Outer layout created in onCreate. Its drag-to-close is enabled only on the recommendation
     * page.
     */
    private VerticalDragLayout dragLayout;

    /**
     * Drag callback from a photo page. The title bar moves up and the bottom chrome moves down by
     * the absolute value of x from their original tops, while the background fades. Detail mode
     * moves the tip container instead of the bottom bar, because that is the chrome it shows.
     */
    @Override
    public void onLocationChange(int x, int y) {
        // The original top is taken only on the first callback of a drag, so later offsets are
        // measured from the resting position and do not build up.
        if (titleBarTop < 0) {
            titleBarTop = titleBar.getTop();
        }
        layoutWithOffset(titleBar, titleBarTop, x, true);

        if (contentType == 2) {
            if (bottomBarTop < 0) {
                bottomBarTop = tipContainer.getTop();
            }
            layoutWithOffset(tipContainer, bottomBarTop, x, false);
        } else {
            if (bottomBarTop < 0) {
                bottomBarTop = bottomBar.getTop();
            }
            layoutWithOffset(bottomBar, bottomBarTop, x, false);
        }

        // The fade uses only the x value passed in, against the screen height.
        setFadeAlpha(alphaBackground, x, y);
    }

    /**
     * Drag ended. The cached tops are reset, so the next drag captures them again. When the drag
     * closes the page, the background is cleared before finish. Otherwise a new layout pass puts
     * the moved bars back and the background returns to full alpha.
     */
    @Override
    public void onFinishScroll(boolean finishSelf) {
        bottomBarTop = titleBarTop = -1000;
        if (finishSelf) {
            alphaBackground.setAlpha(0f);
            finish();
        } else {
            titleBar.requestLayout();
            bottomBar.requestLayout();
            tipContainer.requestLayout();
            setFadeAlpha(alphaBackground, 0, 0);
        }
    }

    /**
     * Opens the image-operation dialog for the pressed view, using its tag's string form as the
     * image URL (null when it has no tag). Returning true consumes the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        Object obj = v.getTag();
        String imageUrl = null;
        if (obj != null)
            imageUrl = obj.toString();
        ImageOperationDialog dialog = new ImageOperationDialog(this);
        dialog.setImageUrl(imageUrl);
        dialog.setCommData(sceneData);
        dialog.show();
        return true;
    }

    /**
     * 图集上报
     * @param position
     */
    private void reportPageView(int position) {
        // Page views are counted only for the network modes, and only when the gallery has a web
        // URL.
        if(contentType != 1 && contentType != 3) {
            return;
        }

        if(imageData == null || TextUtils.isEmpty(imageData.webUrl)) {
            return;
        }

        // position is 1-based: with 10 images, page 3 reads and sets flag index 2, so each page is
        // reported at most once per load. The report carries the position and the total image
        // count.
        if(imageData.images != null && imageData.images.size() > 0 && !loggedFlags.get(position - 1)) {
            ReportHelper.reportAdClickFull(this, newsItem, "p_count",
                    "p_detail", SdkConst.getOpenApiUrl(),
                    imageData.webUrl, ExtUrlParams.buildNativeExt(position, imageData.images.size()));
            loggedFlags.set(position - 1, true);
        }
    }

    /**
     * Set fade alpha
     */
    private void setFadeAlpha(View fadeView, int dx, int dy) {
        // Alpha falls off linearly with the drag distance, e.g. a 480-pixel drag on a
        // 1920-pixel-tall screen gives 1 - 0.25 = 0.75. Direction is ignored.
        int dis = Math.abs(dx);
        fadeView.setAlpha(1 - (dis * 1.0f / screenHeight));
    }

    /**
     * Moves a view vertically by forcing its layout while keeping its height, left and right: up
     * moves by -|y| and down by +|y|, e.g. oldTop 0 and y 50 going up gives a top of -50. The next
     * real layout pass undoes the move.
     */
    private void layoutWithOffset(View view, int oldTop, int y, boolean up) {
        y = up ? -Math.abs(y) : Math.abs(y);
        int top = oldTop + y;
        //高度不变
        int bottom = top + view.getHeight();
        view.layout(view.getLeft(), top, view.getRight(), bottom);
    }

    private void sendHeartbeat() {
        // Adds 10 seconds for the scene, under the code 2 passed to TimeCalcManager, only while
        // the page is resumed, so heartbeats that arrive while paused add nothing.
        if (sceneData != null && pageState == 3) {
            TimeCalcManager.addSecond(sceneData, 2, 10);
        }
    }

    private void sendTimedStat() {
        // Adds one 120-second block to the reading-time entry, only while resumed and only for the
        // network modes that created statsParam.
        if (sceneData != null && statsParam != null && pageState == 3) {
            statsParam.time = 120;
            SecondTimeCalc.addTime(sceneData, statsParam);
        }
    }
}
