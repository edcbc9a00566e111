package com.qihoo360.newssdk.view;

import android.content.Context;

import com.qihoo360.newssdk.template.BaseTemplate;

import java.util.List;

/**
 * The related-image grid of the gallery page: each ImageTemplate is shown by its card
 * (ContainerNews20: image and title; a tap opens NewsImagePage.startPageWithRelateImage).
 */
public class RelateImageView extends RecommendCardsView {

    public RelateImageView(Context context, List<BaseTemplate> items, int columns, int spacing) {
        super(context, items, columns, spacing);
    }
}
