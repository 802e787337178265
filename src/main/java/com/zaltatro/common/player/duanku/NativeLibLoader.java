/*
 * Loads the beauty, session and liveplayer native libraries once per process and records the
 * outcome in loadState (0 untried, 1 loaded, -1 failed). Class initialization first initializes
 * four media entry classes with the application context and then tries the system library path.
 * loadLibrariesFromDir is a synchronized fallback that reads a library directory from a properties
 * file in the app's files directory and loads each library by absolute path. Calling it
 * initializes the class, so the system-path attempt has already run, and the fallback acts only
 * while loadState is not 1. Both paths end with VideoPlayerNative.native_init.
 */
package com.zaltatro.common.player.duanku;

import android.content.Context;
import android.util.Log;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.zaltatro.shortvideo.media.MediaEffectEntry;
import com.zaltatro.shortvideo.media.SVMediaEntry;
import com.zaltatro.shortvideo.media.SVRecordEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class NativeLibLoader {
    /**
     * Both loaders load these names in this order, and a failure on one name skips all later
     * names.
     */
    static final String[] LIBRARIES = {"beauty", "session", "liveplayer"};
    private static int loadState = 0;

    static {
        warmUp();
        MediaBaseEntry.init(FxApplication.appContext);
        MediaEffectEntry.init(FxApplication.appContext);
        SVMediaEntry.init(FxApplication.appContext);
        SVRecordEntry.init(FxApplication.appContext);

        if (loadState != 1) {
            loadNativeLibs();
        }
    }

    private static void warmUp() {
    }

    /**
     * Returns true only if every library loaded and native_init ran; an UnsatisfiedLinkError from
     * any of them leaves loadState at -1.
     */
    private static boolean loadNativeLibs() {
        try {
            for (String lib : LIBRARIES) {
                System.loadLibrary(lib);
            }

            VideoPlayerNative.native_init();
            loadState = 1;
        } catch (UnsatisfiedLinkError e) {
            Log.i("SO", "tryLoadLocalLibs " + e.getMessage());
            e.printStackTrace();
            loadState = -1;
        }
        return loadState == 1;
    }

    public static synchronized boolean loadLibrariesFromDir(Context context) {
        if (loadState != 1) {
            // Marked failed up front, so any early return or exception below leaves -1 rather than
            // 0.
            loadState = -1;
            try {
                File propFile = new File(context.getFilesDir(), "fxlibrary.properties");
                if (!propFile.exists()) {
                    return false;
                }
                InputStream inStream = new FileInputStream(propFile);
                Properties property = new Properties();
                try {
                    property.load(inStream);
                } finally {
                    inStream.close();
                }
                String dir = property.getProperty("so.library.dir", null);
                if (dir == null || "".equals(dir)) {
                    return false;
                }
                // A relative value is resolved under the files directory: so.library.dir=libs
                // gives <filesDir>/libs/libbeauty.so, then libsession.so and libliveplayer.so.
                if (!dir.startsWith("/")) {
                    dir = context.getFilesDir().getAbsolutePath() + "/" + dir;
                }
                try {
                    for (String lib : LIBRARIES) {
                        System.load(dir + "/lib" + lib + ".so");
                    }
                    VideoPlayerNative.native_init();
                    loadState = 1; // loaded
                    return true;
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    Log.i("SO", "loadLibrary " + e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loadState == 1;
        }
        return loadState == 1;
    }
}
