/*
 * Exercises the per-user JSON file cache. Each user's values live in "<uid>_user_cache" under the
 * app cache directory, and UserCache.getInstance loads that file. The getters fall back to the
 * given default for a missing key, and each put writes the whole object back to the file. A file
 * that does not parse yields an empty cache that still takes writes. A separate test drives the
 * component monitor through two state changes and passes as long as neither call throws.
 */
package com.zaltatro.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zaltatro.common.app.monitor.component.ComponentMonitor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the home page keeps per user in a file (whether the sign-in dialog was done, when it
 * last opened): read from the file a former run left, written on every change, one file a user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCacheTest {

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    @Test
    public void valuesOfAFormerRunAreReadAndChangesWritten() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The name is the user id 81 followed by _user_cache, which is the file
        // getInstance(context, 81L) must find.
        File file = new File(context.getCacheDir(), "81_user_cache");
        write(file, "{\"sign_info_complete\":true,\"last_sign_info_dialog_open\":123}");

        UserCache cache = UserCache.getInstance(context, 81L);
        assertTrue(cache.getBoolean("sign_info_complete", false));
        assertEquals(123L, cache.getLong("last_sign_info_dialog_open", 0));

        cache.putLong("last_sign_info_dialog_open", 456L);
        // Reading the file back shows the put wrote through at once and kept the older key beside
        // the new value.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(456L, saved.getLong("last_sign_info_dialog_open"));
        assertTrue(saved.getBoolean("sign_info_complete"));

        // another user has a file of their own
        assertFalse(UserCache.getInstance(context, 82L).getBoolean("sign_info_complete", false));
    }

    @Test
    public void unreadableFileStartsEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        write(new File(context.getCacheDir(), "91_user_cache"), "{broken");
        UserCache cache = UserCache.getInstance(context, 91L);
        // The unparseable file leaves no keys, so the default 7 comes back.
        assertEquals(7L, cache.getLong("last_sign_info_dialog_open", 7L));
        cache.putBoolean("sign_info_complete", true);
        assertTrue(cache.getBoolean("sign_info_complete", false));
    }

    @Test
    public void monitoredComponentStartsAndStops() {
        Object page = new Object();
        ComponentMonitor.getInstance().onStateChanged(page, false, 1);
        ComponentMonitor.getInstance().onStateChanged(page, false, 0x40000001);
    }
}
