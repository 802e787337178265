/*
 * Keeps copies of bundled audio assets in the app cache subdirectory "djaudio". ensureAudioFiles
 * checks two expected files on the calling thread. If either is missing or zero-length, it starts
 * a background thread running AssetCopier. AssetCopier wipes and recreates the directory, then
 * streams an asset into each target File. getAudioPath builds paths inside the same directory so
 * callers can find the copies.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.djaudio;

import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.TraceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DjAudioHelper {

    // Recopies the audio assets when either cached file is missing or empty.
    public static void ensureAudioFiles() {
        try {
            final File djDir = CacheDirUtil.getCacheSubDir(SdkFacade.getApplication(), "djaudio");
            if (!djDir.exists()) {
                djDir.mkdirs();
            }
            final File firstPcm = new File(djDir, "");
            final File secondPcm = new File(djDir, "");

            boolean flag1, flag2;
            // Requiring a non-zero length makes a file emptied by an interrupted copy count as
            // missing.
            flag1 = firstPcm.exists() && firstPcm.length() > 0;
            flag2 = secondPcm.exists() && secondPcm.length() > 0;
            TraceLog.debug("SVDJAudioHelper", "flag1,flag2=" + flag1 + "," + flag2);
            if (!flag1 || !flag2) {
                copyAssetsInBackground(djDir, new File[]{});
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the path only; it does not check that the file exists or that a copy has finished.
     */
    public static String getAudioPath(String name) {
        final File djDir = CacheDirUtil.getCacheSubDir(SdkFacade.getApplication(), "djaudio");
        File audioFile = new File(djDir, name);
        return audioFile.getPath();
    }

    public static void copyAssetsInBackground(File dir, final File[] files) {
        // Returns at once; the copy finishes later on its own thread.
        new Thread(new AssetCopier(dir, files)).start();
    }

    static class AssetCopier implements Runnable {
        File rootDir;
        File[] files;

        public AssetCopier(File dir, File[] files) {
            this.rootDir = dir;
            this.files = files;
        }

        @Override
        public void run() {
            // Deleting rootDir first removes every file in it, not only the listed targets, before
            // the copy begins.
            FileUtils2.deleteFile(rootDir);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f == null) {
                    continue;
                }
                try {
                    TraceLog.debug("SVDJAudioHelper", "run");
                    if (f.exists()) {
                        // Each target is deleted and recreated so the copy starts from an empty
                        // file.
                        f.delete();
                    }
                    f.createNewFile();
                    // Which asset is read depends only on whether this is the first entry in
                    // files.
                    String assetPath = "djaudio" + File.separator + (i == 0 ? "" : "");
                    final InputStream is = SdkFacade.getApplication().getAssets().open(assetPath);
                    // return leaves the whole loop, so the remaining files are not copied.
                    if (is == null) {
                        return;
                    }
                    TraceLog.debug("SVDJAudioHelper", "copy");
                    OutputStream os = new FileOutputStream(f);
                    byte[] buffer = new byte[1024 * 4];
                    int n = 0;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((n = is.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                    is.close();
                    os.close();
                } catch (IOException e) {
                    TraceLog.debug("SVDJAudioHelper", "IOException e=" + e.getMessage());
                    // The partial file is deleted so that a later length check treats it as
                    // missing.
                    f.delete();
                }
            }
        }
    }
}
