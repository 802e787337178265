/*
 * Opens the protocol page the way a user would. A click on the about page starts BrowserActivity,
 * which is then built from that intent, given a second of looper time and checked for the address
 * its WebView loaded. That address is then fetched over HTTP to confirm it serves the user
 * agreement heading.
 */
package com.zaltatro.fanxing.core.modul.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.modul.setting.ui.SettingAboutActivity;
import com.zaltatro.shortvideoapp.module.flexowebview.KGFlexoWebActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The in-app browser as the about page opens it, on the protocol page that the stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void browserOpensTheProtocolPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class,
                new Intent(app, SettingAboutActivity.class)).setup().get();
        // Clicking a7j on the about page is what leaves the browser intent read on the next line.
        about.findViewById(R.id.a7j).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // One second of looper time lets queued loading work run, and isFinishing shows the
        // browser did not close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(browser.isFinishing());
        String address = shadowOf(browser.getWebView()).getLastLoadedUrl();
        assertEquals("http://m.app.example/staticPub/mobile/APP_Protocol/views/index.html?type=3", address);
        // Robolectric's WebView shadow only records the URL and renders nothing, so the page body
        // is fetched separately.
        assertTrue(KGFlexoWebActivityTest.fetch(address).contains("<h1>用户协议与规范</h1>"));
    }
}
