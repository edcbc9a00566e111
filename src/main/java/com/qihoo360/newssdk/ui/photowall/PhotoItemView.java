/*
 * Shows one picture of a photo set full screen. It chooses by URL suffix between a zoomable
 * PhotoView and a GifView, each created lazily and inserted beneath the loading spinner and retry
 * panel. bind picks the image, and loadImage starts either a file download (GIF) or a
 * thumbnail-then-full image load. Every callback is turned into a message for handler, so
 * handleMsg alone toggles the spinner, the retry panel and the GIF file. Failure and GIF-ready
 * messages count only when their URL equals currentUrl, and tap and long-click listeners must be
 * set before bind, since they are copied onto child views only when those are created.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.download.FileDownloadManager;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.ui.common.GifView;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.video.widget.AutoRotateImageView;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PhotoItemView extends FrameLayout implements View.OnClickListener, WeakHandler.IWeakHandleMsg {

	/**
	 * Message codes posted by the download and image-loader callbacks and dispatched in handleMsg;
	 * LOADING shows the spinner, GIF_READY and COMPLETE hide it, FAILED shows the retry panel.
	 */
	private final int MSG_LOADING = 1;

	private final int MSG_GIF_READY = 2;

	private final int MSG_FAILED = 3;

	private final int MSG_COMPLETE = 4;

	private PhotoView photoView;

	private GifView gifView;

	private LinearLayout failView;

	private PhotoWallItem newsItem;

	/**
	 * Turns loader callbacks into calls to handleMsg, with this view as the IWeakHandleMsg
	 * receiver.
	 */
	private WeakHandler handler = new WeakHandler(this);

	private AutoRotateImageView loadingView;

	/**
	 * Passed to photoView when it is first created, and invoked directly for GIF clicks in
	 * onClick.
	 */
	private PhotoViewAttacher.OnPhotoTapListener tapListener;

	/**
	 * Kept here instead of being applied to this frame; it is copied onto photoView or gifView
	 * when each is first created, so setting it later does not reach an existing child.
	 */
	private OnLongClickListener longClickListener;

	/**
	 * Screen size in pixels, the upper bound ImageSizeUtils uses when computing the memory-cache
	 * key for the full image.
	 */
	private ImageSize targetSize;

	private PhotoWallItem.PhotoImage currentImage;

	private String currentUrl;

	public PhotoItemView(Context context) {
		super(context);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		targetSize = new ImageSize(dm.widthPixels, dm.heightPixels);
		// The spinner is added first, so it stays above the photo and GIF views, which are
		// inserted at index 0.
		initLoadingView();
	}

	/**
	 * 绑定数据
	 * 
	 * @param newsData
	 */
	public void bind(PhotoWallItem newsData, int index) {
		// Any error, such as a null image list or an index past its end, is swallowed and leaves
		// the view with nothing loaded.
		try {
			newsItem = newsData;
			currentImage = newsItem.images.get(index);
			currentUrl = currentImage.url;
			this.setTag(currentUrl);
			loadImage(currentImage.thumbUrl, currentUrl);
		} catch (Throwable e) {
		}
	}

	private void loadImage(String thumbUrl, final String largeUrl) {
		try {
			this.setTag(largeUrl);
			// The suffix check is case-sensitive: only URLs ending exactly in ".gif" take the
			// download path, e.g. "a.GIF" goes to PhotoView.
			if (largeUrl.endsWith(".gif")) {
				showGifView();
				gifView.setTag(largeUrl);
				// GIF results come back as messages; the Bundle carries fileUrl so handleMsg can
				// drop a file for a URL this view no longer shows.
				FileDownloadManager.getInstance().download(getContext(), largeUrl, new FileDownloadManager.DownloadCallback() {
					public void onDownloadSuccess(String fileUrl, String filePath) {
						Message msg = handler.obtainMessage(MSG_GIF_READY);
						Bundle data = new Bundle();
						data.putString("filePath", filePath);
						data.putString("fileUrl", fileUrl);
						msg.obj = data;
						msg.sendToTarget();
					}

					public void onDownloadStart(String fileUrl) {
						handler.obtainMessage(MSG_LOADING).sendToTarget();
					}

					@Override
					public void onDownloadFail(String fileUrl) {
						Message msg = handler.obtainMessage(MSG_FAILED);
						msg.obj = fileUrl;
						msg.sendToTarget();
					}
				});

			} else {
				showPhotoView();
				photoView.setTag(largeUrl);
				// thumbUrl is the key shown first as a placeholder and largeUrl the real image;
				// see displayImageWithCache.
				displayImageWithCache(photoView, thumbUrl, largeUrl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String url, View arg1) {
						handler.sendEmptyMessage(MSG_LOADING);
					}

					@Override
					public void onLoadingFailed(String url, View arg1, FailReason arg2) {
						Message msg = handler.obtainMessage(MSG_FAILED);
						msg.obj = url;
						msg.sendToTarget();
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						handler.sendEmptyMessage(MSG_COMPLETE);
					}

					// Cancellation posts no message.
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			}
		} catch (Throwable e) {
		}
	}

	private void showPhotoView() {
		if (gifView != null) {
			gifView.setVisibility(View.GONE);
		}

		if (photoView == null) {
			photoView = new PhotoView(getContext());
			photoView.setOnPhotoTapListener(tapListener);
			// Index 0 puts it under the spinner and retry panel, which FrameLayout draws later and
			// therefore on top.
			super.addView(photoView, 0);

			if (longClickListener != null) {
				photoView.setOnLongClickListener(longClickListener);
			}
		}
	}

	private void showGifView() {

		if (photoView != null) {
			photoView.setVisibility(View.GONE);
		}

		if (gifView == null) {
			gifView = new GifView(getContext());
			gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// GifView has no PhotoViewAttacher, so plain clicks are caught here and forwarded as
			// photo taps in onClick.
			gifView.setOnClickListener(this);
			super.addView(gifView, 0);

			if (longClickListener != null) {
				gifView.setOnLongClickListener(longClickListener);
			}
		}
	}

	private void initLoadingView() {
		if (loadingView == null) {
			loadingView = new AutoRotateImageView(getContext());
			loadingView.setImageResource(R.drawable.newssdk_img_loading);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			loadingView.setLayoutParams(params);
			loadingView.setVisibility(View.GONE);
			addView(loadingView);
		}
	}

	private void showFailView() {
		// Built once on the first failure and afterwards only shown or hidden; added last, so it
		// covers the image.
		if (failView == null) {
			failView = new LinearLayout(getContext());
			failView.setOrientation(LinearLayout.VERTICAL);
			failView.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			failView.setLayoutParams(params);
			addView(failView);

			ImageView icon = new ImageView(getContext());
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			icon.setImageResource(R.drawable.newssdk_img_faillogo);
			failView.addView(icon);

			TextView tv = new TextView(getContext());
			tv.setTextSize(13);
			tv.setTextColor(Color.parseColor("#505050"));
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			tvParams.topMargin = DensityUtils.dip2px(getContext(), 16);
			tv.setLayoutParams(tvParams);
			tv.setText(getResources().getString(R.string.news_img_reload));
			failView.addView(tv);
			// The whole panel is clickable; onClick retries the load when it is the clicked view.
			failView.setOnClickListener(this);
		}
		failView.setVisibility(View.VISIBLE);
	}

	private void hideFailView() {
		if (failView != null) {
			failView.setVisibility(View.GONE);
		}
	}

	public PhotoWallItem getNewsItemData() {
		return newsItem;
	}

	@Override
	public void handleMsg(Message msg) {
		if (msg == null) {
			return;
		}
		try {
			switch (msg.what) {
			case MSG_LOADING:
				// Loading and complete messages carry no URL, so they update the spinner whichever
				// image they came from.
				loadingView.setVisibility(View.VISIBLE);
				hideFailView();
				break;
			case MSG_GIF_READY:
				loadingView.setVisibility(View.GONE);
				hideFailView();
				Bundle data = (Bundle) msg.obj;
				String fileUrl = data.getString("fileUrl");
				// Ignores a download that finished for an image this view no longer shows.
				if (currentUrl != null && currentUrl.equals(fileUrl)) {
					String path = data.getString("filePath");
					gifView.setMovieFile(path);
					gifView.setRepeatCount(-1);
				}
				break;
			case MSG_COMPLETE:
				loadingView.setVisibility(View.GONE);
				hideFailView();
				break;
			case MSG_FAILED:
				String url = (String) msg.obj;
				if (currentUrl != null && currentUrl.equals(url)) {
					loadingView.setVisibility(View.GONE);
					showFailView();
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		this.tapListener = listener;
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		longClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == failView) {
			if (NetworkUtils.isNetworkAvailable(getContext())) {
				// Retries with the stored image's URLs: a GIF is downloaded again, a still image
				// runs the cache lookup again.
				loadImage(currentImage.thumbUrl, currentUrl);
			} else {
				Toast.makeText(getContext(), getResources().getString(R.string.net_no_connect_tips),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == gifView) {
			if (tapListener != null) {
				// GIF clicks carry no position, so 0,0 is passed as the tap coordinates.
				tapListener.onPhotoTap(this, 0, 0);
			}
		}
	}

	/**
	 * Shows cacheKey (the thumbnail) as a placeholder while realKey (the full image) loads, but
	 * goes straight to the full image when it is already cached. The lookup order is: full image
	 * in memory at the target size, full image on disk, any cached size of the thumbnail in
	 * memory, then the thumbnail on disk.
	 */
	private void displayImageWithCache(final ImageView view, String cacheKey, final String realKey,
			final ImageLoadingListener listener) {

		// 如果没有缓存key， 则直接走实际key
		if (TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(realKey)) {
			ImageLoader.getInstance().displayImage(realKey, view, ImageDisplayOptions.cachedOptions, listener);
			return;
		}

		// 如果没有实际key，直接走实际缓存key
		if (TextUtils.isEmpty(realKey) && !TextUtils.isEmpty(cacheKey)) {
			ImageLoader.getInstance().displayImage(cacheKey, view, ImageDisplayOptions.cachedOptions, listener);
			return;
		}

		// Start is reported here for the both-keys path; the inner listener below does not forward
		// its own start event.
		if (listener != null) {
			listener.onLoadingStarted(realKey, view);
		}

		// 如果real key 的bitmap已经缓存在内存中，则直接设置到view上
		String memoryCacheKey = MemoryCacheUtils.generateKey(realKey,
				ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(view), targetSize));
		// The memory key includes the target size, so a copy of realKey cached at another size is
		// not found here.
		Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);

		// 如果没有然后去硬盘出找real key的bitmap
		if (bitmap == null || bitmap.isRecycled()) {
			File file = null;
			file = ImageLoader.getInstance().getDiscCache().get(realKey);
			// Missing or zero-length files are skipped; a decode error is only logged and leaves
			// bitmap null, falling through to the thumbnail path.
			if ((file != null) && file.exists() && (file.length() > 0)) {
				try {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		// real key已经有bitmap缓存
		if (bitmap != null && !bitmap.isRecycled()) {
			// On a cache hit the listener gets started and then complete in one call, so handleMsg
			// receives LOADING followed by COMPLETE.
			view.setImageBitmap(bitmap);
			if (listener != null) {
				listener.onLoadingComplete(realKey, view, bitmap);
			}
			return;
		}

		// 查找cache key 在所有的内存缓存中（多尺寸）
		Bitmap cacheBitmap = null;
		// A thumbnail may be in memory at several sizes; the first non-recycled one is taken.
		List<Bitmap> bitmapList = MemoryCacheUtils.findCachedBitmapsForImageUri(cacheKey,
				ImageLoader.getInstance().getMemoryCache());
		if (bitmapList != null && bitmapList.size() > 0) {
			for (Bitmap tempBitmap : bitmapList) {
				if (tempBitmap != null && !tempBitmap.isRecycled()) {
					cacheBitmap = tempBitmap;
					break;
				}
			}
		}

		// 查找cache key 在硬盘中
		if (cacheBitmap == null) {
			File cacheFile = null;
			cacheFile = ImageLoader.getInstance().getDiscCache().get(cacheKey);
			if ((cacheFile != null) && cacheFile.exists() && (cacheFile.length() > 0)) {
				try {
					cacheBitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		// Captured for the inner listener, which sets it on the view when the full-size request
		// starts.
		final Bitmap presetBitmap = cacheBitmap;
		// 1.前置设置cache key
		ImageLoader.getInstance().displayImage(cacheKey, view);
		// 2.再设置real key
		ImageLoader.getInstance().displayImage(realKey, view, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String uri, View vies) {
				try {
					// Makes the thumbnail found above what the view shows while the full image
					// downloads.
					if (presetBitmap != null && !presetBitmap.isRecycled()) {
						((ImageView) vies).setImageBitmap(presetBitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadingFailed(String uri, View view, FailReason failReason) {
				// With a thumbnail on screen the failure is not forwarded, so no retry panel
				// covers it; without one, the caller's listener sees the failure.
				if (presetBitmap == null || presetBitmap.isRecycled()) {
					if (listener != null) {
						listener.onLoadingFailed(uri, view, failReason);
					}
				}
			}

			@Override
			public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
				if (listener != null) {
					listener.onLoadingComplete(uri, view, bitmap);
				}
			}

			@Override
			public void onLoadingCancelled(String uri, View view) {
				if (listener != null) {
					listener.onLoadingCancelled(uri, view);
				}
			}
		});
	}

}
