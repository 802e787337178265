package com.zaltatro.fanxing.modul.verifycode.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The captcha popup the account login opens when the server asks for a verify code page.
 */
@RunWith(RobolectricTestRunner.class)
public class KgVerifyPopupActivityTest {

    @Test
    public void verifyPopupOpens() {
        // The display draws its frames as time passes, as a phone's does: the popup's endless
        // loading animation then waits for the next frame instead of forcing one at once.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KgVerifyPopupActivity.class);
        intent.putExtra("jsurl", "https://verify.app.example/captcha.html");
        ActivityController<KgVerifyPopupActivity> controller = Robolectric.buildActivity(KgVerifyPopupActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(controller.get().isFinishing());
        // Closing the popup dismisses its loading dialog and stops the spinner.
        controller.pause().stop().destroy();
    }

    /**
     * The spinner's animator lives in the library's per-thread list, which outlives the test here
     * (a phone starts the next session in a fresh process).
     */
    @After
    public void endSession() {
        ValueAnimator.clearAllAnimations();
    }
}
