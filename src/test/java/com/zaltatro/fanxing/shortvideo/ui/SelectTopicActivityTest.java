/*
 * Builds the topic picker from a plain intent to its own class, waits until two known topic names
 * appear in its view tree, and checks that a tap on the search entry puts the search bar in its
 * place.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The topic picker (listed in the manifest, opened with no audio): it lists the stand-in's latest
 * topics; the search entry opens the search bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectTopicActivityTest {

    @Test
    public void topicPickerListsTheLatestTopics() {
        // setup() runs the page through create, start and resume, so its list loads as it would on
        // screen; the intent carries no extras.
        SelectTopicActivity page = Robolectric.buildActivity(SelectTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectTopicActivity.class)).setup().get();
        ScreenText.waitFor(page.getWindow().getDecorView(), "校园早晨");
        ScreenText.waitFor(page.getWindow().getDecorView(), "运动时刻");
        assertFalse(page.isFinishing());

        page.findViewById(R.id.aiy).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.aix).getVisibility());
        // The entry ends up GONE, not just INVISIBLE, so it no longer takes room beside the bar.
        assertEquals(View.GONE, page.findViewById(R.id.aiy).getVisibility());
    }
}
