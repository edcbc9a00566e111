/*
 * Shows a local-news feed inside a vertical LinearLayout and manages the city selection that
 * drives which local channel it shows. loadChannel registers the view with the page, fetch,
 * removal and theme registries, then inflates the list layout and city header; show then either
 * fills the list from PageDataStore or requests news through PolicyApply. Every request result,
 * six-second timeout, tip, hide, auto-refresh and first-impression report goes through
 * LocalHandler as a numbered message, so all view updates happen on the handler's thread.
 * onTabSelected reads LocationCache to decide whether to show the no-location view, adopt a
 * fetched city and reload, or offer a popup to switch city. show, onThemeChanged and the listeners
 * use the views found by loadChannel, so its inflation must have run first.
 */
package com.qihoo360.newssdk.page.portal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.control.DownloadReportManager;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.DisplayStateListener;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.core.template.key.ItemKey;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.FeedAdapter;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry;
import com.qihoo360.newssdk.page.manager.PageDataStore;
import com.qihoo360.newssdk.page.manager.PageFetcher;
import com.qihoo360.newssdk.page.manager.PageLifecycle;
import com.qihoo360.newssdk.page.manager.PageLifecycle2;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.page.helper.PageStarter;
import com.qihoo360.newssdk.storage.SceneChannelStatus;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.ui.common.SecondLevelHeader;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.LocationCache;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalPortalView extends LinearLayout implements View.OnClickListener, DisplayStateListener, ItemRemoveRegistry.ItemRemover, PageLifecycle, PageLifecycle2 {
    /**
     * Gates every Log.d call in this class, so debug output costs nothing when the SDK is not in
     * debug mode.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Carries every delayed or cross-thread step of this view as a message whose what is one of
     * the HANDLE_ codes declared further down.
     */
    private final LocalHandler mHandler = new LocalHandler(LocalPortalView.this);

    protected RefreshListView mListView;
    private FeedAdapter mAdapter;

    private LoadingView mLoadingView;
    private RelativeLayout mPopupLayout;
    private TextView mPopupText;
    private View mNetErrorView;

    private ImageView mNoDataImage;
    private TextView mNoDataText;

    /**
     * Starts as an empty instance only so the field is never null; the constructor always replaces
     * it with the caller's scene data.
     */
    protected SceneCommData mSceneData = new SceneCommData();
    /**
     * Channel code used for every store key, report and registry call; onTabSelected replaces it
     * with the fetched location's channel when no city has been shown yet.
     */
    protected String mChannel;
    /**
     * Set only when a tab whose code equals mChannel is selected; onResume compares against it so
     * that only the visible channel runs its auto-refresh check.
     */
    protected String mSelectedChannel;

    private Channel mChannelInfo;
    private SecondLevelHeader mSecondLevelHeader;
    private View mSelectCityView;
    private TextView mCityText;
    private View mLocalDivider;
    private TextView mHeaderCityText;
    private View mHeaderDivider;
    private View mNoLocationView;

    /**
     * Cleared at each loadChannel run and set right after the header is added, so each freshly
     * inflated list receives exactly one city header.
     */
    private boolean mHeaderAdded;


    /**
     * mChannel stays null when channelInfo is null, and loadChannel then stops after registering
     * without inflating any layout.
     */
    public LocalPortalView(Context context, SceneCommData sceneData, Channel channelInfo) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mLastScrollTime = System.currentTimeMillis();
        mSceneData = sceneData;
        mChannelInfo = channelInfo;
        if (mChannelInfo != null) {
            mChannel = channelInfo.code;
        }
        mLastScrollTime = System.currentTimeMillis();
    }

    /**
     * Registration happens before the validity check, so the view is known to PageRegistry,
     * PageFetcher, ItemRemoveRegistry and ThemeManager even when the scene is not positive or the
     * channel is empty. PageRegistry and PageFetcher are keyed by the channel's hash, the others
     * by the channel string.
     */
    public void loadChannel() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "start channel=" + mChannel);
        }
        PageRegistry.register(mSceneData.scene, mSceneData.subscene, HashUtil.hash(mChannel), LocalPortalView.this);
        PageDataStore.initChannel(mSceneData.scene, mSceneData.subscene, mChannel);
        ItemRemoveRegistry.register(mSceneData.scene, mSceneData.subscene, mChannel, LocalPortalView.this);
        PageFetcher.register(mSceneData.scene, mSceneData.subscene, HashUtil.hash(mChannel), LocalPortalView.this);
        ThemeManager.registerSceneThemeChangeByChannel(mSceneData.scene, mSceneData.subscene, mChannel, this);
        // A scene of zero or below, or an empty channel, leaves the view registered but with no
        // child layout.
        if (mSceneData.scene <= 0 || TextUtils.isEmpty(mChannel)) {
            // not available
            return;
        }
        // A second run (the first fetched location) replaces the earlier list layout and its header.
        removeAllViews();
        mHeaderAdded = false;
        mNetErrorView = null;
        // Passing this as the root attaches the inflated layout directly to this view, so the
        // findViewById calls below search the new layout.
        inflate(getContext(), R.layout.newssdk_layout_listview_local, LocalPortalView.this);
        mListView = (RefreshListView) findViewById(R.id.lv_portal_fragment);
        mListView.setReportData(mSceneData, mChannel);
        mCityText = (TextView) findViewById(R.id.tv_select_city);
        mLocalDivider = findViewById(R.id.v_local_divider);

        mAdapter = new FeedAdapter(getContext());
        mLoadingView = (LoadingView) findViewById(R.id.news_listview_loading);
        mPopupText = (TextView) findViewById(R.id.news_portal_pop_text);
        mPopupLayout = (RelativeLayout) findViewById(R.id.news_portal_pop_text_parent);
        mSelectCityView = findViewById(R.id.rl_select_city);
        mNoLocationView = findViewById(R.id.rl_select_city_no_location);

        mListView.setAdapter(mAdapter);

        mLoadingView.setVisibility(View.VISIBLE);
        if (null != mNetErrorView) {
            mNetErrorView.setVisibility(View.GONE);
        }
        // Pull-to-refresh is only ever switched off here; when the scene allows it the list keeps
        // its own default.
        if (!mSceneData.enablePullToRefresh) {
            mListView.setPullRefreshEnable(false);
        }

        bindListeners();
        // Because mHeaderAdded was cleared above, this branch always runs on a full loadChannel
        // pass and adds the header to the new list.
        if (!mHeaderAdded) {
            addLocalHeader();
            mHeaderAdded = true;
        }
        // Runs last because onThemeChanged colors the list, popup, city text and divider found
        // above and would fail on views not yet looked up.
        applyTheme();
    }

    /**
     * The header is inflated with attachToRoot false so it takes layout parameters from this view
     * but is added only by the list. Tapping it opens city selection with the scene data as JSON
     * under "extra_key_scene_comm_data" and reports a "bendi-city" click, the same as the two
     * select-city views bound in bindListeners.
     */
    private void addLocalHeader() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_local_header, this, false);
        mHeaderCityText = (TextView) headerView.findViewById(R.id.tv_header_select_city);
        mHeaderDivider = headerView.findViewById(R.id.v_header_divider);
        mListView.addHeaderAndShow(headerView);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_key_scene_comm_data", mSceneData.toJsonString());
                ActivityLauncher.startSelectCity(getContext(), bundle);
                ReportHelper.reportSceneClick(getContext(), mSceneData, "bendi-city", "");
            }
        });
    }

    /**
     * Set only in the constructor; onScroll reports a slip whenever more than 10 seconds have
     * passed since this time.
     */
    private long mLastScrollTime;


    /**
     * Entry point when the channel is shown; loadChannel must already have inflated the list and
     * adapter that this path uses.
     */
    public void show() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "show channel =" + mChannel);
        }
        loadCachedOrRefresh();
    }

    /**
     * Uses the stored items only when this channel was last visited less than 120 minutes ago. For
     * example, a visit 30 minutes ago gives a gap of 1,800,000 ms, which is under 7,200,000, so
     * the cached list is shown; a visit 3 hours ago leaves items null and starts a first load.
     * Either way the visit time is then reset to now, auto-refresh is checked, and a
     * first-impression report is scheduled.
     */
    private void loadCachedOrRefresh() {
        long now = System.currentTimeMillis();

        String key = KeyFormatter.formatPairWithSuffix(mSceneData.scene, mSceneData.subscene, mChannel);
        long time = SceneChannelStatus.getTime(getContext(), key);
        // timeout is true when the last visit is recent, within the 120-minute window; the
        // absolute value also accepts a stored time slightly in the future.
        boolean timeout = Math.abs(now - time) < 1000 * 60 * 120;
        List<BaseTemplate> items = timeout ? PageDataStore.getItems(mSceneData.scene, mSceneData.subscene, mChannel) : null;
        if (null != items && items.size() > 0) {
            // 1.)列表仍有数据，正常显示
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();

            mListView.setVisibility(View.VISIBLE);
            mLoadingView.stopLoading();
            mLoadingView.setVisibility(View.GONE);
            // On API levels below 19 the view requests another layout 10 ms after the adapter
            // change.
            if (Build.VERSION.SDK_INT < 19) {
                // API 19 以下版本，在 notifyDataSetChanged 之后补一次 requestLayout
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                }, 10);
            }
            // Once the list has content the select-city banner is hidden; onClick shows it again
            // on a retry.
            mSelectCityView.setVisibility(View.GONE);
        } else {
            // 2.) 列表无数据，loading
            loadData(0);
            mLoadingView.startLoading();
            mLoadingView.setVisibility(View.VISIBLE);
            if (null != mNetErrorView) {
                mNetErrorView.setVisibility(View.GONE);
            }
            ReportHelper.reportSceneClick(getContext(), mSceneData, "auto_refresh", null);
        }
        // Written after the read above, so the next show measures its 120-minute window from this
        // visit, and handleDataMessage also compares against it.
        SceneChannelStatus.setTime(getContext(), key, now);
        checkAutoRefresh();
        // 5 is HANDLE_ONLY_REPORT: three seconds after showing, reportFirstPv collects the cards
        // then on screen.
        mHandler.sendEmptyMessageDelayed(5, 3000);
    }

    /**
     * Called through ItemRemoveRegistry; the store returns the channel's list after removal and
     * the adapter is pointed at that list.
     */
    @Override
    public void remove(BaseTemplate item) {
        List<BaseTemplate> items = PageDataStore.removeItem(item.scene, item.subscene, item.channel, item);
        if (null != mAdapter) {
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        mListView.setSelection(0);
    }

    /**
     * Jumps to the first row before starting the list's refresh so the pull header is visible.
     */
    public void refreshManually() {
        scrollToTop();
        mListView.manualRefresh();
    }

    /**
     * Runs when HANDLE_AUTO_REFRESH arrives, one second after checkAutoRefresh found the channel
     * stale.
     */
    private void autoRefresh() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "autoRefresh");
        }
        refreshManually();
    }

    // loadStyle: 0 首次加载，1 下拉刷新，2 加载下一页
    private void loadData(final int loadStyle) {
        long now = System.currentTimeMillis();
        String key = KeyFormatter.formatPairWithSuffix(mSceneData.scene, mSceneData.subscene, mChannel);
        SceneChannelStatus.setRefreshTime(getContext(), key, now);

        // 访问超时检测
        Message msg = mHandler.obtainMessage();
        msg.what = HANDLE_NET_TIMEOUT;
        msg.arg1 = loadStyle;
        mHandler.sendMessageDelayed(msg, 6000);

        // Both bounds stay 0 when the adapter is empty or holds no NewsItem.
        long maxTs = 0;
        long minTs = 0;
        List<BaseTemplate> list = mAdapter.getItems();
        if (null != list && list.size() > 0) {
            for (BaseTemplate entry : list) {
                if (null == entry || !(entry instanceof NewsItem)) {
                    continue;
                }
                NewsItem item = (NewsItem) entry;
                // Re-seeds while both bounds are still 0, so leading zero timestamps are skipped.
                // For timestamps 0, 500, 200: the 0 seeds both at 0, 500 re-seeds both at 500, and
                // 200 lowers minTs, giving maxTs 500 and minTs 200.
                if (maxTs == 0 && minTs == 0) {
                    maxTs = item.timestamp;
                    minTs = item.timestamp;
                }
                if (maxTs < item.timestamp) {
                    maxTs = item.timestamp;
                }
                // minTs only drops to positive values, so a zero timestamp after seeding never
                // becomes the lower bound.
                if (minTs > item.timestamp && item.timestamp > 0) {
                    minTs = item.timestamp;
                }
            }
        }
        PolicyApply.requestNews(getContext(), mSceneData, loadStyle, mChannel, maxTs, minTs,
                new PolicyApply.ResponseCallback() {
                    @Override
                    public void onResponse(List<BaseTemplate> obj) {
                        CardViewFactory.prepare(obj);
                        // advSize counts every template returned, not only one kind, and becomes
                        // the number shown in the new-items tip.
                        int advSize = 0;
                        if (null != obj) {
                            advSize = obj.size();
                        }

                        // An empty or null response does not cancel the timeout here. For
                        // loadStyle 2 nothing is sent, so the six-second timeout later ends paging
                        // through loadFinish(2).
                        if (null == obj || obj.size() <= 0) {
                            // The message text depends on connectivity at response time;
                            // HANDLE_ONLY_TIP shows it only if the timeout is still pending after
                            // the one-second delay.
                            if (loadStyle == 1) {
                                Message msg = mHandler.obtainMessage();
                                if (!NetworkUtils.isConnected(getContext())) {
                                    msg.obj = getResources().getString(R.string.news_portal_title_bar_pop_text_time_out);
                                } else {
                                    msg.obj = getResources().getString(R.string.news_portal_title_bar_pop_text_no_more);
                                }

                                msg.what = HANDLE_ONLY_TIP;
                                msg.arg1 = loadStyle;
                                mHandler.sendMessageDelayed(msg, 1000);
                            } else if (loadStyle == 0) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<BaseTemplate> items = PageDataStore.getItems(mSceneData.scene, mSceneData.subscene, mChannel);
                                        if (null != items && items.size() > 0) {
                                            if (mHandler.hasMessages(HANDLE_NET_TIMEOUT)) {
                                                mHandler.removeMessages(HANDLE_NET_TIMEOUT);
                                            }
                                            mAdapter.setItems(items);
                                            mAdapter.notifyDataSetChanged();

                                            mListView.setVisibility(View.VISIBLE);
                                            mLoadingView.stopLoading();
                                            mLoadingView.setVisibility(View.GONE);
                                            mSelectCityView.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = HANDLE_DATA;
                            msg.obj = obj;
                            msg.arg1 = loadStyle;
                            msg.arg2 = advSize;
                            // 距请求开始不足 1 秒时，延迟到满 1 秒再处理
                            long requestTime = obj.get(0).requestTs;
                            long networkTime = System.currentTimeMillis() - requestTime;
                            if (networkTime < 1000) {
                                mHandler.sendMessageDelayed(msg, 1000 - networkTime);
                            } else {
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fires only when more than 120 minutes have passed since the last refresh time written by
     * loadData or by this method. Writing now right away keeps a second call inside the window
     * from queuing another refresh; the refresh itself runs one second later as message 4,
     * HANDLE_AUTO_REFRESH.
     */
    private void checkAutoRefresh() {
        String key = KeyFormatter.formatPairWithSuffix(mSceneData.scene, mSceneData.subscene, mChannel);
        long now = System.currentTimeMillis();
        long lastRefreshTime = SceneChannelStatus.getRefreshTime(getContext(), key);
        long autoRefreshDeltaTime = Math.abs(now - lastRefreshTime);
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "autoRefreshCheck now:" + now + " lastRefreshTime:" + lastRefreshTime + " autoRefreshDeltaTime:" + autoRefreshDeltaTime);
        }
        if (autoRefreshDeltaTime > 1000 * 60 * 120) {
            if (DEBUG) {
                Log.d("NewsPortalLocalView", "autoRefreshCheck refresh");
            }
            mHandler.sendEmptyMessageDelayed(4, 1000);
            SceneChannelStatus.setRefreshTime(getContext(), key, now);
            ReportHelper.reportSceneClick(getContext(), mSceneData, "auto_refresh", null);
        }
    }

    /**
     * Runs on the handler after HANDLE_DATA has cancelled the timeout. msg carries the new items
     * in obj, loadStyle in arg1 and the item count in arg2; the store merges them per loadStyle
     * and the adapter is updated from the merged list.
     */
    private void handleDataMessage(Message msg) {
        if (null == msg || null == msg.obj) {
            return;
        }
        List<BaseTemplate> items = (List<BaseTemplate>) msg.obj;
        int loadStyle = msg.arg1;
        int advSize = msg.arg2;

        // Only first loads and pull refreshes check staleness; paging always merges into the
        // current list.
        if (loadStyle == 0 || loadStyle == 1) {
            long now = System.currentTimeMillis();
            String key = KeyFormatter.formatPairWithSuffix(mSceneData.scene, mSceneData.subscene, mChannel);
            long time = SceneChannelStatus.getTime(getContext(), key);
            boolean timeout = Math.abs(now - time) > 1000 * 60 * 120;
            // After more than 120 minutes away, a response of five or more items clears the stored
            // list before merging, while a smaller one only trims it, so a short answer does not
            // leave a nearly empty feed.
            if (timeout) {
                // 1.）超过 2 小时没访问
                if (items.size() >= 5) {
                    PageDataStore.clearItems(mSceneData.scene, mSceneData.subscene, mChannel);
                } else {
                    PageDataStore.trimItems(mSceneData.scene, mSceneData.subscene, mChannel);
                }
            }
        }

        items = PageDataStore.mergeItems(mSceneData.scene, mSceneData.subscene, mChannel, loadStyle, items);
        if (loadStyle == 0) {
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();

            mListView.setVisibility(View.VISIBLE);
            mLoadingView.stopLoading();
            mLoadingView.setVisibility(View.GONE);
            if (null != mNetErrorView) {
                mNetErrorView.setVisibility(View.GONE);
            }

            // Any pending tip is removed first so only the latest count is shown.
            mHandler.removeMessages(HANDLE_TIP);
            Message msgTip = Message.obtain();
            msgTip.what = HANDLE_TIP;
            msgTip.arg1 = advSize;
            mHandler.sendMessage(msgTip);

            if (Build.VERSION.SDK_INT < 19) {
                // API 19 以下版本，在 notifyDataSetChanged 之后补一次 requestLayout
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                }, 10);
            }
            mSelectCityView.setVisibility(View.GONE);
        } else if (loadStyle == 1) {
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();

            mHandler.removeMessages(HANDLE_TIP);
            Message msgTip = Message.obtain();
            msgTip.what = HANDLE_TIP;
            msgTip.arg1 = advSize;
            mHandler.sendMessage(msgTip);
        } else if (loadStyle == 2) {
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();

            // 1 marks paging success; handleErrorMessage passes 2 for a paging timeout.
            mListView.loadFinish(1);
        }
    }

    /**
     * advSize stays 0, so showTip always takes its zero branch here, showing the given text or the
     * no-more string when the text is empty.
     */
    private void handleTipMessage(Message msg) {
        int advSize = 0;
        String text;
        if (null != msg.obj) {
            text = (String) msg.obj;
        } else {
            text = null;
        }
        showTip(text, advSize);
    }

    /**
     * Handles a HANDLE_NET_TIMEOUT that no response cancelled: a pull refresh gets the timeout
     * tip, a first load gets the full network error page, and any other loadStyle ends paging with
     * loadFinish(2).
     */
    private void handleErrorMessage(Message msg) {
        if (null == msg) {
            return;
        }
        int loadStyle = msg.arg1;
        if (loadStyle == 1) {
            showTip(null, -1);
        } else if (loadStyle == 0) {
            showNetError();
        } else {
            mListView.loadFinish(2);
        }
    }

    /**
     * value selects the tip: above 0 shows the formatted item count with a pop animation, 0 shows
     * text or the no-more string, -1 shows the timeout string, and any other negative value does
     * nothing. Each shown tip replaces a pending HANDLE_HIDE with a new one due in one second.
     */
    private void showTip(String text, int value) {
        if (value > 0) {
            mPopupLayout.setVisibility(View.VISIBLE);
            mPopupText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text, Integer.toString(value)));
            mPopupLayout.clearAnimation();

            // 缩放动画。
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(mPopupText, View.SCALE_X, 0.8f, 1.05f, 1.0f),
                    ObjectAnimator.ofFloat(mPopupText, View.SCALE_Y, 0.8f, 1.05f, 1.0f)
            );
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.setDuration(300);
            set.start();

            mListView.refreshFinishAndShowTip();
            // set hide message
            mHandler.removeMessages(HANDLE_HIDE);
            mHandler.sendEmptyMessageDelayed(HANDLE_HIDE, 1000);
        } else if (value == 0) {
            mListView.refreshFinishAndShowTip();

            mPopupLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(text)) {
                mPopupText.setText(text);
            } else {
                mPopupText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_no_more, Integer.toString(value)));
            }
            mPopupLayout.clearAnimation();

            // set hide message
            mHandler.removeMessages(HANDLE_HIDE);
            mHandler.sendEmptyMessageDelayed(HANDLE_HIDE, 1000);

        } else if (value == -1) {
            mListView.refreshFinishAndShowTip();

            mPopupLayout.setVisibility(View.VISIBLE);
            mPopupText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_time_out, Integer.toString(value)));
            mPopupLayout.clearAnimation();

            // set hide message
            mHandler.removeMessages(HANDLE_HIDE);
            mHandler.sendEmptyMessageDelayed(HANDLE_HIDE, 1000);
        }
    }

    /**
     * Slides the popup up by its own full height over 300 ms and keeps the end position, then ends
     * the list's refresh state, which showTip left waiting through refreshFinishAndShowTip.
     */
    private void hideTip() {
        TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        anim.setDuration(300);
        anim.setFillAfter(true);
        mPopupLayout.startAnimation(anim);
        mPopupLayout.setVisibility(View.GONE);

        mListView.refreshFinish();
    }

    /**
     * The ViewStub is inflated only on the first call and its views are reused after that.
     * loadChannel clears mNetErrorView when it builds a new layout, so the new layout's stub is
     * inflated again. With a connection only the image is shown; without one the network-error
     * icon and its text are shown.
     */
    private void showNetError() {
        if (null == mNetErrorView) {
            mNetErrorView = ((ViewStub) findViewById(R.id.vs_net_error)).inflate();
            mNoDataImage = (ImageView) findViewById(R.id.no_data_img);
            mNoDataText = (TextView) findViewById(R.id.no_data_txt);
            mNetErrorView.setVisibility(View.VISIBLE);
            mNetErrorView.setOnClickListener(this);
        } else {
            mNetErrorView.setVisibility(View.VISIBLE);
        }
        if (NetworkUtils.isConnected(NewsSDK.getContext())) {
            mNoDataImage.setVisibility(View.VISIBLE);
            mNoDataText.setVisibility(View.GONE);
            mNoDataImage.setImageResource(R.drawable.in_the_editor);
        } else {
            mNoDataImage.setVisibility(View.VISIBLE);
            mNoDataText.setVisibility(View.VISIBLE);
            mNoDataImage.setImageResource(R.drawable.newssdk_icon_net_error);
        }
        mListView.setVisibility(View.GONE);
        mLoadingView.stopLoading();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Only the network error view registers this listener in the shown code, so a click is a
     * retry: it hides the error, shows the select-city banner and the loading view, and starts a
     * first load.
     */
    @Override
    public void onClick(View v) {
        if (mNetErrorView != null) {
            mNetErrorView.setVisibility(View.GONE);
        }
        mSelectCityView.setVisibility(View.VISIBLE);
        mLoadingView.startLoading();
        mLoadingView.setVisibility(View.VISIBLE);
        loadData(0);
    }

    public String getChannel() {
        return mChannel;
    }

    /**
     * Only the channel most recently selected through onTabSelected runs the auto-refresh check on
     * resume.
     */
    @Override
    public void onResume() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onResume");
        }
        if (mChannel.equals(mSelectedChannel)) {
            // 自动刷新
            checkAutoRefresh();
        }
    }

    /**
     * Ignored unless the selected tab is this channel. With neither a user-chosen nor a shown
     * city, a fetched location becomes the shown city, its channel replaces mChannel, and the
     * layout is rebuilt before showing; with no fetched location either, only the no-location view
     * appears. Otherwise the feed is simply shown.
     */
    @Override
    public void onTabSelected(int toIndex, String toCode) {
        if (TextUtils.isEmpty(mChannel) || !mChannel.equals(toCode)) {
            return;
        }
        mSelectedChannel = toCode;
        ItemKey selectLocalInfo = LocationCache.getUserSelectLocation(getContext());
        ItemKey currentInfo = LocationCache.getShowCity(getContext());
        ItemKey fetchInfo = LocationCache.getRequestLocation(getContext());
        ItemKey lastTip = LocationCache.getLastTipLocation(getContext());
        if (null == selectLocalInfo && null == currentInfo) {
            if (null == fetchInfo) {
                mNoLocationView.setVisibility(View.VISIBLE);
                if (DEBUG) {
                    Log.d("NewsPortalLocalView", "no request lcoation");
                }
            } else {
                if (DEBUG) {
                    Log.d("NewsPortalLocalView", "request locayion = " + fetchInfo.toJson());
                }
                NewsChannelManager.updateLocalChannel(fetchInfo);
                LocationCache.saveShowCity(getContext(), fetchInfo.toJson());
                mChannel = fetchInfo.channel;
                mSelectedChannel = mChannel;
                loadChannel();
                show();
            }
        } else {
            show();
        }

        // Offers a switch only when the user never picked a city manually, a city is already
        // shown, and the fetched channel is non-empty, differs from the shown one and differs from
        // the last one offered. The fetched-location branch above never reaches this because
        // currentInfo was read as null before it was saved.
        if (null == selectLocalInfo && null != currentInfo && null != fetchInfo) {
            // 没有手工设置地区，已经开始显示地区
            if (!TextUtils.isEmpty(fetchInfo.channel) && !fetchInfo.channel.equals(currentInfo.channel)
                    && (null == lastTip || (null != lastTip && !fetchInfo.channel.equals(lastTip.channel)))) {
                // 地区更新模式
                if (DEBUG) {
                    Log.d("NewsPortalLocalView", "change to location pop = " + fetchInfo.toJson());
                }
                // Saved before the popup so each new fetched channel is offered at most once, even
                // if the popup cannot be shown.
                LocationCache.saveLastTipLocation(getContext(), fetchInfo.toJson());
                // Anything thrown while building or adding the popup window is caught, so tab
                // selection still completes.
                try {
                    showLocationPop();
                } catch (Throwable ex) {
                    // nothing todo.
                }
            }
        }
    }

    /**
     * Adds a dimmed application panel attached to this view's window token. If no fetched location
     * exists at this point nothing is added. Cancel only removes the panel; change removes it,
     * switches to the fetched city and reports the previous and new channels.
     */
    private void showLocationPop() {
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = 1;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Dims whatever is behind the panel to half brightness, as requested by FLAG_DIM_BEHIND.
        params.dimAmount = 0.5f;
        params.token = LocalPortalView.this.getWindowToken();

        final ViewGroup popupView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_local_change_location, null);
        TextView cancelView = (TextView) popupView.findViewById(R.id.tv_local_cancel);
        TextView changeView = (TextView) popupView.findViewById(R.id.tv_local_change);
        TextView contentView = (TextView) popupView.findViewById(R.id.tv_local_tip_content);

        final ItemKey fetchInfo = LocationCache.getRequestLocation(getContext());
        if (null != fetchInfo) {
            contentView.setText(String.format(getContext().getString(R.string.newssdk_local_pop_content), fetchInfo.name));
            cancelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    windowManager.removeView(popupView);
                }
            });
            changeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    windowManager.removeView(popupView);
                    ItemKey current = LocationCache.getShowCity(getContext());
                    persistLocation();

                    // This is read before persistLocation, so current still holds the city shown
                    // before the change. ext falls back to "0_none" when there is no
                    // current location.
                    ItemKey last = LocationCache.getLastTipLocation(getContext());
                    if (null == current) {
                        ReportHelper.reportSceneClick(getContext(), mSceneData, "bendi-change", "&ext=0_none&where=1_" + last.channel);
                    } else {
                        ReportHelper.reportSceneClick(getContext(), mSceneData, "bendi-change", "&ext=" + current.channel + "&where=1_" + last.channel);
                    }
                }
            });
            windowManager.addView(popupView, params);
        }
    }

    /**
     * Re-reads the fetched location instead of using the popup's copy; when present, the local
     * channel, the page's current channel and the shown city are all updated from it.
     */
    private void persistLocation() {
        ItemKey fetchInfo = LocationCache.getRequestLocation(getContext());
        if (null != fetchInfo) {
            NewsChannelManager.updateLocalChannel(fetchInfo);
            PageStarter.switchChannel(mSceneData.scene, mSceneData.subscene, fetchInfo.channel);
            LocationCache.saveShowCity(getContext(), fetchInfo.toJson());
        }
    }

    /**
     * Applies the theme currently registered for this scene and subscene, the same one a later
     * ThemeManager change callback would deliver.
     */
    private void applyTheme() {
        onThemeChanged(ThemeManager.getThemeIdWithScene(mSceneData.scene, mSceneData.subscene),
                ThemeManager.getThemeRStyleWithScene(mSceneData.scene, mSceneData.subscene));
    }

    /**
     * Reads the divider, tip, background and city colors from the theme style's typed array, using
     * the given fallbacks when an attribute is absent, and recycles the array before touching any
     * view. The header views are colored only after addLocalHeader has created them. The final
     * adapter notification rebinds the visible cards.
     */
    @Override
    public void onThemeChanged(int themeId, int themeRStyle) {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "channel " + mChannel + " themeRStyle chanege");
        }
        TypedArray ta = getResources().obtainTypedArray(themeRStyle);
        Drawable dividerDrawable = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
        int tipFontColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_tip_font_color, 0x278fd6);
        int tipBgColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_tip_bg_color, 0xd4eaf5);
        int portalBgColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
        int localDividerColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_card_divider, 0x19ffffff);
        int selectCityTextColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_local_select_city_text_color, 0x66ffffff);
        ta.recycle();

        mListView.setDivider(dividerDrawable);
        // The divider is half a density-independent pixel tall whatever the theme drawable is.
        mListView.setDividerHeight(DensityUtils.dip2px(getContext(), 0.5f));
        mPopupText.setTextColor(tipFontColor);
        mPopupLayout.setBackgroundColor(tipBgColor);

        setBackgroundColor(portalBgColor);
        if (null != mSecondLevelHeader) {
            mSecondLevelHeader.onThemeChanged(themeRStyle);
        }
        mCityText.setTextColor(selectCityTextColor);
        mLocalDivider.setBackgroundColor(localDividerColor);

        if (null != mHeaderCityText && null != mHeaderDivider) {
            mHeaderCityText.setTextColor(selectCityTextColor);
            mHeaderDivider.setBackgroundColor(localDividerColor);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * checkAutoRefresh and loadCachedOrRefresh send 4 and 5 as literal numbers, so these two
     * values must stay in step with those calls.
     */
    private static final int HANDLE_DATA = 0;
    private static final int HANDLE_NET_TIMEOUT = 1;
    private static final int HANDLE_HIDE = 2;
    private static final int HANDLE_TIP = 3;
    private static final int HANDLE_AUTO_REFRESH = 4;
    private static final int HANDLE_ONLY_REPORT = 5;
    private static final int HANDLE_ONLY_TIP = 6;

    /**
     * Counts a view as visible when the top edge of its on-screen location is strictly between 0
     * and the SDK's screen height. A view whose top is exactly at y 0 counts as off screen, and if
     * the location lookup throws, the zeroed array also gives false.
     */
    private boolean isViewOnScreen(View v) {
        int[] outLocation = new int[2];
        try {
            v.getLocationOnScreen(outLocation);
        } catch (Throwable e) {

        }

        if (outLocation[1] > 0 && outLocation[1] < NewsSDK.getScreenHeight()) {
            return true;
        }
        return false;
    }

    public void onLoadEmpty() {
        // 保留
    }

    /**
     * Static and holding the view weakly, so delayed messages queued for up to six seconds do not
     * keep a detached view alive; messages arriving after it is collected are dropped. The
     * no-argument Handler constructor binds it to the looper of the thread that constructs the
     * view.
     */
    static class LocalHandler extends Handler {
        private final WeakReference<LocalPortalView> viewRef;

        public LocalHandler(LocalPortalView portal) {
            viewRef = new WeakReference<LocalPortalView>(portal);
        }

        @Override
        public void handleMessage(Message msg) {
            LocalPortalView portal = viewRef.get();
            if (null == portal) {
                // 已经被释放
                return;
            }
            switch (msg.what) {
                case HANDLE_DATA:
                    // Cancelling the timeout first keeps a late HANDLE_NET_TIMEOUT from showing an
                    // error after the data was applied.
                    removeMessages(HANDLE_NET_TIMEOUT);
                    portal.handleDataMessage(msg);
                    break;
                case HANDLE_HIDE:
                    portal.hideTip();
                    // Dropping any other queued hide keeps a second tip's timer from hiding the
                    // popup early.
                    removeMessages(HANDLE_HIDE);
                    break;
                case HANDLE_NET_TIMEOUT:
                    portal.handleErrorMessage(msg);
                    break;
                case HANDLE_TIP:
                    portal.showTip(null, msg.arg1);
                    removeMessages(HANDLE_TIP);
                    break;
                case HANDLE_AUTO_REFRESH:
                    portal.autoRefresh();
                    removeMessages(HANDLE_AUTO_REFRESH);
                    break;
                case HANDLE_ONLY_REPORT:
                    portal.reportFirstPv();
                    removeMessages(HANDLE_ONLY_REPORT);
                    break;
                case HANDLE_ONLY_TIP:
                    // The no-data tip shows only while the timeout is still pending; if the
                    // timeout already fired, its error tip stands and this one is skipped, so the
                    // two never both appear.
                    if (hasMessages(HANDLE_NET_TIMEOUT)) {
                        removeMessages(HANDLE_NET_TIMEOUT);
                        portal.handleTipMessage(msg);
                    }
                    break;
            }
        }
    }

    /**
     * Pull-to-refresh requests loadStyle 1 and reaching the end requests loadStyle 2, each
     * reporting with the channel. Scrolling queues impression listeners for visible templates of
     * the four ad and news types that are not yet reported, and an idle scroll state hands the
     * queued ones to DownloadReportManager.
     */
    private void bindListeners() {
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(1);
                ReportHelper.reportSceneClick(getContext(), mSceneData, "refresh_pull", "&channel=" + mChannel);
            }
        });

        mListView.setOnLoadNextPageListener(new RefreshListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadData(2);
                ReportHelper.reportSceneClick(getContext(), mSceneData, "refresh_slip", "&channel=" + mChannel);
            }
        });

        mListView.setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    DownloadReportManager.notifyPendingListeners(getContext(), mSceneData.scene, mSceneData.subscene, mChannel);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mListView != null && mAdapter != null) {
                    for (int i = 0; i < visibleItemCount; i++) {
                        BaseTemplate entry = mAdapter.getEntry(firstVisibleItem + i);
                        if (null == entry) {
                            continue;
                        }
                        if (entry instanceof AppTemplate || entry instanceof MvTemplate || entry instanceof NewsTemplate || entry instanceof ActivityTemplate) {
                            if (!entry.impressionReported)
                                DownloadReportManager.addPendingListener(mSceneData.scene, mSceneData.subscene, mChannel, entry);
                        }
                    }
                }

                long now = System.currentTimeMillis();
                // Reports a slip on any scroll more than 10 seconds after mLastScrollTime.
                if (Math.abs(now - mLastScrollTime) > 1000 * 10) {
                    DownloadReportManager.reportSlip(getContext(), mSceneData);
                }
            }
        });

        // Both select-city views open the same city picker and report the same "bendi-city" click
        // as the list header.
        mSelectCityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_key_scene_comm_data", mSceneData.toJsonString());
                ActivityLauncher.startSelectCity(getContext(), bundle);
                ReportHelper.reportSceneClick(getContext(), mSceneData, "bendi-city", "");
            }
        });

        mNoLocationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_key_scene_comm_data", mSceneData.toJsonString());
                ActivityLauncher.startSelectCity(getContext(), bundle);
                ReportHelper.reportSceneClick(getContext(), mSceneData, "bendi-city", "");
            }
        });
    }

    /**
     * Runs three seconds after show through HANDLE_ONLY_REPORT. It walks only the list's current
     * child views, keeps the ThemedContainerView cards that isViewOnScreen accepts and whose
     * template is one of the four types and not yet reported, and passes that list, possibly
     * empty, to DownloadReportManager.
     */
    private void reportFirstPv() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "handleFirstPvReport");
        }
        List<BaseTemplate> items = new ArrayList<BaseTemplate>();
        for (int i = 0; i < mListView.getChildCount(); ++i) {
            View v = mListView.getChildAt(i);
            if (v != null && DEBUG) {
                Log.d("NewsPortalLocalView", "v:" + v);
                Log.d("NewsPortalLocalView", "v isSee:" + isViewOnScreen(v));
            }
            if (v != null && v instanceof ThemedContainerView) {
                if (isViewOnScreen(v)) {
                    BaseTemplate entry = ((ThemedContainerView) v).getTemplate();
                    if (null == entry) {
                        continue;
                    }
                    if (entry instanceof AppTemplate || entry instanceof MvTemplate || entry instanceof NewsTemplate || entry instanceof ActivityTemplate) {
                        if (!entry.impressionReported)
                            items.add(entry);
                    }
                }
            }
        }
        DownloadReportManager.notifyListenerList(getContext(), mSceneData.scene, mSceneData.subscene, mChannel, items);
    }

    /**
     * These lifecycle callbacks only log when DEBUG is on and change no state.
     */
    @Override
    public void onPause() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onPause");
        }
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onDestroy");
        }
    }

    /**
     * Always returns false after the optional log.
     */
    @Override
    public boolean onBackPressed() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onBackPressed");
        }
        return false;
    }

    @Override
    public void onFocus(boolean focus) {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onFocus");
        }
    }

    @Override
    public void onTimer() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onTimer");
        }
    }
}
