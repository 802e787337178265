/*
 * Plays show and hide animations on Android views and skips the request when the view is already
 * in the target state or still animating. showView starts the loaded animation and sets the view
 * VISIBLE at once, so the animation plays while the view is visible. hideView leaves the view
 * shown for the whole animation and sets it GONE only in onAnimationEnd. Both report completion
 * through an optional AnimationCallback, and the three-argument overloads pass null.
 */
package com.zaltatro.fanxing.core.modul.liveroom.hepler;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {

    /**
     * True only when an animation is attached and has not ended; a view with no animation attached
     * counts as idle.
     */
    public static boolean isAnimating(View v) {
        boolean res = false;
        if (v.getAnimation() != null) {
            res = !v.getAnimation().hasEnded();
        }
        return res;
    }

    public static void showView(Context context, final View view, int amin, final AnimationCallback callback) {
        // isShown is false when the view or any ancestor is not visible or the view is detached,
        // so a view under a hidden parent still passes this check and gets animated.
        if (!view.isShown() && !isAnimating(view)) {
            Animation showAnim = AnimationUtils.loadAnimation(context, amin);
            showAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (callback != null) {
                        callback.onEnd();
                    }
                }
            });
            view.startAnimation(showAnim);
            // Visibility is set right after the animation starts, not in onAnimationEnd, so the
            // show animation is seen from its first frame.
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void showView(Context context, final View view, int amin) {
        showView(context, view, amin, null);
    }

    public static void hideView(Context context, final View view, int amin, final AnimationCallback callback) {

        if (view.isShown() && !isAnimating(view)) {
            Animation hideAnim = AnimationUtils.loadAnimation(context, amin);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding only at the end keeps the view on screen while the hide animation
                    // runs.
                    view.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.onEnd();
                    }
                }
            });
            view.startAnimation(hideAnim);
        }
    }

    public static void hideView(Context context, final View view, int amin) {
        hideView(context, view, amin, null);
    }

    public interface AnimationCallback {
        public void onEnd();
    }
}
