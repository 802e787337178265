/*
 * A transparent overlay that turns a tap into a focus request while still letting swipes reach a
 * pager under it. onTouchEvent records where a gesture starts and marks it moved once it drifts
 * past the touch slop. When an unmoved gesture is released, it calls focusAt, and every event is
 * then copied to the pager. focusAt builds a square clamped inside the view; only if the listener
 * accepts it does the view keep it for onDraw and post hideFocus to clear it. setPager supplies
 * both the pager and the listener, and until it is called taps and swipes do nothing.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Transparent layer over the camera preview. A tap asks the listener to focus there and, when the
 * listener takes it, shows a focus square at the tap for a moment. Swipes go on to the filter
 * pager below, so sliding sideways still changes the filter.
 */
public class SvFocusingEfficiencyView extends View {

    public interface FocusListener {
        /**
         * @param rect  the focus area around the tap, in this view's pixels
         * @param point the tap
         * @return true when focusing was started
         */
        boolean onFocus(Rect rect, PointF point);
    }

    private static final long FOCUS_SHOW_TIME = 800;

    private ViewPager pager;
    private FocusListener focusListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final int focusSize;
    private Rect focusRect;
    private float downX;
    private float downY;
    private boolean moved;

    /**
     * Posted by focusAt and removed on detach; clearing focusRect makes the next onDraw skip the
     * square.
     */
    private final Runnable hideFocus = new Runnable() {
        @Override
        public void run() {
            focusRect = null;
            invalidate();
        }
    };

    public SvFocusingEfficiencyView(Context context) {
        this(context, null);
    }

    public SvFocusingEfficiencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movement below this many pixels still counts as a tap, so a slightly shaky finger still
        // focuses.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        focusSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                context.getResources().getDisplayMetrics());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                context.getResources().getDisplayMetrics()));
    }

    public void setPager(ViewPager pager, FocusListener listener) {
        this.pager = pager;
        this.focusListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Either axis alone past the slop marks a swipe. Once set, moved stays true until
                // the next ACTION_DOWN, so drifting back does not turn the gesture into a tap.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    focusAt(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        // The pager only gets events once it has an adapter. It is handed a copy, recycled
        // straight after, so whatever it does with that event leaves the one this view was given
        // untouched.
        if (pager != null && pager.getAdapter() != null) {
            MotionEvent copy = MotionEvent.obtain(event);
            pager.onTouchEvent(copy);
            copy.recycle();
        }
        // Claiming ACTION_DOWN keeps MOVE and UP coming to this view, which both the tap test and
        // the forwarding need.
        return true;
    }

    private void focusAt(float x, float y) {
        if (focusListener == null) {
            return;
        }
        int half = focusSize / 2;
        // Clamps the square into the view. With a 210 px square in a 1080 px wide view, a tap at x
        // 1050 gives min(945, 870) = 870, and one at x 20 gives max(0, -85) = 0.
        int left = Math.max(0, Math.min((int) x - half, getWidth() - focusSize));
        int top = Math.max(0, Math.min((int) y - half, getHeight() - focusSize));
        Rect rect = new Rect(left, top, left + focusSize, top + focusSize);
        if (focusListener.onFocus(rect, new PointF(x, y))) {
            focusRect = rect;
            // Dropping the pending hide first gives a second tap the full time, instead of letting
            // the first tap's timer clear the new square.
            removeCallbacks(hideFocus);
            postDelayed(hideFocus, FOCUS_SHOW_TIME);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRect != null) {
            canvas.drawRect(focusRect, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideFocus);
        super.onDetachedFromWindow();
    }
}
