package com.zaltatro.collegeshortvideo.module.landmark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A landmark of a school, as the college page opens it (AppNavigator.openLandMark); a verified
 * student adds a landmark of the own school, as the college page's "add" opens it
 * (AppNavigator.openLandMarkEdit with no entity).
 */
@RunWith(RobolectricTestRunner.class)
public class LandMarkEditActivityTest {

    @After
    public void logOut() {
        UserSession.clear();
    }

    @Test
    public void createsALandmarkAndPicksAPicture() {
        UserSession.login(1001L, "token");
        UserSession.setUserId(2002L);
        UserSession.setStudentStatus(2);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openLandMarkEdit(host, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LandMarkEditActivity.class.getName(), intent.getComponent().getClassName());

        LandMarkEditActivity activity = Robolectric.buildActivity(LandMarkEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.b2, 0, 40), ((TextView) activity.findViewById(R.id.ji)).getText().toString());

        // a name alone does not make the landmark ready: it needs a picture
        ((EditText) activity.findViewById(R.id.jf)).setText("图书馆");
        assertFalse(activity.findViewById(R.id.jj).isEnabled());
        ((EditText) activity.findViewById(R.id.jh)).setText("安静");
        assertEquals(activity.getString(R.string.b2, 2, 40), ((TextView) activity.findViewById(R.id.ji)).getText().toString());

        activity.findViewById(R.id.jc).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(16, picker.requestCode);
    }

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
