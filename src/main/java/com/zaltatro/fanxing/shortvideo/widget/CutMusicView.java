/*
 * Draws a waveform-style row of bars across the view and overlays a draggable selection window.
 * The window's width stands for minDuration out of maxDuration. Its left edge maps to a start time
 * in milliseconds. updateSelection converts between milliseconds and pixels whenever the view is
 * measured or a duration or start time changes. Touch handling moves the window and reports
 * positions to the DragListener. Drawing uses an offscreen layer so the window recolors only the
 * bars.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.Random;

public class CutMusicView extends View {

    /**
     * The 50 bar heights are generated once per instance, and the pattern repeats as often as
     * needed to fill the width.
     */
    private final int BAR_COUNT = 50;
    private int[] barTops = new int[BAR_COUNT];
    private int[] barBottoms = new int[BAR_COUNT];


    private int barWidth;
    private float barGap;
    private int viewWidth;
    private Paint barPaint;
    private Paint selectionPaint;

    /**
     * Pixels per millisecond, equal to viewWidth / maxDuration. It stays zero until the first
     * measure with a non-zero width.
     */
    float pixelsPerMs;
    private long startMls;
    private int maxDuration = 60 * 1000;
    private int minDuration = 15 * 1000;
    int selectionWidth;
    private DragListener dragListener;
    float offsetX;
    float downX;
    float startOffset;
    boolean dragging;

    public CutMusicView(Context context) {
        super(context);
        initView();
    }

    public CutMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CutMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        int min = AndroidUtils.dpToPx(getContext(), 5);
        int max = AndroidUtils.dpToPx(getContext(), 43);
        int rh = max - min;
        Random random = new Random();
        // Random bar heights, vertically centered
        for (int index = 0; index < BAR_COUNT; index ++) {
            int rand = random.nextInt(rh);
            barTops[index] = (rh - rand) / 2;
            barBottoms[index] = max - barTops[index];
        }
        barWidth = AndroidUtils.dpToPx(getContext(), 2);
        // The gap equals the bar width, and drawBar also uses it as the corner radius.
        barGap = barWidth;

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(getResources().getColor(R.color.pm));

        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPaint.setColor(getResources().getColor(R.color.rk));
        selectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        updateSelection();
    }

    private void updateSelection() {
        if (viewWidth > 0) {
            // Example: width 600, minDuration 15000 and maxDuration 60000 give selectionWidth 150
            // and pixelsPerMs 0.01. A startMls of 30000 then places the window at offsetX 300.
            selectionWidth = viewWidth * minDuration / maxDuration;
            pixelsPerMs = viewWidth * 1.0f / maxDuration;
            offsetX = startMls * pixelsPerMs;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bars go into a separate layer so that the SRC_IN rectangle recolors only pixels
        // already covered by bars inside the window, while the gaps stay transparent.
        int save = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        if (viewWidth > 0 && selectionWidth > 0) {
            float startX = barGap;
            // Each bar advances x by barWidth + barGap. With 4 px bars, the run starts at 4 and
            // fills a 600 px view with 75 bars, wrapping back to the first bar height after 50.
            // The inner break stops the run mid-pattern at the edge.
            while (startX < viewWidth) {
                for (int index = 0; index < barTops.length; index++) {
                    if (startX >= viewWidth) break;
                    startX = drawBar(canvas, startX, barTops[index], barBottoms[index]);
                }
            }
            canvas.drawRect(new RectF(offsetX, 0, offsetX + selectionWidth, getHeight()), selectionPaint);
            canvas.restoreToCount(save);
        }
    }

    private float drawBar(Canvas canvas, float startX, int startY, int endY) {
        RectF barRectF = new RectF(startX, startY, startX + barWidth, endY);
        canvas.drawRoundRect(barRectF, barGap, barGap, barPaint);
        return startX + (barWidth + barGap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startOffset = offsetX;
                // A drag starts only when the finger goes down strictly inside the current window.
                // Touches elsewhere move nothing.
                dragging = downX > offsetX && downX < offsetX + selectionWidth;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                if (dragging) {
                    // The window is clamped to the range 0 to viewWidth - selectionWidth. With the
                    // numbers above, the latest start is 450 px, or 45000 ms. A listener must be
                    // set before the user drags, because onDrag is called without a null check.
                    offsetX = startOffset + moveX - downX;
                    if (offsetX < 0) offsetX = 0;
                    if (offsetX > viewWidth - selectionWidth) offsetX = viewWidth - selectionWidth;
                    if (DebugLog.debug)
                        DebugLog.debugTag("cutmusic", "onTouchEvent: " + offsetX);
                    invalidate();
                    dragListener.onDrag((long) (offsetX / pixelsPerMs));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // startMls changes only when the drag ends (released or cancelled by a parent).
                    // During the move, onDrag reports positions without storing them.
                    startMls = (long) (offsetX / pixelsPerMs);
                    dragListener.onDragEnd(startMls);
                }
                break;
        }
        // Returning true for every action keeps this view as the target of the whole gesture, so
        // it receives the move, up and cancel events.
        return true;
    }

    /**
     * Non-positive values are ignored. If the new maximum falls below minDuration, the minimum is
     * lowered to match. For example, a max of 10000 with a min of 15000 makes the window span the
     * full width.
     */
    public void setMaxDuration(int duration) {
        if (duration <= 0) return;

        maxDuration = duration;
        if (duration < minDuration) {
            minDuration = maxDuration;
        }
        updateSelection();
    }

    /**
     * Before the first measure, the value is only stored, and onMeasure applies it through
     * updateSelection once the width is known.
     */
    public void setStartMls(long startMls) {
        this.startMls = startMls;
        updateSelection();
    }

    public void setMinDuration(int minDuration) {
        if (minDuration <= 0) return;
        this.minDuration = minDuration;
        updateSelection();
    }

    public long getStartMls() {
        return startMls;
    }

    /**
     * onDrag fires on each move with the position in milliseconds. onDragEnd fires once on release
     * or cancel with the value that has just been stored as startMls.
     */
    public interface DragListener {
        void onDrag(long offsetMls);
        void onDragEnd(long offsetMls);
    }

    public void setOnDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }
}
