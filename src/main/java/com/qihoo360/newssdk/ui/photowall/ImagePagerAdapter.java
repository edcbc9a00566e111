package com.qihoo360.newssdk.ui.photowall;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 图集页的ViewPager适配器：每张图一页（PhotoItemView，设置了拖动监听时外包DragLayout可下拉关闭），
 * 末尾可追加一页推荐内容
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final PhotoWallItem photoWallItem;
    private final SparseArray<PhotoItemView> itemViews = new SparseArray<PhotoItemView>();
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;
    private DragLayout.DragListener dragListener;
    private View recommendView;

    public ImagePagerAdapter(Context context, PhotoWallItem item) {
        this.context = context;
        this.photoWallItem = item;
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setDragListener(DragLayout.DragListener listener) {
        this.dragListener = listener;
    }

    private int getImageCount() {
        if (photoWallItem == null || photoWallItem.images == null) {
            return 0;
        }
        return photoWallItem.images.size();
    }

    @Override
    public int getCount() {
        return getImageCount() + (recommendView != null ? 1 : 0);
    }

    /**
     * 某页的图片View；推荐页或尚未创建的页返回null
     */
    public PhotoItemView getItemView(int position) {
        return itemViews.get(position);
    }

    /**
     * 在最后追加一页推荐内容
     */
    public void addRecommendView(View view) {
        this.recommendView = view;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        if (position >= getImageCount()) {
            page = recommendView;
        } else {
            PhotoItemView itemView = new PhotoItemView(context);
            itemView.setOnPhotoTapListener(photoTapListener);
            itemView.setOnLongClickListener(longClickListener);
            itemView.bind(photoWallItem, position);
            itemViews.put(position, itemView);
            if (dragListener != null) {
                DragLayout dragLayout = new DragLayout(context);
                dragLayout.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dragLayout.setChangeListener(dragListener);
                page = dragLayout;
            } else {
                page = itemView;
            }
        }
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (position < getImageCount()) {
            itemViews.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
