/*
 * Sets up Universal Image Loader for the SDK. init configures the global ImageLoader and creates
 * the shared fade displayer and MD5 file name generator. The getters then lazily build and keep
 * DisplayImageOptions that show a placeholder while loading, for an empty URI and on failure. init
 * must run before any getter that uses fadeDisplayer, because each getter keeps the first options
 * it builds. getOptionsForType maps a type number onto one of these option sets.
 */
package com.qihoo360.newssdk.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.qihoo360.newssdk.R;

public class ImageDisplayOptions {

	/**
	 * Memory and disk caching with no placeholders; most getters clone this and add their own
	 * drawables and displayer.
	 */
	public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

    /**
     * Carries the same caching flags as defaultOptions; only getColorOptionsB clones from it.
     */
    public static final DisplayImageOptions cachedOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    private static DisplayImageOptions colorOptions;
    private static DisplayImageOptions colorOptionsB;
    private static DisplayImageOptions colorOptionsAlt;
	private static DisplayImageOptions avatarOptions;

	private static DisplayImageOptions plainOptions;

    /**
     * Null until init runs.
     */
    public static FileNameGenerator fileNameGenerator;


    /**
     * ARGB color int, with alpha in the top byte, used for every placeholder ColorDrawable here
     * except the avatar, which uses a drawable resource.
     */
    private static int placeholderColor = 0x99e8e8e8;

    private static BitmapDisplayer fadeDisplayer;

	public static void init(Context context) {
        fileNameGenerator = new Md5FileNameGenerator();

        fadeDisplayer = new BitmapDisplayer() {
            /**
             * Displays the bitmap, fading it in when it was loaded from the network.
             */
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                imageAware.setImageBitmap(bitmap);

                // Only network loads fade in from 0.1 alpha over 300 ms; images from memory or
                // disk appear at once. The null check covers a wrapped view that is no longer
                // available.
                ImageView imageView = (ImageView) imageAware.getWrappedView();
                if (imageView != null && loadedFrom == LoadedFrom.NETWORK) {
                    AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
                    anim.setDuration(300);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    imageView.startAnimation(anim);
                }
            }
        };
        // fileNameGenerator and fadeDisplayer are set before this block, so they stay usable even
        // if configuration throws. In that case the catch swallows the error and ImageLoader does
        // not get this configuration.
        try {
            // These disk-caching-only options apply to displayImage calls made without options.
            DisplayImageOptions.Builder defaultBuilder = new DisplayImageOptions.Builder();
            defaultBuilder.cacheOnDisc(true);
            DisplayImageOptions poptions = defaultBuilder.build();
            int memoryClass = ((ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // memoryClass is the app's heap limit in megabytes, and a quarter of it in bytes goes
            // to the memory cache. For example, 64 gives 1048576 × 64 / 4 = 16777216 bytes, which
            // is 16 MB.
            int bytes = 1048576 * memoryClass / 4;
            ImageLoaderConfiguration.Builder logoBuilder = new ImageLoaderConfiguration.Builder(context);
            // createExecutor takes pool size, thread priority and queue order. Eight threads serve
            // loads that need the network and three serve images already on disk, both FIFO at
            // priority 4. Only one decoded size per URI is kept in memory, and the disk cache is
            // capped at 32 MB.
            logoBuilder.defaultDisplayImageOptions(poptions)
                    .taskExecutor(DefaultConfigurationFactory.createExecutor(8, 4, QueueProcessingType.FIFO))
                    .taskExecutorForCachedImages(DefaultConfigurationFactory.createExecutor(3, 4, QueueProcessingType.FIFO))
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(fileNameGenerator)
                    .discCacheSize(32 * 1024 * 1024)
                    .memoryCacheSize(bytes);
            ImageLoader.getInstance().init(logoBuilder.build());

        } catch (Throwable t) {
            //ignore
        }

	}

	/**
	 * Built on the first call and reused; the Context is not read. Loading, empty-URI and failure
	 * states all show the placeholder color, and network loads fade in.
	 */
	public static DisplayImageOptions getColorOptions(Context context) {
		if (colorOptions == null) {
            ColorDrawable drawable = new ColorDrawable(placeholderColor);
            colorOptions = new DisplayImageOptions.Builder()
					.cloneFrom(ImageDisplayOptions.defaultOptions)
					.showImageOnLoading(drawable)
					.showImageForEmptyUri(drawable)
					.showImageOnFail(drawable)
                    .displayer(fadeDisplayer)
					.build();
		}

		return colorOptions;
	}

	/**
	 * Same as getColorOptions except that it clones cachedOptions.
	 */
	public static DisplayImageOptions getColorOptionsB(Context context) {
		if (colorOptionsB == null) {
            ColorDrawable drawable = new ColorDrawable(placeholderColor);
            colorOptionsB = new DisplayImageOptions.Builder()
					.cloneFrom(ImageDisplayOptions.cachedOptions)
					.showImageOnLoading(drawable)
					.showImageForEmptyUri(drawable)
					.showImageOnFail(drawable)
                    .displayer(fadeDisplayer)
					.build();
		}

		return colorOptionsB;
	}

	/**
	 * Built like getColorOptions but stored in colorOptionsAlt, which getOptionsForType's default
	 * case also fills. Whichever runs first builds it, and both return that one instance.
	 */
	public static DisplayImageOptions getColorOptionsAlt(Context context) {
		if (colorOptionsAlt == null) {
            ColorDrawable drawable = new ColorDrawable(placeholderColor);
            colorOptionsAlt = new DisplayImageOptions.Builder()
					.cloneFrom(ImageDisplayOptions.defaultOptions)
					.showImageOnLoading(drawable)
					.showImageForEmptyUri(drawable)
					.showImageOnFail(drawable)
                    .displayer(fadeDisplayer)
					.build();
		}

		return colorOptionsAlt;
	}

	/**
	 * Unlike the color getters, this reads the Context to load the avatar drawable once. That
	 * single Drawable serves the loading, empty-URI and failure states.
	 */
	public static DisplayImageOptions getAvatarOptions(Context context) {
		if (avatarOptions == null) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.newsdk_default_avatar);
			avatarOptions = new DisplayImageOptions.Builder()
					.cloneFrom(ImageDisplayOptions.defaultOptions)
					.showImageOnLoading(drawable)
					.showImageForEmptyUri(drawable)
					.showImageOnFail(drawable)
                    .displayer(fadeDisplayer)
					.build();
		}

