/*
 * Stacks two full-size layers in one FrameLayout: viewBehind holds the menu, and a CustomViewAbove
 * on top holds the page. Most public methods only check their argument and pass it to the top
 * layer. Items 0, 1 and 2 given to that layer stand for menu, content and secondary menu, and any
 * item other than 1 counts as the menu showing. attachToActivity moves an existing activity view
 * into the top layer. onAboveScrolled keeps the lower layer's visibility and alpha in step with
 * the top layer's scroll offset.
 */
package com.zaltatro.shortvideo.widget.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：下层是菜单，上层是页面内容，拖动上层露出菜单
 */
public class SlidingMenu extends FrameLayout {

    /**
     * Styles for attachToActivity: SLIDING_WINDOW moves the decor view's first child, and any
     * other value moves the first child of android.R.id.content.
     */
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    /**
     * The only values setMode accepts.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    /**
     * The only values setTouchModeAbove accepts; the top layer decides how each one filters
     * touches.
     */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout viewBehind;
    private final CustomViewAbove viewAbove;
    private View menu;
    private boolean fadeEnabled = true;
    /**
     * Share of alpha the menu loses when fully closed: with 0.33 the menu is drawn at alpha 0.67
     * near scroll 0 and reaches 1 when fully open.
     */
    private float fadeDegree = 0.33f;

    public SlidingMenu(Context context) {
        super(context);
        viewBehind = new FrameLayout(context);
        viewAbove = new CustomViewAbove(context);
        // Adding viewBehind first puts it lower in the z-order, so viewAbove is drawn over it and
        // gets touches first.
        addView(viewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SlidingMenu(Activity activity, int slideStyle) {
        this(activity);
        attachToActivity(activity, slideStyle);
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        attachToActivity(activity, slideStyle, false);
    }

    /**
     * 把页面（整个窗口或内容区）挪到上层，菜单放在下层
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        // A SlidingMenu that already has a parent is left where it is, so a second call moves no
        // views.
        if (getParent() != null) {
            return;
        }
        // Resource id of the theme's window background, or 0 when the theme sets none.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        if (slideStyle == SLIDING_WINDOW) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View decorChild = decor.getChildAt(0);
            if (decorChild == null) {
                return;
            }
            // The moved page now lies over the menu, so it gets the window background when it has
            // none of its own.
            if (background != 0 && decorChild.getBackground() == null) {
                decorChild.setBackgroundResource(background);
            }
            // The child is removed before this view takes its place, because a view can have only
            // one parent.
            decor.removeView(decorChild);
            decor.addView(this);
            setContent(decorChild);
        } else {
            ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
            View content = contentParent.getChildAt(0);
            if (content == null) {
                return;
            }
            contentParent.removeView(content);
            contentParent.addView(this);
            setContent(content);
            if (content.getBackground() == null && background != 0) {
                content.setBackgroundResource(background);
            }
        }
    }

    public void setContent(View content) {
        viewAbove.setContent(content);
        // Each new content resets the top layer to item 1, without animation.
        showContent(false);
    }

    public View getContent() {
        return viewAbove.getContent();
    }

    public void setMenu(View view) {
        menu = view;
        // Any earlier menu is removed, so viewBehind holds at most one menu.
        viewBehind.removeAllViews();
        viewBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return menu;
    }

    public void setMode(int mode) {
        // Anything else throws before the top layer is touched.
        if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
        }
        viewAbove.setMode(mode);
    }

    public void setTouchModeAbove(int mode) {
        if (mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_MARGIN && mode != TOUCHMODE_NONE) {
            throw new IllegalStateException("TouchMode must be set to either TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
        }
        viewAbove.setTouchMode(mode);
    }

    public int getTouchModeAbove() {
        return viewAbove.getTouchMode();
    }

    public void setSlidingEnabled(boolean enabled) {
        viewAbove.setSlidingEnabled(enabled);
    }

    public boolean isSlidingEnabled() {
        return viewAbove.isSlidingEnabled();
    }

    public void setBehindWidth(int width) {
        viewAbove.setBehindWidth(width);
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        // Once fading is off, onAboveScrolled stops setting alpha, so full alpha is restored here.
        if (!enabled) {
            viewBehind.setAlpha(1f);
        }
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setShadowDrawable(Drawable drawable) {
        viewBehind.setForeground(drawable);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        viewAbove.setOnOpenedListener(listener);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        viewAbove.setOnClosedListener(listener);
    }

    public void setOnPageChangeListener(CustomViewAbove.OnPageChangeListener listener) {
        viewAbove.setOnPageChangeListener(listener);
    }

    public void addIgnoredView(View view) {
        viewAbove.addIgnoredView(view);
    }

    public void removeIgnoredView(View view) {
        viewAbove.removeIgnoredView(view);
    }

    public void showMenu(boolean animate) {
        viewAbove.setCurrentItem(0, animate);
    }

    public void showSecondaryMenu(boolean animate) {
        viewAbove.setCurrentItem(2, animate);
    }

    public void showContent(boolean animate) {
        viewAbove.setCurrentItem(1, animate);
    }

    public boolean isMenuShowing() {
        // True for item 0 or 2, the primary or secondary menu.
        return viewAbove.getCurrentItem() != 1;
    }

    /**
     * 上层滚动时，下层菜单随之显隐、淡入
     */
    void onAboveScrolled(int scrollX) {
        // At scroll 0 the page covers everything, so the menu is hidden.
        viewBehind.setVisibility(scrollX == 0 ? INVISIBLE : VISIBLE);
        if (fadeEnabled) {
            // A minimum of 1 avoids dividing by zero before the top layer has been laid out.
            int width = Math.max(1, viewAbove.getWidth());
            // Example: width 1000 and scrollX -500 give openPercent 0.5 and alpha 1 - 0.33 * 0.5 =
            // 0.835. Using abs makes either side work the same way.
            float openPercent = Math.min(1f, Math.abs(scrollX) / (float) width);
            viewBehind.setAlpha(1f - fadeDegree * (1f - openPercent));
        }
    }
}
