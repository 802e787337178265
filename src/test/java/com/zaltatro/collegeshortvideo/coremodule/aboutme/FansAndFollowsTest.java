package com.zaltatro.collegeshortvideo.coremodule.aboutme;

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
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.SVMineFasListFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.SVMineFocusListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user's follows and fans lists open from the profile header with the user's id. */
@RunWith(RobolectricTestRunner.class)
public class FansAndFollowsTest {

    @Test
    public void followsAndFansListsOpen() {
        open(SVMineFocusListFragment.class, "关注");
        open(SVMineFasListFragment.class, "粉丝");
    }

    private void open(Class fragClass, String title) {
        Bundle args = new Bundle();
        args.putLong("KEY_KG_ID", 1001L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SVFragContainerActivity.startFragContainerWithTitle(host, fragClass, title, args);
        Intent intent = shadowOf(host).getNextStartedActivity();

        SVFragContainerActivity activity = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.aw6);
        assertEquals(fragClass, fragment.getClass());
        assertNotNull(fragment.getView().findViewById(R.id.ac));
    }
}
