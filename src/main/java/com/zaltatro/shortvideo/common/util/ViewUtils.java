/*
 * Helpers for everyday view work: generic findViewById lookups, batch visibility changes, click
 * listeners, clickable flags, layout size changes, hiding the keyboard and clearing focus, plus
 * status-bar spacing handed to StatusBarUtils. Most helpers do nothing when the parent, view array
 * or a view is null, and the findView methods return null instead. Every show, hide and gone alias
 * goes through the one private setVisibility loop, so they all behave the same.
 */
package com.zaltatro.shortvideo.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * 视图查找、显示隐藏、点击监听等常用操作
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        // The cast to T is erased, so a wrong target type throws ClassCastException at the
        // caller's assignment and not here.
        return parent == null ? null : (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return activity == null ? null : (T) activity.findViewById(id);
    }

    /**
     * Same as findView(parent, id).
     */
    public static <T extends View> T findViewById(View parent, int id) {
        return findView(parent, id);
    }

    private static void setVisibility(int visibility, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            // Null entries are skipped rather than ending the loop, and a view already at the
            // target visibility is not set again.
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void show(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    /**
     * GONE takes the view out of layout. INVISIBLE, used by setInvisible, keeps its space.
     */
    public static void hide(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void showView(View view) {
        // The single view is wrapped in a one-element varargs array.
        setVisibility(View.VISIBLE, view);
    }

    public static void hideView(View view) {
        setVisibility(View.GONE, view);
    }

    public static void showViews(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void hideViews(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void setVisible(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void setGone(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void gone(View... views) {
        setVisibility(View.GONE, views);
    }

    /**
     * INVISIBLE hides the view but keeps the space it takes in layout.
     */
    public static void setInvisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    /**
     * Sets the listener on parent's child id, if parent has one.
     */
    public static void setClickListener(View parent, int id, View.OnClickListener listener) {
        // View.findViewById also matches the parent itself when its own id equals id. A child that
        // is not found is silently ignored.
        View view = parent == null ? null : parent.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                // Every view gets the same listener instance. Passing null clears the listeners
                // already set.
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * This method, setClickListeners and setClickListener(listener, views) all delegate to
     * setOnClickListener(listener, views) without change.
     */
    public static void setOnClickListeners(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    public static void setClickListeners(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    public static void setClickListener(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    /**
     * Only sets clickable to true. No method here turns it back off.
     */
    public static void setViewsClickable(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setClickable(true);
            }
        }
    }

    public static void setViewSize(int width, int height, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            // Existing LayoutParams are edited in place so that subclass fields such as margins
            // survive. Only a view with no params gets a plain ViewGroup.LayoutParams.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(width, height);
            } else {
                params.width = width;
                params.height = height;
            }
            // Calling setLayoutParams again after an in-place edit is what makes the view request
            // a new layout.
            view.setLayoutParams(params);
        }
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        // Uses the view's window token, so the call has effect only while the view is attached.
        // Flag 0 hides the keyboard however it was shown.
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 清除视图树中的焦点并收起键盘
     */
    public static void clearFocus(View view) {
        if (view == null) {
            return;
        }
        // findFocus searches this view and its descendants, so only focus inside the given subtree
        // is cleared.
        View focus = view.findFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        // The keyboard is hidden even when nothing in the subtree had focus.
        hideSoftInput(view);
    }

    /**
     * 沉浸式状态栏下，顶部视图加上状态栏高度的上内边距
     */
    public static void applyPadding(View view) {
        if (view != null) {
            // The view's own Context is passed to StatusBarUtils.
            StatusBarUtils.setTopPadding(view.getContext(), view);
        }
    }

    /**
     * 沉浸式状态栏下，视图下移状态栏的高度
     */
    public static void adaptView(View view) {
        if (view != null) {
            // A null view is ignored, and the view's own Context is used.
            StatusBarUtils.setUpMarginTopByStatusBar(view.getContext(), view);
        }
    }

    public static void fitStatusBar(Context context, View view) {
        // Passes the caller's Context and view straight to StatusBarUtils.fitStatusBar.
        StatusBarUtils.fitStatusBar(context, view);
    }
}
