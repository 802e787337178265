package com.zaltatro.collegeshortvideo.module.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A confession's detail by id, as AppNavigator.openExpressionDetailById opens it: offline the page tells so and closes. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionDetailActivityTest {

    @Test
    public void closesWhenTheExpressionCannotBeLoaded() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openExpressionDetailById(host, "301");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ExpressionDetailActivity.class.getName(), intent.getComponent().getClassName());

        ExpressionDetailActivity activity = Robolectric.buildActivity(ExpressionDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
