/*
 * Builds SVFragContainerActivity straight from an intent carrying the fragment-class and title
 * extras, hosting ExpressionPublishFragment. It then checks the live character counter under the
 * text box and the intent fired to pick a friend.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.SVMineFocusListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Writing a 表白, as the expression list opens it (SVFragContainerActivity with
 * ExpressionPublishFragment, title 表白, empty arguments): the text is counted and "remind a
 * friend" opens the friend picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionPublishFragmentTest {

    @Test
    public void countsTheTextAndOpensTheFriendPicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SVFragContainerActivity.class);
        // Mirrors the empty argument bundle the expression list passes.
        intent.putExtras(new Bundle());
        intent.putExtra("KEY_FRAG_CLASS", ExpressionPublishFragment.class.getName());
        intent.putExtra("KEY_FRAG_TITLE", "表白");
        SVFragContainerActivity activity = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.hc)).setText("我喜欢你");
        // The counter reads length/limit: 我喜欢你 is four characters against 120, giving 4/120,
        // already updated when setText returns, with no looper idle in between.
        assertEquals("4/120", ((TextView) activity.findViewById(R.id.hg)).getText().toString());

        activity.findViewById(R.id.hm).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SVFragContainerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is the same container class hosting SVMineFocusListFragment; the false
        // default on the boolean check below makes a missing KEY_SELECT_MODE fail.
        assertEquals(SVMineFocusListFragment.class.getName(), picker.getStringExtra("KEY_FRAG_CLASS"));
        assertEquals(true, picker.getBooleanExtra("KEY_SELECT_MODE", false));
    }
}
