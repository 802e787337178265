/*
 * Draws a clip selector over a time strip: a framed window with a draggable handle on each side,
 * dimmed areas outside the frame, and a transparent clip area. Time maps to pixels through scale
 * units. maxDuration fills the available width, each unit lasts scaleDuration seconds, and the
 * clip starts scaleCounts units wide but never less than minScaleCounts units. onMeasure fixes the
 * size, runs updateLayout and allocates the bitmap each frame is composed on. Dragging a handle
 * changes leftOffset or rightOffset, which updateLayout turns into frame and clip rectangles. The
 * listener is told when dragging starts and ends.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * Custom view element for providing clipping action.
 */

public class SlideClippingView extends View {

    private static final String TAG = SlideClippingView.class.getName();
    private float paddingOuter;           //向外填充
    private float handleWidth;       //拖拽头宽度
    private float clipHeight;              //裁剪区域高度
    private float clipWidth;                //裁剪区域宽度
    private float availableWidth;           //整个可滑动区域的宽度
    private float frameCornerRadius;       //整个滑动区域的圆角半径
    private float clipCornerRadius;         //裁剪区域的圆角半径
    private float lastTouchX;                //上一时刻X坐标
    private float lastTouchY;               //上一时刻Y坐标
    private  float scaleWidth;                //刻度宽度
    private float minWidth;                  //最小裁剪宽度
    /**
     * Part of the available width to the right of the starting clip. It pulls the frame's right
     * edge inward.
     */
    private float trailingWidth;
    private  float leftOffset;               //左拖拽头偏移
    private  float rightOffset;              //右拖拽头偏移

    private int activeHandle;               //动作处理中标志: 0-无，1-左拖拽头，2-右拖拽头
    private int viewWidth;
    private int viewHeight;
   
    private int maxDuration = 60000;     //最大时长
    private int startValue = 0;
    /**
     * Set from maxDuration when the view is created and not updated when maxDuration changes
     * later.
     */
    private int endValue = maxDuration;
    /**
     * At 0.001 s one unit is one millisecond, so the default 60000 ms spans 60000 units.
     */
    private float scaleDuration = 0.001f;  //刻度时长 秒为单位
    private int scaleCounts;                   //刻度数量
    /**
     * At the default unit length, 5000 units is five seconds.
     */
    private int minScaleCounts = 5000;           
    private Canvas cacheCanvas;         //画布
    private Paint bgPaint;
    private Paint clipPaint;             
    private Paint dimPaint;
    private Paint maskPaint;
    private Paint strokePaint;
    private Paint bitmapPaint;

    private RectF leftHandleRect;
    private RectF rightHandleRect;
    private RectF frameRect;
    private RectF clipRect;
    private RectF leftTouchRect;
    private RectF rightTouchRect;

    /**
     * Stays null until the first non-zero measure. onDraw draws nothing until then.
     */
    private Bitmap cacheBitmap;  //缓存bitmap
    /**
     * Drawn as it is on the right handle, and turned 180 degrees on the left handle.
     */
    private Bitmap handleBitmap;
   
    private RectF bitmapRect;
    private RectF handleDestRect;

