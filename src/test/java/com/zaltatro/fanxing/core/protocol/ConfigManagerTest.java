/*
 * Checks how ConfigManager lays a downloaded config file over its bundled values. The test loads
 * the bundled config on a worker thread, then writes three downloaded files in turn and calls
 * refreshCache after each one. A file whose lastid is lower than the bundled one, or whose
 * channelid differs from SdkFacade's channel, is deleted and leaves the bundled values in place. A
 * newer file for the same channel overrides the login entry and adds a key the bundle lacks. All
 * steps share one ConfigManager singleton, so their order matters.
 */
package com.zaltatro.fanxing.core.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * The app's config (the addresses of its APIs and switches): the bundled defaults, overlaid
 * by the config the app downloaded last, unless that one is older than the bundled one or was
 * made for another install channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    private static final FxConfigKey LOGIN_USER_INFO = new FxConfigKey("api.mfanxing.get_login_user_info");
    private static final FxConfigKey NEW_KEY = new FxConfigKey("api.test.new_key");

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /**
     * Builds a downloaded config body: both version fields as quoted strings, an override for the
     * login key, and a new key whose text "7" getInt must read as the number 7.
     */
    private static String downloaded(int lastId, int channelId) {
        return "{\"lastid\":\"" + lastId + "\",\"channelid\":\"" + channelId + "\","
                + "\"api.mfanxing.get_login_user_info\":\"http://127.0.0.1:1/login\",\"api.test.new_key\":\"7\"}";
    }

    @Test
    public void downloadedConfigOverlaysTheBundledOne() throws Exception {
        // Sets the SdkFacade delegate to the test application before the singleton is fetched and
        // loaded; getChannelId below also goes through SdkFacade.
        SdkFacade.setDelegate(new AppDelegate(RuntimeEnvironment.getApplication()));
        final ConfigManager config = ConfigManager.getInstance();
        // the config is read off the main thread, as the app's requests do
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            public void run() {
                config.ensureLoaded();
            }
        }).get();
        String bundled = config.getString(LOGIN_USER_INFO);
        assertEquals("https://mo.fanxing.example/mfanxing/get_login_user_info", bundled);
        // The bundled lastid is the baseline for the three files below, which use it minus one,
        // equal, and plus five.
        int bundledLastId = config.getInt(FxConfigKeys.lastId);

        File file = config.getConfigFile();
        write(file, downloaded(bundledLastId - 1, SdkFacade.getChannelId()));
        config.refreshCache();
        assertFalse(file.exists());
        assertEquals(bundled, config.getString(LOGIN_USER_INFO));

        // The lastid matches here, but the channel is off by one, so the file is refused for the
        // channel alone, and NEW_KEY reads as empty rather than 7.
        write(file, downloaded(bundledLastId, SdkFacade.getChannelId() + 1));
        config.refreshCache();
        assertFalse(file.exists());
        assertEquals("", config.getString(NEW_KEY));

        write(file, downloaded(bundledLastId + 5, SdkFacade.getChannelId()));
        config.refreshCache();
        assertEquals("http://127.0.0.1:1/login", config.getString(LOGIN_USER_INFO));
        assertEquals(7, config.getInt(NEW_KEY));
    }
}
