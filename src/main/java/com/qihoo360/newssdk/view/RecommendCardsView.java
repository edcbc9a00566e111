package com.qihoo360.newssdk.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.template.BaseTemplate;

import java.util.List;

/**
 * A grid of cards: rows of {@code columns} cards made by CardViewFactory, {@code spacing} px apart.
 * Templates without a card are skipped.
 */
public class RecommendCardsView extends LinearLayout {

    public RecommendCardsView(Context context, List<BaseTemplate> cards, int columns, int spacing) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        int inRow = 0;
        for (BaseTemplate template : cards) {
            ThemedContainerView card = CardViewFactory.createView(context, template);
            if (card == null) {
                continue;
            }
            if (row == null || inRow == columns) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (getChildCount() > 0) {
                    rowParams.topMargin = spacing;
                }
                addView(row, rowParams);
                inRow = 0;
            }
            LayoutParams cellParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
            if (inRow > 0) {
                cellParams.leftMargin = spacing;
            }
            row.addView(card, cellParams);
            inRow++;
        }
        // the last row keeps the column width: empty cells fill it up
        while (row != null && inRow > 0 && inRow < columns) {
            LayoutParams cellParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
            cellParams.leftMargin = spacing;
            row.addView(new LinearLayout(context), cellParams);
            inRow++;
        }
    }
}
