/*
 * Shows a full-screen splash activity ad built from the first item of an ActivityTemplate. The ad
 * is either a carousel of cached still images that advances every 1500 ms or a cached GIF played
 * once, and a countdown skip button runs over it. Taps on the picture or the skip button, and the
 * end of the skip button's animation, are posted as messages to LoopHandler. The handler cancels
 * the pending carousel step and calls handleClick, handleSkip or handleEnd, which report the event
 * and pass it on to the registered SplashView.ActionListener. adItem.index is written each time a
 * picture is shown, and it tells handleClick which material's jump data to open.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.network.task.GxbReporter;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.c.a.a.activity.ActivityItem;
import com.qihoo360.newssdk.c.a.a.activity.MaterialObject;
import com.qihoo360.newssdk.export.splash.SplashView;
import com.qihoo360.newssdk.download.FileDownloadManager;
import com.qihoo360.newssdk.ui.common.GifView;
import com.qihoo360.newssdk.ui.common.LevelAnimDrawable;
import com.qihoo360.newssdk.ui.common.SplashSkipBtn;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.IntentLauncher;

import java.lang.ref.WeakReference;

public class ContainerApullActivity1501 extends ThemedContainerView implements View.OnClickListener, GifView.OnGifEndListener {

    /**
     * Read once when the class loads; it gates the debug log lines in onClick and handleClick.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();

    private ActivityTemplate template;
    private ActivityItem adItem;
    private ImageView imageView;
    private GifView gifView;
    private SplashSkipBtn skipButton;

    /**
     * Set by registerActionListener and checked for null before each use, so with no listener,
     * clicks and skips are still reported but nothing else happens.
     */
    private SplashView.ActionListener actionListener;
    /**
     * Created in initView; every click, the timer end and each carousel step pass through it, so
     * they run one at a time, in order, on its thread.
     */
    private LoopHandler loopHandler;
    /**
     * Position in materialObjects of the picture last requested; showAd resets it to 0 and only
     * showNextImage raises it.
     */
    private int imageIndex;

    /**
     * Holds the view through a WeakReference so a queued or delayed message does not keep it
     * alive; once the view is collected, messages are dropped.
     */
    private static class LoopHandler extends Handler {
        private final WeakReference<ContainerApullActivity1501> activityRef;
        /**
         * MSG_NEXT drives the carousel; each of the other three ends it by removing any pending
         * MSG_NEXT before calling its handler.
         */
        public static final int MSG_CLICK = 0;
        public static final int MSG_SKIP = 1;
        public static final int MSG_END = 2;
        public static final int MSG_NEXT = 3;

        public LoopHandler(ContainerApullActivity1501 mAcitvity) {
            activityRef = new WeakReference<ContainerApullActivity1501>(mAcitvity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContainerApullActivity1501 mAcitvity = activityRef.get();
            if (mAcitvity == null) {
                return;
            }
            switch (msg.what) {
            case MSG_CLICK:
                removeMessages(MSG_NEXT);
                mAcitvity.handleClick();
                break;
            case MSG_SKIP:
                removeMessages(MSG_NEXT);
                mAcitvity.handleSkip();
                break;
            case MSG_END:
                removeMessages(MSG_NEXT);
                mAcitvity.handleEnd();
                break;
            case MSG_NEXT:
                // Nothing is removed here because showNextImage queues the following step itself.
                mAcitvity.showNextImage();
                break;
            default:
                break;
            }
        }
    }

    public ContainerApullActivity1501(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerApullActivity1501(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullActivity1501(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_view_splash_ad, this);
        gifView = (GifView) findViewById(R.id.splashad_gifview);
        gifView.setOnClickListener(this);
        gifView.setOnGifListener(this);
        imageView = (ImageView) findViewById(R.id.splashad_imageView);
        imageView.setOnClickListener(this);
        skipButton = (SplashSkipBtn) findViewById(R.id.splashad_skipbtn);
        skipButton.setOnClickListener(this);
        // A Handler built with no arguments binds to the looper of the thread running initView, so
        // that thread must have one.
        loopHandler = new LoopHandler(this);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void updateView(BaseTemplate template) {
        if (template == null || !(template instanceof ActivityTemplate)) {
            return;
        }
        // 避免模板重用导致界面重复刷新
        if (template == this.template) {
            return;
        }
        // Made visible before the empty check, so a template with no activities leaves a visible
        // view with nothing bound.
        setVisibility(View.VISIBLE);
        this.template = (ActivityTemplate) template;
        if (this.template.activities == null || this.template.activities.size() == 0) {
            return;
        }
        // Only the first activity is shown; any others in the list are ignored.
        adItem = this.template.activities.get(0);
        showAd();
    }

    public void registerActionListener(SplashView.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private void showAd() {
        if (adItem == null) {
            return;
        }
        // 类型 1为静态图x轮播，2为gif
        switch (adItem.materialType) {
        // Still images: the first is shown at once and a MSG_NEXT is queued 1500 ms out. Removing
        // any pending one first stops a repeated showAd from running two carousel chains.
        case 1:
            imageIndex = 0;
            setImageAd(imageIndex);
            if (loopHandler != null) {
                loopHandler.removeMessages(LoopHandler.MSG_NEXT);
                loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_NEXT, 1500);
            }
            break;
        // GIF: only material 0 is used, and no carousel message is queued.
        case 2:
            imageIndex = 0;
            setGifAd(imageIndex);
            break;
        // Any other type shows no picture, but the skip timer below still starts.
        default:
            break;
        }
        // The timer length is durationTime times 1000, so durationTime 3 gives a 3000 ms
        // animation. When it ends, MSG_END is posted, which stops the carousel and calls
        // handleEnd.
        skipButton.init(getResources().getString(R.string.newssdk_splash_skip), Color.parseColor("#00000000"),
                Color.parseColor("#4d000000"), Color.parseColor("#ff46bb1d"), adItem.durationTime * 1000,
                new AccelerateDecelerateInterpolator(), new LevelAnimDrawable.LvlAnimListener() {

                    @Override
                    public void onLevelChanged(int level) {
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (loopHandler != null) {
                            loopHandler.sendEmptyMessage(LoopHandler.MSG_END);
                        }
                    }

                    @Override
                    public void onAnimStart() {
                    }
                });
        skipButton.startAnim();
    }

    /**
     * Shows material i as a still image; an out-of-range index, a null material or any exception
     * leaves the current picture as it is.
     */
    private void setImageAd(int i) {
        try {
            if (adItem != null && adItem.materialObjects != null && adItem.materialObjects.size() > 0
                    && i < adItem.materialObjects.size()) {
                MaterialObject materialObject = adItem.materialObjects.get(i);
                if (materialObject != null) {
                    // Recorded before loading, so handleClick opens this material's jump data even
                    // if decoding fails.
                    adItem.index = i;
                    // 清理掉之前的bitmap
                    Drawable drawable = imageView.getDrawable();
                    // The old bitmap is recycled before the new one is decoded so both are not
                    // held at once; the recycled one stays on the view only until setImageBitmap
                    // replaces it.
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        ((BitmapDrawable) drawable).getBitmap().recycle();
                    }
                    Bitmap bitmap = loadBitmap(materialObject.url);
                    // A null result from loadBitmap clears the view rather than keeping the
                    // previous picture.
                    imageView.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays material i from its locally cached file, once; out-of-range indexes, null materials
     * and exceptions are swallowed as in setImageAd.
     */
    private void setGifAd(int i) {
        try {
            if (adItem != null && adItem.materialObjects != null && adItem.materialObjects.size() > 0
                    && i < adItem.materialObjects.size()) {
                MaterialObject materialObject = adItem.materialObjects.get(i);
                if (materialObject != null) {
                    adItem.index = i;
                    FileDownloadManager fdm = FileDownloadManager.getInstance();
                    String path = fdm.getCachedFilePath(materialObject.url);
                    gifView.setMovieFile(path);
                    gifView.setRepeatCount(1);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFocus(boolean hasFocus) {
    }

    /**
     * The three views are told apart by id: the picture and the GIF both count as an ad click, and
     * the skip button counts as a skip.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.splashad_skipbtn) {
            if (debugEnabled) {
                Log.d("ContainerApullActivity1501", "splashad_skipbtn");
            }
            if (loopHandler != null) {
                loopHandler.sendEmptyMessage(LoopHandler.MSG_SKIP);
            }
        } else if (id == R.id.splashad_imageView) {
            if (debugEnabled) {
                Log.d("ContainerApullActivity1501", "splashad_imageView");
            }
            if (loopHandler != null) {
                loopHandler.sendEmptyMessage(LoopHandler.MSG_CLICK);
            }
        } else if (id == R.id.splashad_gifview) {
            if (debugEnabled) {
                Log.d("ContainerApullActivity1501", "splashad_gifview");
            }
            if (loopHandler != null) {
                loopHandler.sendEmptyMessage(LoopHandler.MSG_CLICK);
            }
        }
    }

    @Override
    public void onGifEnd() {
    }

    /**
     * Reports the click, opens the jump data of the material last shown, then tells the listener;
     * for example, once the carousel reaches picture 2, material 2's jumpData is launched.
     */
    private void handleClick() {
        if (debugEnabled) {
            Log.d("ContainerApullActivity1501", "handleClick");
        }
        ReportHelper.reportClick(getContext(), template, null);
        // 高效宝报活动点击
        if (GxbReporter.hasGxbExtra(adItem)) {
            ReportHelper.reportActionClick(getContext(), adItem);
        }
        // With no materials, or an index outside the list, nothing is launched, but the listener
        // is still told.
        if (adItem.materialObjects != null && adItem.materialObjects.size() > 0
                && adItem.index < adItem.materialObjects.size()) {
            MaterialObject materialObject = adItem.materialObjects.get(adItem.index);
            IntentLauncher.handleIntentAction(getContext(), materialObject.jumpData, template);
        }
        if (actionListener != null) {
            actionListener.onClick();
        }
    }

    private void handleSkip() {
        // The skip is reported before the listener runs, whatever the listener then does with
        // this view.
        ReportHelper.reportSkip(getContext(), template);
        if (actionListener != null) {
            actionListener.onSkip();
        }
    }

    /**
     * Reached when the skip timer finishes; the listener receives the item's animationStyle and no
     * report is sent.
     */
    private void handleEnd() {
        if (actionListener != null) {
            actionListener.onEnd(adItem.animationStyle);
        }
    }

    /**
     * Carousel step: moves on one picture and requeues itself every 1500 ms until a click, skip or
     * end removes it. Past the last material setImageAd does nothing, so the last picture stays on
     * screen while steps keep arriving.
     */
    private void showNextImage() {
        imageIndex++;
        setImageAd(imageIndex);
        if (loopHandler != null) {
            loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_NEXT, 1500);
        }
    }

    /**
     * Reads only from the download cache and never fetches. It returns null for an empty url, an
     * uncached file, or any Throwable raised while decoding, such as running out of memory.
     */
    private Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        FileDownloadManager fdm = FileDownloadManager.getInstance();
        String path = fdm.getCachedFilePath(url);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Throwable e) {
        }
        return bitmap;
    }

    /**
     * Null until updateView accepts an ActivityTemplate.
     */
    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    /**
     * The lifecycle callbacks are empty, so pausing or destroying the view does not remove queued
     * carousel messages.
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

    /**
     * Never consumes the back key.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onThemeChanged() {
    }

    @Override
    public void onImageEnableChange(boolean enable) {
    }
}
