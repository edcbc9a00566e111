/*
 * Renders one news item with a single image as a list cell. initView caches the inflated child
 * views, and updateView fills them from a NewsItem: first image, info row, title sized to the
 * available width, limited source width, and a video badge. updateView ignores null, non-NewsItem
 * and identical-object input. The bound item is kept in template and read later by the click
 * listeners, the theme and image callbacks and onIgnoreClick. Root clicks are throttled to one per
 * 500 ms.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.action.NewsItemBinder;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.url.ExtUrlParams;

import java.util.List;

import org.json.JSONObject;

public class ContainerNews25 extends ThemedContainerView implements
		IgnorePopupHelper.IgnoreClickListener {

	private ViewGroup rootLayout;
	private TextView titleView;
	private ImageView imageView;
	private LinearLayout displayLayout;
	private TextView sourceView;
	private View ignoreView;
	/**
	 * The view bindInfoRow returned last time, passed back to it on the next bind.
	 */
	private View contentView;
	private NewsItem template;
	private TextView imageNumView;
	private ImageView imagePlayView;

	public ContainerNews25(Context context, BaseTemplate template) {
		super(context, template);
	}

	public ContainerNews25(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerNews25(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initView(BaseTemplate baseTemplate) {

		inflate(getContext(), R.layout.newssdk_container_news_25, this);

		rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_25);
		titleView = (TextView) findViewById(R.id.news_title_25);
		imageView = (ImageView) findViewById(R.id.news_image_25A);
		displayLayout = (LinearLayout) findViewById(R.id.news_display_25);
		sourceView = (TextView) findViewById(R.id.news_source_25);
		imageNumView = (TextView) findViewById(R.id.news_imagenum_25);
		imagePlayView = (ImageView) findViewById(R.id.news_imageplay_25);
		ignoreView = (View) findViewById(R.id.news_ignore_25);

	}

	@Override
	public void updateView(BaseTemplate baseTemplate) {
		// Same-object calls return at once, so listeners and badges stay as set by the earlier
		// bind.
		if (baseTemplate == null || !(baseTemplate instanceof NewsItem)
				|| template == baseTemplate) {
			return;
		}

		setVisibility(View.VISIBLE);

		this.template = (NewsItem) baseTemplate;

		// Only the first image URL is loaded into the single image view.
		NewsItemBinder.loadFirstImage(template, getContext(), imageView);

		contentView = NewsItemBinder.bindInfoRow(template, getContext(),
				displayLayout, null, null, null, null, false, false, false,
				false, contentView, sceneRStyle);

		// The title is bound using the width getTextWidthWithView computes for the current
		// template, which is why template is assigned before this call.
		NewsItemBinder.bindTitle(
				template,
				getContext(),
				titleView,
				NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(),
						null), sceneRStyle);

		// Constrains the source line width together with the ignore button, and runs after the
		// title bind.
		NewsItemBinder.limitTextWidth(getContext(), getTemplate(),
				displayLayout, sourceView, ignoreView);

		// When extra JSON carries a non-empty "hjnum", the source line shows that watch count.
		// Malformed JSON is swallowed and the earlier source text stays.
		if (sourceView != null
				&& template != null
				&& !TextUtils.isEmpty(template.getExtraJson())) {
			try {
				JSONObject jsonobject = new JSONObject(template.getExtraJson());

				if (jsonobject != null) {

					String hjnum = jsonobject.optString("hjnum");

					if (sourceView != null && !TextUtils.isEmpty(hjnum)) {
						sourceView.setText(getContext().getString(
								R.string.zhibo_watch_count, hjnum));
					}
				}
			} catch (Throwable t) {

			}
		}

		// Both badges are reset to hidden before the video type is checked, so a rebound view
		// drops the previous item's badge. For "0", a duration that is neither empty nor "0" is
		// shown as text, with no icon. For "1", only the play overlay is shown.
		if (imageNumView != null && imagePlayView != null) {
			imagePlayView.setVisibility(View.GONE);
			imageNumView.setVisibility(View.GONE);
			if (template != null && !TextUtils.isEmpty(template.videoType)) {
				if (template.videoType.equals("0")) {
					if (!TextUtils.isEmpty(template.videoDuration)) {
						if (!template.videoDuration.equals("0")) {
							String time = template.videoDuration;
							// Adds a leading zero when there is a single minute digit: "5:07"
							// becomes "05:07". "10:07" is left as it is.
							if (time.indexOf(":") == 1 && time.length() <= 4) {
								time = "0" + template.videoDuration;
							}
							imageNumView.setText(time);
							imageNumView.setVisibility(View.VISIBLE);
						}
					}
				} else if (template.videoType.equals("1")) {
					imagePlayView.setVisibility(View.VISIBLE);
				}
			}
		}

		// Called after template is set, because the ignore button visibility reads
		// template.forceHideIgnoreButton.
		bindClickListeners();

		NewsItemBinder
				.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);

	}

	private void bindClickListeners() {
		if (rootLayout != null) {
			rootLayout.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					
					if (isClickTooFast()) {
						//快速点击，忽略
						return;
					}
					
					if (template != null) {
						// Marks the item read and persists it before the title is rebound, so the
						// new title reflects readState 1.
						template.readState = 1;
						ItemCache.persistItemForce(template);
						NewsItemBinder.bindTitle(
								template,
								getContext(),
								titleView,
								NewsItemBinder.getTextWidthWithView(
										getContext(), getTemplate(), null),
								sceneRStyle);
						ActivityLauncher.openNews(getContext(), template);
						ReportHelper.reportNewsClickTagged(getContext(),
								template, "", SdkConst.getOpenApiUrl(), "");
					}
				}
			});
		}

		if (ignoreView != null) {
			ignoreView.setVisibility(View.VISIBLE);
			// Visibility is restored on each bind and hidden only when the item forces it.
			if (template.forceHideIgnoreButton) {
				ignoreView.setVisibility(View.GONE);
			}

			ignoreView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// This container is also the listener, so the chosen reasons arrive in
					// onIgnoreClick.
					IgnorePopupHelper.showIgnoreMenuSmall(getContext(),
							ContainerNews25.this, ignoreView,
							ContainerNews25.this);
				}
			});
		}
	}

	public BaseTemplate getTemplate() {
		return template;
	}

	public void onPause() {

	}

	public void onResume() {

	}

	public void onDestroy() {

	}

	/**
	 * Returns false, so back presses pass through this cell.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void onTimer() {

	}

	public void onFocus(boolean hasWindowFocus) {

	}

	/**
	 * Redraws the title and source colour for the new theme; the badges and image are not touched.
	 */
	@Override
	public void onThemeChanged() {
		NewsItemBinder.bindTitle(
				template,
				getContext(),
				titleView,
				NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(),
						null), sceneRStyle);
		NewsItemBinder
				.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
	}

	/**
	 * Passes the item to ignoreNews, then reports "dislike" with the reasons encoded as a single
	 * value.
	 */
	public void onIgnoreClick(List<String> reasons) {
		ActivityLauncher.ignoreNews(template);

		ReportHelper.reportNewsClickFrom(getContext(), "dislike", template,
				ExtUrlParams.encodeList(reasons));
	}

	@Override
	public void onImageEnableChange(boolean enable) {
		// Reloads the first image, for example after images are switched on again.
		NewsItemBinder.loadFirstImage(template, getContext(), imageView);
	}

	/**
	 * Starts at 0; only clicks that pass the throttle update it.
	 */
	private long lastClickTime;
	private long clickIntervalMs = 500;

	/**
	 * Returns true within 500 ms of the last accepted click. A click at 1000 ms after an accepted
	 * one at 700 ms is dropped, and lastClickTime stays 700.
	 */
	private boolean isClickTooFast() {
		long ts = SystemClock.uptimeMillis();
		if (Math.abs(ts - lastClickTime) < clickIntervalMs) {
			return true;
		}

		lastClickTime = ts;
		return false;
	}
}
