package com.zaltatro.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: existence, copy, delete, read and write of whole files, names and sizes.
 */
public class FileUtils2 {

    public static final int TYPE_DIR = 0;
    public static final int TYPE_FILE = 1;

    private static final String FILE_PROVIDER_AUTHORITY = "com.zaltatro.collegeshortvideo.fileprovider";

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return isFileExist(path);
    }

    public static boolean fileExists(String path) {
        return isFileExist(path);
    }

    public static boolean exists(String path) {
        return isFileExist(path);
    }

    /**
     * Makes sure the path is there: TYPE_FILE makes the parent folders and an empty file, TYPE_DIR the folder.
     */
    public static boolean ensureFile(String path, int type) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        try {
            if (type == TYPE_FILE) {
                ensureParent(file);
                return file.exists() || file.createNewFile();
            }
            return file.isDirectory() || file.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean copyFile(String srcPath, String destPath) {
        if (!isFileExist(srcPath) || TextUtils.isEmpty(destPath)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            ensureParent(dest);
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static byte[] readBytes(String path) {
        if (!isFileExist(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The file's text in UTF-8, or null when it is missing or unreadable.
     */
    public static String readString(String path) {
        return readFileToString(path, "UTF-8");
    }

    /**
     * The file's text in UTF-8, or "" when it is missing or cannot be read.
     */
    public static String reader(String path) {
        String text = readString(path);
        return text == null ? "" : text;
    }

    public static String readFileToString(String path, String charset) {
        byte[] data = readBytes(path);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the whole file anew (parent folders are made), true when it is written.
     */
    public static boolean writeFile(String path, byte[] data) {
        if (TextUtils.isEmpty(path) || data == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            ensureParent(file);
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean writeBytes(String path, byte[] data) {
        return writeFile(path, data);
    }

    public static boolean writeBytes(byte[] data, String path) {
        return writeFile(path, data);
    }

    public static boolean writeString(String content, String path) {
        if (content == null) {
            return false;
        }
        try {
            return writeFile(path, content.getBytes("UTF-8"));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeToFile(String content, String path) {
        return writeString(content, path);
    }

    public static boolean writeText(String content, String path) {
        return writeString(content, path);
    }

    /**
     * Copies a raw resource to the path; a half-written copy is deleted.
     */
    public static boolean copyRawFile(int rawResId, String destPath) {
        Context context = AndroidUtils.getContext();
        if (context == null || TextUtils.isEmpty(destPath)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            ensureParent(dest);
            in = context.getResources().openRawResource(rawResId);
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            deleteFile(destPath);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static int getFileSize(String path) {
        if (!isFileExist(path)) {
            return 0;
        }
        return (int) Math.min(new File(path).length(), Integer.MAX_VALUE);
    }

    public static String getFileSizeString(String path) {
        return formatSize(isFileExist(path) ? new File(path).length() : 0);
    }

    /**
     * A size in bytes as text: "512B", "1.50KB", "2.00MB", "1.00GB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
    }

    /**
     * The name after the last '/' of a path or URL.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int index = name.lastIndexOf('.');
        return index > 0 ? name.substring(0, index) : name;
    }

    /**
     * The extension without its dot ("jpg"), or "" when the name has none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int index = name.lastIndexOf('.');
        return index >= 0 ? name.substring(index + 1) : "";
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /**
     * The folder that holds the file, with a trailing separator.
     */
    public static String getFolderPath(String path) {
        String parent = getParentPath(path);
        return parent.endsWith(File.separator) ? parent : parent + File.separator;
    }

    /**
     * The folder that holds the media file, with a trailing '/': its parts are written beside it.
     */
    public static String parseMediaInfo(String mediaPath) {
        if (TextUtils.isEmpty(mediaPath)) {
            return "";
        }
        File parent = new File(mediaPath).getParentFile();
        return parent == null ? "" : parent.getAbsolutePath() + File.separator;
    }

    /**
     * A key for a file path: the MD5 of the path, in hex.
     */
    public static String getFileKey(String path) {
        return Md5Util.md5(path == null ? "" : path);
    }

    /**
     * A local file name for a URL: the MD5 of the URL, with the URL's extension when it has one.
     */
    public static String toFileName(String url) {
        String name = Md5Util.md5(url == null ? "" : url);
        String clean = url == null ? "" : url;
        int query = clean.indexOf('?');
        if (query >= 0) {
            clean = clean.substring(0, query);
        }
        String extension = getExtension(clean);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    /**
     * The file's whole content, from which its digest is taken (empty when it cannot be read).
     */
    public static byte[] getFileDigest(String path) {
        byte[] data = readBytes(path);
        return data == null ? new byte[0] : data;
    }

    /**
     * From Android 7.0 a content:// address through the FileProvider, before that file://.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    public static Uri getFileUri(Context context, File file) {
        return getUriForFile(context, file);
    }

    public static boolean isValidBitmap(String path) {
        if (!isFileExist(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * JPEG bytes of the bitmap, the quality lowered step by step until they fit in maxSize bytes
     * (or the lowest quality is reached).
     */
    public static byte[] compressBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxSize && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    public static byte[] compressToBytes(Bitmap bitmap, int maxSize) {
        return compressBitmap(bitmap, maxSize);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    private static void ensureParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
