/*
 * Checks how the half-round button dims, inside a bare activity. A click listener disables the
 * button partway through a tap. Once the main looper drains, the button is disabled, not pressed,
 * and drawn at 0.4 alpha.
 */
package com.zaltatro.collegeshortvideo.module.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The half-round button dims while pressed and while disabled: a tap whose click disables the
 * button leaves it dimmed once the press is released.
 */
@RunWith(RobolectricTestRunner.class)
public class SVRadiusHalfButtonTest {

    @Test
    public void staysDimmedWhenItsClickDisablesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SVRadiusHalfButton button = new SVRadiusHalfButton(activity);
        activity.setContentView(button);
        button.setOnClickListener(v -> v.setEnabled(false));
        // Runs pending main-looper work so the button is attached and laid out before any touch
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();

        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down and an up at the same point, 50 ms apart, make a tap. The view posts its click
        // and the clearing of its pressed state instead of running them here, so the one-second
        // idle below is what runs them.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertEquals(false, button.isEnabled());
        assertEquals(false, button.isPressed());
        assertEquals(0.4f, button.getAlpha(), 0.001f);
    }
}
