/*
 * Uploads a bitmap as a JPEG in two stages. An AsyncTask scales the bitmap so neither side exceeds
 * 2048 px and compresses it to bytes on a background thread. On the main thread it then optionally
 * shows a loading dialog and hands the bytes to SchoolImageUploadProtocol. The protocol callback
 * dismisses the dialog and maps the response onto UploadCallback. The fields imageData,
 * loadingDialog and listener are shared between the task and the callback, and each upload call on
 * the same instance overwrites them.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.protocol.photo.SchoolImageUploadProtocol;

import org.json.JSONObject;

public class ImageUploader {

    private Context context; // 上下文
    /**
     * Output of the background compression, read in onPostExecute; when it is null nothing is
     * sent.
     */
    private byte[] imageData;
    private Dialog loadingDialog;
    /**
     * Public index set only by the position constructor; -1 otherwise.
     */
    public int position = -1;
    private UploadCallback listener;
    /**
     * Passed to the protocol's setUploadPrivate before each send; false unless the boolean
     * constructor sets it.
     */
    private boolean privateUpload;

    public ImageUploader(Context context) {
        this.context = context;
    }

    public ImageUploader(Context context, int position) {
        this.context = context;
        this.position = position;
    }

    public ImageUploader(Context context, boolean privateUpload) {
        this.context = context;
        this.privateUpload = privateUpload;
    }

    public void upload(final String authorization, Bitmap bitmap, final boolean showDialog, final UploadCallback listener) {
        // Delegates with an empty file name.
        uploadBitmapWithName(authorization, "", bitmap, showDialog, listener);
    }

    public void uploadBitmapWithName(final String authorization, final String fileName, Bitmap bitmap, final boolean showDialog, final UploadCallback listener) {
        // Stored before the null check, so a null bitmap replaces the listener and then returns
        // without any callback.
        this.listener = listener;

        if (bitmap != null) {
            new AsyncTask<Bitmap, Void, Void>() {
                @Override
                protected Void doInBackground(Bitmap... params) {
                    processBitmap(params);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    handleResult(aVoid);
                }

                protected Void processBitmap(Bitmap... params) {
                    Bitmap mBitmap = resizeBitmap(params[0]);
                    // The size argument is 2 * 1024 * 1024 = 2,097,152 bytes.
                    imageData = FileUtils2.compressToBytes(mBitmap, 2 * 1024 * 1024);
                    FxLogger.warnFormat("upload file size: " + (imageData != null ? imageData.length : 0));
                    return null;
                }

                protected void handleResult(Void aVoid) {
                    // If compression yielded null, the task ends with no dialog and no listener
                    // call.
                    if (imageData != null) {
                        if (showDialog) {
                            // The dialog is created only after compression finishes, so it covers
                            // just the network upload.
                            loadingDialog = DialogUtils.createTipsDialogFromRes(ImageUploader.this.context,
                                    R.string.ws);
                        }
                        // The extension is always jpg, whatever fileName holds.
                        sendToServer(authorization, fileName, "jpg", imageData);
                    }
                }
            }.execute(bitmap);
        }
    }

    /**
     * 将压缩后的bitmap发送到图片服务器，并得到图片服务器的地址
     *
     * @param extend    上传图片后缀名
     * @param imageData 图片字节数据，
     */
    private void sendToServer(final String authorization, String fileName, final String extend,
                              final byte[] imageData) {
        SchoolImageUploadProtocol imageUploadProtocol =
                new SchoolImageUploadProtocol(context);
        imageUploadProtocol.setUploadPrivate(privateUpload);
        imageUploadProtocol.upload(authorization, fileName, extend, imageData, new SchoolImageUploadProtocol.SchoolUploadCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Every outcome dismisses the dialog before notifying the listener, so it closes
                // on success, server error and no network alike.
                dismissDialog();

                String bucket = result.optString("x-bss-bucket");
                String filename = result.optString("x-bss-filename");
                String etag = result.optString("Etag");
                // A response without x-bss-filename is reported as failure code -1 even though the
                // request itself succeeded.
                if (!TextUtils.isEmpty(filename)) {
                    if (listener != null) {
                        listener.onSuccess(bucket, filename, etag);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(-1, "上传失败");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                dismissDialog();

                if (listener != null) {
                    listener.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onUnavailable() {
                dismissDialog();
                if (listener != null) {
                    listener.onFailure(-1, "网络错误");
                }
            }
        });
    }

    /**
     * 对图片按比例压缩
     */
    private Bitmap resizeBitmap(Bitmap source) {
        Bitmap bitmap;
        float scale;
        int width = source.getWidth();
        int height = source.getHeight();
        boolean needChange;

        // Scaling is needed only when either side exceeds 2048.
        needChange = !(width <= 2048.0F && height <= 2048.0F);

        bitmap = source;
        if (needChange) {
            // Scales by the longer side so it becomes 2048 and the aspect ratio is kept: 4096x3072
            // gives scale 0.5 and a 2048x1536 result; a square image takes the width branch.
            if (width >= height) {
                scale = 2048.0F / source.getWidth();
            } else
                scale = 2048.0F / source.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // A new bitmap is created only when scaling; otherwise the source object itself is
            // returned.
            bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);
        }
        return bitmap;
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Any Throwable from dismiss is swallowed, so the listener is still notified
            // afterwards.
            try {
                loadingDialog.dismiss();
            } catch (Throwable e) {
            }
        }
    }

    public interface UploadCallback {
        /**
         * url receives the x-bss-filename value from the response.
         */
        void onSuccess(String bucket, String url, String etag);

        void onFailure(Integer errorCode, String errorMsg);
    }

}
