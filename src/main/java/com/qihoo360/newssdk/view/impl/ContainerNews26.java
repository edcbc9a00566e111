/*
 * Renders a news item as one large image plus title and info row. The image view's height follows
 * the first image's "size=" width and height, scaled to the screen width minus two 15 dp margins
 * and capped at 60% of the screen height. updateView computes these sizes into fields before
 * loadImage starts. The load listener reads the same fields when the bitmap arrives and rescales
 * the bitmap when the height was capped. Click handling, the info row and the title come from
 * NewsItemBinder, and an image-count badge shows the item's image count, capped at "99".
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.NewsItemBinder;
import com.qihoo360.newssdk.template.BaseTemplate;

import java.util.List;

public class ContainerNews26 extends ThemedContainerView {

	private ViewGroup rootLayout;
	private TextView titleView;
	private ImageView imageView;
	private LinearLayout displayLayout;
	private TextView sourceView;
	private TextView commentView;
	private View ignoreView;

	private ImageView fromIconView;
	/**
	 * The view bindInfoRow returned last time, handed back to it on the next bind.
	 */
	private View contentView;
	/**
	 * Set from sourceConfig on each bind, and both true when the item has no sourceConfig.
	 */
	private boolean showFromIcon;
	private boolean showFrom;
	private NewsItem template;
	/**
	 * Always true before bindInfoRow is called.
	 */
	private boolean showContent;
	private TextView imageNumView;

	// 图片原始宽、高
	private int imageWidth;
	/**
	 * Both stay 0 when the first URL carries no parsable size, which makes the image fall back to
	 * wrap_content.
	 */
	private int imageHeight;

	// 图片按照屏幕宽度等比缩放后的高度
	private int scaledHeight;

	// 屏幕高度
	private int screenHeight;

	// 是否裁剪下部分图片
	private boolean needCropHeight;

	public ContainerNews26(Context context, BaseTemplate template) {
		super(context, template);
	}

	public ContainerNews26(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerNews26(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initView(BaseTemplate baseTemplate) {

		inflate(getContext(), R.layout.newssdk_container_news_26, this);

		rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_26);
		titleView = (TextView) findViewById(R.id.news_title_26);
		imageView = (ImageView) findViewById(R.id.news_image_26A);
		displayLayout = (LinearLayout) findViewById(R.id.news_display_26);
		imageNumView = (TextView) findViewById(R.id.news_imagenum_26);
		fromIconView = (ImageView) findViewById(R.id.news_fromicon_26);
		sourceView = (TextView) findViewById(R.id.news_source_26);
		commentView = (TextView) findViewById(R.id.news_comment_26);
		ignoreView = (View) findViewById(R.id.news_ignore_26);

	}

	@Override
	public void updateView(BaseTemplate baseTemplate) {
		if (baseTemplate == null || !(baseTemplate instanceof NewsItem)
				|| template == baseTemplate) {
			return;
		}

		setVisibility(View.VISIBLE);

		this.template = (NewsItem) baseTemplate;

		// Reset per item, so a URL without a size does not reuse the previous item's dimensions.
		imageWidth = 0;
		imageHeight = 0;
		needCropHeight = false;
		// Only the first URL of the "|"-separated list is measured.
		if (template != null && !TextUtils.isEmpty(template.imageUrls)) {
			List<String> imageList = StringSplitter.split(template.imageUrls, "|");
			if (imageList.size() >= 1) {
				parseImageSize(imageList.get(0));
			}
		}

		int screenWidth = DensityUtils.getScreenWidth(getContext());
		screenHeight = DensityUtils.getScreenHeight(getContext());
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

		if (imageWidth != 0 && imageHeight != 0) {
			// Multiplies before dividing to keep integer precision. Example: screen width 1080 px
			// at density 3 leaves 1080 − 90 = 990 px. A 600x400 image then gives 990 × 400 / 600 =
			// 660 px.
			scaledHeight = (screenWidth - 2 * DensityUtils.dip2px(getContext(), 15.0F))
					* imageHeight / imageWidth;
			// Example with screen height 1920: the cap is 1152 px. A 600x1200 image scales to 1980
			// px, so the view is set to 1152 and needCropHeight becomes true.
			if (scaledHeight > 0.6 * screenHeight) {
				lp.height = (int) (0.6 * screenHeight);
				needCropHeight = true;
			} else {
				lp.height = scaledHeight;
				needCropHeight = false;
			}
		} else {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		imageView.setLayoutParams(lp);

		// "fromicon" and "from" must each be exactly "1" to be shown; a missing key gives "" and
		// hides that part.
		if (template.sourceConfig != null) {
			String fromIconStr = template.sourceConfig.optString("fromicon");
			if (!TextUtils.isEmpty(fromIconStr) && fromIconStr.equals("1")) {
				showFromIcon = true;
			} else {
				showFromIcon = false;
			}

			String fromiStr = template.sourceConfig.optString("from");
			if (!TextUtils.isEmpty(fromiStr) && fromiStr.equals("1")) {
				showFrom = true;
			} else {
				showFrom = false;
			}
		} else {
			showFromIcon = true;
			showFrom = true;
		}

		showContent = true;

		// Must follow the size computation, because the load listener reads needCropHeight,
		// screenHeight and scaledHeight when the bitmap arrives.
		loadImage();

		contentView = NewsItemBinder.bindInfoRow(template, getContext(),
				displayLayout, fromIconView, sourceView, null, commentView,
				showFromIcon, showFrom, false, showContent, contentView, sceneRStyle);

		NewsItemBinder.bindTitle(
				template,
				getContext(),
				titleView,
				NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(),
						null), sceneRStyle);

		NewsItemBinder.limitTextWidth(getContext(), getTemplate(),
				displayLayout, sourceView, ignoreView);

		// Click handling for this cell is delegated to NewsItemBinder, with the jump data set
		// before the listeners are attached.
		NewsItemBinder.setDefaultJumpData(template, getContext());
		NewsItemBinder.bindClickListeners(template, getContext(), rootLayout,
				ignoreView, titleView, this);

		if (imageNumView != null) {
			// Hidden for a null item, an empty count or "0".
			if (template == null || TextUtils.isEmpty(template.imageCount)
					|| template.imageCount.equals("0")) {
				imageNumView.setVisibility(View.GONE);
			} else {
				String imgnum = template.imageCount;
				// Counts of three or more characters are shown as "99": "120" becomes "99", while
				// "45" is shown unchanged.
				if (imgnum.length() >= 3) {
					imgnum = "99";
				}
				imageNumView.setText(getContext().getString(
						R.string.news_imagenum, imgnum));
				imageNumView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Loads only the first URL, with the scene and subscene passed to the displayer. Any exception
	 * thrown while starting the load is caught and ignored.
	 */
	private void loadImage() {

		try {
			if (template != null && !TextUtils.isEmpty(template.imageUrls)) {
				List<String> imageList = StringSplitter.split(template.imageUrls, "|");
				if (imageView != null && imageList.size() >= 1) {
					ImageDisplayer.getInstance().displayWithListener(imageList.get(0),
							imageView,
							ImageDisplayOptions.getColorOptionsB(getContext()),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);

									Bitmap newBitmap = null;
									// When the height was capped, the bitmap goes through
									// ImageUtils.scaleBitmap with the ratio of capped to scaled
									// height, for example 1152 / 1980 ≈ 0.58. If that returns
									// null, the loaded bitmap is used as it is.
									if (loadedImage != null && needCropHeight) {
										newBitmap = ImageUtils.scaleBitmap(
												loadedImage,
												(float) (0.6 * screenHeight)
														/ scaledHeight);
										if (newBitmap != null) {
											imageView
													.setImageBitmap(newBitmap);
										} else {
											imageView
													.setImageBitmap(loadedImage);
										}
									} else {
										imageView.setImageBitmap(loadedImage);
									}
								}
							}, template.scene, template.subscene);
				}
			}
		} catch (Throwable t) {
		}

	}

	public void onPause() {

	}

	public void onResume() {

	}

	public void onDestroy() {

	}

	public boolean onBackPressed() {
		return false;
	}

	public void onTimer() {

	}

	public void onFocus(boolean hasWindowFocus) {

	}

	/**
	 * Redraws the title and recolours both the source and comment text; the image size is not
	 * recomputed.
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
		NewsItemBinder
				.applyDefaultTextColor(getContext(), commentView, sceneRStyle);

	}

	public BaseTemplate getTemplate() {
		return template;
	}

	@Override
	public void onImageEnableChange(boolean enable) {
		// Reuses the size fields from the last bind, so the crop decision stays the same.
		loadImage();
	}

	/**
	 * Reads "WxH" after "size=". For example, "…size=640x480" gives width 640 and height 480. If
	 * the marker is missing, the split index throws; if there is text after the height,
	 * Integer.valueOf throws. Either exception is caught, and the image then falls back to
	 * wrap_content, because updateView scales only when both sizes are non-zero.
	 */
	private void parseImageSize(String source) {
		try {
			String height = null;
			String width = null;
			if (source != null) {
				height = source.split("size=")[1].split("x")[1];
				width = source.split("size=")[1].split("x")[0];
			}
			if (height != null && width != null) {
				imageHeight = Integer.valueOf(height);
				imageWidth = Integer.valueOf(width);
			}
		} catch (Exception e) {
		}
	}

}
