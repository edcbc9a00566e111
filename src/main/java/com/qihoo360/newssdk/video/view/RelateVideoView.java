/*
 * A row view for one related video, inflated from a layout through create. Once inflation
 * finishes, it looks up its child views. setRelateVideoData then fills in the title, source,
 * duration, play count and thumbnail, and applies theme colours for the divider and the title.
 */
package com.qihoo360.newssdk.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.RelateVideoItem;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.util.InstallCountFormatter;

public class RelateVideoView extends LinearLayout {

    private RelateVideoItem videoItem;
    private ImageView thumbView;
    private TextView titleView;
    private TextView sourceView;
    private TextView durationView;
    private TextView playCountView;

    /**
     * The cast succeeds only if the layout's root element is this class; with a null parent, no
     * layout params from a parent are applied.
     */
    public static RelateVideoView create(Context context) {
        return (RelateVideoView) View.inflate(context, R.layout.newssdk_view_videorelate_item, null);
    }

    public RelateVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelateVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Child lookups happen only after inflation, so calling setRelateVideoData before this
        // runs would hit null fields; editor previews skip the lookups.
        if (!isInEditMode()) {
            initViews();
        }
        super.onFinishInflate();
    }

    private void initViews() {
        thumbView = (ImageView) findViewById(R.id.relate_image);
        titleView = (TextView) findViewById(R.id.relate_title);
        sourceView = (TextView) findViewById(R.id.relate_from);
        durationView = (TextView) findViewById(R.id.relate_playtime);
        playCountView = (TextView) findViewById(R.id.relate_playcount);
    }

    public void setRelateVideoData(RelateVideoItem relateVideoItem, int themeResId) {
        // If the same item object is passed again, the whole rebind is skipped, including the
        // theme colours, so a new themeResId alone is not applied.
        if (this.videoItem == relateVideoItem) {
            return;
        }
        this.videoItem = relateVideoItem;
        titleView.setText(this.videoItem.title);
        sourceView.setText(this.videoItem.source);
        // INVISIBLE rather than GONE keeps the space for duration and play count, so rows with and
        // without video info keep the same layout.
        if(relateVideoItem.videoInfo!=null){
            durationView.setText(relateVideoItem.videoInfo.duration);
            // The formatted count gets a fixed text suffix appended.
            playCountView.setText(InstallCountFormatter.formatInstallCount(getContext(), relateVideoItem.videoInfo.playCount)+"次播放");
            durationView.setVisibility(View.VISIBLE);
            playCountView.setVisibility(View.VISIBLE);
        }else{
            durationView.setVisibility(View.INVISIBLE);
            playCountView.setVisibility(View.INVISIBLE);
        }
        // In no-image mode no load is started; the thumbnail is cleared and shown as a flat grey
        // block.
        if (!ViewStateManager.isEnableNoImageMode(videoItem.scene, videoItem.subscene)) {
            ImageLoader.getInstance().displayImage(this.videoItem.imageUrl, thumbView);
            ImageLoader.getInstance().displayImage(videoItem.imageUrl, thumbView,
                    ImageDisplayOptions.getColorOptionsAlt(getContext()));
        } else {
            thumbView.setImageDrawable(null);
            thumbView.setBackgroundColor(Color.parseColor("#dddddd"));
        }
        // themeResId must name a typed array indexed by the NewsSDKTheme styleable; any missing
        // entry falls back to the given default colour, and recycle releases the array once both
        // colours are read.
        TypedArray tat = getResources().obtainTypedArray(themeResId);
        if (tat != null) {
            int relate_divider_color = tat.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_apull_divider,
                    0xE8E8E8);
            View divider = findViewById(R.id.newssdk_videorelate_divider);
            divider.setBackgroundColor(relate_divider_color);
            int color = tat.getColor(R.styleable.NewsSDKTheme_newssdk_news_video_header_title_text, 0x2c2c2c);
            titleView.setTextColor(color);
            tat.recycle();
        }
    }

}
