/*
 * Renders one news item as a card with a large image, a title and a row of like, bury, comment,
 * favourite and share actions, and keeps the like and bury counts in step with a status service.
 * updateView binds an item: it sizes the image from a size hint in its URL, registers the view,
 * wires click listeners that read the bound item at click time, loads the image, and fills in
 * texts, counts and theme colours. Like and bury state for each item is kept in ActionCounter, and
 * clicks change it and the icons at once before asking StatusFetcher for the new count. Fetch
 * replies reach the view through listener objects that post messages to a NewsHandler, which
 * applies them on its looper and drops status replies stamped with an older bind generation.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.request.StatusFetcher;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request.impl.UrlActionUrl;
import com.qihoo360.newssdk.request.report.dot.PageInfo;
import com.qihoo360.newssdk.url.ExtUrlParams;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.share.ShareData;
import com.qihoo360.newssdk.share.ShareDialog;
import com.qihoo360.newssdk.share.ShareHelper;
import com.qihoo360.newssdk.util.BundleUtils;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.InstallCountFormatter;
import com.qihoo360.newssdk.util.Logger;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Card view for a single NewsItem. The bound item sits in the template field, and every click
 * listener, image callback and reply handler reads that field when it runs rather than holding its
 * own copy.
 */
public class ContainerNews16 extends ThemedContainerView {
    /**
     * Read once when the class loads, so changing the SDK debug flag later does not change the
     * logging in onResume and onPause.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();
    /**
     * Minimum gap in uptime milliseconds between two accepted clicks on the card body. Only the
     * root click goes through isClickThrottled; the action buttons are not throttled.
     */
    private long clickIntervalMs = 500;
    private long lastClickTime;
    /**
     * Field initializers run after the super constructor, so this replaces the handler that
     * initView built. A message already sent to the earlier handler is still delivered, because
     * that handler also holds a reference to this view.
     */
    private NewsHandler handler = new NewsHandler(this);
    /**
     * Replaced on every bind in updateView, so each instance carries the bind generation that was
     * current when it was created.
     */
    protected WrapperStatusListener statusListener = new WrapperStatusListener();
    /**
     * One instance serves every like and bury request. It stamps no generation, so replies are
     * matched to the action only through actionType.
     */
    protected WrapperResponseListener responseListener = new WrapperResponseListener();
    private TextView titleView;
    /**
     * Currently bound item. It is null until updateView accepts a NewsItem, and most methods below
     * dereference it without a null check.
     */
    private NewsItem template;
    private ImageView beautyImage;
    private View loadingView;
    private ViewGroup rootLayout;
    private RelativeLayout likesContainer;
    private RelativeLayout buryContainer;
    private RelativeLayout commentContainer;
    private TextView likesNumView;
    private TextView buryNumView;
    private TextView commentNumView;
    private TextView likesAddOneView;
    private TextView buryAddOneView;
    /**
     * Loaded once in initView and shared by both "+1" views. Each click handler clears the other
     * view's animation before starting this one on its own view.
     */
    protected Animation addOneAnimation;
    private ImageView likesImage;
    private ImageView buryImage;
    private ImageView commentImage;
    private ImageView favoriteImage;
    private ImageView repostImage;
    private ViewGroup favoriteLayout;
    private ViewGroup repostLayout;
    /**
     * Wall-clock time of the last toast shown, used by showToast to suppress repeats within two
     * seconds.
     */
    private long lastToastTime = 0;
    private int actionType;
    /**
     * Incremented each time updateView binds a different item. Status listeners copy it when
     * created, and NewsHandler applies a status reply only when the copied value still matches.
     */
    private int bindGeneration;
    /**
     * Pixel width and height parsed from the image URL's size hint, both 0 when the hint is
     * missing or fails to parse.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Image height after scaling the parsed size to the card width, before any cap is applied. It
     * is kept so onLoadingComplete can work out the shrink factor.
     */
    private int scaledHeight;
    private int screenHeight;
    /**
     * True when scaledHeight exceeded 60% of the screen height and the image view was clamped to
     * that limit.
     */
    private boolean heightCapped;

    /**
     * Used when the card is built from a template. The super constructor drives initView and
     * updateView before this class's field initializers run.
     */
    public ContainerNews16(Context context, BaseTemplate template) {
        super(context, template);
    }

