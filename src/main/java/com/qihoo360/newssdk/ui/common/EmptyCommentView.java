package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.util.DensityUtils;

/**
 * 暂无评论统一呈现类：提示文字 + "写评论"按钮
 */
public class EmptyCommentView extends FrameLayout {
    private TextView        writeView;
    private TextView        tipsView;
    private LinearLayout    contentLayout;

    public EmptyCommentView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        contentLayout = new LinearLayout(this.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.setLayoutParams(lp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        this.addView(contentLayout);

        tipsView = new TextView(this.getContext());
        tipsView.setText("暂无评论");
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setTextColor(this.getResources().getColor(R.color.net_error_text));
        tipsView.setTextSize(14f);
        contentLayout.addView(tipsView);

        writeView = new TextView(this.getContext());
        writeView.setGravity(Gravity.CENTER);
        writeView.setText("写评论");
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(this.getContext(), 79), DensityUtils.dpToPx(this.getContext(), 35));
        llp.topMargin = DensityUtils.dpToPx(this.getContext(), 20);
        writeView.setTextSize(14f);
        writeView.setLayoutParams(llp);
        writeView.setBackgroundResource(R.drawable.newsdk_bg_rect_green);
        writeView.setTextColor(Color.WHITE);
        // The button only shows once a click listener is given.
        writeView.setVisibility(View.GONE);
        contentLayout.addView(writeView);
    }

    /**
     * 按钮点击（打开评论输入）；返回this以便链式调用
     */
    public EmptyCommentView setOnRetryClick(View.OnClickListener click) {
        writeView.setOnClickListener(click);
        writeView.setVisibility(click != null ? View.VISIBLE : View.GONE);
        return this;
    }

    /** 设置内容布局的gravity方式
     */
    public EmptyCommentView setContentGravity(int contentLayoutGravity) {
        LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.gravity = contentLayoutGravity;
        contentLayout.setLayoutParams(layoutParams);
        return this;
    }
}
