package com.zaltatro.collegeshortvideo.module.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.common.SVFragContainerUpStyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Publishing an activity post, as the home page's publish button opens it (the up-style container
 * with MomentPublishFragment and extra_type 1): it offers the stand-in's wish types, and leaving it
 * without input closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentPublishFragmentTest {

    @Test
    public void opensAsActivityPostAndLeavesWhenEmpty() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SVFragContainerUpStyleActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("KEY_FRAG_CLASS", MomentPublishFragment.class.getName());
        intent.putExtra("KEY_FRAG_TITLE", "");
        SVFragContainerUpStyleActivity activity = Robolectric.buildActivity(SVFragContainerUpStyleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("活动", ((TextView) activity.findViewById(R.id.hv)).getText().toString());
        // the wish types come from the stand-in
        ScreenText.waitFor(activity.getWindow().getDecorView(), "求组队");

        activity.findViewById(R.id.hu).performClick();
        assertTrue(activity.isFinishing());
    }
}
