/*
 * Static helpers that scale a view on both axes together with nineoldandroids, each over 400 ms,
 * with the given values spread evenly across that time as keyframes.
 */
package com.zaltatro.collegeshortvideo.module.player.helper;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 统一管理控件动画
 */
public class ViewAnimations
{

    /**
     * Shrinks the view to 40% and returns it to full size.
     */
    public static void pulseScale(final View view)
    {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[] {
                1.0f, 0.4f, 1.0f
        }).setDuration(400);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[] {
                1.0f, 0.4f, 1.0f
        }).setDuration(400);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
    }

    /**
     * Dips to 80%, overshoots to 120%, then settles at full size.
     */
    public static void elasticScale(final View view)
    {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[] {
                1.0f, 0.8f, 1.2f, 1.0f
        }).setDuration(400);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[] {
                1.0f, 0.8f, 1.2f, 1.0f
        }).setDuration(400);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
    }
}
