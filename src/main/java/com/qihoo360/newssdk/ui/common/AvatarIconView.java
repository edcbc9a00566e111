/*
 * Renders any bitmap passed to setImageBitmap as a circular avatar with a ring border into a
 * private cached bitmap, and shows that cache instead of the original. drawAvatar sizes the cache
 * from the measured size, falling back to defaultSize. It paints an opaque circle, composites the
 * source with SRC_IN so only the circle keeps pixels, then strokes the border. The cache is
 * allocated once and reused until clearCache drops it. lastBitmap and forceRedraw let a repeated
 * call with the same bitmap skip drawing unless setImageResource ran in between.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo360.newssdk.util.DensityUtils;

public class AvatarIconView extends ImageView {
    /**
     * Applied both to the offscreen canvas and, temporarily, to the view's canvas in onDraw, so
     * scaled avatars are drawn anti-aliased and filtered.
     */
    private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final Rect dstRect = new Rect();
    private final Rect srcRect = new Rect();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Canvas canvas = new Canvas();
    /**
     * Fallback edge length in pixels used while the view has no measured size; if it is also 0,
     * nothing is drawn.
     */
    private int defaultSize;
    private int borderSize;
    /**
     * Result of the last drawAvatar, sized at the first draw and then kept, so a later size change
     * only takes effect after clearCache.
     */
    private Bitmap cacheBitmap;
    private boolean forceRedraw;
    private Object lastBitmap;

    public AvatarIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public AvatarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AvatarIconView(Context context) {
        super(context);
        initView();
    }

    public void setDefaultMeasurement(int size) {
        defaultSize = size;
    }

    public void setBorderSize(int size) {
        borderSize = size;
        borderPaint.setStrokeWidth(borderSize);
    }

    private void initView() {
        canvas.setDrawFilter(drawFilter);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        borderPaint.setColor(0xffffffff);
        borderPaint.setDither(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 4.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DrawFilter dsv = canvas.getDrawFilter();
        canvas.setDrawFilter(drawFilter);
        super.onDraw(canvas);
        canvas.setDrawFilter(dsv);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Same bitmap object as last time: nothing is redrawn unless setImageResource has since
        // replaced the displayed image.
        if (lastBitmap != null && lastBitmap == bm && !forceRedraw) {
            return;
        }
        forceRedraw = false;

        if (isValidBitmap(bm)) {
            drawAvatar(getContext(), bm);
        }
        // The cache is shown even when bm was unusable; in that case the previous avatar stays on
        // screen and lastBitmap still records bm.
        if (isValidBitmap(cacheBitmap)) {
            lastBitmap = bm;
            super.setImageBitmap(cacheBitmap);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // setImageResource replaces the cached avatar on screen, so this flag makes the next
        // setImageBitmap redraw even for the bitmap that was last shown.
        forceRedraw = true;
    }

    public void clearCache() {
        cacheBitmap = null;
    }

    private boolean isValidBitmap(Bitmap bm) {
        return bm != null && !bm.isRecycled() && bm.getWidth() > 0 && bm.getHeight() > 0;
    }

    private void drawAvatar(Context context, Bitmap bm) {
        synchronized (canvas) {
            // Measured size wins; for example, an unmeasured view with defaultSize 120 gets a
            // 120x120 avatar.
            int defW = getMeasuredWidth();
            int defH = getMeasuredHeight();
            if (defW <= 0 || defH <= 0) {
                defW = defH = defaultSize;
            }
            if (defW <= 0 || defH <= 0) {
                defW = defH = defaultSize;
            }
            if (defW <= 0 || defH <= 0) {
                return;
            }

            dstRect.set(0, 0, defW, defH);
            srcRect.set(0, 0, bm.getWidth(), bm.getHeight());

            if (cacheBitmap == null) {
                cacheBitmap = obtainCanvasBitmap(defW, defH);
            }

            if (cacheBitmap == null) {
                return;
            }

            canvas.setBitmap(cacheBitmap);
            // Paint's default colour is opaque, so this circle is the mask for the SRC_IN step;
            // for 100x80 the centre is (50, 40) and the radius 38.
            canvas.drawCircle(defW / 2, defH / 2, Math.min(defW, defH) / 2 - 2, bitmapPaint);
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bm, srcRect, dstRect, bitmapPaint);
            bitmapPaint.setXfermode(null);

            float h = borderPaint.getStrokeWidth() / 2.0f;
            // A stroke is centred on its path, so the oval is inset by half the border width to
            // keep the whole ring inside the bitmap. For example, a border width of 4 gives the rect (2,
            // 2, defW-2, defH-2).
            canvas.drawArc(new RectF(h, h, defW - h, defH - h), 0, 360, false, borderPaint);
        }
    }

    private Bitmap obtainCanvasBitmap(int width, int height) {
        if (cacheBitmap != null) {
            if (cacheBitmap.getWidth() == width && cacheBitmap.getHeight() == height) {
                cacheBitmap.eraseColor(Color.TRANSPARENT);
            } else {
                if (!cacheBitmap.isRecycled()) {
                    cacheBitmap.recycle();
                }
                cacheBitmap = createBitmapSafe(width, height,
                        Bitmap.Config.ARGB_8888);
            }
        } else {
            cacheBitmap = createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
        }
        return cacheBitmap;
    }

    /**
     * Tries the allocation twice with a garbage collection in between and returns null if both
     * fail, which drawAvatar treats as nothing to draw.
     */
    private Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }
}
