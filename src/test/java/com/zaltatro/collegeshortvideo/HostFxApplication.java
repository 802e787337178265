package com.zaltatro.collegeshortvideo;

import java.io.File;

/**
 * FxApplication as a phone runs it: a phone's package manager gives every app a native library
 * folder, which Fresco's SoLoader reads at start-up; Robolectric leaves it unset, so this sets it to
 * an empty folder (no native library loads on the JVM) before FxApplication starts.
 */
public class HostFxApplication extends FxApplication {

    @Override
    public void onCreate() {
        File nativeDir = new File(getApplicationInfo().dataDir, "lib");
        nativeDir.mkdirs();
        getApplicationInfo().nativeLibraryDir = nativeDir.getAbsolutePath();
        super.onCreate();
    }
}
