package com.zaltatro.collegeshortvideo.module.homepage.ui;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The main frame drawn as the display shows it: the bottom bar tells the chosen tab from the others. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFrameDrawTest {

    @Test
    public void theMainFrameDrawsWithItsChosenTab() {
        MainFrameActivity main = Screens.openMainFrame();
        Bitmap picture = Screens.draw(main);
        FragmentTabBar bar = main.findViewById(R.id.uc);
        assertNotEquals(centre(picture, bar.getChildAt(0)), centre(picture, bar.getChildAt(1)));
    }

    /** The colour at the middle of the tab's icon, its upper half. */
    private static int centre(Bitmap picture, View tab) {
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        return picture.getPixel(at[0] + tab.getWidth() / 2, at[1] + tab.getHeight() / 3);
    }
}
