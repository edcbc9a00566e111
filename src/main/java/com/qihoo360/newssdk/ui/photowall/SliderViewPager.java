package com.qihoo360.newssdk.ui.photowall;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图集页的ViewPager；页面在自身的OnTouchListener里直接调用onTouchEvent
 */
public class SliderViewPager extends ViewPager {

    public SliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
