/*
 * Draws the selection overlay for a strip of video frames and turns the overlay's position into a
 * start and end time in the video. The overlay is a bordered window of fixed width that the user
 * drags or taps into place, and the rest of the strip is dimmed. Callers set the video duration,
 * the chosen duration and the window width. onMeasure then sizes an offscreen bitmap and computes
 * the rectangles through calculateLayout. Each touch updates moveValue, recomputes the layout,
 * redraws, and reports touch-scroll and idle states to an optional listener.
 */
package com.zaltatro.collegeshortvideo.module.cover.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 类描述:封面列表帧滑动，每一帧自定义view
 *
 */

public class CoverFrameView extends View {
    private static final String TAG = CoverFrameView.class.getName();

    private Paint innerPaint;
    private Paint selectPaint;
    private Paint maskPaint;
    private Paint bitmapPaint;

    private RectF selectRect;
    private RectF innerRect;
    private RectF frameRect;
    private float selectRadius;
    private float innerRadius;

    private float edgePadding; //帧两边留出的间隙

    private float thumbHeight;

    private Canvas offscreenCanvas;
    private Bitmap offscreenBitmap;

    /**
     * Left x of selectRect in view pixels. Dragging keeps it between 0 and viewWidth - choseWidth
     * - 2 * edgePadding.
     */
    private float moveValue;
    private float choseWidth;

    private float touchX;
    private float touchY;

    /**
     * Because 1000 * scaleDuration is 1, the time formulas reduce to plain milliseconds:
     * scaleCounts = videoDuration - choseDuration, and startTime = moveValue / scaleWidth.
     */
    private float scaleDuration = 0.001f; // 每个像素对应的ms数
    private long videoDuration;
    private int choseDuration; //封面选择时长
    private int scaleCounts;
    private int startTime;
    private int endTime;
    private float scaleWidth;

    private int viewWidth;
    private int viewHeight;

    private int touchState = 0; // 0为未点中，1为点中中间选中框，2点中框内非中间选中框

    public CoverFrameView(Context context) {
        super(context);
        init(context);
    }

    public CoverFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoverFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        thumbHeight = AndroidUtils.dpToPx(context, 35);
        selectRadius = AndroidUtils.dpToPx(context, 4);
        innerRadius = AndroidUtils.dpToPx(context, 4);
        edgePadding = AndroidUtils.dpToPx(context, 3);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        selectPaint = new Paint();
        selectPaint.setColor(getResources().getColor(R.color.fe));
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setAntiAlias(true);

