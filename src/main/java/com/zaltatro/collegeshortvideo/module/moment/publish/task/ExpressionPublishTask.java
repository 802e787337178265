/*
 * Publishes an expression moment the same way DailyPublishTask does, but to the expression save
 * endpoint, storing the result in momentEntity.d_expression. Before sending, it resets the daily
 * title and video cover fields of the shared request. It then blocks on a latch until the HTTP
 * callback fires, and sets status 1 if an expression id came back, otherwise 2.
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
public class ExpressionPublishTask extends AbsPublishTask {
    protected PublishRequester client = new PublishRequester(FxApplication.appContext);

    public ExpressionPublishTask(MomentEntity momentEntity) {
        super(momentEntity);
    }

    @Override
    protected void publish() {
        remoteId = "";

        final CountDownLatch countDown = new CountDownLatch(1);
        // These resets run after prepareRequest and addImage, so they override whatever the entity
        // supplied.
        request.daily_title = null;
        // 封面相关信息
        request.video_bss_file_name = "";
        request.video_bss_img = "";
        request.video_bss_gif ="";

        client.postRequest("https://moments.example/v1/expression/save", request, new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String respContent) {
                try {
                    JSONObject data = new JSONObject(respContent).optJSONObject("data");
                    // An empty or missing expression_id means the publish failed even though the
                    // HTTP call succeeded.
                    remoteId = data == null ? "" : data.optString("expression_id", "");
                    if (!TextUtils.isEmpty(remoteId)) { //说明发布成功
                        momentEntity.d_expression.expression_id = remoteId;
                        // Defaults to 1 when the reply has no expression_status.
                        momentEntity.d_expression.expression_status = data.optInt("expression_status", 1);
                        if (DebugLog.debug) {
                            DebugLog.infoTag("MomentBaseTask", "ExpressionPublishTask 发布成功，id:" + momentEntity.getPrimaryId());
                        }
                    } else {
                        if (DebugLog.debug) {
                            DebugLog.infoTag("MomentBaseTask", "ExpressionPublishTask 请求成功，发布失败。");
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Released after the try so a malformed reply still wakes publish.
                countDown.countDown();
            }

            @Override
            public void onNetworkError() {
                if (DebugLog.debug) {
                    DebugLog.infoTag("MomentBaseTask", "ExpressionPublishTask 发布失败，网络错误");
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
            // The worker thread waits here, and the single-thread executor runs no other upload
            // meanwhile.
            countDown.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Example: data {"expression_id":"e7"} gives 1, and a network error gives 2.
        setStatus(TextUtils.isEmpty(remoteId) ? 2 : 1);
    }

    @Override
    protected void applyStatus(int status) {
        // Mirrors the upload status into the expression part of the entity before listeners are
        // told.
        momentEntity.d_expression.expression_status = status;
    }
}
