package com.qihoo360.newssdk.ui.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.storage.DefaultPrefs;
import com.qihoo360.newssdk.util.DensityUtils;

/**
 * 频道编辑"+"按钮旁的新频道提示，只显示一次
 */
public class EditGuideHelper {
    private final static boolean debug = NewsSDK.isDebug();

    private static final String KEY_GUIDE_SHOWN = "channel_edit_new_channel_guide_shown";
    private static final long AUTO_DISMISS_DELAY = 3000L;

    private final Context context;
    private final ImageView anchor;

    private EditGuideHelper(Context context, ImageView anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public static EditGuideHelper create(Context context, ImageView anchor) {
        return new EditGuideHelper(context, anchor);
    }

    public void show() {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        if (DefaultPrefs.getBoolean(context, KEY_GUIDE_SHOWN, false)) {
            return;
        }
        DefaultPrefs.putBoolean(context, KEY_GUIDE_SHOWN, true);

        TextView tipView = new TextView(context);
        tipView.setText("有新频道上线，点这里添加");
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(13f);
        int paddingH = DensityUtils.dip2px(context, 10);
        int paddingV = DensityUtils.dip2px(context, 6);
        tipView.setPadding(paddingH, paddingV, paddingH, paddingV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#cc000000"));
        bg.setCornerRadius(DensityUtils.dip2px(context, 4));
        tipView.setBackgroundDrawable(bg);

        final PopupWindow popupWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        try {
            // 提示右对齐到"+"按钮下方
            tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int xOff = anchor.getWidth() - tipView.getMeasuredWidth();
            popupWindow.showAsDropDown(anchor, xOff, 0, Gravity.START);
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        popupWindow.dismiss();
                    } catch (Throwable e) {
                    }
                }
            }, AUTO_DISMISS_DELAY);
        } catch (Throwable e) {
            if (debug) {
                e.printStackTrace();
            }
        }
    }
}
