/*
 * Forwards image requests to the globally configured ImageLoader, replacing the URL with null
 * whenever no-image mode is enabled for the given scene and sub-scene.
 */
package com.qihoo360.newssdk.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qihoo360.newssdk.control.ViewStateManager;

public class ImageDisplayer {

    /**
     * Created when the class loads, so getInstance needs no null check.
     */
    private static ImageDisplayer instance = new ImageDisplayer();

    public static ImageDisplayer getInstance() {
        return instance;
    }

    private ImageDisplayer() {
    }

    /**
     * With no-image mode on, the null URI makes the loader show the options' empty-URI image
     * instead of fetching; the ImageDisplayOptions getters set that image to their placeholder.
     * ImageLoader must already be configured, as ImageDisplayOptions.init does.
     */
    public void display(String url, ImageView view,
                        DisplayImageOptions options, int scene, int subScene) {

        if (!ViewStateManager.isEnableNoImageMode(scene, subScene)) {
            ImageLoader.getInstance().displayImage(url, view, options);
        } else {
            ImageLoader.getInstance().displayImage(null, view, options);
        }
    }

    /**
     * Same branching as display, passing the listener through in both branches.
     */
    public void displayWithListener(String url, ImageView view,
                                    DisplayImageOptions options, SimpleImageLoadingListener imageLoadingListener,
                                    int scene, int subScene) {

        if (!ViewStateManager.isEnableNoImageMode(scene, subScene)) {
            ImageLoader.getInstance().displayImage(url, view, options, imageLoadingListener);
        } else {
            ImageLoader.getInstance().displayImage(null, view, options, imageLoadingListener);
        }
    }
}
