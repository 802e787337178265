package com.zaltatro.fanxing.shortvideo.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.fanxing.core.widget.FXInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The song search (no page of the app opens it): an empty word asks for one and searches nothing;
 * a word of the data finds its song, and the history keeps the word until it is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class SVSearchActivityTest {

    @Test
    public void searchesSongsByAWordAndKeepsItsHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SVSearchActivity.class);
        intent.putExtra("audio_mode", 0);
        SVSearchActivity search = Robolectric.buildActivity(SVSearchActivity.class, intent).setup().get();
        View page = search.getWindow().getDecorView();
        EditText input = ((FXInputEditText) search.findViewById(R.id.avv)).getEditText();

        enter(input, "  ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        enter(input, "奔跑");
        ScreenText.waitFor(page, "青春合唱");
        assertTrue(ScreenText.find(page, "小乐队").isEmpty());

        // back to the history: it holds the word; clearing empties it
        input.setText("");
        ScreenText.waitFor(page, "奔跑");
        ScreenText.tap(ScreenText.waitFor(page, "清空搜索记录").get(0));
        ScreenText.settle();
        assertTrue(ScreenText.find(page, "奔跑").isEmpty());
        assertEquals(null, RuntimeEnvironment.getApplication().getSharedPreferences("sv_search_history", Context.MODE_PRIVATE)
                .getString("history", null));
    }

    /** Types the word and presses the keyboard's enter key. */
    private static void enter(EditText input, String word) {
        input.setText(word);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ScreenText.settle();
    }
}
