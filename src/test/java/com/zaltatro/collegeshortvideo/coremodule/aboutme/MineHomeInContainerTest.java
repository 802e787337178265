package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user'\''s profile opens in SVFragContainerActivity, as AppNavigator.openMineHome opens it. */
@RunWith(RobolectricTestRunner.class)
public class MineHomeInContainerTest {

    @Test
    public void opensProfileFragment() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMineHome(host, 1001L, "test");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SVFragContainerActivity.class.getName(), intent.getComponent().getClassName());

        SVFragContainerActivity activity = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.aw6);
        assertEquals(SVMineHomeNestScrollFragment.class, fragment.getClass());
        assertNotNull(fragment.getView());
    }
}
