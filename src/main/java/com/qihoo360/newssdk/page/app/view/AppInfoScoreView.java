/*
 * A rating summary panel. It inflates a layout with five rows ordered from five stars down to one,
 * each holding a star image, a bar and a count. Star images come from a static cache of eleven
 * RatingDrawables, one per half-star level from 0 to 10. The cache is built on first use from
 * NewsSDK's context and shared by all instances. bindScores fills in the total count, the average
 * and each row's bar as a percentage of the total. hideSummary hides the summary parts and leaves
 * the rows visible.
 */
package com.qihoo360.newssdk.page.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;

import java.math.BigDecimal;

public class AppInfoScoreView extends RelativeLayout {
    private View rootView;
    private View row1;
    private View row2;
    private View row3;
    private View row4;
    private View row5;
    /**
     * Indexed by score in half-star units, 0 to 10. Static, so every instance reuses the same
     * drawables.
     */
    private static Drawable[] starDrawables;

    public AppInfoScoreView(Context context) {
        super(context);
        initRows();
    }

    private void initRows() {
        rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.newssdk_appdetail_app_info_score_layout, this);

        row1 = findViewById(R.id.app_info_comment_score_content_1);

        // 10 half-star units means five full stars. The rows below use 8, 6, 4 and 2.
        setStarImage((ImageView) row1.findViewById(R.id.app_info_comment_score_img), 10);

        row2 = findViewById(R.id.app_info_comment_score_content_2);

        setStarImage((ImageView) row2.findViewById(R.id.app_info_comment_score_img), 8);

        row3 = findViewById(R.id.app_info_comment_score_content_3);

        setStarImage((ImageView) row3.findViewById(R.id.app_info_comment_score_img), 6);
        row4 = findViewById(R.id.app_info_comment_score_content_4);

        setStarImage((ImageView) row4.findViewById(R.id.app_info_comment_score_img), 4);

        row5 = findViewById(R.id.app_info_comment_score_content_5);

        setStarImage((ImageView) row5.findViewById(R.id.app_info_comment_score_img), 2);
    }

    private static void setStarImage(ImageView imageView, int leftStar) {
        // If NewsSDK's context is null, the cache stays null and the image is left unset. The next
        // call tries again.
        if (starDrawables == null) {
            Context c = NewsSDK.getContext();
            if (c != null) {
                starDrawables = new Drawable[11];
                for (int i = 0; i < starDrawables.length; i++) {
                    starDrawables[i] = new RatingDrawable(c, i, false);
                }
            }
        }
        if (imageView != null && starDrawables != null) {
            // Clamps scores above 10 to the last entry.
            imageView.setImageDrawable(starDrawables[Math.min(starDrawables.length - 1, leftStar)]);
        }
    }

    public static class ScoreInfo {
        public int totalCount;
        public int totalScore;

        public int oneStarCount;
        public int twoStarCount;
        public int threeStarCount;
        public int fourStarCount;
        public int fiveStarCount;
    }

    public void bindScores(ScoreInfo info) {
        TextView tx = (TextView) findViewById(R.id.app_info_comment_score_total_count);

        // For example, a count of 15678 becomes 1.5678, which rounds half-up to 1.57 and is
        // formatted into the ten-thousands string.
        if (info.totalCount > 10000) {//大于1W的用x.xx万来表示评论数
            tx.setText(String.format(getResources().getString(R.string.app_info_comment_score_total_count_text_1),
                    (new BigDecimal(info.totalCount * 1.0f / 10000f))
                            .setScale(2, BigDecimal.ROUND_HALF_UP)
                            .floatValue()));
        } else {
            tx.setText(String.format(getResources().getString(R.string.app_info_comment_score_total_count_text),
                    info.totalCount));
        }

        // 平均分
        tx = (TextView) findViewById(R.id.app_info_comment_score_total_score);
        // The shown average is totalScore / 20, rounded half-up to one decimal. For example, 86
        // gives 4.3.
        tx.setText(String.valueOf((new BigDecimal(info.totalScore * 1.0f
                / 20f)).setScale(1, BigDecimal.ROUND_HALF_UP)
                .floatValue()));

        ProgressBar tempPg = (ProgressBar) row1.findViewById(R.id.app_info_comment_score_pg);
        // Each row's share of the total, truncated. For example, 37 of 120 gives 30.83, shown as
        // 30. With totalCount 0, float division yields NaN (cast to 0) or infinity (cast to
        // Integer.MAX_VALUE). ProgressBar then clamps the value to its range.
        int pro = (int) (info.fiveStarCount * 100f / info.totalCount);

        tempPg.setProgress(pro);
        tx = (TextView) row1.findViewById(R.id.app_info_comment_score_tv);
        tx.setText(String.format(
                getResources().getString(R.string.app_info_comment_score_tv_text),
                info.fiveStarCount));

        // The second row holds the four-star count; the rows continue downward to one star in
        // row5.
        tempPg = (ProgressBar) row2.findViewById(R.id.app_info_comment_score_pg);
        pro = (int) (info.fourStarCount * 100f / info.totalCount);
        tempPg.setProgress(pro);

        tx = (TextView) row2.findViewById(R.id.app_info_comment_score_tv);
        tx.setText(String.format(
                getResources().getString(R.string.app_info_comment_score_tv_text),
                info.fourStarCount));
        tempPg = (ProgressBar) row3.findViewById(R.id.app_info_comment_score_pg);
        pro = (int) (info.threeStarCount * 100f / info.totalCount);

        tempPg.setProgress(pro);
        tx = (TextView) row3.findViewById(R.id.app_info_comment_score_tv);
        tx.setText(String.format(
                getResources().getString(R.string.app_info_comment_score_tv_text),
                info.threeStarCount));
        tempPg = (ProgressBar) row4.findViewById(R.id.app_info_comment_score_pg);
        pro = (int) (info.twoStarCount * 100f / info.totalCount);

        tempPg.setProgress(pro);
        tx = (TextView) row4.findViewById(R.id.app_info_comment_score_tv);
        tx.setText(String.format(
                getResources().getString(R.string.app_info_comment_score_tv_text),
                info.twoStarCount));
        tempPg = (ProgressBar) row5.findViewById(R.id.app_info_comment_score_pg);
        pro = (int) (info.oneStarCount * 100f / info.totalCount);

        tempPg.setProgress(pro);
        tx = (TextView) row5.findViewById(R.id.app_info_comment_score_tv);
        tx.setText(String.format(
                getResources().getString(R.string.app_info_comment_score_tv_text),
                info.oneStarCount));
    }

    /**
     * Hides only the total score, total count, separator and star views; the five rows stay.
     */
    public void hideSummary() {
        rootView.findViewById(R.id.app_info_comment_score_total_score_ll).setVisibility(
                View.GONE);
        rootView.findViewById(R.id.app_info_comment_score_total_count).setVisibility(
                View.GONE);
        rootView.findViewById(R.id.app_info_comment_score_sep).setVisibility(
                View.GONE);
        rootView.findViewById(R.id.app_info_comment_score_star).setVisibility(
                View.GONE);
    }

}
