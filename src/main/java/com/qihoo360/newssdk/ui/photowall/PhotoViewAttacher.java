package com.qihoo360.newssdk.ui.photowall;

import android.view.View;

/**
 * PhotoView的回调接口
 */
public class PhotoViewAttacher {

    /**
     * 单击图片；x、y为点击处在图片内的相对位置(0~1)，点在图片外时为-1
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
