/*
 * Auto-advancing banner built on Gallery. A Runnable reposts itself every 5 seconds and sends
 * message 0x256, whose handler moves the selection one item right, or one item left when already
 * at the last item. Moves go through onScroll and onKeyDown with D-pad key codes, the same path
 * onFling uses. The optional pager is told not to intercept touches on every dispatch, so a parent
 * scroller does not take over gestures. With fling disabled, onTouchEvent lets only
 * near-stationary touches through. Detaching stops the loop and attaching restarts it.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.lang.ref.WeakReference;

public class BannerGallery extends Gallery {
    /**
     * Static, with a WeakReference, so queued messages do not keep the view reachable. A message
     * that arrives after the view is collected is dropped.
     */
    private static class GalleryHandler extends Handler {
        private final WeakReference<BannerGallery> galleryRef;

        public GalleryHandler(BannerGallery BannerGallery) {
            galleryRef = new WeakReference<BannerGallery>(BannerGallery);
        }

        @Override
        public void handleMessage(Message msg) {
            BannerGallery gallery = galleryRef.get();
            if (gallery == null)
                return;
            switch (msg.what) {
                case 0x256:
                    int selectedItemPosition = gallery.getSelectedItemPosition();
                    try {
                        if (gallery.hasNextItem(selectedItemPosition)) {
                            // The small onScroll nudge comes before the key event that actually
                            // changes the selected item.
                            gallery.onScroll(null, null, 1, 0);
                            gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                        } else {
                            gallery.onScroll(null, null, -1, 0);
                            gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * When false, flings are ignored and onTouchEvent filters out drags.
     */
    private boolean flingEnabled = true;
    /**
     * Set true by startAutoScroll, and nothing in this class clears it, so onAttachedToWindow
     * restarts the loop after every reattach.
     */
    private boolean autoScrolling = false;
    private final Handler handler = new GalleryHandler(this);
    private float downX = 0f;
    private float downY = 0f;
    private ViewGroup pager;

    /**
     * 循环播放
     */
    private Runnable autoScrollTask = new Runnable() {

        @Override
        public void run() {
            // Removing any pending 0x256 before sending keeps at most one step queued, and
            // startAutoScroll schedules the next run 5000 ms later.
            if (autoScrolling) {
                handler.removeMessages(0x256);
                handler.sendEmptyMessage(0x256);
                startAutoScroll();

            }
        }
    };

    public BannerGallery(Context context) {
        this(context, null);
    }

    public BannerGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        startAutoScroll();
    }

    public void setFling(boolean fling) {
        flingEnabled = fling;
    }

    private boolean hasNextItem(int paramInt) {

        // True unless the position is the last adapter item. With 3 items, positions 0 and 1 have
        // a next item and 2 does not.
        return (paramInt < getCount() - 1);
    }

    private boolean isFlingRight(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2) {
        return paramMotionEvent2.getX() > paramMotionEvent1.getX();
    }

    @Override
    public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1,
                           float paramFloat2) {
        if (flingEnabled) {
            int i;
            // Key 21 is KEYCODE_DPAD_LEFT and 22 is KEYCODE_DPAD_RIGHT, so a finger moving right
            // shows the previous item. This turns a fling into a single-item step, and returning
            // true consumes the fling either way.
            if (isFlingRight(paramMotionEvent1, paramMotionEvent2))
                i = 21;
            else
                i = 22;

            try {
                onKeyDown(i, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (flingEnabled) {
            ret = super.onTouchEvent(event);
        } else {
            // ACTION_UP and ACTION_CANCEL clear the pressed state and fall through to the movement
            // check. If the finger moved more than 5 px on either axis since ACTION_DOWN, the
            // event is returned unhandled. For example, down at x=100 and up at x=108 is dropped,
            // while up at x=103 reaches Gallery as a tap.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getX() - downX) > 5 || Math.abs(event.getY() - downY) > 5)
                        return ret;
                    break;
                default:
                    break;
            }

            if (pager != null) {
                pager.requestDisallowInterceptTouchEvent(true);
            }
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // Removing first means repeated calls leave a single pending run and restart the 5000 ms
        // delay.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, 5000);
    }

    public void setPager(ViewGroup pager) {
        this.pager = pager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both the Runnable and any queued step message are cleared, so nothing runs against a
        // detached view.
        handler.removeCallbacks(autoScrollTask);
        handler.removeMessages(0x256);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This is requested on every dispatch because a parent ViewGroup resets the disallow flag
        // when a new gesture starts.
        if (pager != null) {
            pager.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pager != null) {
            pager.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
