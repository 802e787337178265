package com.zaltatro.collegeshortvideo.module.landmark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A landmark of a school, as the college page opens it (AppNavigator.openLandMark). */
@RunWith(RobolectricTestRunner.class)
public class LandMarkActivityTest {

    @Test
    public void opensTheLandmark() {
        LandMarkEntity entity = new LandMarkEntity();
        entity.setLandmark_id(7);
        entity.setLandmark_name("图书馆");
        entity.setSchool("北京大学");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openLandMark(host, entity);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LandMarkActivity.class.getName(), intent.getComponent().getClassName());

        LandMarkActivity activity = Robolectric.buildActivity(LandMarkActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
