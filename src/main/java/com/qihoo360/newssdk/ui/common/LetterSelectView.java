/*
 * Draws a vertical index strip of "#" and A–Z and reports which entry a finger is over. onLayout
 * splits the padded height into equal rows, and onDraw centres one letter in each row.
 * onTouchEvent maps the touch Y to a row, notifies the listener only when the letter changes, and
 * shows that letter in a large popup on the Activity's decor view. Lifting the finger removes the
 * popup and clears the remembered letter. The view must be created with an Activity context,
 * because the popup code casts getContext() to Activity.
 */
package com.qihoo360.newssdk.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LetterSelectView extends View {
    
    private Paint paint;
    /**
     * There are 27 entries, "#" plus A–Z. Touch rows are mapped by position in this array, so the
     * index passed to the listener is 0 for "#" and 1 for "A".
     */
    private String[] letters = new String[]{"#","A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z"};
    private int viewWidth;
    private int viewHeight;
    private int paddingTop;
    private int paddingBottom;
    private int itemHeight;
    /**
     * The popup is not a child of this view. It is attached to and detached from the window's
     * decor view on demand.
     */
    private TextView popupView;
    
    /**
     * This is a value that never matches a real entry, so the first touch of each gesture always
     * counts as a change.
     */
    private String lastLetter = "init";

    private OnSelectChangeListener changeListener;
    
    public LetterSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF009900);
        
        popupView = new TextView(context);
        popupView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        popupView.setTextColor(0xFF009900);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Gravity.CENTER takes effect because the popup is added to the decor view, which reads
        // FrameLayout.LayoutParams.
        lp.gravity = Gravity.CENTER;
        popupView.setLayoutParams(lp);
        GradientDrawable gd = new GradientDrawable();
        gd.setSize(200, 200);
        gd.setColor(0xffffffff);
        gd.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        gd.setStroke((int) (1 * getResources().getDisplayMetrics().density + 0.5f), 0xffeeeeee);
        popupView.setBackgroundDrawable(gd);
        popupView.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        viewWidth = right - left;
        viewHeight = bottom - top;
        // Each row gets an equal share of the padded height, rounded. For example, a height of 540
        // with no padding gives 540 / 27 = 20 px per row.
        itemHeight = (int) ((viewHeight - paddingTop -paddingBottom) * 1.0f / letters.length + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        for (int i = 0; i < letters.length; i++) {
            String letter = letters[i];
            
            int dx = (int) ((viewWidth - paint.measureText(letter)) / 2.0f);
            // Because ascent is negative, (itemHeight - (descent + ascent)) / 2 places the
            // baseline so the glyph is vertically centred in row i. For example, with itemHeight
            // 20, ascent -11 and descent 3, the baseline is (20 + 8) / 2 = 14 px into the row.
            int dy = (int) ((itemHeight - (paint.descent() + paint.ascent())) / 2.0f) + paddingTop + itemHeight * i;
            
            canvas.drawText(letter, dx, dy, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Integer division picks the row, and Math.max clamps touches above the top
                // padding to row 0. For example, y = 105 with padding 0 and itemHeight 20 gives
                // index 5, which is "E".
                int index = Math.max(0, (y - paddingTop) / itemHeight);
                String w = null;
                
                // Touches below the last row give an index of 27 or more and leave w null, so they
                // are ignored.
                if (index < letters.length) {
                    w = letters[index];
                }
                if (!TextUtils.isEmpty(w)) {
                    // The listener and popup only react when the finger crosses into a different
                    // row, not on every move event.
                    if (!w.equals(lastLetter)){
                        if (changeListener != null) {
                            changeListener.onChanged(index, w);
                            showSelectLetter(w);
                        }
                        
                        lastLetter = w;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                hideSelectLettet();
                // Resetting the sentinel lets the next gesture report its first letter even if it
                // is the same letter as before.
                lastLetter = "init";
                break;
        }
        
        return true;
    }
    
    public void show(boolean in){
        Animation ae = null;
        if (in) {
            ae = new AlphaAnimation(0, 1);
        }else{
            ae = new AlphaAnimation(0, 1);
        }
        ae.setDuration(1);
        ae.start();
    }
    
    public void showSelectLetter(String l){
        popupView.setText(l);
        if (popupView.getParent() == null) {
            // The popup is added only if it has no parent, so repeated letter changes just update
            // its text.
            ViewGroup da = (ViewGroup) ((Activity)getContext()).getWindow().getDecorView();
            da.addView(popupView);
        }
    }
    
    public void hideSelectLettet(){
        ViewGroup da = (ViewGroup) ((Activity)getContext()).getWindow().getDecorView();
        da.removeView(popupView);
    }
    
    public void setOnChangeListener(OnSelectChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public static interface OnSelectChangeListener {
        void onChanged(int position, String word);
    }
}
