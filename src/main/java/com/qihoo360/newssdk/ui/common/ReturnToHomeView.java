package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.util.DensityUtils;

/**
 * 下拉刷新头部上方的"返回首页"提示：首页图标 + 文字
 */
public class ReturnToHomeView extends LinearLayout {

    private ImageView homeIcon;
    private TextView homeText;

    public ReturnToHomeView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtils.dip2px(getContext(), 10);
        setPadding(0, padding, 0, padding);

        homeIcon = new ImageView(getContext());
        homeIcon.setImageResource(R.drawable.newssdk_icon_return_home);
        addView(homeIcon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        homeText = new TextView(getContext());
        homeText.setText(R.string.return_to_home);
        homeText.setTextColor(Color.parseColor("#999999"));
        homeText.setTextSize(12f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dip2px(getContext(), 4);
        addView(homeText, lp);
    }

    /**
     * 首页图标在本View内的左边距（布局前按测量宽度居中计算）
     */
    public int getHomeLeft() {
        if (homeIcon.getWidth() > 0) {
            return homeIcon.getLeft();
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (width - homeIcon.getMeasuredWidth()) / 2;
    }

    /**
     * 首页图标在本View内的上边距
     */
    public int getHomeTop() {
        if (homeIcon.getHeight() > 0) {
            return homeIcon.getTop();
        }
        return getPaddingTop();
    }
}
