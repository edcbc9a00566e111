/*
 * Renders one news item as a list cell. initView inflates the layout and caches its child views,
 * and updateView binds a NewsItem's image, info row, title and labels into those views. updateView
 * relies on the views cached by initView. It returns at once for null, for a non-NewsItem, or for
 * the same object passed again. The bound item lives in the template field and is shared by the
 * click listeners, the theme and image callbacks and onIgnoreClick. A root click is throttled to
 * one per 500 ms; it marks the item read, persists it, rebinds the title, opens the item and
 * reports the click.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.qihoo360.newssdk.util.DensityUtils;

import java.util.List;

import org.json.JSONObject;

public class ContainerNews24 extends ThemedContainerView implements
		IgnorePopupHelper.IgnoreClickListener {

	private ViewGroup rootLayout;
	private TextView titleView;
	private ImageView imageView;
	private LinearLayout displayLayout;
	private TextView sourceView;
	private View ignoreView;
	/**
	 * Holds the view that bindInfoRow returned last time; it is handed back to bindInfoRow on the
	 * next bind.
	 */
	private View contentView;
	/**
	 * Null until the first accepted updateView; the listeners read this field when they fire, so
	 * they act on whichever item is bound then.
	 */
	private NewsItem template;
	private TextView imageNumView;
	private ImageView imagePlayView;
	private LinearLayout bottomGroup;

	public ContainerNews24(Context context, BaseTemplate template) {
		super(context, template);
	}

	public ContainerNews24(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerNews24(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initView(BaseTemplate baseTemplate) {

		// Inflated with this container as parent, so the findViewById calls below locate the
		// layout's children inside this view.
		inflate(getContext(), R.layout.newssdk_container_news_24, this);

		rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_24);
		titleView = (TextView) findViewById(R.id.news_title_24);
		imageView = (ImageView) findViewById(R.id.news_image_24A);
		displayLayout = (LinearLayout) findViewById(R.id.news_display_24);
		sourceView = (TextView) findViewById(R.id.news_source_24);
		imageNumView = (TextView) findViewById(R.id.news_imagenum_24);
		imagePlayView = (ImageView) findViewById(R.id.news_imageplay_24);
		ignoreView = (View) findViewById(R.id.news_ignore_24);
		bottomGroup = (LinearLayout) findViewById(R.id.news_bottom_group);

	}

	@Override
	public void updateView(BaseTemplate baseTemplate) {
		// Uses an identity check, so a second call with the same object leaves the views and
		// listeners exactly as they are.
		if (baseTemplate == null || !(baseTemplate instanceof NewsItem)
				|| template == baseTemplate) {
			return;
		}

		setVisibility(View.VISIBLE);

		this.template = (NewsItem) baseTemplate;

		NewsItemBinder.loadImages(template, getContext(), imageView, null, null);

		// Runs after the image load and resizes the image's parent according to the width
		// available for text.
		adjustImageLayout();

		contentView = NewsItemBinder.bindInfoRow(template, getContext(),
				displayLayout, null, null, null, null, false, false, false,
				false, contentView, sceneRStyle);

		NewsItemBinder.bindTitleWithTags(template, getContext(), titleView,
				this, rootLayout, bottomGroup, displayLayout, null,
				ignoreView, sourceView, sceneRStyle);

		// A non-empty "hjnum" in the extra JSON replaces whatever source text the binds above
		// left. A missing key yields "" from optString and changes nothing, and unparsable JSON is
		// caught and ignored.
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

		// Both badges are hidden first, so a view rebound from an earlier item does not keep that
		// item's badge when the new one has none.
		if (imageNumView != null && imagePlayView != null) {
			imagePlayView.setVisibility(View.GONE);
			imageNumView.setVisibility(View.GONE);
		}

		if (imageNumView != null && imagePlayView != null && template != null
				&& !TextUtils.isEmpty(template.videoType)) {
			imagePlayView.setVisibility(View.GONE);
			imageNumView.setVisibility(View.GONE);
			// For videoType "0", a duration that is neither empty nor "0" is shown with the small
			// play icon at its left. For "1", only the play overlay is shown. Any other value
			// leaves both badges hidden.
			if (template.videoType.equals("0")) {
				if (!TextUtils.isEmpty(template.videoDuration)) {
					if (!template.videoDuration.equals("0")) {
						String time = template.videoDuration;
						// Pads a single-digit leading field. "3:45" has ':' at index 1 and length
						// 4, so it becomes "03:45". "12:30" has ':' at index 2 and stays
						// unchanged.
						if (time.indexOf(":") == 1 && time.length() <= 4) {
							time = "0" + template.videoDuration;
						}
						imageNumView.setText(time);
						Drawable drawable = getContext().getResources()
								.getDrawable(R.drawable.newssdk_icon_play_small);
						// setCompoundDrawables draws nothing sensible without bounds, so the
						// bounds are set to the drawable's minimum size first.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						imageNumView.setCompoundDrawables(drawable, null,
								null, null);
						imageNumView.setVisibility(View.VISIBLE);
					}
				}
			} else if (template.videoType.equals("1")) {
				imagePlayView.setVisibility(View.VISIBLE);
			}
		}

		// Must run after template is assigned, because the ignore button reads
		// template.forceHideIgnoreButton.
		bindClickListeners();

		NewsItemBinder
				.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);

	}

	/**
	 * Compares the text width with 70 dp. At a ratio of 1.7 or more, the image's parent gets a
	 * fixed width of 16 × dip2px(7) and no weight. Otherwise it gets width 0 and weight 1, so it
	 * takes its share by weight. Example at density 2: 70 dp is 140 px, so a text width of 238 px
	 * gives exactly 1.7, and the fixed width is 16 × 14 = 224 px. The parent must sit in a
	 * LinearLayout, or the cast fails.
	 */
	private void adjustImageLayout() {

		int textWidth = NewsItemBinder.getTextWidth(getContext(), getTemplate());

		float f = textWidth
				/ (float) DensityUtils.dip2px(getContext(), 70);

		if (f >= 1.7f) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((View) imageView
					.getParent()).getLayoutParams();
			lp.width = 16 * DensityUtils.dip2px(getContext(), 7);
			lp.weight = 0;
		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((View) imageView
					.getParent()).getLayoutParams();
			lp.width = 0;
			lp.weight = 1;
		}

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
						// The read state is set and persisted before the title rebind, so the
						// rebind sees readState 1.
						template.readState = 1;
						ItemCache.persistItemForce(template);
						NewsItemBinder.bindTitleWithTags(template,
								getContext(), titleView, ContainerNews24.this,
								rootLayout, bottomGroup, displayLayout, null,
								ignoreView, sourceView, sceneRStyle);
						ActivityLauncher.openNews(getContext(), template);
						ReportHelper.reportNewsClickTagged(getContext(),
								template, "", SdkConst.getOpenApiUrl(), "");
					}
				}
			});
		}

		if (ignoreView != null) {
			ignoreView.setVisibility(View.VISIBLE);
			// Template is non-null here, since updateView assigns it before calling. Visibility is
			// reset on each bind, so an item that does not force-hide the button shows it again.
			if (template.forceHideIgnoreButton) {
				ignoreView.setVisibility(View.GONE);
			}

			ignoreView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// This container is passed both as the popup's view and as its
					// IgnoreClickListener, so the chosen reasons come back through onIgnoreClick.
					IgnorePopupHelper.showIgnoreMenuSmall(getContext(),
							ContainerNews24.this, ignoreView,
							ContainerNews24.this);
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
	 * Back presses are never consumed by this cell.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void onTimer() {

	}

	public void onFocus(boolean hasWindowFocus) {

	}

	/**
	 * Rebinds only the title and the source text colour; the image and badges are left as they
	 * are.
	 */
	@Override
	public void onThemeChanged() {
		NewsItemBinder.bindTitleWithTags(template, getContext(), titleView,
				this, rootLayout, bottomGroup, displayLayout, null,
				ignoreView, sourceView, sceneRStyle);
		NewsItemBinder
				.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
	}

	/**
	 * Passes the item to ignoreNews, then reports a "dislike" event whose extra value is the
	 * reasons encoded by ExtUrlParams.encodeList.
	 */
	public void onIgnoreClick(List<String> reasons) {
		ActivityLauncher.ignoreNews(template);

		ReportHelper.reportNewsClickFrom(getContext(), "dislike", template,
				ExtUrlParams.encodeList(reasons));
	}

	@Override
	public void onImageEnableChange(boolean enable) {
		// Reloads the image only; the parent width set by adjustImageLayout is kept.
		NewsItemBinder.loadImages(template, getContext(), imageView, null, null);
	}

	/**
	 * Starts at 0 and is moved only by accepted clicks.
	 */
	private long lastClickTime;
	private long clickIntervalMs = 500;

	/**
	 * Rejects a click that comes less than 500 ms after the last accepted one. With taps every 300
	 * ms starting at t, the taps at t, t+600 and t+1200 pass, and the ones in between are dropped.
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
