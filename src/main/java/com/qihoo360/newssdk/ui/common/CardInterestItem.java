/*
 * Draws a single-line, centred text tag with a rounded 3dp drawable that switches between a normal
 * look in normalColor and a selected look with white text and a blue drawable. The look is
 * recomputed only through applyState, which runs when the state or normalColor changes.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.DensityUtils;

public class CardInterestItem extends TextView {
    private        Context   context;
    private        int       normalColor;
    private        ItemState state  = ItemState.ITEMNORMAL;
    /**
     * Horizontal padding in dp, applied on both sides in initStyle; there is no vertical padding.
     */
    private        int       paddingDp = 8;

    public CardInterestItem(Context context) {
        super(context);
        this.context = context;
        this.normalColor = Color.parseColor("#878787");
        initStyle();
    }

    public CardInterestItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.normalColor = Color.parseColor("#878787");
        initStyle();
    }

    private void initStyle() {
        setTextColor(normalColor);
        setTextSize(14);

        int paddingPx = DensityUtils.dpToPx(this.context, paddingDp);
        setPadding(paddingPx, 0, paddingPx, 0);

        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // No ellipsis is set, so text that does not fit is not shortened with dots.
        setEllipsize(null);

        setBackgroundDrawable(ImageUtils.createRoundedDrawable(this.context, DensityUtils.dpToPx(this.context, 3.0f), this.normalColor, 0, false));
    }

    public void setNormalColor(int color) {
        // Repeating the current colour does nothing. A new colour shows at once only in
        // ITEMNORMAL; a selected item keeps its look and uses the colour when it returns to
        // ITEMNORMAL.
        if (this.normalColor != color) {
            this.normalColor = color;

            applyState();
        }
    }

    public ItemState getState() {
        return state;
    }

    public void setItemState(ItemState itemState) {
        if (state != itemState) {
            state = itemState;
            applyState();
        }
    }

    private void applyState() {
        switch (state) {
            case ITEMNORMAL:
                applyNormalStyle();
                break;
            case UNITEMNORMAL:
                applySelectedStyle();
                break;
        }
    }

    private void applyNormalStyle() {
        setTextColor(normalColor);
        setBackgroundDrawable(ImageUtils.createRoundedDrawable(context, DensityUtils.dpToPx(context, 3.0f), normalColor, 0, false));
    }

    private void applySelectedStyle() {
        setTextColor(context.getResources().getColor(R.color.white));
        setBackgroundDrawable(ImageUtils.createRoundedDrawable(context, DensityUtils.dpToPx(context, 3.0f), 0, Color.parseColor("#337ada"), false));
    }

    public enum ItemState {
        ITEMNORMAL,
        UNITEMNORMAL,
    }
}
