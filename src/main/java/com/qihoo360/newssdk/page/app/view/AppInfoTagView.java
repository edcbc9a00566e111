/*
 * Wraps space-separated tags into rows. This vertical LinearLayout holds horizontal LinearLayout
 * rows, and each tag becomes an inflated TextView. A tag's width is estimated as its text width
 * plus its margins and paddings. A tag goes on the current row while it fits in the screen width
 * minus four parent margins; otherwise a new row starts. The screen width is read once, at
 * construction.
 */
package com.qihoo360.newssdk.page.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AppInfoTagView extends LinearLayout {
    private int screenWidth = 0;

    public AppInfoTagView(Context context) {
        super(context);
        initView(context);
    }

    public AppInfoTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("NewApi")
    private void initView(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.VERTICAL);
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getSize needs API 13; older devices use the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && display != null) {
            Point point = new Point();
            display.getSize(point);
            screenWidth = point.x;
        } else {
            screenWidth = wm.getDefaultDisplay().getWidth();
        }
    }

    public void setTags(String tag, int width) {

        // Splits on single spaces, so a run of two spaces yields an empty string, which becomes an
        // empty tag.
        String[] strs = tag.trim().split(" ");
        // The TreeSet only filters duplicates; tagList keeps the first-seen order.
        Set<String> tagSet = new TreeSet<String>();
        List<String> tagList = new ArrayList<String>();
        List<String> tags = Arrays.asList(strs);
        for (String t : tags) {
            if (tagSet.add(t)) {
                tagList.add(t);
            }
        }

        float padLeft = getContext().getResources().getDimension(R.dimen.app_info_tag_padding_left);
        float padRight = getContext().getResources().getDimension(
                R.dimen.app_info_tag_padding_right);
        float parentMarginLeft = getContext().getResources().getDimension(
                R.dimen.app_info_parent_marging);
        int margin = (int) getContext().getResources().getDimension(R.dimen.app_info_tag_marging_right);
        TextView tagTextView;
        float textViewWidth = 0;
        int remainderWidth = 0;
        LinearLayout linearLayout = new LinearLayout(getContext());
        // The cast binds before the multiplication, so the margin is truncated first. For example,
        // 15.5 becomes 15, times 4 is 60.
        remainderWidth = screenWidth - (int) parentMarginLeft * 4;
        for (String name : tagList) {
            // 设置TextView宽高
            tagTextView = (TextView) LayoutInflater.from(getContext()).inflate(
                    R.layout.newssdk_appdetail_app_info_tag_child, linearLayout, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            tagTextView.setLayoutParams(layoutParams);

            tagTextView.setText(name);
            tagTextView.setTag(name);
            // For example, text measuring 80 with margin 8 and paddings of 10 and 10 gives 80 + 16
            // + 20 = 116.
            textViewWidth = tagTextView.getPaint().measureText(name) + margin * 2 + padLeft + padRight;

            // The comparison is strict, so a tag exactly filling the remainder starts a new row.
            // If the tag does not fit even in an empty row, the current row is still added, even
            // when empty.
            if (remainderWidth - textViewWidth > 0) {
                linearLayout.addView(tagTextView);
                remainderWidth -= textViewWidth;
            } else {
                addView(linearLayout);
                linearLayout = new LinearLayout(getContext());
                linearLayout.addView(tagTextView);
                // The new row's remaining width is already reduced by the tag just placed on it.
                remainderWidth = (int) (screenWidth - (int) parentMarginLeft * 4 - textViewWidth);

            }
        }
        // Rows added by earlier calls are never removed, so each call appends more rows.
        if (linearLayout.getParent() == null) {// 剩余项未添加
            addView(linearLayout);
        }

    }
}
