/*
 * Wraps ImageUploader2 so each upload reports back tagged with this helper's id; one shared
 * listener turns the uploader's success and error calls into the callback's. Uploads can start
 * from a bitmap or a file path, each with a fresh uploader.
 */
package com.zaltatro.fanxing.modul.setting.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader2;

import java.io.File;

/**
 * Uploads one picture of a report, from a bitmap or a file, and tells the callback the outcome
 * under the id it was created with (the picture's place in the list).
 */
public class PhotoUploadHelper {

    /**
     * Upload type passed to the uploader for every picture.
     */
    private static final String UPLOAD_TYPE = "fxuseralbum";

    public interface UploadCallback {
        void onUploadSuccess(int id, String name, String absPath, long fileSize);

        void onUploadFailed(int id, Integer errorCode, String errorMessage);
    }

    /**
     * Handed back unchanged in every callback so the caller can match the outcome to its picture.
     */
    private final int id;
    private final Context context;
    private final UploadCallback callback;

    public PhotoUploadHelper(int id, Context context, UploadCallback callback) {
        this.id = id;
        this.context = context;
        this.callback = callback;
    }

    public void uploadBitmap(Bitmap bitmap) {
        new ImageUploader2(context).uploadBitmap(UPLOAD_TYPE, bitmap, true, false, listener);
    }

    public void uploadPath(String path) {
        // The path is not checked here before upload.
        new ImageUploader2(context).uploadFile(UPLOAD_TYPE, new File(path), true, false, listener);
    }

    private final ImageUploader2.UploadListener listener = new ImageUploader2.UploadListener() {
        @Override
        public void onSuccess(String path, String absPath, long size) {
            // With a null callback the outcome is dropped.
            if (callback != null) {
                callback.onUploadSuccess(id, path, absPath, size);
            }
        }

        @Override
        public void onError(Integer code, String msg) {
            if (callback != null) {
                callback.onUploadFailed(id, code, msg);
            }
        }
    };
}
