/*
 * Plays an animated GIF through android.graphics.Movie inside a custom View, decoding it from a
 * raw resource, a styled attribute or a file path. Each onDraw asks advanceFrame for the current
 * position from the uptime clock, draws that frame through a scale matrix built in onMeasure, and
 * schedules the next frame while the view is visible. Playback stops after repeatCount loops and
 * then calls the end listener. setPaused(true) freezes the picture on movieTime, and
 * setPaused(false) shifts mMovieStart so play continues from that same frame.
 */
package com.qihoo360.newssdk.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.qihoo360.newssdk.R;

public class GifView extends View {

    /**
     * Called from onDraw each time the final frame is drawn once the repeat limit has been
     * reached.
     */
    public interface OnGifEndListener {
        void onGifEnd();
    }

    private Movie movie;

    private String moviePath; // 当前电影的path，如果相同，就无需再次解析Movie

    /**
     * Position within one loop, in milliseconds, that drawFrame passes to Movie.setTime; it is
     * kept while paused.
     */
    private int movieTime;

    /**
     * Uptime in milliseconds at which the current run started; 0 means not started yet, so the
     * next advanceFrame stamps it with the current time.
     */
    private long mMovieStart;

    /**
     * While false, scheduleRedraw requests no further frame, so the animation stops driving
     * itself.
     */
    private boolean visible = true;

    /**
     * Rebuilt by applyScale on each measure pass that has a movie; drawFrame concatenates it onto
     * the canvas.
     */
    private final android.graphics.Matrix matrix = new android.graphics.Matrix();

    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    /**
     * Number of loops before playback ends; 0 or less loops forever, because advanceFrame only
     * checks the limit when it is above 0.
     */
    private int repeatCount = 1;

    private OnGifEndListener gifEndListener;

