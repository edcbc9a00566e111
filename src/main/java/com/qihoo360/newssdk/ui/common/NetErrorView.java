/*
 * Builds the network-error screen in code: a vertical column holding an icon, a message and a
 * retry button, placed at the horizontal centre of the frame. Both constructors run initViews,
 * which creates the views and applies the light style. Callers can attach a retry handler, move
 * the column with setContentGravity, and switch to the dark style with setStyle. The setter
 * methods return this so calls can be chained.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.util.DensityUtils;

/**
 * 网络错误统一呈现类
 * 
 */
public class NetErrorView extends FrameLayout {
    private TextView        retryView;
    private ImageView       iconView;
    private TextView        tipsView;
    private LinearLayout    contentLayout;

    public NetErrorView(Context context) {
        super(context);
        initViews();
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        contentLayout = new LinearLayout(this.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With only CENTER_HORIZONTAL, the column sits at the top of the frame until
        // setContentGravity changes it.
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.setLayoutParams(lp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        this.addView(contentLayout);
        
        iconView = new ImageView(this.getContext());
        iconView.setImageResource(R.drawable.newssdk_neterror);
        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLP.bottomMargin = DensityUtils.dpToPx(this.getContext(), 18);
        iconView.setLayoutParams(iconLP);
        contentLayout.addView(iconView);
        
        tipsView = new TextView(this.getContext());
        tipsView.setText(this.getResources().getString(R.string.tips_net_error));
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setTextColor(this.getResources().getColor(R.color.net_error_text));
        tipsView.setTextSize(14f);
        contentLayout.addView(tipsView);
        
        retryView = new TextView(this.getContext());
        retryView.setGravity(Gravity.CENTER);
        retryView.setText(R.string.tips_retry);
        // The retry button has a fixed size of 79 × 35 dp, with 30 dp above it and 20 dp below.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(this.getContext(), 79), DensityUtils.dpToPx(this.getContext(), 35));
        llp.topMargin = DensityUtils.dpToPx(this.getContext(), 30);
        llp.bottomMargin = DensityUtils.dpToPx(this.getContext(), 20);
        
        retryView.setTextSize(14f);
        retryView.setLayoutParams(llp);
        // The light style is applied by default, so the button has a background and text colour
        // before any caller sets a theme.
        this.setStyle(false);
        contentLayout.addView(retryView);
    }
    

    public NetErrorView setOnRetryClick(View.OnClickListener click) {
        // Clicks go to the retry button only. The rest of the view does not respond to clicks.
        retryView.setOnClickListener(click);
        return this;
    }
    
    /** 设置内容布局的gravity方式
     */
    public NetErrorView setContentGravity(int contentLayoutGravity) {
    	// This cast holds because initViews always gives contentLayout FrameLayout.LayoutParams.
    	LayoutParams layoutParams = (FrameLayout.LayoutParams)contentLayout.getLayoutParams();
		layoutParams.gravity = contentLayoutGravity;
		// Setting the LayoutParams again requests a new layout, so the new gravity takes effect.
		contentLayout.setLayoutParams(layoutParams);
		return this;
    }

    /**
     * @param isDarkTheme 夜间模式
     */
    public void setStyle(boolean isDarkTheme){
    	// Only the retry button changes with the theme. The icon and the message keep the colours
    	// set in initViews.
    	if(isDarkTheme){ //夜间
    		retryView.setBackgroundResource(R.drawable.newsdk_bg_rect_green_dark);
    		retryView.setTextColor(Color.parseColor("#547d4d"));
    	}else{
    		retryView.setBackgroundResource(R.drawable.newsdk_bg_rect_green);
    		retryView.setTextColor(Color.parseColor("#29a600"));
    	}
    }
}
