/*
 * Shows an AlbumTemplate as a card: its picture is loaded asynchronously and post-processed into a
 * circle, followed by its name, its two-line ellipsized description and a button whose look
 * follows ItemState. setMedia stores the album and calls updateView, which fills all views and
 * reapplies the button state. setItemState changes only the button, and setTheme recolours the
 * border and texts. What a button click does is left to the listener passed to
 * setBtnClickListener.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.AlbumTemplate;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.action.TextEllipsisUtil;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;

public class CardCareItem extends LinearLayout {
    private        Context      context;
    private        LinearLayout rootLayout;
    private        ImageView    cardImage;
    private        TextView     nameText;
    private        TextView     descText;
    private        LinearLayout buttonLayout;
    private        ImageView    buttonImage;
    private        TextView     buttonText;
    private        AlbumTemplate media;
    /**
     * Starts as ITEMNORMAL, so a new card shows the add button.
     */
    private        ItemState    state        = ItemState.ITEMNORMAL;

    public CardCareItem(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    public CardCareItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.newssdk_layout_carecard, this);
        rootLayout = (LinearLayout) findViewById(R.id.care_card_root);
        cardImage = (ImageView) findViewById(R.id.care_card_image);
        nameText = (TextView) findViewById(R.id.care_card_name);
        descText = (TextView) findViewById(R.id.care_card_desc);
        buttonLayout = (LinearLayout) findViewById(R.id.care_card_btn);
        buttonImage = (ImageView) findViewById(R.id.care_card_btn_image);
        buttonText = (TextView) findViewById(R.id.care_card_btn_text);

        // Default border colour; setTheme replaces it when the theme defines one.
        rootLayout.setBackgroundDrawable(ImageUtils.createRoundedDrawable(context, DensityUtils.dpToPx(context, 6.0f), Color.parseColor("#dedede"), 0, false));
    }

    public void setMedia(AlbumTemplate album) {
        // A null album is ignored, leaving the previous media and views as they are.
        if (album == null) {
            return;
        }
        media = album;
        updateView();
    }

    public AlbumTemplate getMedia() {
        return media;
    }

    /**
     * 更新view
     */
    public void updateView() {
        // media must already be set: only the image step is inside the try, which swallows any
        // failure there so the texts still update, while the name and description steps read media
        // directly.
        try {
            if (!TextUtils.isEmpty(media.pic) && cardImage != null) {
                // The loader runs this on each loaded bitmap before display, so the ImageView
                // receives the circled result.
                BitmapProcessor p = new BitmapProcessor() {

                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return ImageUtils.circleBitmapWithBorder(bitmap, 34, 1);
                    }
                };
                // The same translucent grey fills in while loading, when the URL is empty and when
                // loading fails.
                ColorDrawable defaultColorDrawable = new ColorDrawable(0x99E8E8E8);
                DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(ImageDisplayOptions.defaultOptions)
                        .showImageOnLoading(defaultColorDrawable)
                        .showImageForEmptyUri(defaultColorDrawable)
                        .showImageOnFail(defaultColorDrawable)
                        .postProcessor(p).build();
                ImageLoader.getInstance().displayImage(media.pic, cardImage, options);
            }
        } catch (Throwable th) {
        }

        // 名称
        if (!TextUtils.isEmpty(media.name) && nameText != null) {
            nameText.setText(media.name);
        }

        // 描述
        if (!TextUtils.isEmpty(media.ptitle) && descText != null) {
            // Empty values keep whatever text the view already had; the description is cut to two
            // lines with an 85dp measure.
            descText.setText(media.ptitle);
            TextEllipsisUtil.ellipsizeTwoLines(descText, DensityUtils.dpToPx(context, 85.0f));
        }

        // Always reapplied here, unlike setItemState, which skips an unchanged state.
        applyState();
    }

    public void setTheme(int themeId) {
        int borderColor = ThemeColorHelper.getNewsCardCareDividerColor(getContext(), themeId);

        // Colours are reset to the defaults first, so a theme without a value (the helper returns
        // 0) does not keep a colour from an earlier theme.
        rootLayout.setBackgroundDrawable(ImageUtils.createRoundedDrawable(context, DensityUtils.dpToPx(context, 6.0f), Color.parseColor("#dedede"), 0, false));
        if (borderColor != 0) {
            rootLayout.setBackgroundDrawable(ImageUtils.createRoundedDrawable(context, DensityUtils.dpToPx(context, 6.0f), borderColor, 0, false));
        }

        nameText.setTextColor(Color.parseColor("#2c2c2c"));
        int fontColor = ThemeColorHelper.getFontColor(getContext(), themeId);
        if (fontColor != 0) {
            nameText.setTextColor(fontColor);
        }

        descText.setTextColor(Color.parseColor("#878787"));
        int subFontColor = ThemeColorHelper.getFontColorSecondLevel(getContext(), themeId);
        if (subFontColor != 0) {
            descText.setTextColor(subFontColor);
        }
    }


    public void setBtnClickListener(OnClickListener clickListener) {
        // A null listener is ignored, so any previous one stays attached.
        if (clickListener != null) {
            buttonLayout.setOnClickListener(clickListener);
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
        // ITEMNORMAL shows the add icon and add_care text in green; UNITEMNORMAL shows the added
        // icon and has_add_care text in white with an orange drawable.
        switch (state) {
            case ITEMNORMAL:
                applyNotCaredState();
                break;
            case UNITEMNORMAL:
                applyCaredState();
                break;
        }
    }

    private void applyNotCaredState() {
        buttonLayout.setBackgroundDrawable(ImageUtils.createRoundedDrawable(context, DensityUtils.dpToPx(context, 3.0f), Color.parseColor("#29a600"), 0, false));
        buttonImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.newssdk_care_add1));
        buttonText.setText(context.getResources().getText(R.string.add_care));
        buttonText.setTextColor(Color.parseColor("#29a600"));
    }

    private void applyCaredState() {
        buttonLayout.setBackgroundDrawable(ImageUtils.createRoundedDrawable(context, DensityUtils.dpToPx(context, 3.0f), 0, Color.parseColor("#ffb233"), false));
        buttonImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.newssdk_care_added1));
        buttonText.setText(context.getResources().getText(R.string.has_add_care));
        buttonText.setTextColor(Color.parseColor("#ffffff"));
    }

    public enum ItemState {
        ITEMNORMAL,
        UNITEMNORMAL,
    }
}
