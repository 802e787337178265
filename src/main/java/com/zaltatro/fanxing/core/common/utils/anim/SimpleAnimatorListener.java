/*
 * An Animator.AnimatorListener with empty bodies for all four callbacks, so a subclass overrides
 * only the ones it needs, for example onAnimationEnd.
 */
package com.zaltatro.fanxing.core.common.utils.anim;

import android.animation.Animator;

/**
 * Animator.AnimatorListener whose callbacks do nothing; override the ones needed.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
