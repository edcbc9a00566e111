/*
 * Shows a seek indicator made of a direction icon, the current time, the total duration and a
 * progress bar, all looked up by id once inflation finishes. setStatus sets the bar's max, so
 * progress values later passed to setProgress need to be in the same units. In edit mode, or
 * before inflation, the child fields stay null.
 */
package com.qihoo360.newssdk.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

public class VideoSeekProgressView extends LinearLayout {

    private TextView currentTime;
    private TextView duration;
    private ProgressBar progressBar;
    private ImageView directionLogo;

    public VideoSeekProgressView(Context context) {
        super(context);
    }

    public VideoSeekProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSeekProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        if (!isInEditMode()) {
            initViews();
        }
        super.onFinishInflate();
    }

    private void initViews() {
        directionLogo = (ImageView) findViewById(R.id.vsp_directionlogov);
        currentTime = (TextView) findViewById(R.id.vsp_currenttimev);
        progressBar = (ProgressBar) findViewById(R.id.vsp_progressbar);
        duration = (TextView) findViewById(R.id.vsp_durationv);
        // The icon starts unselected, meaning not forward, until setProgress reports a direction.
        directionLogo.setSelected(false);
    }

    public void setStatus(String dur, int maxDuration) {
        duration.setText(" / " + dur);
        progressBar.setMax(maxDuration);
    }

    public void setProgress(boolean isFroward, int progress, String time) {
        // The seek direction reaches the icon only through its selected state: true for forward,
        // false otherwise.
        if (isFroward) {
            directionLogo.setSelected(true);
        } else {
            directionLogo.setSelected(false);
        }
        progressBar.setProgress(progress);
        currentTime.setText(time);
    }

    public int getProgress() {
        return progressBar.getProgress();
    }


    public void initTheme(int theme) {
        // theme is an array resource id. The drawable is read at the index given by the styleable
        // constant, and the array is recycled after use.
        TypedArray tpy = getResources().obtainTypedArray(theme);
        if (tpy != null) {
            Drawable dw = tpy.getDrawable(R.styleable.NewsSDKTheme_newssdk_videoplayer_progress_drawable);
            if (dw != null && progressBar != null) {
            }
            tpy.recycle();
        }
    }
}
