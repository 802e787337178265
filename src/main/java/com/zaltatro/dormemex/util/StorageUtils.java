package com.zaltatro.dormemex.util;

import android.content.Context;
import android.os.Environment;

import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;

import java.io.File;

/**
 * Folders of the app: on the external storage when it is mounted, else in the internal storage.
 * The folder is made when missing.
 */
public class StorageUtils {

    public static File getDiskCacheDir(Context context, String name) {
        return CacheDirUtil.getCacheDir(context, name);
    }

    public static File getDiskFileDir(Context context, String name) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        return ensure(new File(base, name));
    }

    private static File ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
