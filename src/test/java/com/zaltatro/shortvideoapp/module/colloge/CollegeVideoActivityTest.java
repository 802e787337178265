package com.zaltatro.shortvideoapp.module.colloge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A school's videos, as the profile header opens them (CollegeVideoActivity.launch). */
@RunWith(RobolectricTestRunner.class)
public class CollegeVideoActivityTest {

    @Test
    public void opensSchoolVideos() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CollegeVideoActivity.launch(host, "北京大学", new android.os.Bundle());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CollegeVideoActivity.class.getName(), intent.getComponent().getClassName());

        CollegeVideoActivity activity = Robolectric.buildActivity(CollegeVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
