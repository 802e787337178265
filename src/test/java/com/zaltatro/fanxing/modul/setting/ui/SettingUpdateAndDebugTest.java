package com.zaltatro.fanxing.modul.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update page (the manifest lists it, no code opens it), and the debug page that five quick
 * taps on the about page's logo open; its check box overrides the user's master status, its log
 * switch is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingUpdateAndDebugTest {

    @Test
    public void updatePageOpens() {
        SettingUpdateActivity page = Robolectric.buildActivity(SettingUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingUpdateActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertEquals("发现新版本", page.getTitle().toString());
    }

    @Test
    public void fiveTapsOnAboutOpenTheDebugPage() throws InterruptedException {
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingAboutActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.a7e).performClick();
            // the taps are counted on their own threads, a finger's pace apart
            Thread.sleep(100);
        }
        about.findViewById(R.id.a7e).performClick();
        Intent debug = shadowOf(about).getNextStartedActivity();
        assertNotNull(debug);
        assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());

        DebugActivity page = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("调试页面", page.getTopBar().getTitleTextView().getText().toString());
        try {
            ((CheckBox) page.findViewById(R.id.pf)).setChecked(true);
            assertEquals(2, UserSession.getMasterStatus());
        } finally {
            ((CheckBox) page.findViewById(R.id.pf)).setChecked(false);
        }
        // the log switch is kept for the next start, which reads it
        TextView log = page.findViewById(R.id.p_);
        log.performClick();
        try {
            assertEquals("开", log.getText().toString());
            assertTrue(PrefsStore.getBool("DEBUG_CONFIG", false));
        } finally {
            log.performClick();
        }
        assertFalse(PrefsStore.getBool("DEBUG_CONFIG", true));
    }
}
