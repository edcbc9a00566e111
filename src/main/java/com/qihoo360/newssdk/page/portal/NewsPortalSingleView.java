/*
 * Shows one channel's news feed inside a scene as a vertical list with a loading view, a pop-up
 * tip bar and a lazily created error view. start() registers this view with the page, data,
 * remove, fetch and theme registries, then builds the list. show() is reached from onTabSelected
 * and either renders cached items or calls loadPage with an action code: 0 from show or error
 * retry, 1 from pull-to-refresh, 2 from next page. Each request queues a 6-second timeout message,
 * and the answer comes back as another message on the same PortalHandler, so timeouts, responses,
 * tips and exposure reports run in one queue order. Results are merged through PageDataStore
 * before the adapter is refilled.
 */
package com.qihoo360.newssdk.page.portal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.DownloadReportManager;
import com.qihoo360.newssdk.control.display.DisplayConfig;
import com.qihoo360.newssdk.control.display.DisplayStateListener;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.category.Category;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.page.adapter.FeedAdapter;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry;
import com.qihoo360.newssdk.page.manager.PageDataStore;
import com.qihoo360.newssdk.page.manager.PageFetcher;
import com.qihoo360.newssdk.page.manager.PageLifecycle;
import com.qihoo360.newssdk.page.manager.PageLifecycle2;
import com.qihoo360.newssdk.storage.SceneChannelStatus;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.ui.common.SecondLevelHeader;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsPortalSingleView extends LinearLayout implements
		View.OnClickListener, DisplayStateListener,
		ItemRemoveRegistry.ItemRemover, PageLifecycle, PageLifecycle2 {
	private static final String TAG = "NewsPortalSingleView";
	private static final boolean DEBUG = NewsSDK.isDebug();
    /******************UI Fields Begin ******************/
	private LoadingView loadingView;
	/**
	 * Only created by start() when the scene is positive and the channel is non-empty; most
	 * methods below use it without a null check, so they assume start() built the views.
	 */
	protected RefreshListView listView;
	/**
	 * Refilled only with lists returned by PageDataStore (cache, merge, insert or remove) and then
	 * notified.
	 */
	private FeedAdapter adapter;
	/**
	 * Parent of the tip text; shown by showPopText and slid away by hidePopText.
	 */
	private RelativeLayout popParent;
	private TextView popText;
	/**
	 * Inflated from a ViewStub on the first showNetError call and null before that, which is why
	 * other methods check it before hiding it.
	 */
	private View errorView;
	private ImageView noDataImage;
	private TextView noDataText;
	/**
	 * Set only when the channel data has subcategories; theme changes are forwarded to it.
	 */
	private SecondLevelHeader secondLevelHeader;
	/******************UI Fields End ******************/

	private List<String> videoChannels = new ArrayList<String>();

	/******************状态管理 *** 需要明确的状态值 Begin ******************/
	protected String selectedChannel;
	/**
	 * Channel code used as the key for every registry, cache and status entry; stays null when
	 * constructed without channel data.
	 */
	protected String channel;
    // 视图创建时间
	private long createTime;

	/**
	 * Supplies scene, subscene and feature flags; the default instance is replaced by the channel
	 * constructor.
	 */
	protected SceneCommData commData = new SceneCommData();
	/******************状态管理 *** End ******************/

	private final PortalHandler handler = new PortalHandler(this);

	/**
	 * Holds the view only weakly so queued delayed messages do not keep a detached view alive;
	 * once the view is collected, messages are ignored.
	 */
	static class PortalHandler extends Handler {
		private final WeakReference<NewsPortalSingleView> viewRef;

		public PortalHandler(NewsPortalSingleView view) {
			viewRef = new WeakReference<>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			NewsPortalSingleView view = viewRef.get();
			if (view == null) {
				return;
			}
			// Codes: 0 response, 1 request timeout, 2 hide tip, 3 show count tip, 4 auto refresh,
			// 5 first exposure report, 6 refresh exposure report, 7 delayed empty-result tip.
			switch (msg.what) {
				case 0:
					// A response cancels every pending timeout before it is handled, whatever
					// action that timeout was queued for.
					removeMessages(1);
					view.handleResponse(msg);
					break;

				case 1:
					view.handleTimeout(msg);
					break;

				case 2:
					view.hidePopText();
					// The message being handled is already dequeued, so this only drops other
					// copies of the same code queued in the meantime; cases 3 to 6 follow the same
					// pattern.
					removeMessages(2);
					break;

				case 3:
					view.showPopText(null, msg.arg1);
					removeMessages(3);
					break;

				case 4:
					view.autoRefresh();
					removeMessages(4);
					break;

				case 5:
					view.handleFirstPvReport();
					removeMessages(5);
					break;

				case 6:
					view.handleRefreshPvReport();
					removeMessages(6);
					break;

				case 7:
					// The empty-result tip is shown only while the timeout is still pending;
					// removing it stops the timeout tip from also showing. If the timeout already
					// fired, this message does nothing.
					if (hasMessages(1)) {
						removeMessages(1);
						view.showPopMessage(msg);
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Each constructor stamps createTime, which onScroll compares against to decide when slip
	 * reports start.
	 */
	public NewsPortalSingleView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		createTime = System.currentTimeMillis();
	}

	public NewsPortalSingleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		createTime = System.currentTimeMillis();
	}

	public NewsPortalSingleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOrientation(LinearLayout.VERTICAL);
		createTime = System.currentTimeMillis();
	}

	/**
	 * Keeps the channel data for the second-level header; with a null channel, the code stays null
	 * and start() skips building any views.
	 */
	public NewsPortalSingleView(Context context, SceneCommData commData, Channel channel) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);

		createTime = System.currentTimeMillis();
		this.commData = commData;

		channelData = channel;

		if (channelData != null) {
			this.channel = channel.code;
		}
	}

	/**
	 * Registration runs even when views are not built; the page and fetcher registries are keyed
	 * by the hashed channel, the others by the raw code.
	 */
	public void start() {
		if (DEBUG) Log.d(TAG, "start channel=" + channel);
		/******************还是需要跟业务无关的定义Begin ******************/
		// 注册 Scene->Fragment 的UI使用初始化
		PageRegistry.register(commData.scene, commData.subscene, HashUtil.hash(channel), this);
		// 注册 Scene->Fragment 的数据管理，缓存数据
		PageDataStore.register(commData.scene, commData.subscene, channel);
		// 注册 Scene->Fragment 的删除
		ItemRemoveRegistry.register(commData.scene, commData.subscene, channel, this);
		// 注册 Scene-> Fragment 的Page抓取
		PageFetcher.register(commData.scene, commData.subscene, HashUtil.hash(channel), this);
		// 注册 theme 更替
		ThemeManager.registerSceneThemeChangeByChannel(commData.scene, commData.subscene, channel, this);
		/******************还是需要跟业务无关的定义 End ******************/

		// 定义首页频道视频流
		if(commData.scene > 0 && !TextUtils.isEmpty(channel)) {
			// Channel codes whose list uses the video divider.
			videoChannels.add("duanzi");
			videoChannels.add("pic");
			videoChannels.add("beauty");
			videoChannels.add("video");
			videoChannels.add("photoGallery");

			// Inflates the layout directly into this view, so the findViewById calls below search
			// this view's children.
			inflate(getContext(), R.layout.newssdk_layout_listview, this);
			listView = (RefreshListView) findViewById(R.id.lv_portal_fragment);
			listView.setReportData(commData, channel);

			adapter = new FeedAdapter(getContext());
			loadingView = (LoadingView) findViewById(R.id.news_listview_loading);
			popText = (TextView) findViewById(R.id.news_portal_pop_text);
			popParent = (RelativeLayout) findViewById(R.id.news_portal_pop_text_parent);
			// The adapter, list, tip views and loading view must all exist before applyTheme,
			// because onThemeChanged touches each of them.
			listView.setAdapter(adapter);

			// 首先应用相关主题的色彩设置
			applyTheme();

			// 全屏进度条
			loadingView.setVisibility(View.VISIBLE);
			if (errorView != null) errorView.setVisibility(View.GONE);

			// The listener is still installed below, but pull refresh is switched off when the
			// scene does not allow it.
			if (!commData.enablePullToRefresh) {
				listView.setPullRefreshEnable(false);
			}

			listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pull refresh is action 1; the next-page listener below uses action 2.
					loadPage(1);
					ReportHelper.reportSceneClick(getContext(), commData, "refresh_pull", "&channel=" + channel);
				}
			});

			listView.setOnLoadNextPageListener(new RefreshListView.OnLoadNextPageListener() {
				@Override
				public void onLoadNextPage() {
					loadPage(2);
					ReportHelper.reportSceneClick(getContext(), commData, "refresh_slip", "&channel=" + channel);
				}
			});

			listView.setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 滑动停止时通知等待中的曝光监听器
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// When scrolling stops, templates queued as exposed during the scroll are
						// handed to their listeners.
						DownloadReportManager.notifyPendingListeners(getContext(), commData.scene, commData.subscene, channel);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// 当列表处于滑动状态，检查是否有曝光的广告，如有通知依赖它的监听器
					if (listView != null && NewsPortalSingleView.this.adapter != null) {
						// Checks each visible position; the exposed flag makes sure a template is
						// queued at most once while its impression is unreported.
						for (int i = 0; i < visibleItemCount; i++) {
							BaseTemplate template = NewsPortalSingleView.this.adapter.getEntry(firstVisibleItem + i);
							if (template != null && (template instanceof AppTemplate || template instanceof MvTemplate
									|| template instanceof NewsTemplate || template instanceof ActivityTemplate) && !template.impressionReported && !template.exposed) {
								template.exposed = true;
								DownloadReportManager.addPendingListener(commData.scene, commData.subscene, channel, template);
							}
						}
					}

					// Math.abs makes a clock moved backward also count as elapsed time. Example: a
					// scroll 12000 ms after creation is above 10000, so a slip report goes out on
					// every later scroll callback.
					long currentTime = System.currentTimeMillis();
					long deltaTime = Math.abs(currentTime - createTime);
					if (deltaTime > 10000) {
						DownloadReportManager.reportSlip(getContext(), commData);
					}
				}
			});

			listView.setSelection(0);

			// channel is non-empty inside this block, so equals is not called on null.
			if (commData.enableInviewSearchbar && channel.equals("youlike")) {
				addSearchBar();
			}

			// 二级导航
			if(channelData != null && channelData.subcategories != null && channelData.subcategories.size() > 0) {
				// The header is added only when the channel has a non-empty subcategory list.
				addSecondLevelHeader(channelData.subcategories);
			}
		}
	}
	// 二级导航的数据
	private Channel channelData;

	/**
	 * Places the header below the pull-refresh header, styled with the scene's current theme.
	 */
	private void addSecondLevelHeader(List<Category> categories) {
		listView.setHeaderDividersEnabled(true);
		secondLevelHeader = new SecondLevelHeader(
				getContext(), categories, commData,
				ThemeManager.getThemeRStyleWithScene(commData.scene, commData.subscene));
		listView.addHeaderBelowRefresh(secondLevelHeader);
	}

	private void addSearchBar() {
		listView.setHeaderDividersEnabled(true);
		// Inflated with no parent, so its layout params are set by hand below to match the
		// parent's width at 40dp height.
		RelativeLayout searchbar = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_secord_level_search, null);
		LinearLayout searchbarContentParent = (LinearLayout) searchbar.findViewById(R.id.search_parent);
		TextView searchbarText = (TextView) searchbar.findViewById(R.id.search_text);
		// The hint text from the layout is replaced only when hints are enabled and the configured
		// text is non-empty.
		if (DisplayConfig.searchHintEnabled) {
			if (!TextUtils.isEmpty(DisplayConfig.searchHintText)) {
				searchbarText.setText(DisplayConfig.searchHintText);
			}
		}

		Drawable d1 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(), 15), 0, Color.parseColor("#cdf5f5f3"), false);
		searchbarContentParent.setBackgroundDrawable(d1);
		searchbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 40)));

		listView.addHeaderBelowRefresh(searchbar);

		searchbarContentParent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the rounded box opens search and reports it as opened from the top.
				ActivityLauncher.launchSearch(getContext(), commData);
				ReportHelper.reportSceneClick(getContext(), commData, "opensearch", "&where=top");
			}
		});
	}

	public boolean enableIntentcept() {
		if (listView != null) {
			// The adapter count includes header and footer views, so they are subtracted to get
			// feed items. With no feed items, the parent may intercept.
			int count = listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
			if(count == 0) {
				return true;
			}
			int first = listView.getFirstVisiblePosition();
			// Otherwise intercept only when the first child sits exactly at the top; a first child
			// with top at -5 returns false.
			if (first == 0) {
				if (listView.getChildAt(0).getTop() == 0) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Called when this channel's tab becomes selected.
	 */
	public void show() {
		if (DEBUG) Log.d(TAG, "show channel =" + channel);
		refreshOnShow();
	}

	/**
	 * 顶部刷新
	 * @param refreshList
	 */
	public void refreshOnTop(List<BaseTemplate> refreshList) {
		// Every incoming item gets the current time, NewsItem as refreshTime and NewsTemplate as
		// its keep-top timestamp, before the store inserts it at the head.
		if(refreshList != null && refreshList.size() > 0) {
			for(BaseTemplate template : refreshList) {
				if(template instanceof NewsItem) {
					((NewsItem)template).refreshTime = System.currentTimeMillis();
				} else if(template instanceof NewsTemplate) {
					((NewsTemplate)template).nativeKeepTopTimestamp = System.currentTimeMillis();
				}
			}
		}
		// A null or empty refreshList is still passed to the store; the adapter is only updated
		// when the store returns items.
		List<BaseTemplate> newItems = PageDataStore.insertOnTop(commData.scene, commData.subscene, channel, refreshList);
		if(newItems != null && newItems.size() > 0) {
			adapter.setItems(newItems);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Decides between cache and network using the last show time stored under this
	 * scene/subscene/channel key.
	 */
	private void refreshOnShow() {
		long now = System.currentTimeMillis();

		String refreshKey = KeyFormatter.formatPairWithSuffix(commData.scene, commData.subscene, channel);
		long lastTime = SceneChannelStatus.getTime(getContext(), refreshKey);
		long deltaTime = Math.abs(now - lastTime);

		// Example: last shown 90 minutes ago gives 5,400,000 ms, which is under 7,200,000, so the
		// cache is used if non-empty.
		if (deltaTime < (3600 * 2 * 1000L)) {
			List<BaseTemplate> cacheItems = PageDataStore.getCache(commData.scene, commData.subscene, channel);
			if(cacheItems != null && cacheItems.size() > 0) {
				adapter.setItems(cacheItems);
				adapter.notifyDataSetChanged();
				// 显示列表
				listView.setVisibility(View.VISIBLE);

				// 隐藏加载中的过渡条
				loadingView.stopLoading();
				loadingView.setVisibility(View.GONE);

				// API 19 以下需要重新布局
				if (Build.VERSION.SDK_INT < 19) {
					// On API levels below 19, a layout pass is forced 10 ms later so the newly
					// filled list is drawn.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							requestLayout();
						}
					}, 10);
				}
			} else {
				// With an empty cache, the page is fetched as action 0 behind the full-screen
				// loading view.
				loadPage(0);
				loadingView.startLoading();
				loadingView.setVisibility(View.VISIBLE);
				if (errorView != null) errorView.setVisibility(View.GONE);
				ReportHelper.reportSceneClick(getContext(), commData, "auto_refresh", null);
			}
		} else {
			loadPage(0);
			loadingView.startLoading();
			loadingView.setVisibility(View.VISIBLE);
			if (errorView != null) errorView.setVisibility(View.GONE);
			ReportHelper.reportSceneClick(getContext(), commData, "auto_refresh", null);
		}

		// Written after the decision, so the next show and handleResponse measure their two-hour
		// windows from this moment.
		SceneChannelStatus.setTime(getContext(), refreshKey, now);

		// loadPage just updated the refresh time when it ran, so an auto refresh can only be
		// queued here on the cache path.
		checkAutoRefresh();
		// The first exposure report waits 3 seconds so the list has been laid out and rows can be
		// checked for visibility.
		handler.sendEmptyMessageDelayed(5, 3000);
	}

	@Override
	public void remove(BaseTemplate entry) {
		// Uses the entry's own scene, subscene and channel; the adapter is null when start() did
		// not build views.
		List<BaseTemplate> newItems = PageDataStore.remove(entry.scene, entry.subscene, entry.channel, entry);
		if(adapter != null) {
			adapter.setItems(newItems);
			adapter.notifyDataSetChanged();
		}
	}

	public void jump2Top() {
		listView.setSelection(0);
	}

	/**
	 * Scrolls to the first row before starting the list's manual refresh.
	 */
	public void jump2TopAndRefresh() {
		jump2Top();
		listView.manualRefresh();
	}
	/**
	 * Runs from handler code 4, which checkAutoRefresh queues.
	 */
	private void autoRefresh() {
		if (DEBUG) Log.d(TAG, "autoRefresh");
		jump2TopAndRefresh();
	}

	private void handleFirstPvReport() {

		if (DEBUG) Log.d(TAG, "handleFirstPvReport");
		List<BaseTemplate> dataList = new ArrayList<>();
		// Looks only at attached child rows, so off-screen positions are never collected here.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View childView = listView.getChildAt(i);
			if (childView != null) {
				if(DEBUG) Log.d(TAG, "v:" + childView);
				if (DEBUG) Log.d(TAG, "v isSee:" + isViewVisible(childView));
			}
			if (childView != null && childView instanceof ThemedContainerView) {
				// A row counts only when isViewVisible finds its top strictly inside the screen.
				if (isViewVisible(childView)) {
					// 获取template
					BaseTemplate baseTemplate;
					baseTemplate = ((ThemedContainerView) childView).getTemplate();
					// Accepts the ad and news template types plus the other NewsItem class used by
					// reportExposure, and skips templates already reported.
					if (baseTemplate != null
							&& (baseTemplate instanceof AppTemplate
							|| baseTemplate instanceof MvTemplate
							|| baseTemplate instanceof NewsTemplate
							|| baseTemplate instanceof ActivityTemplate
							|| baseTemplate instanceof com.qihoo360.newssdk.request.tt.NewsItem)) {
						if(!baseTemplate.impressionReported) {
							dataList.add(baseTemplate);
						}
					}
				}
			}
		}
		// Called even when no row qualified, with an empty list.
		DownloadReportManager.notifyListenerList(getContext(), commData.scene, commData.subscene, channel, dataList);
	}

	/**
	 * Runs 200 ms after a pull-refresh response is applied.
	 */
	private void handleRefreshPvReport() {
		if (DEBUG) Log.d(TAG, "handleRefreshPvReport");
		DownloadReportManager.notifyPendingListeners(getContext(), commData.scene, commData.subscene, channel);
	}

	/**
	 * Action 0 replaces the list, 1 refreshes at the top and 2 appends a page; the value travels
	 * as arg1 to both the timeout and the response.
	 */
	private void loadPage(int action) {
		long now = System.currentTimeMillis();

		String refreshKey = KeyFormatter.formatPairWithSuffix(commData.scene, commData.subscene, channel);
		// Stored before requesting, so checkAutoRefresh sees a recent refresh and does not queue a
		// second one.
		SceneChannelStatus.setRefreshTime(getContext(), refreshKey, now);

		// If no response message removes it within 6 seconds, handleTimeout reacts according to
		// the action.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = action;
		handler.sendMessageDelayed(msg, 6000L);

		// Bounds span NewsItem timestamps in the current adapter items; both stay 0 when there are
		// none.
		long maxTime = 0, minTime = 0;
		List<BaseTemplate> items = adapter.getItems();
		if (items != null && items.size() > 0) {
			for (BaseTemplate entry : items) {
				if (entry != null && entry instanceof NewsItem) {
					NewsItem i = (NewsItem) entry;
					// Seeding repeats while both bounds are 0. Example: timestamps 0, 300, 100
					// seed 0, then seed 300, then min becomes 100, giving max 300 and min 100.
					if (maxTime == 0 && minTime == 0) {
						maxTime = i.timestamp;
						minTime = i.timestamp;
					}
					if(maxTime < i.timestamp) {
						maxTime = i.timestamp;
					}
					// Non-positive timestamps never lower the minimum.
					if(minTime > i.timestamp && i.timestamp > 0) {
						minTime = i.timestamp;
					}
				}
			}
		}

		// 告知Fetcher去请求渠道数据
		final int finalAction = action;
        // The callback only prepares data and posts to the handler; views are changed later when
        // the message runs.
        PolicyApply.requestNews(getContext(), commData, action, channel, maxTime, minTime, new PolicyApply.ResponseCallback() {
            @Override
            public void onResponse(List<BaseTemplate> ret) {
                int news = 0;
				// Called before the null check, so it also receives a null result.
				CardViewFactory.prepareTemplates(ret);
				news = ret == null ? 0 : ret.size();

                if (ret != null && ret.size() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = ret;
                    msg.arg1 = finalAction;
                    msg.arg2 = news;

                    // Keeps at least one second between request and display: a response 300 ms
                    // after requestTs is delayed 700 ms.
                    long requestTs = ret.get(0).requestTs;
                    long deltaTs = System.currentTimeMillis() - requestTs;
                    if (deltaTs < 1000L) {
                        handler.sendMessageDelayed(msg, 1000L - deltaTs);
                    } else {
                        handler.sendMessage(msg);
                    }

					// Exposure is reported when the data arrives, not when it is shown.
					reportExposure(ret);
                } else if (finalAction == 1) {
                    final Message msg = handler.obtainMessage();

                    // An empty pull refresh shows a timeout text without network and a no-more
                    // text with it, one second later, through code 7.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        msg.obj = getResources().getString(R.string.news_portal_title_bar_pop_text_time_out);
                    } else {
                        msg.obj = getResources().getString(R.string.news_portal_title_bar_pop_text_no_more);
                    }
                    msg.what = 7;
                    msg.arg1 = finalAction;
                    handler.sendMessageDelayed(msg, 1000L);

                } else if (finalAction == 0) {
                    // An empty first load falls back to the cache; only a non-empty cache cancels
                    // the timeout, otherwise handleTimeout later shows the error view. Empty
                    // next-page results post nothing and end through the timeout.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<BaseTemplate> cacheItems = PageDataStore.getCache(commData.scene, commData.subscene, channel);
                            if (cacheItems != null && cacheItems.size() > 0) {
                                if (handler.hasMessages(1)) {
                                    handler.removeMessages(1);
                                }
                                adapter.setItems(cacheItems);
                                adapter.notifyDataSetChanged();

                                // 显示列表
                                listView.setVisibility(View.VISIBLE);

                                // 隐藏加载中的过渡条
                                loadingView.stopLoading();
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
	}

	/**
	 * Uses the last refresh time, not the last show time, to decide on an automatic pull refresh.
	 */
	private void checkAutoRefresh() {
		String refreshKey = KeyFormatter.formatPairWithSuffix(commData.scene, commData.subscene, channel);

		long now = System.currentTimeMillis();
		long lastRefreshTime = SceneChannelStatus.getRefreshTime(getContext(), refreshKey);
		long autoRefreshDeltaTime = Math.abs(now - lastRefreshTime);
		if (DEBUG) Log.d(TAG, "autoRefreshCheck now:" + now + " lastRefreshTime:" + lastRefreshTime + " autoRefreshDeltaTime:" + autoRefreshDeltaTime);
		// 距上次刷新超过 2 小时则自动刷新
		if (autoRefreshDeltaTime > (2 * 60 * 60 * 1000)) {
			if (DEBUG) Log.d(TAG, "autoRefreshCheck refresh");
			// The refresh runs a second later through code 4, and the time is updated right away,
			// so a repeated check such as onResume does not queue another.
			handler.sendEmptyMessageDelayed(4, 1000L);
			SceneChannelStatus.setRefreshTime(getContext(), refreshKey, now);

			ReportHelper.reportSceneClick(getContext(), commData, "auto_refresh", null);
		}
	}

	private void handleResponse(Message msg) {
		if (DEBUG) Log.d(TAG, "handleResponse");
		// Only code 0 calls this, and the callback sets obj only for non-empty results, so the
		// cast below holds a list.
		if (msg == null || msg.obj == null) {
			return;
		}

		List<BaseTemplate> items = (List<BaseTemplate>) msg.obj;
		int action = msg.arg1;
		int updateCnt = msg.arg2;

		// Before merging a first load or refresh, a cache older than two hours since the last show
		// is reset.
		if (action == 0 || action == 1) {
			long now = System.currentTimeMillis();

			String refreshKey = KeyFormatter.formatPairWithSuffix(commData.scene, commData.subscene, channel);
			long lastTime = SceneChannelStatus.getTime(getContext(), refreshKey);
			long deltaTime = Math.abs(now - lastTime);

			if (deltaTime > (3600 * 2 * 1000L)) {
				// Five or more fresh items replace the cache entirely; fewer only trim it so the
				// list is not left almost empty.
				if(items.size() >= 5) {
					PageDataStore.clearCache(commData.scene, commData.subscene, channel);
				} else {
					PageDataStore.trimCache(commData.scene, commData.subscene, channel);
				}
			}
		}

		// Merge mode follows the action, and the returned list is what the adapter shows.
		List<BaseTemplate> newItems = PageDataStore.merge(commData.scene, commData.subscene, channel, action, items);
		if (action == 0) {
			// 将取回的数据设置进去
			adapter.setItems(newItems);
			adapter.notifyDataSetChanged();

			// 显示列表
			listView.setVisibility(View.VISIBLE);

			// 隐藏加载中的过渡条
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);

			// 确保进入无网络图片时隐藏
			if (errorView != null)
				errorView.setVisibility(View.GONE);

			// 移除正在显示的，直接显示现在的
			handler.removeMessages(3);

			// A fresh message carries the new-item count to showPopText, any earlier count tip
			// having just been removed.
			Message am = Message.obtain();
			am.what = 3;
			am.arg1 = updateCnt;
			handler.sendMessage(am);

			// 防止listview不刷新
			if (Build.VERSION.SDK_INT < 19) {
				// Same delayed layout pass as in refreshOnShow for API levels below 19.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						requestLayout();
					}
				}, 10);
			}
		} else if (action == 1) {
			// 将取回的数据设置进去
			adapter.setItems(newItems);
			adapter.notifyDataSetChanged();

			// A refresh updates the list and tip without touching visibility, since the list is
			// already shown.
			handler.removeMessages(3);

			Message am = Message.obtain();
			am.what = 3;
			am.arg1 = updateCnt;
			handler.sendMessage(am);
		} else if (action == 2) {
			adapter.setItems(newItems);
			adapter.notifyDataSetChanged();
			// Ends the next-page footer with status 1; handleTimeout uses 2 for the same footer.
			listView.loadFinish(1);
		}

		if (action == 1) {
			// Only pull refreshes schedule the follow-up exposure report.
			handler.sendEmptyMessageDelayed(6, 200L);
		}
	}

	private void showPopMessage(Message msg) {
		String message = null;
		if (msg.obj != null) {
			// obj holds the tip text chosen in loadPage; with none, the default no-more text is
			// used.
			message = (String) msg.obj;
		}
		showPopText(message, 0);
	}

	private void handleTimeout(Message msg) {
		if (DEBUG) Log.d(TAG, "handleTimeout");
		if (msg == null) {
			return;
		}

		int action = msg.arg1;

		// A refresh timeout shows the time-out tip, a first-load timeout the error view, and any
		// other action closes the footer.
		if (action == 1) // 刷新
		{
			showPopText(null, -1);
		} else if (action == 0) {
			showNetError();
		} else {
			listView.loadFinish(2);
		}

	}

	/*
		-1: 超时
		 0: 暂无更新内容
		 > 0 更新多少条内容
	 */
	private void showPopText(String displayTxt, int n) {
		// n above 0 shows the count tip with a bounce, 0 shows given or default text, -1 the
		// time-out text; any other value changes nothing.
		if (n > 0) {
			// 显示更新多少信息
			popParent.setVisibility(View.VISIBLE);
			popText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text, Integer.toString(n)));

			// Resets the slide-out left in place by hidePopText's fill-after, so the bar shows in
			// its normal position.
			popParent.clearAnimation();

			// Text scales 0.8 to 1.05 and back to 1 over 300 ms.
			AnimatorSet animSet = new AnimatorSet();

			ObjectAnimator scalXAckOp = ObjectAnimator.ofFloat(popText, View.SCALE_X, 0.8f, 1.05f, 1f);
			ObjectAnimator scaleYAckOp = ObjectAnimator.ofFloat(popText, View.SCALE_Y, 0.8f, 1.05f, 1f);
			animSet.playTogether(scalXAckOp, scaleYAckOp);
			animSet.setInterpolator(new AccelerateDecelerateInterpolator());
			animSet.setDuration(300);
			animSet.start();

			// Ends the refresh header after the tip appears.
			listView.refreshFinishAndShowTip();

			// Each branch replaces any pending hide with a new one second later, so the newest tip
			// gets its full second.
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 1000L);
		} else if (n == 0) {
			// Ends the refresh header before showing the tip; the -1 branch below does the same.
			listView.refreshFinishAndShowTip();

			popParent.setVisibility(View.VISIBLE);
			// Text passed in from code 7 wins over the default no-more string.
			if (!TextUtils.isEmpty(displayTxt)) {
				popText.setText(displayTxt);
			} else {
				popText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_no_more, Integer.toString(n)));
			}

			popParent.clearAnimation();

			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 1000L);
		} else if (n == -1) {
			// The time-out tip uses a fixed string resource.
			listView.refreshFinishAndShowTip();

			popParent.setVisibility(View.VISIBLE);
			popText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_time_out, Integer.toString(n)));

			popParent.clearAnimation();

			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 1000L);
		}
	}

	private void hidePopText() {
		// Slides the bar up by its own height over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(300);
		// Keeps the slid-away position after the animation; showPopText clears it before the next
		// tip.
		animation.setFillAfter(true);
		popParent.startAnimation(animation);

		// The bar is marked gone right after the slide starts.
		popParent.setVisibility(View.GONE);

		// The refresh header is closed again when the tip hides.
		listView.refreshFinish();
	}

	private void showNetError() {
		if (errorView == null) {
			// A ViewStub can be inflated only once, so the later calls reuse errorView.
			ViewStub viewStub = (ViewStub) findViewById(R.id.vs_net_error);
			errorView = viewStub.inflate();
			noDataImage = (ImageView) findViewById(R.id.no_data_img);
			noDataText = (TextView) findViewById(R.id.no_data_txt);

			errorView.setVisibility(View.VISIBLE);
			errorView.setOnClickListener(this);
		} else {
			errorView.setVisibility(View.VISIBLE);
		}

		// With network, only the image is shown; without it, the network-error image and its text
		// are shown.
		if (NetworkUtils.isNetworkAvailable(NewsSDK.getContext())) {
			noDataImage.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
			noDataImage.setImageResource(R.drawable.in_the_editor);
		} else {
			noDataImage.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.VISIBLE);
			noDataImage.setImageResource(R.drawable.newssdk_icon_net_error);
		}

		// The list and loading view are hidden so only the error view remains.
		listView.setVisibility(View.GONE);

		// 失败了，需要隐藏，隐藏 其实也是把进行条关闭
		loadingView.stopLoading();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Only the error view registers this listener; a tap retries the first load behind the loading
	 * view.
	 */
	@Override
	public void onClick(View v) {
		if (errorView != null)
			errorView.setVisibility(View.GONE);

		loadingView.startLoading();
		loadingView.setVisibility(View.VISIBLE);
		loadPage(0);
	}

	/******************** Lifecycle BEGIN ************************/
	public String getChannel() {
		return channel;
	}

	@Override
	public void onPause() {
		if (DEBUG) Log.d(TAG, "onPause");
	}

	@Override
	public void onResume() {
		if (DEBUG) Log.d(TAG, "onResume");
        // Only the selected channel checks for an auto refresh; channel must be non-null here.
        if (this.channel.equals(selectedChannel)) {
            checkAutoRefresh();
        }
	}

	@Override
	public void onDestroy() {
		if (DEBUG) Log.d(TAG, "onDestroy");
	}

	@Override
	public boolean onBackPressed() {
		if (DEBUG) Log.d(TAG, "onBackPressed");
		return false;
	}

	@Override
	public void onFocus(boolean foreground) {
		if (DEBUG) Log.d(TAG, "onFocus");
	}

	@Override
	public void onTimer() {
		if (DEBUG) Log.d(TAG, "onTimer");
	}
	/******************** Lifecycle END ************************/

	@Override
	public void onTabSelected(int selectedId, String selectedChannel) {
		// The selected channel is stored for every tab change, and show runs only when it is this
		// channel.
		this.selectedChannel = selectedChannel;

		if (!TextUtils.isEmpty(channel) && channel.equals(selectedChannel)) {
			// 这是当前Tab被选中的逻辑
			show();
		}
	}

	/******************** Tab Support BEGIN ************************/
	private void applyTheme() {
		// 强制应用
		onThemeChanged(ThemeManager.getThemeIdWithScene(commData.scene, commData.subscene), ThemeManager.getThemeRStyleWithScene(commData.scene, commData.subscene));
	}

	/**
	 * Reads the theme's dividers and colors, using the coded fallbacks when an attribute is
	 * missing, then applies them to the list, tip and background.
	 */
	@Override
	public void onThemeChanged(int themeId, int themeRStyle) {
		if (DEBUG) Log.d(TAG, "channel " + channel + " themeRStyle chanege");
		TypedArray resource = getResources().obtainTypedArray(themeRStyle);
		Drawable divider = resource.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
		Drawable videodDivider = resource.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider_video);

		int tipFontColor = resource.getColor(R.styleable.NewsSDKTheme_newssdk_tip_font_color, 0x278FD6);
		int tipBgColor = resource.getColor(R.styleable.NewsSDKTheme_newssdk_tip_bg_color, 0xD4EAF5);
		int bgColor = resource.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, Color.parseColor("#fff5f5f5"));

		// Recycled after all values are read, since the drawables and colors are already held in
		// locals.
		resource.recycle();

		// Non-video channels get a 0.5dp divider; video channels keep the list's current divider
		// height.
		if (!videoChannels.contains(channel)) {
			listView.setDivider(divider);
			listView.setDividerHeight(DensityUtils.dip2px(getContext(), 0.5f));
		} else {
			listView.setDivider(videodDivider);
		}

		popText.setTextColor(tipFontColor);
		popParent.setBackgroundColor(tipBgColor);
		this.setBackgroundColor(bgColor);
		// Forwards the style to the second-level header when it exists.
		if(secondLevelHeader != null) {
			secondLevelHeader.onThemeChanged(themeRStyle);
		}

		// Rebinds rows so their views pick up the new theme.
		adapter.notifyDataSetChanged();
	}
	/******************** Tab Support END ************************/

	private boolean isViewVisible(View view) {
		// If getLocationOnScreen throws, the location stays 0 and the view counts as not visible.
		int[] location = new int[2];
		try {
			view.getLocationOnScreen(location);
		} catch (Throwable ignored) { }
		int screenHeight = NewsSDK.getScreenHeight();
		// Visible means the top edge is strictly between 0 and the screen height; a view whose top
		// is exactly 0 counts as hidden.
		if (location[1] <= 0 || location[1] >= screenHeight) return false;
		return true;
	}
	private void reportExposure(List<BaseTemplate> items) {
		if(items != null && items.size() > 0) {
			com.qihoo360.newssdk.request.tt.NewsItem displayItem = null;
			int count = 0;
			// Counts items of the other NewsItem class and reports only the first, with the count
			// appended.
			for (BaseTemplate item : items) {
				if (item instanceof com.qihoo360.newssdk.request.tt.NewsItem) {
					if(displayItem == null) {
						displayItem = (com.qihoo360.newssdk.request.tt.NewsItem) item;
					}
					count++;
				}
			}
			// Example: three items, two of that type, send one show event for the first with
			// ext=2; no report goes out when none match.
			if (displayItem != null) {
				ReportHelper.reportNewsEvent(getContext(), displayItem, "show", "reitemn", "list", "&ext="+count);
			}
		}
    }
}
