/*
 * Horizontal 48dp row of channel labels built once from the category list at construction. Each
 * category whose status is "show" becomes an inflated TextView, tagged with its Category and
 * colored from the theme's typed array. Tapping a label marks a scene-data object as non-portal,
 * launches the sub-channel screen with the category and scene serialized to JSON in a Bundle, and
 * then reports the click. onThemeChanged recolors the existing labels without rebuilding them.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.category.Category;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

public class SecondLevelHeader extends LinearLayout {

    private List<Category> channels;

    private SceneCommData sceneData;

    private int themeResId;

    /**
     * This constructor builds no labels, so the row stays empty.
     */
    public SecondLevelHeader(Context context) {
        super(context);
    }

    public SecondLevelHeader(Context context, List<Category> channelList, SceneCommData data, int themeId) {
        super(context);
        channels = channelList;
        sceneData = data;
        themeResId = themeId;
        initViews();

    }

    private void initViews() {

        setOrientation(HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(getContext(), 48)
        );
        setPadding(DensityUtils.dip2px(getContext(), 15), 0, 0, 0);
        setLayoutParams(params);
        setGravity(Gravity.CENTER_VERTICAL);

        // themeResId must name a typed-array resource; 0xfff5f5f5 is used when the attribute is
        // absent.
        TypedArray typedArray = getResources().obtainTypedArray(themeResId);
        final int textColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_title_second_level_text_color, 0xfff5f5f5);
        typedArray.recycle();

        // A null or empty list leaves the row with no children.
        if (channels != null && channels.size() > 0) {
            for (final Category category : channels) {
                // Comparing from the literal tolerates a null status; such categories are skipped.
                if ("show".equals(category.status)) {
                    // attachToRoot false applies this parent's layout params, and the view is
                    // added explicitly below.
                    TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_second_level_channel_text, this, false);
                    textView.setText(category.name);
                    textView.setTag(category);
                    textView.setTextColor(textColor);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Works on the object returned by getNewSceneData; a null result skips
                            // both the launch and the report.
                            SceneCommData mSceneCommData = SceneCommData.getNewSceneData(sceneData);
                            if (mSceneCommData != null) {
                                mSceneCommData.isPortal = false;
                                Bundle bundle = new Bundle();
                                bundle.putString("channel_info", category.toJsonString());
                                bundle.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
                                ActivityLauncher.launchSubChannel(getContext(), bundle);

                                // The extra parameter string carries the category code as
                                // "&channel=<code>".
                                ReportHelper.reportSceneClick(getContext(), mSceneCommData, "sec_tab", "&channel=" + category.code);
                            }
                        }
                    });
                    addView(textView);
                }
            }
        }

    }

    public void onThemeChanged(int themeId) {
        TypedArray typedArray = getResources().obtainTypedArray(themeId);
        final int textColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_title_second_level_text_color, 0xfff5f5f5);
        typedArray.recycle();
        // Casts every child to TextView, so only labels may be added to this row.
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            textView.setTextColor(textColor);
        }
    }
}
