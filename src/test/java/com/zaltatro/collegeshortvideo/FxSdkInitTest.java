package com.zaltatro.collegeshortvideo;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.zaltatro.fanxing.modul.setting.ui.SettingAboutActivity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.log.SVLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * The first screen that the app opens runs the manifest's FANXING_CONFIG class, which hands the
 * media module's log to the system log.
 */
@RunWith(RobolectricTestRunner.class)
public class FxSdkInitTest {

    @Test
    public void firstScreenHandsTheMediaLogToTheSystemLog() throws Exception {
        // Statics outlive a test in this JVM: back to a fresh start, whichever screen ran before.
        Field initialized = SdkFacade.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        SVLog.registerLogger(null);

        Application app = RuntimeEnvironment.getApplication();
        // As SettingMainActivity opens it.
        Robolectric.buildActivity(SettingAboutActivity.class, new Intent(app, SettingAboutActivity.class)).setup();

        MediaEffectLog.e("Filter", "no texture");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediaEffect-Filter")) {
            logged |= "no texture".equals(item.msg);
        }
        assertTrue(logged);
    }
}
