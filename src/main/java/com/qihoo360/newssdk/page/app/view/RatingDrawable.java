/*
 * Draws a row of five stars for a score in half-star units, using three star images indexed 0, 1
 * and 2. Each star's index is the number of half-units still left, capped at 2. The image arrays
 * are static, loaded once from the first constructor's context and shared by all instances. The
 * intrinsic width is five times a single image's width.
 */
package com.qihoo360.newssdk.page.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.qihoo360.newssdk.R;

public class RatingDrawable extends Drawable {
    private final int score;
    private final Context context;
    private static Drawable[] starsOn = null;
    private static Drawable[] starsOff = null;
    private boolean filled = true;

    public RatingDrawable(Context context, int score, boolean filled) {
        this.score = score;
        // Only the application context is kept; the intrinsic-size fallbacks use it.
        this.context = context
                .getApplicationContext();
        this.filled = filled;
        if (starsOn == null) {
            starsOn = new Drawable[3];
            starsOn[0] = context.getResources().getDrawable(
                    R.drawable.newssdk_appdetail_rating_bg_0);
            starsOn[1] = context.getResources().getDrawable(
                    R.drawable.newssdk_appdetail_rating_bg_1);
            starsOn[2] = context.getResources().getDrawable(
                    R.drawable.newssdk_appdetail_rating_bg_2);
        }
        if (starsOff == null) {
            starsOff = new Drawable[3];
            starsOff[0] = context.getResources().getDrawable(
                    R.drawable.newssdk_appdetail_rating_bg_0);
            starsOff[1] = context.getResources().getDrawable(
                    R.drawable.newssdk_appdetail_rating_bg_1);
            starsOff[2] = context.getResources().getDrawable(
                    R.drawable.newssdk_appdetail_rating_bg_2);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int rating = this.score;
        canvas.save();
        // Worked example for score 7: three stars use index 2 (7, 5 and 3 exceed 2), then 1
        // remains and gives index 1, then index 0. A score of exactly 2 also uses index 2 and
        // leaves 0.
        for (int i = 0; i < 5; i++) {
            Drawable drawable;
            if (rating > 2) {
                drawable = filled ? starsOn[2] : starsOff[2];
                rating -= 2;
            } else {
                drawable = filled ? starsOn[rating] : starsOff[rating];
                rating = 0;
            }

            // Each star is drawn at its intrinsic size from the origin, then the canvas moves
            // right by one star width. save and restore undo the accumulated translations.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            canvas.translate(drawable.getIntrinsicWidth(), 0);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // The format is left undeclared, which suits images that may contain transparency.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable dr;
        if (starsOn != null) {
            dr = filled ? starsOn[0] : starsOff[0];
        } else {
            // Loads image 0 directly if the static array is null.
            dr = context.getResources().getDrawable(
                    R.drawable.newssdk_appdetail_rating_bg_0);
        }
        return dr.getIntrinsicWidth() * 5;
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable dr;
        if (starsOn != null) {
            dr = filled ? starsOn[0] : starsOff[0];
        } else {
            dr = context.getResources().getDrawable(
                    R.drawable.newssdk_appdetail_rating_bg_0);
        }
        return dr.getIntrinsicHeight();
    }
}
