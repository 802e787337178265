/*
 * Reads one local image, downsamples, rotates and compresses it into bytes, then uploads them and
 * records the server-assigned filename. It works on its own copy of the given ImageEntry, so the
 * width, height and filename updates land on that copy, which getImageEntry exposes. These are the
 * same three fields PublishRequest.addImage validates. setAuthorization must be called before run,
 * because run passes the stored authorization to SchoolImageUploadProtocol unchanged. run blocks
 * on a latch until an upload callback fires, then sets status 1 on success or 2 on failure.
 */
package com.zaltatro.collegeshortvideo.module.moment.publish.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.publish.base.MomentBaseTask;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.protocol.photo.SchoolImageUploadProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class ImageTask extends MomentBaseTask {

    private ImageEntry imageEntry;
    private String authorization;

    private String remoteFilename;
    /**
     * Byte budget passed to compression: 800 * 1024 = 819200 by default, replaced by the entry's
     * mSize when that is positive.
     */
    private long maxSize = 800 * 1024L;

    public ImageTask(ImageEntry imageEntry) {
        this.imageEntry = new ImageEntry();
        this.imageEntry.setPath(imageEntry.getPath());
        this.imageEntry.setIsOriginalSelected(imageEntry.isOriginalSelected());
        this.imageEntry.fromCamera = imageEntry.fromCamera;
        this.imageEntry.width = imageEntry.width;
        this.imageEntry.height = imageEntry.height;
        this.maxSize = imageEntry.mSize > 0 ? imageEntry.mSize : this.maxSize;
        // The caller's filename is carried over only when non-empty. Otherwise the copy keeps its
        // default, and the upload sends an empty name.
        if (!TextUtils.isEmpty(imageEntry.filename)) {
            this.imageEntry.filename = imageEntry.filename;
        }
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    /**
     * Returns 1 when the image fits both limits, otherwise the larger of the two rounded size
     * ratios. For 4320 x 7680 against 2160 x 3840, both ratios are 2, so 2 is returned. For 3000 x
     * 4000, the ratios 1.39 and 1.04 both round to 1, so there is no downsampling even though the
     * height exceeds 3840.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (height > maxHeight || width > maxWidth) {
            int heightRatio = Math.round((float) height / maxHeight);
            int widthRatio = Math.round((float) width / maxWidth);
            return heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    @Override
    public void run() {
        if (!isSucceeded()) {
            if (!FileUtils2.fileExists(imageEntry.getPath())) {
                if (DebugLog.debugEnabled) {
                    DebugLog.debugTag("MomentBaseTask", ("UploadImageTask 该文件不存在:" + imageEntry.getPath()));
                }
                setStatus(2);
                return;
            }
            byte[] data = null;
            try {
                boolean needOriginal = imageEntry.isOriginalSelected();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only fills outWidth and outHeight, so the sample size can be
                // chosen before any pixels are loaded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageEntry.getPath(), options);
                options.inJustDecodeBounds = false;
                // Original uploads use Integer.MAX_VALUE limits, which no size can exceed, so
                // their sample size is 1.
                options.inSampleSize = calculateInSampleSize(options, needOriginal ? Integer.MAX_VALUE : 2160, needOriginal ? Integer.MAX_VALUE : 3840);
                Bitmap bitmap = BitmapFactory.decodeFile(imageEntry.getPath(), options);
                // Camera images are turned by their EXIF rotation, so the decoded width and height
                // match the upright picture.
                if (imageEntry.fromCamera) {
                    final int rotation = AndroidUtils.getExifRotation(imageEntry.getPath());
                    if (DebugLog.debugEnabled) {
                        DebugLog.debugTag("MomentBaseTask", ("UploadImageTask 旋转图片 rotation:" + rotation));
                    }
                    bitmap = AndroidUtils.rotateBitmap(rotation, bitmap);
                }
                if (bitmap == null) {
                    if (DebugLog.debugEnabled) {
                        DebugLog.debugTag("MomentBaseTask", ("UploadImageTask 该文件不存在:" + imageEntry.getPath()));
                    }
                    setStatus(2);
                    return;
                }
                // The decoded, possibly downsampled and rotated size replaces the copied
                // dimensions, so the recorded size matches the uploaded bytes.
                imageEntry.width = bitmap.getWidth();
                imageEntry.height = bitmap.getHeight();
                if (DebugLog.debugEnabled) {
                    DebugLog.debugTag("MomentBaseTask", ("UploadImageTask 图片尺寸:" + imageEntry.width + " x " + imageEntry.height + " 原图上传:" + imageEntry.isOriginalSelected() + " 文件大小:" +
                            FileUtils2.getFileSizeString(imageEntry.getPath())));
                }
                data = FileUtils2.compressBitmap(bitmap, needOriginal ? Integer.MAX_VALUE : (int) maxSize);
                if (DebugLog.debugEnabled) {
                    DebugLog.debugTag("MomentBaseTask", ("UploadImageTask, 压缩后数据大小:" + FileUtils2.formatSize(data.length)));
                }
                // The bitmap is no longer needed once the bytes exist, so its pixel memory is
                // released before the upload.
                bitmap.recycle();
            } catch (OutOfMemoryError e) {
                if (DebugLog.debugEnabled) {
                    e.printStackTrace();
                }
                setStatus(2);
                if (DebugLog.debugEnabled) {
                    DebugLog.debugTag("MomentBaseTask", ("UploadImageTask 上传图片内存溢出"));
                }
                return;
            }
            String extension = FileUtils2.getFileExtension(imageEntry.getPath());
            final CountDownLatch countDown = new CountDownLatch(1);
            SchoolImageUploadProtocol protocol = new SchoolImageUploadProtocol(FxApplication.appContext);
            protocol.setUploadPrivate(false);
            protocol.upload(authorization, TextUtils.isEmpty(imageEntry.filename) ? "" : imageEntry.filename, extension, data, new SchoolImageUploadProtocol.SchoolUploadCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    jsonObject.optString("x-bss-bucket");
                    jsonObject.optString("Etag");
                    String fname = jsonObject.optString("x-bss-filename");
                    if (!TextUtils.isEmpty(fname)) {
                        if (DebugLog.debugEnabled) {
                            DebugLog.debugTag("MomentBaseTask", ("UploadImageTask 上传成功:" + fname));
                        }
                    } else {
                        if (DebugLog.debugEnabled) {
                            DebugLog.debugTag("MomentBaseTask", "UploadImageTask 上传失败");
                        }
                    }
                    // An empty x-bss-filename is stored unchanged, so a success reply without a
                    // name still ends as failure.
                    remoteFilename = fname;
                    countDown.countDown();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    remoteFilename = "";
                    if (DebugLog.debugEnabled) {
                        DebugLog.debugTag("MomentBaseTask", ("UploadImageTask 上传失败, errorCode:" + errorCode));
                    }
                    countDown.countDown();
                }

                @Override
                public void onUnavailable() {
                    remoteFilename = "";
                    if (DebugLog.debugEnabled) {
                        DebugLog.debugTag("MomentBaseTask", ("UploadImageTask 上传失败, 网络错误"));
                    }
                    countDown.countDown();
                }
            });
            try {
                countDown.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only a non-empty remote name counts as success. It then overwrites the copy's
            // filename, so getImageEntry reports the server's name. A null name left by an
            // interrupted wait also ends as failure here.
            if (!TextUtils.isEmpty(remoteFilename)) {
                imageEntry.filename = remoteFilename;
                setStatus(1);
            } else {
                setStatus(2);
            }
        }
    }

    @Override
    public void setStatus(int status) {
        super.setStatus(status);
    }

    public ImageEntry getImageEntry() {
        return imageEntry;
    }
}
