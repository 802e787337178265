/*
 * Fetches an upload authorization string for the "schoolimg" bucket and turns the asynchronous
 * BucketAuthorizer callbacks into a blocking call. run waits on a one-count latch that each of the
 * four callbacks releases. It then marks the task succeeded only if a non-empty authorization
 * arrived. Callers read the result afterwards through getAuthorization.
 */
package com.zaltatro.collegeshortvideo.module.moment.publish.task;

import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.moment.publish.base.MomentBaseTask;
import com.zaltatro.fanxing.shortvideo.originalmusic.upload.BucketAuthorizer;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class AuthorizationTask extends MomentBaseTask {

    /**
     * Written on the callback's thread and read after the latch opens; the countDown and await
     * pairing makes the write visible to run.
     */
    private String authorization;
    private String fileName;

    public AuthorizationTask(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void run() {
        if (!isSucceeded()) {
            final CountDownLatch countDown = new CountDownLatch(1);
            BucketAuthorizer protocol = new BucketAuthorizer(FxApplication.appContext, 1);
            // A null or empty fileName is sent as an empty string.
            protocol.requestAuthorization(TextUtils.isEmpty(fileName) ? "" : fileName, "schoolimg", new BucketAuthorizer.AuthorizerCallback() {
                @Override
                public void onData(JSONObject jsonObject) {
                    // optString yields an empty string when the key is missing, which run later
                    // treats as failure.
                    authorization = jsonObject.optString("authorization");
                    if (TextUtils.isEmpty(authorization)) {
                        if (DebugLog.debugEnabled) {
                            DebugLog.debugTag("MomentBaseTask", "UploadAuthTask 获取认证失败");
                        }
                    } else {
                        if (DebugLog.debugEnabled) {
                            DebugLog.debugTag("MomentBaseTask", "UploadAuthTask 获取认证成功");
                        }
                    }
                    countDown.countDown();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (DebugLog.debugEnabled) {
                        DebugLog.debugTag("MomentBaseTask", ("UploadAuthTask 获取认证失败，errorCode:" + errorCode));
                    }
                    countDown.countDown();
                }

                @Override
                public void onNoNetwork() {
                    if (DebugLog.debugEnabled) {
                        DebugLog.debugTag("MomentBaseTask", "UploadAuthTask 获取认证失败，网络错误");
                    }
                    countDown.countDown();
                }

                @Override
                public void onParseError() {
                    if (DebugLog.debugEnabled) {
                        DebugLog.debugTag("MomentBaseTask", "UploadAuthTask 获取认证失败，数据返回错误");
                    }
                    countDown.countDown();
                }
            });
            try {
                // Waits with no timeout, so run blocks its thread until a callback fires. If the
                // wait is interrupted, the status is decided from whatever authorization holds,
                // and a still-null value counts as failure.
                countDown.await();
            } catch (InterruptedException e) {
                if (DebugLog.debugEnabled) {
                    e.printStackTrace();
                }
            }
            // 1: success, 2: failure
            setStatus(TextUtils.isEmpty(authorization) ? 2 : 1);
        }
    }

    /**
     * Returns null until a run has received data.
     */
    public String getAuthorization() {
        return authorization;
    }

}
