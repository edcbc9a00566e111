/*
 * Shows a loading placeholder image centred in the view. While loading, it sweeps a second scan
 * image across that image, clipped to the placeholder's own shape. onLayout works out where both
 * bitmaps sit, and onDraw composites them and moves the scan position forward each frame. Each
 * frame calls invalidate to keep the loop going while loading is true. The placeholder comes from
 * DisplayConfig when that is enabled and has a bitmap, and otherwise from a bundled resource.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.DisplayConfig;
import com.qihoo360.newssdk.util.DensityUtils;

public class LoadingView extends View {

    //背景
    private Bitmap backgroundBitmap;
    //扫描图片
    private Bitmap scanBitmap;
    private Paint paint;
    private int backgroundX;
    private int backgroundY;

    //遮罩用来取背景重叠部分的显示
    private PorterDuffXfermode xferMode;
    //扫描起始点（背景之色起始点）
    private int scanBaseX;
    //扫描起始点（水平起始点）
    private int scanY;
    //动画偏移量
    private int scanOffset;
    //每次步长
    private int step;
    private boolean loading;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(DisplayConfig.enabled && DisplayConfig.bitmap != null){
        	backgroundBitmap = DisplayConfig.bitmap;
            Matrix matrix = new Matrix();
            // Scaling by density / 2 means a device with density 3 draws the configured bitmap at
            // 1.5 times its pixel size.
            float s = context.getResources().getDisplayMetrics().density/2;
            matrix.postScale(s, s);
            backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(),matrix,false);
        }else{
        	backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.newssdk_listview_loading_bg);
        }
        scanBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.newssdk_listview_scan);
        paint = new Paint();
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // The scan moves one dp per frame, rounded to whole pixels. For example, density 3 gives 3
        // px per frame.
        step = (int) (this.getResources().getDisplayMetrics().density + 0.5f);
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		backgroundX = (right - left - backgroundBitmap.getWidth()) / 2;
        backgroundY = (bottom - top - backgroundBitmap.getHeight()) / 2;
        
        // This value is chosen so that scanBaseX + scanWidth = backgroundX + backgroundWidth,
        // which means the two bitmaps' right edges line up at offset 0.
        scanBaseX = backgroundX - (scanBitmap.getWidth() - backgroundBitmap.getWidth());
        scanY = (bottom - top - scanBitmap.getHeight()) / 2;
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(backgroundBitmap, backgroundX, backgroundY, paint);
        
        if (loading) {
            // An offscreen layer is needed so that SRC_IN composites only against the background
            // drawn inside it, not against whatever is already on the window.
            int sc = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            canvas.drawBitmap(backgroundBitmap, backgroundX, backgroundY, paint);

            paint.setXfermode(xferMode);
            // With SRC_IN, scan pixels appear only where the layer's background copy has coverage,
            // so the sweep takes the background's shape.
            canvas.drawBitmap(scanBitmap, scanBaseX + scanOffset, scanY, paint);
            paint.setXfermode(null);

            canvas.restoreToCount(sc);
            // After the scan has moved the background's width plus 50 dp, it wraps back to the
            // start position.
            if (scanOffset > backgroundBitmap.getWidth() + DensityUtils.dpToPx(getContext(), 50)) {
                scanOffset = 0;
            } else {
                scanOffset += step;
            }
            // Redrawing from within onDraw forms the animation loop. It runs until stopLoading
            // clears the flag.
            this.invalidate();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning false lets touches pass through to views behind this one.
    	return false;
    }
    
    public void startLoading() {
        // The guard avoids re-triggering the redraw loop if loading is already running.
        if (!loading) {
            loading = true;
            invalidate();
        }
    }

    public void stopLoading() {
        // No invalidate happens here, so the scan stays on screen until something else redraws the
        // view.
        loading = false;
        scanOffset = 0;
    }
}
