package com.zaltatro.collegeshortvideo.module.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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
 * with MomentPublishFragment and extra_type 1): offline it offers a retry, and leaving it without
 * input closes it.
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
        // offline and with no wish types kept from before, the form offers a retry
        TextView state = (TextView) activity.findViewById(R.id.qs);
        for (int i = 0; i < 250 && state.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("加载失败，点击重试", state.getText().toString());

        activity.findViewById(R.id.hu).performClick();
        assertTrue(activity.isFinishing());
    }
}
