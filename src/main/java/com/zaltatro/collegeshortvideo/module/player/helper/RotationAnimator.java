/*
 * Spins a view endlessly at a constant speed, one turn per 5000 ms unless setDuration changes it.
 * startRotation restores the 0 to 360 range because stopRotation and finishRotation set both ends
 * to 0. cancel stops without applying an end value, while end leaves the view at 0 degrees.
 */
package com.zaltatro.collegeshortvideo.module.player.helper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * View 的匀速无限旋转动画
 */
public class RotationAnimator {
	private final ObjectAnimator animator;

	public RotationAnimator(View imageView) {
		animator = ObjectAnimator.ofFloat(imageView, "rotation", 0, 360);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(5000);
	}

	public void setDuration(long millisecond) {
		animator.setDuration(millisecond);
	}

	public void startRotation() {
		animator.setFloatValues(0, 360);
		animator.start();
	}

	public void stopRotation() {
		animator.setFloatValues(0, 0);
		animator.cancel();
	}

	public void finishRotation() {
		animator.setFloatValues(0, 0);
		animator.end();

	}
}
