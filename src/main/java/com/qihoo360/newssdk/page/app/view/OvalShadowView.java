/*
 * A view whose only content is an OvalShadowDrawable background: a white inner oval over a
 * partially transparent black outer oval, with the shadow height taken from a dimension resource.
 * Background setup is skipped in edit mode, where the drawable's NewsSDK context lookup would run.
 */
package com.qihoo360.newssdk.page.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.newssdk.R;

public class OvalShadowView extends View {

    public OvalShadowView(Context context) {
        super(context);
        if (!isInEditMode()) {
            initBackground();
        }
    }

    public OvalShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initBackground();
        }
    }

    public OvalShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initBackground();
        }
    }

    @SuppressLint("NewApi")
    private void initBackground() {
        int outerColor = getContext().getResources().getColor(R.color.partial_transparent_black);
        int innerColor = Color.WHITE;
        int shaowHeight = getResources().getDimensionPixelSize(R.dimen.oval_drawable_shadow_height);
        OvalShadowDrawable drawable = new OvalShadowDrawable();
        drawable.setInnerColor(innerColor);
        drawable.setOuterColor(outerColor);
        // Passes the same dimension the drawable already uses as its default offset.
        drawable.setShadowOffset(shaowHeight);
        // setBackground exists from API 16; earlier versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }

}
