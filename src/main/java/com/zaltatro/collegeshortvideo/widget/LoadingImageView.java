/*
 * Spins the ImageView itself through its rotation property, one turn per second, linear and
 * repeating forever, while it is visible and attached. Attaching or becoming VISIBLE starts the
 * spin; detaching or any other visibility stops it.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zaltatro.shortvideo.common.util.DebugLog;

public class LoadingImageView extends ImageView {
    private ObjectAnimator rotateAnimator = null;
    
    public LoadingImageView(Context context) {
        super(context);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the spin, so re-attaching restarts it when the view is visible.
        if (getVisibility() == View.VISIBLE) {
            startRotation();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotation();
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            startRotation();
        }
        else if (visibility != View.VISIBLE) {
            stopRotation();
        }
    }
    
    private void stopRotation() {
        // Cancel keeps the animator object, so a later start reuses it and begins again from 0
        // degrees.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            if (DebugLog.DEBUG) DebugLog.info(LoadingImageView.class.getSimpleName(), "stopAnim");
            rotateAnimator.cancel();
        }
    }
    
    protected void startRotation() {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", new float[]{0.0F, 360.0F});
            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        // The running check keeps repeated calls, such as attach and setVisibility together, from
        // restarting the turn midway.
        if (!rotateAnimator.isRunning()) {
            if (DebugLog.DEBUG) DebugLog.info(LoadingImageView.class.getSimpleName(), "startAnim");
            rotateAnimator.start();
        }
    }
}