		return avatarOptions;
	}

	/**
	 * Placeholder color without fadeDisplayer, so images appear without the fade-in.
	 */
	public static DisplayImageOptions getPlainOptions(Context context) {
		if (plainOptions == null) {
            ColorDrawable drawable = new ColorDrawable(placeholderColor);
			plainOptions = new DisplayImageOptions.Builder()
					.cloneFrom(ImageDisplayOptions.defaultOptions)
					.showImageOnLoading(drawable)
					.showImageForEmptyUri(drawable)
					.showImageOnFail(drawable)
					.build();
		}

		return plainOptions;
	}

    private static DisplayImageOptions type1217Options;

    /**
     * Type 1217 gets its own lazily built options. Every other type, including unknown ones,
     * shares colorOptionsAlt. Both are built with the placeholder color and fade, and neither path
     * returns null.
     */
    public static DisplayImageOptions getOptionsForType(Context context, int type) {
        DisplayImageOptions options = null;
        switch (type) {
            case 1217:
                if (type1217Options == null) {
                    ColorDrawable drawable = new ColorDrawable(placeholderColor);
                    type1217Options = new DisplayImageOptions.Builder()
                            .cloneFrom(ImageDisplayOptions.defaultOptions)
                            .showImageOnLoading(drawable)
                            .showImageForEmptyUri(drawable)
                            .showImageOnFail(drawable)
                            .displayer(fadeDisplayer)
                            .build();
                }
                options = type1217Options;
                break;
            default:
                if (colorOptionsAlt == null) {
                    ColorDrawable drawable = new ColorDrawable(placeholderColor);
                    colorOptionsAlt = new DisplayImageOptions.Builder()
                            .cloneFrom(ImageDisplayOptions.defaultOptions)
                            .showImageOnLoading(drawable)
                            .showImageForEmptyUri(drawable)
                            .showImageOnFail(drawable)
                            .displayer(fadeDisplayer)
                            .build();
                }
                options = colorOptionsAlt;
                break;
        }
        return options;
    }
}
