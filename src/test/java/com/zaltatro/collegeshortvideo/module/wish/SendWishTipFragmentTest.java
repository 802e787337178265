package com.zaltatro.collegeshortvideo.module.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The note (小纸条) to a video's author opens as the player's wish panel opens it. */
@RunWith(RobolectricTestRunner.class)
public class SendWishTipFragmentTest {

    @Test
    public void opensTheNoteForm() {
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_TARGET_UID", 1001L);
        bundle.putString("KEY_TARGET_MEDIA_ID", "12345");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SVFragContainerActivity.startFragContainerWithTitle(host, SendWishTipFragment.class, "小纸条", bundle);
        Intent intent = shadowOf(host).getNextStartedActivity();

        SVFragContainerActivity activity = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.aw6);
        assertEquals(SendWishTipFragment.class, fragment.getClass());
        assertNotNull(fragment.getView().findViewById(R.id.kw));
    }
}
