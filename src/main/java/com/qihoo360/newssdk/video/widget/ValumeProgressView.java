/*
 * Drives a VerticalProgressBar child, found by id once inflation finishes, with a fraction from 0
 * to 1 scaled by the bar's max. It also remembers the last fraction it accepted.
 */
package com.qihoo360.newssdk.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.R;

public class ValumeProgressView extends LinearLayout {

    private VerticalProgressBar volumeBar;
    private float progressPer;

    public ValumeProgressView(Context context) {
        super(context);
    }

    public ValumeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValumeProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        if (!isInEditMode()) {
            initView();
        }
        super.onFinishInflate();
    }

    public void initView() {
        volumeBar = (VerticalProgressBar) findViewById(R.id.volume_progress);
        volumeBar.setMax(100);
    }

    public void setProgressPer(float per) {
        // Values outside 0..1 are dropped, and so is NaN because every comparison with it is
        // false. For example, 0.37 with max 100 sets progress 37.
        if (!(per >= 0 && per <= 1)) {
            return;
        }
        progressPer = per;
        volumeBar.setProgress((int) (per * volumeBar.getMax()));
    }

    public float getProgressPer() {
        return progressPer;
    }

    /**
     * This changes only the scale; the bar keeps its current progress until the next
     * setProgressPer.
     */
    public void setMaxProgress(int max) {
        volumeBar.setMax(max);
    }
}