    /**
     * Constructors for inflation from XML. They bind no item of their own.
     */
    public ContainerNews16(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews16(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the card layout, looks up every child view, and decides whether the share and
     * favourite actions are shown. It must run before updateView, because updateView and the
     * listeners use the views found here without further checks.
     */
    @Override
    public void initView(BaseTemplate template) {
        // updateView runs inside the super constructor, before the field initializers; its count
        // reply comes back on a fetch thread and is posted to handler
        statusListener = new WrapperStatusListener();
        handler = new NewsHandler(this);
        inflate(getContext(), R.layout.newssdk_container_news_16, this);
        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_16);
        titleView = (TextView) findViewById(R.id.beauty_title_16);
        beautyImage = (ImageView) findViewById(R.id.beauty_image_16A);
        loadingView = findViewById(R.id.newssdk_imag_loading_16);
        likesContainer = (RelativeLayout) findViewById(R.id.action_likes_container_16);
        likesImage = (ImageView) findViewById(R.id.action_likes_image_16);
        likesNumView = (TextView) findViewById(R.id.likes_num_16);
        buryContainer = (RelativeLayout) findViewById(R.id.action_bury_container_16);
        buryImage = (ImageView) findViewById(R.id.action_bury_image_16);
        buryNumView = (TextView) findViewById(R.id.bury_num_16);
        commentContainer = (RelativeLayout) findViewById(R.id.action_comment_container_16);
        commentImage = (ImageView) findViewById(R.id.action_comment_image_16);
        commentNumView = (TextView) findViewById(R.id.comment_num_16);
        favoriteImage = (ImageView) findViewById(R.id.action_favorite_16);
        repostImage = (ImageView) findViewById(R.id.action_repost_16);
        favoriteLayout = (ViewGroup) findViewById(R.id.action_favoritelayout_16);
        repostLayout = (ViewGroup) findViewById(R.id.action_repostlayout_16);
        // Sharing counts as available only when either share protocol is enabled and a share
        // interface is registered. Otherwise both the icon and its tap area are hidden.
        boolean canShare = NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2();
        if (canShare && NewsSDK.getShareInterface() == null) {
            canShare = false;
        }
        if (!canShare) {
            repostImage.setVisibility(GONE);
            repostLayout.setVisibility(GONE);
        }
        boolean canFav = NewsSDK.isSupportFavourite();
        if (canFav && NewsSDK.getFavouriteInterface() == null) {
            canFav = false;
        }
        // Favourite is only ever made visible here. When it is unsupported or no favourite
        // interface is registered, both views keep whatever visibility the layout gives them.
        if (canFav) {
            favoriteImage.setVisibility(VISIBLE);
            favoriteLayout.setVisibility(VISIBLE);
        }

        likesAddOneView = (TextView) findViewById(R.id.likes_addone_16);
        buryAddOneView = (TextView) findViewById(R.id.bury_addone_16);
        // Loaded once and reused for every "+1" or "-1" pop, so a new pop restarts the same
        // animation object.
        addOneAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.newssdk_add_score_anim);
    }

