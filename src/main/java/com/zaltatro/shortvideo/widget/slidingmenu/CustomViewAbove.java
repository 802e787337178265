/*
 * Content layer of a sliding menu that reveals a menu by scrolling itself horizontally. scrollX
 * -menuWidth is page 0, 0 is page 1, and +menuWidth is page 2. On touch down it decides whether a
 * drag may start from there; horizontal motion past the touch slop then starts one, unless a child
 * under the finger can scroll that way. On release, determineTargetPage picks a page from velocity
 * or distance, and setCurrentItem settles there with a Scroller. Each scroll reports page offsets
 * to the listener and its x to a SlidingMenu parent.
 */
package com.zaltatro.shortvideo.widget.slidingmenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单上层（内容层）：横向拖动内容露出下层菜单
 * 页序号：0 左菜单打开，1 内容，2 右菜单打开
 */
public class CustomViewAbove extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Both values are converted to pixels with the display density in the constructor: at density
     * 3, the fling distance is 75 px and the edge margin is 144 px.
     */
    private static final int MIN_FLING_DISTANCE_DP = 25;
    private static final int MARGIN_DP = 48;

    private View content;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int flingDistance;
    private final int marginThreshold;

    /**
     * Decides through allowsPage which of pages 0 and 2 exist; page 1 always exists.
     */
    private int mode = SlidingMenu.LEFT;
    private int touchMode = SlidingMenu.TOUCHMODE_MARGIN;
    private boolean enabled = true;
    private int behindWidth;
    /**
     * Page 1 shows the content with both menus closed.
     */
    private int curItem = 1;
    private int scrollState = SCROLL_STATE_IDLE;

    private boolean dragging;
    private boolean unableToDrag;
    private float initialX;
    private float lastX;
    private float lastY;

    /**
     * Views inside which a touch never starts a drag; addIgnoredView skips duplicates.
     */
    private final List<View> ignoredViews = new ArrayList<View>();
    private OnPageChangeListener pageChangeListener;
    private SlidingMenu.OnOpenedListener openedListener;
    private SlidingMenu.OnClosedListener closedListener;

    public CustomViewAbove(Context context) {
        super(context);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        float density = context.getResources().getDisplayMetrics().density;
        flingDistance = (int) (MIN_FLING_DISTANCE_DP * density);
        marginThreshold = (int) (MARGIN_DP * density);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(content);
    }

    public View getContent() {
        return content;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    int getTouchMode() {
        return touchMode;
    }

    void setSlidingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isSlidingEnabled() {
        return enabled;
    }

    void setBehindWidth(int width) {
        behindWidth = width;
    }

    void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    void setOnOpenedListener(SlidingMenu.OnOpenedListener listener) {
        openedListener = listener;
    }

    void setOnClosedListener(SlidingMenu.OnClosedListener listener) {
        closedListener = listener;
    }

    void addIgnoredView(View view) {
        if (!ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    public int getCurrentItem() {
        return curItem;
    }

    private int menuWidth() {
        // A behindWidth of 0 or less falls back to the full view width.
        return behindWidth > 0 ? behindWidth : getWidth();
    }

    /**
     * 某页对应的横向滚动位置
     */
    private int destScrollX(int page) {
        // Example: a menu width of 600 gives -600 for page 0, 600 for page 2 and 0 for page 1.
        if (page == 0) {
            return -menuWidth();
        } else if (page == 2) {
            return menuWidth();
        }
        return 0;
    }

    private boolean allowsPage(int page) {
        if (page == 0) {
            return mode == SlidingMenu.LEFT || mode == SlidingMenu.LEFT_RIGHT;
        } else if (page == 2) {
            return mode == SlidingMenu.RIGHT || mode == SlidingMenu.LEFT_RIGHT;
        }
        return true;
    }

    public void setCurrentItem(int item, boolean smooth) {
        if (!allowsPage(item)) {
            // Requests for a page the mode does not allow settle on page 1 instead.
            item = 1;
        }
        // A selection still pending from an unfinished animation counts as a change, so its
        // callbacks are not lost when a new target interrupts it.
        boolean changed = curItem != item || pendingSelect;
        pendingSelect = false;
        curItem = item;
        int dest = destScrollX(item);
        if (smooth) {
            int sx = getScrollX();
            int dx = dest - sx;
            if (dx == 0) {
                completeScroll(changed);
                return;
            }
            setScrollState(SCROLL_STATE_SETTLING);
            // Duration scales with distance, and a full menu width takes 600 ms: dx 150 of a 600
            // width gives 150 ms. The floor is 100 ms.
            int duration = Math.min(600, Math.abs(dx) * 600 / Math.max(1, menuWidth()));
            scroller.startScroll(sx, 0, dx, 0, Math.max(100, duration));
            // Carried until computeScroll sees the scroller finish and calls completeScroll.
            pendingSelect = changed;
            invalidate();
        } else {
            scrollTo(dest, 0);
            completeScroll(changed);
        }
    }

    /**
     * True while a smooth scroll is running whose end must report a page selection.
     */
    private boolean pendingSelect;

    private void completeScroll(boolean changed) {
        // The listener sees the idle state before the selection and opened or closed callbacks.
        setScrollState(SCROLL_STATE_IDLE);
        if (changed) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(curItem);
            }
            // Page 1 means closed; pages 0 and 2 both count as opened.
            if (curItem == 1) {
                if (closedListener != null) {
                    closedListener.onClosed();
                }
            } else if (openedListener != null) {
                openedListener.onOpened();
            }
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each animation frame applies the scroller's position, and the final frame triggers the
        // deferred completion.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            if (scroller.isFinished()) {
                completeScroll(pendingSelect);
                pendingSelect = false;
            } else {
                // Schedules the next frame to run computeScroll again.
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if (pageChangeListener != null) {
            // Converts x into the listener's page terms. With width 600, x -150 gives position 0,
            // offset 0.75 and 450 px; x 150 gives position 1, offset 0.25 and 150 px.
            int width = Math.max(1, menuWidth());
            int position = x < 0 ? 0 : 1;
            float offset = x < 0 ? (float) (width + x) / width : (float) x / width;
            int offsetPixels = x < 0 ? width + x : x;
            pageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
        // The SlidingMenu parent is told the new x on every scroll, whether from a drag, an
        // animation or a jump.
        if (getParent() instanceof SlidingMenu) {
            ((SlidingMenu) getParent()).onAboveScrolled(x);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content != null) {
            content.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scroll positions depend on the width, so a width change cancels any animation and jumps
        // to the current page's position for the new width.
        if (w != oldw) {
            scroller.abortAnimation();
            scrollTo(destScrollX(curItem), 0);
        }
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View view : ignoredViews) {
            // Hidden ignored views do not block drags.
            if (view.getVisibility() != VISIBLE || !view.isShown()) {
                continue;
            }
            // Raw screen coordinates are compared, so ignored views can sit anywhere in the
            // hierarchy.
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按下的位置能否开始拖动
     */
    private boolean thisTouchAllowed(MotionEvent ev) {
        if (isInIgnoredView(ev)) {
            return false;
        }
        // While a menu is open, a drag can start only on the visible content: at scrollX -450 the
        // content starts at x 450.
        if (curItem != 1) {
            float contentLeft = -getScrollX();
            return ev.getX() >= contentLeft && ev.getX() < contentLeft + getWidth();
        }
        switch (touchMode) {
            case SlidingMenu.TOUCHMODE_FULLSCREEN:
                return true;
            case SlidingMenu.TOUCHMODE_MARGIN:
                // In margin mode, a drag from closed must start within marginThreshold of an edge
                // whose menu exists.
                float x = ev.getX();
                return (allowsPage(0) && x <= marginThreshold)
                        || (allowsPage(2) && x >= getWidth() - marginThreshold);
            // Any other touch mode never starts a drag from the closed state.
            default:
                return false;
        }
    }

    private boolean thisSlideAllowed(float dx) {
        // From closed, moving right opens only an allowed left menu and moving left only an
        // allowed right one; from an open page, either direction is allowed.
        if (curItem == 1) {
            return (dx > 0 && allowsPage(0)) || (dx < 0 && allowsPage(2));
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        int action = ev.getActionMasked();
        // Up and cancel reset the drag state and are never intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            endDrag();
            return false;
        }
        // Once a gesture is ruled out, its remaining events pass to children until the next down.
        if (action != MotionEvent.ACTION_DOWN && unableToDrag) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialX = lastX = ev.getX();
                lastY = ev.getY();
                // Decided once per gesture from the down position.
                unableToDrag = !thisTouchAllowed(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float dx = x - lastX;
                float xDiff = Math.abs(dx);
                float yDiff = Math.abs(ev.getY() - lastY);
                // Checked only while closed, so nested horizontal scrollers such as pagers keep
                // their swipes.
                if (xDiff > touchSlop && curItem == 1 && canScroll(this, false, (int) dx, (int) x, (int) ev.getY())) {
                    // 触点下的子视图自己能横向滚动（如ViewPager），交给它
                    unableToDrag = true;
                } else if (xDiff > touchSlop && xDiff > yDiff && thisSlideAllowed(dx)) {
                    startDrag();
                    lastX = x;
                } else if (yDiff > touchSlop) {
                    unableToDrag = true;
                }
                break;
            default:
                break;
        }
        // The tracker is fed here only until the drag starts; after that onTouchEvent feeds it.
        if (!dragging) {
            obtainTracker().addMovement(ev);
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return dragging;
    }

    /**
     * (x, y) 处的子视图能否朝 dx 方向横向滚动
     */
    private boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Walks children topmost first, translating the point into each child's coordinates,
        // including the parent's scroll offset.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // checkV is false only for the root call, so this view's own scrollability is never
        // counted. Finger movement dx scrolls content the other way, so the check uses -dx.
        return checkV && v.canScrollHorizontally(-dx);
    }

    private VelocityTracker obtainTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    private void startDrag() {
        dragging = true;
        scroller.abortAnimation();
        setScrollState(SCROLL_STATE_DRAGGING);
        if (getParent() != null) {
            // Ancestors stop intercepting while this view drags.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endDrag() {
        dragging = false;
        unableToDrag = false;
        // The tracker is recycled at the end of every gesture and obtained fresh on the next one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        // A down outside the allowed area is refused, so the gesture goes elsewhere.
        if (!dragging && !thisTouchAllowed(ev) && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        obtainTracker().addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                initialX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                if (!dragging) {
                    float dx = x - lastX;
                    if (Math.abs(dx) > touchSlop && thisSlideAllowed(dx)) {
                        startDrag();
                        lastX = x;
                    }
                }
                if (dragging) {
                    // Scrolling runs opposite to the finger: moving right by 20 lowers scrollX by
                    // 20, which opens the left menu.
                    float deltaX = lastX - x;
                    lastX = x;
                    float scrollX = getScrollX() + deltaX;
                    float left = allowsPage(0) ? -menuWidth() : 0;
                    float right = allowsPage(2) ? menuWidth() : 0;
                    // Limited to the pages that exist: in left-only mode with a 600 menu, the
                    // range is -600..0.
                    scrollX = Math.max(left, Math.min(right, scrollX));
                    // The fractional part lost by the int cast is added to lastX, so slow
                    // sub-pixel moves still add up: at 100.6 the view goes to 100 and 0.6 carries
                    // into the next move.
                    lastX += scrollX - (int) scrollX;
                    scrollTo((int) scrollX, getScrollY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    VelocityTracker tracker = obtainTracker();
                    // Velocity is measured in pixels per second.
                    tracker.computeCurrentVelocity(1000);
                    float velocity = tracker.getXVelocity();
                    // Measured from the down position, so a long, slow drag is not treated as a
                    // fling.
                    float totalDelta = ev.getX() - initialX;
                    int target = determineTargetPage(velocity, totalDelta);
                    setCurrentItem(target, true);
                } else if (curItem != 1) {
                    setCurrentItem(1, true);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag goes back to the page it started from.
                    setCurrentItem(curItem, true);
                }
                endDrag();
                break;
            default:
                break;
        }
        // Once a gesture is accepted, every later event is consumed.
        return true;
    }

    /**
     * Picks the page to settle on after a drag, either by fling direction or by how far the
     * content has moved past half the menu width.
     */
    private int determineTargetPage(float velocity, float totalDelta) {
        int scrollX = getScrollX();
        int width = Math.max(1, menuWidth());
        // A fling needs both a total move over flingDistance and a speed over the minimum. A
        // rightward fling opens the left menu only from closed or the left side, and otherwise
        // closes.
        if (Math.abs(totalDelta) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            if (velocity > 0) {
                return scrollX <= 0 && allowsPage(0) ? 0 : 1;
            }
            return scrollX >= 0 && allowsPage(2) ? 2 : 1;
        }
        // Without a fling, more than half open opens fully: with width 600, scrollX -350 gives
        // page 0 and -250 gives page 1.
        if (scrollX < 0) {
            return -scrollX > width / 2 ? 0 : 1;
        } else if (scrollX > 0) {
            return scrollX > width / 2 ? 2 : 1;
        }
        return 1;
    }
}
