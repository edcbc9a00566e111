/*
 * A horizontal strip of image thumbnails loaded with Universal Image Loader into the child whose
 * id is image_container. Tapping a thumbnail opens NewsImagePage with the full URL and title lists
 * at that thumbnail's index. populateImages runs from both setImages and onFinishInflate and
 * returns early until the container exists, so images may be set before or after inflation. The
 * view also records whether any loaded image is wider than tall. On touch-down it tells its parent
 * whether it may intercept the gesture.
 */
package com.qihoo360.newssdk.page.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.page.NewsImagePage;

import java.util.ArrayList;

public class HorizontalImageView extends HorizontalScrollView implements
        View.OnClickListener {

    private ArrayList<String> imageUrls = new ArrayList<String>();
    private ArrayList<String> imageTitles = new ArrayList<String>();
    private boolean isWideImage;

    public HorizontalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImages(ArrayList<String> imageUrls,
            ArrayList<String> imageTitles) {
        // The lists are kept as given and passed on in onClick.
        this.imageUrls = imageUrls;
        this.imageTitles = imageTitles;
        populateImages();
    }

    private LinearLayout container;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (LinearLayout) findViewById(R.id.image_container);
        populateImages();
    }

    private void populateImages() {
        if (container == null) {
            return;
        }
        // Clearing first keeps repeated population from duplicating thumbnails.
        container.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            // Inflated against this view for layout params, but attachToRoot is false; the view is
            // added to the container below.
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.newssdk_appdetail_app_info_image_item, this,
                    false);
            final ImageView item = (ImageView) view.findViewById(R.id.image);
            // The id is the list index, which onClick reads back as the position to open.
            item.setId(i);
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.setOnClickListener(this);
            container.addView(view);

            ImageLoader.getInstance().displayImage(imageUrls.get(i), item,
                    ImageDisplayOptions.getColorOptionsAlt(getContext()),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View loadedView) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View loadedView,
                                FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View loadedView,
                                Bitmap loadedImage) {
                            checkWideImage(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View loadedView) {
                        }
                    });
        }
    }

    private void checkWideImage(Bitmap bitmap) {
        // Once set true it stays true; setImages does not reset it.
        if (!isWideImage && bitmap != null) {
            isWideImage = bitmap.getWidth() > bitmap.getHeight();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        NewsImagePage.startPageSimpleType(getContext(), imageUrls, imageTitles, id);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean res = super.dispatchTouchEvent(ev);
        try {
            // At the leftmost offset (0), the parent may intercept, for example to take a swipe.
            // Once scrolled right, the parent is blocked so this strip keeps the gesture.
            // Exceptions are swallowed, and super's result is returned either way.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                ViewParent parent = getParent();
                if (parent != null) {
                    if (computeHorizontalScrollOffset() <= 0) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    } else {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
        } catch (Exception e) {
        }

        return res;
    }
}
