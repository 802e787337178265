/*
 * Vertical wheel picker. It draws a list of strings around a centred selected row and shrinks the
 * text size and alpha of each row with its distance from the middle. Dragging changes
 * scrollOffset; once the offset passes half a row step (itemSpacing*2.8), the list itself rotates
 * by one element and the offset wraps back. selectedIndex therefore stays fixed while the data
 * moves under it. On release, a Timer sends ScrollTask ticks every 10 ms to scrollHandler, which
 * eases the offset to zero on the UI thread and then reports the centred string. Nothing is drawn
 * until onMeasure has run and there is data.
 */
package com.zaltatro.fanxing.common.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
    protected float maxItemHeight = 80f;
    /**
     * Rows sit itemSpacing*2.8 apart, and that same step is the drag distance at which the list
     * rotates.
     */
    protected float itemSpacing = 40f;
    /**
     * Holds the list passed to setData, not a copy, so rotations reorder the caller's list too.
     */
    protected List<String> datas;
    protected float maxAlpha = 255;//字体最大透明度
    /**
     * Alpha of every non-selected row; the selected row fades from maxAlpha toward this value as
     * it is dragged off centre.
     */
    protected float minAlpha = 120;
    /**
     * Vertical shift of the centre row from the view's middle in px, positive when dragged down;
     * the wrap in onScrollMove normally keeps it within half a row step.
     */
    protected float scrollOffset = 0;
    /**
     * Index of the centred row; the rotations bring the wanted item to this index rather than
     * moving the index.
     */
    protected int selectedIndex;
    protected float lastTouchY;
    private Paint selectedPaint = null;
    private Paint unselectedPaint = null;
    private int viewHeight;
    private int viewWidth;
    private int minTextSize;
    private int maxTextSize;
    private boolean measured = false;
    private OnSelectListener listener;
    private Timer timer;
    private ScrollTask scrollTask;
    /**
     * This Handler is created on the view's thread, so Timer ticks reach scrollOffset and
     * invalidate there. Each tick moves the offset 2px toward zero: for example, 7 becomes 5, then
     * 3, then 1, and below 2 it snaps to 0.
     */
    Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (Math.abs(scrollOffset) < 2f) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    // Notifies only while a task is still set, so ticks already queued after the
                    // cancel do not report the selection twice.
                    notifySelected();
                }
            } else {
                // scrollOffset/|scrollOffset| is the sign, so this subtracts 2 in the offset's
                // direction.
                scrollOffset = scrollOffset - scrollOffset / Math.abs(scrollOffset) * 2;
            }
            invalidate();
        }
    };
    private boolean canScroll = true;

    public PickerView(Context context) {
        super(context);
        initPaints();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        if (listener != null)
            listener.onSelect(datas.get(selectedIndex));
    }

    public void setData(List<String> datas) {
        this.datas = datas;
        // Starts with the item a quarter of the way down centred; for example, 12 items select
        // index 3.
        selectedIndex = datas.size() / 4;
        invalidate();
    }

    /**
     * Rotates the list until the chosen item sits at the middle index size/2. For example, with
     * size 10 and selected 7 the distance is -2: two forward rotations move the item from 7 to 5,
     * and selectedIndex drops to 5 with it.
     */
    public void setSelected(int selected) {
        selectedIndex = selected;
        int distance = datas.size() / 2 - selectedIndex;
        if (distance < 0) {
            for (int i = 0; i < -distance; i++) {
                rotateForward();
                selectedIndex--;
            }
        } else if (distance > 0) {
            for (int i = 0; i < distance; i++) {
                rotateBackward();
                selectedIndex++;
            }
        }
        invalidate();
    }

    /**
     * 通过值选择当前项
     */
    public void setSelected(String mSelectItem) {
        // Compares with equals and selects only the first match; if nothing matches, the selection
        // is left unchanged.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).equals(mSelectItem)) {
                setSelected(i);
                break;
            }
        }

    }

    /**
     * Head goes to the tail, so every other index drops by one and the row below the centre
     * becomes centred.
     */
    private void rotateForward() {
        String head = datas.get(0);
        datas.remove(0);
        datas.add(head);
    }

    /**
     * Tail goes to the head, so every index rises by one and the row above the centre becomes
     * centred.
     */
    private void rotateBackward() {
        String tail = datas.get(datas.size() - 1);
        datas.remove(datas.size() - 1);
        datas.add(0, tail);
    }

    public void setMaxTextsize(int max) {
        maxTextSize = max;
    }

    public void setMinTextsize(int min) {
        minTextSize = min;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Item height is 1/7 of the view and spacing is item/2.2. For example, height 700 gives
        // item 100 and spacing about 45.5, so rows sit about 127px apart. Default text sizes are
        // set once in initPaints, so sizes given through the setters are kept.
        maxItemHeight = viewHeight / 7f;
        itemSpacing = maxItemHeight / 2.2f;
        // Drawing waits for this flag because the row geometry depends on the measured height.
        measured = true;
        invalidate();
    }

    private void initPaints() {

        // One Timer serves the view's whole lifetime; each release schedules a new task on it.
        timer = new Timer();
        datas = new ArrayList<String>();
        maxTextSize = AndroidUtils.dpToPx(getContext(), 18);
        minTextSize = AndroidUtils.dpToPx(getContext(), 14);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(getResources().getColor(R.color.s3));

        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint.setColor(getResources().getColor(R.color.s4));
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured && !datas.isEmpty()) {
            drawSelected(canvas);
        }
    }

    private void drawSelected(Canvas canvas) {

        // Scale falls from 1 at the centre to 0 at a quarter of the view height. For example,
        // height 700 and offset 87.5 give 1-(87.5/175)^2 = 0.75, so the size is min +
        // 0.75*(max-min).
        float scale = computeScale(viewHeight / 4f, scrollOffset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        selectedPaint.setTextSize(size);
        selectedPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = selectedPaint.getFontMetricsInt();
        // Subtracts the midpoint of the font's top and bottom so the text is vertically centred on
        // y rather than sitting on it.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(datas.get(selectedIndex), x, baseline, selectedPaint);

        // Draws every row, not only the visible ones; distant rows get scale 0 (minimum size) and
        // land outside the view.
        int i = 1;
        while ((selectedIndex - i) >= 0) {
            drawNeighbor(canvas, i, -1);
            i++;
        }
        i = 1;
        while ((selectedIndex + i) < datas.size()) {
            drawNeighbor(canvas, i, 1);
            i++;
        }
    }

    private void drawNeighbor(Canvas canvas, int position, int type) {
        // Distance from the middle: position full row steps plus the offset signed by direction,
        // so rows above (type -1) and below (type 1) follow the drag. For example, a spacing of
        // 45.5 gives a step of 127.4, so the first row below at offset 10 is 137.4 away.
        float d = type * scrollOffset + itemSpacing * 2.8f * position;
        float scale = computeScale(viewHeight / 4.f, d);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        unselectedPaint.setTextSize(size);
        unselectedPaint.setAlpha((int) (minAlpha));
        // Multiplying by type turns the distance back into a signed y, which puts rows above the
        // middle above it.
        float y = (float) (viewHeight / 2.0 + type * d);
        Paint.FontMetricsInt fmi = unselectedPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(datas.get(selectedIndex + type * position), (float) (viewWidth / 2.0), baseline, unselectedPaint);

    }

    /**
     * Returns 1-(y/max)^2 clamped at 0; the sign of y has no effect because it is squared.
     */
    private float computeScale(float max, float y) {
        float scale = (float) (1 - Math.pow((y / max), 2));
        if (scale < .0f) scale = .0f;

        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onScrollMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            default:
                break;
        }

        // Consumes every event so the view keeps receiving the move and up events of the gesture.
        return true;
    }

    /**
     * Stops any settling so the finger takes over from the current offset.
     */
    private void onTouchDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    protected void onScrollMove(MotionEvent event) {
        scrollOffset += event.getY() - lastTouchY;

        // Past half a step the list rotates by one and the offset moves a full step back, which
        // keeps the visual position. For example, with step 127.4 an offset of 70 exceeds 63.7,
        // rotates backward and becomes -57.4.
        if (scrollOffset > itemSpacing * 2.8f / 2) {
            rotateBackward();
            scrollOffset -= itemSpacing * 2.8f;
        } else if (scrollOffset < -2.8f * itemSpacing / 2.0f) {
            rotateForward();
            scrollOffset += itemSpacing * 2.8f;
        }

        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A zero offset needs no settling, and in that case the listener is not notified.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        // A 10 ms period with 2px per tick settles at about 200 px per second.
        scrollTask = new ScrollTask(scrollHandler);
        timer.schedule(scrollTask, 0, 10);

    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With scrolling disabled, every touch is refused before it reaches onTouchEvent.
        return canScroll ? super.dispatchTouchEvent(ev) : false;
    }

    /**
     * Runs on the Timer thread and only posts an empty message; every state change happens in
     * scrollHandler.
     */
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public interface OnSelectListener {
        public void onSelect(String text);
    }
}
