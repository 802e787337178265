/*
 * Builds and parses the names that carry a log file through its stages. An open ".logging" file is
 * renamed to "<base>_<time>.txt". Text files are zipped into a ".zipping" file, which is then
 * renamed to "<id>_<time>.zip". The id is read back from the text before the first underscore.
 * Each filter picks the files of one stage out of a directory listing.
 */
package com.zaltatro.fanxing.core.common.logger.filename;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public class LogFileNames {

    private static final String SUFFIX_LOGGING = ".logging";

    private static final String SUFFIX_TXT = ".txt";

    private static final String SUFFIX_ZIPPING = ".zipping";

    private static final String SUFFIX_ZIP = ".zip";

    /**
     * Assumes the name ends in ".logging", as loggingFilter ensures; "123_a.logging" becomes
     * "123_a_T.txt", where T is the current time in milliseconds.
     */
    public static final String completedFileName(File completeFile) {
        String fileName = completeFile.getName().substring(0,
                completeFile.getName().length() - SUFFIX_LOGGING.length());
        return fileName + "_" + System.currentTimeMillis() + SUFFIX_TXT;
    }

    public static final String zippingFileName(long kugouId) {
        return System.currentTimeMillis() + kugouId + SUFFIX_ZIPPING;
    }

    /**
     * Id 5 gives "5_T.zip"; zipFileKugouId reads the leading id and underscore back.
     */
    public static final String zipFileName(long kugouId) {
        return kugouId + "_" + System.currentTimeMillis() + SUFFIX_ZIP;
    }

    /**
     * Reads the digits before the first underscore, so "123_a_T.txt" gives 123. With no
     * underscore, indexOf gives -1 and substring throws; a non-numeric prefix makes Long.valueOf
     * throw. Either way the stack trace is printed and null is returned.
     */
    public static final Long loggerFileKugouId(File completeFile) {
        Long kugouId = null;
        try {
            String fileName = completeFile.getName();
            String idStr = fileName.substring(0, fileName.indexOf("_"));
            kugouId = Long.valueOf(idStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kugouId;
    }

    /**
     * Same parse as loggerFileKugouId, applied to zip names: "5_T.zip" gives 5, and a name without
     * an underscore gives null.
     */
    public static final Long zipFileKugouId(File zipFile) {
        Long kugouId = null;
        try {
            String fileName = zipFile.getName();
            String idStr = fileName.substring(0, fileName.indexOf("_"));
            kugouId = Long.valueOf(idStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kugouId;
    }

    /**
     * Each filter rejects an empty name and otherwise tests only the suffix, never the dir
     * argument, so a directory whose name has that suffix also matches.
     */
    public static final FilenameFilter loggingFilter() {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return TextUtils.isEmpty(filename) ? false :
                        filename.endsWith(".logging");
            }
        };
    }

    public static final FilenameFilter txtFilter() {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return TextUtils.isEmpty(filename) ? false :
                        filename.endsWith(".txt");
            }
        };
    }

    public static final FilenameFilter zippingFilter() {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return TextUtils.isEmpty(filename) ? false :
                        filename.endsWith(".zipping");
            }
        };
    }

    public static final FilenameFilter zipFilter() {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return TextUtils.isEmpty(filename) ? false :
                        filename.endsWith(".zip");
            }
        };
    }

}
