package com.zaltatro.collegeshortvideo.module.homepage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StandIn;

/**
 * The main frame drawn as the display shows it: the bottom bar tells the chosen tab from the others
 * and its publish button carries a word; 发现's filter button does too, tinted or not, and its search filter writes
 * every choice, its gender buttons and its two buttons readably on its ground, and closes on 确定;
 * 我's settings button carries its word and opens the settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFrameDrawTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void theMainFrameDrawsWithItsChosenTab() {
        MainFrameActivity main = Screens.openMainFrame();
        Bitmap picture = Screens.draw(main);
        FragmentTabBar bar = main.findViewById(R.id.uc);
        assertNotEquals(centre(picture, bar.getChildAt(0)), centre(picture, bar.getChildAt(1)));
        // the publish button, which has no label, carries its word
        assertTrue(carriesAWord(bar.getChildAt(2).findViewById(R.id.a43)));
    }

    /** 1001's main frame, a tab of its bottom bar tapped: a view of the page that the tab shows. */
    private static View signedInTab(int tab, int page, int id) {
        UserSession.login(1001L, StandIn.get().store().signIn(1001L));
        UserSession.setUserId(1001L);
        MainFrameActivity main = Screens.openMainFrame();
        ScreenText.tap(((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(tab));
        return ((HomePageFragment) main.getSupportFragmentManager().getFragments().get(0)).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.ub + ":" + page).getView().findViewById(id);
    }

    /** Whether the view is in view with a word on it, as the display draws it. */
    private static boolean carriesAWord(View view) {
        return Screens.inView(view) && Screens.ink(view.getRootView(), view) > 0.05;
    }

    @Test
    public void mysSettingsIconReadsAndOpensTheSettings() throws InterruptedException {
        View settings = signedInTab(4, 3, R.id.xz);
        Screens.waitUntil(settings::isShown);
        assertTrue(carriesAWord(settings));
        ScreenText.tap(settings);
        Screens.started(SettingMainActivity.class);
    }

    @Test
    public void theSearchFilterReadsOnItsGround() throws InterruptedException {
        View filterButton = signedInTab(1, 1, R.id.uh);
        assertTrue(carriesAWord(filterButton));
        ScreenText.tap(filterButton);
        // shown once the labels have come, after the loading dialog
        Dialog filter = Screens.shownDialog(R.id.o4);
        View sheet = filter.getWindow().getDecorView();
        ScreenText.waitFor(sheet, "确定");

        ViewGroup genders = filter.findViewById(R.id.o0);
        assertEquals("不限", ((TextView) genders.getChildAt(0)).getText().toString());
        assertEquals("女", ((TextView) genders.getChildAt(1)).getText().toString());
        assertEquals("男", ((TextView) genders.getChildAt(2)).getText().toString());
        for (TextView word : new TextView[]{filter.findViewById(R.id.e6), filter.findViewById(R.id.e7),
                (TextView) genders.getChildAt(0), (TextView) genders.getChildAt(1), (TextView) genders.getChildAt(2)}) {
            assertReads(sheet, word);
        }
        // every choice, the chosen ones on their own colour
        for (int id : new int[]{R.id.o4, R.id.o5, R.id.o6}) {
            ViewGroup choices = filter.findViewById(id);
            for (int i = 0; i < choices.getChildCount(); i++) {
                TextView choice = (TextView) choices.getChildAt(i);
                if (choice.isShown()) {
                    assertReads(sheet, choice);
                }
            }
        }
        assertTrue(((Checkable) ((ViewGroup) filter.findViewById(R.id.o4)).getChildAt(0)).isChecked());

        ScreenText.tap(ScreenText.waitFor(sheet, "确定").get(0));
        assertFalse(filter.isShowing());
    }

    @Test
    public void theFilterIconKeepsItsWordTinted() throws InterruptedException {
        // located, 发现 shows its filter chips and tints the icon with the code's colour
        Screens.locate(23.1357, 113.3270);
        ImageView filterButton = (ImageView) signedInTab(1, 1, R.id.uh);
        Screens.waitUntil(() -> filterButton.getColorFilter() != null);
        assertTrue(carriesAWord(filterButton));
    }

    private static void assertReads(View sheet, TextView word) {
        assertTrue(word.getText() + " is in view", Screens.inView(word));
        assertTrue(word.getText() + " reads on its ground", Screens.contrast(sheet, word) >= 3);
    }

    /** The colour at the middle of the tab's icon, its upper half. */
    private static int centre(Bitmap picture, View tab) {
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        return picture.getPixel(at[0] + tab.getWidth() / 2, at[1] + tab.getHeight() / 3);
    }
}