        innerPaint = new Paint();
        innerPaint.setColor(0xFFFFFF00);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setColor(getResources().getColor(R.color.e4));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);

        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        selectPaint.setXfermode(mode);

        selectRect = new RectF();
        innerRect = new RectF();
        frameRect = new RectF();
    }

    // 截取时长ms
    public void setChoseDuration(int choseDuration) {
        this.choseDuration = choseDuration;
    }

    // 选中框宽度，为时间长度对应的宽度
    public void setChoseWidth(float width) {
        this.choseWidth = width;
    }

    //选中区域滑动的位移坐标
    public float getMoveValue() {
        return moveValue;
    }

    //视频一个像素时长
    public float getScaleDuration() {
        return scaleDuration;
    }

    //视频拉伸次数
    public int getScaleCounts() {
        return scaleCounts;
    }

    //视频总时长
    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    //帧缩放的像素，即wrap帧能够截取的窗口宽度
    public float getScaleWidth() {
        return scaleWidth;
    }

    /**
     * Maps the window offset to milliseconds. With viewWidth 706, edgePadding 3, choseWidth 300,
     * videoDuration 10000 and choseDuration 3000, scaleWidth is 400 / 7000, so a moveValue of 200
     * gives 3500 ms. The maximum offset of 400 gives 7000 ms.
     */
    public int getStartTime() {
        startTime = (int) (moveValue * scaleDuration * 1000 / scaleWidth);
        return startTime;
    }

    /**
     * Adds choseDuration to the startTime stored by the last getStartTime call, so call
     * getStartTime first. The result is capped at videoDuration; in the example above, 3500 gives
     * 6500.
     */
    public int getEndTime() {
        endTime = startTime + choseDuration;
        if (endTime > videoDuration) {
            endTime = (int) videoDuration;
        }
        return endTime;
    }

    /**
     * calculate every areas' layout at view coordinate.
     */
    private void calculateLayout() {
        // 画面上的width为真实width（每一像素对应的视频帧）的x倍
        scaleCounts = (int) ((videoDuration - choseDuration) / (1000 * scaleDuration));
        // scaleWidth is the pixels per millisecond of start offset: the free travel of the window
        // divided by the number of possible start milliseconds.
        scaleWidth = (viewWidth - 2 * edgePadding - choseWidth) / (float) scaleCounts;
        frameRect.set(edgePadding, edgePadding, viewWidth - edgePadding, viewHeight - edgePadding);
        // The selection spans the full height and is edgePadding wider than choseWidth on each
        // side, giving room for the border ring.
        selectRect.set(moveValue, 0, moveValue + choseWidth + 2 * edgePadding, viewHeight);
        // The inner rectangle is selectRect inset by edgePadding on every side. Its area becomes
        // the transparent hole in onDraw.
        innerRect.set(selectRect.left + edgePadding, edgePadding, selectRect.right - edgePadding, viewHeight - edgePadding);
    }

    private void refreshLayout() {
        // Skipped until the first measure, because calculateLayout needs the real view width.
        if (viewWidth > 0) {
            calculateLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        // Keeps thumbHeight no larger than the measured height.
        if (thumbHeight > viewHeight) {
            thumbHeight = viewHeight;
        }
        viewWidth = getMeasuredWidth();
        // Recomputed on every measure, so setter changes made before layout take effect here.
        calculateLayout();

        // The offscreen bitmap is created, at the measured size, whenever that size is non-zero and changes.
        if (viewWidth > 0 && viewHeight > 0 && (offscreenBitmap == null
                || offscreenBitmap.getWidth() != viewWidth || offscreenBitmap.getHeight() != viewHeight)) {
            offscreenBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offscreenBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onMeasure has produced a non-zero size and created the offscreen
        // canvas.
        if (offscreenCanvas == null) {
            return;
        }

        // The layer is cleared each frame, so the previous selection position leaves no trace.
        offscreenCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Dims only the frame area to the left of the selection, and only when there is some.
        if (selectRect.left > edgePadding) {
            offscreenCanvas.drawRect(edgePadding, edgePadding, selectRect.left, viewHeight - edgePadding, maskPaint);
        }
        if (selectRect.right < viewWidth - edgePadding) {
            offscreenCanvas.drawRect(selectRect.right, edgePadding, viewWidth - edgePadding, viewHeight - edgePadding, maskPaint);
        }
        // The opaque inner shape is drawn first, so the SRC_OUT selection paint below it only
        // leaves color where the layer is still empty. That produces a hollow ring, and the inner
        // area ends up transparent. Doing this on the private bitmap keeps the cut-out from
        // touching anything else drawn on the view's canvas.
        offscreenCanvas.drawRoundRect(innerRect, innerRadius, innerRadius, innerPaint);
        offscreenCanvas.drawRoundRect(selectRect, selectRadius, selectRadius, selectPaint);
        canvas.drawBitmap(offscreenBitmap, 0, 0, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                // The selection is tested before the frame, so a press inside both counts as state
                // 1.
                if (selectRect.contains(touchX, touchY)) {
                    touchState = 1;
                } else if (frameRect.contains(touchX, touchY)) {
                    touchState = 2;
                } else {
                    touchState = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                if (touchState == 1) {
                    // Applies only the movement since the last event, because touchX is reset to
                    // currentX after each step. The clamp is checked against the bound in the
                    // direction of travel.
                    moveValue += currentX - touchX;
                    if (currentX - touchX >= 0) {
                        if (moveValue > viewWidth - choseWidth - 2 * edgePadding) {
                            moveValue = viewWidth - choseWidth - 2 * edgePadding;
                        }
                    } else {
                        if (moveValue < 0) {
                            moveValue = 0;
                        }
                    }
                    touchX = currentX;

                    refreshLayout();
                    if (touchState != 0) {
                        setCurrentScrollState(SlideClippingView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchState != 0) {
                    setCurrentScrollState(SlideClippingView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap in the frame outside the selection moves the window's left edge to the tap
                // x. The x is clamped between edgePadding and the rightmost offset.
                if (touchState == 2) {
                    float x = event.getX();
                    if (x <= edgePadding) {
                        x = edgePadding;
                    } else if (x >= viewWidth - choseWidth - 2 * edgePadding) {
                        x = viewWidth - choseWidth - 2 * edgePadding;
                    }
                    moveValue = x;
                    refreshLayout();
                }
                if (touchState != 0) {
                    setCurrentScrollState(SlideClippingView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                }
                break;
            default:
                break;
        }
        // Returning false for a press outside the frame means the view gets no later events of
        // that gesture.
        return touchState == 0 ? false : handled;
    }

    private SlideClippingView.OnScrollStateChangedListener scrollStateListener = null;
    private SlideClippingView.OnScrollStateChangedListener.ScrollState scrollState = SlideClippingView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }
    }

    /**
     * Notifies the listener, if one is set, before storing the new state. Repeated states are
     * reported again on every move.
     */
    private void setCurrentScrollState(SlideClippingView.OnScrollStateChangedListener.ScrollState newScrollState) {
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(newScrollState);
        }
        scrollState = newScrollState;
    }

    public void setOnScrollStateChangedListener(SlideClippingView.OnScrollStateChangedListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

}
