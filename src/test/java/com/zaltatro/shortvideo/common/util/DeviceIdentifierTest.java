package com.zaltatro.shortvideo.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The device id that requests carry: made once and kept in the app's preferences. (Keeping it
 * RSA-sealed in the system settings as well fails: encryptRsa's private key does not parse.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdentifierTest {

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        Application app = RuntimeEnvironment.getApplication();

        String id = DeviceIdentifier.getDeviceUuid(app);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceIdentifier.getDeviceUuid(app));
        assertEquals(id, app.getSharedPreferences("uuid", Context.MODE_PRIVATE).getString("key_uuid", null));
    }
}
