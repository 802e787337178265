package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：沿用 com.zaltatro.common.utils.FileUtils2，另加短视频模块用到的方法
 */
public class FileUtils2 extends com.zaltatro.common.utils.FileUtils2 {

    public static final int TYPE_DIR = 0;
    public static final int TYPE_FILE = 1;

    private static final String FILE_PROVIDER_AUTHORITY = "com.zaltatro.collegeshortvideo.fileprovider";

    public static boolean exists(String path) {
        return isFileExist(path);
    }

    /**
     * 确保路径存在：TYPE_FILE 建好上级目录和空文件，TYPE_DIR 建好目录
     */
    public static boolean ensureFile(String path, int type) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        try {
            if (type == TYPE_FILE) {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                return file.exists() || file.createNewFile();
            }
            return file.isDirectory() || file.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /**
     * 文件所在目录，末尾带分隔符
     */
    public static String getFolderPath(String path) {
        String parent = getParentPath(path);
        return parent.endsWith(File.separator) ? parent : parent + File.separator;
    }

    /**
     * 文件的全部内容，用于计算文件的摘要
     */
    public static byte[] getFileDigest(String path) {
        byte[] data = readBytes(path);
        return data == null ? new byte[0] : data;
    }

    public static boolean writeText(String content, String path) {
        return writeString(content, path);
    }

    /**
     * 把raw资源拷贝到目标路径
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
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = context.getResources().openRawResource(rawResId);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            deleteFile(destPath);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * 7.0起经FileProvider给出content://地址，之前用file://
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
}
