package com.zaltatro.fanxing.shortvideo.draft.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zaltatro.collegeshortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The draft box, opened from the profile's draft button, with no drafts saved yet.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDraftActivityTest {

    @Test
    public void draftBoxOpensEmpty() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDraftActivity.class);
        VideoDraftActivity drafts = Robolectric.buildActivity(VideoDraftActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(drafts.isFinishing());
        // Clearing an empty box only tells the user it is empty.
        drafts.findViewById(R.id.vg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("草稿箱是空的哦", ShadowToast.getTextOfLatestToast());
    }
}