    /**
     * Binds a NewsItem to the card. It ignores any other template and ignores the item that is
     * already bound, then sizes the image, registers the view and refreshes all content. It throws
     * when called off the main thread, though by then the layout and registration steps have
     * already run.
     */
    @Override
    public void updateView(final BaseTemplate template) {
        // The instanceof test is already false for null, so a null template also returns here.
        if (template == null || !(template instanceof NewsItem)) {
            return;
        }

        // Rebinding the same instance does nothing, so scrolling back to an already shown item
        // neither refetches counts nor reloads the image.
        if (this.template == template) {
            return;
        }

        this.template = (NewsItem) template;
        // The generation must be bumped before the new listener is created, because the listener
        // copies bindGeneration in its field initializer. In the reverse order, every reply for
        // the new item would carry the old number and NewsHandler would drop it.
        bindGeneration++;
        statusListener = new WrapperStatusListener();

        // The size hint is taken from imageUrl when present, otherwise from the whole imageUrls
        // string, where parseImageSize finds the first "size=" anywhere in the list.
        if (!TextUtils.isEmpty(this.template.imageUrl)) {
            parseImageSize(this.template.imageUrl);
        } else if (!TextUtils.isEmpty(this.template.imageUrls)) {
            parseImageSize(this.template.imageUrls);
        }

        int screenWidth = DensityUtils.getScreenWidth(getContext());
        screenHeight = DensityUtils.getScreenHeight(getContext());
        ViewGroup.LayoutParams params = beautyImage.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Example: on a 1080 x 1920 screen at density 3, the padding is 45 px and the target width
        // is 990. A 640x960 image gives 990 * 960 / 640 = 1485. That exceeds 1920 * 0.6 = 1152, so
        // the view height becomes 1152 and heightCapped is set.
        if (imageWidth != 0 && imageHeight != 0) {
            int padding = DensityUtils.dpToPx(getContext(), 15.0F);
            int targetWidth = screenWidth - 2 * padding;
            // Integer arithmetic that multiplies before dividing, so the result truncates only
            // once.
            scaledHeight = targetWidth * imageHeight / imageWidth;
            if (scaledHeight > screenHeight * 0.6) {
                params.height = (int) (screenHeight * 0.6);
                heightCapped = true;
            } else {
                params.height = scaledHeight;
                heightCapped = false;
            }
        } else {
            // With no usable size hint, the image view wraps its content, and the loading
            // callbacks show a default icon while the image loads.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            heightCapped = false;
        }
        beautyImage.setLayoutParams(params);


        // The view is registered under the item's scene, subscene and uniqueId, which happens
        // before the main-thread check below.
        PageRegistry.register(this.template.scene, this.template.subscene,
                this.template.uniqueId, this);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }
        // Listeners first, then icons and the image load, texts, stored counts plus a status
        // fetch, text colours, and finally the theme pass. The theme pass reapplies texts and
        // colours and swaps the normal icons for themed drawables.
        bindClickListeners();
        refreshImage();
        updateTexts();
        updateCounts();
        updateTextColors(sceneRStyle);
        onThemeChanged();

    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    /**
     * Installs one click listener on each action area. Each listener reads the template field when
     * it fires, so calling this again on a rebind simply replaces the listeners with equivalent
     * ones.
     */
    private void bindClickListeners() {

        if (rootLayout != null) {
            rootLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Rapid repeat taps on the card body within clickIntervalMs are ignored, so
                    // one tap cannot open the article twice.
                    if (isClickThrottled())
                        return;
                    if (template != null) {
                        // The item is marked read and persisted before launch, so the title
                        // switches to the read colour right away and keeps it when the item is
                        // reloaded from the cache.
                        template.readState = 1;
                        ItemCache.persistItemForce(template);
                        updateTexts();
                        updateTextColors(sceneRStyle);
                        ActivityLauncher
                                .launch(getContext(), template);

                        ReportHelper.reportNewsClickSimple(getContext(),
                                template, null);
                    }
                }
            });
        }

        if (likesContainer != null) {
            likesContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // ActionCounter holds 0 for no vote, 1 for liked and 2 for buried, keyed by
                    // uniqueId. A like tap toggles between 0 and 1. When the item is buried, the
                    // tap falls through to the notice branches below and the counts are refreshed.
                    if (ActionCounter.getZanCount(template.uniqueId) != 2) {
                        if (ActionCounter.getZanCount(template.uniqueId) == 0) {
                            ActionCounter.setZanCount(template.uniqueId, 1);
                            likesNumView.setTextColor(getResources().getColor(R.color.likes_bury_num));
                            likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);

                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            likesImage.startAnimation(animation);

                            likesAddOneView.setText("+1");
                            // The two "+1" views share addOneAnimation, so the bury view's
                            // animation is cleared before the like view starts it.
                            buryAddOneView.clearAnimation();
                            likesAddOneView.setVisibility(View.VISIBLE);
                            likesAddOneView.startAnimation(addOneAnimation);

                            // The Handler is built on the click's thread, so the "+1" view is
                            // hidden on the UI thread 500 ms later. The view's own handler field
                            // is shadowed here and left alone.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    likesAddOneView.setVisibility(View.GONE);
                                }
                            }, 500);

                            if (NetworkUtils.isNetworkAvailable(getContext())) {
                                // The action codes are 1 like, 2 bury, 3 undo like and 4 undo
                                // bury. onActionResponse reads this code to pick which counter to
                                // update. The field is per view, so the most recent action on this
                                // view decides how its response is applied.
                                actionType = 1;
                                StatusFetcher.fetchInfo(getContext(),
                                        template.newsId, template.extraId, "list", actionType, responseListener);
                            } else {
                                // Offline, the count is bumped locally from the stored likesCount
                                // and recorded in ActionCounter. An empty likesCount counts as 0,
                                // and a likesCount that is not a number throws.
                                likesNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.likesCount) + 1));
                                ActionCounter.setZanNum(template.uniqueId, (int) storedCount(template.likesCount) + 1);
                            }

                        } else if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                            ActionCounter.setZanCount(template.uniqueId, 0);
                            likesNumView.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                            likesImage.setImageResource(R.drawable.newssdk_hand_up);

                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            likesImage.startAnimation(animation);
                            // The theme pass reapplies the themed normal like icon over the plain
                            // one set just above, and recolours the count text for the cleared
                            // state.
                            onThemeChanged();

                            likesAddOneView.setText("-1");
                            likesAddOneView.setVisibility(View.VISIBLE);
                            likesAddOneView.startAnimation(addOneAnimation);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    likesAddOneView.setVisibility(View.GONE);
                                }
                            }, 500);

                            if (NetworkUtils.isNetworkAvailable(getContext())) {
                                actionType = 3;
                                StatusFetcher.fetchInfo(getContext(),
                                        template.newsId, template.extraId, "list", actionType, responseListener);
                            } else {
                                // Undoing offline shows the stored count with no change, since the
                                // stored value never included this user's vote.
                                likesNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.likesCount)));
                                ActionCounter.setZanNum(template.uniqueId, (int) storedCount(template.likesCount));
                            }
                        }

                    } else if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                        showToast("您已经赞过");
                        StatusFetcher.fetchStatus(getContext(),
                                template.newsId, statusListener);
                    } else if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                        showToast("您已经踩过");
                        StatusFetcher.fetchStatus(getContext(),
                                template.newsId, statusListener);
                    }

                }
            });
        }

        if (buryContainer != null) {
            buryContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the like handler. A bury tap toggles ActionCounter between 0 and
                    // 2, and is refused while the item is liked.
                    if (ActionCounter.getZanCount(template.uniqueId) != 1) {
                        if (ActionCounter.getZanCount(template.uniqueId) == 0) {
                            ActionCounter.setZanCount(template.uniqueId, 2);
                            buryNumView.setTextColor(getResources().getColor(R.color.likes_bury_num));
                            buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);

                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            buryImage.startAnimation(animation);

                            buryAddOneView.setText("+1");
                            // Clears the like view's run of the shared animation before the bury
                            // "+1" starts it.
                            likesAddOneView.clearAnimation();
                            buryAddOneView.setVisibility(View.VISIBLE);
                            buryAddOneView.startAnimation(addOneAnimation);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    buryAddOneView.setVisibility(View.GONE);
                                }
                            }, 500);

                            if (NetworkUtils.isNetworkAvailable(getContext())) {
                                actionType = 2;
                                StatusFetcher.fetchInfo(getContext(),
                                        template.newsId, template.extraId, "list", actionType, responseListener);
                            } else {
                                buryNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.buryCount) + 1));
                                ActionCounter.setCaiNum(template.uniqueId, (int) storedCount(template.buryCount) + 1);
                            }

                        } else if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                            ActionCounter.setZanCount(template.uniqueId, 0);
                            buryNumView.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                            buryImage.setImageResource(R.drawable.newssdk_hand_down);

                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            buryImage.startAnimation(animation);

                            // Puts back the themed normal bury icon and the count colour for the
                            // cleared state.
                            onThemeChanged();

                            buryAddOneView.setText("-1");
                            buryAddOneView.setVisibility(View.VISIBLE);
                            buryAddOneView.startAnimation(addOneAnimation);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    buryAddOneView.setVisibility(View.GONE);
                                }
                            }, 500);

                            if (NetworkUtils.isNetworkAvailable(getContext())) {
                                actionType = 4;
                                StatusFetcher.fetchInfo(getContext(),
                                        template.newsId, template.extraId, "list", actionType, responseListener);
                            } else {
                                buryNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.buryCount)));
                                ActionCounter.setCaiNum(template.uniqueId, (int) storedCount(template.buryCount));
                            }
                        }

                    } else if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                        showToast("您已经赞过");
                        StatusFetcher.fetchStatus(getContext(),
                                template.newsId, statusListener);
                    } else if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                        showToast("您已经踩过");
                        StatusFetcher.fetchStatus(getContext(),
                                template.newsId, statusListener);
                    }
                }
            });
        }

        // Opens the article at its comment section. The comment marker is appended to the url only
        // for the launch and then removed, so the persisted item and later shares keep the plain
        // url. The item is persisted before the marker is added.
        if (commentContainer != null) {
            commentContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (template != null) {
                        template.readState = 1;
                        ItemCache.persistItemForce(template);
                        updateTexts();
                        updateTextColors(sceneRStyle);
                        String backupUrl = template.url;
                        boolean modified = false;
                        // The marker is not added twice, and modified records whether the url has
                        // to be put back.
                        if (!template.url.endsWith("#QIHOO360COMMENT")) {
                            template.url += "#QIHOO360COMMENT";
                            modified = true;
                        }
                        ActivityLauncher
                                .launch(getContext(), template);
                        if (modified) {
                            template.url = backupUrl;
                        }

                        // Reported like a normal click, with the extra parameter from
                        // buildCommentParam marking it as a comment entry.
                        ReportHelper.reportNewsClickSimple(getContext(),
                                template, ExtUrlParams.buildCommentParam());
                    }
                }
            });
        }

        if (null != favoriteLayout) {
            favoriteLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Favourite state is keyed by newsId, while like and bury are keyed by
                    // uniqueId. A value of 1 removes the favourite and 0 adds it, and any other
                    // value does nothing. The local state and icon flip even when no favourite
                    // interface is registered.
                    FavouriteInterface favouriteMng = NewsSDK
                            .getFavouriteInterface();
                    if (ActionCounter.getLikeCount(template.newsId) == 1) {
                        favoriteImage.setImageResource(R.drawable.newssdk_favorite_normal);
                        ActionCounter.setLikeCount(template.newsId, 0);
                        if (favouriteMng != null && template != null) {
                            Bundle delBundle = BundleUtils
                                    .buildShareBundle(template);
                            favouriteMng.delete(delBundle);
                        }
                    } else if (ActionCounter.getLikeCount(template.newsId) == 0) {
                        favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
                        ActionCounter.setLikeCount(template.newsId, 1);
                        if (favouriteMng != null && template != null) {
                            Bundle addBundle = BundleUtils
                                    .buildShareBundle(template);
                            favouriteMng.add(addBundle);
                        }
                    }
                }
            });
        }

        if (null != repostLayout) {
            repostLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception while building or showing the share dialog is printed and
                    // swallowed, so a malformed item turns the tap into a no-op instead of a
                    // crash.
                    try {
                        try {
                            ShareData shareData = new ShareData();
                            if (!TextUtils.isEmpty(template.category)) {
                                // "pic" is mapped to "funpic" and "beauty" is passed through. Any
                                // other category leaves shareData.type unset.
                                if (template.category.equals("beauty")) {
                                    shareData.type = "beauty";
                                } else if (template.category.equals("pic")) {
                                    shareData.type = "funpic";
                                }
                            }
                            shareData.title = template.title;
                            shareData.from = template.sourceName;
                            // The share tracking parameters are appended directly after the item
                            // url with a leading "&".
                            shareData.shareUrl = template.url + "&act=share&to=urlshare";
                            shareData.url = template.url;
                            if (!TextUtils.isEmpty(template.imageUrl)) {
                                shareData.firstImageUrl = template.imageUrl;
                            } else {
                                // When there is no single image url, the image is derived from the
                                // "|"-separated list through ShareHelper.stripSuffix.
                                shareData.firstImageUrl = ShareHelper.stripSuffix(template.imageUrls);
                            }
                            PageInfo pageInfo = new PageInfo();
                            pageInfo.scene = template.scene;
                            pageInfo.subscene = template.subscene;
                            pageInfo.referScene = template.referScene;
                            pageInfo.referSubscene = template.referSubscene;
                            pageInfo.stype = template.stype;
                            // The share's page context (scene, subscene, refer scene and stype)
                            // travels in the image field of ShareData.
                            shareData.image = pageInfo;
                            shareData.extra = "list";
                            // The dialog is created with the repost area as its anchor view.
                            ShareDialog sd = ShareDialog.create(
                                    getContext(), repostLayout, null,
                                    false);
                            sd.show2(shareData);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Rebinds t without a generation bump or image reload. It resets the like, bury and favourite
     * icons from ActionCounter, then texts, colours, theme drawables and counts. The counts step
     * always starts a new status fetch through the current statusListener.
     */
    private void bindTemplate(NewsItem t) {
        this.template = t;

        if (likesImage != null) {
            if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                likesImage.setImageResource(R.drawable.newssdk_hand_up);
            }
        }
        if (buryImage != null) {
            if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                buryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        if (favoriteImage != null && ActionCounter.getLikeCount(template.newsId) == 1) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (favoriteImage != null && ActionCounter.getLikeCount(template.newsId) == 0) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_normal);
        }
        updateTexts();
        updateTextColors(sceneRStyle);
        onThemeChanged();
        updateCounts();
    }

    /**
     * TextUtils.isEmpty treats null the same as "", so a missing count also gives 0. For example
     * "12" gives 12.
     */
    private static long storedCount(String count) {
        return TextUtils.isEmpty(count) ? 0 : Long.valueOf(count);
    }

    /**
     * Shows a centred custom toast, but at most once every 2000 ms of wall-clock time. Math.abs
     * also blocks a toast when the clock has moved back by less than two seconds.
     */
    private void showToast(String msg) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastToastTime) < 2000) {
            return;
        }
        lastToastTime = now;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.newssdk_toast_layout, (ViewGroup) findViewById(R.id.news_toast_layout));

        // set a message
        TextView text = (TextView) layout.findViewById(R.id.news_toast_text);
        text.setText(msg);
        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Sets the like, bury and favourite icons from ActionCounter, then starts loading the card
     * image. It uses imageUrl when present, otherwise the first entry of the "|"-separated
     * imageUrls. Each listener shows the loading indicator until the load finishes, fails or is
     * cancelled.
     */
    private void refreshImage() {

        if (likesImage != null) {
            if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                likesImage.setImageResource(R.drawable.newssdk_hand_up);
            }
        }
        if (buryImage != null) {
            if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                buryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        if (favoriteImage != null && ActionCounter.getLikeCount(template.newsId) == 1) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (favoriteImage != null && ActionCounter.getLikeCount(template.newsId) == 0) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_normal);
        }

        if (beautyImage == null)
            return;

        if (template != null && !TextUtils.isEmpty(template.imageUrl)) {
            ImageDisplayer.getInstance().displayWithListener(template.imageUrl, beautyImage, ImageDisplayOptions.getPlainOptions(getContext()), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    // The default icon is shown only when the size is unknown. With a known size,
                    // the view already has its final height and is left as it is during loading.
                    if (imageWidth == 0 || imageHeight == 0) {
                        beautyImage.setImageResource(R.drawable.newssdk_large_default_icon);
                    }
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Example: with scaledHeight 1485 capped to 1152, scale = 1152 / 1485, about
                    // 0.776, and the bitmap is shrunk by that factor. If scaling returns null, the
                    // original bitmap is shown instead.
                    if (loadedImage != null && heightCapped) {
                        float scale = (float) (screenHeight * 0.6) / scaledHeight;
                        Bitmap scaledBitmap = ImageUtils.scaleBitmap(loadedImage, scale);
                        if (scaledBitmap != null) {
                            beautyImage.setImageBitmap(scaledBitmap);
                        } else {
                            beautyImage.setImageBitmap(loadedImage);
                        }
                    } else {
                        beautyImage.setImageBitmap(loadedImage);
                    }
                    loadingView.setVisibility(GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    loadingView.setVisibility(View.GONE);
                }
            }, getTemplate().scene,
                    getTemplate().subscene);
        } else if (template != null && !TextUtils.isEmpty(template.imageUrls)) {
            // Only the first url of the list is shown. An empty result starts no load and leaves
            // the loading indicator as it was.
            List<String> imageUrlArray = StringSplitter.split(template.imageUrls, "|");
            if (imageUrlArray.size() >= 1) {
                ImageDisplayer.getInstance().displayWithListener(imageUrlArray.get(0), beautyImage, ImageDisplayOptions.getPlainOptions(getContext()), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        if (imageWidth == 0 || imageHeight == 0) {
                            beautyImage.setImageResource(R.drawable.newssdk_large_default_icon);
                        }
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // Same height-cap scaling as for the single imageUrl.
                        if (loadedImage != null && heightCapped) {
                            float scale = (float) (screenHeight * 0.6) / scaledHeight;
                            Bitmap scaledBitmap = ImageUtils.scaleBitmap(loadedImage, scale);
                            if (scaledBitmap != null) {
                                beautyImage.setImageBitmap(scaledBitmap);
                            } else {
                                beautyImage.setImageBitmap(loadedImage);
                            }
                        } else {
                            beautyImage.setImageBitmap(loadedImage);
                        }
                        loadingView.setVisibility(GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        loadingView.setVisibility(View.GONE);
                    }
                }, getTemplate().scene,
                        getTemplate().subscene);
            }
        }
    }

    /**
     * A comment count is set only when one is present, so an empty count leaves the previous text.
     * A count that is not a number makes Long.valueOf throw. The title view is hidden when the
     * item has no title.
     */
    private void updateTexts() {
        if (commentNumView != null && !TextUtils.isEmpty(template.commentCount)) {
            commentNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(template.commentCount)));
        }

        if (titleView != null) {
            if (template != null && !TextUtils.isEmpty(template.title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(template.title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the stored like and bury counts at once, then starts a status fetch. Its reply comes
     * back through statusListener as message 1, and onStatusLoaded applies it only if no newer
     * item was bound in the meantime.
     */
    protected void updateCounts() {
        if (likesNumView != null && !TextUtils.isEmpty(template.likesCount)) {
            long zan_count = Long.valueOf(template.likesCount);
            likesNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), zan_count));
        }

        if (buryNumView != null && !TextUtils.isEmpty(template.buryCount)) {
            long cai_count = Long.valueOf(template.buryCount);
            buryNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), cai_count));
        }

        //获取点赞点踩的统计信息
        StatusFetcher.fetchStatus(getContext(),
                template.newsId, statusListener);
    }

    /**
     * An active vote colours its count with the highlight colour. Otherwise the count gets the
     * normal colour, overridden by the theme's second-level colour when that lookup gives a
     * non-zero value. Title colour follows readState: 0 uses the theme font colour and 1 the read
     * colour, with the same override rule. Any other readState leaves the title colour unchanged.
     */
    protected void updateTextColors(int sceneRStyle) {

        if (likesNumView != null) {
            if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                likesNumView.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                likesNumView.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                int color = getThemeSecordLevelColor(getContext(), sceneRStyle);
                if (color != 0) {
                    likesNumView.setTextColor(color);
                }
            }
        }

        if (buryNumView != null) {
            if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                buryNumView.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                buryNumView.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                int color = getThemeSecordLevelColor(getContext(), sceneRStyle);
                if (color != 0) {
                    buryNumView.setTextColor(color);
                }
            }
        }

        switch (template.readState) {
            case 0:
                if (titleView != null && !TextUtils.isEmpty(template.title)) {
                    titleView.setTextColor(Color.parseColor("#2c2c2c"));

                    int color = getThemeFontColor(getContext(), sceneRStyle);
                    if (color != 0) {
                        titleView.setTextColor(color);
                    }
                }
                break;
            case 1:
                if (titleView != null && !TextUtils.isEmpty(template.title)) {
                    titleView.setTextColor(Color.parseColor("#878787"));

                    int color = getThemeHasReadColor(getContext(), sceneRStyle);
                    if (color != 0) {
                        titleView.setTextColor(color);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Returns 0 when the style cannot be read as a typed array, and callers take 0 to mean "keep
     * the built-in colour". A style without the attribute yields the non-zero default, which
     * callers then apply.
     */
    private static int getThemeFontColor(Context context, int theme) {
        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }

        if (array == null) {
            return 0;
        }

        int fontColor = array.getColor(
                R.styleable.NewsSDKTheme_newssdk_common_font_color,
                0x2C2C2C);

        array.recycle();
        return fontColor;
    }

    private static int getThemeHasReadColor(Context context, int theme) {
        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }

        if (array == null) {
            return 0;
        }

        int fontColor = array.getColor(
                R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0x2C2C2C);
        array.recycle();
        return fontColor;
    }

    /**
     * Same lookup as the other two, for the second-level colour with its own default.
     */
    public static int getThemeSecordLevelColor(Context context, int theme) {
        TypedArray array = null;
        try {
            array = context.getResources()
                    .obtainTypedArray(theme);
        } catch (Exception e) {
        }
        if (array == null) {
            return 0;
        }
        int fontColor = array.getColor(
                R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level,
                0x979797);
        array.recycle();
        return fontColor;
    }

    /**
     * Applies a like or bury reply according to the last actionType. On errno 0, r.data becomes
     * the shown and stored count and the item is persisted. Otherwise the display falls back to
     * the stored count, plus one for a new vote and unchanged for an undo. Example: actionType 1
     * with errno 0 and data "57" shows 57 and stores "57". In the bury block, neither condition
     * holds for actionType 1, so the bury count is left alone.
     */
    private void onActionResponse(StatusFetcher.Result r) {

        if (r.errno == 0 && (actionType == 1 || actionType == 3)) {
            likesNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(r.data)));
            template.likesCount = r.data;
            ItemCache.persistItemForce(template);
        } else if (r == null || r.errno != 0 && actionType == 1) {
            likesNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.likesCount) + 1));
        } else if (r == null || r.errno != 0 && actionType == 3) {
            likesNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.likesCount)));
        }

        // Same pattern for bury (2) and undo bury (4). A like reply reaches none of these
        // branches.
        if (r.errno == 0 && (actionType == 2 || actionType == 4)) {
            buryNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(r.data)));
            template.buryCount = r.data;
            ItemCache.persistItemForce(template);
        } else if (r == null || r.errno != 0 && actionType == 2) {
            buryNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.buryCount) + 1));
        } else if (r == null || r.errno != 0 && actionType == 4) {
            buryNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.buryCount)));
        }
        // Recolours both counts and the title, since the vote state may have changed since the
        // click.
        updateTextColors(sceneRStyle);
    }

    /**
     * Handles status replies for one item only; lists of any other size are ignored. When the
     * server reports "0" for both, the stored counts are kept, since they may be more complete.
     * Otherwise the server counts are shown, stored and persisted. Example: likes "12" and
     * dislikes "3" show 12 and 3, and the item keeps those strings.
     */
    private void onStatusLoaded(List<StatusFetcher.Item> items) {
        if (items.size() == 1) {
            if (items.get(0).likes.equals("0") && items.get(0).dislikes.equals("0")) {
                if (!TextUtils.isEmpty(template.likesCount)) {
                    likesNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(template.likesCount)));
                }
                if (!TextUtils.isEmpty(template.buryCount)) {
                    buryNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(template.buryCount)));
                }
            } else {
                likesNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(items.get(0).likes)));
                buryNumView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(items.get(0).dislikes)));
                template.likesCount = items.get(0).likes;
                template.buryCount = items.get(0).dislikes;
                ItemCache.persistItemForce(template);
            }
            updateTextColors(sceneRStyle);
        }
    }

    @Override
    public void onFocus(boolean vf) {

    }

    /**
     * Every resume runs a full rebind of the current item through bindTemplate, which includes a
     * new status fetch.
     */
    @Override
    public void onResume() {
        if (debugEnabled) {
            Logger.logDebug("ContainerNews16",
                    "onResume " + (template != null ? template.title : " unknown"));

        }
        if (template != null) {
            bindTemplate(template);
        }
    }

    @Override
    public void onPause() {
        if (debugEnabled) {
            Logger.logDebug("ContainerNews16",
                    "onPause " + (template != null ? template.title : " unknown"));

        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {
    }

    /**
     * Reapplies texts and colours, then reads the themed icons and the second-level colour from
     * sceneRStyle. Like, bury and favourite keep their fixed selected images when active and
     * otherwise take the themed drawable. The comment and share icons are always themed. When the
     * style cannot be read, it returns after the text updates and leaves the icons unchanged.
     */
    @Override
    public void onThemeChanged() {
        updateTexts();
        updateTextColors(sceneRStyle);

        TypedArray array = null;
        try {
            array = getResources()
                    .obtainTypedArray(sceneRStyle);
        } catch (Exception e) {
        }

        if (array == null) {
            return;
        }

        Drawable drawable = array
                .getDrawable(R.styleable.NewsSDKTheme_newssdk_likes_normal_white);
        Drawable drawableCai = array
                .getDrawable(R.styleable.NewsSDKTheme_newssdk_bury_normal_white);
        Drawable drawableComment = array
                .getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);
        Drawable shareDrawable = array
                .getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_share_normal_white);
        Drawable favourDrawable = array
                .getDrawable(R.styleable.NewsSDKTheme_newssdk_favorite_normal_white);
        int fontColor = array.getColor(
                R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x979797);
        array.recycle();


        if (likesImage != null) {
            if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                likesImage.setImageDrawable(drawable);
            }
        }
        if (buryImage != null) {
            if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                buryImage.setImageDrawable(drawableCai);
            }
        }
        if (favoriteImage != null && ActionCounter.getLikeCount(template.newsId) == 1) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (favoriteImage != null && ActionCounter.getLikeCount(template.newsId) == 0) {
            favoriteImage.setImageDrawable(favourDrawable);
        }
        commentNumView.setTextColor(fontColor);
        commentImage.setImageDrawable(drawableComment);
        repostImage.setImageDrawable(shareDrawable);
    }

    /**
     * Reloads the card image from the same url choice as refreshImage, but without a listener, so
     * no loading indicator, placeholder or height-cap scaling is applied. The isEnabled flag is
     * not read.
     */
    @Override
    public void onImageEnableChange(boolean isEnabled) {
        if (template != null && !TextUtils.isEmpty(template.imageUrl)) {
            ImageDisplayer.getInstance().display(template.imageUrl, beautyImage,
                    ImageDisplayOptions.getPlainOptions(getContext()),
                    template.scene, template.subscene);
        } else if (template != null && !TextUtils.isEmpty(template.imageUrls)) {
            List<String> imageUrlArray = StringSplitter.split(template.imageUrls, "|");
            if (imageUrlArray.size() >= 1) {
                ImageDisplayer.getInstance().display(imageUrlArray.get(0), beautyImage,
                        ImageDisplayOptions.getPlainOptions(getContext()),
                        template.scene, template.subscene);
            }
        }
    }

    /**
     * Delivers fetch replies on the looper of the thread that created it. It holds the view
     * weakly, so a pending message does not keep a discarded card alive, and a message that
     * arrives after the view is collected is dropped.
     */
    private static class NewsHandler extends Handler {

        WeakReference<ContainerNews16> containerRef;

        public NewsHandler(ContainerNews16 containerNews) {
            containerRef = new WeakReference<ContainerNews16>(containerNews);
        }

        @Override
        public void handleMessage(Message msg) {
            ContainerNews16 c = containerRef.get();
            if (c == null)
                return;
            switch (msg.what) {
                case 0:
                    // Action replies carry no generation and are applied to whatever item is bound
                    // when they arrive.
                    c.onActionResponse((StatusFetcher.Result) msg.obj);
                    break;
                case 1:
                    // Example: item A is bound at generation 1 and its fetch is in flight. Binding
                    // item B raises the generation to 2, and A's reply arrives with arg1 1, so it
                    // is ignored instead of writing A's counts onto B.
                    if (msg.arg1 == c.bindGeneration) {
                        c.onStatusLoaded((List<StatusFetcher.Item>) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Accepts a click and records its time only when at least clickIntervalMs has passed since the
     * last accepted click. A rejected click does not move the window. Example: accepted at 1000
     * ms, then 1300 is rejected (300 < 500) and 1600 is accepted (600). lastClickTime starts at 0,
     * so a first click is refused only within 500 ms of boot.
     */
    private boolean isClickThrottled() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - lastClickTime) < clickIntervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Passes a status reply to the handler as message 1, tagged with the generation that was
     * current when this listener was created.
     */
    private class WrapperStatusListener implements StatusFetcher.StatusCallback {
        /**
         * Read from the outer view at construction time. This is why updateView bumps
         * bindGeneration before creating a new listener.
         */
        private final int generation = bindGeneration;

        @Override
        public void onStatus(Request req, List<StatusFetcher.Item> items) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = items;
            msg.arg1 = generation;
            handler.sendMessage(msg);
        }
    }

    /**
     * Passes like and bury replies to the handler as message 0, and ignores replies whose request
     * is not a UrlActionUrl.
     */
    private class WrapperResponseListener implements StatusFetcher.InfoCallback {

        @Override
        public void onResponse(Request req, StatusFetcher.Result result) {
            if (!(req instanceof UrlActionUrl)) {
                return;
            }

            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Reads the size from a url carrying "size=WxH". Width is the text between "size=" and the
     * next "x", and height is the text after that "x" up to the next one. For example
     * "...size=640x960" gives width 640 and height 960. An "x" before "size=" does not matter.
     * Both fields are reset to 0 first, so a failed parse leaves the size unknown.
     */
    private void parseImageSize(String url) {
        imageHeight = 0;
        imageWidth = 0;
        try {
            String height = null;
            String width = null;
            if (url != null) {
                // A url with no "size=" makes the index 1 lookup throw, and the catch leaves both
                // values at 0. Example: "size=640x960&q=1" gives the height text "960&q=1", which
                // fails in Integer.valueOf, so both stay 0.
                height = url.split("size=")[1].split("x")[1];
                width = url.split("size=")[1].split("x")[0];
            }

            if (height != null && width != null) {
                // Height is set before width. If the width text then fails to parse, height keeps
                // its value while width stays 0, and callers treat any zero as "size unknown".
                imageHeight = Integer.valueOf(height);
                imageWidth = Integer.valueOf(width);
            }
        } catch (Exception e) {
        }

    }
}
