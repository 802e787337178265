/*
 * Unpacks a zip archive into a folder one entry at a time, copying each file's bytes through a
 * single buffer, creating folders as entries need them, and skipping entries whose resolved path
 * falls outside the folder.
 */
package com.zaltatro.dormemex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtll {

    /**
     * Unpacks the zip file into the folder (made when missing). Entries that would land outside
     * the folder are skipped.
     */
    public static void unZip(String zipPath, String outDir) throws IOException {
        File root = new File(outDir);
        if (!root.exists()) {
            root.mkdirs();
        }
        // The separator is added so that the prefix test below also rejects a sibling folder such
        // as out/gift2 when the root is out/gift. Canonical paths resolve .. and symbolic links
        // before the comparison.
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // An entry named ../x resolves above the root, fails this test and is skipped.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    // Here read returns -1 at the end of the current entry, not of the whole
                    // archive, so each file receives only its own bytes.
                    while ((len = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
    }
}
