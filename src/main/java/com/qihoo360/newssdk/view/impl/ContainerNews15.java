/*
 * Shows one news item as a list card with a title, one image, and like, bury, comment, favourite
 * and share actions. initView inflates the layout, finds the child views and decides which
 * optional buttons show. updateView binds a new NewsItem, bumps a generation counter, wires the
 * click listeners, draws icons, texts and counts, and asks StatusFetcher for the server's counts.
 * Like/bury state lives in ActionCounter under the item's uniqueId (0 none, 1 liked, 2 buried),
 * and favourite state under its newsKey. Action replies and status replies reach the view through
 * the two wrapper listeners and NewsHandler, and counts the server confirms are written back to
 * the item and persisted through ItemCache.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.request.StatusFetcher;
import com.qihoo360.newssdk.request.report.dot.PageInfo;
import com.qihoo360.newssdk.url.ExtUrlParams;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request.impl.UrlActionUrl;
import com.qihoo360.newssdk.request.StatusFetcher.InfoCallback;
import com.qihoo360.newssdk.request.StatusFetcher.Item;
import com.qihoo360.newssdk.request.StatusFetcher.Result;
import com.qihoo360.newssdk.request.StatusFetcher.StatusCallback;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.share.ShareData;
import com.qihoo360.newssdk.share.ShareDialog;
import com.qihoo360.newssdk.share.ShareHelper;
import com.qihoo360.newssdk.util.BundleUtils;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.InstallCountFormatter;
import com.qihoo360.newssdk.util.Logger;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContainerNews15 extends ThemedContainerView {
    private static final boolean debug = NewsSDK.isDebug();

    /**
     * Receives replies posted from the fetch callbacks; a Handler made with the no-argument
     * constructor delivers on the looper of the thread that created it.
     */
    private NewsHandler handler = new NewsHandler(this);

    private ViewGroup rootLayout;
    private TextView titleView;
    private ImageView thumbImage;
    private ImageView gifPlayButton;

    private RelativeLayout likesContainer;
    private ImageView likesImage;
    private TextView likesNum;
    private RelativeLayout buryContainer;
    private ImageView buryImage;
    private TextView buryNum;
    private RelativeLayout commentContainer;
    private ImageView commentImage;
    private TextView commentNum;
    private TextView likesAddOne;
    private TextView buryAddOne;
    private ImageView favoriteImage;
    private ImageView repostImage;
    private ViewGroup favoriteLayout;
    private ViewGroup repostLayout;
    /**
     * The bound item; set only by updateView or applyTemplate. Most methods and click handlers
     * dereference it without a null check, so they need a bind first.
     */
    private NewsItem template;
    /**
     * Uptime of the last root click that was accepted, not of the last attempt.
     */
    private long lastClickTime;
    /**
     * Minimum gap in milliseconds between two accepted root clicks.
     */
    private long clickInterval = 500l;

    /**
     * Held per ContainerNews15. handleActionResponse reads whatever value was set last on this
     * card when a reply arrives. Codes: 1 like, 2 bury, 3 undo like, 4 undo bury.
     */
    private int actionType;
    /**
     * Raised on each new bind. A status reply is applied only if it carries the current value, so
     * replies for an item this card no longer shows are dropped.
     */
    private int bindGeneration;

    /**
     * Wall-clock time of the last toast shown; showToast compares against it to hold back repeats.
     */
    private long lastToastTime = 0;

    /**
     * One Animation shared by both the like and the bury "+1"/"-1" labels.
     */
    protected Animation addScoreAnimation;
    /**
     * Replaced on every bind so that it captures the new bindGeneration; every status fetch passes
     * the current instance.
     */
    protected WrapperStatusListener statusListener = new WrapperStatusListener();
    /**
     * Stateless forwarder, so a single instance serves all like and bury requests.
     */
    protected WrapperResponseListener responseListener = new WrapperResponseListener();

    public ContainerNews15(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerNews15(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews15(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {
        // updateView runs inside the super constructor, before the field initializers; its count
        // reply comes back on a fetch thread and is posted to handler
        statusListener = new WrapperStatusListener();
        // A Handler made here is bound to the looper of the thread that runs initView.
        handler = new NewsHandler(this);
        // Passing this as the root attaches the inflated layout as this container's child, so the
        // findViewById calls below search it.
        inflate(getContext(), R.layout.newssdk_container_news_15, this);
        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_15);
        titleView = (TextView) findViewById(R.id.funimages_title_15);
        thumbImage = (ImageView) findViewById(R.id.funimages_image_15A);
        // The layout params are changed in place without setLayoutParams, so the image takes the
        // full width and a height worked out from the screen by DensityUtils.
        int imgHeight = DensityUtils.getImageHeight(getContext());
        ViewGroup.LayoutParams lp = thumbImage.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = imgHeight;

        gifPlayButton = (ImageView) findViewById(R.id.gif_playbtn);

        likesContainer = (RelativeLayout) findViewById(R.id.action_likes_container_15);
        likesImage = (ImageView) findViewById(R.id.action_likes_image_15);
        likesNum = (TextView) findViewById(R.id.likes_num_15);
        buryContainer = (RelativeLayout) findViewById(R.id.action_bury_container_15);
        buryImage = (ImageView) findViewById(R.id.action_bury_image_15);
        buryNum = (TextView) findViewById(R.id.bury_num_15);
        commentContainer = (RelativeLayout) findViewById(R.id.action_comment_container_15);
        commentImage = (ImageView) findViewById(R.id.action_comment_image_15);
        commentNum = (TextView) findViewById(R.id.comment_num_15);

        favoriteImage = (ImageView) findViewById(R.id.action_favorite_15);
        repostImage = (ImageView) findViewById(R.id.action_repost_15);
        favoriteLayout = (ViewGroup) findViewById(R.id.action_favoritelayout_15);
        repostLayout = (ViewGroup) findViewById(R.id.action_repostlayout_15);
        // The flag is reused: first for the share button, later for favourite. Share stays visible
        // only if a share version is supported and the host gave a share interface; otherwise both
        // views are GONE.
        boolean floatingLike = NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2();
        if (floatingLike && NewsSDK.getShareInterface() == null) {
            // 宿主未提供分享接口时隐藏
            floatingLike = false;
        }
        if (!floatingLike) {
            repostImage.setVisibility(View.GONE);
            repostLayout.setVisibility(View.GONE);
        }
        // Favourite is only ever switched on here. When it is unsupported or has no host
        // interface, the layout's own visibility is left as it is.
        floatingLike = NewsSDK.isSupportFavourite();
        if (floatingLike && NewsSDK.getFavouriteInterface() == null) {
            // 宿主未提供收藏接口时不显示
            floatingLike = false;
        }
        if (floatingLike) {
            favoriteImage.setVisibility(View.VISIBLE);
            favoriteLayout.setVisibility(View.VISIBLE);
        }

        likesAddOne = (TextView) findViewById(R.id.likes_addone_15);
        buryAddOne = (TextView) findViewById(R.id.bury_addone_15);
        // Loaded once here and shared by every like and bury click.
        addScoreAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_add_score_anim);
    }

    @Override
    public void updateView(BaseTemplate template) {
        // The check is by identity: binding the same NewsItem object again does nothing, while an
        // equal but different object is fully rebound.
        if (!(template instanceof NewsItem) || this.template == template) {
            return;
        }
        this.template = (NewsItem) template;
        // Bumped before the new listener is made, so that listener captures the new generation.
        // For example, a rebind moves 1 to 2, and a late reply tagged 1 is ignored in NewsHandler.
        bindGeneration++;
        statusListener = new WrapperStatusListener();

        // Registers the card under the item's scene, subscene and uniqueId. This runs before the
        // main-thread check below.
        PageRegistry.register(this.template.scene, this.template.subscene, this.template.uniqueId, this);

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        // The listeners read the template field when clicked, so wiring them once per bind is
        // enough.
        bindClickListeners();
        refreshActionIcons();
        refreshTexts();
        // Shows the stored counts at once, then starts a status fetch whose reply may replace
        // them.
        refreshLikeCounts();

        // 主题相关
        applyTextColors(sceneRStyle);
        // Runs after the colours above and swaps the unselected icons for themed drawables when
        // the scene style array can be read.
        onThemeChanged();
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    private void bindClickListeners() {
        if (null != rootLayout) {
            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The throttle covers only the root click; the like, bury and other buttons
                    // have none.
                    if (isClickThrottled()) {
                        return;
                    }
                    // The item is marked read and persisted before launching, so the title is
                    // redrawn in the read colour and the state survives a reload.
                    if (null != template) {
                        // 修改条目状态为“已读”
                        template.readState = 1;
                        ItemCache.persistItemForce(template);
                        // 刷新标题颜色
                        refreshTexts();
                        applyTextColors(sceneRStyle);

                        ActivityLauncher.launch(getContext(), template);
                        ReportHelper.reportNewsClickSimple(getContext(), template, null);
                    }
                }
            });
        }
        if (null != likesContainer) {
            // The action is chosen from the state stored in ActionCounter, not from the icon: 0
            // means no vote, 1 liked, 2 buried. Any other value does nothing in the first branch.
            likesContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 根据当前显示的状态值确定行为类型
                    if (ActionCounter.getZanCount(template.uniqueId) != 2) {
                        // 单击赞操作
                        if (ActionCounter.getZanCount(template.uniqueId) == 0) {
                            // The state and icon change before any request, so the card shows the
                            // like at once even if the server later fails.
                            ActionCounter.setZanCount(template.uniqueId, 1);
                            likesNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
                            likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            likesImage.startAnimation(animation);
                            likesAddOne.setText("+1");
                            // Stops the bury label's run of the shared animation before the like
                            // label starts it.
                            buryAddOne.clearAnimation();
                            likesAddOne.setVisibility(View.VISIBLE);
                            likesAddOne.startAnimation(addScoreAnimation);
                            // Hides the "+1" label after 500 ms. The Handler is made on the click
                            // thread, so the runnable runs there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    likesAddOne.setVisibility(View.GONE);
                                }
                            }, 500);
                            // When online, the count label is left for handleActionResponse to
                            // fill. When offline, the label and the ActionCounter zan number get
                            // the stored likesCount + 1, and template.likesCount is left unchanged.
                            if (NetworkUtils.isNetworkAvailable(getContext())) {
                                // Stored on the card before the request; handleActionResponse
                                // reads it when the reply comes back.
                                actionType = 1;
                                StatusFetcher.fetchInfo(getContext(), template.newsKey, template.actionExtra, "list", actionType,
                                        responseListener);
                            } else {
                                // Example: a stored likesCount of "12" shows 13 and sets the zan
                                // number to 13; an empty likesCount counts as 0 and shows 1.
                                likesNum.setText(InstallCountFormatter.formatInstallCount(getContext(),
                                        storedCount(template.likesCount) + 1));
                                ActionCounter.setZanNum(template.uniqueId, (int) storedCount(template.likesCount) + 1);
                            }
                        }
                        // 点赞->没态度
                        else if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                            // Undoing a like resets the state to 0 before any request, as liking
                            // does in reverse.
                            ActionCounter.setZanCount(template.uniqueId, 0);
                            likesNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                            likesImage.setImageResource(R.drawable.newssdk_hand_up);
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            likesImage.startAnimation(animation);
                            // Replaces the plain hand_up icon just set with the themed unselected
                            // drawable, and resets the number and title colours.
                            onThemeChanged();
                            likesAddOne.setText("-1");
                            likesAddOne.setVisibility(View.VISIBLE);
                            likesAddOne.startAnimation(addScoreAnimation);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    likesAddOne.setVisibility(View.GONE);
                                }
                            }, 500);
                            if (NetworkUtils.isNetworkAvailable(getContext())) {
                                actionType = 3;
                                StatusFetcher.fetchInfo(getContext(), template.newsKey, template.actionExtra, "list", actionType,
                                        responseListener);
                            } else {
                                // An offline undo shows the stored likesCount as it is, because the
                                // like never wrote its +1 back to the template.
                                likesNum.setText(InstallCountFormatter.formatInstallCount(getContext(),
                                        storedCount(template.likesCount)));
                                ActionCounter.setZanNum(template.uniqueId, (int) storedCount(template.likesCount));
                            }
                        }
                    } else {
                        // Reached only when the state is 2. The toast is followed by a status
                        // fetch so the labels pick up the server's current counts.
                        if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                            showToast("您已经赞过");
                            StatusFetcher.fetchStatus(getContext(), template.newsKey, statusListener);
                        } else if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                            showToast("您已经踩过");
                            StatusFetcher.fetchStatus(getContext(), template.newsKey, statusListener);
                        }
                    }
                }
            });
        }
        if (null != buryContainer) {
            buryContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 根据当前显示的状态值确定行为类型
                    if (ActionCounter.getZanCount(template.uniqueId) != 1) {
                        // 单击踩操作
                        if (ActionCounter.getZanCount(template.uniqueId) == 0) {
                            ActionCounter.setZanCount(template.uniqueId, 2);
                            buryNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
                            buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            buryImage.startAnimation(animation);
                            buryAddOne.setText("+1");
                            // Stops the like label's run of the shared animation before the bury
                            // label starts it.
                            likesAddOne.clearAnimation();
                            buryAddOne.setVisibility(View.VISIBLE);
                            buryAddOne.startAnimation(addScoreAnimation);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    buryAddOne.setVisibility(View.GONE);
                                }
                            }, 500);
                            if (NetworkUtils.isNetworkAvailable(getContext())) {
                                actionType = 2;
                                StatusFetcher.fetchInfo(getContext(), template.newsKey, template.actionExtra, "list", actionType,
                                        responseListener);
                            } else {
                                // Offline, with buryCount "4": the label shows 5 and the cai
                                // number becomes 5, while template.buryCount stays "4".
                                buryNum.setText(InstallCountFormatter.formatInstallCount(getContext(),
                                        storedCount(template.buryCount) + 1));
                                ActionCounter.setCaiNum(template.uniqueId, (int) storedCount(template.buryCount) + 1);
                            }
                        }
                        // 踩->没态度
                        else if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                            ActionCounter.setZanCount(template.uniqueId, 0);
                            buryNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                            buryImage.setImageResource(R.drawable.newssdk_hand_down);
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            buryImage.startAnimation(animation);
                            // As on the like side, this swaps in the themed unselected icon and
                            // reapplies the colours.
                            onThemeChanged();
                            buryAddOne.setText("-1");
                            buryAddOne.setVisibility(View.VISIBLE);
                            buryAddOne.startAnimation(addScoreAnimation);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    buryAddOne.setVisibility(View.GONE);
                                }
                            }, 500);
                            if (NetworkUtils.isNetworkAvailable(getContext())) {
                                actionType = 4;
                                StatusFetcher.fetchInfo(getContext(), template.newsKey, template.actionExtra, "list", actionType,
                                        responseListener);
                            } else {
                                buryNum.setText(InstallCountFormatter.formatInstallCount(getContext(),
                                        storedCount(template.buryCount)));
                                // The offline undo shows the stored buryCount unchanged, because
                                // the offline bury never wrote its +1 back.
                                ActionCounter.setCaiNum(template.uniqueId, (int) storedCount(template.buryCount));
                            }
                        }
                    } else {
                        if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                            showToast("您已经赞过");
                            StatusFetcher.fetchStatus(getContext(), template.newsKey, statusListener);
                        } else if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                            showToast("您已经踩过");
                            StatusFetcher.fetchStatus(getContext(), template.newsKey, statusListener);
                        }
                    }
                }
            });
        }
        if (null != commentContainer) {
            commentContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the root click, this path has no click throttle.
                    if (null != template) {
                        // 修改条目状态为“已读”
                        template.readState = 1;
                        ItemCache.persistItemForce(template);
                        // 刷新标题颜色
                        refreshTexts();
                        applyTextColors(sceneRStyle);

                        // The marker is added only for the launch and the old url is restored
                        // after it, so the stored item and the report below keep the plain url. If
                        // the url already ends with the marker, nothing is added.
                        String extStr = "#QIHOO360COMMENT";
                        String url = template.url;
                        if (!template.url.endsWith(extStr)) {
                            template.url += extStr;
                        }
                        ActivityLauncher.launch(getContext(), template);
                        template.url = url;
                        ReportHelper.reportNewsClickSimple(getContext(), template, ExtUrlParams.buildCommentParam());
                    }
                }
            });
        }
        if (null != favoriteLayout) {
            favoriteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The favourite state is keyed by newsKey, while like/bury uses uniqueId. The
                    // icon and ActionCounter change even when the host interface is null; only the
                    // add/delete call is skipped. A value other than 0 or 1 does nothing.
                    FavouriteInterface favouriteInterface = NewsSDK.getFavouriteInterface();
                    if (ActionCounter.getLikeCount(template.newsKey) == 1) {
                        favoriteImage.setImageResource(R.drawable.newssdk_favorite_normal);
                        ActionCounter.setLikeCount(template.newsKey, 0);
                        if (null != favouriteInterface && null != template) {
                            favouriteInterface.delete(BundleUtils.buildShareBundle(template));
                        }
                    } else if (ActionCounter.getLikeCount(template.newsKey) == 0) {
                        favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
                        ActionCounter.setLikeCount(template.newsKey, 1);
                        if (null != favouriteInterface && null != template) {
                            favouriteInterface.add(BundleUtils.buildShareBundle(template));
                        }
                    }
                }
            });
        }
        if (null != repostLayout) {
            repostLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The share url is the item url with "&act=share&to=urlshare" appended;
                        // the plain url goes in the url field.
                        ShareData shareData = new ShareData();
                        shareData.title = template.title;
                        shareData.from = template.source;
                        shareData.type = "funpic";
                        shareData.shareUrl = template.url + "&act=share&to=urlshare";
                        shareData.url = template.url;
                        // The image url comes from ShareHelper.stripSuffix applied to the whole
                        // imageUrls string.
                        shareData.firstImageUrl = ShareHelper.stripSuffix(template.imageUrls);

                        PageInfo pageInfo = new PageInfo();
                        pageInfo.scene = template.scene;
                        pageInfo.subscene = template.subscene;
                        pageInfo.referScene = template.referScene;
                        pageInfo.referSubscene = template.referSubscene;
                        pageInfo.stype = template.stype;
                        // The field named image carries the page's scene data here.
                        shareData.image = pageInfo;

                        shareData.extra = "list";
                        ShareDialog.create(getContext(), repostLayout, null, false).show2(shareData);
                    } catch (Exception e) {
                        // Any exception while building or showing the dialog is printed and
                        // dropped, so a failed share leaves the card unchanged.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Redraws everything from ActionCounter and the item without raising bindGeneration. A status
     * reply for the current item is therefore still accepted, and refreshLikeCounts starts a new
     * fetch with the existing listener.
     */
    private void applyTemplate(NewsItem template) {
        this.template = template;
        if (null != likesImage) {
            if (ActionCounter.getZanCount(this.template.uniqueId) == 1) {
                likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                likesImage.setImageResource(R.drawable.newssdk_hand_up);
            }
        }
        if (null != buryImage) {
            if (ActionCounter.getZanCount(this.template.uniqueId) == 2) {
                buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                buryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        // Favourite state other than 0 or 1 leaves the icon as it is.
        if (null != favoriteImage && ActionCounter.getLikeCount(this.template.newsKey) == 1) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (null != favoriteImage && ActionCounter.getLikeCount(this.template.newsKey) == 0) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_normal);
        }
        refreshTexts();
        applyTextColors(sceneRStyle);
        onThemeChanged();
        refreshLikeCounts();
    }

    /**
     * Null or empty gives 0. Otherwise the text is parsed as a long, so "12" gives 12 and
     * non-numeric text throws NumberFormatException.
     */
    private static long storedCount(String count) {
        return TextUtils.isEmpty(count) ? 0 : Long.valueOf(count);
    }

    private void showToast(String hint) {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastToastTime;
        // 2秒内不再提示
        if (Math.abs(timeD) < 2000) {
            return;
        }
        lastToastTime = currentTime;
        View usr_toast_layout = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_toast_layout,
                (ViewGroup) findViewById(R.id.news_toast_layout));
        TextView textView = (TextView) usr_toast_layout.findViewById(R.id.news_toast_text);
        textView.setText(hint);
        // A custom-view toast, shown centred for the short duration.
        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(usr_toast_layout);
        toast.show();
    }

    /**
     * Sets the like, bury and favourite icons from the stored states, then loads the thumbnail.
     */
    private void refreshActionIcons() {
        if (null != likesImage) {
            // 已经赞
            if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                likesImage.setImageResource(R.drawable.newssdk_hand_up);
            }
        }
        if (null != buryImage) {
            // 已经踩
            if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                buryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        if (null != favoriteImage && ActionCounter.getLikeCount(template.newsKey) == 1) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (null != favoriteImage && ActionCounter.getLikeCount(template.newsKey) == 0) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_normal);
        }

        if (null != thumbImage && null != template && !TextUtils.isEmpty(template.imageUrls)) {
            // Only the first entry of the "|"-separated list is shown; "a.jpg|b.jpg" displays
            // a.jpg.
            List<String> thumbnails = StringSplitter.split(template.imageUrls, "|");

            if (thumbnails.size() >= 1) {
                ImageDisplayer.getInstance().display(
                        thumbnails.get(0),
                        thumbImage,
                        ImageDisplayOptions.getOptionsForType(getContext(), template.type),
                        getTemplate().scene,
                        getTemplate().subscene);
            }
        }
    }

    private void refreshTexts() {
        // An empty commentCount leaves the label's previous text in place; otherwise the text is
        // parsed as a long and formatted.
        if (null != commentNum && !TextUtils.isEmpty(template.commentCount)) {
            commentNum.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(template.commentCount)));
        }
        if (titleView != null) {
            // A missing or empty title hides the title view instead of showing blank text.
            if (template != null && !TextUtils.isEmpty(template.title)) {
                titleView.setText(template.title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    protected void refreshLikeCounts() {
        // Empty counts leave the old label text. Non-empty counts must be numeric or Long.valueOf
        // throws.
        if (null != likesNum && !TextUtils.isEmpty(template.likesCount)) {
            likesNum.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(template.likesCount)));
        }
        if (null != buryNum && !TextUtils.isEmpty(template.buryCount)) {
            buryNum.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(template.buryCount)));
        }
        // The reply comes back on statusListener tagged with that listener's generation and is
        // applied in handleStatusList.
        StatusFetcher.fetchStatus(getContext(), template.newsKey, statusListener);
    }

    /**
     * The theme argument is a resource id, read as an array whose entries sit at the NewsSDKTheme
     * styleable indexes.
     */
    protected void applyTextColors(int theme) {
        // 赞踩数目字色
        if (null != likesNum) {
            // The selected state always uses the fixed highlight colour; a theme colour can
            // override only the unselected colour.
            if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                likesNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                likesNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                // A returned 0 means the theme array could not be read, so the normal colour set
                // just above stays.
                int color = getThemeSecordLevelColor(getContext(), theme);
                if (color != 0) {
                    likesNum.setTextColor(color);
                }
            }
        }
        if (null != buryNum) {
            if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                buryNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                buryNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                int color = getThemeSecordLevelColor(getContext(), theme);
                if (color != 0) {
                    buryNum.setTextColor(color);
                }
            }
        }
        // readState 0 is unread and 1 is read. Any other value leaves the title colour unchanged.
        switch (template.readState) {
            case 0:
                if (null != titleView && !TextUtils.isEmpty(template.title)) {
                    titleView.setTextColor(Color.parseColor("#2C2C2C"));
                    int color = getThemeFontColor(getContext(), theme);
                    if (color != 0) {
                        titleView.setTextColor(color);
                    }
                }
                break;
            case 1:
                if (null != titleView && !TextUtils.isEmpty(template.title)) {
                    titleView.setTextColor(Color.parseColor("#878787"));
                    int color = getThemeHasReadFontColor(getContext(), theme);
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
     * Returns 0 when the array cannot be obtained, because the exception is swallowed. Otherwise
     * it returns the entry's colour, or the fallback when the entry has no colour. Callers treat 0
     * as "keep the default".
     */
    private static int getThemeFontColor(Context context, int theme) {
        TypedArray a = null;
        try {
            a = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        if (null == a) {
            return 0;
        }
        int color = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color,
                0x2C2C2C);
        // The TypedArray is recycled once the one colour is read; it must not be used after this.
        a.recycle();
        return color;
    }

    /**
     * Same lookup as getThemeFontColor, for the read-title colour entry.
     */
    private static int getThemeHasReadFontColor(Context context, int theme) {
        TypedArray a = null;
        try {
            a = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        if (null == a) {
            return 0;
        }
        int color = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread,
                0x2C2C2C);
        a.recycle();
        return color;
    }

    /**
     * Public, so other code can use the same second-level colour lookup; 0 again means the theme
     * array was unavailable.
     */
    public static int getThemeSecordLevelColor(Context context, int theme) {
        TypedArray a = null;
        try {
            a = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        if (null == a) {
            return 0;
        }
        int color = a.getColor(
                R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level,
                0x979797);
        a.recycle();
        return color;
    }

    @Override
    public void onResume() {
        if (debug) {
            Logger.logDebug("ContainerNews15", "onResume " + (template != null ? template.title : " unknown"));
        }
        // Before any bind the template is null and a resume does nothing. After a bind, icons,
        // colours and counts are redrawn and the counts are fetched again.
        if (null != template) {
            applyTemplate(template);
        }
    }

    @Override
    public void onPause() {
        if (debug) {
            Logger.logDebug("ContainerNews15", "onPause " + (template != null ? template.title : " unknown"));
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

    @Override
    public void onFocus(boolean focus) {
    }

    /**
     * Texts and colours are refreshed first. If the scene style array cannot be read, the method
     * returns there and the icons keep their current images.
     */
    @Override
    public void onThemeChanged() {
        refreshTexts();
        applyTextColors(this.sceneRStyle);
        TypedArray a = null;
        try {
            a = getResources().obtainTypedArray(this.sceneRStyle);
        } catch (Exception e) {
        }
        if (null == a) {
            return;
        }

        // All drawables and the colour are read before recycle below, since the TypedArray cannot
        // be read after it.
        Drawable drawableLikesNormal = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_likes_normal_white);
        Drawable drawableBuryNormal = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_bury_normal_white);
        Drawable drawableComment = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);
        Drawable drawableRepost = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_share_normal_white);
        Drawable drawableFavorite = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_favorite_normal_white);
        int secordLevelColor = a.getColor(
                R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level,
                0x979797);
        a.recycle();

        if (null != likesImage) {
            // Selected like, bury and favourite icons use fixed resources in every theme; only the
            // unselected ones come from the theme.
            if (ActionCounter.getZanCount(template.uniqueId) == 1) {
                likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                likesImage.setImageDrawable(drawableLikesNormal);
            }
        }
        if (null != buryImage) {
            if (ActionCounter.getZanCount(template.uniqueId) == 2) {
                buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                buryImage.setImageDrawable(drawableBuryNormal);
            }
        }
        if (null != favoriteImage && ActionCounter.getLikeCount(template.newsKey) == 1) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (null != favoriteImage && ActionCounter.getLikeCount(template.newsKey) == 0) {
            favoriteImage.setImageDrawable(drawableFavorite);
        }
        // These three views are used without null checks, so initView must have run; they always
        // take the theme's values.
        commentNum.setTextColor(secordLevelColor);
        commentImage.setImageDrawable(drawableComment);
        repostImage.setImageDrawable(drawableRepost);
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // The enable flag is not read here. The first thumbnail is asked for again with the same
        // options as refreshActionIcons uses.
        if (null != thumbImage && null != template && !TextUtils.isEmpty(template.imageUrls)) {
            List<String> thumbnails = StringSplitter.split(template.imageUrls, "|");

            if (thumbnails.size() >= 1) {
                ImageDisplayer.getInstance().display(
                        thumbnails.get(0),
                        thumbImage,
                        ImageDisplayOptions.getOptionsForType(getContext(), template.type),
                        template.scene,
                        template.subscene);
            }
        }
    }

    /**
     * Example: accepted at 1000 ms, a click at 1300 ms is dropped (300 < 500), and one at 1600 ms
     * is accepted and becomes the new reference. Uptime does not jump with wall-clock changes.
     */
    private boolean isClickThrottled() {
        long nowTime = SystemClock.uptimeMillis();
        long timeD = nowTime - lastClickTime;
        if (Math.abs(timeD) < clickInterval) {
            return true;
        }
        lastClickTime = nowTime;
        return false;
    }

    /**
     * Static and holding the card only weakly, so queued messages do not keep a discarded card
     * alive.
     */
    private static class NewsHandler extends Handler {
        WeakReference<ContainerNews15> newsRef;

        public NewsHandler(ContainerNews15 news) {
            this.newsRef = new WeakReference<ContainerNews15>(news);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // If the card has been collected, the message is dropped.
            ContainerNews15 news = newsRef.get();
            if (null == news) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Action replies carry no generation and are always applied, using the card's
                    // current actionType.
                    news.handleActionResponse((Result) msg.obj);
                    break;
                case 1:
                    // Only a status reply fetched under the current bind is applied; any other is
                    // ignored.
                    if (msg.arg1 == news.bindGeneration) {
                        news.handleStatusList((List<Item>) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * The reply is read against actionType as set by the latest click on this card. Like and bury
     * labels are handled in two separate blocks, and each changes only when the action concerns
     * it.
     */
    private void handleActionResponse(Result result) {
        // 赞或取消赞成功，使用服务端返回的数目
        if (result.errno == 0 && (actionType == 1 || actionType == 3)) {
            // On success the server's count replaces both the label and the stored likesCount,
            // which is then persisted; result.data must be numeric text.
            likesNum.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(result.data)));
            template.likesCount = result.data;
            ItemCache.persistItemForce(template);
        } else if (result != null && result.errno == 0 || actionType != 1) {
            // 取消赞失败时恢复原数目
            if ((result == null || result.errno != 0) && actionType == 3) {
                // The condition above is (success) or (actionType not 1), since && binds tighter
                // than ||. Inside it only a failed undo-like changes anything, restoring the
                // stored count: with "12" stored, the label goes back to 12.
                likesNum.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.likesCount)));
            }
        } else {
            // 赞失败时本地 +1
            likesNum.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.likesCount) + 1));
        }
        // 踩或取消踩成功，使用服务端返回的数目
        if (result.errno == 0 && (actionType == 2 || actionType == 4)) {
            // Same rule for bury: server count on success for actionType 2 or 4; a failed
            // undo-bury restores the stored count; a failed bury shows stored + 1 without storing
            // it.
            buryNum.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(result.data)));
            template.buryCount = result.data;
            ItemCache.persistItemForce(template);
        } else if (result != null && result.errno == 0 || actionType != 2) {
            // 取消踩失败时恢复原数目
            if ((result == null || result.errno != 0) && actionType == 4) {
                buryNum.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.buryCount)));
            }
        } else {
            // 踩失败时本地 +1
            buryNum.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(template.buryCount) + 1));
        }
        // Colours are reapplied after the labels change, so the selected state keeps its highlight
        // colour.
        applyTextColors(sceneRStyle);
    }

    private void handleStatusList(List<Item> result) {
        // Only a reply with exactly one item is used; an empty or larger list leaves the labels as
        // they are.
        if (result.size() != 1) {
            return;
        }
        // 服务端赞踩都为0时保留本地数目
        if (result.get(0).likes.equals("0") && result.get(0).dislikes.equals("0")) {
            if (!TextUtils.isEmpty(template.likesCount)) {
                likesNum.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(template.likesCount)));
            }
            if (!TextUtils.isEmpty(template.buryCount)) {
                buryNum.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(template.buryCount)));
            }
        } else {
            // Any non-zero server count replaces both labels and the stored counts, which are then
            // persisted. Example: likes "5" and dislikes "0" show 5 and 0. The texts must be
            // numeric for Long.valueOf.
            likesNum.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(result.get(0).likes)));
            buryNum.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(result.get(0).dislikes)));
            template.likesCount = result.get(0).likes;
            template.buryCount = result.get(0).dislikes;
            ItemCache.persistItemForce(template);
        }
        applyTextColors(sceneRStyle);
    }

    /**
     * Moves the action reply from the fetch callback onto the handler's thread as message 0.
     */
    private class WrapperResponseListener implements InfoCallback {
        @Override
        public void onResponse(Request request, Result result) {
            // Callbacks for any other request type are ignored and no message is sent.
            if (!(request instanceof UrlActionUrl)) {
                return;
            }
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    private class WrapperStatusListener implements StatusCallback {
        /**
         * Set from bindGeneration when the listener is made, so each listener keeps the generation
         * of the bind that made it.
         */
        private final int generation = bindGeneration;

        @Override
        public void onStatus(Request req, List<Item> vec) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = vec;
            // The generation goes in arg1, and NewsHandler compares it with the card's current
            // bindGeneration before applying the list.
            msg.arg1 = generation;
            handler.sendMessage(msg);
        }
    }
}
