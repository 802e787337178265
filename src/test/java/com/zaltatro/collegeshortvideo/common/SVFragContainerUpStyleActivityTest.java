/*
 * The test has a bare host activity start the up-style container with the school picker, and the
 * bundle holds the all-works label as the chosen college and one school. It then builds the
 * container from the intent that the host's shadow recorded and runs main-thread work until the
 * list has rows. It checks the layout through window positions and the drawn colours, registers
 * itself on the default EventBus and clicks the first row. The click must post exactly one
 * UserEvent and finish the container.
 */
package com.zaltatro.collegeshortvideo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.pkdetail.ui.SelectSchoolFragment;
import com.zaltatro.fanxing.core.modul.user.entity.SchoolEntity;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The up-style container with the school picker of a PK (PkDetailPage's school button): its rows
 * read, each in view, right under its search bar; picking "all works" tells the PK page and closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SVFragContainerUpStyleActivityTest {

    /**
     * This list fills only while the test is registered on the default EventBus, which delivers
     * each UserEvent to onEvent by its method name and parameter type.
     */
    private final List<UserEvent> heard = new ArrayList<UserEvent>();

    public void onEvent(UserEvent event) {
        heard.add(event);
    }

    @Test
    public void picksASchoolOfThePk() throws Exception {
        ArrayList<SchoolEntity> schools = new ArrayList<SchoolEntity>();
        schools.add(new SchoolEntity("北京大学", "北京", "B"));
        Bundle bundle = new Bundle();
        bundle.putString(SelectSchoolFragment.selectedCollegeKey, SelectSchoolFragment.allWorksLabel);
        bundle.putParcelableArrayList(SelectSchoolFragment.allInCollegeKey, schools);
        // A bare Activity is enough as the caller, because its shadow keeps the intent that
        // startUpStyleFragContainer starts, and that intent then builds the real container.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SVFragContainerUpStyleActivity.startUpStyleFragContainer(host, SelectSchoolFragment.class, "选择学校", bundle);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SVFragContainerUpStyleActivity.class.getName(), intent.getComponent().getClassName());

        SVFragContainerUpStyleActivity activity = Robolectric.buildActivity(SVFragContainerUpStyleActivity.class, intent).setup().get();
        // Posted main-thread work has to run before the title text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("参赛学校", ((TextView) activity.findViewById(R.id.b1j)).getText().toString());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ac);
        // The rows may arrive through background work, so this polls up to 250 times with 20 ms
        // sleeps (about 5 s). If no row comes, the count check below fails.
        for (int i = 0; i < 250 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the list right under the search bar (no empty city row between), every row in view, its
        // name light on the page's ground, as drawn
        View search = (View) activity.findViewById(R.id.b34).getParent();
        // Index 1 of a window location is y. The bar's y plus its height must equal the list's y,
        // or there is a gap between them.
        int[] bar = new int[2];
        int[] rows = new int[2];
        search.getLocationInWindow(bar);
        list.getLocationInWindow(rows);
        assertEquals(bar[1] + search.getHeight(), rows[1]);
        // Equal counts mean every adapter item is bound to a child view, so no row is left off
        // screen.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.auh);
            assertTrue(Screens.inView(name));
            // The contrast comes from the drawn decor view, which needs the class's NATIVE
            // graphics mode.
            assertTrue(Screens.contrast(activity.getWindow().getDecorView(), name) >= 3);
        }
        // The test registers only around the click, so the one event it hears comes from that
        // click. The finally block unregisters it even if the click throws.
        EventBus.getDefault().register(this);
        try {
            list.getChildAt(0).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, heard.size());
        assertEquals(8, heard.get(0).type);
        assertEquals("", heard.get(0).data);
        assertTrue(activity.isFinishing());
    }
}
