/*
 * Publishes a daily moment: it posts the shared PublishRequest to the daily save endpoint and
 * blocks the worker thread until an HTTP callback answers. On success, the server's daily id and
 * status are copied into momentEntity.d_daily. The task's own status becomes 1 when an id came
 * back and 2 otherwise, and MomentUploadTask then reads it.
 */
package com.zaltatro.collegeshortvideo.module.moment.publish.task;

import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.moment.publish.protocol.PublishRequester;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布任务
 */
public class DailyPublishTask extends AbsPublishTask {
    /**
     * Built with the application context, so the task holds no screen.
     */
    protected PublishRequester client = new PublishRequester(FxApplication.appContext);

    public DailyPublishTask(MomentEntity momentEntity) {
        super(momentEntity);
    }

    @Override
    protected void publish() {
        // Cleared first so a failed retry cannot keep the id from an earlier attempt.
        remoteId = "";

        // postRequest answers asynchronously. Each of the three callbacks counts this latch down
        // once, so publish waits for whichever fires.
        final CountDownLatch countDown = new CountDownLatch(1);

        client.postRequest("https://moments.example/v2/daily/save", request, new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String respContent) {
                try {
                    JSONObject data = new JSONObject(respContent).optJSONObject("data");
                    // A missing data object or missing daily_id gives an empty id, which marks the
                    // publish as failed.
                    remoteId = data == null ? "" : data.optString("daily_id", "");
                    if (!TextUtils.isEmpty(remoteId)) { //说明发布成功
                        momentEntity.d_daily.daily_id = remoteId;
                        // When the reply has no daily_status, 1 is stored.
                        momentEntity.d_daily.daily_status = data.optInt("daily_status", 1);
                        if (DebugLog.debug) {
                            DebugLog.infoTag("MomentBaseTask", "AbsPublishTask 发布成功，id:" + momentEntity.getPrimaryId());
                        }
                    } else {
                        if (DebugLog.debug) {
                            DebugLog.infoTag("MomentBaseTask", "AbsPublishTask 请求成功，发布失败。");
                        }
                    }
                } catch (JSONException ex) {
                    // A parse error leaves remoteId empty, so the task ends as failed; the latch
                    // is still released below.
                    ex.printStackTrace();
                }
                // Placed outside the try so a parse error cannot leave publish waiting.
                countDown.countDown();
            }

            @Override
            public void onNetworkError() {
                if (DebugLog.debug) {
                    DebugLog.infoTag("MomentBaseTask", "AbsPublishTask 发布失败，网络错误");
                }
                countDown.countDown();
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                if (DebugLog.debug) {
                    DebugLog.infoTag("MomentBaseTask", "AbsPublishTask 发布失败, errorCode:" + errorCode);
                }
                countDown.countDown();
            }
        });

        try {
            // This blocks the executor's only thread. On interrupt it stops waiting, and the
            // status is decided from whatever remoteId holds.
            countDown.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Example: reply data {"daily_id":"d1"} gives status 1; every failure path leaves remoteId
        // empty and gives 2.
        setStatus(TextUtils.isEmpty(remoteId) ? 2 : 1);
    }

    @Override
    protected void applyStatus(int status) {
        // Writes the upload's status code into the daily part of the entity that listeners
        // receive.
        momentEntity.d_daily.daily_status = status;
    }

}
