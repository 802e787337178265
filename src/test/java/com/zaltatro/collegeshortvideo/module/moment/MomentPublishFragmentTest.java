package com.zaltatro.collegeshortvideo.module.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerUpStyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Publishing an activity post, as the home page's publish button opens it (the up-style container
 * with MomentPublishFragment and extra_type 1): it offers the server's wish types, and leaving it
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
        // the form offers the stand-in's wish types, the first one picked
        ViewGroup types = (ViewGroup) activity.findViewById(R.id.l0);
        for (int i = 0; i < 250 && (types.getChildCount() == 0
                || !"求组队".equals(((TextView) types.getChildAt(0)).getText().toString())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("求组队", ((TextView) types.getChildAt(0)).getText().toString());
        assertTrue(types.getChildAt(0).isSelected());

        activity.findViewById(R.id.hu).performClick();
        assertTrue(activity.isFinishing());
    }
}
