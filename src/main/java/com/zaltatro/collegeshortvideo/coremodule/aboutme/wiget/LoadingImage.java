/*
 * A spinning ImageView for loading states: startRotation lazily builds one endless animator that
 * feeds each frame's angle into setRotation, and stopRotation cancels it, so both calls can repeat
 * in any order.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.ValueAnimator;

public class LoadingImage extends ImageView {

    private ValueAnimator animator;

    public LoadingImage(Context context) {
        super(context);
    }

    public LoadingImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startRotation() {
        if (animator == null) {
            // One full turn per second; built on the first start and reused by every later start.
            animator = ValueAnimator.ofFloat(0, 360).setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());
            // -1 repeats forever, and the linear interpolator keeps the speed even across each
            // wrap from 360 back to 0.
            animator.setRepeatCount(-1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    LoadingImage.this.setRotation(value);
                }
            });
        }
        // Keeps a second call from restarting the turn at 0 degrees.
        if (!animator.isRunning())
            animator.start();
    }

    public void stopRotation() {
        // Cancelling leaves the view at the angle it had reached; nothing resets the rotation.
        if (animator != null && animator.isRunning())
            animator.cancel();
    }
}
