/*
 * Makes the status bar transparent so layouts extend beneath it, then shifts chosen views down by
 * the status bar height through top padding or top margin. Nothing happens below API 19. The many
 * setup, fit and adjust methods only forward to setTransparent or setTopPadding, and the
 * two-argument setupStatusBar makes the window transparent before padding the view.
 */
package com.zaltatro.shortvideo.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：透明状态栏，以及让顶部视图让出状态栏的高度
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    public static boolean isSupported() {
        // API 19 (KITKAT) is the first release with the translucent status bar flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 状态栏透明，内容布局延伸到状态栏下
     */
    public static void setTransparent(Activity activity) {
        if (activity == null || !isSupported()) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared because from API 21 the bar is colored directly;
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            // Existing visibility flags are kept; LAYOUT_FULLSCREEN lets content draw under the
            // bar and LAYOUT_STABLE keeps insets fixed when system bars show or hide.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            // API 19 and 20 have no status bar color setter, so the translucent flag alone lets
            // content extend under the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setup(Activity activity) {
        setTransparent(activity);
    }

    public static void setupStatusBar(Activity activity) {
        setTransparent(activity);
    }

    public static void setupStatusBar(Activity activity, View topView) {
        setTransparent(activity);
        fitStatusBar(activity, topView);
    }

    public static void initStatusBar(Activity activity) {
        setTransparent(activity);
    }

    public static void applyStatusBar(Activity activity) {
        setTransparent(activity);
    }

    public static int getStatusBarHeight(Context context) {
        return AndroidUtils.getStatusBarHeight(context);
    }

    /**
     * 视图加上状态栏高度的上内边距；固定高度的视图同时加高
     */
    public static void setTopPadding(Context context, View view) {
        if (context == null || view == null || !isSupported()) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only a fixed positive height is enlarged; MATCH_PARENT and WRAP_CONTENT are negative
        // constants and stay as they are. With a 48-pixel view and a 24-pixel status bar, the view
        // becomes 72 high and its top padding grows by 24, so the space below the padding stays
        // 48.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            view.setLayoutParams(params);
        }
        // Padding is added to the current value, so calling this twice on one view shifts it
        // twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setStatusBarPadding(Context context, View view) {
        setTopPadding(context, view);
    }

    public static void applyStatusBarPadding(Context context, View view) {
        setTopPadding(context, view);
    }

    public static void adjustStatusBarPadding(Context context, View view) {
        setTopPadding(context, view);
    }

    public static void addStatusBarPadding(Context context, View view) {
        setTopPadding(context, view);
    }

    public static void fitStatusBar(Context context, View view) {
        setTopPadding(context, view);
    }

    public static void fitStatusBarHeight(Context context, View view) {
        setTopPadding(context, view);
    }

    public static void fitTitleBar(Context context, View view) {
        setTopPadding(context, view);
    }

    public static void adaptStatusBar(Context context, View view) {
        setTopPadding(context, view);
    }

    public static void adjustStatusBarView(Context context, View view) {
        setTopPadding(context, view);
    }

    public static void setupLoadingView(Context context, View view) {
        setTopPadding(context, view);
    }

    /**
     * 视图的上外边距加上状态栏高度
     */
    public static void setUpMarginTopByStatusBar(Context context, View view) {
        if (context == null || view == null || !isSupported()) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Layout params without margins are left untouched; the margin is added to its current
        // value, so repeat calls stack.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin += getStatusBarHeight(context);
            view.setLayoutParams(params);
        }
    }
}
