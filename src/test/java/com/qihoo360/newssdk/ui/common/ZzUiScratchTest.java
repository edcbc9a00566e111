package com.qihoo360.newssdk.ui.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ui.photowall.PhotoView;
import com.qihoo360.newssdk.ui.photowall.PhotoViewAttacher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class ZzUiScratchTest {
    @Test
    public void scratch() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        a.setContentView(root);
        CommonTitleBar bar = new CommonTitleBar(a);
        root.addView(bar);
        final int[] clicks = new int[1];
        bar.setLeftButtonOnClickListener(new View.OnClickListener() { public void onClick(View v) { clicks[0] = v.getId(); }});
        bar.setCenterTextView("t");
        bar.initTheme(com.qihoo360.newssdk.control.display.ThemeManager.THEME_R_STYLE_NIGHT);
        EmptyCommentView empty = new EmptyCommentView(a);
        root.addView(empty);
        DividerContainer dc = new DividerContainer(a);
        dc.setBottomDivider(true, 0xffff0000, 10);
        root.addView(dc);
        DividerView dv = new DividerView(a);
        root.addView(dv);
        shadowOf(Looper.getMainLooper()).idle();
        bar.getLeftButtonView().performClick();
        assertEquals(R.id.common_titlebar_left_backimg, clicks[0]);
        System.out.println("bar h=" + bar.getHeight() + " root=" + bar.getRootView());

        DialogPopupWindow d = new DialogPopupWindow(a, null, "tip", "x");
        d.setPopupBtnText("ok", "cancel");
        d.setPopupTitleVisibility(View.GONE);
        final boolean[] ok = new boolean[1];
        d.setPopupCertainClickL(new View.OnClickListener() { public void onClick(View v) { ok[0] = true; }});
        d.setPopupCancelClickL(null);
        d.showAtLocation(root, Gravity.CENTER, 0, 0);
        d.confirmButton.performClick();
        assertTrue(ok[0]);
        d.showAtLocation(root, Gravity.CENTER, 0, 0);
        d.cancelButton.performClick();

        PhotoView pv = new PhotoView(a);
        root.addView(pv, new LinearLayout.LayoutParams(400, 400));
        pv.setImageDrawable(new BitmapDrawable(a.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        final float[] tap = {-5, -5};
        pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() { public void onPhotoTap(View v, float x, float y) { tap[0] = x; tap[1] = y; }});
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("pv " + pv.getWidth() + "x" + pv.getHeight() + " matrix " + pv.getImageMatrix());
        long t = SystemClock.uptimeMillis();
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        System.out.println("tap " + tap[0] + "," + tap[1]);

        ReturnToHomeView rh = new ReturnToHomeView(a);
        root.addView(rh);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("home " + rh.getHomeLeft() + "," + rh.getHomeTop());
    }
}
