/*
 * Deletes files given as an array or as a collection. Null entries and files that no longer exist
 * are skipped, and a null array or collection does nothing.
 */
package com.zaltatro.fanxing.core.common.logger.cleaner;

import java.io.File;
import java.util.Collection;

/**
 * Deletes log files that are no longer needed (uploaded zips, broken zips).
 */
public class LogFileCleaner {

    public static void deleteFiles(File[] files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFile(file);
        }
    }

    public static void deleteFiles(Collection<File> files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFile(file);
        }
    }

    private static void deleteFile(File file) {
        // When delete fails, the file is marked for deletion at JVM exit instead, so it may still
        // be removed when the process ends.
        if (file != null && file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }
}
