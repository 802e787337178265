/*
 * Turns a Bitmap or a local file into bytes and sends them to the server through
 * PhotoUploadProtocol. The bytes go either in one request or as a chain of chunk requests, and the
 * listener then gets the server's filename and a built path. The upload state lives in instance
 * fields, so an entry point must fill fileData and totalSize before uploadBytes or uploadChunk
 * runs, and each chunk callback starts the next request. When the listener is an
 * UploadProgressListener, the ApiParams.getMid() bytes are put in front of the image bytes before
 * sizing and hashing.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.photo.PhotoUploadProtocol;
import com.zaltatro.shortvideo.common.util.IoUtils;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ImageUploader2 {

    /**
     * Bytes actually sent, prefix included. Every entry point replaces this array, and every chunk
     * callback slices it.
     */
    private byte[] fileData;
    /**
     * Length of fileData after any prefix is added. It is sent with every chunk, ends the chunk
     * loop, and is reported as the size on success.
     */
    private int totalSize;
    /**
     * Start of the next chunk within fileData. It is reset to 0 before the first chunk of each
     * chunked upload.
     */
    private int uploadedOffset = 0;
    private Context context;
    /**
     * Maximum bytes per chunk, taken by getChunk. It is set in the constructor and raised to 51200
     * by uploadBitmap for progress listeners.
     */
    private int chunkSize = 0;
    private Dialog dialog;
    private UploadListener listener;
    /**
     * Set to false at the start of each chunk request, and the next chunk is only sent while it is
     * false.
     */
    private boolean aborted;

    /**
     * 图片上传回调。
     */
    public interface UploadListener {
        void onSuccess(String path, String absPath, long size);

        void onError(Integer code, String msg);
    }

    /**
     * Adds per-chunk progress. Using it also changes the chunk size, the JPEG start quality, how
     * offsets advance, and the data layout.
     */
    public static interface UploadProgressListener extends UploadListener {
        void onProgress(int totalSize, int uploadedSize);
    }

    public ImageUploader2(Context context) {
        this.context = context;
        // Default is 30 KiB (30720 bytes), raised to 50 KiB (51200 bytes) when the network type is
        // Wi-Fi or 4G.
        this.chunkSize = 30 * 1024;
        int type = NetworkUtils.getNetworkType(context);
        if (type == NetworkUtils.TYPE_WIFI || type == NetworkUtils.TYPE_4G) {
            this.chunkSize = 50 * 1024;
        }
    }

    /**
     * 上传一个Bitmap的封装
     */
    public void uploadBitmap(final String type, Bitmap bitmap, boolean ifChunk, boolean showDialog, UploadListener listener) {
        // Progress listeners get 51200-byte chunks and JPEG compression starting at quality 100,
        // while other listeners start at 75.
        if (listener instanceof UploadProgressListener) {
            this.chunkSize = 50 * 1024;
            uploadBitmapWithQuality(type, bitmap, 100, ifChunk, showDialog, listener);
        } else {
            uploadBitmapWithQuality(type, bitmap, 75, ifChunk, showDialog, listener);
        }
    }

    public void uploadBitmapWithQuality(final String type, Bitmap bitmap, final int maxQuality, final boolean ifChunk,
                                        final boolean showDialog, final UploadListener listener) {
        // The listener is stored before the null check so that notifyError can reach it.
        this.listener = listener;
        //把bitmap转化为bytes,此为耗时操作，最好放在子线程中运行
        if (bitmap == null) {
            notifyError(-1, "图片为空");
            return;
        }
        // Scaling and JPEG encoding run in doInBackground, and onPostExecute then creates the
        // dialog and starts the upload on the main thread.
        new AsyncTask<Bitmap, Void, Void>() {

            @Override
            protected Void doInBackground(Bitmap... params) {
                Bitmap mBitmap = scaleBitmap(params[0]);
                fileData = compressBitmap(mBitmap, maxQuality);

                // Layout becomes [getMid bytes][JPEG bytes], so totalSize and the MD5 both cover
                // the prefix, the same as in uploadFile.
                if (listener instanceof UploadProgressListener) {
                    String udid = ApiParams.getMid();
                    byte[] usbData = udid.getBytes();
                    byte[] sumData = new byte[fileData.length + usbData.length];
                    System.arraycopy(usbData, 0, sumData, 0, usbData.length);
                    System.arraycopy(fileData, 0, sumData, usbData.length, fileData.length);
                    fileData = sumData;
                }

                totalSize = fileData.length;

                FxLogger.warnFormat("upload file size: " + fileData.length);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (fileData != null) {
                    if (showDialog) {
                        dialog = DialogUtils.createTipsDialogFromRes(context, R.string.ws);
                    }
                    if (ifChunk) {
                        uploadedOffset = 0;
                        // getChunk returns null only when the offset is at or past the end, and
                        // the empty array keeps blockBuf.length readable in uploadChunk.
                        byte[] upBuf = getChunk(fileData, uploadedOffset);
                        if (upBuf == null) {
                            upBuf = new byte[0];
                        }
                        // The MD5 is computed once over the whole fileData and sent unchanged with
                        // every chunk of this upload.
                        uploadChunk(type, "jpg", uploadedOffset, upBuf, Md5Util.md5(fileData));
                    } else {
                        uploadBytes(type, "jpg", fileData);
                    }
                }
            }
        }.execute(bitmap);
    }

    /**
     * 上传一个文件
     *
     * @param file       本地文件
     * @param ifChunk    是否分块上传
     * @param showDialog false 时上传不显示等待对话框
     * @param listener   上传回调事件监听
     */
    public void uploadFile(final String type, File file, boolean ifChunk, boolean showDialog, UploadListener listener) {
        this.listener = listener;
        // The file is read on the calling thread, and a read failure or an empty file ends with
        // onError(-1, ...) without any request.
        byte[] data = readFile(file);

        if (data == null || data.length <= 0) {
            notifyError(-1, "图片为空");
            return;
        }
        fileData = data;

        if (listener instanceof UploadProgressListener) {
            String udid = ApiParams.getMid();
            byte[] usbData = udid.getBytes();
            byte[] sumData = new byte[fileData.length + usbData.length];
            System.arraycopy(usbData, 0, sumData, 0, usbData.length);
            System.arraycopy(fileData, 0, sumData, usbData.length, fileData.length);
            fileData = sumData;
        }
        totalSize = fileData.length;

        FxLogger.warnFormat("upload file size: " + fileData.length);

        // The extension sent is "jpg" for every file passed here.
        String extend = "jpg";
        if (showDialog) {
            dialog = DialogUtils.createTipsDialogFromRes(context, R.string.ws);
        }
        if (ifChunk) {
            uploadedOffset = 0;
            byte[] upBuf = getChunk(fileData, uploadedOffset);
            if (upBuf == null) {
                upBuf = new byte[0];
            }
            uploadChunk(type, extend, uploadedOffset, upBuf, Md5Util.md5(fileData));
        } else {
            uploadBytes(type, extend, fileData);
        }
    }

    /**
     * Single-request upload. Success needs a non-empty "filename" in the response and is reported
     * with the path "/v2/<type>/<filename>", e.g. type "x" and filename "a.jpg" give
     * "/v2/x/a.jpg".
     */
    private void uploadBytes(final String type, String extend, byte[] data) {

        long startTime = System.currentTimeMillis();

        PhotoUploadProtocol protocol = new PhotoUploadProtocol(context);
        protocol.uploadImage(type, extend, data, new PhotoUploadProtocol.Callback() {

            @Override
            public void onSuccess(JSONObject response) {
                dismissDialog();
                String filename = response.optString("filename");

                if (!TextUtils.isEmpty(filename)) {
                    notifySuccess(filename, "/v2/" + type + "/" + filename);
                } else {
                    notifyError(-1, "上传图片失败");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                dismissDialog();
                notifyError(error, errorMessage);
            }

            @Override
            public void onUnavailable() {
                dismissDialog();
                notifyError(-1, "网络错误");
            }
        });

    }

    /**
     * Sends one chunk. Its success callback either requests the next chunk or ends the chain, so
     * chunks go strictly one after another, and each error path dismisses the dialog before
     * notifying.
     */
    private void uploadChunk(final String type, final String extend, int offset, final byte[] blockBuf,
                             final String md5) {
        PhotoUploadProtocol protocol = new PhotoUploadProtocol(context);
        aborted = false;
        protocol.uploadChunk(type, extend, totalSize, blockBuf.length, offset, blockBuf, md5,
                new PhotoUploadProtocol.Callback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Offset reported by the server, which is used as the next start only for
                        // plain listeners.
                        int offset = response.optInt("offset");
                        String filename = response.optString("filename");

                        // Progress counts bytes sent so far (uploadedOffset plus this chunk) and
                        // is reported before deciding whether to continue.
                        if (listener != null && listener instanceof UploadProgressListener) {
                            ((UploadProgressListener) listener).onProgress(totalSize, uploadedOffset + blockBuf.length);
                        }

                        // The chain continues while the server returns no filename and its offset
                        // is below totalSize. A filename ends it with success, and no filename
                        // with an offset at or past totalSize ends it with an error.
                        if (TextUtils.isEmpty(filename) && offset < totalSize) {
                            // Progress listeners advance by the local chunk length, while plain
                            // listeners take the server offset. With 51200-byte chunks and
                            // totalSize 120000, the starts are 0, 51200 and 102400, and the last
                            // chunk is 17600 bytes.
                            if (listener instanceof UploadProgressListener) {
                                uploadedOffset = uploadedOffset + blockBuf.length;
                            } else {
                                uploadedOffset = offset;
                            }

                            byte[] upBuf = getChunk(fileData, uploadedOffset);

                            if (!aborted) {
                                uploadChunk(type, extend, uploadedOffset, upBuf, md5);
                            }
                        } else {
                            dismissDialog();
                            if (!TextUtils.isEmpty(filename)) {
                                notifySuccess(filename, "/v2/" + type + "/" + filename);
                            } else {
                                notifyError(-1, "上传图片失败");
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMessage) {
                        // Any chunk failure ends the whole chain, and no chunk is retried here.
                        dismissDialog();
                        notifyError(error, errorMessage);
                    }

                    @Override
                    public void onUnavailable() {
                        dismissDialog();
                        notifyError(-1, "网络错误");
                    }
                });
    }

    /**
     * Copies min(remaining, chunkSize) bytes starting at offset. It returns null when offset is at
     * or past the end, and an empty array if the copy throws.
     */
    private byte[] getChunk(byte[] bmBuf, long offset) {
        byte[] buffer = null;
        try {
            int len = (int) (bmBuf.length - offset);
            if (len > 0) {
                buffer = new byte[Math.min(len, chunkSize)];
                System.arraycopy(bmBuf, (int) offset, buffer, 0, buffer.length);
            }
        } catch (Exception e) {
            buffer = new byte[0];
        }
        return buffer;
    }

    /**
     * 将Bitmap压缩为JPEG字节，质量从maxQuality开始逐步降低
     */
    public byte[] compressBitmap(Bitmap bm, int maxQuality) {
        // Each pass encodes at the current quality, then lowers it by 10 above 80 and by 5
        // otherwise. It stops once the output is at most 2 MiB (2097152 bytes) or the quality
        // reaches 0. From 100 it tries 100, 90, 80, 75 … 5, and from 75 it tries 75, 70 … 5. Any
        // exception yields an empty array.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int mQuality = maxQuality;
            do {
                // Reset drops the previous pass, so the result holds only the last encoding.
                baos.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, mQuality, baos);
                if (mQuality > 80) {
                    mQuality -= 10;
                } else {
                    mQuality -= 5;
                }
                //限制上传文件大小
            } while (baos.size() > 2 * 1024 * 1024 && mQuality > 0);
            return baos.toByteArray();
        } catch (Exception e) {

        }
        return new byte[0];
    }

    /*
     * 用于读取文件,返回字节数组
     */
    public byte[] readFile(File file) {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            // The file is read in 1024-byte blocks. An IOException returns null, and both streams
            // are closed quietly either way.
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            baos = new ByteArrayOutputStream(1024);
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(baos);
        }
        return null;
    }

    private void dismissDialog() {
        // Exceptions from dismiss are swallowed so that the callbacks still go on to notify the
        // listener.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
            }
        }
    }

    private void notifySuccess(String fileName, String absPath) {
        if (listener != null) {
            // The size reported is totalSize, so for progress listeners it includes the prefix
            // bytes.
            listener.onSuccess(fileName, absPath, totalSize);
        }
    }

    private void notifyError(Integer code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    /**
     * Shrinks the bitmap so its longer side is 2048 while keeping the aspect ratio, e.g. 4096x3072
     * gives scale 0.5 and 2048x1536. A bitmap within 2048 on both sides is returned as the same
     * object.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        float maxSize = 2048.0f;//最长边
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        if (w <= maxSize && h <= maxSize) {
            return bitmap;//不用缩放
        }

        float scale;
        if (w >= h) {
            scale = maxSize / w;
        } else {
            scale = maxSize / h;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
    }
}