    // 是否暂停
    private volatile boolean paused;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.newssdk_gifViewStyle);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    // 3.0以上的系统， 必须使用软件加速
    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Values fall back from the XML attrs to the theme attribute passed in, then to the
        // Widget_GifView style.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyleAttr,
                R.style.Widget_GifView);

        // -1 marks a missing gif attribute, so no movie is decoded and onMeasure falls back to the
        // suggested minimum size.
        int id = typedArray.getResourceId(R.styleable.GifView_newssdk_gif, -1);
        paused = typedArray.getBoolean(R.styleable.GifView_newssdk_paused, false);
        typedArray.recycle();

        if (id != -1) {
            movie = decodeRawMovie(id);
        }
    }

    /**
     * Returns whatever Movie.decodeStream yields for the raw resource; the stream is closed on
     * every path, and an error while closing is swallowed so it cannot replace the result.
     */
    private Movie decodeRawMovie(int id) {
        InputStream is = getResources().openRawResource(id);
        try {
            return Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 以资源的方式显示
     *
     * @param movieResource
     */
    public void setMovieResource(int movieResource) {
        if (moviePath == null || moviePath.hashCode() != movieResource) {
            movie = decodeRawMovie(movieResource);
            moviePath = movieResource + "";
        }
        movie = decodeRawMovie(movieResource);
        requestLayout();
    }

    public void setMovieDrawable(int drawableId) {
        if (moviePath == null || moviePath.hashCode() != drawableId) {
            movie = decodeRawMovie(drawableId);
            moviePath = drawableId + "";
        }
        requestLayout();
    }

    /**
     * 以文件路径的方式显示
     *
     * @param filePath
     */
    public void setMovieFile(String filePath) {
        // 如果原来解析过，并且与这个路径相同，则无需再次解析！
        if (moviePath == null || !moviePath.equals(filePath)) {
            movie = Movie.decodeFile(filePath);
            moviePath = filePath;
        }
        // Un-pausing also re-bases mMovieStart on the stored movieTime, so a newly set file starts
        // playing from that position instead of staying frozen.
        setPaused(false);
        requestLayout();
    }

    public Movie getMovie() {
        return movie;
    }

    /**
     * The matrix is only rebuilt in onMeasure, so a new scale type shows after the next measure
     * pass.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * 重复的次数，默认为1
     *
     * @param numRepeats
     */
    public void setRepeatCount(int numRepeats) {
        repeatCount = numRepeats;
    }

    /**
     * 设置gif结束监听器
     *
     * @param gifEndListener
     */
    public void setOnGifListener(OnGifEndListener gifEndListener) {
        this.gifEndListener = gifEndListener;
    }

    /**
     * While paused, the given time is drawn as is; once playing, the cleared mMovieStart makes
     * advanceFrame restart the clock at 0 and overwrite it.
     */
    public void setMovieTime(int time) {
        mMovieStart = 0;
        movieTime = time;
        invalidate();
    }

    /**
     * This function allows pause and resume the play of this GifView
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Example: paused at movieTime 300 and resumed at uptime 10000 gives mMovieStart 9700,
            // so the next frame computes 300 plus the time since resuming. The elapsed time
            // checked against repeatCount is counted from this new start as well.
            mMovieStart = android.os.SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            int maximumWidth = 0;
            int maximumHeight = 0;

            // 未指定大小时宽高为0
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            }

            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
            // The view takes the full size its parent offers, not the movie's own size, and
            // applyScale then fits the movie into that area.
            setMeasuredDimension(maximumWidth, maximumHeight);

            applyScale(movieWidth, movieHeight, maximumWidth, maximumHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    /**
     * Fills matrix so the movie is scaled by one factor on both axes and centred. CENTER_INSIDE
     * and FIT_CENTER show the whole movie, and every other scale type, FIT_XY and CENTER included,
     * is handled as CENTER_CROP.
     */
    private void applyScale(final int movieWidth, final int movieHeight, final float viewWidth, final float viewHeight) {
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            // CENTER_INSIDE
            // 如果原始图像小于等于容器，则直接居中
            float scaleFactor = 1.0f;
            if (movieWidth <= viewWidth && movieHeight <= viewHeight) {
                scaleFactor = 1.0f;
            } else {
                // 取较小的缩放比例，将Movie完整放入容器中（一边与容器相同，另一边小于等于容器）
                scaleFactor = Math.min(viewWidth / movieWidth, viewHeight / movieHeight);
            }

            // The added 0.5 rounds the offset before the int cast. Example: a 200x100 movie in a
            // 100x100 view gets scale 0.5, so dx = 0 * 0.5 + 0.5 = 0 and dy = 50 * 0.5 + 0.5 = 25.
            float widthCenter = (viewWidth - (movieWidth * scaleFactor)) * 0.5f + 0.5f;
            float heightCenter = (viewHeight - (movieHeight * scaleFactor)) * 0.5f + 0.5f;
            int dx = (int) widthCenter;
            int dy = (int) heightCenter;
            matrix.setScale(scaleFactor, scaleFactor);
            matrix.postTranslate(dx, dy);
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            // FIT_CENTER
            // 按比例扩大或缩小到view的宽或高，居中显示 --- 与CENTER_CROP扩大或缩小正好相反

            float scaleFactor = Math.min(viewWidth / movieWidth, viewHeight / movieHeight);

            // Unlike CENTER_INSIDE this also enlarges: a 50x50 movie in a 100x200 view gets scale
            // min(2, 4) = 2 and sits 50 px down.
            float widthCenter = (viewWidth - (movieWidth * scaleFactor)) * 0.5f + 0.5f;
            float heightCenter = (viewHeight - (movieHeight * scaleFactor)) * 0.5f + 0.5f;
            int dx = (int) widthCenter;
            int dy = (int) heightCenter;
            matrix.setScale(scaleFactor, scaleFactor);
            matrix.postTranslate(dx, dy);
        } else {
            // CENTER_CROP

            // 缩小或放大图片（一边与容器相同，另一边超出容器），使得图片占满容器并居中
            float scaleFactor = 1.0f;
            float dx = 0f;
            float dy = 0f;

            // Cross-multiplied so the aspect ratios are compared without dividing. Example: a
            // 200x100 movie in a 100x100 view takes this branch with scale 1.0 and dx = -50, which
            // becomes -49 after adding 0.5 and truncating.
            if (movieWidth * viewHeight > viewWidth * movieHeight) {
                // movieWidth/movieHeight > viewWidth/viewHeight
                // 按高度缩放，宽度超出容器
                scaleFactor = (float) viewHeight / (float) movieHeight;
                dx = (viewWidth - (movieWidth * scaleFactor)) * 0.5f;
                // dy为0
            } else {
                // movieWidth/movieHeight <= viewWidth/viewHeight
                // 按宽度缩放，高度超出容器
                scaleFactor = (float) viewWidth / (float) movieWidth;
                dy = (viewHeight - (movieHeight * scaleFactor)) * 0.5f;
                // dx为0
            }

            matrix.setScale(scaleFactor, scaleFactor);

            int mdx = (int) (dx + 0.5f);
            int mdy = (int) (dy + 0.5f);

            matrix.postTranslate(mdx, mdy);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Visibility is sampled at layout time so scheduleRedraw also reflects the view's own
        // visibility.
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                // 更新时间
                if (advanceFrame()) {
                    // 绘制画面
                    drawFrame(canvas);
                    // Only frames that continue the animation request another draw. After the
                    // final frame nothing reschedules, but any later redraw repeats the last frame
                    // and calls onGifEnd again.
                    scheduleRedraw();
                } else {
                    // 最后一帧要绘制一次
                    drawFrame(canvas);

                    // do end callback
                    if (gifEndListener != null) {
                        gifEndListener.onGifEnd();
                    }
                }

            } else {
                // 绘制画面
                drawFrame(canvas);
            }

        }
    }

    // 可见时请求下一帧重绘
    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        if (visible) {
            // On API 16 and up the next frame follows the display's animation timing; older
            // systems simply invalidate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * 更新时间
     *
     * @return 是否继续播放
     */
    private boolean advanceFrame() {

        long curTime = android.os.SystemClock.uptimeMillis();
        if (mMovieStart == 0) { // first time
            mMovieStart = curTime;
        }

        // duration 可能返回0, 会导致后面除法异常
        int duration = movie.duration();

        if (duration == 0) {
            duration = 1000;
        }

        // 从开始播放到现在已经执行了多长时间
        int time = (int) (curTime - mMovieStart);
        boolean redraw = true;
        // Example: with duration 500 and repeatCount 2, playback ends once 1000 ms have passed,
        // and at 730 ms movieTime becomes 730 % 500 = 230.
        if (repeatCount > 0) {
            // 已经执行的时间大于总的需要执行的时间时
            if (time >= duration * repeatCount) {
                // 返回false，结束movie
                redraw = false;
            } else {
                movieTime = (int) ((curTime - mMovieStart) % duration);
            }
        } else {
            movieTime = (int) ((curTime - mMovieStart) % duration);
        }
        return redraw;
    }

    /**
     * 绘制当前时间的画面
     *
     * @param canvas
     */
    private void drawFrame(Canvas canvas) {
        movie.setTime(movieTime);
        // save and restore keep the matrix from affecting anything drawn on this canvas
        // afterwards.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // matrix需要先setScale，再 postTranslate
        if (matrix != null) {
            canvas.concat(matrix);
        }
        // Drawn at the origin because position and scale come entirely from matrix.
        movie.draw(canvas, 0f, 0f);
        canvas.restore();
    }

    // 窗口可见状态改变时重绘
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = (visibility == View.VISIBLE);
        // Scheduling here restarts frame requests once the window is visible again, since they
        // stopped while it was hidden.
        scheduleRedraw();
    }
}
