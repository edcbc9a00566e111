/*
 * Cuts a TextView's text to two or three lines and ends it with "...", using line end offsets from
 * its Layout. ellipsizeTwoLines measures the view first at the given width, so a layout exists
 * before it is read; ellipsizeThreeLines uses the Layout the caller passes.
 */
package com.qihoo360.newssdk.view.action;

import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;

public class TextEllipsisUtil {
    public static void ellipsizeTwoLines(TextView titleText, int width) {
        measureHeight(titleText, width);
        Layout layout = titleText.getLayout();
        if (layout.getLineCount() > 2) {
            // getLineEnd(1) is the offset just past the second line. The text is cut one character
            // earlier to leave room for "...": an end of 40 keeps the first 39 characters.
            int start = layout.getLineEnd(1);
            if (NewsSDK.isDebug())
                Log.d("DiandianUtil", "title = " + titleText.getText().toString() + " layout.getLineEnd(1) = " + start);
            String text = titleText.getText().toString().substring(0, start - 1) + "...";
            titleText.setText(text);
        }
    }

    public static void ellipsizeThreeLines(TextView titleText, Layout layout) {
        if (layout.getLineCount() > 3) {
            int start = layout.getLineEnd(2);
            if (NewsSDK.isDebug())
                Log.d("DiandianUtil", "title = " + titleText.getText().toString() + " layout.getLineEnd(1) = " + start);
            String text = titleText.getText().toString().substring(0, start - 1) + "...";
            titleText.setText(text);
        }
    }

    /**
     * parentWidthSpec is treated as a pixel width, wrapped as an AT_MOST limit. The height is
     * exact when the params give a positive height, otherwise unbounded, so the text can lay out
     * all its lines.
     */
    private static int measureHeight(View child, final int parentWidthSpec) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(parentWidthSpec, View.MeasureSpec.AT_MOST), 0, layoutParams.width);
        int heightSpec;
        if (layoutParams.height > 0)
            heightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height,
                    View.MeasureSpec.EXACTLY);
        else
            heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);


        child.measure(widthSpec, heightSpec);
        return child.getMeasuredHeight();
    }
}
