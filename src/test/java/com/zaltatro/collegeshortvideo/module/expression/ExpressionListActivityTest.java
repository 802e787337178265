package com.zaltatro.collegeshortvideo.module.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

/**
 * The confession (表白) list, as AppNavigator.openExpressionList opens it, and a confession's
 * detail by id, as AppNavigator.openExpressionDetailById opens it: offline the page tells so and
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionListActivityTest {

    @Test
    public void opensExpressionList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openExpressionList(host, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ExpressionListActivity.class.getName(), intent.getComponent().getClassName());

        ExpressionListActivity activity = Robolectric.buildActivity(ExpressionListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closesWhenTheExpressionCannotBeLoaded() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // an expression that the stand-in doesn't hold
        AppNavigator.openExpressionDetailById(host, "399");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ExpressionDetailActivity.class.getName(), intent.getComponent().getClassName());

        ExpressionDetailActivity activity = Robolectric.buildActivity(ExpressionDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
