/*
 * Opens GuideActivity, checks that its pager holds four pages, moves to the last page, and expects
 * a click on the iz button to finish the activity.
 */
package com.zaltatro.fanxing.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.zaltatro.collegeshortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The guide the main frame opens after an install or update: four pages, and its button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void guideShowsFourPagesAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        // Runs the work posted to the main looper, so the pager and its adapter are ready before
        // the pages are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = guide.findViewById(R.id.ix);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages; the looper is idled again so the move completes
        // before the button is clicked.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.iz).performClick();
        assertTrue(guide.isFinishing());
    }
}
