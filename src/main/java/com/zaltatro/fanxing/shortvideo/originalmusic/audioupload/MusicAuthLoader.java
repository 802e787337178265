/*
 * Fetches an upload authorization string for a bucket through BucketAuthorizer on a TaskExecutor
 * task, can show a progress dialog while it waits, and reports the result to a Callback. Each
 * request task copies its arguments into the instance fields under the object's lock and then
 * calls sendRequest, which reads them. Every authorizer outcome dismisses the dialog before it
 * reports. A non-empty "authorization" value becomes onSuccess, and anything else becomes onError
 * with code -1 or the authorizer's own code.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.audioupload;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.shortvideo.originalmusic.upload.BucketAuthorizer;
import com.zaltatro.shortvideo.common.helper.TaskExecutor;

import org.json.JSONObject;

public class MusicAuthLoader {
    private Context context;
    private Dialog progressDialog;
    private Callback listener;
    private int fileType;
    private String bucket;
    private String filename;

    public MusicAuthLoader(Context context) {
        this.context = context;
    }

    /**
     * Behaves like requestAuthorizationWithFilename with an empty filename.
     */
    public void requestAuthorization(final boolean showDialog, int fileType, String bucket, Callback listener) {
        requestAuthorizationWithFilename(showDialog, fileType, bucket, "", listener);
    }

    public void requestAuthorizationWithFilename(final boolean showDialog, final int fileType, final String bucket, final String filename, final Callback listener) {
        // The fields are set and read by sendRequest inside one lock, so each call keeps its own
        // arguments and listener.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (showDialog) {
                    progressDialog = DialogUtils.createTipsDialogFromRes(context, R.string.ws);
                }
                synchronized (MusicAuthLoader.this) {
                    MusicAuthLoader.this.listener = listener;
                    MusicAuthLoader.this.fileType = fileType;
                    MusicAuthLoader.this.bucket = bucket;
                    MusicAuthLoader.this.filename = filename;
                    sendRequest();
                }
            }
        });
    }

    private void sendRequest() {
        // The listener is copied into a local so the response callbacks report to the listener of
        // this request, even if a later call replaces the field.
        final Callback listener = this.listener;
        // fileType, filename and bucket are read from the fields that were just set under the lock
        // by the calling task.
        BucketAuthorizer protocol = new BucketAuthorizer(context, fileType);
        protocol.requestAuthorization(filename, bucket, new BucketAuthorizer.AuthorizerCallback() {
            @Override
            public void onData(JSONObject response) {
                dismissDialog();
                // optString gives an empty string when the key is missing, so a missing or empty
                // value both go to the error branch with code -1.
                String authString = response.optString("authorization");
                if (!TextUtils.isEmpty(authString)) {
                    if (listener != null) {
                        listener.onSuccess(authString);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, "获取授权失败");
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                dismissDialog();
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onNoNetwork() {
                dismissDialog();
                if (listener != null) {
                    listener.onError(-1, "网络错误");
                }
            }

            @Override
            public void onParseError() {
                dismissDialog();
                if (listener != null) {
                    listener.onError(-1, "数据错误");
                }
            }
        });
    }

    private void dismissDialog() {
        // Exceptions from dismiss are swallowed so the listener is still notified afterwards.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Throwable ignored) {
            }
        }
    }

    public interface Callback {
        void onSuccess(String authorization);

        /**
         * Code is -1 for failures raised here (empty authorization, no network, parse error),
         * otherwise the code passed on from BucketAuthorizer.
         */
        void onError(Integer code, String message);
    }
}
