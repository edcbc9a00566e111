/*
 * Builds a pull-to-refresh feed panel for one channel of a scene. It loads items through NewsApi
 * and shows either the list, a loading indicator, a network-error view or a follow prompt.
 * Construction registers the view with several page registries, and if the scene and channel are
 * valid it inflates the layout and starts the first request. Each request posts a delayed timeout
 * message to a weak-reference handler. A successful response posts a data message that cancels any
 * pending timeout and hands the items to the adapter. The loading flag decides whether a result
 * replaces the loading screen or only ends a pull refresh.
 */
package com.qihoo360.newssdk.page.portal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.AlbumTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.control.display.DisplayStateListener;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.DownloadReportManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.FeedAdapter;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry.ItemRemover;
import com.qihoo360.newssdk.page.manager.PageDataStore;
import com.qihoo360.newssdk.page.manager.PageFetcher;
import com.qihoo360.newssdk.page.manager.PageLifecycle;
import com.qihoo360.newssdk.page.manager.PageLifecycle2;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.storage.MediaUpdateCountStore;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.DeviceIdUtils;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class PortalMediaView extends LinearLayout implements View.OnClickListener, DisplayStateListener, ItemRemover,
		PageLifecycle, PageLifecycle2 {

	/**
	 * Gates the Log.d calls below.
	 */
	private static final boolean debug = NewsSDK.isDebug();
	private RefreshListView listView;
	private FeedAdapter adapter;
	private LinearLayout zhongmeiLayout;
	private TextView addText;

	private View netErrorView;
	/**
	 * True while the full-screen loading view is up; responses and timeouts use it to choose
	 * between replacing the loading screen and just finishing a pull refresh.
	 */
	private boolean loading;
	/**
	 * Holds the view weakly so a pending delayed message does not keep it reachable; handleMessage
	 * drops messages once the view is gone.
	 */
	private final WeakHandler2 handler = new WeakHandler2(this);
	/**
	 * Set by onTabSelected only while this channel is the selected tab; onResume does nothing
	 * otherwise.
	 */
	private boolean selected;
	/**
	 * Set once the follow prompt has been shown and not reset here, so every later onResume does a
	 * full refreshList.
	 */
	private boolean guanzhuShown;
	private LoadingView loadingView;
	protected SceneCommData sceneData = new SceneCommData();
	protected String channel;

	public PortalMediaView(Context context, SceneCommData scdata, String ch) {
		super(context);
		setOrientation(VERTICAL);
		this.sceneData = scdata;
		this.channel = ch;
		init();
	}

	public void init() {
		// Registration happens before the validity check below, so even a view with no layout is
		// registered; PageRegistry and PageFetcher get the channel hash, the others the raw
		// channel string.
		PageRegistry.register(sceneData.scene, sceneData.subscene, HashUtil.hash(channel), this);
		PageDataStore.initChannel(sceneData.scene, sceneData.subscene, channel);
		ItemRemoveRegistry.register(sceneData.scene, sceneData.subscene, channel, this);
		PageFetcher.register(sceneData.scene, sceneData.subscene, HashUtil.hash(channel), this);
		ThemeManager.registerSceneThemeChangeByChannel(sceneData.scene, sceneData.subscene, channel, this);
		// With a non-positive scene or an empty channel the method stops here, and listView,
		// adapter and the other views stay null.
		if (sceneData.scene <= 0 || TextUtils.isEmpty(channel)) {
			return;
		}

		inflate(getContext(), R.layout.newssdk_layout_listview_zhongmei, this);
		listView = (RefreshListView) findViewById(R.id.lv_portal_fragment);
		adapter = new FeedAdapter(getContext());
		loadingView = (LoadingView) findViewById(R.id.news_listview_loading);
		zhongmeiLayout = (LinearLayout) findViewById(R.id.ll_portal_zhongmei);
		addText = (TextView) findViewById(R.id.text_portal_addzhongmei);
		// Rounded gray background with a 5 dp corner radius.
		addText.setBackgroundDrawable(ImageUtils.createRoundedDrawable(
				getContext(), DensityUtils.dpToPx(getContext(), 5.0F), Color.parseColor("#d6d6d6"), 0, false));
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull refresh always asks for page 0; since loading is normally false here, the
				// result ends the pull through refreshFinish.
				requestNews(0);
				ReportHelper.reportSceneClick(PortalMediaView.this.getContext(),
						sceneData, "refresh_pull", "&channel=imedia");
			}
		});
		// Load-more is disabled, so this view only ever requests page 0.
		listView.setPullLoadEnable(false);
		listView.setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling stops, the items queued during onScroll are flushed for
				// impression reporting.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					DownloadReportManager.notifyPendingListeners(getContext(), sceneData.scene, sceneData.subscene, channel);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (listView != null && adapter != null) {
					// Checks each visible row; for example firstVisibleItem 3 with
					// visibleItemCount 4 looks at entries 3 to 6.
					for (int i = 0; i < visibleItemCount; i++) {
						BaseTemplate item = adapter.getEntry(firstVisibleItem + i);
						if (item != null) {
							// Only the four ad template types whose impression is not yet reported
							// are queued.
							if ((item instanceof AppTemplate || item instanceof MvTemplate
									|| item instanceof NewsTemplate || item instanceof ActivityTemplate)
									&& !item.impressionReported) {
								DownloadReportManager.addPendingListener(sceneData.scene, sceneData.subscene, channel, item);
							}
						}
					}
				}
			}
		});

		// The theme is applied before the first request so the divider and text color are set when
		// the list appears.
		applyTheme();
		refreshList();
	}

	@Override
	public void remove(BaseTemplate t) {
		// Removes the item under its own scene, subscene and channel and gets back the remaining
		// list for the adapter.
		List<BaseTemplate> items = PageDataStore.removeItem(t.scene, t.subscene, t.channel, t);
		if (adapter != null) {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	}

	public void scrollToTop() {
		listView.setSelection(0);
	}

	public void refreshManually() {
		// Scrolls first so the refresh header at the top of the list is in view for manualRefresh.
		scrollToTop();
		listView.manualRefresh();
	}

	static class WeakHandler2 extends Handler {
		private final WeakReference<PortalMediaView> ownerRef;

		public WeakHandler2(PortalMediaView owner) {
			ownerRef = new WeakReference<PortalMediaView>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PortalMediaView owner = ownerRef.get();
			if (owner == null) {
				return;
			}

			switch (msg.what) {
			// what 0 carries data and what 1 is the request timeout; other codes are ignored.
			case 0:
				// data arrived: cancel the pending timeout
				removeMessages(1);
				owner.handleNewsMessage(msg);
				break;
			case 1:
				owner.handleRequestFailure(msg);
				break;
			}
		}
	};

	public void refreshList() {
		if (debug) {
			Log.d("NewsPortalMediaNoView", "firstRequestNews");
		}
		// Hides everything except the loading view, so the next result or timeout takes the
		// loading branch.
		loading = true;
		listView.setVisibility(View.GONE);
		zhongmeiLayout.setVisibility(View.GONE);
		if (netErrorView != null) {
			netErrorView.setVisibility(View.GONE);
		}
		loadingView.startLoading();
		loadingView.setVisibility(View.VISIBLE);
		requestNews(0);
	}

	private void requestNews(final int pageIndex) {
		if (debug) {
			Log.d("NewsPortalMediaNoView", "reuestNews");
		}

		// timeout message, removed once a response is delivered
		Message message = handler.obtainMessage();
		// If no non-empty response arrives within 6000 ms, this message runs handleRequestFailure
		// for the page.
		message.what = 1;
		message.arg1 = pageIndex;
		handler.sendMessageDelayed(message, 6000);

		String timeStamp = MediaUpdateCountStore.getRequestHtm(getContext());
		// A missing stored timestamp is sent as "0".
		if (TextUtils.isEmpty(timeStamp)) {
			timeStamp = "0";
		}
		// The device id is left out when NetworkUtils says to skip it.
		String imeisvn = NetworkUtils.shouldSkipDeviceId(getContext()) ? null : DeviceIdUtils.getImeiSvn(getContext());
		final String net = NetworkUtils.getNetType(getContext());

		NewsApi.loadNewsWithExtra(getContext(), sceneData, pageIndex,
				channel, imeisvn, net, timeStamp, new NewsApi.ResponseCallback() {

					@Override
					public void onResponse(Request request, List<BaseTemplate> items, int code) {
						CardViewFactory.prepare(items);
						// An empty or null result posts nothing, so the pending timeout later
						// reports it as a failure.
						if (items != null && items.size() > 0) {
							int nSize = items.size();
							// Posting through the handler runs the UI work on the looper of the
							// thread that created the view.
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = items;
							msg.arg1 = pageIndex;
							msg.arg2 = nSize;
							handler.sendMessage(msg);
						}
					}
				});
	}

	private void handleNewsMessage(Message msg) {
		if (msg == null || msg.obj == null) {
			return;
		}
		List<BaseTemplate> ni = (List<BaseTemplate>) msg.obj;
		// First load: swap the loading view for the list; otherwise only refresh the data and end
		// the pull animation.
		if (loading) {
			loading = false;
			adapter.setItems(ni);
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
			if (netErrorView != null) {
				netErrorView.setVisibility(View.GONE);
			}
		} else {
			adapter.setItems(ni);
			adapter.notifyDataSetChanged();
			listView.refreshFinish();
		}

		// A response made of one AlbumTemplate without nativeRelativeMedia is shown as the follow
		// prompt instead of the list; for example [album] with nativeRelativeMedia null hides the
		// list and shows zhongmeiLayout.
		if (ni.size() == 1 && (ni.get(0) instanceof AlbumTemplate)) {
			final AlbumTemplate album = (AlbumTemplate) ni.get(0);
			if (album.nativeRelativeMedia == null) {
				loadingView.stopLoading();
				loadingView.setVisibility(View.GONE);
				zhongmeiLayout.setVisibility(View.VISIBLE);
				// Tapping the prompt sets loading again, so the next result goes through the
				// first-load branch.
				zhongmeiLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						zhongmeiLayout.setVisibility(View.GONE);
						loading = true;
						loadingView.startLoading();
						loadingView.setVisibility(View.VISIBLE);
						requestNews(0);
					}
				});
				listView.setVisibility(View.GONE);
				addText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The launched page for album.url receives the scene data as JSON under
						// this key.
						Bundle bd = new Bundle();
						if (sceneData != null) {
							bd.putString("extra_key_scene_comm_data", sceneData.toJsonString());
						}
						ActivityLauncher.launch(getContext(), album.url, bd);
						ReportHelper.reportSceneClick(getContext(), sceneData, 
								"guanzhu", "&where=guanzhu_channel");
					}
				});
				// Makes the next onResume reload with the full loading screen.
				guanzhuShown = true;
			}
		}
	}

	private void handleRequestFailure(Message msg) {
		if (msg == null) {
			return;
		}
		// A timeout during a first load shows the error view; during a pull refresh it only stops
		// the refresh animation.
		if (loading) {
			showNetError();
		} else {
			listView.refreshFinish();
		}
	}

	private void showNetError() {
		// The error view is inflated from its ViewStub on first use and reused afterwards; tapping
		// it calls onClick, which restarts refreshList.
		if (netErrorView == null) {
			ViewStub vs = (ViewStub) findViewById(R.id.vs_net_error);
			netErrorView = vs.inflate();
			netErrorView.setVisibility(View.VISIBLE);
			netErrorView.setOnClickListener(this);
		} else {
			netErrorView.setVisibility(View.VISIBLE);
		}
		listView.setVisibility(View.GONE);
		loadingView.stopLoading();
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		refreshList();
	}

	/**
	 * Static map shared by every instance, keyed and valued by the channel name, so adding the
	 * same channel twice keeps one entry.
	 */
	private static HashMap<String, String> channelLst = new HashMap<String, String>();

	public static void addChannel(String ch) {
		channelLst.put(ch, ch);
	}

	public static void removeChannel(String ch) {
		channelLst.remove(ch);
	}

	public static void clearChannels() {
		channelLst.clear();
	}

	public static boolean hasChannels() {
		// True once at least one channel has been added and not removed.
		return channelLst.size() > 0;
	}

	@Override
	public void onResume() {
		if (debug) {
			Log.d("NewsPortalMediaNoView", "onResume");
		}
		// Acts only for the selected tab: a full reload after the follow prompt was shown,
		// otherwise a quiet page-0 request.
		if (selected) {
			if (guanzhuShown) {
				refreshList();
			} else {
				requestNews(0);
			}
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onFocus(boolean isFocus) {
	}

	@Override
	public void onTimer() {
	}

	private void applyTheme() {
		onThemeChanged(
				ThemeManager.getThemeIdWithScene(sceneData.scene, sceneData.subscene),
				ThemeManager.getThemeRStyleWithScene(sceneData.scene, sceneData.subscene));
	}

	@Override
	public void onThemeChanged(int themeId, int rStyle) {
		if (debug) {
			Log.d("NewsPortalMediaNoView", "channel " + channel + " themeRStyle chanege");
		}
		// Reads the divider drawable and selected title color from the theme style, falling back
		// to common_font_color_5 for the color.
		TypedArray arr = this.getResources().obtainTypedArray(rStyle);
		if (null != arr) {
			Drawable listViewDrawable = arr
					.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
			int font_select_color = arr.getColor(
					R.styleable.NewsSDKTheme_newssdk_title_font_select_color, getResources().getColor(R.color.common_font_color_5));
			addText.setTextColor(font_select_color);
			arr.recycle();
			// The array is already recycled here, which is fine because the drawable was read from
			// it beforehand.
			listView.setDivider(listViewDrawable);
			listView.setDividerHeight(DensityUtils.dpToPx(getContext(), 0.5F));
		}
	}

	@Override
	public void onTabSelected(int index, String sel) {
		// When the selected tab matches this channel, an unfinished first load restarts with
		// refreshList, and otherwise a quiet page-0 request runs; any other tab clears selected.
		if (!TextUtils.isEmpty(channel) && channel.equals(sel)) {
			if (loading) {
				refreshList();
			} else {
				requestNews(0);
			}
			selected = true;
		} else {
			selected = false;
		}
	}
}