    private OnScrollStateChangedListener scrollStateListener = null;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    public SlideClippingView(Context context) {
        super(context);
        initPaints(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlideClippingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }

    /**
     * Initialize paint objects.
     *
     * @param context
     */
    private void initPaints(Context context) {
        // Sizes are converted from dp once here. onMeasure can later shrink clipHeight to fit the
        // measured height.
        handleWidth = AndroidUtils.dpToPx(context, 15.0F);
        clipHeight = AndroidUtils.dpToPx(context, 57.0F);
        frameCornerRadius = AndroidUtils.dpToPx(context, 2.5f);
        clipCornerRadius = AndroidUtils.dpToPx(context, 2.5f);
        paddingOuter = AndroidUtils.dpToPx(context, 23.0F);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        //setup mask paint
        maskPaint = new Paint();
        maskPaint.setColor(getResources().getColor(R.color.fe));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);

        //setup clip paint
        clipPaint = new Paint();
        clipPaint.setColor(Color.YELLOW);
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setAntiAlias(true);

        //setup dim area
        dimPaint = new Paint();
        dimPaint.setColor(getResources().getColor(R.color.si));
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setAntiAlias(true);

        //setup stroke paint
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(1);
        strokePaint.setColor(Color.WHITE);

        // SRC_OUT keeps the mask only where nothing has been drawn yet. Drawing the frame after
        // the clip therefore paints the frame border and leaves the clip area transparent. The
        // clip's yellow never shows; only its coverage counts.
        PorterDuffXfermode pdf = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        maskPaint.setXfermode(pdf);

        frameRect = new RectF();
        clipRect = new RectF();
        leftHandleRect = new RectF();
        rightHandleRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();

        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.pj));
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        // Decoded once and reused for both handles on every frame.
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ww);
        bitmapRect = new RectF();
        bitmapRect.set(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
        handleDestRect = new RectF();
    }
    /**
     * Get max duration in milliseconds.
     *
     * @return
     */
    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * Set max duration.
     *
     * @param mMaxDuration
     */
    public void setMaxDuration(int mMaxDuration) {
        maxDuration = mMaxDuration;
        requestLayoutUpdate();
    }

    public int getStartValue() {
        return startValue;
    }
    
    public void setStartValue(int mStartValue) {
        startValue = mStartValue;
    }
    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int mEndValue) {
        endValue = mEndValue;
    }

    /**
     * Get duration of each scale.
     *
     * @return
     */
    public float getScaleDuration() {
        return scaleDuration;
    }

    /**
     * Set the duration of each scale.
     *
     * @param mScaleDuration
     */
    public void setScaleDuration(int mScaleDuration) {
        // The int argument is a whole number of seconds per unit. For example, 1 makes 60000 ms
        // span 60 units.
        scaleDuration = mScaleDuration;
        requestLayoutUpdate();
    }
    /**
     * Get the scale counts.
     *
     * @return
     */
    public int getScaleCounts() {
        return scaleCounts;
    }

    /**
     * Set the scale counts.
     *
     * @param mScaleCounts
     */
    public void setScaleCounts(int mScaleCounts) {
        scaleCounts = mScaleCounts;

        requestLayoutUpdate();
    }

    /**
     * Set video duration, exactly scale counts.
     *
     * @param duration duration in milliseconds.
     */
    public void setVideoDuration(long duration) {
        // Converts milliseconds to units. For example, 15000 ms at the default unit gives 15000
        // units. The new count takes effect when updateLayout next runs, on measure or through
        // another setter.
        scaleCounts = (int) (duration / (1000 * scaleDuration));
    }
    public void setMinClippingDuration(long duration) {
        // Uses the same conversion. setMinScaleCounts then clamps negative values to 0 and lays
        // the view out again.
        minScaleCounts = (int) (duration / (1000 * scaleDuration));
        setMinScaleCounts(minScaleCounts);
    }

    public int getMinScaleCounts() {
        return minScaleCounts;
    }

    public void setMinScaleCounts(int minScaleCounts) {
        this.minScaleCounts = minScaleCounts;
        if (this.minScaleCounts < 0) {
            this.minScaleCounts = 0;
        }

        requestLayoutUpdate();
    }

    /**
     * Get the width of each scale.
     *
     * @return
     */
    public float getScaleWidth() {
        return scaleWidth;
    }

    /**
     * Set the scale width.
     *
     * @param scaleWidth
     */
    public void setScaleWidth(float scaleWidth) {
        this.scaleWidth = scaleWidth;
    }

    /**
     * Return the scale/duration ratio, which is
     * used for converting duration to ticks count.
     *
     * @return
     */
    public float getScaleDurationRatio() {
        // Pixels per second. For example, scaleWidth 0.01 px with a 0.001 s unit gives 10 px per
        // second.
        return scaleWidth / scaleDuration;
    }

    /**
     * Return padding width.
     *
     * @return
     */
    public float getPaddingWidth(){
        // Distance from the view's left edge to the start of the slidable area.
        return paddingOuter + handleWidth;
    }


    /**
     * Update layout based on scale and duration.
     */
    private void updateLayout() {
        // Example: viewWidth 1080, paddingOuter 60 and handleWidth 40 leave 880px. At the default
        // unit, 60000 ms is 60000 units, so each unit is about 0.01467px.
        availableWidth = viewWidth - (paddingOuter + handleWidth) * 2;//可滑动区域的宽度
        int maxScaleCount = (int) (maxDuration / (1000 * scaleDuration));
        scaleWidth = availableWidth / maxScaleCount;                     //每个刻度的宽度
        // Continuing the example, 15000 units give a 220px clip and 5000 units give minWidth of
        // about 73.3px. If the count exceeds the available width, the clip is capped to it.
        clipWidth = scaleWidth * scaleCounts;
        if (clipWidth > availableWidth) {
            clipWidth = availableWidth;
        }
        minWidth = minScaleCounts * scaleWidth;
        if (minWidth > availableWidth) {
            minWidth = availableWidth;
        }
        // The minimum wins over a shorter clip, and both widths are capped at the available width.
        if (clipWidth < minWidth) {
            clipWidth = minWidth;
        }
        // Continuing the example, 880 - 220 = 660 is left to the right of the clip.
        trailingWidth = availableWidth - clipWidth;

        //set frame,clip rectangle
        frameRect.set(paddingOuter + leftOffset, 0, viewWidth - trailingWidth - paddingOuter - rightOffset, viewHeight);
        // With no offsets the frame runs from 60 to 1080 - 660 - 60 = 360px, which is 220px of
        // clip plus two 40px handles. The clip sits between the handles and is centred vertically.
        clipRect.set(frameRect.left + handleWidth, (viewHeight - clipHeight) / 2, frameRect.right - handleWidth, (viewHeight + clipHeight) / 2);

        //set left/right handle's Rect
        leftHandleRect.set(frameRect.left, 0, frameRect.left + handleWidth, viewHeight);
        rightHandleRect.set(frameRect.right - handleWidth, 0, frameRect.right, viewHeight);

        //set touch area extending 10px around each handle
        leftTouchRect.set(frameRect.left - 10, -10, frameRect.left + handleWidth + 10, viewHeight + 10);
        rightTouchRect.set(frameRect.right - handleWidth - 10, -10, frameRect.right + 10, viewHeight + 10);
    }

    /**
     * Request layout update and then invalidate view.
     */
    private void requestLayoutUpdate() {
        // viewWidth stays 0 until the first measure. Setters called earlier only store their
        // value, and onMeasure does the layout later.
        if (viewWidth > 0) {
            updateLayout();
            invalidate();

        }
    }

    /**
     * Get the start position in pixels, relative to the slidable area.
     *
     * @return
     */
    public float getStartPosition() {
        // clipRect.left is paddingOuter + leftOffset + handleWidth, so this returns leftOffset.
        return clipRect != null ? (clipRect.left - paddingOuter - handleWidth) : 0f;
    }

    /**
     * Get the clipping duration in seconds.
     *
     * @return
     */
    public float getClippingDuration() {
        float duration = 0.f;
        if (clipRect != null) {
            float finalWidth = clipRect.right - clipRect.left;
            // Converts the width back to seconds. For example, 220px divided by about 0.01467px
            // per unit is 15000 units, which at 0.001 s each is 15 s.
            duration = (finalWidth * scaleDuration) / scaleWidth;
        }
        return duration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = getMeasuredHeight();
        // clipHeight shrinks permanently, so a later larger measure does not restore it.
        if (clipHeight > viewHeight) {
            clipHeight = viewHeight;
        }

        viewWidth = getMeasuredWidth();
        updateLayout();

        // Created at the measured size whenever that size is non-zero and changes.
        // createBitmap rejects zero dimensions, so a zero measure keeps the old bitmap.
        if (viewWidth > 0 && viewHeight > 0 && (cacheBitmap == null
                || cacheBitmap.getWidth() != viewWidth || cacheBitmap.getHeight() != viewHeight)) {
            cacheBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cacheCanvas == null) {
            return;
        }

        // The whole bitmap is cleared because every element is redrawn each frame.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float cacheWidth = viewWidth - paddingOuter * 2 - leftOffset - rightOffset;

        // The clip must be drawn before the frame, because the SRC_OUT mask paint cuts its shape
        // out of the frame.
        cacheCanvas.drawRoundRect(clipRect, clipCornerRadius, clipCornerRadius, clipPaint);
        cacheCanvas.drawRoundRect(frameRect, frameCornerRadius, frameCornerRadius, maskPaint);

        //draw free area
        cacheCanvas.drawRect(0, 0, frameRect.left, viewHeight, dimPaint);
        cacheCanvas.drawRect(frameRect.right, 0, viewWidth, viewHeight, dimPaint);


        // Centres the bitmap inside the right handle, horizontally and vertically.
        handleDestRect.set(
                rightHandleRect.left + (handleWidth - handleBitmap.getWidth()) / 2,
                (viewHeight - handleBitmap.getHeight()) / 2,
                rightHandleRect.right - (handleWidth - handleBitmap.getWidth()) / 2,
                (viewHeight + handleBitmap.getHeight()) / 2);
        cacheCanvas.drawBitmap(handleBitmap, null, handleDestRect, bitmapPaint);

        cacheCanvas.save();
        // Rotating about the view centre maps x to viewWidth - x. The destination is therefore
        // computed from viewWidth - leftHandleRect.right, so that after rotation the flipped
        // bitmap lands centred on the left handle.
        cacheCanvas.rotate(180, viewWidth / 2f, viewHeight / 2f);
        handleDestRect.set(
                viewWidth - leftHandleRect.right + (handleWidth - handleBitmap.getWidth()) / 2,
                (viewHeight - handleBitmap.getHeight()) / 2,
                viewWidth - leftHandleRect.right + (handleWidth + handleBitmap.getWidth()) / 2,
                (viewHeight + handleBitmap.getHeight()) / 2);
        cacheCanvas.drawBitmap(handleBitmap, null, handleDestRect, bitmapPaint);
        // The restore must happen before the bitmap is copied out, so the rotation does not carry
        // over to the next frame.
        cacheCanvas.restore();
        canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        float y;
        switch (event.getAction()) {
            //点击拖拽头
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                lastTouchX = x;
                lastTouchY = y;
                // The left area is checked first. Each touch area extends 10px past its handle, so
                // the two overlap when the clip is narrower than 20px, and then the left handle
                // wins.
                if (leftTouchRect.contains(lastTouchX, lastTouchY)) {
                    activeHandle = 1;
                } else if (rightTouchRect.contains(lastTouchX, lastTouchY)) {
                    activeHandle = 2;
                } else {
                    activeHandle = 0;
                }
                break;

            //释放拖拽头
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Idle is reported only when a handle was being dragged.
                if (activeHandle != 0) {
                    setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                }

                break;
            //移动拖拽头
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                float dx = x - lastTouchX;
                if (activeHandle == 1) {
                    leftOffset += dx;
                    // This limit equals the starting clip width minus rightOffset minus minWidth,
                    // so the left handle stops once the clip reaches its minimum width. For
                    // example, 220 - 30 - 73.3 = 116.7.
                    float lastMaxSize = viewWidth - trailingWidth - (paddingOuter + handleWidth) * 2 - rightOffset - minWidth;
                    if (leftOffset > lastMaxSize) {
                        leftOffset = lastMaxSize;
                    }
                    if (leftOffset < 0) {
                        leftOffset = 0;
                    }


                } else if (activeHandle == 2) {
                    // Dragging the right handle to the left gives a negative dx, which increases
                    // rightOffset.
                    rightOffset -= dx;
                    float lastMaxSize = viewWidth - trailingWidth - (paddingOuter + handleWidth) * 2 - leftOffset - minWidth;
                    if (rightOffset > lastMaxSize) {
                        rightOffset = lastMaxSize;
                    }
                    if (rightOffset < 0) {
                        rightOffset = 0;
                    }
                }
                lastTouchX = x;

                // The layout is rebuilt on every move, even when no handle is active.
                requestLayoutUpdate();

                if (activeHandle != 0) {
                    // TOUCH_SCROLL is reported on every move event, not only the first one.
                    setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                }

                break;

        }

        // Returning false on a DOWN outside both handles hands the gesture to other views, and
        // this view then gets no more events from that gesture.
        return activeHandle != 0;
    }

    /**
     * Set current scroll state to the given one.
     *
     * @param newScrollState
     */
    private void setCurrentScrollState(OnScrollStateChangedListener.ScrollState newScrollState) {

        // The listener is called before the field changes. Repeated calls with the same state
        // notify the listener again.
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(newScrollState);
        }

        scrollState = newScrollState;
    }

    public void setOnScrollStateChangedListener(
            OnScrollStateChangedListener listener) {
        this.scrollStateListener = listener;
    }

    public interface OnScrollStateChangedListener {

        public enum ScrollState {
            /**
             * The view is not scrolling. *
             */
            SCROLL_STATE_IDLE,
            /**
             * The view is being dragged. *
             */
            SCROLL_STATE_TOUCH_SCROLL,
            /**
             * The view is being flinged. *
             */
            SCROLL_STATE_FLING;
        }

        /**
         * Callback method to be invoked when the scroll state changes.
         *
         * @param scrollState The current scroll state.
         */
        void onScrollStateChanged(ScrollState scrollState);
    }

}
