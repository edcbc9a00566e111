/*
 * Binds one channel list to a ViewPager and a ScrollTitle tab strip, and keeps the selected page,
 * the focused title and the per-channel red dots in step. Channels come from NewsChannelManager at
 * construction and again on every reload-and-jump. The same list feeds the pager adapter and the
 * title strip, so one index addresses both. Page callbacks record the settled page, clear its red
 * dot, report it to PageFetcher and deliver news that refreshChannelTop had to hold back. Title
 * taps, the edit button, theme changes and title height are handled here as well.
 */
package com.qihoo360.newssdk.page.portal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.ChannelPagerAdapter;
import com.qihoo360.newssdk.page.manager.PageFetcher;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.core.template.key.ItemKey;
import com.qihoo360.newssdk.ui.common.ScrollTitle;
import com.qihoo360.newssdk.ui.guide.EditGuideHelper;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.impl.ContainerNews9;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsPortalViewHelper implements ViewPager.OnPageChangeListener,
		View.OnClickListener, ScrollTitle.OnTitleItemClickListener {

	private static final boolean DEBUG = NewsSDK.isDebug();
	private Context context;
	private SceneCommData sceneData;
	private ViewGroup rootView;
	private List<Channel> channels;
	private ViewPager viewPager;
	private ChannelPagerAdapter adapter;
	private ScrollTitle scrollTitle;
	/**
	 * Last page seen settled at zero offset; starting at -1 makes the first settled page,
	 * including page 0, count as a change.
	 */
	private int currentPosition = -1;
	private ViewGroup titleAddContainer;
	private RelativeLayout portalLayout;
	private RelativeLayout titleLayout;
	private ViewGroup nightOverlay;
	/**
	 * Minimum gap between accepted clicks; a lastClickTime of 0 lets the first click through.
	 */
	private long clickIntervalMs = 1000;
	private long lastClickTime = 0;
	/**
	 * Set together by refreshChannelTop when the target channel had no page view yet;
	 * onPageScrolled consumes them and sets the list to null once that channel's page settles.
	 */
	private String pendingChannel;
	private List<BaseTemplate> pendingNewsList;
	private Context themeContext;
	private HorizontalScrollView titleScrollView;
	private ImageView editBgImage;
	private ImageView editAddImage;
	private View titleDivider;
	private View titleAddRedDot;

	public NewsPortalViewHelper(ViewGroup viewGroup,
			SceneCommData sceneCommData, Context themeContext) {
		rootView = viewGroup;
		context = rootView.getContext();
		sceneData = sceneCommData;
		this.themeContext = themeContext;

		// The list must be loaded before initViews, which hands it to the title strip;
		// refreshChannels then needs the adapter that initViews creates.
		channels = NewsChannelManager.getChannelItems(context);
		initViews();
		refreshChannels();
		updateTitleAddRedDot();
	}

	private void initViews() {
		portalLayout = (RelativeLayout) rootView.findViewById(R.id.rl_portal);
		nightOverlay = (ViewGroup) rootView.findViewById(R.id.rl_night_overlay);
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
		viewPager = (ViewPager) rootView.findViewById(R.id.news_vp);
		titleScrollView = (HorizontalScrollView) rootView
				.findViewById(R.id.news_sv_title);
		editBgImage = (ImageView) rootView.findViewById(R.id.iv_edit_bg);
		editAddImage = (ImageView) rootView.findViewById(R.id.iv_edit_add);
		titleDivider = rootView.findViewById(R.id.v_title_divider);
		titleAddRedDot = rootView
				.findViewById(R.id.iv_scroll_title_add_reddot);
		viewPager.addOnPageChangeListener(this);
		// The adapter is created here but receives its items only in refreshChannels, after
		// setAdapter below.
		adapter = new ChannelPagerAdapter(context, sceneData);
		// title
		scrollTitle = (ScrollTitle) rootView.findViewById(R.id.news_ll_title);
		scrollTitle.setData(channels);
		scrollTitle.setFocusPostion(0);
		scrollTitle.initWithTheme(ThemeManager.getThemeRStyleWithScene(
				sceneData.scene, sceneData.subscene));
		scrollTitle.notifyTitleChanged();
		// title add edit button
		titleAddContainer = (ViewGroup) rootView
				.findViewById(R.id.news_img_title_add);

		// add
		viewPager.setAdapter(adapter);

		// listener
		titleAddContainer.setOnClickListener(this);
		scrollTitle.setOnTitleItemClickListener(this);
	}

	@Override
	public void onTitleItemClick(View v) {
		// 点击title,显示指定的页面
		Integer position = (Integer) v.getTag();
		// The tag must hold the Integer index of the title; unboxing compares it with the pager's
		// index. Tapping the title that is already selected scrolls its page to the top with a
		// refresh.
		if (position == viewPager.getCurrentItem()) {
			scrollCurrentToTop(true);
		} else {
			// Switches without smooth scrolling; the title strip is moved explicitly because no
			// drag drives it.
			viewPager.setCurrentItem(position, false);
			scrollTitle.jumpToPosition(position);
		}
		ReportHelper.reportSceneClick(context, sceneData, "refresh_channel",
				"&channel=" + channels.get(position).code);
	}

	public void setChannelRedDot(String channel, boolean hasUpdate) {
		scrollTitle.showChannelRedDot(channel, hasUpdate);
	}

	private void refreshChannels() {
		adapter.setItems(channels);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true at once when the named channel is already showing; otherwise it reloads the
	 * list and searches it.
	 */
	public boolean switchToChannel(String channelCode) {

		Channel currentChannel = channels.get(viewPager.getCurrentItem());
		if (!TextUtils.isEmpty(channelCode) && currentChannel != null
				&& !TextUtils.isEmpty(currentChannel.code)) {
			if (channelCode.equals(currentChannel.code)) {
				return true;
			}
		}

		return reloadAndJumpToChannel(channelCode);
	}

	/**
	 * Refetches the channels and sets the adapter again so pages are rebuilt for the new list. It
	 * picks the first channel whose code matches and falls back to 0 when the code is empty or not
	 * found. It returns false only when the list is null or empty. Example: for channels [a, b,
	 * c], the code "c" gives position 2 and "x" gives position 0.
	 */
	private boolean reloadAndJumpToChannel(String channelCode) {
		int position = -1;
		// 重新刷新channel数据和界面,使得定位正常
		channels = NewsChannelManager.getChannelItems(context);
		adapter.setItems(channels);
		viewPager.setAdapter(adapter);
		if (channels != null && channels.size() > 0) {
			position = 0;
			if (!TextUtils.isEmpty(channelCode)) {
				for (int i = 0; i < channels.size(); i++) {
					if (channelCode.equals(channels.get(i).code)) {
						position = i;
						break;
					}
				}
			}
			if (DEBUG)
				Log.d("NewsPortalViewHelper", "jump to "
						+ channels.get(position).name + " success");
			viewPager.setCurrentItem(position, false);
			scrollTitle.setData(channels);
			scrollTitle.setFocusPostion(position);
			scrollTitle.notifyTitleChanged();
			// The target channel counts as seen, so its tab dot and its update flag are cleared,
			// and the edit-button dot is recomputed.
			if (scrollTitle.isItemHasRedDot(position)) {
				scrollTitle.hideItemRedDot(position);
			}
			NewsChannelManager.clearChannelUpdate(channels.get(position));
			updateTitleAddRedDot();
			// Opening "imedia" anywhere but the first slot also records the media red dot as
			// clicked.
			if ("imedia".equals(channelCode) && position != 0) {
				// imedia切不是0的时候清理影音的dot
				SdkStatusStore.setMediaNoReddotShowClicked(context, true);
			}
			return true;
		}

		return false;
	}

	/**
	 * 跳转到某个频道
	 */
	public boolean jumpToChannel(String channelCode) {
		return switchToChannel(channelCode);
	}

	/**
	 * 跳转到某个频道,跳转后仍停留在原位置时返回false
	 */
	public boolean jumpToChannelAndShow(String channelCode) {
		// The boolean result of the reload is not used here; the outcome depends only on the
		// comparison below.
		reloadAndJumpToChannel(channelCode);

		// currentPosition changes only in onPageScrolled, so this returns false unless that
		// callback has recorded the page the pager now reports.
		if (currentPosition != viewPager.getCurrentItem())
			return false;

		// The page view is looked up when the runnable runs, 600 ms later, not now, so it matches
		// the pager's page at that moment.
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup child = adapter
						.getViewAt(viewPager.getCurrentItem());

				NewsPortalSingleView portalSingleView = null;
				if (child instanceof NewsPortalSingleView) {
					portalSingleView = (NewsPortalSingleView) child;
				}
				if (portalSingleView != null) {
					portalSingleView.show();
				}
				
				LocalPortalView mediaView = null;
				if (child instanceof LocalPortalView) {
					mediaView = (LocalPortalView) child;
				}
				if (mediaView != null) {
					mediaView.show();
				}
			}
		}, 600);

		return true;
	}

	/**
	 * 在当前页面, 刷新置顶
	 */
	public void scrollCurrentToTop(boolean userClick) {
		// Any Throwable from tearing down the shared video player is ignored, so the scroll below
		// still runs.
		try {
			if (userClick) {
				// 退出视频页面
				if (ContainerNews9.VIDEOPLAYER != null) {
					ContainerNews9.VIDEOPLAYER.destory();
				}
			}
		} catch (Throwable e) {
		}

		// The three type checks below act independently on the same view: a user tap refreshes
		// that page, and any other call only scrolls it to the top.
		ViewGroup child = adapter.getViewAt(viewPager.getCurrentItem());

		// 通用新闻列表页
		NewsPortalSingleView portalSingleView = null;
		if (child instanceof NewsPortalSingleView) {
			portalSingleView = (NewsPortalSingleView) child;
		}
		if (portalSingleView != null) {
			if (userClick) {
				portalSingleView.jump2TopAndRefresh();
			} else {
				portalSingleView.jump2Top();
			}
		}

		// 影音
		PortalMediaView mediaView = null;
		if (child instanceof PortalMediaView) {
			mediaView = (PortalMediaView) child;
		}
		if (mediaView != null) {
			if (userClick) {
				mediaView.refreshManually();
			} else {
				mediaView.scrollToTop();
			}
		}

		// 本地
		LocalPortalView localView = null;
		if (child instanceof LocalPortalView) {
			localView = (LocalPortalView) child;
		}
		if (localView != null) {
			if (userClick) {
				localView.refreshManually();
			} else {
				localView.scrollToTop();
			}
		}
	}

	public void scrollToTopForChannel(String channel, boolean userClick) {
		scrollCurrentToTop(userClick);
	}

	/**
	 * The edit-button dot is shown only when the title strip reports that it showed the imedia dot
	 * and hasNew is true. "imedia" is added to the channels afterwards in every case.
	 */
	public void updateImediaRedDot(boolean hasNew) {
		if (scrollTitle.showChannelRedDot("imedia", hasNew)) {
			if (hasNew) {
				titleAddRedDot.setVisibility(View.VISIBLE);
			} else {
				titleAddRedDot.setVisibility(View.GONE);
			}
		} else {
			titleAddRedDot.setVisibility(View.GONE);
		}
		NewsChannelManager.addChannel("imedia");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		scrollTitle.scroll(position, positionOffset, positionOffsetPixels);
		if (DEBUG) {
			Log.d("NewsPortalViewHelper", "pagescroll position = " + position
					+ ",positionOffsetPixels" + positionOffsetPixels);
		}
		// Detects a settled page. Example: swiping from page 1 to page 2 reports position 1 with
		// rising offsets, then position 2 with offset 0, which is handled once.
		if (positionOffsetPixels == 0 && position != currentPosition) {
			currentPosition = position;
			clearCurrentRedDot();
			if (DEBUG) {
				Log.d("NewsPortalViewHelper", "hit position = " + position);
			}

			// 更新当前频道
			try {
				Channel channelModel = channels.get(position);
				PageFetcher.setCurrentChannel(sceneData.scene,
						sceneData.subscene, position, channelModel.code);
			} catch (Exception e) {
			}

			// A null pendingChannel never matches. The pending news goes to the pager's current
			// item, not to the reported position.
			if (channels.get(position).code.equals(pendingChannel)) {
				if (pendingNewsList != null && pendingNewsList.size() > 0) {
					// The news is copied before delivery because the pending list is cleared and
					// dropped right after.
					List<BaseTemplate> list = new ArrayList<BaseTemplate>();
					list.addAll(pendingNewsList);

					ViewGroup child = adapter.getViewAt(viewPager
							.getCurrentItem());

					// 通用新闻列表页
					NewsPortalSingleView singleView = null;
					if (child instanceof NewsPortalSingleView) {
						singleView = (NewsPortalSingleView) child;
					}
					if (singleView != null) {
						singleView.refreshOnTop(list);
					}

					pendingNewsList.clear();
					pendingNewsList = null;
				}
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (DEBUG)
			Log.d("NewsPortalViewHelper", "pageSelected position =" + position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (DEBUG)
			Log.d("NewsPortalViewHelper", "state=" + state);
		// On idle the title focus is synced to the pager, which covers both drag and programmatic
		// switches.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			scrollTitle.setFocusPostion(viewPager.getCurrentItem());
			scrollTitle.jumpToPosition(viewPager.getCurrentItem());
		}

	}

	/**
	 * Does nothing unless the current title shows a dot; otherwise it clears the dot and the
	 * channel's update flag, and for "imedia" also marks the media dot as clicked.
	 */
	private void clearCurrentRedDot() {

		if (scrollTitle.isItemHasRedDot(viewPager.getCurrentItem())) {
			Channel channel = channels.get(viewPager.getCurrentItem());
			if (channel != null && "imedia".equals(channel.code)) {
				SdkStatusStore.setMediaNoReddotShowClicked(context, true);
			}
			scrollTitle.hideItemRedDot(viewPager.getCurrentItem());
			NewsChannelManager
					.clearChannelUpdate(channels.get(viewPager.getCurrentItem()));
			updateTitleAddRedDot();
		}

	}

	@Override
	public void onClick(View view) {
		if (isClickThrottled()) {
			return;
		}

		// The editor receives the current index, the channel list as JSON and the scene data;
		// opening it also turns off the edit dot, the new-channel guide and the stored media dots.
		if (view.getId() == R.id.news_img_title_add) {
			Bundle bundle = new Bundle();
			bundle.putInt("news_portal_present_channel",
					viewPager.getCurrentItem());
			bundle.putString("news_portal_present_channel_list",
					Channel.toChannelListJson(channels).toString());
			bundle.putString("extra_key_scene_comm_data",
					sceneData.toJsonString());

			ActivityLauncher.launchChannelEdit(context, bundle);
			// 启动channel management ui
			// 标记不再显示redDot
			SdkStatusStore.setShowChannelEditRedDot(context, false);
			SdkStatusStore.setShowChannelEditNewChannelGuide(context, false);
			titleAddRedDot.setVisibility(View.GONE);
			PortalMediaView.clearChannels();// 把影音保存的dot全部清除
		}
	}

	// 根据citymodel跳转到对应频道并展示
	public void jumpToCityChannel(Bundle bundle) {
		// The channel comes from the "citymodel" JSON string; if parsing returns null, nothing
		// happens.
		ItemKey extra = ItemKey
				.parseKeyJson(bundle.getString("citymodel"));
		if (extra != null) {
			jumpToChannelAndShow(extra.channel);
		}

	}

	/**
	 * Math.abs makes a clock set backwards compare by size. Example: last accepted click at 10000,
	 * now 10500, diff 500 < 1000, so the click is throttled and lastClickTime keeps the time of
	 * the last accepted click.
	 */
	private boolean isClickThrottled() {
		long time = System.currentTimeMillis();
		long diff = Math.abs(time - lastClickTime);
		if (diff < clickIntervalMs) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	private void updateTitleAddRedDot() {
		boolean update = false;
		HashMap<String, Channel> localux = NewsChannelManager
				.getUserChannelMap();
		// A null or empty user channel map leaves the dot as it was. Otherwise the dot is visible
		// only when some channel has update "1" and the stored edit-dot flag is set.
		if (localux != null && localux.size() != 0) {
			for (String channelCode : localux.keySet()) {
				Channel channel = localux.get(channelCode);
				if (channel != null && "1".equals(channel.update)) {
					update = true;
				}
			}
			if (update
					&& SdkStatusStore
							.getShowChannelEditRedDot(context, false)) {
				// 有更新的小红点
				titleAddRedDot.setVisibility(View.VISIBLE);
			} else {
				titleAddRedDot.setVisibility(View.GONE);
			}
		}

	}

	// 检测是否包含ext=1的频道,如果包含则显示提示,否则标记提示不再显示
	public void showEditGuideIfNeeded() {
		boolean ext = false;
		HashMap<String, Channel> localex = NewsChannelManager
				.getExtChannelMap();
		// A null or empty ext map changes nothing; otherwise the guide shows only when some
		// channel has ext "1" and the stored guide flag is set.
		if (localex != null && localex.size() != 0) {
			for (String channelCode : localex.keySet()) {
				Channel channel = localex.get(channelCode);
				if (channel != null && "1".equals(channel.ext)) {
					ext = true;
				}
			}
			if (ext
					&& SdkStatusStore.getShowChannelEditNewChannelGuide(
							context, false)) {
				EditGuideHelper.create(themeContext, editAddImage)
						.show();
			} else {
				SdkStatusStore.setShowChannelEditNewChannelGuide(context,
						false);
			}
		}

	}

	public void refreshChannelTop(final String channelCode,
			final List<BaseTemplate> newsList) {
		// Switches first so that the view lookup below targets the requested channel.
		switchToChannel(channelCode);

		ViewGroup child = adapter.getViewByKey(channelCode);
		// Only one pending channel is kept; a second call before delivery replaces the first.
		if (child == null) {
			pendingChannel = channelCode;
			pendingNewsList = newsList;

			return;
		}

		if (child instanceof NewsPortalSingleView) {
			((NewsPortalSingleView) child).refreshOnTop(newsList);
		}
	}

	public void applyTheme(int scene) {
		applyThemeColors(scene);
		scrollTitle.initWithTheme(scene);
	}

	public void onThemeChanged(int themeRStyle) {
		applyThemeColors(themeRStyle);
		scrollTitle.onThemeChanged(themeRStyle);
	}

	private void applyThemeColors(int themeRStyle) {
		// -1 means no theme, so the current colours stay.
		if (themeRStyle == -1) {
			return;
		}
		TypedArray typedArray = null;
		try {
			typedArray = context.getResources()
					.obtainTypedArray(themeRStyle);
		} catch (Exception e) {
			if (DEBUG)
				e.printStackTrace();
		}
		if (typedArray == null) {
			return;
		}
		// The literal colours are the fallbacks used when the theme leaves an attribute unset.
		int porttalBgRes = typedArray
				.getColor(
						R.styleable.NewsSDKTheme_newssdk_portal_bg_color,
						0xfff5f5f5);
		Drawable editBgDrawable = typedArray
				.getDrawable(R.styleable.NewsSDKTheme_newssdk_title_edit_bg);
		Drawable editRBDrawable = typedArray
				.getDrawable(R.styleable.NewsSDKTheme_newssdk_title_edit_add_img);
		int dividerRes = typedArray
				.getColor(
						R.styleable.NewsSDKTheme_newssdk_title_divider_color,
						0xffe8e8e8);
		int titleBgRes = typedArray.getColor(
				R.styleable.NewsSDKTheme_newssdk_title_bg_color, 0xfff5f5f5);
		// Values are read into locals so the TypedArray can be recycled before the views are
		// touched.
		typedArray.recycle();

		titleScrollView.setBackgroundColor(titleBgRes);
		editBgImage.setImageDrawable(editBgDrawable);
		editAddImage.setImageDrawable(editRBDrawable);
		titleDivider.setBackgroundColor(dividerRes);
		portalLayout.setBackgroundColor(porttalBgRes);
		
		// The night overlay is shown only for NightTheme.
		if (themeRStyle == R.style.NightTheme) {
			nightOverlay.setVisibility(View.VISIBLE);
		} else {
			nightOverlay.setVisibility(View.GONE);
		}
	}

	public void setTitleHeight(int titleHeight) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
				.getLayoutParams();
		int defaultHeight = DensityUtils.dip2px(context,
				36.0F);
		// titleHeight is a percentage of 36dp. Example: 150 with 36dp = 108px gives 150*108/100 =
		// 162px; multiplying before dividing keeps the precision.
		params.height = titleHeight * defaultHeight / 100;
		if (DEBUG)
			Log.d("NewsPortalViewHelper", "height=" + params.height);
		titleLayout.requestLayout();
	}
}
