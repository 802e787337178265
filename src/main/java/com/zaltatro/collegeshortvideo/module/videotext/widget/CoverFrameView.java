/*
 * Shows a horizontal strip of video-frame thumbnails that scrolls under a fixed vertical cursor,
 * with coloured range boxes (TuningFrame) drawn over it, and reports the scroll position as a 0..1
 * progress. setFrameCount sizes the strip and its scroll limits, setFrameProvider loads each
 * thumbnail on an io thread and redraws on the main thread, and layout or setPreWidth places the
 * content band, cursor and handles. A touch gesture scrolls the strip by changing offsetX, with a
 * fling animation on a fast release. It can also drag the left or right handle of the selected
 * box, or select a box with a tap. Box edges are kept in strip pixels while dragging and turned
 * back into start and end fractions of the strip width on release.
 */
package com.zaltatro.collegeshortvideo.module.videotext.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CoverFrameView extends View {

    /**
     * A release within 5 dp of the press point counts as a tap in handleClick.
     */
    private final int touchSlop = AndroidUtils.dpToPx(FxApplication.appContext, 5);
    /**
     * ARGB colours with alpha 0x7f, so a box drawn in one of them leaves the thumbnails visible
     * underneath; getRandomColor picks one of them.
     */
    private final int[] colors = new int[]{0x7f66ffff, 0x7fffcc00, 0x7f22aaff, 0x7fff5577, 0x7f9d5cff, 0x7f00cc77};
    /**
     * Obtained lazily on the first touch event and fed every event after that; it is read on
     * ACTION_UP to decide whether to fling.
     */
    private VelocityTracker velocityTracker;
    private Paint paint = new Paint();
    private ValueAnimator animator = new ValueAnimator();

    private static final int MODE_LEFT = 1;
    private static final int MODE_RIGHT = 2;
    private static final int MODE_MOVE = 3;

    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture.
     */
    private int dragMode = MODE_MOVE;
    /**
     * Finger x and offsetX captured at ACTION_DOWN; each move is applied as a delta from these, so
     * rounding does not build up across events.
     */
    private float downOffsetX, downX;

    /**
     * setFrameProvider and draw use this default of 20, but frameBitmaps stays null until
     * setFrameCount runs.
     */
    private int frameCount = 20;

    /**
     * Horizontal translation of the strip in view pixels, kept between bounds[1] and bounds[0] by
     * clampOffset.
     */
    private float offsetX;

    /**
     * bounds[0] is the largest offsetX, where the strip starts just right of the cursor (progress
     * 0), and bounds[1] is the smallest, where it ends just left of it (progress 1).
     */
    private float[] bounds;
    private int viewWidth = 300, frameWidth;
    private int itemHeight;
    private Bitmap[] frameBitmaps;
    private int totalWidth;
    private float downLeftBound;
    private float downRightBound;

    /**
     * Edges of the selected box in strip coordinates, before offsetX is added; rightBound is 100
     * until a box is selected.
     */
    private float leftBound;
    private float rightBound = 100;
    private ProgressChangedListener progressListener;

    /**
     * Last progress sent to the listener; it is only updated while a listener is set.
     */
    private float currentValue;
    private List<TuningFrame> tuningFrames;
    private TuningFrame selectedFrame;

    public CoverFrameView(Context context) {
        super(context);
        initView();
    }

    public CoverFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CoverFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setProgressChangedListener(ProgressChangedListener progressChangedListener) {
        this.progressListener = progressChangedListener;
    }

    public int getRandomColor() {
        int index = (int) (Math.random() * colors.length);
        return colors[index];
    }

    /**
     * Bounds are computed in setFrameCount from the viewWidth in effect at that time, so call this
     * first for the scroll limits to match the cursor.
     */
    public void setPreWidth(int preW) {
        viewWidth = preW;
        updateRects();
    }

    private void initView() {
        tuningFrames = new ArrayList<>();
        animator.setDuration(250);
        animator.addUpdateListener(animationUpdateListener);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        bounds = new float[2];
        contentRect = new RectF();

        lineWidth = AndroidUtils.dpToPx(FxApplication.appContext, 2);
        itemHeight = AndroidUtils.dpToPx(FxApplication.appContext, 53);
        // Thumbnails are 0.625 times as wide as they are tall; with itemHeight 106 px, frameWidth
        // is (int) 66.25 = 66.
        frameWidth = (int) (itemHeight * 0.625f);

        leftHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tu);
        rightHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tv);
        leftHandleRect = new RectF();
        rightHandleRect = new RectF();
        leftBorderRect = new RectF();
        rightBorderRect = new RectF();

        cursorRect = new RectF();
    }


    //纵向标线 宽
    private int lineWidth;
    private Bitmap leftHandleBitmap, rightHandleBitmap;
    private RectF contentRect, leftHandleRect, rightHandleRect;
    private RectF leftBorderRect, rightBorderRect;
    private float handleWidth;
    /**
     * Extra 10 dp on each side of a handle that still counts as touching it.
     */
    private float handleTouchPadding = AndroidUtils.dpToPx(FxApplication.appContext, 10);
    private RectF cursorRect;

    public void setFrameCount(int count) {
        this.frameCount = count;
        frameBitmaps = new Bitmap[count];
        totalWidth = frameWidth * count;

        // The extra half line lets the strip's edge clear the cursor fully at each end. With
        // viewWidth 300, lineWidth 4, frameWidth 66 and count 20, totalWidth is 1320 and the
        // bounds are 302 and -1022.
        bounds[0] = viewWidth + lineWidth / 2.0f;
        bounds[1] = viewWidth - frameWidth * count - lineWidth / 2.0f;
    }

    /**
     * setFrameCount must run first, since it allocates the frameBitmaps array that each job writes
     * into.
     */
    public void setFrameProvider(FrameProvider frameProvider) {
        this.frameProvider = frameProvider;
        for (int i = 0; i < frameCount; i++) {
            Observable.just(i).subscribeOn(Schedulers.io()).
                    map(new Func1<Integer, Bitmap>() {
                        @Override
                        public Bitmap call(Integer index) {
                            // Runs on an io thread and writes straight into the shared array; draw
                            // reads that array on the main thread and treats null slots as not yet
                            // loaded.
                            frameBitmaps[index] = CoverFrameView.this.frameProvider.getFrame(index);
                            return frameBitmaps[index];
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap data) {
                            // Only a usable bitmap triggers a redraw; a null result leaves the
                            // grey placeholder in place.
                            if (data != null && !data.isRecycled()) {
                                invalidate();
                            }
                        }
                    }, new Action1<Throwable>() {
                        // Errors from getFrame are dropped, so that slot stays null.
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });

        }
    }

    private FrameProvider frameProvider;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        // Everything between save and restore is shifted by offsetX, so thumbnails, boxes and
        // handles scroll together, while the cursor drawn after restore stays fixed.
        canvas.translate(offsetX, 0);
        for (int i = 0; i < frameCount; i++) {
            // Top and bottom come from updateRects, and left and right are reused for each
            // thumbnail. After the loop, contentRect.right equals frameCount * frameWidth, and the
            // right-handle clamp in onTouchEvent uses that value.
            contentRect.set(frameWidth * i, contentRect.top, (i + 1) * frameWidth, contentRect.bottom);
            Bitmap bitmap = frameBitmaps[i];
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, contentRect, paint);
            } else {
                paint.setColor(Color.GRAY);
                canvas.drawRect(contentRect, paint);
            }
        }
        drawFrames(canvas);
        drawHandles(canvas);
        canvas.restore();
        drawCursor(canvas);
    }

    private void drawCursor(Canvas canvas) {
        paint.setColor(Color.WHITE);
        canvas.drawRect(cursorRect, paint);
    }

    private void drawFrames(Canvas canvas) {
        // Boxes are drawn in list order, later ones over earlier ones.
        for (TuningFrame frame : tuningFrames) {
            // frameIndex is passed to the paint as its colour.
            paint.setColor(frame.frameIndex);
            // The vertical extent is refreshed from contentRect on every draw, because addFrame
            // creates the bounds with zero height.
            frame.bounds.set(frame.bounds.left, contentRect.top, frame.bounds.right, contentRect.bottom);
            canvas.drawRect(frame.bounds, paint);
        }
    }

    private void drawHandles(Canvas canvas) {
        // Handles appear only while a box is selected; the two border rects are 1 dp strips along
        // the top and bottom between the handles.
        if (selectedFrame != null) {
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, paint);
            canvas.drawRect(leftBorderRect, paint);
            canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, paint);
            canvas.drawRect(rightBorderRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        // Every event stops a running fling, so touching the strip halts it at once.
        cancelAnimation();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffsetX = offsetX;
                downLeftBound = leftBound;
                downRightBound = rightBound;
                // The left handle is checked first, so it wins where the two hit zones overlap on
                // a narrow box.
                if (isOnLeftHandle(event.getX())) {
                    dragMode = MODE_LEFT;
                } else if (isOnRightHandle(event.getX())) {
                    dragMode = MODE_RIGHT;
                } else {
                    dragMode = MODE_MOVE;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                switch (dragMode) {
                    case MODE_MOVE:
                        // For example, a press at x 100 with offsetX -200 that moves to x 160
                        // gives offsetX -140, before clamping.
                        offsetX = downOffsetX + event.getX() - downX;
                        clampOffset();
                        break;
                    case MODE_LEFT:
                        leftBound = downLeftBound + event.getX() - downX;
                        // Keeps the left edge between 0 and the current right edge.
                        leftBound = Math.max(0, Math.min(leftBound, rightBound));
                        updateHandleRects();
                        break;
                    case MODE_RIGHT:
                        rightBound = downRightBound + event.getX() - downX;
                        // Keeps the right edge between the left edge and the strip end left behind
                        // by the last draw.
                        rightBound = Math.max(leftBound, Math.min(rightBound, contentRect.right));
                        updateHandleRects();
                        break;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                // Velocity in view widths per second; for example, 1600 px/s in an 800 px wide
                // view gives 2.
                float vX = velocityTracker.getXVelocity() / getWidth();
                float thresholdV = 0.8f;
                if (Math.abs(vX) >= thresholdV) {
                    // For vX 2 the duration is min(150 + 120, 500) = 270 ms, and in a 1000 px view
                    // the target shift is (int)(2 * 0.12 * 1000) = 240 px; Math.min caps the shift
                    // at one view width. The update listener clamps each animated value.
                    animator.setDuration(Math.min(150 + (int) (Math.abs(vX) * 60), 500));
                    animator.setFloatValues(offsetX, offsetX + Math.min((int) (vX * 0.12 * getWidth()), getWidth()));
                    animator.start();
                }
                // No break follows, so ACTION_UP continues into the ACTION_CANCEL handling.
                handleClick(event);
            case MotionEvent.ACTION_CANCEL:
                switch (dragMode) {
                    case MODE_LEFT:
                    case MODE_RIGHT:
                        if (selectedFrame != null) {
                            // Edges become fractions of the strip only at the end of the gesture;
                            // for example, a left edge of 330 with totalWidth 1320 gives 0.25.
                            selectedFrame.startTime = selectedFrame.bounds.left / totalWidth;
                            selectedFrame.endTime = selectedFrame.bounds.right / totalWidth;
                        } else {
                            // With no selection, a handle drag ends here and skips clampOffset.
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                // Clamps again and reports progress again, also after handle drags and taps.
                clampOffset();
                break;

        }
        return true;
    }

    private void handleClick(MotionEvent event) {
        if (Math.abs(event.getX() - downX) > touchSlop) {
            //not click
            return;
        }
        // The tap is converted from view to strip coordinates and then to a fraction; x 200 with
        // offsetX -100 over totalWidth 600 gives 0.5. The first box in list order whose range
        // holds that fraction is selected, and a tap on no box keeps the current selection.
        float p = (event.getX() - offsetX) / (frameCount * frameWidth);
        for (TuningFrame frame : tuningFrames) {
            if (p >= frame.startTime && p <= frame.endTime) {
                selectFrame(frame);
                return;
            }
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void cancelAnimation() {
        if (animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // The rects depend on getHeight, so they are rebuilt after each layout.
        super.layout(l, t, r, b);
        updateRects();
    }

    private void updateRects() {
        // A band itemHeight tall, centred vertically; its left and right are set per thumbnail in
        // draw.
        contentRect.set(0, (int) ((this.getHeight() - itemHeight) / 2f), 0, (int) ((this.getHeight() + itemHeight) / 2f));

        // lineWidth / 2 is integer division; with lineWidth 4 the cursor spans viewWidth - 2 to
        // viewWidth + 2.
        cursorRect.set(viewWidth - lineWidth / 2, 0, viewWidth + lineWidth / 2, this.getHeight());

        // Scales the handle bitmap to the band height while keeping its aspect ratio.
        handleWidth = leftHandleBitmap.getWidth() * contentRect.height() / leftHandleBitmap.getHeight();

        // Only top and bottom are set here; updateHandleRects fills in left and right.
        leftHandleRect.set(0, contentRect.top, 0, contentRect.bottom);
        rightHandleRect.set(0, contentRect.top, 0, contentRect.bottom);

        leftBorderRect.set(0, contentRect.top, 0, contentRect.top + AndroidUtils.dpToPx(FxApplication.appContext, 1));
        rightBorderRect.set(0, contentRect.bottom - AndroidUtils.dpToPx(FxApplication.appContext, 1), 0, contentRect.bottom);

        updateHandleRects();
    }

    private void clampOffset() {
        // With bounds 302 and -1022, an offsetX of -360 gives a progress of (302 + 360) / 1324 =
        // 0.5. The listener always gets touched = true from here, including during a fling.
        offsetX = Math.min(bounds[0], Math.max(offsetX, bounds[1]));
        if (progressListener != null) {
            currentValue = (bounds[0] - offsetX) / (bounds[0] - bounds[1]);
            progressListener.onProgressChanged(true, currentValue);
        }
    }

    private void updateHandleRects() {
        // Each handle sits just outside its edge, and the borders span between the two edges.
        leftHandleRect.set(leftBound - handleWidth, leftHandleRect.top, leftBound, leftHandleRect.bottom);
        rightHandleRect.set(rightBound, rightHandleRect.top, rightBound + handleWidth, rightHandleRect.bottom);
        leftBorderRect.set(leftBound, leftBorderRect.top, rightBound, leftBorderRect.bottom);
        rightBorderRect.set(leftBound, rightBorderRect.top, rightBound, rightBorderRect.bottom);

        if (selectedFrame != null) {
            // The selected box's pixel bounds follow the handles live; its times change only when
            // the gesture ends.
            selectedFrame.bounds.set(leftBound, contentRect.top, rightBound, contentRect.bottom);
        }
    }

    private ValueAnimator.AnimatorUpdateListener animationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            offsetX = value;
            clampOffset();
            invalidate();
        }
    };


    /**
     * set the location
     *
     * @param value [0,1]
     */
    public void setProgress(float value) {
        // Inverse of the formula in clampOffset, with value used as given and not clamped; value
        // 0.5 with bounds 302 and -1022 gives offsetX 302 - 662 = -360.
        float range = bounds[0] - bounds[1];
        offsetX = bounds[0] - value * range;
        invalidate();
        if (progressListener != null) {
            currentValue = (bounds[0] - offsetX) / range;
            progressListener.onProgressChanged(false, currentValue);
        }
    }

    public float getCurrentValue() {
        return currentValue;
    }

    private boolean isOnLeftHandle(float x) {
        // The hit zone runs from handleWidth + padding left of the left edge's screen x to padding
        // right of it.
        return x <= leftBound + offsetX + handleTouchPadding && x >= leftBound + offsetX - handleWidth - handleTouchPadding;
    }

    private boolean isOnRightHandle(float x) {
        // Mirror of isOnLeftHandle, extending right of the right edge.
        return x >= rightBound + offsetX - handleTouchPadding && x <= rightBound + offsetX + handleWidth + handleTouchPadding;
    }

    public interface ProgressChangedListener {
        /**
         * touched is true for changes from touch or fling, and false for setProgress.
         */
        void onProgressChanged(boolean touched, float value);
    }

    /**
     * 添加框
     */
    public void addFrame(TuningFrame tuningFrame) {
        // A box already in the list (by equals) is ignored; pixel bounds come from totalWidth, so
        // setFrameCount must run first.
        if (!tuningFrames.contains(tuningFrame)) {
            tuningFrame.bounds = new RectF(tuningFrame.startTime * totalWidth, 0, tuningFrame.endTime * totalWidth, 0);
            tuningFrames.add(tuningFrame);
            selectFrame(tuningFrame);
        }
    }

    public void removeFrame(TuningFrame tuningFrame) {
        // Dropping the selection stops the handles from editing a removed box.
        if (tuningFrame == selectedFrame) {
            selectedFrame = null;
        }
        tuningFrames.remove(tuningFrame);
        invalidate();
    }

    public void clearSelection() {
        selectedFrame = null;
        invalidate();
    }

    public void selectFrame(TuningFrame frame) {
        // Boxes that were never added are ignored; the handles jump to the box's current pixel
        // bounds.
        if (tuningFrames.contains(frame)) {
            selectedFrame = frame;
            leftBound = selectedFrame.bounds.left;
            rightBound = selectedFrame.bounds.right;
            updateHandleRects();
            invalidate();
        }
    }
}
