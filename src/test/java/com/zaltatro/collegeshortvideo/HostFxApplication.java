package com.zaltatro.collegeshortvideo;

import android.util.Base64;

import java.io.File;

/**
 * FxApplication as a phone runs it: a phone's package manager gives every app a native library
 * folder, which Fresco's SoLoader reads at start-up; Robolectric leaves it unset, so this sets it to
 * an empty folder (no native library loads on the JVM) before FxApplication starts. The app's cached
 * server config points the ack servers at this machine, so that no run reaches the fixed addresses
 * that the code names as its fallback.
 */
public class HostFxApplication extends FxApplication {

    @Override
    public void onCreate() {
        File nativeDir = new File(getApplicationInfo().dataDir, "lib");
        nativeDir.mkdirs();
        getApplicationInfo().nativeLibraryDir = nativeDir.getAbsolutePath();
        String config = "{\"ack_server_url\":\"http://127.0.0.1:9\",\"ack_server_list\":\"127.0.0.1:9\"}";
        getSharedPreferences("app_url_config", MODE_PRIVATE).edit()
                .putString("data", Base64.encodeToString(config.getBytes(), Base64.NO_WRAP)).commit();
        super.onCreate();
    }
}
