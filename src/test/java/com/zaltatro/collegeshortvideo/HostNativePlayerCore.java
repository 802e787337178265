package com.zaltatro.collegeshortvideo;

import android.util.Pair;

import com.zaltatro.common.player.kugouplayer.NativePlayerCore;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for the media engine's native library "j" behind NativePlayerCore, which SignHelper
 * uses to sign the password and code sign-ins: a phone loads it, the JVM can't. Its start loads
 * nothing; the parameters that LoginProtocol signs ("p2") go as a JSON object of their names and
 * values (each value's type tag dropped), which the server stand-in reads; the time stamp is the
 * clock's milliseconds; the device signatures ("t1", "t2") are empty.
 */
@Implements(NativePlayerCore.class)
public class HostNativePlayerCore {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static NativePlayerCore getInstance(android.content.Context context) {
        return new NativePlayerCore(context);
    }

    @Implementation
    protected int _k(Object context) {
        return 0;
    }

    @Implementation
    protected String _d(Object obj) {
        return "";
    }

    @Implementation
    protected String _e(Object obj) {
        return "";
    }

    @Implementation
    protected String _h(Object obj) {
        return String.valueOf(System.currentTimeMillis());
    }

    @Implementation
    protected String _i(Object pairs) throws JSONException {
        JSONObject params = new JSONObject();
        for (Object item : (List<?>) pairs) {
            Pair<?, ?> pair = (Pair<?, ?>) item;
            byte[] value = (byte[]) pair.second;
            params.put(new String((byte[]) pair.first, StandardCharsets.UTF_8),
                    new String(value, 1, value.length - 1, StandardCharsets.UTF_8));
        }
        return params.toString();
    }
}
