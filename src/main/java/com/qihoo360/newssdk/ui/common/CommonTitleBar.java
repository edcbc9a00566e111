package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.util.DensityUtils;

/**
 * 详情页通用标题栏：左侧返回按钮(+关闭按钮、左侧文字)，居中标题(+右侧小图标)、居中固定文字，右侧按钮，底部分割线
 */
public class CommonTitleBar extends RelativeLayout {

    private RelativeLayout titleBarRoot;
    private LinearLayout leftLayout;
    private ImageView leftButton;
    private ImageView closeButton;
    private TextView leftTextView;
    private LinearLayout titleBarCenter;
    private TextView centerTextView;
    private ImageView centerRightImageView;
    private TextView solidTextView;
    private ImageView rightButton;
    private View dividerView;
    private boolean darkStyle;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        int barHeight = DensityUtils.dip2px(context, 48);
        int buttonWidth = DensityUtils.dip2px(context, 44);

        titleBarRoot = new RelativeLayout(context);
        titleBarRoot.setMinimumHeight(barHeight);
        titleBarRoot.setBackgroundColor(getResources().getColor(R.color.common_titlebar_bg));
        addView(titleBarRoot, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        // 左侧：返回按钮、关闭按钮、文字
        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBarRoot.addView(leftLayout, leftLp);

        leftButton = new ImageView(context);
        leftButton.setId(R.id.common_titlebar_left_backimg);
        leftButton.setScaleType(ImageView.ScaleType.CENTER);
        leftButton.setImageResource(R.drawable.newssdk_news_titlebar_back);
        leftLayout.addView(leftButton, new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT));

        closeButton = new ImageView(context);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setImageResource(R.drawable.newssdk_news_titlebar_close);
        closeButton.setVisibility(View.GONE);
        leftLayout.addView(closeButton, new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT));

        leftTextView = new TextView(context);
        leftTextView.setTextSize(17f);
        leftTextView.setTextColor(getResources().getColor(R.color.common_titlebar_centertext));
        leftTextView.setSingleLine(true);
        leftTextView.setEllipsize(TextUtils.TruncateAt.END);
        leftTextView.setMaxWidth(DensityUtils.dip2px(context, 220));
        leftLayout.addView(leftTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 居中：标题 + 右侧小图标
        titleBarCenter = new LinearLayout(context);
        titleBarCenter.setOrientation(LinearLayout.HORIZONTAL);
        titleBarCenter.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams centerLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        centerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBarRoot.addView(titleBarCenter, centerLp);

        centerTextView = new TextView(context);
        centerTextView.setTextSize(17f);
        centerTextView.setTextColor(getResources().getColor(R.color.common_titlebar_centertext));
        centerTextView.setSingleLine(true);
        centerTextView.setEllipsize(TextUtils.TruncateAt.END);
        centerTextView.setMaxWidth(DensityUtils.dip2px(context, 200));
        titleBarCenter.addView(centerTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        centerRightImageView = new ImageView(context);
        centerRightImageView.setScaleType(ImageView.ScaleType.CENTER);
        centerRightImageView.setImageResource(R.drawable.newssdk_icon_refresh);
        centerRightImageView.setVisibility(GONE);
        LinearLayout.LayoutParams centerRightLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        centerRightLp.leftMargin = DensityUtils.dip2px(context, 6);
        titleBarCenter.addView(centerRightImageView, centerRightLp);

        // 居中固定文字
        solidTextView = new TextView(context);
        solidTextView.setTextSize(17f);
        solidTextView.setTextColor(getResources().getColor(R.color.common_titlebar_solidtext));
        solidTextView.setSingleLine(true);
        solidTextView.setEllipsize(TextUtils.TruncateAt.END);
        solidTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams solidLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        solidLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBarRoot.addView(solidTextView, solidLp);

        // 右侧按钮
        rightButton = new ImageView(context);
        rightButton.setScaleType(ImageView.ScaleType.CENTER);
        rightButton.setImageResource(R.drawable.newssdk_setting_button_image);
        RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
        rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBarRoot.addView(rightButton, rightLp);

        // 底部分割线
        dividerView = new View(context);
        dividerView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        RelativeLayout.LayoutParams dividerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleBarRoot.addView(dividerView, dividerLp);
    }

    /**
     * 标题栏自身的根布局；调用方用它设置标题栏背景
     */
    @Override
    public View getRootView() {
        return titleBarRoot;
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setCloseButtonOnClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * 网页可后退时显示关闭按钮
     */
    public void showCloseButton(boolean show) {
        closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCenterRightImgOnClickListener(View.OnClickListener listener) {
        centerRightImageView.setOnClickListener(listener);
    }

    public void showRightButton(boolean show) {
        rightButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLeftButton(Drawable drawable) {
        leftButton.setImageDrawable(drawable);
    }

    public void setRightButton(Drawable drawable) {
        rightButton.setImageDrawable(drawable);
    }

    public void hideDividerView() {
        dividerView.setVisibility(View.GONE);
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public void setCenterTextView(String text) {
        centerTextView.setText(text);
    }

    public void setCenterTextViewColor(int color) {
        centerTextView.setTextColor(color);
    }

    public View getLeftButtonView() {
        return leftButton;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public void showLeftTextView(boolean show) {
        leftTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public TextView getSolidTextView() {
        return solidTextView;
    }

    public void setSolidTextView(String text) {
        solidTextView.setText(text);
    }

    public void setTitleSolidTextViewColor(int color) {
        solidTextView.setTextColor(color);
    }

    public View getTitleBarCenter() {
        return titleBarCenter;
    }

    public View getCenterRightImageView() {
        return centerRightImageView;
    }

    /**
     * 夜间主题用深色底、浅色字；其余主题用默认配色
     */
    public void initTheme(int rStyle) {
        if (rStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
            darkStyle = true;
            titleBarRoot.setBackgroundColor(getResources().getColor(R.color.commentbar_bg_black));
            centerTextView.setTextColor(Color.parseColor("#8a8a8a"));
            solidTextView.setTextColor(Color.parseColor("#8a8a8a"));
            leftTextView.setTextColor(Color.parseColor("#8a8a8a"));
            dividerView.setBackgroundColor(Color.parseColor("#2c2c2c"));
        } else if (darkStyle) {
            darkStyle = false;
            titleBarRoot.setBackgroundColor(getResources().getColor(R.color.common_titlebar_bg));
            centerTextView.setTextColor(getResources().getColor(R.color.common_titlebar_centertext));
            solidTextView.setTextColor(getResources().getColor(R.color.common_titlebar_solidtext));
            leftTextView.setTextColor(getResources().getColor(R.color.common_titlebar_centertext));
            dividerView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
    }
}
