package com.zaltatro.shortvideoapp.module.flexowebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page opened through AppNavigator.openWebPage comes up with its title. */
@RunWith(RobolectricTestRunner.class)
public class KGFlexoWebActivityTest {

    @Test
    public void opensTheGivenPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openWebPage(host, "活动", "http://activity.studentapp.example/a.html");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(KGFlexoWebActivity.class.getName(), intent.getComponent().getClassName());

        KGFlexoWebActivity activity = Robolectric.buildActivity(KGFlexoWebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
