package com.zaltatro.collegeshortvideo.module.costarcollection.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The costar videos of one audio, as the player's costar entry opens it (AppNavigator.openCostarCollection). */
@RunWith(RobolectricTestRunner.class)
public class CostarCollectionActivityTest {

    @Test
    public void offlineShowsRetryAndRetriesOnTap() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openCostarCollection(host, "4711", 126);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CostarCollectionActivity.class.getName(), intent.getComponent().getClassName());

        CostarCollectionActivity activity = Robolectric.buildActivity(CostarCollectionActivity.class, intent).setup().get();
        TextView state = (TextView) activity.findViewById(R.id.costar_state_text);
        waitForText(state, "加载失败，点击重试");
        assertEquals(View.VISIBLE, state.getVisibility());

        state.performClick();
        assertEquals("加载中...", state.getText().toString());
        waitForText(state, "加载失败，点击重试");
    }

    private static void waitForText(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 250 && !text.equals(view.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(text, view.getText().toString());
    }
}
