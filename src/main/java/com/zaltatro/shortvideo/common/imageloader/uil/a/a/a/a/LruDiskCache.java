/*
 * File-backed DiskCache. Each entry is named by the FileNameGenerator, and a file's modification
 * time marks its last use. After every successful save, files are deleted oldest-used first until
 * the directory's total size is at most maxSize. get, save, remove and clear are synchronized on
 * the instance, so a save and the trim that follows it do not interleave with other calls on the
 * same cache.
 */
package com.zaltatro.shortvideo.common.imageloader.uil.a.a.a.a;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.imageloader.uil.a.a.DiskCache;
import com.zaltatro.shortvideo.common.imageloader.uil.a.a.b.FileNameGenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 限制总大小的磁盘缓存：超过上限时删掉最久没用的文件
 */
public class LruDiskCache implements DiskCache {

    private final File cacheDir;
    private final FileNameGenerator nameGenerator;
    /**
     * Limit in bytes, since trim sums File.length values against it.
     */
    private final long maxSize;

    public LruDiskCache(File cacheDir, FileNameGenerator nameGenerator, long maxSize) throws IOException {
        // A null directory, or one that cannot be created, fails construction with IOException. An
        // existing directory is used with whatever files it already holds.
        if (cacheDir == null) {
            throw new IOException("cache dir is null");
        }
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create cache dir " + cacheDir);
        }
        this.cacheDir = cacheDir;
        this.nameGenerator = nameGenerator;
        this.maxSize = maxSize;
    }

    private File fileFor(String imageUri) {
        return new File(cacheDir, nameGenerator.generate(imageUri));
    }

    @Override
    public synchronized File get(String imageUri) {
        File file = fileFor(imageUri);
        if (file.exists()) {
            // Reading refreshes the modification time, so a read counts as use and moves the file
            // to the back of trim's deletion order.
            file.setLastModified(System.currentTimeMillis());
            return file;
        }
        return null;
    }

    @Override
    public synchronized boolean save(String imageUri, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return false;
        }
        File file = fileFor(imageUri);
        // The bitmap is written to a ".tmp" sibling first and only renamed into place when
        // compression succeeded. A partly written image therefore never appears under the real
        // name.
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
        boolean saved;
        try {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // trim runs only after a successful rename. The new file has the newest time, so it is the
        // last candidate for deletion.
        if (saved && tmp.renameTo(file)) {
            trim();
            return true;
        }
        // After a failed compress or rename, the temporary file is removed and false is returned.
        tmp.delete();
        return false;
    }

    @Override
    public synchronized boolean remove(String imageUri) {
        // Returns false when no file exists for the address.
        return fileFor(imageUri).delete();
    }

    @Override
    public synchronized void clear() {
        // Deletes every file in the directory, whether or not this cache wrote it.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 超过上限时按最后使用时间从旧到新删除
     */
    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Nothing is sorted or deleted while the total fits.
        if (total <= maxSize) {
            return;
        }
        // Sorted by modification time, oldest first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File l, File r) {
                return Long.compare(l.lastModified(), r.lastModified());
            }
        });
        // Example with maxSize 10 MB and files of 4, 5 and 3 MB from oldest to newest: the total
        // is 12 MB, deleting the 4 MB file leaves 8 MB, and the loop stops there.
        for (File file : files) {
            if (total <= maxSize) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }
}
