/*
 * Renders one list card for a text item whose body is JSON with a "text" field, offering like,
 * bury, comment, favourite and share actions. initView inflates the layout and caches child views;
 * updateView binds a NewsItem, wires click listeners and paints icons, counts, text colors and
 * theme. Vote state lives in ActionCounter keyed by uniqueId (0 none, 1 liked, 2 buried), and
 * favourite state is keyed by newsId. Server replies arrive through StatusFetcher callbacks that
 * post Messages to NewsHandler, so onActionResult and onStatusResult run on the main looper.
 * actionType remembers the last vote request, and bindGeneration lets stale status replies be
 * dropped after a rebind.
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
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.share.ShareData;
import com.qihoo360.newssdk.share.ShareDialog;
import com.qihoo360.newssdk.util.BundleUtils;
import com.qihoo360.newssdk.util.InstallCountFormatter;
import com.qihoo360.newssdk.util.Logger;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ContainerNews14 extends ThemedContainerView {

    /**
     * Read once when the class loads; it only gates the debug logging in onResume and onPause.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();
    /**
     * Minimum gap in milliseconds between accepted taps on the card body, enforced by
     * isClickThrottled.
     */
    private long clickIntervalMillis = 500;
    /**
     * Uptime of the last accepted card tap; it is updated only when a tap passes the throttle.
     */
    private long lastClickTime;

    public ContainerNews14(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerNews14(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews14(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This initializer runs after the super constructor, so it replaces the handler built in
     * initView. Messages already sent to that earlier handler still reach this view, because it
     * holds its own weak reference to it.
     */
    private NewsHandler handler = new NewsHandler(this);

    /**
     * Holds the view only weakly, so queued replies do not keep a detached card alive. what 0
     * carries a vote reply and what 1 carries a status reply.
     */
    private static class NewsHandler extends Handler {
        WeakReference<ContainerNews14> newsRef;

        public NewsHandler(ContainerNews14 news) {
            newsRef = new WeakReference<ContainerNews14>(news);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the view has already been collected, the reply is discarded.
            ContainerNews14 news = newsRef.get();
            if (news == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    news.onActionResult((StatusFetcher.Result) msg.obj);
                    break;
                case 1:
                    // arg1 is the generation captured by the listener that made the request. If
                    // the card was rebound in the meantime, the numbers differ and the reply is
                    // ignored; for example, a request sent at generation 3 and answered after a
                    // rebind to 4 is dropped. Vote replies (what 0) get no such check.
                    if (msg.arg1 == news.bindGeneration) {
                        news.onStatusResult((List<StatusFetcher.Item>) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * The item currently shown; null until the first updateView. The vote, favourite and share
     * listeners read it without a null check, so they assume an item is bound.
     */
    private NewsItem newsItem;

    private ViewGroup rootLayout;
    private TextView titleView;
    // 内容
    private TextView contentView;
    // 顶
    private RelativeLayout likesContainer;
    private ImageView likesImage;
    private TextView likesCountView;
    // 踩
    private RelativeLayout buryContainer;
    private ImageView buryImage;
    private TextView buryCountView;
    // 评论
    private RelativeLayout commentContainer;
    private ImageView commentImage;
    private TextView commentCountView;

    // 赞 +1/-1 提示
    private TextView likesAddOneView;

    // 踩 +1/-1 提示
    private TextView buryAddOneView;
    // 收藏
    private ImageView favoriteImage;
    // 转发
    private ImageView repostImage;
    // 收藏
    private ViewGroup favoriteContainer;
    // 转发
    private ViewGroup repostContainer;

    // 显示的动画
    protected Animation scoreAnimation;

    /**
     * Inflates the card layout into this view and caches every child view used later. Share and
     * favourite visibility are decided once here, not on each bind.
     */
    @Override
    public void initView(BaseTemplate tpl) {
        // updateView runs inside the super constructor, before the field initializers; its count
        // reply comes back on a fetch thread and is posted to handler
        statusListener = new WrapperStatusListener();
        handler = new NewsHandler(this);
        inflate(getContext(), R.layout.newssdk_container_news_14, this);
        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_14);
        // 笑话内容
        contentView = (TextView) findViewById(R.id.jokes_content_14);

        likesContainer = (RelativeLayout) findViewById(R.id.action_likes_container_14);
        likesImage = (ImageView) findViewById(R.id.action_likes_image_14);
        likesCountView = (TextView) findViewById(R.id.likes_num_14);
        buryContainer = (RelativeLayout) findViewById(R.id.action_bury_container_14);
        buryImage = (ImageView) findViewById(R.id.action_bury_image_14);
        buryCountView = (TextView) findViewById(R.id.bury_num_14);
        commentContainer = (RelativeLayout) findViewById(R.id.action_comment_container_14);
        commentImage = (ImageView) findViewById(R.id.action_comment_image_14);
        commentCountView = (TextView) findViewById(R.id.comment_num_14);

        //收藏 转发图标
        favoriteImage = (ImageView) findViewById(R.id.action_favorite_14);
        repostImage = (ImageView) findViewById(R.id.action_repost_14);
        favoriteContainer = (ViewGroup) findViewById(R.id.action_favoritelayout_14);
        repostContainer = (ViewGroup) findViewById(R.id.action_repostlayout_14);

        // Share stays visible only when a share mode flag is on and a share interface is
        // registered; otherwise both the icon and its container are hidden.
        boolean ifSupportShare = NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2();
        if (ifSupportShare && NewsSDK.getShareInterface() == null) {
            ifSupportShare = false;
        }
        if (!ifSupportShare) {
            repostImage.setVisibility(View.GONE);
            repostContainer.setVisibility(GONE);
        }

        // Favourite is made visible only when the flag is on and an interface is registered;
        // otherwise it keeps its layout default visibility.
        boolean ifSupportFavourite = NewsSDK.isSupportFavourite();
        if (ifSupportFavourite && NewsSDK.getFavouriteInterface() == null) {
            ifSupportFavourite = false;
        }
        if (ifSupportFavourite) {
            favoriteImage.setVisibility(View.VISIBLE);
            favoriteContainer.setVisibility(VISIBLE);
        }

        likesAddOneView = (TextView) findViewById(R.id.likes_addone_14);
        buryAddOneView = (TextView) findViewById(R.id.bury_addone_14);

        // One animation instance is shared by both the +1/-1 labels; each click restarts it on the
        // label it targets.
        scoreAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_add_score_anim);

    }

    /**
     * Rebinds only when handed a different NewsItem instance (identity, not equality);
     * non-NewsItem templates and null are ignored. The generation is bumped and a new listener is
     * created before any fetch starts, so replies for the previous item are dropped.
     */
    @Override
    public void updateView(BaseTemplate tpl) {
        if (tpl == null) {
            return;
        }
        if (tpl instanceof NewsItem) {
            NewsItem newItem = (NewsItem) tpl;
            if (newsItem == newItem) {
                return;
            }
            newsItem = (NewsItem) tpl;
            // For example, the generation goes from 2 to 3, the listener built on the next line
            // captures 3, and the status fetch made by refreshCounts is tagged 3.
            bindGeneration++;
            statusListener = new WrapperStatusListener();
            PageRegistry.register(newsItem.scene, newsItem.subscene, newsItem.uniqueId, this);
            // The check comes after registration and the field changes, so a call off the main
            // thread throws with newsItem already replaced.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("must called in Main thread");
            }
            // Order of steps: listeners, then icon states, text, counts (which also starts a
            // status fetch) and colors. onThemeChanged runs last and repaints unselected icons
            // with themed drawables, overriding the defaults set by refreshActionStates.
            bindClickListeners();
            refreshActionStates();
            refreshContent();
            refreshCounts();
            refreshTextColors(sceneRStyle);
            onThemeChanged();
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        return newsItem;
    }

    /**
     * Installs one listener per control. Each listener reads the newsItem field when clicked, not
     * when bound, so after a rebind they act on the new item.
     */
    private void bindClickListeners() {
        if (rootLayout != null) {
            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only taps on the card body are throttled; the vote, comment, favourite and
                    // share controls are not.
                    if (isClickThrottled()) {
                        return;
                    }
                    if (newsItem != null) {
                        // Marks the item read and persists it, then repaints in read colors before
                        // launching the detail page and reporting the click.
                        newsItem.readState = 1;
                        ItemCache.persistItemForce(newsItem);
                        refreshContent();
                        refreshTextColors(sceneRStyle);
                        ActivityLauncher.launch(getContext(), newsItem);
                        ReportHelper.reportNewsClickSimple(getContext(), newsItem, null);
                    }
                }
            });
        }

        if (likesContainer != null) {
            likesContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the vote state (0 none, 1 liked, 2 buried). With state 2, the inner
                    // else-if branch runs: it shows a toast and refetches the server status. State
                    // 0 casts a like, and state 1 undoes it.
                    if (ActionCounter.getZanCount(newsItem.uniqueId) == 2) {
                        if (ActionCounter.getZanCount(newsItem.uniqueId) == 1) {
                            showToast("您已经赞过");
                            StatusFetcher.fetchStatus(getContext(), newsItem.newsId, statusListener);
                        } else if (ActionCounter.getZanCount(newsItem.uniqueId) == 2) {
                            showToast("您已经踩过");
                            StatusFetcher.fetchStatus(getContext(), newsItem.newsId, statusListener);
                        }
                    } else if (ActionCounter.getZanCount(newsItem.uniqueId) == 0) {
                        // The state is stored before any request, so the next tap on this control
                        // takes the undo branch even while the reply is pending.
                        ActionCounter.setZanCount(newsItem.uniqueId, 1);
                        likesCountView.setTextColor(getResources().getColor(R.color.likes_bury_num));
                        likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                        animation.setFillAfter(true);
                        likesImage.startAnimation(animation);
                        likesAddOneView.setText("+1");
                        // Stops the bury label's animation so only one floating label shows.
                        buryAddOneView.clearAnimation();
                        likesAddOneView.setVisibility(View.VISIBLE);
                        likesAddOneView.startAnimation(scoreAnimation);

                        // A new Handler on the current (main) thread hides the +1 label 500 ms
                        // later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                likesAddOneView.setVisibility(View.GONE);
                            }
                        }, 500);

                        // Action codes sent to the server: 1 like, 2 bury, 3 undo like, 4 undo
                        // bury. When online, the count shown is settled in onActionResult. When
                        // offline, the stored count + 1 is shown and kept in ActionCounter, and
                        // newsItem.likesCount stays unchanged. For example, "41" is shown as 42.
                        // An empty count counts as 0, and a non-numeric count throws.
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            actionType = 1;
                            StatusFetcher.fetchInfo(getContext(), newsItem.newsId, newsItem.contentId, "list", actionType, responseListener);
                        } else {
                            likesCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(newsItem.likesCount) + 1));
                            ActionCounter.setZanNum(newsItem.uniqueId, (int) storedCount(newsItem.likesCount) + 1);
                        }
                    } else if (ActionCounter.getZanCount(newsItem.uniqueId) == 1) {
                        // Undo: the state returns to 0, and onThemeChanged then repaints the
                        // now-unselected icon with the themed drawable.
                        ActionCounter.setZanCount(newsItem.uniqueId, 0);
                        likesCountView.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                        likesImage.setImageResource(R.drawable.newssdk_hand_up);
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                        animation.setFillAfter(true);
                        likesImage.startAnimation(animation);
                        onThemeChanged();
                        likesAddOneView.setText("-1");
                        likesAddOneView.setVisibility(View.VISIBLE);
                        likesAddOneView.startAnimation(scoreAnimation);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                likesAddOneView.setVisibility(View.GONE);
                            }
                        }, 500);
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            // Code 3 undoes a like; the reply is settled in onActionResult.
                            actionType = 3;
                            StatusFetcher.fetchInfo(getContext(), newsItem.newsId, newsItem.contentId, "list", actionType, responseListener);
                        } else {
                            // Offline undo shows the stored count itself, for example "41" stays
                            // 41, since the offline +1 never changed newsItem.likesCount.
                            likesCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(newsItem.likesCount)));
                            ActionCounter.setZanNum(newsItem.uniqueId, (int) storedCount(newsItem.likesCount));
                        }
                    }
                }
            });
        }

        if (buryContainer != null) {
            buryContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Bury mirrors like, with the roles reversed. State 1 shows a toast and
                    // refetches status, 0 casts a bury (code 2), and 2 undoes it (code 4). Offline
                    // counts go to setCaiNum.
                    if (ActionCounter.getZanCount(newsItem.uniqueId) == 1) {
                        if (ActionCounter.getZanCount(newsItem.uniqueId) == 1) {
                            showToast("您已经赞过");
                            StatusFetcher.fetchStatus(getContext(), newsItem.newsId, statusListener);
                        } else if (ActionCounter.getZanCount(newsItem.uniqueId) == 2) {
                            showToast("您已经踩过");
                            StatusFetcher.fetchStatus(getContext(), newsItem.newsId, statusListener);
                        }
                    } else if (ActionCounter.getZanCount(newsItem.uniqueId) == 0) {
                        ActionCounter.setZanCount(newsItem.uniqueId, 2);
                        buryCountView.setTextColor(getResources().getColor(R.color.likes_bury_num));
                        buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                        animation.setFillAfter(true);
                        buryImage.startAnimation(animation);
                        // The bury label shows +1 and the like label's animation is cleared, so
                        // only this label floats.
                        buryAddOneView.setText("+1");
                        likesAddOneView.clearAnimation();
                        buryAddOneView.setVisibility(View.VISIBLE);
                        buryAddOneView.startAnimation(scoreAnimation);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                buryAddOneView.setVisibility(View.GONE);
                            }
                        }, 500);
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            actionType = 2;
                            StatusFetcher.fetchInfo(getContext(), newsItem.newsId, newsItem.contentId, "list", actionType, responseListener);
                        } else {
                            // Offline bury shows the stored count + 1, for example "7" becomes 8,
                            // and stores that in ActionCounter without changing
                            // newsItem.buryCount.
                            buryCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(newsItem.buryCount) + 1));
                            ActionCounter.setCaiNum(newsItem.uniqueId, (int) storedCount(newsItem.buryCount) + 1);
                        }
                    } else if (ActionCounter.getZanCount(newsItem.uniqueId) == 2) {
                        ActionCounter.setZanCount(newsItem.uniqueId, 0);
                        buryCountView.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                        buryImage.setImageResource(R.drawable.newssdk_hand_down);
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                        animation.setFillAfter(true);
                        buryImage.startAnimation(animation);
                        onThemeChanged();
                        buryAddOneView.setText("-1");
                        buryAddOneView.setVisibility(View.VISIBLE);
                        buryAddOneView.startAnimation(scoreAnimation);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                buryAddOneView.setVisibility(View.GONE);
                            }
                        }, 500);
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            actionType = 4;
                            StatusFetcher.fetchInfo(getContext(), newsItem.newsId, newsItem.contentId, "list", actionType, responseListener);
                        } else {
                            // Offline undo of a bury shows the stored count unchanged.
                            buryCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(newsItem.buryCount)));
                            ActionCounter.setCaiNum(newsItem.uniqueId, (int) storedCount(newsItem.buryCount));
                        }
                    }
                }
            });
        }

        if (commentContainer != null) {
            commentContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applies the same read marking as the card body, but without the click
                    // throttle.
                    if (newsItem != null) {
                        newsItem.readState = 1;
                        ItemCache.persistItemForce(newsItem);
                        refreshContent();
                        refreshTextColors(sceneRStyle);
                        String COMMEND_STR = "#QIHOO360COMMENT";
                        // The original url is saved, and the suffix is appended only for the
                        // launch and then restored, so the stored item keeps its plain url. The
                        // endsWith check keeps the suffix from being doubled when it is already
                        // present.
                        String newsItemClone = newsItem.url;
                        if (!newsItem.url.endsWith(COMMEND_STR)) {
                            newsItem.url += COMMEND_STR;
                        }
                        ActivityLauncher.launch(getContext(), newsItem);
                        newsItem.url = newsItemClone;
                        // Reported with the comment parameter, so it is counted as a comment entry
                        // rather than a plain click.
                        ReportHelper.reportNewsClickSimple(getContext(), newsItem, ExtUrlParams.buildCommentParam());
                    }
                }
            });
        }

        // 收藏
        if (favoriteContainer != null) {
            favoriteContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles favourite state 1↔0 under newsId. Any other stored value leaves
                    // everything unchanged. The exported interface is told about the add or delete
                    // only when one is registered.
                    FavouriteInterface exportFavourite = NewsSDK.getFavouriteInterface();
                    if (ActionCounter.getLikeCount(newsItem.newsId) == 1) {
                        favoriteImage.setImageResource(R.drawable.newssdk_favorite_normal);
                        ActionCounter.setLikeCount(newsItem.newsId, 0);
                        if (exportFavourite != null && newsItem != null) {
                            exportFavourite.delete(BundleUtils.buildShareBundle(newsItem));
                        }
                    } else if (ActionCounter.getLikeCount(newsItem.newsId) == 0) {
                        favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
                        ActionCounter.setLikeCount(newsItem.newsId, 1);
                        if (exportFavourite != null && newsItem != null) {
                            exportFavourite.add(BundleUtils.buildShareBundle(newsItem));
                        }
                    }
                }
            });
        }

        // 转发
        if (repostContainer != null) {
            repostContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String content = "";
                        // The shared body text comes from the JSON "text" field only for the
                        // "duanzi" channel; other channels share an empty content. Any exception,
                        // such as bad JSON or a null channel, is caught, and no dialog is shown.
                        if (newsItem.channel.equals("duanzi")) {
                            JSONObject jsonObject = new JSONObject(newsItem.getJsonContent());
                            content = jsonObject.optString("text");
                        }
                        ShareData shareData = new ShareData();
                        shareData.title = newsItem.title;
                        shareData.url = newsItem.url;
                        // The share url is built by appending with "&", so it expects the url to
                        // already carry a query. For example, "…?id=5" becomes
                        // "…?id=5&act=share&to=urlshare".
                        shareData.shareUrl = newsItem.url + "&act=share&to=urlshare";
                        shareData.content = content;
                        shareData.type = "joke";

                        PageInfo pageInfo = new PageInfo();
                        pageInfo.scene = newsItem.scene;
                        pageInfo.subscene = newsItem.subscene;
                        pageInfo.referScene = newsItem.referScene;
                        pageInfo.referSubscene = newsItem.referSubscene;
                        pageInfo.stype = newsItem.stype;

                        // The image field carries the report context (scene, subscene, refer scene
                        // and stype), not a picture.
                        shareData.image = pageInfo;
                        shareData.extra = "list";
                        ShareDialog.create(getContext(), repostContainer, null, false).show2(shareData);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Repaints a bound item from ActionCounter and its cached fields, with the same icon logic as
     * refreshActionStates. It then redraws text, colors and theme and refetches counts through the
     * current statusListener.
     */
    private void bindItem(NewsItem tpl) {
        newsItem = tpl;
        if (likesImage != null) {
            if (ActionCounter.getZanCount(newsItem.uniqueId) == 1) {
                likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                likesImage.setImageResource(R.drawable.newssdk_hand_up);
            }
        }
        if (buryImage != null) {
            if (ActionCounter.getZanCount(newsItem.uniqueId) == 2) {
                buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                buryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        if (favoriteImage != null && ActionCounter.getLikeCount(newsItem.newsId) == 1) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (favoriteImage != null && ActionCounter.getLikeCount(newsItem.newsId) == 0) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_normal);
        }
        refreshContent();
        refreshTextColors(sceneRStyle);
        onThemeChanged();
        refreshCounts();
    }

    private long lastToastTime = 0;

    /**
     * Parses a stored count string: empty or null gives 0, "41" gives 41, and a non-numeric string
     * throws NumberFormatException.
     */
    private static long storedCount(String count) {
        return TextUtils.isEmpty(count) ? 0 : Long.valueOf(count);
    }

    /**
     * Drops any toast requested within 2000 ms of the last one shown, by wall clock; abs() also
     * suppresses toasts if the clock moved backwards by less than that. Shown toasts use a custom
     * centered layout.
     */
    private void showToast(String toast) {
        long curTime = System.currentTimeMillis();
        if (Math.abs(curTime - lastToastTime) < 2000) {
            return;
        }
        lastToastTime = curTime;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_toast_layout,
                (ViewGroup) findViewById(R.id.news_toast_layout));
        TextView textView = (TextView) view.findViewById(R.id.news_toast_text);
        textView.setText(toast);
        Toast toastStart = new Toast(getContext());
        toastStart.setGravity(Gravity.CENTER, 0, 0);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(view);
        toastStart.show();
    }

    /**
     * Sets default selected/unselected drawables from the stored vote and favourite states;
     * onThemeChanged later swaps the unselected ones for themed drawables.
     */
    private void refreshActionStates() {
        if (likesImage != null) {
            if (ActionCounter.getZanCount(newsItem.uniqueId) == 1) {
                likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                likesImage.setImageResource(R.drawable.newssdk_hand_up);
            }
        }
        if (buryImage != null) {
            if (ActionCounter.getZanCount(newsItem.uniqueId) == 2) {
                buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                buryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        if (favoriteImage != null && ActionCounter.getLikeCount(newsItem.newsId) == 1) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (favoriteImage != null && ActionCounter.getLikeCount(newsItem.newsId) == 0) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_normal);
        }
    }

    /**
     * The comment count is updated only when non-empty, and a non-numeric value throws. The
     * content text comes from the JSON "text" field; parse errors are swallowed, and an empty text
     * leaves whatever the view showed before.
     */
    private void refreshContent() {
        if (commentCountView != null) {
            if (!TextUtils.isEmpty(newsItem.commentCount)) {
                commentCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(newsItem.commentCount)));
            }
        }
        if (titleView != null) {
            if (newsItem != null && !TextUtils.isEmpty(newsItem.title)) {
                titleView.setText(newsItem.title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        if (contentView != null) {
            if (newsItem != null && !TextUtils.isEmpty(newsItem.getJsonContent())) {
                JSONObject jsonObject;
                String textStr = null;
                try {
                    jsonObject = new JSONObject(newsItem.getJsonContent());
                    if (jsonObject != null) {
                        textStr = jsonObject.optString("text");
                        if (!TextUtils.isEmpty(textStr)) {
                            contentView.setText(textStr);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }

    }

    /**
     * Shows cached counts at once, then asks the server. The reply travels through statusListener
     * and the handler (what 1) to onStatusResult, if the generation still matches.
     */
    protected void refreshCounts() {
        if (likesCountView != null && !TextUtils.isEmpty(newsItem.likesCount)) {
            likesCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(newsItem.likesCount)));
        }
        if (buryCountView != null && !TextUtils.isEmpty(newsItem.buryCount)) {
            buryCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(newsItem.buryCount)));
        }
        StatusFetcher.fetchStatus(getContext(), newsItem.newsId, statusListener);
    }

    /**
     * A vote count in its active state gets the highlight color. Otherwise it gets the normal
     * color, overridden by the theme's second-level color when that is non-zero. Title and content
     * colors follow readState (0 unread, 1 read); any other value leaves them untouched.
     */
    protected void refreshTextColors(int rstyle) {
        if (likesCountView != null) {
            if (ActionCounter.getZanCount(newsItem.uniqueId) == 1) {
                likesCountView.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                likesCountView.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));

                int color = getThemeSecordLevelColor(getContext(), rstyle);
                if (color != 0) {
                    likesCountView.setTextColor(color);
                }
            }
        }
        if (buryCountView != null) {
            if (ActionCounter.getZanCount(newsItem.uniqueId) == 2) {
                buryCountView.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                buryCountView.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));

                int color = getThemeSecordLevelColor(getContext(), rstyle);
                if (color != 0) {
                    buryCountView.setTextColor(color);
                }
            }
        }
        switch (newsItem.readState) {
            case 0: // 未读
                if (titleView != null && !TextUtils.isEmpty(newsItem.title)) {
                    titleView.setTextColor(Color.parseColor("#2c2c2c"));

                    int color = getFontColor(getContext(), rstyle);
                    if (color != 0) {
                        titleView.setTextColor(color);
                    }
                }

                if (contentView != null && !TextUtils.isEmpty(newsItem.getJsonContent())) {
                    contentView.setTextColor(Color.parseColor("#2c2c2c"));

                    int color = getFontColor(getContext(), rstyle);
                    if (color != 0) {
                        contentView.setTextColor(color);
                    }
                }
                break;
            case 1: // 已读
                if (titleView != null && !TextUtils.isEmpty(newsItem.title)) {
                    titleView.setTextColor(Color.parseColor("#878787"));

                    int color = getReadFontColor(getContext(), rstyle);
                    if (color != 0) {
                        titleView.setTextColor(color);
                    }
                }

                if (contentView != null && !TextUtils.isEmpty(newsItem.getJsonContent())) {
                    contentView.setTextColor(Color.parseColor("#878787"));

                    int color = getReadFontColor(getContext(), rstyle);
                    if (color != 0) {
                        contentView.setTextColor(color);
                    }
                }
                break;
        }
    }

    /**
     * Obtains the typed array for the theme style id and reads the common font color. It returns 0
     * when the array can't be obtained, and callers then keep their hardcoded fallback color. The
     * array is recycled after the single read.
     */
    private static int getFontColor(Context context, int rstyle) {
        TypedArray themedAttributes = null;
        try {
            themedAttributes = context.getResources().obtainTypedArray(rstyle);
        } catch (Exception e) {
        }
        if (themedAttributes == null) {
            return 0;
        }
        final int color = themedAttributes.getColor(
                R.styleable.NewsSDKTheme_newssdk_common_font_color, 0x2c2c2c);
        themedAttributes.recycle();
        return color;
    }

    /**
     * Same as getFontColor but reads the read-state font color; it returns 0 when the theme array
     * is unavailable.
     */
    private static int getReadFontColor(Context context, int rstyle) {
        TypedArray themedAttributes = null;
        try {
            themedAttributes = context.getResources().obtainTypedArray(rstyle);
        } catch (Exception e) {
        }
        if (themedAttributes == null) {
            return 0;
        }
        final int color = themedAttributes.getColor(
                R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0x2c2c2c);
        themedAttributes.recycle();
        return color;
    }

    /**
     * Reads the second-level font color from the theme style; it returns 0 when the typed array
     * can't be obtained, so callers skip the override.
     */
    public static int getThemeSecordLevelColor(Context context, int rstyle) {
        TypedArray themedAttributes = null;
        try {
            themedAttributes = context.getResources().obtainTypedArray(rstyle);
        } catch (Exception e) {
        }

        if (themedAttributes == null) {
            return 0;
        }
        final int color = themedAttributes.getColor(
                R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x979797);
        themedAttributes.recycle();
        return color;
    }

    /**
     * Interprets a vote reply against actionType. On success for 1 or 3, res.data is the new like
     * count, which is shown, stored on the item and persisted. On failure, a like shows stored + 1
     * (for example "41" shows 42) and an undo shows the stored count. The second block handles
     * bury codes 2 and 4 the same way.
     */
    private void onActionResult(StatusFetcher.Result res) {
        // Only one actionType is remembered, so a reply is read against whatever vote was clicked
        // last when it arrives.
        if (res.errno == 0 && (actionType == 1 || actionType == 3)) {
            likesCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(res.data)));
            newsItem.likesCount = res.data;
            ItemCache.persistItemForce(newsItem);
        } else if (res != null && res.errno == 0) {
            // 不做处理
        } else if (actionType == 1 && (res == null || res.errno != 0)) {
            likesCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(newsItem.likesCount) + 1));
        } else if (res != null && res.errno != 0 && actionType == 3) {
            likesCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(newsItem.likesCount)));
        }
        if (res.errno == 0 && (actionType == 2 || actionType == 4)) {
            buryCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(res.data)));
            newsItem.buryCount = res.data;
            ItemCache.persistItemForce(newsItem);
        } else if (res != null && res.errno == 0) {
            // 不做处理
        } else if (actionType == 2 && (res == null || res.errno != 0)) {
            buryCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(newsItem.buryCount) + 1));
        } else if (res != null && res.errno != 0 && actionType == 4) {
            buryCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), storedCount(newsItem.buryCount)));
        }
        // Recolors afterwards, since the vote state may have changed which count is highlighted.
        refreshTextColors(sceneRStyle);
    }

    /**
     * Handles only a single-item list. If both server counts are "0", the cached counts are kept.
     * Otherwise the server's likes and dislikes are shown, stored on the item and persisted; for
     * example, likes "0" with dislikes "3" is adopted.
     */
    private void onStatusResult(List<StatusFetcher.Item> list) {
        if (list.size() == 1) {
            if (list.get(0).likes.equals("0") && list.get(0).dislikes.equals("0")) {
                if (!TextUtils.isEmpty(newsItem.likesCount)) {
                    likesCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(newsItem.likesCount)));
                }
                if (!TextUtils.isEmpty(newsItem.buryCount)) {
                    buryCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(newsItem.buryCount)));
                }
            } else {
                likesCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(list.get(0).likes)));
                buryCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), Long.valueOf(list.get(0).dislikes)));
                newsItem.likesCount = list.get(0).likes;
                newsItem.buryCount = list.get(0).dislikes;
                ItemCache.persistItemForce(newsItem);
            }
            refreshTextColors(sceneRStyle);
        }
    }

    /**
     * Last vote code sent: 1 like, 2 bury, 3 undo like, 4 undo bury; it is 0 before any vote.
     */
    private int actionType;
    /**
     * Incremented once per bind. Having no initializer, it keeps the value set during the super
     * constructor.
     */
    private int bindGeneration;

    /**
     * Captures bindGeneration when created. Each status reply carries that number, so the handler
     * can tell whether it belongs to the current bind.
     */
    private class WrapperStatusListener implements StatusFetcher.StatusCallback {
        private final int generation = bindGeneration;

        @Override
        public void onStatus(Request req, List<StatusFetcher.Item> list) {
            // Hands the list to the main thread through the handler instead of touching views from
            // the callback thread.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = list;
            msg.arg1 = generation;
            handler.sendMessage(msg);
        }
    }

    /**
     * This initializer runs after the super constructor and replaces the listener made there.
     * Because bindGeneration is not reset, the new listener captures the same generation.
     */
    protected WrapperStatusListener statusListener = new WrapperStatusListener();

    /**
     * Forwards only replies whose request is a UrlActionUrl. The message carries no generation,
     * unlike status replies, so it is applied to whichever item is bound when it arrives.
     */
    private class WrapperResponseListener implements StatusFetcher.InfoCallback {
        @Override
        public void onResponse(Request request, StatusFetcher.Result result) {
            if (!(request instanceof UrlActionUrl)) {
                return;
            }
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }


    /**
     * One listener instance is shared by every vote request from this card.
     */
    protected WrapperResponseListener responseListener = new WrapperResponseListener();


    //-----------------------------------------Override--------------------------------------------

    @Override
    public void onResume() {
        if (debugEnabled) {
            Logger.logDebug("ContainerNews14",
                    "onResume " + (newsItem != null ? newsItem.title : " unknown"));
        }
        // Rebinding re-reads ActionCounter and refetches counts, so vote and favourite states
        // changed while paused are shown.
        if (newsItem != null) {
            bindItem(newsItem);
        }
    }

    @Override
    public void onPause() {
        if (debugEnabled) {
            Logger.logDebug("ContainerNews14",
                    "onPause " + (newsItem != null ? newsItem.title : " unknown"));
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
    public void onFocus(boolean bGainFocus) {
    }

    /**
     * Redraws text and colors, then loads themed drawables and the second-level color from
     * sceneRStyle. If the typed array can't be obtained, it returns before touching any icon.
     * Active votes and favourites keep fixed selected drawables, and inactive ones take the themed
     * drawable; a favourite state other than 0 or 1 is left as is.
     */
    @Override
    public void onThemeChanged() {
        refreshContent();
        refreshTextColors(sceneRStyle);
        TypedArray themedAttributes = null;
        try {
            themedAttributes = getContext().getResources().obtainTypedArray(
                    sceneRStyle);
        } catch (Exception e) {
        }
        if (themedAttributes == null) {
            return;
        }
        final Drawable likesNormalDrawable = themedAttributes
                .getDrawable(R.styleable.NewsSDKTheme_newssdk_likes_normal_white);
        final Drawable buryNormalDrawable = themedAttributes
                .getDrawable(R.styleable.NewsSDKTheme_newssdk_bury_normal_white);
        final Drawable commentDrawable = themedAttributes
                .getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);
        final Drawable shareDrawable = themedAttributes
                .getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_share_normal_white);
        final Drawable favoriteDrawable = themedAttributes
                .getDrawable(R.styleable.NewsSDKTheme_newssdk_favorite_normal_white);
        final int secondColor = themedAttributes.getColor(
                R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x979797);
        themedAttributes.recycle();
        if (likesImage != null) {
            if (ActionCounter.getZanCount(newsItem.uniqueId) == 1) {
                likesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                likesImage.setImageDrawable(likesNormalDrawable);
            }
        }
        if (buryImage != null) {
            if (ActionCounter.getZanCount(newsItem.uniqueId) == 2) {
                buryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                buryImage.setImageDrawable(buryNormalDrawable);
            }
        }
        if (favoriteImage != null && ActionCounter.getLikeCount(newsItem.newsId) == 1) {
            favoriteImage.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (favoriteImage != null && ActionCounter.getLikeCount(newsItem.newsId) == 0) {
            favoriteImage.setImageDrawable(favoriteDrawable);
        }
        // Applied unconditionally, so these three views must have been found in initView.
        commentCountView.setTextColor(secondColor);
        commentImage.setImageDrawable(commentDrawable);
        repostImage.setImageDrawable(shareDrawable);

    }

    @Override
    public void onImageEnableChange(boolean enable) {
    }

    /**
     * Uses uptime, which is monotonic. For example, with the last accepted tap at 10,000, a tap at
     * 10,300 is throttled (300 < 500) and does not move lastClickTime, while a tap at 10,600 is
     * accepted and becomes the new reference.
     */
    private boolean isClickThrottled() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - lastClickTime) < clickIntervalMillis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

}
